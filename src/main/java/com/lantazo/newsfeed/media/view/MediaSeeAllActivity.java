/*
 * Hosts one search result list, albums, songs or tags chosen by the search type in the intent, and
 * relays server replies about adding media to an album to the download handler it shares with that
 * list. onCreate reads the intent extras, builds the fragment for that type with the shared
 * handler, the search text and the user role, and adds it to the container. Replies for action 258
 * and results relayed through action 6010 are handled here, while the fragment does the listing.
 * Download updates are accepted through the Observer interface but ignored.
 */
package com.lantazo.newsfeed.media.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import app.chat.ChatUtils;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.UserHelper;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.printStackTrace;

public class MediaSeeAllActivity extends LocalizedActivity implements PacketListener, Observer {
    public static String SUGG_TYPE_EXTRA = "srch_sugg_type";
    public static String SEARCH_PARAM_EXTRA = "srch_prm";
    private Toolbar toolbar;
    /**
     * Public and passed to the fragment, so results from share or album pickers reach the same
     * handler the list uses.
     */
    public SimpleDownloadMediaEventListener mediaActionHandler;
    private String logTag = "MediaSeeAllActivity", searchParam = "";


    private LinearLayout backLayout;
    private TextView titleView;
    private boolean isVisible = false;
    private UserRoleDto userRole = new UserRoleDto();
    private int searchType;
    private Fragment contentFragment;
    /**
     * Packet actions this screen listens for; the same array is used to register in onCreate and
     * unregister in onDestroy.
     */
    private int[] actionCodes = new int[]{278, 258, 6010};

    private void loadIntentExtras() {
        // Read before the fragment is built, since the role and search text are passed to it.
        userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, getIntent());
        searchParam = getIntent().getStringExtra(SEARCH_PARAM_EXTRA);
        searchType = getIntent().getIntExtra(SUGG_TYPE_EXTRA, -1);
    }

    private void initLayout() {
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        backLayout = (LinearLayout) toolbar.findViewById(R.id.backLL);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        debugLog(logTag, "resultCode " + resultCode + "requestCode " + requestCode + " data " + data);

        // Facebook request codes go to the shared callback manager; the other codes are handled
        // only when the result is OK and has data.
        if (AppUtils.facebookCallbackManager != null && FacebookSdk.isFacebookRequestCode(requestCode)) {
            AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1127 || requestCode == 1126) {
                // The role is added to the intent so the handler acts with the same role as the
                // search.
                data.putExtra("extRoleDto", userRole);
                mediaActionHandler.processOnActivityResult(requestCode, data);
            }
            if (requestCode == 1131 && data != null) {
                ChatUtils.startChatActivity(MediaSeeAllActivity.this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_see_all);

        // Registered before the fragment sends any request, so replies that arrive early are not
        // missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        mediaActionHandler = new SimpleDownloadMediaEventListener();

        initLayout();
        loadIntentExtras();

        // Type 2 shows albums, 1 songs and 3 tags; the title and the fragment are picked together,
        // so they always match.
        if (searchType == 2) {
            titleView.setText(getResources().getString(R.string.media_search_albums));
            contentFragment = MediaSearchAlbumFragment.newInstance(mediaActionHandler, searchParam, userRole);
        } else if (searchType == 1) {
            titleView.setText(getResources().getString(R.string.media_search_songs));
            contentFragment = MediaSearchItemFragment.newInstance(mediaActionHandler, searchParam, userRole);
        } else if (searchType == 3) {
            titleView.setText(getResources().getString(R.string.media_search_tags));
            contentFragment = MediaSearchHashFragment.newInstance(mediaActionHandler, searchParam, userRole);
        }

        ConcurrentHashMap<String, MediaDTO> offlineAudioIDs = new ConcurrentHashMap<>();
        FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(getApplicationContext());
        friendsDatabaseFacade.getOfflineMediaList(UserHelper.getInstance(App.getContext()).getUserTableId());
        debugLog(logTag, "mediaFragment " + contentFragment + " " + searchType);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added on every onCreate, with no check for an existing one.
        fragmentTransaction.add(R.id.container_LL, contentFragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, using the same array passed when registering.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);

        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    public void onLocalDataReceived(int what, final Object object) {
        switch (what) {
            case 6010: {
                try {
                    Bundle bundle = (Bundle) object;
                    int requestCode = bundle.getInt("requestCode");
                    int resultCode = bundle.getInt("resultCode");
                    Intent data = bundle.getParcelable("intentData");
                    // Relayed results are handled only while this screen is between onResume and
                    // onPause, so a hidden screen ignores them.
                    if (isVisible) {
                        onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                    printStackTrace(logTag, e);
                }
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject object = packet.getJsonObject();
            if (action == 258) {
                // A missing success key throws a JSONException, which the catch below logs, and
                // the packet is dropped.
                if (object.getBoolean(ApiKeys.JSON_KEY_SUCCESS)) {
                    final String contentId = object.getString("cntntId");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaActionHandler != null) {
                                mediaActionHandler.processOnReceive(packet.getClientPacketID(), contentId, getApplicationContext());
                                if (isVisible) {
                                    AppUtils.toast(MediaSeeAllActivity.this, getString(R.string.media_add_to_album_success));
                                }
                            }
                        }
                    });

                } else {
                    // Result code 5009 still tells the handler about the request, with an empty
                    // content id, so it can finish that request.
                    if (object.has("rc") && object.getInt("rc") == 5009) {
                        if (mediaActionHandler != null) {
                            mediaActionHandler.processOnReceive(packet.getClientPacketID(), "", getApplicationContext());
                        }
                    }
                    // A server message is shown only while the screen is in the foreground.
                    if (object.has("mg") && isVisible) {
                        AppUtils.runOnUIToast(MediaSeeAllActivity.this, object.getString("mg"));
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }
}
