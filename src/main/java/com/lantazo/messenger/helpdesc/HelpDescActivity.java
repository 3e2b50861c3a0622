/*
 * Lists help desk contacts the user can chat with, behind a chat-style header. onCreate binds the
 * header, builds the list and its adapter, then registers for action 514 and sends the user-list
 * request while a progress bar shows. A successful 514 reply is parsed into HelpDescUser objects,
 * which are handed to the adapter on the UI thread, and the progress bar is hidden. The listener
 * registered in loadHelpDescUsers is removed in onDestroy with the same action array.
 */
package com.lantazo.messenger.helpdesc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import chat.message.SessionState;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpDescActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {

    private RecyclerView helpList;
    private TextView helpTextView;
    private TextView nameTextView;
    private HelpDescAdapter categoryAdapter;
    private LinearLayoutManager layoutManager;
    private TextView friendNameTv, presenceStatusTv;
    private TextView notificationCounterTv;
    private ImageView presenceStatusIcon;
    private ProfileImageView userImage;
    private ProgressBar progressBar;
    // 514: help desk user list
    private int actionIds[] = {514};

    private void loadHelpDescUsers() {
        // The listener is registered before the request goes out, so it is already in place when
        // the reply is handled.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        RequestSender.getHeplDescUsers();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses a chat header: the group logo and the call, video, settings and report buttons are
     * hidden, leaving the title, image and presence text.
     */
    private void bindViews() {
        friendNameTv = findViewById(R.id.friendName);
        nameTextView = findViewById(R.id.hd_name_tv);
        notificationCounterTv = findViewById(R.id.notification_counter);
        CircleImageView dateGroupLogoImage = findViewById(R.id.group_log_profile_img);
        dateGroupLogoImage.setVisibility(View.GONE);

        userImage = findViewById(R.id.userImage_second);

        findViewById(R.id.chat_call_friend).setVisibility(View.GONE);
        findViewById(R.id.chat_video_friend).setVisibility(View.GONE);
        findViewById(R.id.chat_settings_friend).setVisibility(View.GONE);
        findViewById(R.id.chat_report_block).setVisibility(View.GONE);

        presenceStatusIcon = (findViewById(R.id.presence_status));
        presenceStatusTv = findViewById(R.id.presence_status_tv);
        progressBar = findViewById(R.id.progressbar);
        findViewById(R.id.back_button).setOnClickListener(this);

        friendNameTv.setText(getString(R.string.ringid_help_desc));
        userImage.setImage(ContextCompat.getDrawable(this, R.drawable.dummy_img));
        presenceStatusTv.setText(SessionState.sessionStatus);
    }

    /**
     * REORDER_TO_FRONT brings an existing instance of this activity forward instead of stacking a
     * new one, and the transition slides it in from the right.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, HelpDescActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    void setupList() {
        helpList = findViewById(R.id.help_list);
        helpTextView = findViewById(R.id.help_text_tv);
        // The prompt is formatted with the signed-in user's full name.
        String helpText = getString(R.string.help_desc_category_select_text, UserHelper.getInstance(this).getUserFullName());
        helpTextView.setText(helpText);
        categoryAdapter = new HelpDescAdapter(this);
        helpList.setAdapter(categoryAdapter);
        layoutManager = new LinearLayoutManager(this);
        helpList.setLayoutManager(layoutManager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_desc);
        UserHelper.getInstance(App.getContext()).getFriendListHelper();
        // bindViews must come before loadHelpDescUsers, which shows progressBar, and setupList
        // must create categoryAdapter before a reply can be handed to it.
        bindViews();
        setupList();
        loadHelpDescUsers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int act = packet.getAction();
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            // Any other action, or a reply without success true, is ignored; in that case the
            // progress bar stays visible.
            if (act == 514 && success) {
                JSONArray usrArr = jsonObject.optJSONArray("usrLst");
                final List<HelpDescUser> users = new ArrayList<>();
                // A reply with no usrLst array posts nothing, so the progress bar also stays
                // visible.
                if (usrArr != null) {
                    for (int index = 0; index < usrArr.length(); index++) {
                        // getJSONObject throws if an element is not an object; the catch below
                        // then logs it and drops the whole reply.
                        JSONObject helpDescObject = usrArr.getJSONObject(index);
                        HelpDescUser user = new HelpDescUser();
                        user.setName(helpDescObject.optString("nm"));
                        user.setUtId(helpDescObject.optLong("utId"));
                        user.setuId(helpDescObject.optString(ApiKeys.uniqueUserId));
                        user.setCatgoryId(helpDescObject.optInt("catId"));
                        users.add(user);
                    }

                    // Parsing happens on the calling thread; only the view and adapter updates are
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            categoryAdapter.add(users);
                        }
                    });
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(HelpDescActivity.class.getName(), e);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {
    }
}
