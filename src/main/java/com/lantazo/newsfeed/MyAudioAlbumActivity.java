/*
 * Shows the device's audio albums in a three-column grid and gathers a song selection across
 * albums, which is then either returned to the caller or handed to a share screen. onCreate reads
 * the work mode and any preselected songs, builds the toolbar, and then either loads albums
 * straight away or first asks for storage permission. Albums are read on a background task that
 * fills the shared albums list in place and then gives it to the adapter. Tapping an album opens
 * MyAudioListActivity for a result, passing the current selection map, which is keyed by each
 * song's main URL. The returned list replaces that map, and the done button finally sends the
 * selection on.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.messages.Packet;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.UserProfileMediaAlbumListActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAudioAlbumActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener {
    /**
     * Static, so every instance shares it; onCreate resets it to 1 in pick mode and to 5 in any
     * other mode.
     */
    public static int maxSelectCount = 5;
    public static String SELECTED_SONGS_KEY = "selected_songs";
    /**
     * Work modes come in through the "extWorkId" extra; any other value, such as the default 0,
     * takes the non-pick and non-share paths in onActivityResult and onClick.
     */
    public static int WORK_ID_SHARE = 2;
    public static int WORK_ID_PICK = 1;
    private RecyclerView recyclerView;
    private AlbumListAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private ArrayList<AudioAlbum> albums;
    private Toolbar toolbar;
    private TextView doneButton;
    private LinearLayout backLayout;
    private TextView titleText;
    private Intent resultIntent;
    private ArrayList<String> selectedPaths;
    private HashMap<String, UploadingAudioItem> selectedAudios;
    private String TAG = MyAudioAlbumActivity.class.getSimpleName();
    private int workId = 0;
    /**
     * The same array object is passed when registering the packet listener in onCreate and when
     * removing it in onDestroy.
     */
    private int thumbSizes[] = new int[]{256};
    private LoadAlbumsTask loadAlbumsTask;

    /**
     * Opens the grid in share mode only when no ImageUploaderService instance exists, and shows a
     * toast otherwise. It uses startActivity rather than startActivityForResult, so in this mode
     * the done button starts the share screen instead of returning a result.
     */
    public static void startActivityForChoiceFirst(Activity activity) {
        if (ImageUploaderService.instance == null) {
            Intent i = new Intent(activity, MyAudioAlbumActivity.class);
            i.putExtra("extWorkId", WORK_ID_SHARE);
            activity.startActivity(i);
        } else {
            FeedActions.toast(activity, activity.getResources().getString(R.string.img_upload_ongoing));
        }
    }

    /**
     * Reads the album list off the main thread, with a cancelable progress dialog shown from
     * onPreExecute until onPostExecute.
     */
    private class LoadAlbumsTask extends AsyncTask<Void, ArrayList<AudioAlbum>, ArrayList<AudioAlbum>> {
        private ProgressDialog progressDialog;
        private Context context;


        public LoadAlbumsTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "", "Please wait...", true, true);
        }

        @Override
        protected ArrayList<AudioAlbum> doInBackground(Void... params) {
            ShareHelper.debugLog(TAG, "start " + System.currentTimeMillis());
            try {
                // The list is filled in place. An exception is only logged, and whatever albums
                // were added before it are still returned.
                MediaHelper.fetchAudioAlbumInfo(this.context, albums);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ShareHelper.debugLog(TAG, "End " + System.currentTimeMillis());

            return albums;
        }

        @Override
        protected void onProgressUpdate(ArrayList<AudioAlbum>... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<AudioAlbum> albums) {
            // The task fills and returns the activity's own list, so this assignment puts back the
            // same object that the adapter click handler indexes into.
            MyAudioAlbumActivity.this.albums = albums;
            progressDialog.dismiss();
            // The adapter is only attached to the RecyclerView here, after loading, and not in
            // onCreate.
            MyAudioAlbumActivity.this.recyclerView.setAdapter(MyAudioAlbumActivity.this.adapter);
            adapter.setDatatoNotify(albums);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * executeOnExecutor runs the task on the thread pool, so it is not queued behind other
     * AsyncTasks on the default serial executor.
     */
    private void loadAlbums() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadAlbumsTask = new LoadAlbumsTask(MyAudioAlbumActivity.this);
            loadAlbumsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadAlbumsTask = new LoadAlbumsTask(MyAudioAlbumActivity.this);
            loadAlbumsTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) means onPostExecute will not run for this task. The dialog is dismissed
        // here as well, so it is not left showing after the activity is gone.
        if (loadAlbumsTask != null) {
            loadAlbumsTask.cancel(true);
            if (loadAlbumsTask.progressDialog != null && loadAlbumsTask.progressDialog.isShowing()) {
                loadAlbumsTask.progressDialog.dismiss();
            }
        }
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(thumbSizes, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5: {
                // An empty result array, which occurs when the request is interrupted, neither
                // loads nor shows a toast. Only the first entry is checked, and that entry is
                // READ_EXTERNAL_STORAGE, the first permission in the requested array.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loadAlbums();
                    } else {
                        Toast.makeText(this, getString(R.string.storage_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void checkPermissionsAndLoad() {
        // Both lists must exist before loading, because the background task adds albums to albums
        // in place.
        if (albums == null) {
            albums = new ArrayList<>();
        }
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        // When permission is already held, the albums load at once; otherwise loading waits for
        // onRequestPermissionsResult with the matching request code 5.
        if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(this)) {
            loadAlbums();
        } else {
            String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(MyAudioAlbumActivity.this, permissions, 5);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * initialize layout
     **/
    private void initLayout() {
        toolbar = setupCustomActionBar(this, R.layout.custom_back_song_album);

        titleText = toolbar.findViewById(R.id.actionbar_title);
        titleText.setText(R.string.songs);

        doneButton = toolbar.findViewById(R.id.btn_done);
        backLayout = toolbar.findViewById(R.id.actionbar_back_selection_LL);

        backLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareHelper.debugLog(TAG, " requestCode " + requestCode + " " + data + " workId " + workId);
        // Only an OK result from the song list is handled. MyAudioListActivity sets RESULT_OK only
        // when its selection is non-empty, so a selection emptied there leaves selectedAudios as
        // it was.
        if (resultCode == RESULT_OK && requestCode == UserProfileMediaAlbumListActivity.REQUEST_ALBUM_EDIT) {
            // In pick mode the song list's result intent is forwarded unchanged and this screen
            // closes.
            if (workId == WORK_ID_PICK) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                if (data != null) {
                    resultIntent = data;
                }

                // The returned list replaces the selection entirely. For example, if the map held
                // songs a, b and c and the song list returns a and d, the map becomes {a, d}.
                ArrayList<UploadingAudioItem> mediaList = (ArrayList<UploadingAudioItem>) resultIntent.getSerializableExtra(MyAudioListActivity.SONG_LIST_KEY);
                selectedAudios.clear();

                for (UploadingMedia dto : mediaList) {
                    selectedAudios.put(dto.getMainUrl(), (UploadingAudioItem) dto);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            // In share mode the last returned intent is read, and the share screen is started only
            // when its list has at least one song; the activity finishes in every case.
            if (workId == WORK_ID_SHARE && resultIntent != null) {
                ArrayList<UploadingAudioItem> mediaList = (ArrayList<UploadingAudioItem>) resultIntent.getSerializableExtra(MyAudioListActivity.SONG_LIST_KEY);
                if (mediaList == null) {
                    mediaList = new ArrayList<>();
                }

                if (mediaList.size() > 0) {
                    MyBookActivity.startActivityForAudioDtoShare(this, mediaList);
                }
            } else {
                // In any other mode the last returned intent becomes this activity's result; with
                // no returned intent, none is set.
                if (resultIntent != null) {
                    setResult(Activity.RESULT_OK, resultIntent);
                }
            }

            finish();
        }
        // The back area closes the screen without setting a result.
        if (v.getId() == R.id.actionbar_back_selection_LL) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type;
        // The window type depends on the API level and is applied only before M or when the app
        // may draw overlays, because M and later need that permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            getWindow().setType(type);
        }
        setContentView(R.layout.songs_album_recyclelist);

        workId = getIntent().getIntExtra("extWorkId", 0);

        UserHelper.getInstance(App.getContext()).getUserProfile();

        selectedAudios = new HashMap<>();
        // Preselected songs arrive as a serialized list and are keyed by main URL, so duplicate
        // entries collapse into one.
        ArrayList<UploadingAudioItem> mediaList = (ArrayList<UploadingAudioItem>) getIntent().getSerializableExtra(SELECTED_SONGS_KEY);
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }

        for (UploadingMedia dto : mediaList) {
            selectedAudios.put(dto.getMainUrl(), (UploadingAudioItem) dto);
        }

        // A literal 1, the same value as WORK_ID_PICK, limits pick mode to a single song.
        if (workId == 1) {
            maxSelectCount = 1;
        } else {
            maxSelectCount = 5;
        }

        PacketQueueProcessor.getInstance().addActionReceiveListener(thumbSizes, this);

        initLayout();

        // The load starts before the RecyclerView and adapter exist. This works because
        // onPostExecute runs on the main thread, and so only after onCreate has returned.
        checkPermissionsAndLoad();

        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById(R.id.songsalbum_recycler_view);
            recyclerView.setHasFixedSize(true);
        }

        if (layoutManager == null) {
            layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        if (adapter == null) {
            adapter = new AlbumListAdapter(this);
            // A click opens the song list for the album at that position, passing the album's
            // details, the work mode and the current selection map so the song list can mark songs
            // already chosen.
            adapter.setOnItemClickListener(new AlbumListAdapter.AlbumClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    Intent intent = new Intent(MyAudioAlbumActivity.this, MyAudioListActivity.class);
                    intent.putExtra("ALBUM_NAME", albums.get(pos).getAlbumTitle());
                    intent.putExtra("ALBUM_ID", albums.get(pos).getAlbumId());
                    intent.putExtra("ALBUM_ART_PATH", albums.get(pos).getAlbumArtPath());
                    intent.putExtra("extWorkId", workId);
                    intent.putExtra(MyAudioAlbumActivity.SELECTED_SONGS_KEY, selectedAudios);
                    startActivityForResult(intent, UserProfileMediaAlbumListActivity.REQUEST_ALBUM_EDIT);
                }
            });
        }
    }

    /**
     * Both PacketListener callbacks are left empty, so packets and local data are ignored here.
     */
    @Override
    public void onLocalDataReceived(int thumbSize, Object o) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {

    }
}
