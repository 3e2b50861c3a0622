/*
 * Shows one agent's profile and lets the user open a chat with them. start puts the agent id into
 * the intent. onCreate subscribes to action 204 before sending the user-details request. The reply
 * is turned into a Profile, and showProfile reveals the hidden info layout on the UI thread. The
 * chat button does nothing until that profile exists, and onDestroy removes the subscription.
 */
package com.lantazo.ringMarketPlace.myorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatLauncher;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class AgentInfoDetailActivity extends LocalizedActivity implements View.OnClickListener , PacketListener {
    private static final String TAG = AgentInfoDetailActivity.class.getSimpleName();
    private LinearLayout infoLayout;
    private TextView nameView, ringIdView;
    private ProfileImageView profileImage;
    private Button chatButton;
    private long agentUtId;
    private Profile profile;

    /**
     * Only action 204, the user-details reply, is handled by onReceivedMessage.
     */
    private int[] actionCodes = {
            204
    };
    private TextView titleView;
    private ImageView backButton;

    /**
     * agentUtId stays 0 when the extra is missing. sendServerRequest then sends nothing and the
     * info layout stays hidden.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("agent_utid")) {
            agentUtId = intent.getLongExtra("agent_utid", 0);
        }
    }

    private void bindActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.agent_info_without_colon);

    }

    private void bindViews() {
        nameView = (TextView) findViewById(R.id.order_by_name);
        ringIdView = (TextView) findViewById(R.id.order_by_ringid);
        profileImage = (ProfileImageView) findViewById(R.id.profile_img);
        chatButton = (Button) findViewById(R.id.btn_chat);
        chatButton.setOnClickListener(this);
        infoLayout = (LinearLayout) findViewById(R.id.linear_agent_info);
        // Kept hidden until showProfile has a profile to display.
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * Posts to the UI thread so the view updates run there whichever thread delivered the packet.
     * A null profile leaves the screen as it is. The name view shows the first name only.
     */
    private void showProfile() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    infoLayout.setVisibility(View.VISIBLE);
                    ProfileImageUtils.setImageFromProfile(Glide.with(AgentInfoDetailActivity.this), profileImage, profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
                    nameView.setText(profile.getFirstName());
                    ringIdView.setText(profile.getFormatedUId());
                }

            }
        });
    }

    /**
     * Ids of 0 or below send nothing. When offline, a toast is shown and nothing is retried, so
     * the screen stays empty.
     */
    private void sendServerRequest() {
        if (agentUtId > 0) {
            if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                return;
            }
            RequestSender.sendUserDetailsRequest(agentUtId);
        }
    }

    /**
     * The extra key must match the one readIntent reads.
     */
    public static void start(Context context, long agentUtId) {
        Intent intent = new Intent(context, AgentInfoDetailActivity.class);
        intent.putExtra("agent_utid", agentUtId);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btn_chat:
                // Taps before the profile has loaded are ignored.
                if (profile != null)
                    ChatLauncher.startSingleFriendChatActivity(this, profile.getUserTableId(), profile.getFullName(), false, false,
                            UserHelper.getInstance(App.getContext()).getUserTableId(), profile.getProfileType());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before sendServerRequest so that the reply cannot arrive before the listener
        // exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        setContentView(R.layout.activity_agent_info_detail);
        readIntent();
        bindActionBar();
        bindViews();
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int requestedAction, Object sendData) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            ShareHelper.debugLog(TAG,jsonObject.toString());
            int action = packet.getAction();
            // Read before the switch. A missing success key throws and is printed by the outer
            // catch.
            boolean success = jsonObject.getBoolean(ApiKeys.KEY_SUCCESS);
            switch (action) {
                case 204:
                    try {
                        if (success) {
                            JSONObject jo = jsonObject.getJSONObject(ApiKeys.KEY_USER_DETAILS);
                            String fullName = jo.optString(ApiKeys.KEY_FIRST_NAME);
                            String imageUrl = jo.optString(ApiKeys.KEY_PROFILE_IMAGE);
                            // Read from the outer object, not from the user details, with a "1/1"
                            // default.
                            String mobilePhone = jsonObject.optString(ApiKeys.KEY_RATIO, "1/1");
                            long utId = jo.optLong("utId");
                            // pgOwnr and pType come from the outer object. pgOwnr falls back to
                            // the agent's utId and pType falls back to 1.
                            long pgownr = jsonObject.optLong("pgOwnr", utId);
                            String identity = jo.optString(ApiKeys.KEY_USER_IDENTITY, "");
                            int pType = jsonObject.optInt("pType", 1);

                            // Each successful reply replaces the previous profile with a new one
                            // that sets only these fields.
                            profile = new Profile();
                            profile.setUserTableId(utId);
                            profile.setFirstName(fullName);
                            profile.setImagePath(imageUrl);
                            profile.setProfileType(pType);
                            profile.setFriendPageOwner(pgownr);
                            profile.setUserIdentity(identity);

                            showProfile();

                        } else {
                            // On failure a dialog appears only when the server sent a non-empty
                            // message; otherwise nothing is shown.
                            final String message = jsonObject.optString("mg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(message)) {
                                        DialogUtils.showDialogWithSingleBtnNoTitle(AgentInfoDetailActivity.this, message, getResources().getString(R.string.ok), null, false);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
