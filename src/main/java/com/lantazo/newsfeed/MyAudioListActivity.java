/*
 * Lists the songs of one album on the device and lets the user toggle which are selected, then
 * returns the selection to the launching screen. onCreate reads the album's details and the
 * caller's selection map from the intent and fills mediaList with the album's song metadata. It
 * then builds a SongListAdapter that shares both mediaList and the selection map. Song taps come
 * back through onItemSelect, which toggles a map entry keyed by the song's stream URL. The done
 * button returns the selection as a list under SONG_LIST_KEY. The static instance field refers to
 * the live activity from onCreate until onDestroy.
 */
package com.lantazo.newsfeed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.UserHelper;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyAudioListActivity extends BaseToolbarActivity implements View.OnClickListener,
        SongListAdapter.SongSelectListener {


    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private TextView doneButton;
    private LinearLayout backLayout;
    private TextView titleText;
    private ImageView titleImage;
    private ArrayList<MediaDTO> mediaList;
    private Map<String, MediaDTO> selectableMedia;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static MyAudioListActivity instance;
    private String albumName = "";
    private String albumArtPath = "";
    private String TAG = MyAudioListActivity.class.getSimpleName();
    /**
     * Insertion-ordered, so the returned list keeps the order in which songs were first selected;
     * the adapter gets this same map object.
     */
    private HashMap<String, UploadingAudioItem> selectedMedia;
    private long userTableId;
    private long albumId;
    private int songsCount;
    /**
     * MyAudioAlbumActivity reads the returned list under this key.
     */
    public static String SONG_LIST_KEY = "song_list";
    public static String IS_RECORD_KEY = "is_record";

    /**
     * Called from onCreate before the adapter is built, so the adapter gets the list that was
     * filled here; the album id is passed as a string.
     */
    private void loadSongs() {

        if (selectableMedia == null) {
            selectableMedia = Collections.synchronizedMap(new LinkedHashMap<String, MediaDTO>());
        }

        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }

        MediaHelper.fetchAudioMetaData(this, mediaList, String.valueOf(albumId), albumArtPath);
    }

    /**
     * The stream URL is used as both url and main URL, and main URL is the selection key in both
     * activities, so the same song always maps to the same key. The album name comes from this
     * screen's extras, not from the song's own data.
     */
    private UploadingAudioItem convertMediaDtoToUploadingAudioDto(MediaDTO dto) {
        UploadingAudioItem uploadingAudioItem = new UploadingAudioItem();
        uploadingAudioItem.setTitle(dto.getTitle());
        uploadingAudioItem.setAlbumName(albumName);
        uploadingAudioItem.setUrl(dto.getStreamUrl());
        uploadingAudioItem.setMainUrl(dto.getStreamUrl());
        uploadingAudioItem.setArtist(dto.getArtist());
        uploadingAudioItem.setDuration(dto.getDuration());
        uploadingAudioItem.setThumbImageUrl(dto.getThumbImageUrl());
        uploadingAudioItem.setThumbImageHeight(dto.getThumbImageHeight());
        uploadingAudioItem.setThumbImageWidth(dto.getThumbImageWidth());

        return uploadingAudioItem;
    }

    /**
     * initialize layout
     **/
    private void initLayout() {
        toolbar = setupCustomActionBar(this, R.layout.custom_back_song_album);

        titleText = toolbar.findViewById(R.id.actionbar_title);
        titleImage = toolbar.findViewById(R.id.actionbar_title_img);
        titleImage.setVisibility(View.VISIBLE);
        titleText.setText(albumName);

        doneButton = toolbar.findViewById(R.id.btn_done);
        doneButton.setText(getResources().getString(R.string.done));
        backLayout = toolbar.findViewById(R.id.actionbar_back_selection_LL);

        backLayout.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.songsalbum_recycler_view);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_done) {

            TextView textView = (TextView) v;
            // The launching intent is reused as the result, so it still carries the extras it was
            // started with, such as the album details.
            ArrayList<UploadingAudioItem> selectedMediaList = new ArrayList<UploadingAudioItem>(selectedMedia.values());
            Intent intent = getIntent();
            if (textView.getText().toString().equals(getResources().getString(R.string.done))) {

                // With an empty selection no result is set, so the caller receives RESULT_CANCELED
                // and keeps its previous selection.
                if (selectedMediaList.size() > 0) {
                    intent.putExtra(SONG_LIST_KEY, selectedMediaList);
                    setResult(RESULT_OK, intent);
                }

                finish();
            } else {
                for (Map.Entry<String, MediaDTO> entry : selectableMedia.entrySet()) {
                    MediaDTO dto = entry.getValue();
                    mediaList.add(dto);
                }
            }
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
        // Uses the same window-type choice as the album grid: it depends on the API level and is
        // applied only before M or when overlay drawing is allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            getWindow().setType(type);
        }

        setContentView(R.layout.songs_album_recyclelist);

        instance = this;

        if (getIntent().hasExtra("ALBUM_NAME")) {
            albumName = getIntent().getStringExtra("ALBUM_NAME");
        }

        if (getIntent().hasExtra("ALBUM_ART_PATH")) {
            albumArtPath = getIntent().getStringExtra("ALBUM_ART_PATH");
        }

        // Without a "utId" extra the id is -1; the friend check below may then replace it with the
        // signed-in user's own id.
        userTableId = getIntent().getLongExtra("utId", -1);
        albumId = getIntent().getLongExtra("ALBUM_ID", 0);
        songsCount = getIntent().getIntExtra("SONGS_COUNT", 0);

        if (getIntent().hasExtra("extWorkId")) {
            getIntent().getIntExtra("extWorkId", 0);
        }

        // The caller must put this extra; MyAudioAlbumActivity always does, passing its current
        // map. Copying it into a LinkedHashMap gives the insertion order that the returned list
        // relies on.
        HashMap<String, UploadingAudioItem> previouslySelectedItem = (HashMap<String, UploadingAudioItem>) getIntent().getSerializableExtra(MyAudioAlbumActivity.SELECTED_SONGS_KEY);
        selectedMedia = new LinkedHashMap<>(previouslySelectedItem);

        ShareHelper.debugLog(TAG, "mSongsCount " + songsCount + " mAlbumId " + albumId);

        if (!UserHelper.getInstance(App.getContext()).isFriend(userTableId)) {
            userTableId = UserHelper.getInstance(App.getContext()).getUserProfile().getUserTableId();
        }

        initLayout();
        loadSongs();

        // The adapter shares mediaList and selectedMedia with this activity, so a toggle in
        // onItemSelect is seen by the adapter directly.
        if (adapter == null) {
            adapter = new SongListAdapter(this, userTableId, mediaList, selectedMedia, this);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                // Nothing more is loaded while scrolling; the whole album is read by loadSongs.
                @Override
                public void onLoadMore(int current_page) {
                }
            });

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only when it still refers to this activity, so destroying an older
        // instance does not clear a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelect(View v, int pos) {
        UploadingAudioItem item = convertMediaDtoToUploadingAudioDto(mediaList.get(pos));
        if (this.selectedMedia != null) {
            if (selectedMedia.containsKey(item.getMainUrl())) {
                selectedMedia.remove(item.getMainUrl());
            } else {
                selectedMedia.put(item.getMainUrl(), item);
            }
        }
    }
}
