package com.lantazo.messenger.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.FriendInformation;
import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.imsdk.SeenPacketDTO;
import com.lantazo.messenger.chatlog.ChatCounterStore;
import com.lantazo.messenger.chatsetting.SingleChatSettingsActivity;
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
import com.lantazo.messenger.common.chatitem.AudioMessageViewCreator;
import com.lantazo.messenger.common.chatitem.MessageViewCreatorBase;
import com.lantazo.messenger.multimedia.ChatImageSharingActivity;
import com.lantazo.messenger.multimedia.ImageDisplayInfo;
import com.lantazo.messenger.multimedia.MultimediaSender;
import com.lantazo.messenger.multimedia.camera.SendVideoPhotoActivity;
import com.lantazo.messenger.youtube.SearchTabFragment;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ringplacepicker.PlaceResult;
import com.lantazo.voicecall.CallLogDetailsActivity;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.wallet.GiveGiftActivity;
import com.lantazo.widgets.ProfileImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Vector;

import actions.PacketQueueProcessor;
import app.chat.ChatConstants;
import app.chat.ChatEventListener;
import app.chat.ChatHelper;
import app.chat.ChatHistoryRequests;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.chat.FriendChatReceiver;
import app.chat.MessageInfoDialog;
import app.chat.listener.ActivityListenerRegistry;
import app.chat.listener.StickerItem;
import app.emoticon.EmoticonHelper;
import app.friends.UserHelper;
import app.messages.Packet;
import app.prefs.ChatSettings;
import app.ui.keyboard.SoftInputUtils;
import chat.message.ChatCache;
import chat.message.ChatMessageDTO;
import chat.message.SessionState;
import chat.ui.ChatAdapter;
import chat.ui.SecretMessageThread;
import chat.ui.SingleChatMessageQueue;
import com.lantazo.ring.link.UrlUtils;

/**
 * One-to-one chat screen. Opened with the extras "friendId", "contactName", "is_comesfrom_push"
 * and "current_sender" (the signed-in user or page that chats), optionally a forwarded message or
 * shared media under the ChatConstants keys. Events of the chat SDK arrive in onChatReceive and
 * are applied to the list by FriendChatReceiver; the list itself is updated through
 * SingleChatMessageQueue.
 */
public class SingleFriendChatActivity extends ChatParentActivity implements ChatMarker {

    private static final String logTag = "SingleFriendChatActivity";
    private final int[] messageActionIds = {6005, 6008, 6021};
    private final int[] localActionIds = {1012, 1013, 1014, 1015, 1016, 1027, 1020};
    private final Handler uiHandler = new Handler();

    private long userId;
    public long friendId;
    private String friendName = "";
    private boolean isResumed = false;

    ChatAdapter chatAdapter;
    private FriendChatReceiver friendChatReceiver;
    public ChatMessageDTO selectedMessage;
    private boolean isSendingLink = false;
    /** A link or text shared from a post (ChatConstants.linkMessageType), sent once the chat opens. */
    private String sharedText;
    private int historyCount = 0;
    private Vector<ChatMessageItem> pendingHistory;
    private ArrayList<ChatMessageDTO> pendingDownloads = new ArrayList<>();
    private ArrayList<MessageViewCreatorBase> pendingEmoticons = new ArrayList<>();

    private TextView friendNameView;
    private TextView presenceView;
    private TextView unreadCounterView;
    private ProfileImageView friendImage;

