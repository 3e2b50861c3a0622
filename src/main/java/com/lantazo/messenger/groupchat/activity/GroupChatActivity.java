/*
 * Runs the screen for one group conversation. It loads the group's stored messages from the local
 * chat database into the inherited observers vector, binds them to a MessageAdapter and to the
 * SingleChatMessageQueue singleton, and sends typed, edited, forwarded, location, sticker and
 * media messages through ChatManager. Server events reach onChatReceive as numeric status codes
 * and are mostly handed to GroupChatEventHandler together with observers. Local actions reach
 * onReceivedAction and onLocalDataReceived, and server replies reach onReceivedMessage. Most row
 * changes are made by queuing a ChatMessageItem with an operation type and calling startProcess,
 * not by touching the adapter directly. onCreateActivity, or onNewIntent after clearChatState,
 * must set groupId, build the views and create groupDb before initChat runs, and onDestroy
 * unregisters the listeners and sets the static groupId back to zero.
 */
package com.lantazo.messenger.groupchat.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.ConversationDTO;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.messenger.activity.ChatParentActivity;
import com.lantazo.messenger.chatlog.ChatCounterStore;
import com.lantazo.messenger.common.ChatMarker;
import com.lantazo.messenger.common.ChatMessageFactory;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.DeleteMessageDialog;
import com.lantazo.messenger.common.DeviceDeleteDialog;
import com.lantazo.messenger.common.EmoticonMessageHelper;
import com.lantazo.messenger.common.MessageListHelper;
import com.lantazo.messenger.common.MessageSelectionHelper;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.messenger.common.chatitem.AudioMessageViewCreator;
import com.lantazo.messenger.common.chatitem.MessageViewCreatorBase;
import com.lantazo.messenger.multimedia.ChatImageSharingActivity;
import com.lantazo.messenger.multimedia.ImageDisplayInfo;
import com.lantazo.messenger.multimedia.camera.SendVideoPhotoActivity;
import com.lantazo.messenger.youtube.SearchTabFragment;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ringplacepicker.PlaceResult;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.emoticon.EmoticonHelper;
import app.friends.RequestSender;
import app.friends.UserHelper;
import chat.message.ChatCache;
import chat.message.ChatMessageDTO;
import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.groupchat.adapter.MessageAdapter;
import app.chat.groupevent.MemberType;
import app.groupchat.upload.GroupMediaUploader;
import app.groupchat.events.GroupChatEventHandler;
import app.ui.keyboard.SoftInputUtils;
import app.chat.listener.StickerItem;
import app.chat.listener.ActivityListenerRegistry;
import app.prefs.ChatSettings;
import app.chat.ChatHelper;
import app.chat.ChatHistoryRequests;
import app.chat.ChatInfoListener;
import app.chat.ChatEventListener;
import app.chat.ChatLauncher;
import app.chat.ChatUrls;
import app.chat.ChatUtils;
import app.chat.MessageInfoDialog;
import app.sticker.StickerUtils;
import com.lantazo.ring.link.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;
import app.chat.ChatConstants;
import app.chat.ChatManager;
import chat.ui.SingleChatMessageQueue;
import com.bumptech.glide.Glide;
import com.lantazo.ring.ShareHelper;

/**
 * Group chat screen built on ChatParentActivity. It implements the ChatMarker and ChatInfoListener
 * callbacks that row views and chat helpers call back into, such as the seen requests, downloads,
 * highlighting and profile image callbacks below.
 */
public class GroupChatActivity extends ChatParentActivity implements ChatMarker, ChatInfoListener {

    /**
     * Tag passed to RequestSender, ShareHelper logging and ChatUtils profile updates. The array
     * below is registered with PacketQueueProcessor in onCreateActivity and removed in onDestroy
     * with the same values. 204 and 127 to 129 are handled in onReceivedMessage, and 6005, 6008
     * and 6021 appear as cases in onLocalDataReceived.
     */
    private String logTag = "GroupChatActivity";
    /**
     * Action IDs for Packet Queue Processor
     */
    private int[] messageActionIds = {134, 6005, 127, 128, 129, 204, 6008, 6021};
    /**
     * Created while the activity is constructed, so its posted runnables run on the main thread.
     * It carries the delayed forward, media, link and typing-stop tasks, and onDestroy removes
     * everything still pending on it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Action IDs for Action Listener Registry
     */
    private int[] localActionIds = {1012, 1013, 1014, 1015, 1016, 1027, 1020};

    // Activity state
    private boolean isResumed = false;

    // Chat data
    private long userId;
    /**
     * Static, so it holds the group of whichever instance set it last. onCreateActivity and
     * onNewIntent set it from the "tid" extra, and onDestroy sets it back to zero. Every database,
     * server and settings call in this class is keyed by it.
     */
    public static long groupId;
    /**
     * Display name used in the header and as the title of the members dialog. updateGroupName
     * falls back to "Group" when the group is not stored.
     */
    private String groupName;

    // Adapter, event handler and database
    MessageAdapter chatAdapter;
    /**
     * Receives almost every server status from onChatReceive together with observers, and is
     * recreated by each initChat.
     */
    GroupChatEventHandler messageProcessor;
    /**
     * Created before initChat, because the push path of registerGroup reads member rows from it.
     */
    private GroupStore groupDb;

    // Download management
    private ArrayList<ChatMessageDTO> pendingDownloads = new ArrayList<>();
    /**
     * Rows whose emoticon content still needs processing. prepareAdaperViwableMessage fills it,
     * and setRecentChatLayout starts a download for each entry and then clears it.
     */
    private ArrayList<MessageViewCreatorBase> pendingEmoticons = new ArrayList<>();
    /**
     * Filled by HistoryLoaderThread with the next older page and cleared once its rows are queued.
     * Until the first page loads it stays null, which the loader treats the same as an empty page.
     */
    private Vector<ChatMessageItem> pendingHistory;
    // Typing indicator
    public ArrayList<String> typingUsers = new ArrayList<>();

    // Number of stored group messages
    int historyCount = 0;

