/*
 * Hosts PageProfileFragment for one page and relays activity results into a shared
 * SimpleDownloadMediaEventListener. onCreate registers for actions 258 and 6010, creates
 * feedHelper, and passes that same instance, the page and the role to the fragment. A 258 reply
 * reports a content id, or a failure, to feedHelper. A 6010 local event carries a bundled activity
 * result that is replayed through onActivityResult. isResumed, set by onPause and onResume,
 * decides whether toasts appear and whether forwarded results are processed.
 */
package com.lantazo.ring.pages;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;

import org.json.JSONObject;

import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

public class PageProfileActivity extends LocalizedActivity implements PacketListener {
    private String tag = "PageProfileActivity";
    private PageProfileFragment page_profile_fragment;
    private PageInfo page;
    public SimpleDownloadMediaEventListener feedHelper;//for album upload
    /**
     * Starts true so events arriving before the first onResume are still handled.
     */
    private boolean isResumed = true;
    private UserRoleDto roleDto = new UserRoleDto();
    private int[] actionIds = new int[]{
            258,
            6010
    };

    /**
     * Facebook request codes are passed to the callback manager first, independent of the branches
     * below. Codes 1126 and 1127 need RESULT_OK and non-null data, and get the role attached as
     * "extRoleDto" before feedHelper processes them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareHelper.debugLog(tag, "onActivityResult " + data + " " + requestCode);
        if (AppUtils.facebookCallbackManager != null) {
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (resultCode == AppCompatActivity.RESULT_OK && data != null && (requestCode == 1126 || requestCode == 1127)) {
            ShareHelper.debugLog(tag, "onActivityResult inside");
            data.putExtra("extRoleDto", roleDto);
            feedHelper.processOnActivityResult(requestCode, data);
        } else if (resultCode == AppCompatActivity.RESULT_OK && requestCode == 1131) {
            if (data != null) {
                ChatUtils.startChatActivity(PageProfileActivity.this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        } else {
            // Every other outcome, including cancelled results, only applies the slide-out
            // transition.
            overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        }
    }

    /**
     * super is not called, so back navigation is left entirely to the fragment; if the fragment is
     * null, the back press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (page_profile_fragment != null) {
            page_profile_fragment.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_profile_activity);

        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        feedHelper = new SimpleDownloadMediaEventListener();
        page = (PageInfo) getIntent().getSerializableExtra(ProfileLauncher.KEY_PAGE_PROFILE);
        roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, getIntent());

        // feedHelper is created above so the fragment and this activity share one instance. The
        // page is put into the arguments only when the intent carried one.
        page_profile_fragment = PageProfileFragment.newInstance(roleDto, feedHelper);
        Bundle bundle = new Bundle();
        if (page != null) {
            bundle.putSerializable(ProfileLauncher.KEY_PAGE_PROFILE, page);
        }
        bundle.putParcelable("extRoleDto", roleDto);
        page_profile_fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.page_profile_activity_RL, page_profile_fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same action array before super tears the activity down.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            if (action == 258) {
                if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                    // On success the content id and the packet's client id go to feedHelper on the
                    // UI thread, and a success toast shows only while resumed.
                    final String contentId = jsonObject.getString("cntntId");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            feedHelper.processOnReceive(packet.getClientPacketID(), contentId, PageProfileActivity.this.getApplicationContext());
                            if (isResumed) {
                                AppUtils.toast(PageProfileActivity.this.getApplicationContext(), getString(R.string.media_add_to_album_success));
                            }
                        }
                    });
                } else {
                    // Result code 5009 is also reported to feedHelper, with a null content id,
                    // directly on the calling thread rather than the UI thread.
                    if (jsonObject.has("rc") && jsonObject.getInt("rc") == 5009) {
                        feedHelper.processOnReceive(packet.getClientPacketID(), null, getApplicationContext());
                    }
                    if (jsonObject.has("mg")) {
                        final String message;
                        message = jsonObject.getString("mg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isResumed) {
                                    AppUtils.toast(PageProfileActivity.this.getApplicationContext(), "" + message);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(tag, e.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int action, final Object data) {
        try {
            ShareHelper.debugLog(tag, "local Action " + action);
            // activity result forwarded as a bundle
            if (action == 6010) {
                // The forwarded bundle holds requestCode, resultCode and intentData. A non-Bundle
                // payload fails the cast and is only logged.
                final Bundle bundle = (Bundle) data;
                final int requestCode = bundle.getInt("requestCode");
                int resultCode = bundle.getInt("resultCode");
                final Intent intent = bundle.getParcelable("intentData");
                // Results forwarded while paused are dropped, not queued.
                if (isResumed) {
                    onActivityResult(requestCode, resultCode, intent);
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(tag, e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }
}
