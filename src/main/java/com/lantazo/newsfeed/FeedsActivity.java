/*
 * Runs the news feed screen: it hosts a BookFragment from the layout, an action bar with a title
 * and a back area, and a floating action menu whose entries open a status post, the media screen
 * or the video-creation screen. onCreate registers this activity with the PacketQueueProcessor
 * singleton for the codes in actionCodes, and onDestroy removes it. Replies arrive in
 * onReceivedMessage and onLocalDataReceived: a 119 reply picks which menu entry is shown, a 258
 * reply completes a media download through the shared listener, and 6010 replays an activity
 * result. The isResumed flag, set in onResume and cleared in onPause, gates toasts and replayed
 * results.
 */
package com.lantazo.newsfeed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.FacebookSdk;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.FeedHeaderHolder;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.newsfeed.media.DownloadListenerProvider;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.App;
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.studio.activity.CreateVideoActivity;
import com.lantazo.studio.utilities.StudioUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import app.studio.url.StudioUrls;

import org.json.JSONObject;

public class FeedsActivity extends LocalizedActivity implements PacketListener, View.OnClickListener, DownloadListenerProvider {

    /**
     * True only between onResume and onPause. Packet callbacks read it to skip toasts and replayed
     * results while the screen is not in front.
     */
    private boolean isResumed = false;
    private BookFragment bookFragment;
    private TextView actionBarTitle;
    private FloatingActionsMenu writeStatusMenu;
    private View shadowView, statusActionView, mediaCloudActionView, ringStudioActionView;
    private LinearLayout backSelectionLayout;
    /**
     * The same array instance is passed to both add and remove, so unregistering covers exactly
     * the codes registered. 119 and 258 are handled in onReceivedMessage, and 6010 in
     * onLocalDataReceived.
     */
    private int[] actionCodes = {119, 258, 6010};
    /**
     * Shared by three paths: getSimpleDownloadMediaEventListener, onActivityResult for request
     * codes 1126 and 1127, and 258 replies.
     */
    private SimpleDownloadMediaEventListener downloadMediaListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setContentView inflates the fragment, so any later call to
        // getSimpleDownloadMediaEventListener gets a non-null listener.
        downloadMediaListener = new SimpleDownloadMediaEventListener();
        setContentView(R.layout.activity_feeds);

        bookFragment = (BookFragment) getSupportFragmentManager().findFragmentById(R.id.actvt_feeds_fragment);
        // Registration lasts from onCreate to onDestroy, so packets also arrive while the activity
        // is paused; handlers check isResumed where that matters.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        // The settings request is sent only when online and on API 18 or later.
        if (NetworkUtils.isConnectedToInternet(this)) {
            if (Build.VERSION.SDK_INT >= 18) {
                RequestSender.getDubmashSettings();
            }
        }

