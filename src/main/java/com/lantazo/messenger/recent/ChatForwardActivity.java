/*
 * Lets the user pick one or more conversations to forward something to. The payload and its kind
 * come from the launching intent and are handed to three list fragments (recent chats, contacts,
 * groups) before they are paged in a ViewPager with tabs and a search bar. The fragments and the
 * send button share one selection list. The send button either forwards directly to several
 * targets or opens the single chosen chat, while gift and media requests return the chosen target
 * to the caller through sendFromHeader. Views must be bound and the search bar set up before
 * setupViewPager, which touches both.
 */
package com.lantazo.messenger.recent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.ring.ShareHelper;

import app.friends.UserHelper;
import app.chat.ChatLauncher;
import app.chat.FragmentTabAdapter;
import app.chat.ChatUtils;
import app.chat.ChatConstants;
import app.chat.database.ChatDatabase;
import app.prefs.ChatSettings;
import chat.message.ChatMessageDTO;
import chat.ui.ChatTarget;

import java.io.Serializable;
import java.util.ArrayList;
import app.chat.ChatManager;

public class ChatForwardActivity extends LocalizedActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Created anew in setupViewPager and given the forward payload before being paged; the
     * dispatch methods below assume they are non-null.
     */
    ChatLogFragment recentFragment;
    ForwardContactFragment friendFragment;
    ForwardGroupListFragment groupFragment;
    ChatMessageDTO forwardMessage;
    MediaDTO mediaDTO;
    ImageDto imageDTO;
    /**
     * Account the forward is sent from; defaults to the logged-in user's table id when the intent
     * has no "current_sender" extra.
     */
    long currentSenderId;
    /**
     * Stays 0 when the intent carries no forward-type extra, which matches none of the payload
     * branches.
     */
    int forwardType = 0;
    String linkUrl;
    ArrayList<String> imagePaths = new ArrayList<>();
    String feedExtraText;
    private FragmentTabAdapter pagerAdapter;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private TabLayout tabLayout;
    LinearLayout forwardLayout;
    private TextView sendTextView, forwardTitle;
    private EditText searchEditText;
    private LinearLayout searchBar;
    TextView sendLabel;
    ImageView sendButton;
    /**
     * Shared selection of targets; getSelectedForwardDTOList hands out this same list, so changes
     * made through it are what onClick and checkIsSelectedForForward see.
     */
    private ArrayList<ChatTarget> selectedList = new ArrayList<>();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the locale and picks the tab layout for the orientation; orientations other
        // than landscape and portrait leave the tabs as they are. tabLayout is only set once
        // setupViewPager has run.
        super.onConfigurationChanged(newConfig);
        LocaleHelper.onCreate(this);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }

    /**
     * Starts the picker with forward type 3 and request code 3, passing the logged-in user as
     * sender so the result comes back through sendFromHeader.
     */
    public static void startForwardActivityForGift(Activity activity) {
        Intent in = new Intent(activity, ChatForwardActivity.class);
        in.putExtra(ChatConstants.EXTRA_FORWARD_TYPE, 3);
        long currentSender = UserHelper.getInstance(activity).getUserTableId();
        in.putExtra("current_sender", currentSender);
        activity.startActivityForResult(in, 3);
    }

    /**
     * No sender extra is passed, so doOnCreateWorks falls back to the logged-in user's id.
     */
    public static void startForwardActivityForMedia(Activity activity) {
        Intent in = new Intent(activity, ChatForwardActivity.class);
        in.putExtra(ChatConstants.EXTRA_FORWARD_TYPE, ChatConstants.FORWARD_TYPE_MEDIA);
        activity.startActivityForResult(in, 1133);
    }

    /**
     * Linear scan over the selection by receiver id only, so a friend and a group sharing an id
     * both count as selected.
     */
    public boolean checkIsSelectedForForward(long fTableID) {
        for (ChatTarget target : selectedList) {
            if (target.getReceiverId() == fTableID) {
                return true;
            }
        }
        return false;
    }

    protected void doOnCreateWorks(Bundle savedInstanceState) {
        setContentView(R.layout.chat_forward_activity);
        // Only looks the manager up once; setupViewPager uses getSupportFragmentManager directly
        // for the adapter.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        bindViews();
        // Must run before setupViewPager, which shows the search bar and sets its hint for forward
        // type 3.
        setupSearchBar();

        Intent mIntent = getIntent();
        if (mIntent.hasExtra(ChatConstants.EXTRA_FORWARD_TYPE)) {
            forwardType = mIntent.getIntExtra(ChatConstants.EXTRA_FORWARD_TYPE, 0);
        }
        ShareHelper.debugLog("TEST_FORWARD", "mMEssageInformationType>>" + forwardType);

        currentSenderId = mIntent.getLongExtra("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
        if (forwardType == ChatConstants.FORWARD_TYPE_CHAT_MESSAGE) {
            if (mIntent.hasExtra(ChatConstants.EXTRA_CHAT_MESSAGE)) {
                Serializable serializableExtra = mIntent.getSerializableExtra(ChatConstants.EXTRA_CHAT_MESSAGE);
                forwardMessage = (ChatMessageDTO) serializableExtra;
            }
        } else if (forwardType == ChatConstants.FORWARD_TYPE_FEED) {
            if (mIntent.hasExtra(ChatConstants.EXTRA_MEDIA_DTO)) {
                mediaDTO = (MediaDTO) mIntent.getSerializableExtra(ChatConstants.EXTRA_MEDIA_DTO);
            } else if (mIntent.hasExtra(ChatConstants.EXTRA_IMAGE_DTO)) {
                imageDTO = (ImageDto) mIntent.getSerializableExtra(ChatConstants.EXTRA_IMAGE_DTO);
            } else if (mIntent.hasExtra(ChatConstants.EXTRA_FEED_LINK)) {
                linkUrl = mIntent.getStringExtra(ChatConstants.EXTRA_FEED_LINK);
            } else if (mIntent.hasExtra(ChatConstants.EXTRA_FEED_MEDIA_LIST)) {
                imagePaths = mIntent.getStringArrayListExtra(ChatConstants.EXTRA_FEED_MEDIA_LIST);
                feedExtraText = mIntent.getStringExtra(ChatConstants.EXTRA_FEED_TEXT);
            }
        }
        setupViewPager();
    }

    public ArrayList<ChatTarget> getSelectedForwardDTOList() {
        return selectedList;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doOnCreateWorks(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clearing the text fires afterTextChanged, which resets any filter left on the page being
        // shown.
        searchEditText.setText("");
        // Page 0 is the recent list, which has no local search, so the bar and keyboard are
        // hidden; failures while hiding the keyboard are ignored.
        if (position == 0) {
            searchBar.setVisibility(View.GONE);
            try {
                AppUtils.hideKeyboardFromWindow(this, searchEditText);
            } catch (Exception e) {
            }
        } else {
            searchBar.setVisibility(View.VISIBLE);
            // Page 2 is the group list and gets its own hint; every other page uses the general
            // search hint.
            if (position == 2) {
                searchEditText.setHint(getString(R.string.group_hint));
            } else {
                searchEditText.setHint(getString(R.string.search_hint));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void removePadding() {
        // Forwards to the fragment on screen. When forward type 3 pages only the friend fragment
        // it sits at index 0, recentFragment is not added, and the second branch picks
        // friendFragment.
        if (viewPager.getCurrentItem() == 0 && recentFragment.isAdded()) {
            recentFragment.removePadding();
        } else if (viewPager.getCurrentItem() == 1 || (forwardType == 3 && friendFragment.isAdded())) {
            friendFragment.removePadding();
        } else if (viewPager.getCurrentItem() == 2) {
            groupFragment.removePadding();
        }
    }

    public void sendFromHeader(ChatTarget forwardableDTO) {
        // Only gift (type 3) and media requests return a result; for every other type the call
        // does nothing.
        if (forwardType == 3 || forwardType == ChatConstants.FORWARD_TYPE_MEDIA) {
            Intent mIntent = new Intent();
            mIntent.putExtra("forward_dto", forwardableDTO);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        }
    }

    /**
     * Same page-to-fragment routing as removePadding, including the type 3 case where the friend
     * fragment is the only page.
     */
    public void setPaddingRecyclerView() {
        if (viewPager.getCurrentItem() == 0 && recentFragment.isAdded()) {
            recentFragment.setPaddingRecyclerView();
        } else if (viewPager.getCurrentItem() == 1 || (forwardType == 3 && friendFragment.isAdded())) {
            friendFragment.setPaddingRecyclerView();
        } else if (viewPager.getCurrentItem() == 2) {
            groupFragment.setPaddingRecyclerView();
        }
    }

    private void forwardToGroupChat(long sender, long groupId, ChatMessageDTO chatMessageDTO) {
        // Builds a fresh message rather than reusing the original, so it gets its own packet id
        // and timestamp from ChatManager while keeping the original's packet type, message type
        // and text.
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId();
        final ChatMessageDTO chatMessageDTObj = new ChatMessageDTO();
        chatMessageDTObj.setPacketType(chatMessageDTO.getPacketType());
        int messageType = chatMessageDTO.getMessageType();
        chatMessageDTObj.setMessageType(messageType);
        chatMessageDTObj.setUserId(sender);
        chatMessageDTObj.setTagId(groupId);
        chatMessageDTObj.setMessage(chatMessageDTO.getMessage());
        chatMessageDTObj.setPacketID(packetTimeId.getPacketId());
        chatMessageDTObj.setMessageStatus(102);
        chatMessageDTObj.setGroupMessage(true);
        chatMessageDTObj.setMessageDate(packetTimeId.getTime1970());
        // For these message types the remote file location and download state are carried over and
        // the copy is passed to ChatUtils.updateMessageForFile.
        if (messageType == 9 || messageType == 10
                || messageType == 7 || messageType == 23
                || messageType == 8) {
            chatMessageDTObj.setRemoteUrl(chatMessageDTO.getRemoteUrl());
            chatMessageDTObj.setFile_down_status(chatMessageDTO.getFile_down_status());
            ChatUtils.updateMessageForFile(chatMessageDTObj);
        }

        // The copy is written to local group history before it is sent to the server.
        ChatDatabase.getChatSmsDatabaseInstance().addGroupHistory(chatMessageDTObj);
        ChatManager.getInstance().sendGroupChat(ChatUtils.generateServerSendingForwardMessageGroupChat(chatMessageDTObj));
    }

    private void forwardToChatScreen(ChatTarget forwardableDTO) {
        // Chat type 20 opens a single-friend chat with the sender account; any other type opens a
        // group chat. Both receive the forward type and message so the opened screen gets the
        // payload.
        if (forwardableDTO.getChatType() == 20) {
            ChatLauncher.startSingleFriendChatActivityForForward(this, forwardableDTO.getReceiverId(), forwardableDTO.getDisplayName(), false, false, forwardType, forwardMessage, currentSenderId);
        } else {
            ChatLauncher.startGroupChatActivityForForward(this, forwardableDTO.getReceiverId(), false, forwardType, forwardMessage);
        }
    }

    private void forwardToFriendChat(long sender, long receiver, ChatMessageDTO message) {
        // Unlike the group path, the packet id is generated for the given sender.
        final PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(sender);
        final ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
        chatMessageDTO.setPacketType(message.getPacketType());
        int messageType = message.getMessageType();
        chatMessageDTO.setMessageType(messageType);
        chatMessageDTO.setUserId(sender);
        chatMessageDTO.setFriendId(receiver);
        chatMessageDTO.setMessage(message.getMessage());
        chatMessageDTO.setPacketID(packetTimeId.getPacketId());
        chatMessageDTO.setMessageStatus(102);
        // The secret flag is set only when ChatSettings reports the timer as visible for this
        // receiver; the original's timeout is copied either way.
        if (ChatSettings.isSecretTimerVisible(receiver, "forwardSingleChat")) {
            chatMessageDTO.setSecretVisibilityOrActivityType(true);
        }
        chatMessageDTO.setMessageDate(packetTimeId.getTime1970());
        chatMessageDTO.setTimeout(message.getTimeout());
        if (messageType == 9 || messageType == 10
                || messageType == 7 || messageType == 23
                || messageType == 8) {
            chatMessageDTO.setRemoteUrl(message.getRemoteUrl());
            chatMessageDTO.setFile_down_status(message.getFile_down_status());
            ChatUtils.updateMessageForFile(chatMessageDTO);
        }
        // History and sending both use currentSenderId, the account the forward is made from.
        ChatDatabase.getChatSmsDatabaseInstance().addFriendHistory(chatMessageDTO, currentSenderId);
        ChatManager.getInstance().sendSingleChat(ChatUtils.generateServerSendingForwardMessageFriendChat(chatMessageDTO), currentSenderId);
    }

    private void bindViews() {
        forwardLayout = findViewById(R.id.ll_forward);
        sendLabel = findViewById(R.id.tv_send_forward);
        sendButton = findViewById(R.id.iv_send_forward);
        sendTextView = findViewById(R.id.sendTxt);
        // Both views use this activity as listener, and onClick acts only on the
        // R.id.iv_send_forward id.
        sendTextView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.add_friend_ViewPager);
        recentFragment = new ChatLogFragment();
        friendFragment = new ForwardContactFragment();
        groupFragment = new ForwardGroupListFragment();
        // Each fragment receives the same payload; the feed branch checks fields in the order
        // doOnCreateWorks filled them, so at most one kind is set.
        if (forwardType == ChatConstants.FORWARD_TYPE_CHAT_MESSAGE && forwardMessage != null) {
            recentFragment.setForwardMessageIfNecessary(forwardType, forwardMessage, currentSenderId);
            friendFragment.setForwardMessageIfNecessary(forwardType, forwardMessage, currentSenderId);
            groupFragment.setForwardMessageIfNecessary(forwardType, forwardMessage, currentSenderId);
        } else if (forwardType == ChatConstants.FORWARD_TYPE_FEED) {
            if (mediaDTO != null) {
                recentFragment.setForwardMediaDTOIfNecessary(forwardType, mediaDTO, currentSenderId);
                friendFragment.setForwardMediaDTOIfNecessary(forwardType, mediaDTO, currentSenderId);
                groupFragment.setForwardMediaDTOIfNecessary(forwardType, mediaDTO, currentSenderId);
            } else if (imageDTO != null) {
                recentFragment.setForwardImageDTOIfNecessary(forwardType, imageDTO, currentSenderId);
                friendFragment.setForwardImageDTOIfNecessary(forwardType, imageDTO, currentSenderId);
                groupFragment.setForwardImageDTOIfNecessary(forwardType, imageDTO, currentSenderId);
            } else if (linkUrl != null) {
                recentFragment.setForwardLinkMessageFromFeed(forwardType, linkUrl, currentSenderId);
                friendFragment.setForwardLinkMessageFromFeed(forwardType, linkUrl, currentSenderId);
                groupFragment.setForwardLinkMessageFromFeed(forwardType, linkUrl, currentSenderId);
            } else if (imagePaths.size() > 0) {
                recentFragment.setForwardImageVideoMessageFromFeed(forwardType, imagePaths, currentSenderId, feedExtraText);
                friendFragment.setForwardImageVideoMessageFromFeed(forwardType, imagePaths, currentSenderId, feedExtraText);
                groupFragment.setForwardImageVideoMessageFromFeed(forwardType, imagePaths, currentSenderId, feedExtraText);
            }
        } else if (forwardType == 3 || forwardType == ChatConstants.FORWARD_TYPE_MEDIA) {
            recentFragment.setForwardGiftMessageIfNecessary(forwardType, currentSenderId);
            friendFragment.setForwardGiftMessageIfNecessary(forwardType, currentSenderId);
            groupFragment.setForwardGiftMessageIfNecessary(forwardType, currentSenderId);
        }
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        tabLayout = findViewById(R.id.add_friend_tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // This visibility is provisional: the branches below hide the tabs again except for the
        // three-page case.
        if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // Three pages are shown only for the pro app type forwarding from the logged-in user's own
        // account; every other case gets a single recent page with hidden tabs.
        if (AppUtils.isAppTypeRingIdPro() && currentSenderId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
            // A gift pick shows only the friend list, so page routing elsewhere also checks
            // forwardType == 3 to reach friendFragment.
            if (forwardType == 3) {
                tabLayout.setVisibility(View.GONE);
                pagerAdapter.addFragment(friendFragment, getResources().getString(R.string.friend_fragment));
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOffscreenPageLimit(1);
            } else {
                pagerAdapter.addFragment(recentFragment, getResources().getString(R.string.recent_fragment));
                pagerAdapter.addFragment(friendFragment, getResources().getString(R.string.friend_fragment));
                pagerAdapter.addFragment(groupFragment, getResources().getString(R.string.group_fragment));
                pagerAdapter.notifyDataSetChanged();
                viewPager.setAdapter(pagerAdapter);
                // A limit of 3 with three pages keeps every fragment alive, so selections and
                // searches survive page switches.
                viewPager.setOffscreenPageLimit(3);
            }
        } else {
            tabLayout.setVisibility(View.GONE);
            pagerAdapter.addFragment(recentFragment, getResources().getString(R.string.recent_fragment));
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
        }
        // Added after the adapter is set, so onPageSelected handles later page changes.
        viewPager.addOnPageChangeListener(this);
        ShareHelper.debugLog("GIFT_SEND", "initViewPagerAndTabs>>mMEssageInformationType:" + forwardType);
        // For gift picks the search bar is shown directly with the general hint, as onPageSelected
        // would for page 1.
        if (forwardType == 3) {
            viewPager.setCurrentItem(1);
            searchBar.setVisibility(View.VISIBLE);
            searchEditText.setHint(getString(R.string.search_hint));
        }
    }

    private void setupSearchBar() {
        searchBar = findViewById(R.id.search_bar);
        searchEditText = findViewById(R.id.searchEt);
        forwardTitle = findViewById(R.id.forward_text);
        forwardTitle.setText(getResources().getString(R.string.chat_forward));
        FrameLayout crossButton = findViewById(R.id.crossBtn);

        // The watcher reads viewPager, which setupViewPager assigns after this method, so the text
        // must not change before then.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text made only of spaces counts as empty and hides the clear button.
                if (editable.toString().trim().length() == 0) {
                    crossButton.setVisibility(View.GONE);
                } else {
                    crossButton.setVisibility(View.VISIBLE);
                }
                // The query is trimmed and lower-cased, so "  Ann " becomes "ann". Page 1, or any
                // page in a gift pick, filters contacts, page 2 filters groups, and page 0 filters
                // nothing.
                if (viewPager.getCurrentItem() == 1 || forwardType == 3) {
                    friendFragment.performLocalSearch(editable.toString().trim().toLowerCase());
                } else if (viewPager.getCurrentItem() == 2) {
                    groupFragment.performLocalSearch(editable.toString().trim().toLowerCase());
                }
            }
        });

        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text already resets the filter through afterTextChanged; the
                // explicit empty search repeats it with the same routing.
                searchEditText.setText("");
                if (viewPager.getCurrentItem() == 1 || forwardType == 3) {
                    friendFragment.performLocalSearch("");
                } else if (viewPager.getCurrentItem() == 2) {
                    groupFragment.performLocalSearch("");
                }
            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping the title behaves like the back button.
        forwardTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_send_forward) {
            ArrayList<ChatTarget> selectedFriends = selectedList;
            int count = selectedFriends.size();
            // Sending to more than one target needs a connection; a single target skips the check
            // because it only opens that chat.
            if (count > 1) {
                if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                } else {
                    // More than five targets shows the limit message, formatted with 5, sends
                    // nothing and keeps the screen open for the user to reduce the selection.
                    if (count > 5) {
                        String commaSeperatedValue = String.format(getString(R.string.chat_forward_limit), 5);
                        Toast.makeText(App.getContext(), commaSeperatedValue, Toast.LENGTH_SHORT).show();
                    } else {
                        // A selected conversation the message came from is opened instead of being sent to
                        ChatTarget newTarget = null;
                        // Each friend target is compared with the message's user and friend ids,
                        // each group target with its tag id. A message with a list forwards every
                        // listed message in order; otherwise the message itself is sent. Example:
                        // friend A, group G equal to the tag id, friend B gives sends to A and B,
                        // then opens G.
                        for (ChatTarget selectedFriend : selectedFriends) {
                            long receiverId = selectedFriend.getReceiverId();
                            if (selectedFriend.getChatType() == 20) {
                                if (receiverId != forwardMessage.getUserId() && receiverId != forwardMessage.getFriendId()) {
                                    ArrayList<ChatMessageDTO> messageList = forwardMessage.getMessageList();
                                    if (messageList != null) {
                                        for (ChatMessageDTO messageDTO : messageList) {
                                            forwardToFriendChat(currentSenderId, receiverId, messageDTO);
                                        }
                                    } else {
                                        forwardToFriendChat(currentSenderId, receiverId, forwardMessage);
                                    }
                                } else {
                                    newTarget = selectedFriend;
                                }
                            } else {
                                // Group forwards are sent as the logged-in user, not as
                                // currentSenderId.
                                long userId = UserHelper.getInstance(App.getContext()).getUserTableId();
                                if (receiverId != forwardMessage.getTagId()) {
                                    ArrayList<ChatMessageDTO> messageList = forwardMessage.getMessageList();
                                    if (messageList != null) {
                                        for (ChatMessageDTO messageDTO : messageList) {
                                            forwardToGroupChat(userId, receiverId, messageDTO);
                                        }
                                    } else {
                                        forwardToGroupChat(userId, receiverId, forwardMessage);
                                    }
                                } else {
                                    newTarget = selectedFriend;
                                }
                            }
                        }
                        // If several selected targets match the source conversation, the last one
                        // matched is the one opened.
                        if (newTarget != null) {
                            forwardToChatScreen(newTarget);
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.chat_forwarding), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            } else if (count == 1) {
                forwardToChatScreen(selectedFriends.get(0));
                finish();
            }
        }
    }
}
