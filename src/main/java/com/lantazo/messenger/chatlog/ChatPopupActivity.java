/*
 * Shows a small chat window for one friend or group, built from the message queue and server
 * details passed in the intent. onCreate, and onNewIntent for a later conversation, read the
 * extras, wire the views and hand the data to a ChatPopUpController. That controller sends seen
 * and typing packets and chat messages, and calls back through ChatLogView to update the name, the
 * status and input blocking. The send box, call buttons and profile image act through the
 * controller or launch other screens. closePopup ends the activity and releases the controller's
 * listeners and the finish broadcast receiver.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.friends.UserHelper;
import app.chat.database.GroupStore;
import chat.message.ChatMessageDTO;
import chat.message.SessionState;
import app.prefs.ChatSettings;
import app.chat.ChatHelper;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;

import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.customview.RingIdEditText;
import com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.widgets.ProfileImageView;


import java.util.ArrayList;
import com.bumptech.glide.Glide;

public class ChatPopupActivity extends LocalizedActivity implements View.OnClickListener, ChatLogView {
    TextView nameTextView;
    TextView statusTextView;
    TextView openChatTextView;
    TextView timeSpentTextView;
    ImageView closeButton;
    RecyclerView chatRecyclerView;
    private ProfileImageView profileImageView;
    private CircleImageView groupCoverImage;
    private ImageView chatBackground;
    ImageView presenceIcon;
    RingIdEditText messageEditText;
    ImageView sendButton;
    RelativeLayout replyLayout;
    ImageButton callButton;
    ImageButton videoCallButton;
    private long friendId;
    private long currentSenderId;
    private boolean isSingleChat;
    private String contactName;
    private String groupName;
    private ChatPopUpController chatSessionManager;
    private int lastTypingLength = 0;
    String serverIp;
    int serverPort;
    long serverTime;
    private Activity activity;
    boolean isFromPush = false;

    /**
     * Registered in onCreate and unregistered in closePopup; any broadcast with this action closes
     * the popup.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_small_view_action")) {
                closePopup();
            }
        }
    };

    /**
     * Called by the block callbacks: disabling the field and its focus stops typing while chat is
     * blocked or access is off.
     */
    private void blockInput() {
        messageEditText.setEnabled(false);
        messageEditText.setFocusableInTouchMode(false);
        ShareHelper.debugLog("Popup_view", "block");
        messageEditText.setFocusable(false);
    }

    private void unblockInput() {
        messageEditText.setEnabled(true);
        messageEditText.setFocusableInTouchMode(true);
        ShareHelper.debugLog("Popup_view", "unblock");
        messageEditText.setFocusable(true);
    }

    /**
     * Voice and video call buttons are shown only for a one-to-one chat.
     */
    private void updateCallButtons() {
        if (isSingleChat) {
            callButton.setVisibility(View.VISIBLE);
            videoCallButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
            videoCallButton.setVisibility(View.GONE);
        }
    }

    /**
     * A friend's profile opens in place of the popup. For a group, the settings screen opens only
     * when the stored group's getIsActive() is 0; otherwise the click does nothing. The group must
     * exist in GroupStore, since the lookup result is dereferenced directly.
     */
    private void handleProfileClick() {
        if (isSingleChat) {
            ChatUtils.openFriendProfile(ChatPopupActivity.this, friendId, 1);
            closePopup();
        } else {
            if ((new GroupStore()).getGroupByTagId(friendId).getIsActive() == 0) {
                Intent intent = new Intent(ChatPopupActivity.this, GroupChatSettingsActivity.class);
                intent.putExtra("tid", friendId);
                startActivity(intent);
                closePopup();
            }
        }
    }

    /**
     * finishAffinity also finishes the activities below this one in the task that share its
     * affinity; before API 16 only this activity finishes.
     */
    private void closePopup() {
        ShareHelper.debugLog("Popup_view", "removePopup");

        // Any exception is swallowed. This also covers calls made more than once, such as
        // onBackPressed followed by onDestroy, and calls after onCreate returned early with no
        // controller.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                finish();
            }
            chatSessionManager.unregisterListeners();
            unregisterReceiver(finishReceiver);
            activity = null;
        } catch (Exception e) {

        }
    }

    /**
     * The background comes from the chat settings stored for this friend or group id, with a white
     * default drawable.
     */
    private void loadChatBackground() {
        String bgUrl = ChatSettings.getChatBg(friendId);
        ChatUtils.setImageWithAnimWithBitmap(chatBackground, bgUrl, R.drawable.select_chat_background_white);
    }

    /**
     * The friend's avatar replaces the group cover; the profile is looked up by id and name for
     * its image and colour.
     */
    private void loadFriendProfileImage() {
        groupCoverImage.setVisibility(View.GONE);
        profileImageView.setVisibility(View.VISIBLE);
        Profile dto = ChatUtils.getFriendProfileForImage(friendId, contactName, "");
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), profileImageView, dto.getProfileImageWithProperCheck(), contactName, dto.getProfileColor());
    }

    /**
     * path is the first queued message's profile picture; the cover has its own default drawable.
     */
    private void loadGroupCover(String path) {
        groupCoverImage.setVisibility(View.VISIBLE);
        profileImageView.setVisibility(View.GONE);
        MediaHelper.setImageAsTarget(path, groupCoverImage, R.drawable.group_chat_cover_image);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePopup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_close:
                closePopup();
                break;

            case R.id.tv_open:
                openChatActivity();
                break;

            case R.id.profile_image:
            case R.id.group_log_profile_img:
                handleProfileClick();
                break;

            case R.id.sendBtn:
                // The text is trimmed and one space is appended, so "  hi " is sent as "hi " and
                // an empty box sends a single space. The field is cleared only after the send call
                // returns.
                String mszSend = messageEditText.getText().toString().trim();
                mszSend = mszSend.concat(" ");
                if (isSingleChat) {
                    chatSessionManager.sendFriendChat(mszSend);
                } else {
                    chatSessionManager.sendGroupChat(mszSend);
                }

                messageEditText.setText("");
                break;

            case R.id.chat_call_friend:
                // The popup is closed before the call screen starts, and this activity is still
                // passed as the context.
                closePopup();
                CallStarter.startFriendCallActivity(friendId, contactName, this);
                break;

            case R.id.chat_video_friend:
                closePopup();
                CallStarter.startVideoCall(friendId, contactName, this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShareHelper.debugLog("Popup_view", "onCreate");
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.chat_alert_window);
        // The sender defaults to the logged-in user's table id when the intent has none.
        currentSenderId = getIntent().getLongExtra("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
        friendId = getIntent().getLongExtra("friendId", 0);
        // A zero friend id means no conversation was given: the popup shows an error and finishes
        // without setting up any view.
        if (friendId == 0) {
            Toast.makeText(ChatPopupActivity.this, getString(R.string.chat_screen_error), Toast.LENGTH_SHORT).show();
            finish();
        } else if (ServerUrls.isAppUpdated("Popup_view")) {
            HomeActivity.startProfileActivityFromChat(ChatPopupActivity.this);
        } else {
            SessionState.lastInactiveTime = friendId + currentSenderId;
            contactName = getIntent().getStringExtra("contactName");
            groupName = getIntent().getStringExtra("group_name");
            // The queue must be non-null and non-empty: it is iterated below, and its first and
            // last elements are read directly.
            ArrayList<ChatMessageDTO> messageQueue = (ArrayList<ChatMessageDTO>) getIntent().getSerializableExtra("key_message_vector");
            isSingleChat = getIntent().getBooleanExtra("isComesFromChat", true);
            isFromPush = getIntent().getBooleanExtra("is_comesfrom_push", false);
            serverIp = getIntent().getStringExtra("server_ip");
            serverPort = getIntent().getIntExtra("server_port", 0);
            serverTime = getIntent().getLongExtra("server_time", 0);

            ShareHelper.debugLog("Popup_view", "ip:" + serverIp + ": port:" + serverPort);
            nameTextView = findViewById(R.id.tv_name);
            statusTextView = findViewById(R.id.tv_status);
            openChatTextView = findViewById(R.id.tv_open);
            timeSpentTextView = findViewById(R.id.tvTimeSpent);
            closeButton = findViewById(R.id.im_close);
            chatRecyclerView = findViewById(R.id.pop_up_chat_rv);
            profileImageView = findViewById(R.id.profile_image);
            groupCoverImage = findViewById(R.id.group_log_profile_img);
            chatBackground = findViewById(R.id.imgParentBg);
            presenceIcon = findViewById(R.id.presence_status);
            messageEditText = findViewById(R.id.et_send_msz);
            sendButton = findViewById(R.id.sendBtn);
            replyLayout = findViewById(R.id.re_msz_show);
            callButton = findViewById(R.id.chat_call_friend);
            videoCallButton = findViewById(R.id.chat_video_friend);
            closeButton.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            openChatTextView.setOnClickListener(this);
            profileImageView.setOnClickListener(this);
            groupCoverImage.setOnClickListener(this);
            callButton.setOnClickListener(this);
            videoCallButton.setOnClickListener(this);
            ShareHelper.debugLog("Popup_view", "onCreate friend_id:" + friendId + ":friend_name:" + contactName);
            // The controller gets this activity as its ChatLogView and must receive setData before
            // any send or seen call.
            chatSessionManager = new ChatPopUpController(chatRecyclerView, this, activity, isFromPush);
            chatSessionManager.setData(friendId, currentSenderId, contactName, messageQueue, isSingleChat,
                    serverIp, serverPort, groupName, serverTime);
            updateCallButtons();
            if (isSingleChat) {
                loadFriendProfileImage();
                // Every queued message is marked seen as soon as the popup opens, through the
                // friend or group variant.
                for (ChatMessageDTO dto : messageQueue) {
                    chatSessionManager.sendSeenRequest(dto, "onCreate");
                }
            } else {
                loadGroupCover(messageQueue.get(0).getProfilePicture());
                for (ChatMessageDTO dto : messageQueue) {
                    chatSessionManager.sendGroupChatSeen(dto);
                }
            }
            // The notification tray is cleared only when the popup did not come from a push and
            // the newest queued message has a type eligible for seen.
            if (!isFromPush && ChatUtils.isFeasibleMessageTypeToSendSeen(messageQueue.get(messageQueue.size() - 1).getMessageType())) {
                chatSessionManager.removeNotificationTray();
            }

            loadChatBackground();
            registerReceiver(finishReceiver, new IntentFilter("finish_small_view_action"));
            // Length is checked after each edit. At 1000 or more characters a warning toast
            // appears and nothing else changes. Otherwise a typing packet goes out on the first
            // character, or when the length has moved by 5 or more since the last packet: going
            // from 1 to 6 sends and stores 6, and going from 6 to 9 sends nothing. Emptying the
            // box hides the send button without resetting the stored length.
            messageEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    int currentLength = s.length();
                    if (currentLength >= 1000) {
                        AppUtils.toast(App.getContext(), getResources().getString(R.string.chat_exceed_character_text));
                    } else if (currentLength > 0) {
                        if (Math.abs(currentLength - lastTypingLength) >= 5 || currentLength == 1) {
                            ShareHelper.debugLog("Popup_view", "onTouch>>>send typing packet");
                            lastTypingLength = currentLength;
                            if (isSingleChat) {
                                chatSessionManager.sendFriendTyping();
                            } else {
                                chatSessionManager.sendGroupTyping();
                            }
                        }

                        sendButton.setVisibility(View.VISIBLE);
                        sendButton.setImageResource(R.drawable.sound_wave_send);
                    } else {
                        sendButton.setVisibility(View.INVISIBLE);
                        sendButton.setImageResource(R.drawable.sound_wave);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Runs the same cleanup as the close button, so every way of closing releases the
        // listeners.
        closePopup();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareHelper.debugLog("Popup_view", "onNewIntent");
        activity = this;
        currentSenderId = intent.getLongExtra("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
        friendId = intent.getLongExtra("friendId", 0);
        if (friendId == 0) {
            Toast.makeText(ChatPopupActivity.this, getString(R.string.chat_screen_error), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            SessionState.lastInactiveTime = friendId + currentSenderId;
            contactName = intent.getStringExtra("contactName");
            groupName = intent.getStringExtra("group_name");
            ArrayList<ChatMessageDTO> messageQueue = (ArrayList<ChatMessageDTO>) intent.getSerializableExtra("key_message_vector");
            isSingleChat = intent.getBooleanExtra("isComesFromChat", true);
            isFromPush = intent.getBooleanExtra("is_comesfrom_push", false);
            serverIp = intent.getStringExtra("server_ip");
            serverPort = intent.getIntExtra("server_port", 0);
            serverTime = intent.getLongExtra("server_time", 0);
            chatSessionManager = new ChatPopUpController(chatRecyclerView, this, activity, isFromPush);
            chatSessionManager.clearData();
            chatSessionManager.setData(friendId, currentSenderId, contactName, messageQueue, isSingleChat,
                    serverIp, serverPort, groupName, serverTime);
            updateCallButtons();
            if (isSingleChat) {
                loadFriendProfileImage();
                for (ChatMessageDTO dto : messageQueue) {
                    chatSessionManager.sendSeenRequest(dto, "onCreate");
                }
            } else {
                loadGroupCover(messageQueue.get(0).getProfilePicture());
                for (ChatMessageDTO dto : messageQueue) {
                    chatSessionManager.sendGroupChatSeen(dto);
                }
            }
            if (!isFromPush && ChatUtils.isFeasibleMessageTypeToSendSeen(messageQueue.get(messageQueue.size() - 1).getMessageType())) {
                chatSessionManager.removeNotificationTray();
            }

            loadChatBackground();
            ShareHelper.debugLog("Popup_view", "onNewIntent friend_id:" + friendId + ":friend_name:" + contactName);
        }
    }

    /**
     * The block callbacks come from the controller; each one disables input and shows a toast with
     * the reason. Unblocking only re-enables input.
     */
    @Override
    public void onShowBlockByMe() {
        blockInput();
        Toast.makeText(ChatPopupActivity.this, "This user is currently blocked by you", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowBlockFriend() {
        blockInput();
        Toast.makeText(ChatPopupActivity.this, R.string.block_by_friend_text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowChatAccessOff() {
        blockInput();
        Toast.makeText(ChatPopupActivity.this, R.string.unblock_chat_access_title, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowUnBlockFriend() {
        unblockInput();
    }

    @Override
    public void openChatActivity() {
        if (isSingleChat) {
            openSingleChatActivity();
        } else {
            openGroupChatActivity();
        }
    }

    @Override
    public void showChatInfoHeader() {

    }

    /**
     * For a friend, the name is shown and the status text and presence icon are filled from the
     * time and modes. For a group, the group name is shown with no presence icon or status.
     */
    @Override
    public void updateName(String name, String groupDisplayName, String time, int visibilityMode, int showChatEdit,
                           int editingChatMode) {
        ShareHelper.debugLog("Popup_view", "updateName >>>" + name + ":offlineTime:" + time);
        if (isSingleChat) {
            nameTextView.setText(name);
            ChatHelper.updateActionbar(friendId, time, visibilityMode, showChatEdit, editingChatMode, statusTextView, presenceIcon);
        } else {
            nameTextView.setText(groupDisplayName);
            presenceIcon.setVisibility(View.GONE);
            statusTextView.setText("");
        }
    }

    /**
     * The full chat screen receives the push flag and server details, and the popup closes after
     * launching it.
     */
    public void openGroupChatActivity() {
        ChatLauncher.startGroupChatFromPopup(ChatPopupActivity.this, friendId, isFromPush, serverPort, serverIp, serverTime);
        closePopup();
    }

    public void openSingleChatActivity() {
        ShareHelper.debugLog("SMALL_POPUP", "OpenChatActivityListener>>>" + friendId);
        ChatLauncher.startSingleFriendChatFromPopUp(ChatPopupActivity.this, friendId, contactName, isFromPush, currentSenderId);
        closePopup();
    }
}