        // Both init methods look up views, so they must run after setContentView.
        initActionBar();
        initFabs();
    }

    private void initFabs() {
        this.shadowView = findViewById(R.id.actvt_feeds_shadowView);
        // Hidden at start to match the menu, which starts collapsed.
        shadowView.setVisibility(View.GONE);
        shadowView.setOnClickListener(this);
        this.writeStatusMenu = (FloatingActionsMenu) findViewById(R.id.actvt_feeds_fam_write_status);
        // The shadow overlay is shown only while the menu is expanded
        this.writeStatusMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                shadowView.setVisibility(View.GONE);
            }

            @Override
            public void onMenuExpanded() {
                shadowView.setVisibility(View.VISIBLE);
            }
        });
        this.statusActionView = findViewById(R.id.actvt_feeds_fab_action_status);
        this.mediaCloudActionView = findViewById(R.id.actvt_feeds_fab_action_media_cloud);
        ringStudioActionView = findViewById(R.id.action_ring_studio);
        // The studio entry starts hidden. Only a 119 reply can show it, and when it does it hides
        // the media cloud entry in its place.
        ringStudioActionView.setVisibility(View.GONE);

        statusActionView.setOnClickListener(this);
        mediaCloudActionView.setOnClickListener(this);

        // The shadow and all three menu entries route to onClick.
        ringStudioActionView.setOnClickListener(this);
    }

    private void initActionBar() {
        actionBarTitle = (TextView) findViewById(R.id.actvt_feeds_actionbar_title);
        actionBarTitle.setText(getString(R.string.ring_feed));
        actionBarTitle.setOnClickListener(this);
        backSelectionLayout = (LinearLayout) findViewById(R.id.actvt_feeds_actionbar_back_selection_LL);
        backSelectionLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }


    @Override
    public SimpleDownloadMediaEventListener getSimpleDownloadMediaEventListener() {
        ShareHelper.debugLog("FeedsActivity", "getSimpleDownloadMediaEventListener " + (downloadMediaListener == null));
        return downloadMediaListener;
    }

    /**
     * Below API 23 this returns true without asking. On 23 and above it returns true only if
     * camera and read-storage are both granted. Otherwise it fires request 123 for camera,
     * read-storage and write-storage and returns false; onRequestPermissionsResult then opens the
     * video screen itself if the grant succeeds.
     */
    public boolean isCameraPermiTaken() {
        if (Build.VERSION.SDK_INT >= 23) {

            if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ShareHelper.debugLog("FeedsActivity", "onActivityResult " + data + " ReqC " + requestCode + " RC " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // Facebook request codes are forwarded to the shared callback manager, but only when one
        // has been set.
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        ShareHelper.debugLog("FeedsActivity", "onActivityResult " + data + " ReqC " + requestCode + " RC " + resultCode);

        // For codes 1126 and 1127 with RESULT_OK and data, a fresh UserRoleDto is put under
        // "extRoleDto" before the download listener processes the intent. For 1131, a chat is
        // opened for the current user's table id.
        if (resultCode == RESULT_OK && data != null && (requestCode == 1126 || requestCode == 1127)) {
            ShareHelper.debugLog("FeedsActivity", "onActivityResult inside");
            data.putExtra("extRoleDto", new UserRoleDto());
            downloadMediaListener.processOnActivityResult(requestCode, data);
        } else if (resultCode == RESULT_OK && requestCode == 1131 && data != null) {
            ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
        }
    }

    @Override
    public void onBackPressed() {
        // While the menu is open, back only collapses it, and a second press leaves the screen.
        if (writeStatusMenu.isExpanded()) {
            writeStatusMenu.collapseImmediately();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.action_ring_studio:
                // Clicking the shadow goes through its onClick case, which collapses the menu if
                // expanded, so each menu entry closes the menu before acting.
                shadowView.performClick();
                if (isCameraPermiTaken()) {
                    // Without permission nothing starts here; the permission result callback
                    // starts CreateVideoActivity after a grant.
                    startActivity(new Intent(FeedsActivity.this, CreateVideoActivity.class));
                }
                break;


            case R.id.actvt_feeds_actionbar_title:
                bookFragment.onSelectedTabClicked();
                break;
            case R.id.actvt_feeds_actionbar_back_selection_LL:
                // The back area behaves like the hardware back key, so an open menu is collapsed
                // instead of leaving.
                onBackPressed();
                break;
            case R.id.actvt_feeds_shadowView:
                if (writeStatusMenu.isExpanded()) {
                    writeStatusMenu.collapseImmediately();
                }
                break;
            case R.id.actvt_feeds_fab_action_status:
                shadowView.performClick();
                MyBookActivity.startActivityForOwnPost(this, new PrivacyDTO(15));
                break;
            case R.id.actvt_feeds_fab_action_media_cloud:
                shadowView.performClick();
                Intent intent = new Intent(this, MediaMainActivity.class);
                // The media screen gets a fresh UserRoleDto under the same key used for results
                // 1126 and 1127.
                intent.putExtra("extRoleDto", new UserRoleDto());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

        switch (action) {
            // Activity results forwarded as a bundle; handled only while resumed
            case 6010:
                try {
                    Bundle bundle = (Bundle) object;
                    int requestCode = bundle.getInt("requestCode");
                    int resultCode = bundle.getInt("resultCode");
                    Intent data = bundle.getParcelable("intentData");
                    if (isResumed) {
                        onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("FeedsActivity", e);
                }
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }


    @Override
    public void onReceivedMessage(final Packet packet) {
        try {

            final int action = packet.getAction();

            if (packet.getCheckByte() > 1) {
                return;
            }
            ShareHelper.errorLog("FeedsActivity", "<onReceived> " + packet.getJsonObject().toString());
            final JSONObject jsonObject = packet.getJsonObject();
            switch (action) {

                case 119:
                    // Visibility changes are posted to the UI thread because this callback may run
                    // on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The studio entry is shown, and media cloud hidden, only when
                                // success is true, the API is 21 or later and "dsplFM" is above 0.
                                // For example, "dsplFM" of 0 leaves media cloud visible. If a key
                                // is missing, the catch leaves visibility as it was.
                                if (jsonObject.getBoolean(ApiKeys.success)) {

                                    if (Build.VERSION.SDK_INT >= 21) {
                                        // "dsplT" is stored in the static
                                        // FeedHeaderHolder.counter, so it is visible outside this
                                        // activity.
                                        FeedHeaderHolder.counter = jsonObject.getInt("dsplT");

                                        if (jsonObject.getInt("dsplFM") > 0) {
                                            // Audio and frame lists start loading before the
                                            // studio entry appears.
                                            ringStudioDataCALL();
                                            ringStudioActionView.setVisibility(View.VISIBLE);
                                            mediaCloudActionView.setVisibility(View.GONE);

                                        } else {
                                            ringStudioActionView.setVisibility(View.GONE);
                                            mediaCloudActionView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        ringStudioActionView.setVisibility(View.GONE);
                                        mediaCloudActionView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ringStudioActionView.setVisibility(View.GONE);
                                    mediaCloudActionView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                ShareHelper.debugLog("FeedsActivity", "" + e.toString());
                            }
                        }
                    });
                    break;

                case 258:
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // contentId is read on the receiving thread. The listener is then fed on
                        // the UI thread with the packet's client id, and the success toast shows
                        // only while resumed.
                        final String contentId = jsonObject.getString("cntntId");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadMediaListener.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
                                if (isResumed) {
                                    AppUtils.toast(getApplicationContext(), getString(R.string.media_add_to_album_success));
                                }
                            }
                        });
                    } else {
                        // An rc of 5009 still reaches the listener, with a null contentId, called
                        // directly on the receiving thread.
                        if (jsonObject.has("rc") && jsonObject.getInt("rc") == 5009) {
                            downloadMediaListener.processOnReceive(packet.getClientPacketID(), null, getApplicationContext());

                        } else if (jsonObject.has("mg")) {
                            final String msg = jsonObject.getString("mg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isResumed) {
                                        AppUtils.toast(getApplicationContext(), "" + msg);
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("FeedsActivity", e);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 123) {
            if (grantResults != null && grantResults.length > 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(FeedsActivity.this, CreateVideoActivity.class));
                } else {
                    Toast.makeText(FeedsActivity.this, getString(R.string.storage_and_camera_permi_denied), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }


    /**
     * Starts the audio-list and frame-list load tasks, each with a null second argument; their
     * results are not used here. On API 11 and later they run in parallel on the thread-pool
     * executor, otherwise through plain execute.
     */
    public void ringStudioDataCALL() {
        if (Build.VERSION.SDK_INT >= 11) {

            new StudioUtils.AudioListLoadTask(StudioUrls.getAudioListUrl(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new StudioUtils.FrameListLoadTask(StudioUrls.getFrameListUrl(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new StudioUtils.AudioListLoadTask(StudioUrls.getAudioListUrl(), null).execute();
            new StudioUtils.FrameListLoadTask(StudioUrls.getFrameListUrl(), null).execute();
        }

    }

}