    @Override
    protected void onCreateActivity() {
        if (PacketQueueProcessor.getInstance() == null) {
            Toast.makeText(this, getString(R.string.chat_screen_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        SingleChatMessageQueue.getInstance().destroy();
        PacketQueueProcessor.getInstance().addActionReceiveListener(messageActionIds, this);
        ChatEventListener.getInstance().addActionReceiveListener(this);
        ActivityListenerRegistry.getInstence().addActionReceiveListener(localActionIds, this);
        if (!readIntent(getIntent())) {
            return;
        }
        setupViews();
        initChat();
    }

    /**
     * False (and the screen closes) when the intent names no friend or the user himself.
     */
    private boolean readIntent(Intent intent) {
        friendId = intent.getLongExtra("friendId", 0);
        userId = intent.getLongExtra("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
        String name = intent.getStringExtra("contactName");
        friendName = TextUtils.isEmpty(name) ? friendProfileName() : name;
        if (friendId == 0 || friendId == userId) {
            Toast.makeText(this, getString(R.string.chat_screen_error), Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        if (intent.hasExtra(ChatConstants.chatTypeFromKey)) {
            attachmentCount = intent.getIntExtra(ChatConstants.chatTypeFromKey, 0);
            if (attachmentCount == ChatConstants.chatMediaColumns && intent.hasExtra(ChatConstants.chatMessageDtoName)) {
                currentMessage = (ChatMessageDTO) intent.getSerializableExtra(ChatConstants.chatMessageDtoName);
            } else if (attachmentCount == ChatConstants.chatMediaSpanCount && intent.hasExtra(ChatConstants.imageVideoArrayPostType)) {
                mediaItems = (ArrayList<ImageDisplayInfo>) intent.getSerializableExtra(ChatConstants.imageVideoArrayPostType);
            } else if (attachmentCount == ChatConstants.chatMediaSpanCount && intent.hasExtra(ChatConstants.linkMessageType)) {
                sharedText = intent.getStringExtra(ChatConstants.linkMessageType);
            }
        }
        return true;
    }

    private String friendProfileName() {
        UserHelper helper = UserHelper.getInstance(App.getContext());
        if (helper.hasProfile(friendId)) {
            return helper.getFriendProfile(friendId).getFullName();
        }
        return "";
    }

    private void setupViews() {
        friendNameView = findViewById(R.id.friendName);
        presenceView = findViewById(R.id.presence_status_tv);
        unreadCounterView = findViewById(R.id.notification_counter);
        friendImage = findViewById(R.id.userImage_second);
        findViewById(R.id.group_log_profile_img).setVisibility(View.GONE);
        findViewById(R.id.group_chat_mute_panel).setVisibility(View.GONE);
        friendImage.setVisibility(View.VISIBLE);
        friendImage.setOnClickListener(this);
        friendNameView.setOnClickListener(this);
        unreadCounterView.setOnClickListener(this);
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.chat_call_friend).setOnClickListener(this);
        findViewById(R.id.chat_video_friend).setOnClickListener(this);
        findViewById(R.id.chat_settings_friend).setOnClickListener(this);
        friendChatReceiver = new FriendChatReceiver(typingDotsView, typingAnimation, uiHandler);
        chatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                operateKeybCameraEmoPopupStatus();
                hideSearchEditText(true);
                return false;
            }
        });
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                if (len >= 32000) {
                    Toast.makeText(App.getContext(), getString(R.string.chat_exceed_character_text), Toast.LENGTH_SHORT).show();
                } else if (len > 0) {
                    // Typing packets are sent at most once a second, on the first character or
                    // after the text moved by 5 characters.
                    if (len == 1 || Math.abs(len - pendingScrollPosition) >= 5) {
                        long now = System.currentTimeMillis();
                        if (now - lastActivityTime >= 1000) {
                            pendingScrollPosition = len;
                            lastActivityTime = now;
                            ChatManager.getInstance().sendFriendTypingPacket(userId, friendId);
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
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new HistoryLoaderThread().start();
            }
        });
        collapseEditText();
    }

    private void initChat() {
        chatAdapter = new ChatAdapter(this);
        SingleChatMessageQueue.getInstance().setDataOnStart(friendId, this, chatAdapter);
        updateToolbar("", 0, 0, 0);
        registerFriend();
        String draft = ChatSettings.getNotSentMessage(friendId);
        if (!TextUtils.isEmpty(draft)) {
            messageEditText.setTextForEditable(draft);
            messageEditText.setSelection(draft.length());
        }
        setRecentChatLayout(true);
        if (attachmentCount == ChatConstants.chatMediaColumns && currentMessage != null) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendForwardMessage();
                }
            }, 1000);
        } else if (attachmentCount == ChatConstants.chatMediaSpanCount && mediaItems != null && mediaItems.size() > 0) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadImageVideo(mediaItems);
                }
            }, 1000);
        } else if (attachmentCount == ChatConstants.chatMediaSpanCount && !TextUtils.isEmpty(sharedText)) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // a post's link shared from the feed goes out as a typed link does (type 5, with its
                    // preview), a post's text as a text message
                    if (UrlUtils.getFirstMathedUrl(sharedText) != null) {
                        isSendingLink = true;
                        parseMetaData(sharedText, prepareMessageView(5, sharedText, true));
                    } else {
                        sendChatToServer(prepareMessageView(EmoticonHelper.hasEmoticon(sharedText) ? 3 : 2, sharedText, false));
                    }
                }
            }, 1000);
        }
        ChatUtils.setImageWithAnimWithBitmap(parentBgImage, ChatSettings.getChatBg(friendId), R.drawable.select_chat_background_white);
    }

    /**
     * A registered friend chat shows the friend's state at once; otherwise an auth request starts
     * the registration, answered through the chat events.
     */
    private void registerFriend() {
        if (ChatManager.getInstance().isRegisterFriend(userId, friendId)) {
            FriendInformation information = ChatManager.getInstance().getFriendInformation(userId, friendId);
            if (information != null && information.getFriendStatus() == 2) {
                updateToolbar(SessionState.sessionStatus, 2, 1, information.getFriendDeviceType());
            }
        } else if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            ChatUtils.sendAuthReguestForFriendChat(friendId, logTag, userId);
        } else {
            Toast.makeText(App.getContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Title bar: name, picture and presence text (status, e.g. "Active"; empty hides it).
     */
    public void updateToolbar(String status, int friendStatus, int moodStatus, int deviceType) {
        friendNameView.setText(friendName);
        UserHelper helper = UserHelper.getInstance(App.getContext());
        Profile profile;
        if (helper.hasProfile(friendId)) {
            profile = helper.getFriendProfile(friendId);
        } else {
            profile = new Profile();
            profile.setFirstName(friendName);
            profile.setUserTableId(friendId);
        }
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), friendImage,
                profile.getProfileImageCropWithProperCheck(), profile.getFullName(), profile.getProfileColor());
        if (TextUtils.isEmpty(status)) {
            presenceView.setVisibility(View.GONE);
        } else {
            presenceView.setVisibility(View.VISIBLE);
            presenceView.setText(status);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // List

    /**
     * Loads the newest 50 stored messages into the list.
     */
    public void setRecentChatLayout(final boolean isFirstLoad) {
        final int size = chatSmsDatabase.getTotalRecords(friendId, userId);
        historyCount = size;
        if (size >= 50) {
            previousScreenMode = 50;
            screenMode = size - 50;
        } else {
            previousScreenMode = size;
            screenMode = 0;
        }
        observers = chatSmsDatabase.getFriendChatHistory(friendId, screenMode, previousScreenMode, this, userId);
        if (observers == null) {
            observers = new Vector<>();
        }
        prepareAdaperViwableMessage();
        // this load's own lists: a load from another thread starts new ones meanwhile
        final ArrayList<ChatMessageDTO> downloads = pendingDownloads;
        final ArrayList<MessageViewCreatorBase> emoticons = pendingEmoticons;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.setData(observers, chatRecyclerView, true);
                chatRecyclerView.setAdapter(chatAdapter);
                SingleChatMessageQueue.getInstance().setData(observers);
                scrollMyListViewToBottom();
                removeNotification();
                for (ChatMessageDTO dto : downloads) {
                    startRedownloading(dto, 0);
                }
                for (MessageViewCreatorBase creator : emoticons) {
                    EmoticonMessageHelper helper = new EmoticonMessageHelper();
                    helper.setDownLoadStateLisenar(SingleFriendChatActivity.this);
                    helper.downLoadFile(creator);
                }
                if (isFirstLoad) {
                    sendSearchandseenReq();
                }
            }
        });
    }

    public void onUpdateChatRecentLayout() {
        setRecentChatLayout(false);
    }

    public void prepareAdaperViwableMessage() {
        pendingDownloads = new ArrayList<>();
        pendingEmoticons = new ArrayList<>();
        ChatUtils.updateSectionItemFromAdapter(observers);
        int seenPosition = ChatMessageFactory.getLastSeenPosition(observers);
        int deliveredPosition = ChatMessageFactory.getLastDeliveredPosition(observers, seenPosition);
        for (int i = 0; i < observers.size(); i++) {
            ChatMessageItem msg = observers.get(i);
            msg.setPosition_on_adapter(i);
            msg.getmMessageContent().setPosition_on_adapter(i);
            msg.setLast_seen_postion(seenPosition);
            msg.setLast_delivered_postion(deliveredPosition);
            if (msg.getmMessageContent().isUserSendar()) {
                MessageViewFactory.setMessageStatus(msg, observers.size());
            }
            if (msg.isNeedtoStartDownload()) {
                pendingDownloads.add(msg.getMessageDTO());
            }
            if (msg.getmMessageContent().isNeedtoStartEmoProcess()) {
                pendingEmoticons.add(msg.getmMessageContent());
            }
            if (msg.getMessageDTO().getUserId() != userId) {
                ChatMessageFactory.setFriendFirstItem(observers, msg, i);
            } else {
                ChatMessageFactory.setUserFirstItem(observers, msg, i);
            }
        }
    }

    /**
     * A row whose DTO was rebuilt without its full data (edited or deleted elsewhere) is redrawn
     * from the stored message.
     */
    public void notifyMultiMessageWithoutPopulatingFullData(ChatMessageDTO messageDTO) {
        if (observers == null) {
            return;
        }
        for (ChatMessageItem item : observers) {
            if (item.getMessageDTO().getPacketID() != null && item.getMessageDTO().getPacketID().equals(messageDTO.getPacketID())) {
                item.setMessageDTO(messageDTO);
                item.createBaseMessage();
                item.setmOperationTipe(6);
                SingleChatMessageQueue.getInstance().add(item);
            }
        }
        SingleChatMessageQueue.getInstance().startProcess();
    }

    public void scrollMyListViewToBottom() {
        if (chatAdapter == null || chatRecyclerView == null) {
            return;
        }
        layoutManager.setScrollEnabled(true);
        chatRecyclerView.setClipToPadding(true);
        chatRecyclerView.getLayoutManager().smoothScrollToPosition(chatRecyclerView, null, Math.max(0, chatAdapter.getCount() - 1));
        newMessageIndicator.setVisibility(View.GONE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatRecyclerView.setClipToPadding(false);
            }
        }, 500);
    }

    public void notifyChatClassForOperation() {
        ChatMessageItem item = new ChatMessageItem();
        item.setmOperationTipe(7);
        SingleChatMessageQueue.getInstance().add(item);
        SingleChatMessageQueue.getInstance().startProcess();
    }

    @Override
    public void calNotifyDataSet() {
        if (chatAdapter != null) {
            notifyChatClassForOperation();
        }
    }

    /**
     * A secret message that was seen counts down in SecretMessageThread: a received one then
     * leaves the list and the database (its file is deleted), a sent one shows as disappeared.
     */
    public void deleteSecrateMessage(ChatMessageItem item) {
        if (item.getMessageDTO().getUserId() == userId) {
            SecretMessageThread.getInstance().addSenderSecretMessage(item, userId);
        } else {
            SecretMessageThread.getInstance().addReceiverSecretMessage(item, userId);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Sending

    private ChatMessageDTO createLocalMessage(int messageType, String message, boolean isNotifyEmoticon) {
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(userId);
        ChatMessageDTO dto = new ChatMessageDTO();
        dto.setPacketType(6);
        dto.setMessageType(messageType);
        dto.setFriendId(friendId);
        dto.setUserId(userId);
        dto.setMessage(message);
        dto.setPacketID(packetTimeId.getPacketId());
        dto.setMessageStatus(102);
        if (ChatSettings.isSecretTimerVisible(friendId, logTag)) {
            dto.setSecretVisibilityOrActivityType(true);
        }
        dto.setMessageDate(packetTimeId.getTime1970());
        dto.setTimeout(0);
        addUserMessage(dto, isNotifyEmoticon);
        SingleChatMessageQueue.getInstance().startProcess();
        return dto;
    }

    @Override
    protected ChatMessageDTO prepareMessageView(int messageType, String message, boolean isEmoticonProcess) {
        return createLocalMessage(messageType, message, isEmoticonProcess);
    }

    public void addUserMessage(ChatMessageDTO messageDTO, boolean isNotifyEmoticon) {
        chatSmsDatabase.addFriendHistory(messageDTO, userId);
        if (observers == null) {
            observers = new Vector<>();
            SingleChatMessageQueue.getInstance().setData(observers);
        }
        if (observers.size() > 0) {
            ChatMessageItem last = observers.lastElement();
            messageDTO.setAdapterHeaderId(last.getMessageDTO().getAdapterHeaderId());
            messageDTO.setAdapterHeaderText(last.getMessageDTO().getAdapterHeaderText());
        }
        ChatMessageItem item = ChatMessageFactory.makeFriendChatMessageBridge(messageDTO, this, userId);
        item.setmOperationTipe(3);
        SingleChatMessageQueue.getInstance().addHistory(item);
    }

    @Override
    public void sendChatToServer(ChatMessageDTO messageDTO) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (messageDTO.getPacketType() == 64) {
                ChatManager.getInstance().sendEditSingleChat(messageDTO, userId);
            } else {
                ChatManager.getInstance().sendSingleChat(messageDTO, userId);
            }
        } else {
            markNotSent(messageDTO);
        }
        if (messageDTO.getMessageType() == 3) {
            sendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Offline: status 104 in the database and on the row, or queued until the row appears.
     */
    private void markNotSent(ChatMessageDTO messageDTO) {
        chatSmsDatabase.updateFriendChatTable(messageDTO.getPacketID(), 104);
        ChatMessageItem probe = new ChatMessageItem();
        probe.setMessageDTO(messageDTO);
        int position = MessageListHelper.getIndexOfMessageOnVector(probe, observers);
        if (position != -1) {
            observers.get(position).getMessageDTO().setMessageStatus(104);
            observers.get(position).setmOperationTipe(4);
            SingleChatMessageQueue.getInstance().add(observers.get(position));
            SingleChatMessageQueue.getInstance().startProcess();
        } else {
            messageDTO.setMessageStatus(104);
            probe.setmOperationTipe(4);
            SingleChatMessageQueue.getInstance().addPendingUpdateList(probe);
        }
    }

    @Override
    public void sendLinkMessage(int messageType, String message, ChatMessageDTO messageDTO) {
        messageDTO.setMessage(message);
        messageDTO.setMessageType(messageType);
        chatSmsDatabase.addFriendHistory(messageDTO, userId);
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (messageDTO.getPacketType() == 64) {
                ChatManager.getInstance().sendEditSingleChat(messageDTO, userId);
            } else {
                ChatManager.getInstance().sendSingleChat(messageDTO, userId);
            }
            ChatMessageItem probe = new ChatMessageItem();
            probe.setMessageDTO(messageDTO);
            int position = MessageListHelper.getIndexOfMessageOnVector(probe, observers);
            if (position != -1) {
                observers.get(position).createBaseMessage();
                observers.get(position).setmOperationTipe(6);
                SingleChatMessageQueue.getInstance().add(observers.get(position));
                SingleChatMessageQueue.getInstance().startProcess();
            }
        } else {
            markNotSent(messageDTO);
        }
        isSendingLink = false;
    }

    public void resendLink(String link, ChatMessageDTO messageDTO) {
        parseMetaData(link, messageDTO);
    }

    private void sendTypedMessage() {
        String message = messageEditText.getText().toString().trim().concat(" ");
        linkText = message;
        if (message.trim().length() == 0) {
            Toast.makeText(App.getContext(), getString(R.string.enter_message), Toast.LENGTH_SHORT).show();
            return;
        }
        int messageType = EmoticonHelper.hasEmoticon(message) ? 3 : 2;
        String url = UrlUtils.getFirstMathedUrl(message);
        if (url == null) {
            if (currentMode == 2) {
                sendEditedText(message, messageType);
                currentMode = 1;
            } else {
                sendChatToServer(prepareMessageView(messageType, message, false));
            }
        } else if (!isSendingLink) {
            ChatMessageDTO localMessage;
            if (currentMode == 2 && selectedMessage != null) {
                localMessage = selectedMessage;
                localMessage.setPacketType(64);
                localMessage.setMessage(message);
                currentMode = 1;
            } else {
                localMessage = prepareMessageView(5, message, true);
            }
            isSendingLink = true;
            parseMetaData(message, localMessage);
        } else {
            Toast.makeText(App.getContext(), getString(R.string.wait_link_message), Toast.LENGTH_LONG).show();
        }
        messageEditText.setText("");
    }

    private void sendEditedText(String message, int messageType) {
        if (selectedMessage == null) {
            return;
        }
        if (message.equals(selectedMessage.getMessage())) {
            Toast.makeText(App.getContext(), getString(R.string.enter_different_message), Toast.LENGTH_SHORT).show();
            return;
        }
        selectedMessage.setMessage(message);
        selectedMessage.setPacketType(64);
        selectedMessage.setMessageType(messageType);
        sendChatToServer(selectedMessage);
        chatSmsDatabase.addFriendHistory(selectedMessage, userId);
        for (ChatMessageItem item : observers) {
            if (item.getMessageDTO().getPacketID().equals(selectedMessage.getPacketID())) {
                item.createBaseMessage();
                // the row's text is built again from the edited message, as for a friend's edit
                EmoticonMessageHelper helper = new EmoticonMessageHelper();
                helper.setDownLoadStateLisenar(this);
                helper.downLoadFile(item.getmMessageContent());
                item.setmOperationTipe(6);
                SingleChatMessageQueue.getInstance().add(item);
                SingleChatMessageQueue.getInstance().startProcess();
                break;
            }
        }
    }

    public void sendForwardMessage() {
        ArrayList<ChatMessageDTO> list = currentMessage.getMessageList();
        if (list == null) {
            list = new ArrayList<>();
            list.add(currentMessage);
        }
        for (ChatMessageDTO source : list) {
            ChatMessageDTO copy = prepareMessageView(source.getMessageType(), source.getMessage(), false);
            if (source.getMessageType() == 7 || source.getMessageType() == 8 || source.getMessageType() == 9
                    || source.getMessageType() == 10 || source.getMessageType() == 23) {
                copy.setRemoteUrl(source.getRemoteUrl());
                copy.setFile_down_status(source.getFile_down_status());
                chatSmsDatabase.addFriendHistory(copy, userId);
            }
            sendChatToServer(copy);
        }
    }

    public void sendTenorMessage(String tenorMessage) {
        searchEditText.setText("");
        messageEditText.setText("");
        sendChatToServer(prepareMessageView(25, tenorMessage, false));
    }

    public void sendYoutubeMessage(String youtubeMessage) {
        searchEditText.setText("");
        messageEditText.setText("");
        sendChatToServer(prepareMessageView(26, youtubeMessage, false));
    }

    public void uploadImageVideo(ArrayList<ImageDisplayInfo> items) {
        new MultimediaSender().setData(this, items, friendId, userId);
    }

    // ---------------------------------------------------------------------------------------------
    // Seen

    public void sendSearchandseenReq() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchAndSendSeenRequest();
            }
        }).start();
    }

    /**
     * Marks the unread messages of the friend as read and sends one seen packet for them.
     */
    private void searchAndSendSeenRequest() {
        Vector<ChatMessageDTO> unread = chatSmsDatabase.getUnreadMessageList(friendId, userId);
        if (observers == null || observers.isEmpty()) {
            return;
        }
        ArrayList<SeenPacketDTO> seenList = new ArrayList<>();
        ArrayList<ChatMessageItem> unreadItems = new ArrayList<>();
        for (ChatMessageItem item : observers) {
            ChatMessageDTO dto = item.getMessageDTO();
            boolean isUnread = dto.getReadStatus() == ChatConstants.MESSAGE_UNREAD;
            if (!isUnread && unread != null) {
                for (ChatMessageDTO u : unread) {
                    if (u.getPacketID() != null && u.getPacketID().equals(dto.getPacketID())) {
                        isUnread = true;
                        dto.setReadStatus(ChatConstants.MESSAGE_UNREAD);
                        break;
                    }
                }
            }
            if (isUnread) {
                unreadItems.add(item);
                chatSmsDatabase.updateFriendChatReadStatus(dto.getPacketID(), ChatConstants.MESSAGE_READ);
            }
            if (dto.getUserId() == friendId && dto.getMessageStatus() != 3 && dto.getTimeout() == 0
                    && ChatUtils.isFeasibleMessageTypeToSendSeen(dto.getMessageType())) {
                dto.setMessageStatus(3);
                SeenPacketDTO seen = new SeenPacketDTO();
                seen.setPacketId(dto.getPacketID());
                seen.setMessageStatus(3);
                seen.setMessageDate(dto.getMessageDate());
                seenList.add(seen);
            }
        }
        if (!seenList.isEmpty() && NetworkUtils.isConnectedToInternet(App.getContext())) {
            ChatManager.getInstance().sendSeenPacket(friendId, userId, seenList, new ArrayList<String>(), "");
        }
        if (!unreadItems.isEmpty()) {
            SingleChatMessageQueue.getInstance().setUnreadMessage(unreadItems);
        }
    }

    @Override
    public void sendSeenRequestFromBottom() {
        if (ChatUtils.isKeyguardLocked() || !isResumed || observers == null) {
            return;
        }
        ArrayList<SeenPacketDTO> seenList = new ArrayList<>();
        for (int i = observers.size() - 1; i >= 0; i--) {
            ChatMessageDTO dto = observers.get(i).getMessageDTO();
            if (dto.getUserId() != friendId) {
                continue;
            }
            if (dto.getMessageStatus() == 3 || !ChatUtils.isFeasibleMessageTypeToSendSeen(dto.getMessageType())) {
                break;
            }
            dto.setMessageStatus(3);
            chatSmsDatabase.updateFriendChatTable(dto.getPacketID(), 3);
            SeenPacketDTO seen = new SeenPacketDTO();
            seen.setPacketId(dto.getPacketID());
            seen.setMessageStatus(3);
            seen.setMessageDate(dto.getMessageDate());
            seenList.add(seen);
        }
        if (!seenList.isEmpty() && NetworkUtils.isConnectedToInternet(App.getContext())) {
            ChatManager.getInstance().sendSeenPacket(friendId, userId, seenList, new ArrayList<String>(), "");
        }
    }

    @Override
    public void SendSeenReq(ChatMessageDTO chatMessage) {
        if (chatMessage != null) {
            sendSeenRequestFromBottom();
        }
    }

    protected void removeNotification() {
        if (ChatCounterStore.getInstance().containsKey(userId, friendId)) {
            ChatManager.getInstance().sendFriendChatMarkAsRead(friendId, userId);
            ChatCounterStore.getInstance().remove(userId, friendId);
        }
        updateUnreadBadge();
        if (ChatCache.friendStatusMap.containsKey(friendId)) {
            NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(ChatCache.friendStatusMap.get(friendId));
            }
            ChatCache.friendPacketIds.remove(friendId);
            ChatCache.friendMessages.remove(friendId);
        }
    }

    private void updateUnreadBadge() {
        int number = ChatCounterStore.getInstance().size(userId);
        if (number > 0) {
            unreadCounterView.setVisibility(View.VISIBLE);
            unreadCounterView.setText(String.valueOf(number));
        } else {
            unreadCounterView.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Selection

    @Override
    public void highlightChat(ChatMessageDTO clickedMessage) {
        if (clickedMessage == null) {
            return;
        }
        if (emoticonCameraView.isVirtualKeyboardShown()) {
            emoticonCameraView.hideVirtualKeyboard(false);
        } else {
            SoftInputUtils.hideSoftInput(App.getContext(), messageEditText);
        }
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
        MessageSelectionHelper.highlightSingleChat(this, this, observers, messageEditText, selectedMessage, userId);
        notifyChatClassForOperation();
    }

    public void removeSelection() {
        for (ChatMessageDTO message : pendingMessages) {
            message.setIsSelected(false);
        }
        findViewById(R.id.rl_select).setVisibility(View.GONE);
        findViewById(R.id.ll_normal).setVisibility(View.VISIBLE);
        ChatConstants.isChatEditing = false;
        pendingMessages.clear();
        notifyChatClassForOperation();
    }

    public void addAsFavorite() {
        for (ChatMessageItem item : observers) {
            ChatMessageDTO dto = item.getMessageDTO();
            if (dto.getIsSelected() && (dto.getMessageType() == 2 || dto.getMessageType() == 3 || dto.getMessageType() == 5)) {
                chatSmsDatabase.updateFriendChatFavoriteStatus(dto.getPacketID(), true);
                dto.setFavorite(true);
                item.setmOperationTipe(7);
                SingleChatMessageQueue.getInstance().add(item);
            }
        }
        SingleChatMessageQueue.getInstance().startProcess();
    }

    public void showDeleteDialog() {
        DeleteMessageDialog dialog = new DeviceDeleteDialog(userId);
        dialog.setmIsGroupMsz(false);
        dialog.crateDialog(this);
        dialog.setBothDeviceVisibility(new MessageListHelper().getBothDeviceVisibilty(observers));
    }

    private ArrayList<ChatMessageDTO> collectSelectedMessages() {
        ArrayList<ChatMessageDTO> list = new ArrayList<>();
        for (ChatMessageItem item : observers) {
            ChatMessageDTO dto = item.getMessageDTO();
            if (dto.getIsSelected()) {
                list.add(dto);
                if (dto.getFile_down_status() == 13 || dto.getFile_down_status() == 14) {
                    ChatManager.getInstance().cancelFriendUploadFile(dto.getPacketID());
                }
                item.setmOperationTipe(2);
                SingleChatMessageQueue.getInstance().addRemovedList(item);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Events

    @Override
    public void onChatReceive(int actionType, ChatMessageDTO messageDTO) {
        if (friendChatReceiver != null) {
            friendChatReceiver.onChatReceive(actionType, messageDTO, observers, friendId, this, chatAdapter, userId);
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
    }

    @Override
    public void onLocalDataReceived(int actionType, final Object object) {
        switch (actionType) {
            case 6005:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUnreadBadge();
                    }
                });
                break;
            case 6008:
                if (!(Boolean) object) {
                    ChatHistoryRequests.sendFriendHistoryDownRequest(friendId, userId);
                }
                break;
            case 6021:
                String packetId = (String) object;
                for (ChatMessageItem item : observers) {
                    if (item.getMessageDTO().getPacketID().equalsIgnoreCase(packetId)) {
                        item.getMessageDTO().setFavorite(false);
                        item.setmOperationTipe(7);
                        SingleChatMessageQueue.getInstance().add(item);
                        SingleChatMessageQueue.getInstance().startProcess();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Deletes asked for by the selection bar and the delete dialog (1013-1016), cancel (1027).
     */
    @Override
    public void onReceivedAction(int action, Object object) {
        switch (action) {
            case 1013:
            case 1014: {
                ChatMessageDTO dto = (ChatMessageDTO) object;
                if (dto.getTagId() == 0) {
                    ArrayList<ChatMessageDTO> list = new ArrayList<>();
                    list.add(dto);
                    if (action == 1014) {
                        MessageSelectionHelper.removeMessageFromVectorAndNotify(observers, dto.getPacketID(), true);
                    }
                    MessageSelectionHelper.deleteFriendChat(list, userId, friendId, action == 1014 ? 1 : 2);
                }
                break;
            }
            case 1015:
                MessageSelectionHelper.deleteFriendChat(collectSelectedMessages(), userId, friendId, 2);
                removeSelection();
                break;
            case 1016:
                MessageSelectionHelper.deleteFriendChat(collectSelectedMessages(), userId, friendId, 1);
                removeSelection();
                break;
            case 1027:
                removeSelection();
                break;
        }
    }

    public void notifyFriendChatBlock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageEditText.setEnabled(false);
                sendButton.setEnabled(false);
            }
        });
    }

    public void notifyFriendChatUnblock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageEditText.setEnabled(true);
                sendButton.setEnabled(true);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Clicks

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBtn:
            case R.id.image_video_count:
                if (videoCountText.getVisibility() == View.VISIBLE && galleryFragment != null) {
                    galleryFragment.onClickSendBtn();
                    resetSendBtn();
                } else {
                    sendTypedMessage();
                }
                break;
            case R.id.back_button:
            case R.id.notification_counter:
                onBackPressed();
                break;
            case R.id.friendName:
            case R.id.userImage_second:
                ChatUtils.openFriendProfile(this, friendId, friendName, "", 1);
                break;
            case R.id.chat_call_friend:
                CallStarter.startFriendCallActivity(friendId, friendName, this);
                break;
            case R.id.chat_video_friend:
                CallStarter.startVideoCall(friendId, friendName, this);
                break;
            case R.id.chat_settings_friend: {
                Intent intent = new Intent(this, SingleChatSettingsActivity.class);
                intent.putExtra("friendId", friendId);
                intent.putExtra("current_sender", userId);
                intent.putExtra("friend_name", friendName);
                startActivity(intent);
                break;
            }
            case R.id.tv_unread:
                scrollMyListViewToBottom();
                break;
            case R.id.image_view_sticker:
                setSelectedImage(stickerButton);
                hideSearchEditText(true);
                addStickerFragment();
                bannerDetailTitle.setBundleData(this);
                emoticonCameraView.openEmoticonCameraView();
                break;
            case R.id.image_view_gif:
                setSelectedImage(gifButton);
                showSearchEditText();
                addGifViewFragment();
                emoticonCameraView.openEmoticonCameraView();
                break;
            case R.id.image_view_gallery:
                setSelectedImage(galleryButton);
                hideSearchEditText(true);
                if (PermissionUtils.check_READ_EXTERNAL_STORAGE_Permission(this)) {
                    addGalleryFragment();
                    galleryFragment.setBundleData(friendId, friendName, true, true);
                    emoticonCameraView.openEmoticonCameraView();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                }
                break;
            case R.id.image_view_location:
                setSelectedImage(locationButton);
                onClickMultimedia(1004, null);
                break;
            case R.id.image_view_contact:
                setSelectedImage(contactButton);
                onClickMultimedia(1028, null);
                break;
            case R.id.image_view_video:
                setSelectedImage(videoButton);
                if (PermissionUtils.check_CAMERA_Permission(this) && PermissionUtils.check_RECORD_AUDIO_Permission(this)) {
                    Intent intent = new Intent(this, SendVideoPhotoActivity.class);
                    intent.putExtra("CallingFrom", 1);
                    intent.putExtra("friendId", friendId);
                    intent.putExtra("friend_name", friendName);
                    startActivityForResult(intent, 1112);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 7);
                }
                break;
            case R.id.image_view_audio:
                setSelectedImage(audioButton);
                if (PermissionUtils.check_RECORD_AUDIO_Permission(this)) {
                    addAudioSendFragment();
                    audioFragment.setBundleData(this);
                    emoticonCameraView.openEmoticonCameraView();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                }
                break;
            case R.id.image_view_clear_text:
                hideSearchEditText(true);
                searchEditText.setText("");
                break;
            case R.id.gifSearchBtn:
                onSearchBtnClicked();
                break;
        }
    }

    @Override
    public void onClickMultimedia(int type, Object object) {
        switch (type) {
            case 1003: {
                StickerItem record = (StickerItem) object;
                int duration = (int) (record.getTimeDiff() / 1000);
                new MultimediaSender().setAudioData(this, 0, record.getFilePath(), duration, friendId, userId);
                break;
            }
            case 1009: {
                StickerItem sticker = (StickerItem) object;
                if (sticker.getStickerType() == 0) {
                    messageEditText.addEmoticon(sticker.getSymbol(), true);
                } else {
                    sendSticker(sticker.getSymbol());
                }
                break;
            }
            default:
                super.onClickMultimedia(type, object);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0 || data == null) {
            return;
        }
        if (requestCode == 1112) {
            uploadImageVideo((ArrayList<ImageDisplayInfo>) data.getSerializableExtra("imgPaths"));
            resetSendBtn();
        } else if (requestCode == 1124) {
            PlaceResult result = (PlaceResult) data.getSerializableExtra("result");
            float lat = (float) result.getLat();
            float lng = (float) result.getLon();
            if (lat != 0 || lng != 0) {
                String name = result.getPlaceName() == null
                        ? UserHelper.getInstance(App.getContext()).getUserProfile().getFirstName() + "'s location"
                        : result.getPlaceName();
                sendChatToServer(prepareMessageView(4, ChatHelper.getLocationJsonString(lat, lng, name), false));
            }
        } else if (requestCode == 1132) {
            ArrayList<String> contacts = data.getStringArrayListExtra("c_m_list");
            if (contacts != null) {
                for (String contact : contacts) {
                    sendChatToServer(prepareMessageView(12, contact, false));
                }
            }
        }
    }

    public void operateKeybCameraEmoPopupStatus() {
        if (emoticonCameraView.isVirtualKeyboardShown()) {
            emoticonCameraView.hideVirtualKeyboard(false);
        } else {
            SoftInputUtils.hideSoftInput(App.getContext(), messageEditText);
        }
        setSelectedImage(null);
    }

    @Override
    public void onBackPressed() {
        if (emoticonCameraView.isVirtualKeyboardShown()) {
            emoticonCameraView.hideVirtualKeyboard(false);
            return;
        }
        AudioMessageViewCreator.stopMediaPlayerAtOnDestroy(friendId);
        if (isTaskRoot()) {
            HomeActivity.startProfileActivityFromChat(this);
        }
        super.onBackPressed();
    }

    public void destroyAudioFragment() {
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
        bannerDetailTitle = null;
        removeFragment("sticker_fragment");
    }

    // ---------------------------------------------------------------------------------------------
    // MessageActionListener

    public void DownLoadStateChange(ChatMessageDTO messageDTO) {
        chatSmsDatabase.addFriendHistory(messageDTO, userId);
        if (observers == null) {
            return;
        }
        for (int i = observers.size() - 1; i >= 0; i--) {
            ChatMessageDTO dto = observers.get(i).getMessageDTO();
            if (dto.getPacketID() != null && dto.getPacketID().equals(messageDTO.getPacketID())) {
                observers.get(i).setMessageDTO(messageDTO);
                observers.get(i).createBaseMessage();
            }
        }
        notifyChatClassForOperation();
    }

    /**
     * value 0 starts (or accepts) the download, 1 only redraws, 2 retries a download.
     */
    @Override
    public void startRedownloading(ChatMessageDTO messageDTO, int value) {
        if (value == 1) {
            DownLoadStateChange(messageDTO);
            return;
        }
        boolean downloadable = messageDTO.getRemoteUrl() != null
                && messageDTO.getFile_down_status() != 17 && messageDTO.getFile_down_status() != 18;
        if (downloadable) {
            // Sender first; the last argument is the receiving owner.
            boolean started = ChatManager.getInstance().strtDownloadFriendChatFile(messageDTO.getUserId(),
                    MessageViewFactory.getOnlyUrlFromMessage(messageDTO.getRemoteUrl()), messageDTO.getMessageType(),
                    messageDTO.getPacketID(), 0, userId);
            messageDTO.setFile_down_status(started ? 4 : 20);
        } else if (value == 0) {
            messageDTO.setFile_down_status(ChatManager.getInstance().acceptChatMedia(messageDTO.getPacketID()) ? 12 : 15);
        } else {
            return;
        }
        DownLoadStateChange(messageDTO);
    }

    @Override
    public void startCancelUploading(ChatMessageDTO chatMessageDTO) {
        ChatManager.getInstance().cancelFriendUploadFile(chatMessageDTO.getPacketID());
    }

    @Override
    public void startCancelDownLoading(ChatMessageDTO chatMessageDTO) {
        ChatManager.getInstance().cancelFriendDownloadFile(chatMessageDTO.getPacketID());
    }

    @Override
    public void updateMessageInDb(ChatMessageDTO chatMessageDTO) {
        chatSmsDatabase.addFriendHistory(chatMessageDTO, userId);
    }

    @Override
    public void resendImage(ChatMessageDTO chatMessageDTO) {
        MessageSelectionHelper.resendImage(chatMessageDTO, observers, this, chatAdapter, userId, friendId);
    }

    @Override
    public void viewImage(ChatMessageDTO dto) {
        ArrayList<ChatMessageDTO> messages = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (ChatMessageItem item : observers) {
            ChatMessageDTO m = item.getMessageDTO();
            if ((m.getMessageType() == 7 || m.getMessageType() == 10) && m.getTimeout() == 0
                    && (m.getFile_down_status() == 2 || (m.getUserId() == userId && m.getFile_down_status() == 7))
                    && m.getMessage() != null) {
                messages.add(m);
                paths.add(m.getMessage());
                ids.add(m.getPacketID());
            }
        }
        int position = paths.indexOf(dto.getMessage());
        if (position < 0) {
            Toast.makeText(App.getContext(), "Please wait while downloading image...", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ChatImageSharingActivity.class);
        intent.putExtra("ImagePathList", paths);
        intent.putExtra("packet_id_list", ids);
        intent.putExtra("key_message_vector", messages);
        intent.putExtra("position", position);
        intent.putExtra("CallingFrom", 1);
        startActivity(intent);
    }

    @Override
    public void startMainProfile(long frndTableId) {
        ChatUtils.openFriendProfile(this, frndTableId, "", "", 1);
    }

    @Override
    public void startGiftActivity() {
        GiveGiftActivity.startActivity(this, friendId, friendName);
    }

    /**
     * The call history with the friend, from a call cell.
     */
    @Override
    public void startCallDetailsActivity() {
        Intent intent = new Intent(this, CallLogDetailsActivity.class);
        intent.putExtra(CallUtils.friendUtIdKey, friendId);
        intent.putExtra(CallUtils.fullNameKey, friendName);
        startActivity(intent);
    }

    @Override
    public void setuserProfileImage(MessageViewHolder holder, ChatMessageDTO singleChatMessageDTO) {
        if (holder.senderUserImage == null) {
            return;
        }
        Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
        holder.senderUserImage.setVisibility(View.VISIBLE);
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.senderUserImage,
                profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
    }

    @Override
    public void setFriendProfileImage(MessageViewHolder holder, ChatMessageDTO singleChatMessageDTO) {
        if (holder.receiverUserImage == null) {
            return;
        }
        UserHelper helper = UserHelper.getInstance(App.getContext());
        if (helper.hasProfile(friendId)) {
            Profile profile = helper.getFriendProfile(friendId);
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.receiverUserImage,
                    profile.getProfileImageCropWithProperCheck(), profile.getFullName(), profile.getProfileColor());
        }
    }

    @Override
    public void emoMessageGenerated(MessageViewCreatorBase rootView) {
        if (observers == null) {
            return;
        }
        for (ChatMessageItem item : observers) {
            if (item.getMessageDTO().getPacketID() != null
                    && item.getMessageDTO().getPacketID().equals(rootView.getMessageDTO().getPacketID())) {
                // under the lock the queue's worker rebuilds the row's content under (SingleChatMessageQueue)
                synchronized (item) {
                    item.getmMessageContent().setmMessageSpanned(rootView.getmMessageSpanned());
                }
                notifyChatClassForOperation();
                break;
            }
        }
    }

    @Override
    public void showDetailMessage(ChatMessageDTO detailMsg) {
        MessageInfoDialog infoDialog = new MessageInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", friendId);
        bundle.putLong("timeout", detailMsg.getMessageDate());
        bundle.putString("packet_id", detailMsg.getPacketID());
        infoDialog.setArguments(bundle);
        for (ChatMessageItem item : observers) {
            if (detailMsg.getPacketID().equals(item.getMessageDTO().getPacketID())) {
                infoDialog.setMessageDTO(item);
                break;
            }
        }
        infoDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * A timed message the user has opened counts down (SecretMessageThread) and then leaves the list.
     */
    @Override
    public void deleteTrack(long messageId, ChatMessageDTO detailMsg) {
        if (observers == null) {
            return;
        }
        for (ChatMessageItem item : observers) {
            if (detailMsg.getPacketID() != null && detailMsg.getPacketID().equals(item.getMessageDTO().getPacketID())) {
                deleteSecrateMessage(item);
                break;
            }
        }
    }

    @Override
    public void showGifYoutubeFragment(int callFrom) {
        setSelectedImage(gifButton);
        showSearchEditText();
        if (gifSearchFragment == null) {
            gifSearchFragment = new SearchTabFragment();
            gifSearchFragment.setInitialTab(callFrom == 26 ? 1 : 0);
            attachFragment(fragmentContainerId, gifSearchFragment, "tag_gif_yt");
        } else {
            gifSearchFragment.navigateToTab(callFrom == 26 ? 1 : 0);
        }
        emoticonCameraView.openEmoticonCameraView();
    }

    @Override
    public void showCallLinkify(String url) {
        showCallLinkiFy(url);
    }

    @Override
    public void showWebLinkLinkify(String url, boolean isIncludeGoogleImageSearch) {
        showWebLinkiFy(url, isIncludeGoogleImageSearch);
    }

    @Override
    public void showEmailAddress(String emailAddress) {
        showEmailLinkiFy(emailAddress);
    }

    @Override
    protected void onSetDate() {
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        long previousFriend = friendId;
        if (!readIntent(intent)) {
            return;
        }
        if (previousFriend != friendId) {
            SingleChatMessageQueue.getInstance().destroy();
            if (observers != null) {
                observers.clear();
            }
            pendingMessages.clear();
            initChat();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // the open chat, which ChatNotificationManager posts no notification for
        SessionState.lastActiveTime = friendId + userId;
        sendSearchandseenReq();
        removeNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        SessionState.lastActiveTime = 0;
        operateKeybCameraEmoPopupStatus();
        removeSelection();
    }

    @Override
    protected void onDestroy() {
        try {
            ChatSettings.saveNotSentMessage(friendId, messageEditText.getText().toString().trim());
            AudioMessageViewCreator.stopMediaPlayerAtOnDestroy(friendId);
            PacketQueueProcessor.getInstance().removeActionReceiveListener(messageActionIds, this);
            ActivityListenerRegistry.getInstence().removeActionReceiveListener(localActionIds, this);
            ChatEventListener.getInstance().removeActionReceiveListener(this);
            uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        } finally {
            super.onDestroy();
        }
    }

    /**
     * Pull to refresh pages 10 older stored messages in, or asks the server for older ones.
     */
    private class HistoryLoaderThread extends Thread {
        @Override
        public void run() {
            try {
                pendingHistory = null;
                if (screenMode > 0) {
                    previousScreenMode = Math.min(10, screenMode);
                    screenMode -= previousScreenMode;
                    pendingHistory = chatSmsDatabase.getFriendChatHistory(friendId, screenMode, previousScreenMode, SingleFriendChatActivity.this, userId);
                }
                if (pendingHistory == null || pendingHistory.isEmpty()) {
                    ChatHistoryRequests.sendFriendHistoryUpRequest(friendId, userId);
                } else {
                    for (int i = pendingHistory.size() - 1; i >= 0; i--) {
                        SingleChatMessageQueue.getInstance().addHistory(pendingHistory.elementAt(i));
                    }
                    chatAdapter.clearHeaderCache();
                    SingleChatMessageQueue.getInstance().startProcess();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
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