    // UI Components (initialized via bindViews)
    TextView groupNameView;
    TextView unreadCounterView;
    CircleImageView groupProfileImage;
    TextView membersView;
    /**
     * Shown by onResume until the notification check for this group is saved, which the ivPlay
     * click does.
     */
    private RelativeLayout mutePanel;
    /**
     * RUNNABLE FOR STOPPING TYPING INDICATOR TIMEOUT
     */
    Runnable typingStopRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 1500 ms after the latest typing event (status 62). Each new event removes the
            // earlier post first, so the dots stop 1.5 s after the last one, not after the first.
            if (typingDotsView != null) {
                ChatUtils.stopProgress(typingDotsView, typingAnimation);
            }
        }
    };
    // Selected message for actions
    public ChatMessageDTO selectedMessage;
    // Messaging flags
    private boolean isSendingLink = false;
    // Profile color cache
    HashMap<Long, Integer> profileColorCache = new HashMap<>();
    // Pending updates
    boolean needsMarkRead = false;
    /**
     * HELPER: Build a new ChatMessageDTO for forwarding
     */
    private ChatMessageDTO buildForwardCopy(PacketTimeId packetTimeId, ChatMessageDTO source) {
        // Builds a copy of a message for this group, owned by the current user, with a fresh
        // packet id and time. It uses packet type 63 and status 102, the same values
        // createLocalMessage uses for new messages.
        ChatMessageDTO dto = new ChatMessageDTO();
        dto.setPacketType(63);
        dto.setMessageType(source.getMessageType());
        dto.setTagId(groupId);
        dto.setUserId(userId);
        dto.setMessage(source.getMessage());
        dto.setPacketID(packetTimeId.getPacketId());
        dto.setMessageStatus(102);
        dto.setGroupMessage(true);

        // Only message types 9, 10, 7, 23 and 8 keep the source's remote URL and download status.
        // Any other type is forwarded as its text alone.
        if (dto.getMessageType() == 9
                || dto.getMessageType() == 10
                || dto.getMessageType() == 7
                || dto.getMessageType() == 23
                || dto.getMessageType() == 8) {
            dto.setRemoteUrl(source.getRemoteUrl());
            dto.setFile_down_status(source.getFile_down_status());
        }

        dto.setMessageDate(packetTimeId.getTime1970());
        return dto;
    }

    /**
     * Load group cover image
     */
    private void loadGroupCover() {
        // The stored cover file name is appended to the group fetch base URL.
        // group_chat_cover_image is passed as the default drawable.
        String groupCoverImage = new GroupStore().getGroupCoverImage(groupId);
        ChatUtils.setImageAsTarget(ChatUrls.FETCH_Group_BASEURL() + groupCoverImage, groupProfileImage, R.drawable.group_chat_cover_image);
    }

    /**
     * Update the members label
     */
    private void updateMembersLabel() {
        // Builds the subtitle from the members still present. With 0 members it hides the view; 1
        // gives "A", 2 gives "A & B", 3 gives "A, B & C", and 5 gives "A, B, C & 2 Friends", the
        // count being size minus three.
        ArrayList<Profile> members = MessageViewFactory.GetFrndListFromDb(
                new GroupStore().getAllPresentMembersOfGroup(groupId));
        String memberText;

        if (members.size() == 0) {
            membersView.setVisibility(View.GONE);
            memberText = "";
        } else if (members.size() == 1) {
            membersView.setVisibility(View.VISIBLE);
            memberText = members.get(0).getFirstName();
        } else if (members.size() == 2) {
            membersView.setVisibility(View.VISIBLE);
            memberText = members.get(0).getFirstName() + " & " + members.get(1).getFirstName();
        } else if (members.size() == 3) {
            membersView.setVisibility(View.VISIBLE);
            memberText = members.get(0).getFirstName()
                    + ", " + members.get(1).getFirstName()
                    + " & " + members.get(2).getFirstName();
        } else {
            membersView.setVisibility(View.VISIBLE);
            memberText = members.get(0).getFirstName()
                    + ", " + members.get(1).getFirstName()
                    + ", " + members.get(2).getFirstName()
                    + " & " + (members.size() - 3) + " Friends";
        }

        membersView.setText(memberText);
    }

    /**
     * Restore unsaved draft message
     */
    private void restoreDraft() {
        // The draft comes from onDestroy, which saves the trimmed text for this group. An empty
        // draft is ignored, and the cursor is placed after the restored text.
        String draft = ChatSettings.getNotSentMessage(groupId);
        if (!TextUtils.isEmpty(draft)) {
            messageEditText.setTextForEditable(draft);
            messageEditText.setSelection(draft.length());
        }
    }

    /**
     * Initialize chat
     */
    private void initChat(boolean parseExtras) {
        // A fresh event handler and adapter are created, and the queue is bound to this adapter
        // before any history loads. The steps then register the group on the server, fill the
        // header, restore the draft and load the stored messages.
        messageProcessor = new GroupChatEventHandler();
        chatAdapter = new MessageAdapter(this);
        SingleChatMessageQueue.getInstance().setDataOnStart(this, chatAdapter);

        registerGroup(parseExtras);
        updateGroupName();
        loadGroupCover();
        restoreDraft();

        // Loads and binds the stored messages first, so the forward or media send posted below
        // adds its rows to a list that already holds them.
        loadRecentLayout();

        // Handle forwarded message or forwarded media
        if (attachmentCount == ChatConstants.chatMediaColumns && currentMessage != null) {
            // When attachmentCount equals chatMediaColumns, a forwarded message taken from the
            // intent is sent; when it equals chatMediaSpanCount, the intent's media list is
            // uploaded. Either send is posted one second later instead of running at once.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendForwardMessage();
                }
            }, 1000);
        } else if (attachmentCount == ChatConstants.chatMediaSpanCount && mediaItems.size() > 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadImageVideo(mediaItems);
                }
            }, 1000);
        }

        loadChatBackground();
    }

    /**
     * Check group leave state
     */
    private void refreshLeaveState() {
        // getIsActive() equal to 1 is treated here as having left the group. highlightChat uses
        // the same test to refuse selection, and the settings click only opens settings when it is
        // 0.
        GroupStore groupStore = new GroupStore();

        if (groupStore.getGroupByTagId(groupId).getIsActive() == 1) {
            // If the user has left and no messages are stored locally, the local history is
            // removed, the chat log is told through code 1030 half a second later, the type 4
            // conversation is deleted through ChatManager, and the conversation sync time moves to
            // the current server time.
            if (historyCount == 0) {
                chatSmsDatabase.deleteTagChatHistoryByUserId(groupId, userId);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChatMessageDTO dto = new ChatMessageDTO();
                        dto.setOwnerId(UserHelper.getInstance(App.getContext()).getUserTableId());
                        ChatUtils.notifyChatLog(1030, dto);
                    }
                }, 500);

                ConversationDTO conversationDTO = new ConversationDTO();
                conversationDTO.setConversationType(4);
                conversationDTO.setGroupId(groupId);
                ArrayList<ConversationDTO> conversationlist = new ArrayList<>();
                conversationlist.add(conversationDTO);
                ChatManager.getInstance().deleteConversation(conversationlist, userId);
                MessageViewFactory.setUpConversationSyncTime(userId, ChatManager.getInstance().getCurrentServerSyncedTime());
            }

            // A left group keeps the input disabled whether or not history was deleted.
            setInputEnabled(false);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_left), 0).show();
        } else {
            long memberCount = groupStore.getNoOfPresentMembersOfGroup(groupId);
            // Fewer than three present members also disables sending, but the settings button is
            // enabled again right after setInputEnabled(false) turned it off. That lets the user
            // still open group settings, and it depends on this order.
            if (memberCount < 3) {
                setInputEnabled(false);
                findViewById(R.id.chat_settings_friend).setEnabled(true);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.group_minimum_member), 0).show();
            } else {
                setInputEnabled(true);
            }
        }
    }

    /**
     * Enable/disable input controls
     */
    private void setInputEnabled(boolean enabled) {
        // Turns the text field, send button, call, video and settings buttons on or off together.
        messageEditText.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        findViewById(R.id.chat_call_friend).setEnabled(enabled);
        findViewById(R.id.chat_video_friend).setEnabled(enabled);
        findViewById(R.id.chat_settings_friend).setEnabled(enabled);
    }

    /**
     * Forward a single message to the group
     */
    private void forwardMessage(ChatMessageDTO messageFromDb) {
        // Each forwarded copy gets its own packet id and time. It is stored and shown first, then
        // sent only when its status is neither 100 nor 104 and its download status is not 6.
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId();
        ChatMessageDTO forwardedMessage = buildForwardCopy(packetTimeId, messageFromDb);
        addUserMessageForward(forwardedMessage);

        if (forwardedMessage.getMessageStatus() != 100
                && forwardedMessage.getMessageStatus() != 104
                && forwardedMessage.getFile_down_status() != 6) {
            sendChatToServer(ChatUtils.generateServerSendingForwardMessageGroupChat(forwardedMessage));
        }
    }

    /**
     * Gathers the DTOs of every selected row that has a nonzero sender. A row that groups several
     * messages contributes its whole message list instead of itself. Uploads with download status
     * 13 or 14 are cancelled, and each selected row is queued for removal with operation 2. The
     * returned list goes to deleteGroupChat.
     */
    private ArrayList<ChatMessageDTO> collectSelectedMessages(Vector<ChatMessageItem> observers) {
        ArrayList<ChatMessageDTO> messageList = new ArrayList<>();
        for (ChatMessageItem msg : observers) {
            final ChatMessageDTO msgDTO = msg.getMessageDTO();
            if (msgDTO.getUserId() != 0 && msgDTO.getIsSelected()) {
                if (msgDTO.getMessageList() != null && !msgDTO.getMessageList().isEmpty()) {
                    messageList.addAll(msgDTO.getMessageList());
                } else {
                    messageList.add(msgDTO);
                }
                if (msgDTO.getFile_down_status() == 14 || msgDTO.getFile_down_status() == 13) {
                    ChatManager.getInstance().cancelFriendUploadFile(msgDTO.getPacketID());
                }
                msg.setmOperationTipe(2);
                SingleChatMessageQueue.getInstance().addRemovedList(msg);
            }
        }
        return messageList;
    }

    /**
     * Returns true only when the emoticon and camera panel was showing its own keyboard and has
     * been hidden. Callers hide the system soft input when it returns false.
     */
    private boolean hideKeyboardIfShown(boolean animate) {
        if (emoticonCameraView.isVirtualKeyboardShown()) {
            emoticonCameraView.hideVirtualKeyboard(animate);
            return true;
        }
        return false;
    }

    /**
     * bindViews runs first because the header fields it assigns are used by later code.
     * messageEditText is then looked up again from the layout before its listeners are attached.
     */
    private void setupViews() {
        bindViews();
        mutePanel = (RelativeLayout) findViewById(R.id.group_chat_mute_panel);
        findViewById(R.id.ivPlay).setOnClickListener(this);
        chatRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Touching the message list closes the panel or keyboard and the search field. It returns
        // false so the list still receives the touch and can scroll.
        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                operateKeybCameraEmoPopupStatus();
                hideSearchEditText(true);
                return false;
            }
        });
        secretImageView.setVisibility(View.GONE);
        giftButton.setVisibility(View.GONE);
        messageEditText = findViewById(R.id.chatMessage);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The unread marker is first checked through the queue; when updateUnreadMessage
                // returns true, an empty operation 7 item is queued to redraw the list. The rest
                // drives the typing packet, the send button and the field size from the text
                // length.
                try {
                    boolean firstMsg = SingleChatMessageQueue.getInstance().updateUnreadMessage(false, new ChatMessageItem(), true);
                    if (firstMsg) {
                        ChatMessageItem chatMessageItem = new ChatMessageItem();
                        chatMessageItem.setmOperationTipe(7);
                        SingleChatMessageQueue.getInstance().add(chatMessageItem);
                        SingleChatMessageQueue.getInstance().startProcess();
                    }
                    int len = s.length();
                    // At 32000 characters or more the user is only warned. The text is not
                    // shortened, and the send button state is left unchanged.
                    if (len >= 32000) {
                        AppUtils.toast(App.getContext(), getString(R.string.chat_exceed_character_text));
                    } else if (len > 0) {
                        // Typing packets are throttled. One is sent on the first character, or
                        // when the length has moved at least 5 from the last sent length, and only
                        // if 1000 ms have passed. Example: "h" at t=0 sends; length 4 does not (it
                        // differs by 3); length 6 at t=2000 sends and stores 6.
                        if (len == 1 || Math.abs(len - pendingScrollPosition) >= 5) {
                            long currentTime = System.currentTimeMillis();
                            if (Math.abs(currentTime - lastActivityTime) >= 1000) {
                                pendingScrollPosition = len;
                                lastActivityTime = currentTime;
                                ChatManager.getInstance().sendGroupTypingPacket(groupId);
                            }
                        }
                        sendBtnVisibility(true);
                        if (!editTextExpanded) {
                            expandEditText();
                        }
                    } else {
                        sendBtnVisibility(false);
                        collapseEditText();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new HistoryLoaderThread, so the database read for the older
                // page happens off the main thread.
                new HistoryLoaderThread().start();
            }
        });
        // Touching the message field swaps the panel keyboard for normal typing and expands the
        // field. It returns false so the field still takes focus and places the cursor.
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboardIfShown(true);
                expandEditText();
                return false;
            }
        });
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboardIfShown(true);
                expandEditText();
                return false;
            }
        });
        // The keyboard's search action runs the same search as the GIF search button. Other editor
        // actions are left to the default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int imeOptions, KeyEvent event) {
                if (imeOptions == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchBtnClicked();
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any search text shows the GIF search button and expands the field. An empty
                // field collapses it but leaves the button's visibility as it was.
                if (s.length() > 0) {
                    gifSearchButton.setVisibility(View.VISIBLE);
                    expandEditText();
                } else {
                    collapseEditText();
                }
            }
        });
        // The field starts collapsed until text or a touch expands it.
        collapseEditText();
    }

    /**
     * Only one link send may be in progress, because the link preview has to be fetched first.
     * isSendingLink stays true until sendLinkMessage clears it, and a second link meanwhile only
     * shows wait_link_message.
     */
    private void sendLinkOrText(int messageType, String message) {
        if (!isSendingLink) {
            ChatMessageDTO localMessage = null;
            // In mode 1 a new local message is created with emoticon processing. In mode 2 the
            // selected message is edited in place: packet type 64, which sendChatToServer sends as
            // an edit, its text replaced by linkText, its row redrawn with operation 6, and the
            // mode set back to 1.
            if (currentMode == 1) {
                localMessage = prepareMessageView(messageType, message, true);
            } else if (currentMode == 2) {
                localMessage = selectedMessage;
                localMessage.setPacketType(64);
                selectedMessage.setMessage(linkText);
                currentMode = 1;
                for (int i = 0; i < observers.size(); i++) {
                    if (observers.get(i).getMessageDTO().getPacketID().equals(selectedMessage.getPacketID())) {
                        observers.get(i).setmOperationTipe(6);
                        SingleChatMessageQueue.getInstance().add(observers.get(i));
                        SingleChatMessageQueue.getInstance().startProcess();
                        break;
                    }
                }
            }
            // Set before parseMetaData so that a link typed while the preview is loading is
            // refused.
            isSendingLink = true;

            if (localMessage != null) {
                parseMetaData(linkText, localMessage);
            }
        } else {
            Toast.makeText(App.getContext(), getString(R.string.wait_link_message), Toast.LENGTH_LONG).show();
        }
    }

    private void loadRecentLayout() {
        setRecentChatLayout(true);
        markLastSeen();
    }

    private void handleBack(boolean finishActivity) {
        AudioMessageViewCreator.stopMediaPlayerAtOnDestroy(userId);
        if (isTaskRoot()) {
            HomeActivity.startProfileActivityFromChat(this);
        } else if (finishActivity) {
            super.onBackPressed();
        }
    }

    /**
     * The trimmed text gets one trailing space, and linkText holds that same string. The emptiness
     * test trims again, so a whitespace-only entry shows enter_message. Text with emoticons
     * becomes type 3, otherwise type 2.
     */
    private void sendTypedMessage() {
        String message = messageEditText.getText().toString().trim().concat(" ");
        linkText = message;

        if (message.trim().getBytes().length > 0) {
            int messageType = 0;
            if (EmoticonHelper.hasEmoticon(message)) {
                messageType = 3;
            } else {
                messageType = 2;
            }
            boolean hasLink = false;
            // A URL forces type 2 unless a message is being edited, and the text then goes through
            // the link path so a preview is built. Without a URL it is sent directly, and edit
            // mode ends after the send.
            String url = UrlUtils.getFirstMathedUrl(message);
            if (url != null) {
                hasLink = true;
                if (currentMode != 2) {
                    messageType = 2;
                }
            }

            if (!hasLink) {
                sendByType(currentMode, message, messageType);
                if (currentMode == 2) {
                    currentMode = 1;
                }
            } else {
                sendLinkOrText(messageType, message);
            }
            // The field is cleared whether the message went out directly or through the link path.
            messageEditText.setText("");
        } else {
            Toast.makeText(App.getContext(), getResources().getString(R.string.enter_message), 0).show();
        }
    }

    /**
     * Finds the first message in observers that the current user sent, skipping member and
     * group-info packets (51, 55, 53, 46) and message type 1. For that message only, the group
     * seen list is requested when its status is 1 or 2. The scan then stops whatever the status.
     */
    private void markLastSeen() {
        if (observers != null) {
            for (ChatMessageItem item : observers) {
                ChatMessageDTO msg = item.getMessageDTO();
                if (msg.getUserId() == userId) {
                    int packetType = msg.getPacketType();
                    if (packetType == 51 || packetType == 55
                            || packetType == 53 || packetType == 46
                            || msg.getMessageType() == 1) {
                        continue;
                    }
                    int status = msg.getMessageStatus();
                    if (status == 1 || status == 2) {
                        ChatManager.getInstance().getGroupMessageSeenList(groupId, msg.getPacketID());
                    }
                    return;
                }
            }
        }
    }

    /**
     * Resets everything tied to the previous group before onNewIntent loads another one: typing
     * users, item decorations, rows, queue contents, selection, the paging counters used by
     * setRecentChatLayout and HistoryLoaderThread, and historyCount.
     */
    private void clearChatState() {
        typingUsers = new ArrayList<>();
        chatAdapter.removeItemDecorator(chatRecyclerView);
        if (observers != null) {
            // An existing vector is cleared in place, so any holder of that same Vector, such as
            // the queue after setData, sees it empty.
            observers.clear();
        } else {
            observers = new Vector<>();
        }
        SingleChatMessageQueue.getInstance().clear();
        pendingMessages = new Vector<>();

        firstVisiblePosition = 0;
        lastVisiblePosition = 0;
        totalItemCount = 0;
        pendingScrollPosition = 0;
        screenMode = 0;
        previousScreenMode = 0;
        historyCount = 0;
        // Clearing the recycled view pool keeps row views built for the old group from being
        // reused for the new one.
        chatRecyclerView.getRecycledViewPool().clear();
    }

    /**
     * Register this activity to the group chat room
     */
    private void registerGroup(boolean isFromPush) {
        // Nothing is sent if ChatManager already has the group registered. When the screen was not
        // opened from a push, a group chat auth request is sent instead of a direct registration.
        boolean isAlreadyRegistered = ChatManager.getInstance().isRegisterGroup(groupId);

        try {
            if (!isFromPush) {
                if (!isAlreadyRegistered) {
                    RequestSender.sendGroupChatAuthRequest(groupId, logTag);
                }
            } else {
                if (!isAlreadyRegistered) {
                    // A push supplies the chat server address and time. A missing time, which
                    // reads as 0, falls back to the current synced server time, and registration
                    // needs both a nonzero port and a non-empty address.
                    String ip = getIntent().getStringExtra("server_ip");
                    int port = getIntent().getIntExtra("server_port", 0);
                    long serverTime = getIntent().getLongExtra("server_time", 0);

                    if (serverTime == 0) {
                        serverTime = ChatManager.getInstance().getCurrentServerSyncedTime();
                    }

                    if (port != 0 && !TextUtils.isEmpty(ip)) {
                        // If the group is not stored, the user is not a stored member, or the
                        // member status is REMOVED or higher, the group information with members
                        // is requested before registering. Registration passes action 134, the
                        // first id in messageActionIds.
                        MemberDTO memberDTO = groupDb.getGroupMemberByUserId(groupId, userId);
                        if (!groupDb.isGroupExist(groupId)
                                || memberDTO == null
                                || memberDTO.getStatus() >= MemberType.REMOVED.getType()) {
                            ShareHelper.infoLog(logTag, "TYPE_NEW_ADDED_GROUP_CHAT_MEMBER : GET_INFORMATION_WITH_MEMBERS");
                            ChatManager.getInstance().getGroupInformationWithMembers(groupId);
                        }
                        ChatManager.getInstance().registerGroupChat(groupId, ip, port, serverTime, 134);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * With no selected message nothing is sent and enter_message is shown. Unchanged plain text
     * shows enter_different_message, while an emoticon edit may keep the same text.
     */
    private void sendEditedText(boolean isEmotioncon, String message, int messageTyp) {
        if (selectedMessage == null) {
            Toast.makeText(App.getContext(), getResources().getString(R.string.enter_message), 0).show();
            return;
        }

        if (!isEmotioncon && message.equals(selectedMessage.getMessage())) {
            Toast.makeText(App.getContext(), getResources().getString(R.string.enter_different_message), 0).show();
            return;
        }

        // Packet type 64 makes sendChatToServer send this as an edit. The edited message is sent
        // before it is stored again locally.
        selectedMessage.setMessage(message);
        selectedMessage.setPacketType(64);
        selectedMessage.setMessageType(messageTyp);

        sendChatToServer(selectedMessage);
        chatSmsDatabase.addGroupHistory(selectedMessage);
        // Only the first row with the same packet id is rebuilt and redrawn with operation 6. Its
        // content then goes to an EmoticonMessageHelper that has this activity as its listener.
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i).getMessageDTO().getPacketID().equals(selectedMessage.getPacketID())) {
                observers.get(i).createBaseMessage();
                observers.get(i).setmOperationTipe(6);
                SingleChatMessageQueue.getInstance().add(observers.get(i));
                SingleChatMessageQueue.getInstance().startProcess();
                EmoticonMessageHelper helper = new EmoticonMessageHelper();
                helper.setDownLoadStateLisenar(this);
                helper.downLoadFile(observers.get(i).getmMessageContent());
                break;
            }
        }
    }

    /**
     * Sends the group mark-as-read only when the flag is set, and clears it afterwards so it is
     * sent once per set.
     */
    private void markReadIfNeeded() {
        if (needsMarkRead) {
            ChatManager.getInstance().sendGroupChatMarkAsRead(groupId);
            needsMarkRead = false;
        }
    }

    /**
     * Mode 1 sends a new message and mode 2 edits the selected one. Any other mode sends nothing.
     */
    private void sendByType(int currentMode, String message, int messageTyp) {
        if (currentMode == 1) {
            sendChatToServer(prepareMessageView(messageTyp, message, false));
        } else if (currentMode == 2) {
            sendEditedText(false, message, messageTyp);
        }
    }

    /**
     * If the counter store holds an unread entry for this group, the group is marked read on the
     * server and the entry is removed. The header badge is then refreshed.
     */
    protected void removeNotification() {
        if (ChatCounterStore.getInstance().containsKey(userId, groupId)) {
            needsMarkRead = true;
            markReadIfNeeded();
            ChatCounterStore.getInstance().remove(userId, groupId);
        }
        updateUnreadBadge();
        // friendStatusMap maps this group to a notification id. That notification is cancelled,
        // and the cached packet ids and messages for the group are dropped.
        if (ChatCache.friendStatusMap.containsKey(groupId)) {
            NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(ChatCache.friendStatusMap.get(groupId));
            }
            ChatCache.friendPacketIds.remove(groupId);
            ChatCache.friendMessages.remove(groupId);
        }
    }

    /**
     * The background saved for this group in ChatSettings is loaded, with
     * select_chat_background_white as the default drawable.
     */
    private void loadChatBackground() {
        String bgUrl = ChatSettings.getChatBg(groupId);
        ChatUtils.setImageWithAnimWithBitmap(parentBgImage, bgUrl, R.drawable.select_chat_background_white);
    }

    /**
     * The first color seen for a user id is kept for the rest of this activity's life. Later rows
     * of the same sender reuse it even if their profile reports another color.
     */
    private void setProfileImage(ProfileImageView image, long uId, Profile profile) {
        int profileColor;
        if (profileColorCache.containsKey(uId)) {
            profileColor = profileColorCache.get(uId);
        } else {
            profileColor = profile.getProfileColor();
            profileColorCache.put(uId, profileColor);
        }
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
                image,
                profile.getProfileImageCropWithProperCheck(),
                profile.getFullName(),
                profileColor);
    }

    /**
     * Sets up the shared chat header for a group. The single-friend picture and presence icon are
     * hidden, and the group image is shown. The header's clicks, including back and the unread
     * counter, are routed to onClick.
     */
    private void bindViews() {
        groupNameView = findViewById(R.id.friendName);
        unreadCounterView = findViewById(R.id.notification_counter);
        ProfileImageView profilePicture = findViewById(R.id.userImage_second);
        profilePicture.setVisibility(View.GONE);
        groupProfileImage = findViewById(R.id.group_log_profile_img);
        groupProfileImage.setVisibility(View.VISIBLE);
        groupProfileImage.setOnClickListener(this);
        findViewById(R.id.chat_call_friend).setOnClickListener(this);
        findViewById(R.id.chat_video_friend).setOnClickListener(this);
        findViewById(R.id.chat_settings_friend).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.chat_settings_friend)).setImageResource(2131231907);
        findViewById(R.id.chat_settings_friend).setBackgroundResource(R.drawable.chat_btn_bg_selector);
        findViewById(R.id.presence_status).setVisibility(View.GONE);
        membersView = findViewById(R.id.presence_status_tv);
        groupNameView.setOnClickListener(this);
        membersView.setOnClickListener(this);
        unreadCounterView.setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
    }

    /**
     * Shows the counter store's size for the current user, for example "3", and hides the badge
     * when that size is zero.
     */
    private void updateUnreadBadge() {
        if (unreadCounterView != null) {
            int number = ChatCounterStore.getInstance().size(userId);
            if (number > 0) {
                unreadCounterView.setVisibility(View.VISIBLE);
                unreadCounterView.setText("" + number);
            } else {
                unreadCounterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new outgoing message owned by the current user, with status 102 and the packet id
     * and time from packetTimeId. addUserMessage stores it and queues its row. The DTO is returned
     * so the caller can send it or attach link data.
     */
    private ChatMessageDTO createLocalMessage(PacketTimeId packetTimeId, int messageType,
                                              int packetType, String message,
                                              boolean isNotifyEmoticon) {

        ChatMessageDTO messageDTO = new ChatMessageDTO();
        messageDTO.setPacketType(packetType);
        messageDTO.setMessageType(messageType);
        messageDTO.setTagId(groupId);
        messageDTO.setUserId(userId);
        messageDTO.setMessage(message);
        messageDTO.setPacketID(packetTimeId.getPacketId());
        messageDTO.setMessageStatus(102);
        messageDTO.setGroupMessage(true);

        messageDTO.setMessageDate(packetTimeId.getTime1970());
        addUserMessage(messageDTO, isNotifyEmoticon);
        //refresh chat area
        SingleChatMessageQueue.getInstance().startProcess();
        return messageDTO;
    }

    /**
     * Saves the new download state, then replaces the DTO in every row with the same packet id,
     * walking from the end without stopping at the first match. Each matching row is rebuilt, and
     * one operation 7 redraw is queued when an adapter exists.
     */
    public void DownLoadStateChange(ChatMessageDTO messageDTO) {
        chatSmsDatabase.addGroupHistory(messageDTO);
        if (observers != null) {
            int count = observers.size();
            for (int i = count - 1; i >= 0; i--) {
                ChatMessageDTO msg = observers.get(i).getMessageDTO();
                if (msg.getPacketID() != null && msg.getPacketID().equals(messageDTO.getPacketID())) {
                    observers.get(i).setMessageDTO(messageDTO);
                    observers.get(i).createBaseMessage();
                }
            }

            if (chatAdapter != null) {
                ChatMessageItem chatMessageItem = new ChatMessageItem();
                chatMessageItem.setmOperationTipe(7);
                SingleChatMessageQueue.getInstance().add(chatMessageItem);
                SingleChatMessageQueue.getInstance().startProcess();
            }
        }
    }

    @Override
    public void SendSeenReq(ChatMessageDTO chatMessage) {
        // A null message is ignored. Otherwise the seen request goes through sendSeenPacket, which
        // checks the network and the stored status first.
        if (chatMessage == null) {
            return;
        }
        sendSeenPacket(chatMessage, "SendSeenReq");
    }

    /**
     * Only selected rows of message types 2, 3 or 5 are marked favourite in the database and in
     * memory, and are queued for redraw. startProcess runs once for every row, selected or not.
     */
    public void addAsFavorite() {
        for (ChatMessageItem item : observers) {
            if (item.getMessageDTO().getIsSelected()) {
                final ChatMessageDTO msgDto = item.getMessageDTO();
                if (msgDto.getMessageType() == 2
                        || msgDto.getMessageType() == 3
                        || msgDto.getMessageType() == 5) {
                    ChatDatabase.getChatSmsDatabaseInstance().updateGroupChatFavoriteStatus(item.getMessageDTO().getPacketID(), true);
                    item.getMessageDTO().setFavorite(true);
                    item.setmOperationTipe(7);
                    SingleChatMessageQueue.getInstance().add(item);
                }
            }
            SingleChatMessageQueue.getInstance().startProcess();
        }
    }

    public void addUserMessage(ChatMessageDTO messageDTO, boolean isNotifyEmoticon) {
        try {
            // The message is stored before its row is built. If observers does not exist yet, a
            // new vector is created and handed to the queue, so the new row has a list to join.
            chatSmsDatabase.addGroupHistory(messageDTO);
            if (observers == null) {
                observers = new Vector<>();
                SingleChatMessageQueue.getInstance().setData(observers);
            }
            if (observers != null) {
                if (observers.size() > 0) {
                    ChatMessageItem item = observers.lastElement();
                    // The new message takes the date header of the last row, so it joins the
                    // newest section instead of starting a new one.
                    messageDTO.setAdapterHeaderId(item.getMessageDTO().getAdapterHeaderId());
                    messageDTO.setAdapterHeaderText(item.getMessageDTO().getAdapterHeaderText());
                }

                ChatMessageItem item = ChatMessageFactory.makeGroupChatMessageBridge(messageDTO, this);
                item.setmOperationTipe(3);
                // Operation 3 rows are added through addHistory and appear when the queue runs
                // startProcess, which the callers here do after this call.
                SingleChatMessageQueue.getInstance().addHistory(item);
            }
        } catch (Exception e) {
        }
    }

    public void addUserMessageForward(ChatMessageDTO messageDTO) {
        try {
            // Same as addUserMessage except that the header id and text are not copied from the
            // last row. Exceptions are caught and dropped.
            chatSmsDatabase.addGroupHistory(messageDTO);
            if (observers == null) {
                observers = new Vector<>();
                SingleChatMessageQueue.getInstance().setData(observers);
            }
            if (observers != null) {
                ChatMessageItem item = ChatMessageFactory.makeGroupChatMessageBridge(messageDTO, this);
                item.setmOperationTipe(3);
                SingleChatMessageQueue.getInstance().addHistory(item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refresh chat list
     */
    @Override
    public void calNotifyDataSet() {
        // Queues an empty operation 7 item, so the redraw happens in order with the other queued
        // row changes instead of straight on the adapter.
        if (chatAdapter != null) {
            ChatMessageItem item = new ChatMessageItem();
            item.setmOperationTipe(7);
            SingleChatMessageQueue.getInstance().add(item);
            SingleChatMessageQueue.getInstance().startProcess();
        }
    }

    public void destroyAudioFragment() {
        // Each fragment field is nulled before the fragment is removed by its tag, so the next
        // open creates a fresh fragment.
        audioFragment = null;
        removeFragment("audio_fragment");
    }

    public void destroyGalleryFragment() {
        galleryFragment = null;
        removeFragment("gallery_fragment");
    }

    public void destroyGifViewFragment() {
        gifSearchFragment = null;
        removeFragment("tag_gif_yt");
    }

    public void destroyStickerFragment() {
        // bannerDetailTitle is the field that holds the sticker fragment, as the sticker click in
        // onClick shows.
        bannerDetailTitle = null;
        removeFragment("sticker_fragment");
    }

    @Override
    public void emoMessageGenerated(MessageViewCreatorBase mMessage) {
        // Copies the processed emoticon text into the first row with the same packet id. Then it
        // redraws the list only if that row is on screen.
        if (observers != null) {
            for (int i = 0; i <= observers.size() - 1; i++) {
                ChatMessageDTO messageDTO = observers.get(i).getMessageDTO();
                if (messageDTO.getPacketID() != null && messageDTO.getPacketID().equals(mMessage.getMessageDTO().getPacketID())) {
                    // under the lock the queue's worker rebuilds the row's content under (SingleChatMessageQueue)
                    synchronized (observers.get(i)) {
                        observers.get(i).getmMessageContent().setmMessageSpanned(mMessage.getmMessageSpanned());
                    }

                    // runonUiThread(i) is this class's own method, not Activity.runOnUiThread, and
                    // it runs on the calling thread.
                    runonUiThread(i);
                    break;
                }
            }
        }
    }

    public void finishActivity() {
        finish();
    }

    @Override
    public void highlightChat(ChatMessageDTO clickedMessage) {
        // Selection is refused once the group is marked left (getIsActive() equal to 1), and a
        // null message is ignored.
        if (new GroupStore().getGroupByTagId(groupId).getIsActive() == 1) {
            return;
        }

        if (clickedMessage == null) {
            return;
        }

        if (!hideKeyboardIfShown(false)) {
            SoftInputUtils.hideSoftInput(App.getContext(), messageEditText);
        }

        // Tapping toggles a message in pendingMessages. A newly selected message becomes
        // selectedMessage. After a deselect, selectedMessage is reassigned only when exactly one
        // message remains: select A, then B, then deselect B leaves A; select A, B, C, then
        // deselect C leaves selectedMessage as C.
        if (!pendingMessages.contains(clickedMessage)) {
            clickedMessage.setIsSelected(true);
            pendingMessages.add(clickedMessage);
            selectedMessage = clickedMessage;
        } else {
            clickedMessage.setIsSelected(false);
            pendingMessages.remove(clickedMessage);
            if (pendingMessages.size() == 1) {
                selectedMessage = pendingMessages.get(0);
            }
        }

        MessageSelectionHelper.highlightGroupChat(this, this,
                observers, messageEditText, selectedMessage);

        notifyChatClassForOperation();
    }

    /**
     * Queues an empty operation 7 item and runs the queue, so the list redraws with the current
     * selection and favourite flags.
     */
    public void notifyChatClassForOperation() {
        ChatMessageItem item = new ChatMessageItem();
        item.setmOperationTipe(7);
        SingleChatMessageQueue.getInstance().add(item);
        SingleChatMessageQueue.getInstance().startProcess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The closing transition is set for every result, including cancelled ones. A result code
        // of 0, which is Activity.RESULT_CANCELED, then stops all further handling.
        overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);

        if (resultCode == 0) return;

        // Result 1112 comes from SendVideoPhotoActivity, which the video click starts with that
        // code. The returned media list is uploaded, and the send button and gallery selection are
        // reset.
        if (requestCode == 1112 && data != null) {
            ArrayList<ImageDisplayInfo> list = new ArrayList<>();
            list = (ArrayList<ImageDisplayInfo>) data.getSerializableExtra("imgPaths");

            uploadImageVideo(list);

            resetSendBtn();

            if (galleryFragment != null) {
                galleryFragment.resetValues();
            }
        } else if (requestCode == 1130 && data != null) {
            // Result 1130 carries a message to forward elsewhere. CallingFrom chooses between
            // opening a one-to-one chat (chatMessageViewMode) and a group chat (chatListOrder)
            // with that message.
            if (data.hasExtra(ChatConstants.chatMessageDtoName)) {

                final ChatMessageDTO dto = (ChatMessageDTO) data.getSerializableExtra(ChatConstants.chatMessageDtoName);
                ChatUtils.updateMessageForFile(dto);
                int sendingFrom = data.getIntExtra("CallingFrom", -1);
                if (sendingFrom == ChatConstants.chatMessageViewMode) {
                    long currentSender = data.getLongExtra("current_sender",
                            UserHelper.getInstance(App.getContext()).getUserTableId());
                    ChatLauncher.startSingleFriendChatActivityForForward(this, data.getLongExtra("friendId", 0),
                            "", false, false,
                            data.getIntExtra(ChatConstants.chatTypeFromKey, 0),
                            dto, currentSender);
                } else if (sendingFrom == ChatConstants.chatListOrder) {
                    ChatLauncher.startGroupChatActivityForForward(this, data.getLongExtra("tid", 0),
                            false, data.getIntExtra(ChatConstants.chatTypeFromKey, 0),
                            dto);
                }
            }
        } else if (requestCode == 1124) {
            if (data != null) {
                PlaceResult result = (PlaceResult) data.getSerializableExtra("result");

                // The coordinates go through a string to become floats. A result with both at zero
                // is treated as no location and nothing is sent. A missing place name becomes
                // "<first name>'s location".
                float lat = Float.valueOf("" + result.getLat());
                float lng = Float.valueOf("" + result.getLon());

                if (lat != 0 || lng != 0) {
                    String message = ChatHelper.getLocationJsonString(lat, lng,
                            result.getPlaceName() == null ?
                                    UserHelper.getInstance(App.getContext()).getUserProfile().getFirstName() + "'s location" : "" + result.getPlaceName());

                    // Built like createLocalMessage with packet type 63 and status 102, but as
                    // message type 4 and without setGroupMessage(true). It is stored and shown
                    // before it is sent.
                    PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId();
                    ChatMessageDTO messageDTO = new ChatMessageDTO();
                    messageDTO.setPacketType(63);
                    messageDTO.setMessageType(4);
                    messageDTO.setTagId(groupId);
                    messageDTO.setUserId(userId);
                    messageDTO.setMessage(message);
                    messageDTO.setPacketID(packetTimeId.getPacketId());
                    messageDTO.setMessageStatus(102);

                    messageDTO.setMessageDate(packetTimeId.getTime1970());

                    addUserMessage(messageDTO, false);
                    SingleChatMessageQueue.getInstance().startProcess();
                    messageDTO.setMessage(message);
                    sendChatToServer(messageDTO);
                }
            }
        } else if (requestCode == 1132) {
            if (data != null) {
                ArrayList<String> arrayList = data.getStringArrayListExtra("c_m_list");
                // Each returned string becomes its own type 12 message and is sent separately.
                for (String item : arrayList) {
                    sendChatToServer(prepareMessageView(12, item, false));
                }
            }
        } else if (requestCode == 1017) {
            // Result 1017 comes from group settings. m_leave_info set to true closes this screen,
            // and otherwise the chat background is reloaded in case it changed.
            if (data != null && data.getBooleanExtra("m_leave_info", false)) {
                finish();
            } else {
                loadChatBackground();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes the panel keyboard. The screen is left only when no panel
        // keyboard was showing.
        if (hideKeyboardIfShown(false)) {
            SoftInputUtils.hideSoftInput(App.getContext(), messageEditText);
        } else {
            handleBack(true);
        }
    }

    /**
     * Dispatches incoming group chat events
     */
    @Override
    public void onChatReceive(int st, final ChatMessageDTO dto) {
        // Filter messages to this group
        if (dto.getTagId() != groupId && st != 80) {
            return;
        }
        // Events for other groups were already dropped, except status 80, whose handler is given
        // groupId explicitly. Most cases hand the event to messageProcessor with observers, and
        // the view changes are wrapped in runOnUiThread.
        switch (st) {
            case 69: {
                // Status 69 plays the group sound for this group and marks the message as sent.
                MessageViewFactory.playSoundGroup(groupId, 2);
                messageProcessor.onGroupSentReceived(observers, dto);
                break;
            }

            case 68: {
                // Message delivered confirmation
                messageProcessor.onGroupDelivedReceived(observers, dto);
                break;
            }

            case 78: {
                // Seen message, only handled while this screen is on top
                if (AndroidAppUtils.getCurrentTopActivity(getApplicationContext()).
                        equals(GroupChatActivity.class.getCanonicalName())) {
                    // Status 78 is applied only while this activity is on top: the stored status
                    // becomes 3 and the rows are updated. Status 70 updates the rows without this
                    // database write.
                    chatSmsDatabase.updateGroupChatTable(dto.getPacketID(), 3);
                    messageProcessor.onSeenStatusReceived(observers, dto);
                }
                break;
            }

            case 70: {
                messageProcessor.onSeenStatusReceived(observers, dto);
                break;
            }

            case 62: {
                try {
                    // Status 62 shows the typing dots. Removing the earlier stop task before
                    // posting a new one keeps the dots up until 1.5 s after the last typing
                    // packet.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (typingDotsView != null) {
                                ChatUtils.showProgess(typingDotsView, typingAnimation);
                                onDestroyTypingHandler();
                                uiHandler.postDelayed(typingStopRunnable, 1500);
                            }
                        }
                    });
                } catch (Exception e) {

                }
                break;
            }

            case 63: {
                // A new message ends the typing indicator and clears typingUsers before the
                // message is handed on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (typingDotsView != null) {
                            ChatUtils.stopProgress(typingDotsView, typingAnimation);
                        }
                        if (typingUsers.size() > 0) {
                            typingUsers.clear();
                        }
                    }
                });
                messageProcessor.onGroupMessageArrived(observers, dto, this);
                break;
            }

            case -101: {
                // Message delivery failed
                messageProcessor.onGroupMessageSendFailedReceived(observers, dto);
                break;
            }

            case 64: {
                // Message edited
                messageProcessor.onGroupChatMessageEditReceived(observers, dto, this);
                break;
            }

            case 51:
            case 54:
            case 55:
            case 56: {
                // Member update packets 51, 54, 55 and 56 share one handler.
                messageProcessor.onGroupMmberUpdateMessageEditReceived(dto, this, observers);
                break;
            }
            case 53: {
                ArrayList<Long> removedMembers = dto.getMemberIDList();
                // When the current user is among the removed members, sending is disabled;
                // otherwise the members label is rebuilt. The update goes to messageProcessor in
                // both cases.
                if (removedMembers != null && removedMembers.contains(userId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setInputEnabled(false);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateMembersLabel();
                        }
                    });
                }
                messageProcessor.onGroupMmberUpdateMessageEditReceived(dto, this, observers);
                break;
            }

            case 80: {
                // Member activity change
                messageProcessor.onGroupMemberActivityChange(dto, this, observers, groupId);
                break;
            }

            case 46:
            case 47: {
                // Group information received
                messageProcessor.onGroupInforMationArrived(dto, this, observers);
                // After the group information is applied, message type 21 reloads the group name
                // and type 22 reloads the cover image. Other types change neither.
                final int type = dto.getMessageType();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 21) {
                            updateGroupName();
                        } else if (type == 22) {
                            loadGroupCover();
                        }
                    }
                });
                break;
            }

            case 111: {
                //history
                if (dto.getMessageList().size() > 0) {
                    // A non-empty history page goes to the handler. An empty page shows
                    // chat_history_no_more only when its scroll value is 1, and the snackbar falls
                    // back to a throttled toast if showing it throws.
                    messageProcessor.onGroupHistoryMessageArrieved(observers, chatAdapter, dto, this);
                } else if (dto.getScroll() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ThrottledToast.showSnake(findViewById(android.R.id.content), getString(R.string.chat_history_no_more));
                            } catch (Exception ex) {
                                ThrottledToast.show(GroupChatActivity.this, getString(R.string.chat_history_no_more));
                            }
                        }
                    });
                }
                break;
            }

            case -113: {
                // Status -113 shows the same "no more history" message without checking anything
                // else.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ThrottledToast.showSnake(findViewById(android.R.id.content), getString(R.string.chat_history_no_more));
                        } catch (Exception ex) {
                            ThrottledToast.show(GroupChatActivity.this, getString(R.string.chat_history_no_more));
                        }
                    }
                });
                break;
            }

            case 113: {
                // Status 113 runs refreshLeaveState on the main thread, which re-reads the leave
                // state and member count and enables or disables input.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLeaveState();
                    }
                });
                break;
            }

            case 73:
                // Delete message confirmed
                messageProcessor.onReceivedGroupMessageDeleteConfirmationReceived(dto, observers);
                break;

            case 72: {
                // Delete message requested
                if (observers != null) {
                    // The delete request is handled only when a list exists. The delete
                    // confirmation above passes observers even when it is null.
                    messageProcessor.onReceivedGroupMessageDelete(dto, observers);
                }
                break;
            }

            case -55: {
                // File upload complete
                messageProcessor.onGroupFileUploadComplete(observers, dto, this);
                break;
            }

            case -58: {
                // File download complete
                messageProcessor.onGroupFileDownloadComplete(observers, dto, this);
                break;
            }

            case -56: {
                // Upload and download progress, unlike the other file events, are also given the
                // adapter.
                messageProcessor.onGroupFileUploadProgess(observers, chatAdapter, dto, this);
                break;
            }
            case -57: {
                messageProcessor.onGroupFileUploadDownloadProgess(observers, chatAdapter, dto, this);
                break;
            }
            case -59: {
                // File upload failed
                messageProcessor.onGroupUploadFailed(observers, dto, this);
                break;
            }

            case -60: {
                // File download failed
                messageProcessor.onGroupDownloadFailed(observers, dto, this);
                break;
            }
            case -61: {
                // The file events -55 to -61 each map to one handler method. Any status with no
                // case here is ignored.
                messageProcessor.onGroupFileTransferCanceled(observers, dto, this);
                break;
            }
        }
    }

    /**
     * Handle UI clicks
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBtn:
            case R.id.image_video_count: {
                // The send button and the media count share this handler. While the count is
                // visible and a gallery fragment exists, the gallery selection is sent; otherwise
                // the typed text is sent.
                if (videoCountText.getVisibility() == View.VISIBLE && galleryFragment != null) {
                    galleryFragment.onClickSendBtn();
                    resetSendBtn();
                } else {
                    sendTypedMessage();
                }
                break;
            }
            case R.id.chat_call_friend: {
                // The same friend dialog opens in mode 1 for a call, mode 2 for a video call and
                // mode 0 to show members, with the group name as the title in mode 0.
                ChatLauncher.showGroupFriendsDialog(this, groupId, 1,
                        getResources().getString(R.string.choose_contact));
                break;
            }

            case R.id.chat_video_friend: {
                ChatLauncher.showGroupFriendsDialog(this, groupId, 2,
                        getResources().getString(R.string.choose_contact));
                break;
            }

            case R.id.friendName:
            case R.id.presence_status_tv: {
                ChatLauncher.showGroupFriendsDialog(this, groupId, 0, groupName);
                break;
            }

            case R.id.chat_settings_friend:
            case R.id.group_log_profile_img: {
                // Settings open only while getIsActive() is 0. On Lollipop and later the group
                // image is a shared element named profile_image_chat. The result comes back as
                // request 1017.
                if (new GroupStore().getGroupByTagId(groupId).getIsActive() == 0) {
                    Intent intent = new Intent(this, GroupChatSettingsActivity.class);
                    intent.putExtra("tid", groupId);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptionsCompat options =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                        groupProfileImage, "profile_image_chat");
                        ActivityCompat.startActivityForResult(this, intent, 1017, options.toBundle());
                    } else {
                        startActivityForResult(intent, 1017);
                        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                    }
                }
                break;
            }

            case R.id.notification_counter:
            case R.id.back_button: {
                // handleBack(false) stops audio and, when this is the task root, opens home,
                // without calling super.onBackPressed. finishActivity then closes the screen in
                // both cases.
                handleBack(false);
                finishActivity();
                break;
            }

            case R.id.image_view_sticker: {
                // The sticker fragment is added before its bundle data is set. Its bottom bar is
                // set to a default sticker 200 ms later.
                setSelectedImage(stickerButton);
                hideSearchEditText(true);
                collapseEditText();
                addStickerFragment();
                bannerDetailTitle.setBundleData(GroupChatActivity.this);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerDetailTitle.setEmoticonBottomBar(StickerUtils.getOneDefaultStickerID());
                    }
                }, 200);
                messageEditText.setFocusableInTouchMode(true);
                messageEditText.requestFocus();
                emoticonCameraView.openEmoticonCameraView();
                break;
            }

            case R.id.image_view_gif: {
                setSelectedImage(gifButton);
                showSearchEditText();
                addGifViewFragment();
                // Opening GIF search moves any typed text into the search field and clears the
                // message field.
                String message = messageEditText.getText().toString();
                if (message.length() > 0) {
                    searchEditText.setText(message);
                    expandEditText();
                    messageEditText.setText("");
                }
                emoticonCameraView.openEmoticonCameraView();
                break;
            }
            case R.id.image_view_gallery: {
                setSelectedImage(galleryButton);
                hideSearchEditText(true);
                collapseEditText();
                // The gallery needs read-storage permission. Without it, permission request code 5
                // is sent and the gallery is not opened.
                if (PermissionUtils.check_READ_EXTERNAL_STORAGE_Permission(this)) {
                    addGalleryFragment();
                    galleryFragment.setBundleData(groupId, groupName, false, false);
                    emoticonCameraView.openEmoticonCameraView();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            5);
                }
                break;
            }
            case R.id.image_view_location: {
                setSelectedImage(locationButton);
                hideSearchEditText(true);
                // Location and contact are handled by the parent's onClickMultimedia with codes
                // 1004 and 1028.
                super.onClickMultimedia(1004, null);
                break;
            }
            case R.id.image_view_contact: {
                setSelectedImage(contactButton);
                hideSearchEditText(true);
                super.onClickMultimedia(1028, null);
                break;
            }
            case R.id.image_view_video: {
                setSelectedImage(videoButton);
                hideSearchEditText(true);
                if (PermissionUtils.check_CAMERA_Permission(this) && PermissionUtils.check_RECORD_AUDIO_Permission(this)) {
                    // The camera screen gets CallingFrom 2 and the group id as friendId, and its
                    // result comes back as request 1112. Without camera and audio permission,
                    // request code 7 is sent instead.
                    Intent intent = new Intent(this, SendVideoPhotoActivity.class);
                    intent.putExtra("CallingFrom", 2);
                    intent.putExtra("friendId", groupId);
                    startActivityForResult(intent, 1112);
                    overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                            7);
                }
                break;
            }
            case R.id.image_view_audio: {
                setSelectedImage(audioButton);
                hideSearchEditText(true);
                // The audio recorder needs write-storage and record-audio permission. The request,
                // code 10, also asks for read-storage.
                if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(this) &&
                        PermissionUtils.check_RECORD_AUDIO_Permission(this)) {
                    addAudioSendFragment();
                    audioFragment.setBundleData(this);
                    emoticonCameraView.openEmoticonCameraView();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO},
                            10);
                }
                break;
            }

            case R.id.image_view_clear_text: {
                // Clearing the search switches back to the message field, resets the search text
                // and shows the soft keyboard for the message field.
                hideSearchEditText(true);
                expandEditText();
                searchEditText.setText("");
                messageEditText.requestFocus();
                ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                break;
            }

            case R.id.gifSearchBtn: {
                onSearchBtnClicked();
                break;
            }

            case R.id.tv_unread: {
                // Tapping the unread label hides it and scrolls to the newest message.
                unreadCountText.setVisibility(View.GONE);
                scrollMyListViewToBottom();
                break;
            }

            case R.id.ivPlay: {
                // Saving the notification check for this group keeps the mute panel hidden,
                // because onResume shows it only while this check is not saved.
                ChatSettings.saveNotificationCheckByUId(groupId, true);
                mutePanel.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onClickMultimedia(int type, Object object) {
        switch (type) {
            case 1003: {
                // Recorded audio
                StickerItem recRObj = (StickerItem) object;

                // The recording time is in milliseconds and becomes whole seconds. The file size
                // becomes whole kilobytes by integer division: 12,500 ms and 52,000 bytes give 12
                // s and 50 KB. A missing file has a length of 0.
                int tt = (int) recRObj.getTimeDiff();
                int sz = Integer.parseInt(String.valueOf(new File(recRObj.getFilePath()).length() / 1024));
                tt /= 1000;

                String mMsg = MessageViewFactory.makeMultimediaMessage(recRObj.getFilePath(), "", tt, sz);
                GroupMediaUploader groupFileUploader = new GroupMediaUploader();
                // The uploader receives observers and the adapter so it can add the audio row and
                // send it for this group.
                groupFileUploader.setAudioData(this, observers, groupId, chatAdapter, 0, mMsg, tt);
                break;
            }

            case 1009: {
                // Sticker or emoticon click
                StickerItem recRObj = (StickerItem) object;
                int stType = recRObj.getStickerType();

                String msg = recRObj.getSymbol();
                try {
                    // Sticker type 0 is an emoticon, and it is inserted into the text field
                    // instead of being sent. Any other type is sent at once as a sticker.
                    if (stType == 0) {
                        messageEditText.addEmoticon(msg, true);
                    } else {
                        sendSticker(msg);
                    }
                } catch (Exception ex) {
                }
                break;
            }

            default:
                super.onClickMultimedia(type, object);
                break;
        }
    }

    /**
     * Activity lifecycle
     */
    @Override
    protected void onCreateActivity() {
        PacketQueueProcessor packetProcessor = PacketQueueProcessor.getInstance();
        // Without a packet processor the screen cannot receive chat events, so it closes before
        // registering anything.
        if (packetProcessor == null) {
            Toast.makeText(this, getString(R.string.chat_screen_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The queue's earlier state is destroyed before this screen registers its listeners and
        // binds its own data to it.
        SingleChatMessageQueue.getInstance().destroy();
        packetProcessor.addActionReceiveListener(messageActionIds, this);
        ChatEventListener.getInstance().addActionReceiveListener(this);
        ActivityListenerRegistry.getInstence().addActionReceiveListener(localActionIds, this);

        userId = UserHelper.getInstance(getApplicationContext()).getUserTableId();
        groupId = getIntent().getLongExtra("tid", 0);

        // A missing or zero "tid" closes the screen, because every query here is keyed by groupId.
        if (groupId == 0) {
            Toast.makeText(this, getString(R.string.chat_screen_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        boolean isFromPush = getIntent().getBooleanExtra("is_comesfrom_push", false);

        if (getIntent().hasExtra(ChatConstants.chatTypeFromKey)) {
            this.attachmentCount = getIntent().getIntExtra(ChatConstants.chatTypeFromKey, 0);
            // The launch extras choose what is sent after the history loads: a forwarded message
            // for chatMediaColumns, or for chatMediaSpanCount either a media list or a shared link
            // or text.
            if (this.attachmentCount == ChatConstants.chatMediaColumns) {
                if (getIntent().hasExtra(ChatConstants.chatMessageDtoName)) {
                    this.currentMessage = (ChatMessageDTO) getIntent().getSerializableExtra(ChatConstants.chatMessageDtoName);
                }
            } else if (this.attachmentCount == ChatConstants.chatMediaSpanCount) {
                if (getIntent().hasExtra(ChatConstants.imageVideoArrayPostType)) {
                    this.mediaItems = (ArrayList<ImageDisplayInfo>) getIntent().getSerializableExtra(ChatConstants.imageVideoArrayPostType);
                } else if (getIntent().hasExtra(ChatConstants.linkMessageType)) {
                    // a link shared from a post or a media item goes out a second after opening as a typed
                    // link does (type 5, with its preview), as in the one-to-one chat; a text as a text
                    final String sharedText = getIntent().getStringExtra(ChatConstants.linkMessageType);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A link goes the same way as sendLinkOrText: the flag is raised, a
                            // type 5 message is created and its preview is parsed. Text without a
                            // URL is sent as type 3 if it has emoticons, otherwise as type 2.
                            if (UrlUtils.getFirstMathedUrl(sharedText) != null) {
                                isSendingLink = true;
                                parseMetaData(sharedText, prepareMessageView(5, sharedText, true));
                            } else {
                                sendChatToServer(prepareMessageView(EmoticonHelper.hasEmoticon(sharedText) ? 3 : 2, sharedText, false));
                            }
                        }
                    }, 1000);
                }
            }
        }
        // Views are bound before initChat, because initChat fills the header, restores the draft
        // and binds the adapter. groupDb is created after the views but still before initChat.
        setupViews();
        groupDb = new GroupStore();
        initChat(isFromPush);
    }

    @Override
    protected void onDestroy() {
        try {
            // The trimmed draft is saved even when it is empty. restoreDraft ignores an empty
            // draft.
            String draft = messageEditText.getText().toString().trim();
            ChatSettings.saveNotSentMessage(groupId, draft);
            AudioMessageViewCreator.stopMediaPlayerAtOnDestroy(userId);
            PacketQueueProcessor.getInstance().removeActionReceiveListener(messageActionIds, this);
            ActivityListenerRegistry.getInstence().removeActionReceiveListener(localActionIds, this);
            ChatEventListener.getInstance().removeActionReceiveListener(this);

            ChatUtils.stopProgress(typingDotsView, typingAnimation);
            // Removing every pending callback drops the typing-stop task and any forward, media or
            // link send still waiting. Everything here is inside try, so an exception skips the
            // later steps, while the finally block still calls super.onDestroy.
            uiHandler.removeCallbacksAndMessages(null);
            // no group chat is open now (ChatNotificationManager notifies this group's messages again)
            groupId = 0;
        } catch (Exception ex) {

        } finally {
            super.onDestroy();
        }
    }

    public void onDestroyTypingHandler() {
        uiHandler.removeCallbacks(typingStopRunnable);
    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {
        // 6005 refreshes the unread badge. 6008 carries a Boolean, and only false requests a
        // download of group history. 6021 clears the favourite flag of the row whose packet id
        // matches, ignoring case.
        switch (actionType) {
            case 6005: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUnreadBadge();
                    }
                });
                break;
            }
            case 6008: {
                final boolean isCancelable = (Boolean) object;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelable) {
                            ChatHistoryRequests.sendGroupHistoryDownRequest(groupId);
                        }
                    }
                });
                break;
            }
            case 6021: {
                String packetId = (String) object;
                for (ChatMessageItem item : observers) {
                    final ChatMessageDTO messageDTO = item.getMessageDTO();
                    if (messageDTO.getPacketID().equalsIgnoreCase(packetId)) {
                        messageDTO.setFavorite(false);
                        item.setmOperationTipe(7);
                        SingleChatMessageQueue.getInstance().add(item);
                        SingleChatMessageQueue.getInstance().startProcess();
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The same activity is reused for another group. User and group are read again, and a zero
        // group id closes the screen. Listeners registered in onCreateActivity stay in place.
        super.onNewIntent(intent);

        userId = UserHelper.getInstance(getApplicationContext()).getUserTableId();
        groupId = intent.getLongExtra("tid", 0);

        if (groupId == 0) {
            Toast.makeText(this, getString(R.string.chat_screen_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The queue is destroyed before the new extras are read, and clearChatState empties the
        // old group's rows before initChat loads the new group.
        SingleChatMessageQueue.getInstance().destroy();
        boolean isFromPush = intent.getBooleanExtra("is_comesfrom_push", false);

        if (intent.hasExtra(ChatConstants.chatTypeFromKey)) {
            this.attachmentCount = intent.getIntExtra(ChatConstants.chatTypeFromKey, 0);
            if (this.attachmentCount == ChatConstants.chatMediaColumns) {
                if (intent.hasExtra(ChatConstants.chatMessageDtoName)) {
                    this.currentMessage = (ChatMessageDTO) intent.getSerializableExtra(ChatConstants.chatMessageDtoName);
                }
            } else if (this.attachmentCount == ChatConstants.chatMediaSpanCount) {
                if (intent.hasExtra(ChatConstants.imageVideoArrayPostType)) {
                    this.mediaItems = (ArrayList<ImageDisplayInfo>) intent.getSerializableExtra(ChatConstants.imageVideoArrayPostType);
                }
            }
        }
        groupDb = new GroupStore();
        clearChatState();
        initChat(isFromPush);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops seen requests from the bottom scan, which checks isResumed, closes any
        // open panel and clears the selection.
        isResumed = false;
        operateKeybCameraEmoPopupStatus();
        removeSelection();
    }

    /**
     * Handle local delete and selection actions
     */
    @Override
    public void onReceivedAction(int action, final Object object) {

        // Single deletes 1013 and 1014 are handled even when another screen is on top.
        // Multi-select deletes and cancel run only while this activity is the top activity.
        if (action == 1014 || action == 1013 ||
                (AndroidAppUtils.getCurrentTopActivity(getApplicationContext()).
                        equals(GroupChatActivity.class.getCanonicalName()))) {

            switch (action) {
                case 1013: {
                    // Single message deletion
                    final ChatMessageDTO dto = (ChatMessageDTO) object;
                    // A message with tag id 0 is not deleted. For 1014 the row is removed from the
                    // list before the delete call, with mode 1, while 1013 uses mode 2 without
                    // that removal.
                    if (dto.getTagId() != 0) {
                        ArrayList<ChatMessageDTO> list = new ArrayList<>();
                        list.add(dto);
                        MessageSelectionHelper.deleteGroupChat(list, groupId, 2);
                    }
                    break;
                }
                case 1014: {
                    ChatMessageDTO dto = (ChatMessageDTO) object;
                    if (dto.getTagId() != 0) {
                        ArrayList<ChatMessageDTO> list = new ArrayList<>();
                        list.add(dto);
                        MessageSelectionHelper.removeMessageFromVectorAndNotify(observers, dto.getPacketID(), false);
                        MessageSelectionHelper.deleteGroupChat(list, groupId, 1);
                    }
                    break;
                }
                case 1015: {
                    // Multiple message deletion
                    MessageSelectionHelper.deleteGroupChat(collectSelectedMessages(observers), groupId, 2);
                    // After a multi-select delete the selection is cleared, which also restores
                    // the normal toolbar.
                    removeSelection();
                    break;
                }
                case 1016: {
                    MessageSelectionHelper.deleteGroupChat(collectSelectedMessages(observers), groupId, 1);
                    removeSelection();
                    break;
                }
                case 1027: {
                    // Cancel multi-select
                    removeSelection();
                }
            }
        }
    }


    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            // The JSON and the action are read on the calling thread, and all handling is posted
            // to the main thread. Parse errors are caught and dropped.
            final JSONObject jsonObjRtrn = packet.getJsonObject();
            final int action = packet.getAction();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (action) {
                            case 204: {
                                if (jsonObjRtrn.getBoolean(ApiKeys.success)) {
                                    JSONObject ud = jsonObjRtrn.getJSONObject(ApiKeys.userDetails);
                                    String name = ud.optString(ApiKeys.firstName);
                                    long uTId = ud.optLong("utId");
                                    // The owner id defaults to the user id when "pgOwnr" is
                                    // absent, and pType defaults to 1. The profile is stored only
                                    // for a user who already has group chat messages, and then the
                                    // list is redrawn.
                                    long ownerId = jsonObjRtrn.optLong("pgOwnr", uTId);
                                    if (chatSmsDatabase.isExistGroupChat(uTId)) {
                                        int pType = jsonObjRtrn.optInt("pType", 1);
                                        ChatUtils.insertOrUpdateNonFriendProfileTable(logTag, uTId, name, ud.optString(ApiKeys.profileImage, ""), pType, ownerId);
                                        if (chatAdapter != null) {
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                break;
                            }

                            case 127:
                            case 128:
                            case 129:

                                try {
                                    // For 127 to 129 a successful reply only redraws the list.
                                    if (jsonObjRtrn.getBoolean(ApiKeys.success)) {
                                        if (chatAdapter != null) {
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                break;

                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Each resume re-checks whether input must be disabled, starts the seen search on a
        // background thread, clears notifications for the group, sets the mute panel and rebuilds
        // the members label.
        refreshLeaveState();
        sendSearchandseenReq();
        removeNotification();

        if (ChatSettings.isNotificationCheckedByUId(groupId)) {
            mutePanel.setVisibility(View.GONE);
        } else {
            mutePanel.setVisibility(View.VISIBLE);
        }

        updateMembersLabel();
    }

    /**
     * Left empty; group chats have no per-friend action bar state.
     */
    @Override
    public void onUpdateActionBar(long frndId, int chatlevel, int coment_mode,
                                  int presenceStatus, boolean forceUpdate, int callingState, long currentTimeStamp) {
    }

    /**
     * Reloads the stored messages without starting the seen search, which runs only when
     * setRecentChatLayout gets true.
     */
    public void onUpdateChatRecentLayout() {
        setRecentChatLayout(false);
    }

    /**
     * Left empty; a group has no blocked or online state in its title bar.
     */
    @Override
    public void onUpdateTitleBar(long friend_or_group_id, int bBlocked, int unknown_user_status, int isOnline) {

    }

    /**
     * Hides whichever keyboard is showing, the panel's own or the system one, and clears the
     * selected panel button.
     */
    public void operateKeybCameraEmoPopupStatus() {
        if (!hideKeyboardIfShown(false)) {
            SoftInputUtils.hideSoftInput(App.getContext(), messageEditText);
        }
        setSelectedImage(null);
    }

    public boolean populateUnread(ChatMessageItem item, Vector<ChatMessageDTO> list) {
        boolean isUnread = false;
        // Matches by packet id against the stored unread list, scanning the whole list for each
        // row, and stops at the first match.
        int nf = list.size();
        for (int i = 0; i < nf; i++) {
            if (item.getMessageDTO().getPacketID().equals(list.get(i).getPacketID())) {
                isUnread = true;

                break;
            }
        }
        return isUnread;
    }

    /**
     * Set adapter positions and headers, and collect pending downloads
     */

    public void prepareAdaperViwableMessage() {
        // pendingDownloads is replaced on each call, while pendingEmoticons is emptied only by
        // setRecentChatLayout after its downloads start. Section headers are rebuilt first.
        pendingDownloads = new ArrayList<>();
        ChatUtils.updateSectionItemFromAdapter(observers);
        // The last seen and last delivered positions are found once, then stored on every row
        // along with its own index, so each row can tell whether it is the one to show the marker.
        int seenPosition = ChatMessageFactory.getLastSeenPosition(observers);
        int deliveredPosition = ChatMessageFactory.getLastDeliveredPosition(observers, seenPosition);
        for (int i = 0; i < observers.size(); i++) {
            ChatMessageItem msg = observers.get(i);
            msg.setPosition_on_adapter(i);
            msg.getmMessageContent().setPosition_on_adapter(i);
            msg.setLast_seen_postion(seenPosition);
            msg.setLast_delivered_postion(deliveredPosition);
            // Only messages sent by this user get a status icon. Rows that still need a download
            // or emoticon processing are collected here for setRecentChatLayout to start.
            if (msg.getmMessageContent().isUserSendar()) {
                MessageViewFactory.setMessageStatus(msg, observers.size());
            }

            if (msg.isNeedtoStartDownload()) {
                pendingDownloads.add(msg.getMessageDTO());
            }
            if (msg.getmMessageContent().isNeedtoStartEmoProcess()) {
                pendingEmoticons.add(msg.getmMessageContent());
            }
            // Friend and own rows mark the first item of each run of messages from one side
            // separately.
            if (msg.getMessageDTO().getUserId() != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                ChatMessageFactory.setFriendFirstItem(observers, msg, i);
            } else {
                ChatMessageFactory.setUserFirstItem(observers, msg, i);
            }
        }
    }

    @Override
    protected ChatMessageDTO prepareMessageView(int messageTyp, String message, boolean isEmoticonPreosess) {
        // Every message typed or shared from this screen goes out as packet type 63 with a fresh
        // packet id, through createLocalMessage.
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId();
        return createLocalMessage(packetTimeId, messageTyp, 63,
                message, isEmoticonPreosess);
    }

    /**
     * Unselects every pending message, switches from the selection toolbar back to the normal one,
     * turns off the global editing flag, empties the list and redraws.
     */
    public void removeSelection() {
        if (pendingMessages != null) {
            for (ChatMessageDTO message : pendingMessages) {
                message.setIsSelected(false);
            }
        }
        findViewById(R.id.rl_select).setVisibility(View.GONE);
        findViewById(R.id.ll_normal).setVisibility(View.VISIBLE);
        ChatConstants.isChatEditing = false;
        pendingMessages.clear();
        notifyChatClassForOperation();
    }

    @Override
    public void resendImage(ChatMessageDTO messageDTO) {
        // The resend is done by MessageSelectionHelper with this group's id, list and adapter.
        MessageSelectionHelper.resendImage(messageDTO, observers, this, chatAdapter, groupId);
    }

    /**
     * A link is resent by parsing its preview again, which ends in sendLinkMessage.
     */
    public void resendLink(String link, ChatMessageDTO messageDTO) {
        parseMetaData(link, messageDTO);
    }

    /**
     * Redraws only when row i is on screen: with rows 10 to 20 visible, i=15 redraws and i=3 does
     * nothing.
     */
    public void runonUiThread(int i) {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        if (i >= firstPosition && i <= lastPosition) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    public void scrollMyListViewToBottom() {
        // Clipping to padding is on only during the smooth scroll to the last position and is
        // turned off 500 ms later. Any exception is caught and dropped.
        try {
            layoutManager.setScrollEnabled(true);
            if (chatAdapter != null && chatRecyclerView != null) {
                chatRecyclerView.setClipToPadding(true);
                chatRecyclerView.getLayoutManager().
                        smoothScrollToPosition(chatRecyclerView, null, chatAdapter.getCount());
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatRecyclerView.setClipToPadding(false);
                    }
                }, 500);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Search unread messages and send seen request in batch
     */

    public void searchAndSendSeenRequest() {
        // Runs on the thread made by sendSearchandseenReq. The stored unread list is read before
        // the empty-list check, so it is read even when there are no rows.
        ArrayList<ChatMessageDTO> list = new ArrayList<>();
        ArrayList<ChatMessageItem> unreadList = new ArrayList<>();
        Vector<ChatMessageDTO> unreadMsgIdList = ChatDatabase.getChatSmsDatabaseInstance().getUnreadGroupMessageList(groupId);
        if (observers == null || observers.size() <= 0) {
            return;
        }

        for (int i = 0; i < observers.size(); i++) {
            final ChatMessageDTO messageDTO = observers.get(i).getMessageDTO();
            // A row counts as unread if its DTO says so, or if its packet id is in the stored
            // unread list; in the second case the DTO is marked unread in memory. Either way the
            // stored status becomes read, so the next scan does not count it again.
            if (messageDTO.getReadStatus() == ChatConstants.MESSAGE_UNREAD) {
                unreadList.add(observers.get(i));
                ChatDatabase.getChatSmsDatabaseInstance().updateGroupChatReadStatus(messageDTO.getPacketID(), ChatConstants.MESSAGE_READ);
            } else if (populateUnread(observers.get(i), unreadMsgIdList)) {
                unreadList.add(observers.get(i));
                observers.get(i).getMessageDTO().setReadStatus(ChatConstants.MESSAGE_UNREAD);
                ChatDatabase.getChatSmsDatabaseInstance().updateGroupChatReadStatus(messageDTO.getPacketID(), ChatConstants.MESSAGE_READ);
            }

            long senderId = messageDTO.getUserId();

            // Seen requests cover only messages from other users that are not member or group-info
            // packets (51, 55, 53, 46), not message type 1 and not already at status 3.
            if (senderId != 0 && senderId != userId
                    && observers.get(i).getMessageDTO().getPacketType() != 51
                    && observers.get(i).getMessageDTO().getPacketType() != 55
                    && observers.get(i).getMessageDTO().getPacketType() != 53
                    && observers.get(i).getMessageDTO().getPacketType() != 46
                    && observers.get(i).getMessageDTO().getMessageType() != 1
                    && observers.get(i).getMessageDTO().getMessageStatus() != 3) {
                list.add(observers.get(i).getMessageDTO());
            }
        }
        if (list.size() > 0) {
            ArrayList<String> packetIdList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // All such messages are set to status 3 and sent in one request: three unseen
                // messages give one request with three packet ids.
                list.get(i).setMessageStatus(3);
                packetIdList.add(list.get(i).getPacketID());
            }
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setTagId(groupId);
            ChatManager.getInstance().sendGroupChatSeenRequest(packetIdList, chatMessage);
        }

        // The collected unread rows go to the queue, which marks where unread messages begin.
        if (unreadList.size() > 0) {
            setUnreadMessage(unreadList);
        }
    }

    @Override
    public void sendChatToServer(ChatMessageDTO mMessageDTO) {
        if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
            // Online, packet type 64 goes out as an edit and anything else as a new group message.
            if (mMessageDTO.getPacketType() == 64) {
                ChatManager.getInstance().sendEditGroupChat(mMessageDTO);
            } else {
                ChatManager.getInstance().sendGroupChat(mMessageDTO);
            }
        } else {
            ChatMessageItem chatMessageItem = new ChatMessageItem();
            chatMessageItem.setMessageDTO(mMessageDTO);
            int position = MessageListHelper.getIndexOfMessageOnVector(
                    chatMessageItem, observers);
            // Offline, the stored status becomes 104. A row already in the list is updated and
            // redrawn with operation 4; otherwise the DTO is marked 104 and parked in the queue's
            // pending update list.
            chatSmsDatabase.updateGroupChatTable(mMessageDTO.getPacketID(), 104);
            if (position != -1) {
                observers.get(position).getMessageDTO().setMessageStatus(104);
                observers.get(position).setmOperationTipe(4);
                SingleChatMessageQueue.getInstance().add(observers.get(position));
                SingleChatMessageQueue.getInstance().startProcess();
            } else {
                mMessageDTO.setMessageStatus(104);
                chatMessageItem = new ChatMessageItem();
                chatMessageItem.setMessageDTO(mMessageDTO);
                chatMessageItem.setmOperationTipe(4);
                SingleChatMessageQueue.getInstance().addPendingUpdateList(chatMessageItem);
            }
        }
        // A type 3 message hides the send button, whether or not it was sent.
        if (mMessageDTO.getMessageType() == 3) {
            sendButton.setVisibility(View.GONE);
        }
    }

    public void sendForwardMessage() {
        // A forward that carries a list sends each of its messages; otherwise the message itself
        // is sent. The queue runs once, after all forwarded rows are added.
        ArrayList<ChatMessageDTO> selectedList = currentMessage.getMessageList();
        if (selectedList != null) {
            for (ChatMessageDTO selectedMessageDto : selectedList) {
                forwardMessage(selectedMessageDto);
            }
        } else {
            forwardMessage(currentMessage);
        }
        SingleChatMessageQueue.getInstance().startProcess();
    }

    @Override
    public void sendLinkMessage(int messageTyp, String message, ChatMessageDTO messageDTO) {
        // Runs after the link preview is built. The final text and type are stored before sending,
        // and online sends follow the same edit or new split as sendChatToServer.
        messageDTO.setMessage(message);
        messageDTO.setMessageType(messageTyp);
        chatSmsDatabase.addGroupHistory(messageDTO);
        if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
            if (messageDTO.getPacketType() == 64) {
                ChatManager.getInstance().sendEditGroupChat(messageDTO);
            } else {
                ChatManager.getInstance().sendGroupChat(messageDTO);
            }
            ChatMessageItem chatMessageItem = new ChatMessageItem();
            chatMessageItem.setMessageDTO(messageDTO);
            int position = MessageListHelper.getIndexOfMessageOnVector(
                    chatMessageItem, observers);
            // Online, the row is redrawn with operation 6 so it shows the preview. Offline it is
            // handled as in sendChatToServer.
            if (position != -1) {
                observers.get(position).setmOperationTipe(6);
                SingleChatMessageQueue.getInstance().add(observers.get(position));
                SingleChatMessageQueue.getInstance().startProcess();
            }
        } else {
            ChatMessageItem chatMessageItem = new ChatMessageItem();
            chatMessageItem.setMessageDTO(messageDTO);
            int position = MessageListHelper.getIndexOfMessageOnVector(
                    chatMessageItem, observers);
            chatSmsDatabase.updateGroupChatTable(messageDTO.getPacketID(), 104);
            if (position != -1) {
                observers.get(position).getMessageDTO().setMessageStatus(104);
                observers.get(position).setmOperationTipe(4);
                SingleChatMessageQueue.getInstance().add(observers.get(position));
                SingleChatMessageQueue.getInstance().startProcess();
            } else {
                messageDTO.setMessageStatus(104);
                chatMessageItem = new ChatMessageItem();
                chatMessageItem.setMessageDTO(messageDTO);
                chatMessageItem.setmOperationTipe(4);
                SingleChatMessageQueue.getInstance().addPendingUpdateList(chatMessageItem);
            }
        }
        // Cleared in both the online and offline paths, which lets the next link be sent.
        isSendingLink = false;
    }

    public void sendSearchandseenReq() {
        // Each call starts a new thread, so the database reads in searchAndSendSeenRequest stay
        // off the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                searchAndSendSeenRequest();
            }
        });
        thread.start();
    }

    protected boolean sendSeenPacket(ChatMessageDTO chatMessage, String methodName) {
        if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
            int status = chatSmsDatabase.getGroupChatStatus(chatMessage.getPacketID());
            // Offline nothing is sent. Online, messages already stored with status 3 or 106 are
            // skipped; others are set to 3 in memory and in the database, and one seen request is
            // sent. It returns false in every path.
            if (status != 3
                    && status != 106) {
                String packetID = chatMessage.getPacketID();
                chatMessage.setMessageStatus(3);
                chatSmsDatabase.updateGroupChatTable(packetID, 3);
                ArrayList<String> packetIdList = new ArrayList<>();
                packetIdList.add(chatMessage.getPacketID());
                ChatManager.getInstance().sendGroupChatSeenRequest(packetIdList, chatMessage);
            }
        }
        return false;
    }

    @Override
    public void sendSeenRequestFromBottom() {
        // Runs only while the device is unlocked and this screen is resumed.
        if (!ChatUtils.isKeyguardLocked() && isResumed) {
            if (observers != null && observers.size() > 0) {
                // Walks from the newest row back. Messages from others get seen requests until the
                // first one that is already seen, is type 1 or is not a type that takes seen
                // requests; own messages are passed over. Example: if the third newest is seen,
                // the two newest get requests and the scan stops.
                for (int i = observers.size() - 1; i >= 0; i--) {
                    final ChatMessageDTO messageDTO = observers.get(i).getMessageDTO();
                    long senderId = messageDTO.getUserId();
                    if (senderId != 0 && senderId != UserHelper.getInstance(getApplicationContext()).getUserTableId()) {
                        if (messageDTO.getMessageStatus() == 3 || messageDTO.getMessageType() == 1
                                || !ChatUtils.isFeasibleMessageTypeToSendSeen(messageDTO.getMessageType())) {
                            break;
                        }

                        sendSeenPacket(messageDTO, "sendSeenRequestFromBottom");
                    }
                }
            }
        }
    }

    public void sendTenorMessage(String tenorUrl) {
        searchEditText.setText("");
        messageEditText.setText("");
        // Both fields are cleared, and a helper builds the message for this group; it is then
        // stored and added to the list like a typed message.
        ChatMessageDTO messageDTO = ChatUtils.sendTenorMessageForGroup(tenorUrl, groupId, userId);
        addUserMessage(messageDTO, false);
        SingleChatMessageQueue.getInstance().startProcess();
    }

    public void sendYoutubeMessage(String youtubeUrl) {
        searchEditText.setText("");
        messageEditText.setText("");
        ChatMessageDTO messageDTO = ChatUtils.sendYoutubeMessageForGroup(youtubeUrl, groupId, userId);
        addUserMessage(messageDTO, false);
        SingleChatMessageQueue.getInstance().startProcess();
    }

    /**
     * Set friend profile image
     * <p>
     *
     * @param friendMemberHolder ViewHolder containing friend's views
     * @param messageDTO         Message DTO
     */
    @Override
    public void setFriendProfileImage(final MessageViewHolder friendMemberHolder, final ChatMessageDTO messageDTO) {
        // The sender's name comes from the group member lookup. Tapping the image or the name
        // opens the stored friend profile, or a minimal Profile with that name as first name and
        // the sender id when no profile is stored.
        final long senderId = messageDTO.getUserId();
        final Profile friendProfile = ChatUtils.getGroupMemberName(messageDTO.getTagId(), messageDTO.getUserId());

        friendMemberHolder.receiverUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Profile p;
                if (!UserHelper.getInstance(App.getContext()).hasProfile(senderId)) {
                    p = new Profile();
                    p.setFirstName(friendProfile.getFullName());
                    p.setUserTableId(senderId);
                } else {
                    p = UserHelper.getInstance(App.getContext()).getFriendProfile(senderId);
                }
                ChatUtils.openFriendProfile(GroupChatActivity.this, p);

            }
        });

        friendMemberHolder.receiverNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Profile p;
                if (!UserHelper.getInstance(App.getContext()).hasProfile(senderId)) {
                    p = new Profile();
                    p.setFirstName(friendProfile.getFullName());
                    p.setUserTableId(senderId);
                } else {
                    p = UserHelper.getInstance(App.getContext()).getFriendProfile(senderId);
                }
                ChatUtils.openFriendProfile(GroupChatActivity.this, p);
            }
        });

        // Set sender name
        friendMemberHolder.receiverNameText.setText(friendProfile.getFullName());
        // Audio messages (type 8) also show the sender's name on the audio row.
        if (messageDTO.getMessageType() == 8) {
            TextView senderName = friendMemberHolder.audioNameText;
            senderName.setText(friendProfile.getFullName());
        }

        // Set profile image
        setProfileImage(friendMemberHolder.receiverUserImage, senderId, friendProfile);
    }

    /**
     * Set recent chat layout (load and display recent messages)
     */
    public void setRecentChatLayout(final boolean isFromJs) {
        // The stored count also becomes historyCount, which refreshLeaveState reads.
        final int size = chatSmsDatabase.getRecordsGroup(groupId);

        historyCount = size;
        screenMode = size;
        try {
            // The last 50 messages are loaded first. For 120 stored messages the window values are
            // 70 and 50, for 30 they are 0 and 30, and for 0 the first value is 0 and the second
            // keeps its earlier value. HistoryLoaderThread later continues from screenMode.
            if (size >= 50) {
                previousScreenMode = 50;
                screenMode = size - 50;
            } else if (size < 50 && size > 0) {
                previousScreenMode = size;
                screenMode = 0;
            }

            // observers is replaced by the database result. A null result returns before anything
            // is bound to the adapter.
            observers = chatSmsDatabase.getChatHistoryGroupWIthLimit(groupId, screenMode, previousScreenMode, this);

            if (observers == null) {
                return;
            }

            // Positions, markers and pending downloads are worked out before binding, because the
            // block below reads pendingDownloads and pendingEmoticons.
            prepareAdaperViwableMessage();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null) {
                        chatAdapter.setData(observers, chatRecyclerView, true);
                        chatRecyclerView.setAdapter(chatAdapter);
                        SingleChatMessageQueue.getInstance().setData(observers);
                        scrollMyListViewToBottom();
                        removeNotification();
                        // Downloads flagged during preparation are restarted with value 0, and
                        // emoticon processing is started with this activity as its listener. Both
                        // lists are emptied afterwards.
                        for (int i = 0; i < pendingDownloads.size(); i++) {
                            startRedownloading(pendingDownloads.get(i), 0);
                        }
                        pendingDownloads.clear();

                        for (int i = 0; i < pendingEmoticons.size(); i++) {
                            MessageViewCreatorBase viewCreatorBase = pendingEmoticons.get(i);
                            EmoticonMessageHelper downLoader = new EmoticonMessageHelper();
                            downLoader.setDownLoadStateLisenar(GroupChatActivity.this);
                            downLoader.downLoadFile(viewCreatorBase);
                        }
                        pendingEmoticons.clear();

                        // true comes from loadRecentLayout and false from
                        // onUpdateChatRecentLayout, so only the first load starts the seen search.
                        if (isFromJs) {
                            GroupChatActivity.this.sendSearchandseenReq();
                        }
                    }
                }
            });
        } catch (Exception exception) {
        }
    }

    /**
     * Hands the unread rows to the queue.
     */
    protected void setUnreadMessage(ArrayList<ChatMessageItem> unreadList) {
        SingleChatMessageQueue.getInstance().setUnreadMessage(unreadList);
    }

    /**
     * Set user's own profile image (right side, sender)
     * <p>
     *
     * @param vh         ViewHolder containing user's views
     * @param messageDTO Message DTO
     */
    @Override
    public void setuserProfileImage(MessageViewHolder vh, ChatMessageDTO messageDTO) {
        // Own messages always show the current user's profile, whatever DTO is passed. Tapping the
        // image opens that profile.
        vh.senderUserImage.setVisibility(View.VISIBLE);

        final Profile userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();

        // Set profile image
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
                vh.senderUserImage,
                userProfile.getImagePath().trim(),
                userProfile.getFullName(),
                userProfile.getProfileColor(),
                userProfile.getUpdateTime());

        // Set on-click listener
        vh.senderUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatUtils.openFriendProfile(GroupChatActivity.this, userProfile);
            }
        });
    }

    @Override
    public void showCallLinkify(String text) {
        // Phone, email and web link taps are handled by the parent activity's linkify methods.
        super.showCallLinkiFy(text);
    }

    /**
     * Left empty; this screen has no chat info header.
     */
    @Override
    public void showChatInfoHeader() {

    }

    public void showDeleteDialog() {
        // The dialog is built for the current user and marked as a group message dialog. The
        // both-devices option is shown or hidden from the messages in observers once the dialog
        // exists.
        DeleteMessageDialog dialog = new DeviceDeleteDialog(userId);

        dialog.setmIsGroupMsz(true);

        MessageListHelper listHelper = new MessageListHelper();
        dialog.crateDialog(this);
        dialog.setBothDeviceVisibility(listHelper.getBothDeviceVisibilty(observers));
    }

    @Override
    public void showDetailMessage(ChatMessageDTO chatMessage) {
        // The info dialog gets the group id as friendId, the message date as timeout and the
        // packet id. The matching row is attached when one is found.
        MessageInfoDialog infoDialog = new MessageInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", groupId);
        bundle.putLong("timeout", chatMessage.getMessageDate());
        bundle.putString("packet_id", chatMessage.getPacketID());

        infoDialog.setArguments(bundle);

        for (ChatMessageItem item : observers) {
            if (chatMessage.getPacketID().equals(item.getMessageDTO().getPacketID())) {
                infoDialog.setMessageDTO(item);
                break;
            }
        }
        // The dialog is shown even when no row matched the packet id.
        infoDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void showEmailAddress(String text) {
        super.showEmailLinkiFy(text);
    }

    @Override
    public void showGifYoutubeFragment(int type) {
        // Type 26 opens tab 1, any other type tab 0. The fragment is created once and then only
        // switched between tabs.
        setSelectedImage(gifButton);
        showSearchEditText();

        if (gifSearchFragment == null) {
            gifSearchFragment = new SearchTabFragment();
            gifSearchFragment.setInitialTab(type == 26 ? 1 : 0);
            emoticonCameraView.openEmoticonCameraView();
            attachFragment(fragmentContainerId, gifSearchFragment, "tag_gif_yt");
        } else {
            gifSearchFragment.navigateToTab(type == 26 ? 1 : 0);
            emoticonCameraView.openEmoticonCameraView();
        }
    }

    public void showImageDetailsActivity(ArrayList<ChatMessageDTO> msz, int position,
                                         ArrayList<String> picPaths,
                                         ArrayList<String> picIDs, int sendingFrom) {
        Intent intent = new Intent(this, ChatImageSharingActivity.class);
        // The viewer always gets CallingFrom 2, whatever sendingFrom holds.
        intent.putExtra("ImagePathList", picPaths);
        intent.putExtra("packet_id_list", picIDs);
        intent.putExtra("key_message_vector", msz);
        intent.putExtra("position", position);
        intent.putExtra("CallingFrom", 2);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    public void showWebLinkLinkify(String text, boolean fromLinkifyMethod) {
        super.showWebLinkiFy(text, fromLinkifyMethod);
    }

    @Override
    public void startCallDetailsActivity() {

    }

    @Override
    public void startCancelDownLoading(ChatMessageDTO messageDTO) {
        // Cancels by packet id through ChatManager. The upload cancel below works the same way.
        ChatManager.getInstance().cancelGroupDownloadFile(messageDTO.getPacketID());
    }

    @Override
    public void startCancelUploading(ChatMessageDTO messageDTO) {
        ChatManager.getInstance().cancelGroupUploadFile(messageDTO.getPacketID());
    }

    @Override
    public void startGiftActivity() {

    }

    @Override
    public void startMainProfile(long userTID) {
        ChatUtils.openFriendProfile(this, userTID, "", "", 1);
    }

    @Override
    public void startRedownloading(ChatMessageDTO messageDTO, int value) {
        // Value 0: with a remote URL and download status other than 17 or 18, the download starts
        // and the status becomes 4 on success or 20 on failure; otherwise acceptChatMedia sets 12
        // or 15. The new state is then saved and redrawn.
        if (value == 0) {
            if (messageDTO.getRemoteUrl() != null
                    && messageDTO.getFile_down_status() != 17
                    && messageDTO.getFile_down_status() != 18) {
                if (ChatManager.getInstance().strtDownloadGroupChatFile(messageDTO.getTagId(),
                        messageDTO.getUserId(), messageDTO.getPacketID(), messageDTO.getMessageType(),
                        MessageViewFactory.getOnlyUrlFromMessage(messageDTO.getRemoteUrl()))) {
                    messageDTO.setFile_down_status(4);
                } else {
                    messageDTO.setFile_down_status(20);
                }
                DownLoadStateChange(messageDTO);
            } else {
                if (ChatManager.getInstance().acceptChatMedia(messageDTO.getPacketID())) {
                    messageDTO.setFile_down_status(12);
                } else {
                    messageDTO.setFile_down_status(15);
                }
                DownLoadStateChange(messageDTO);
            }
        } else if (value == 1) {
            // Value 1 only saves and redraws the current state.
            DownLoadStateChange(messageDTO);
        } else if (value == 2) {
            // Value 2 starts the download like value 0, but does nothing when there is no URL or
            // the status is 17 or 18. Any other value does nothing.
            if (messageDTO.getRemoteUrl() == null
                    || messageDTO.getFile_down_status() == 17
                    || messageDTO.getFile_down_status() == 18) {
                return;
            }
            if (ChatManager.getInstance().strtDownloadGroupChatFile(messageDTO.getTagId(),
                    messageDTO.getUserId(), messageDTO.getPacketID(), messageDTO.getMessageType(),
                    MessageViewFactory.getOnlyUrlFromMessage(messageDTO.getRemoteUrl()))) {
                messageDTO.setFile_down_status(4);
            } else {
                messageDTO.setFile_down_status(20);
            }
            DownLoadStateChange(messageDTO);
        }
    }

    /**
     * Update group name from database
     */
    public void updateGroupName() {
        GroupStore grpDB = new GroupStore();
        // Falls back to "Group" when the group is not stored locally.
        if (grpDB.isGroupExist(groupId)) {
            groupName = grpDB.getGroupByTagId(groupId).getTgn();
        } else {
            groupName = "Group";
        }
        groupNameView.setText("" + groupName);
    }

    @Override
    public void updateMessageInDb(ChatMessageDTO messageDTO) {
        // Stores the message again under its packet id, as the other callers here do after a
        // change.
        chatSmsDatabase.addGroupHistory(messageDTO);
    }

    public void uploadImageVideo(ArrayList<ImageDisplayInfo> paths) {
        GroupMediaUploader imageUploader = new GroupMediaUploader();
        // The uploader gets observers and the adapter so it can add and update the media rows for
        // this group.
        imageUploader.setData(this, paths, observers, groupId, chatAdapter);
    }

    @Override
    public void viewImage(ChatMessageDTO dto) {
        ArrayList<ChatMessageDTO> msList = new ArrayList<>();
        ArrayList<String> picPaths = new ArrayList<>();
        ArrayList<String> picIDs = new ArrayList<>();
        int size = observers.size();
        for (int i = 0; i < size; i++) {
            // Collects viewable images and type 7 or 10 messages with a nonzero sender. Own
            // messages need download status 2 or 7, others only 2, and the stored message text,
            // used as the path, must not be null.
            if ((observers.get(i).getMessageDTO().getMessageType() == 7
                    || observers.get(i).getMessageDTO().getMessageType() == 10)
                    && observers.get(i).getMessageDTO().getUserId() != 0) {

                long senderId = observers.get(i).getMessageDTO().getUserId();
                long userId = UserHelper.getInstance(App.getContext()).getUserTableId();

                if (senderId == userId) {
                    if (observers.get(i).getMessageDTO().getFile_down_status() == 2
                            || observers.get(i).getMessageDTO().getFile_down_status() == 7) {
                        if (observers.get(i).getMessageDTO().getMessage() != null) {
                            picPaths.add(observers.get(i).getMessageDTO().getMessage());
                            picIDs.add(observers.get(i).getMessageDTO().getPacketID());
                            msList.add(observers.get(i).getMessageDTO());
                        }
                    }
                } else {
                    if (observers.get(i).getMessageDTO().getFile_down_status() == 2) {
                        if (observers.get(i).getMessageDTO().getMessage() != null) {
                            picPaths.add(observers.get(i).getMessageDTO().getMessage());
                            picIDs.add(observers.get(i).getMessageDTO().getPacketID());
                            msList.add(observers.get(i).getMessageDTO());
                        }
                    }
                }
            }
        }
        if (picPaths.size() > 0) {
            // The tapped image opens at the index of its path. If its path is not among the ready
            // images, a wait message is shown; with no ready images at all nothing happens.
            int finalposition = picPaths.indexOf(dto.getMessage());
            if (finalposition >= 0) {
                showImageDetailsActivity(msList, finalposition,
                        picPaths, picIDs, 0);
            } else {
                Toast.makeText(App.getContext(),
                        "Please wait while downloading image...", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    @Override
    public void onShowChatAccessOff() {

    }

    @Override
    public void onShowBlockByMe() {

    }

    @Override
    public void onShowBlockFriend() {

    }

    @Override
    public void onShowSpecialFeed() {

    }

    @Override
    public void onRemoveBlockByFriendDialog() {

    }

    @Override
    protected void onSetDate() {

    }

    @Override
    public void deleteTrack(long packetIdOtherPerson, ChatMessageDTO messageDTO) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so touches reach the view's own handling.
        return false;
    }

    /**
     * Loads older messages from the database, or requests them from the server when none remain
     */
    public class HistoryLoaderThread extends Thread {

        @Override
        public void run() {
            // Loads the next older page from the same window as setRecentChatLayout, ten at a
            // time: screenMode 70 becomes 60 with 10 rows, and 5 becomes 0 with 5. At 0 no read
            // happens, and the page left empty or null after the last load makes the server the
            // next source.
            try {
                if (screenMode >= 10) {
                    previousScreenMode = 10;
                    screenMode = screenMode - 10;
                    pendingHistory = chatSmsDatabase.getChatHistoryGroupWIthLimit(groupId, screenMode, previousScreenMode, GroupChatActivity.this);
                } else if (screenMode < 10 && screenMode > 0) {
                    previousScreenMode = screenMode;
                    screenMode = 0;
                    pendingHistory = chatSmsDatabase.getChatHistoryGroupWIthLimit(groupId, screenMode, previousScreenMode, GroupChatActivity.this);
                }

                if (observers == null) {
                    observers = new Vector<>();
                    SingleChatMessageQueue.getInstance().setData(observers);
                }

                // With no local page left, the spinner stops and older group history is requested
                // from the server.
                if (pendingHistory == null || pendingHistory.size() <= 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                    ChatHistoryRequests.sendGroupChatistoryRequest(groupId);
                } else {
                    int count = pendingHistory.size();
                    // Rows are added from the last to the first through addHistory. The header
                    // cache is cleared before the queue runs, so date headers are rebuilt with the
                    // older rows.
                    for (int i = (count - 1); i >= 0; i--) {
                        final ChatMessageItem chatMessageItem = pendingHistory.elementAt(i);
                        SingleChatMessageQueue.getInstance().addHistory(chatMessageItem);
                    }

                    pendingHistory.clear();
                    chatAdapter.clearHeaderCache();
                    SingleChatMessageQueue.getInstance().startProcess();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                }
            } catch (Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        }
    }
}
