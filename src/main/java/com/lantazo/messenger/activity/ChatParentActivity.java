package com.lantazo.messenger.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageActionListener;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.customview.RingIdEditText;
import com.lantazo.messenger.multimedia.ImageDisplayInfo;
import com.lantazo.messenger.youtube.SearchTabFragment;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.link.LinkLoadListener;
import com.lantazo.ring.link.LinkPreviewDto;
import com.lantazo.ring.link.PageUrlUtil;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.ringplacepicker.RingPlacePicker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Vector;

import actions.PacketListener;
import app.chat.AudioSendFragment;
import app.chat.GalleryFragment2;
import app.chat.StickerFragment;
import app.chat.database.ChatDatabase;
import app.chat.listener.ActivityListenerRegistry;
import app.core.chat.keyboard.EmoticonCameraView;
import app.core.chat.keyboard.KeyboardPanel;
import app.ui.keyboard.KeyboardHeightAdjuster;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;

/**
 * Base of the chat screens (one-to-one and group). It owns the message list, the input bar with
 * its media buttons, the panel area below it that hosts the sticker, GIF/YouTube, gallery and
 * audio fragments in place of the soft keyboard, and the link preview step of link messages.
 * Subclasses build and send messages for their kind of chat.
 */
public abstract class ChatParentActivity extends LocalizedActivity implements MessageActionListener,
        View.OnClickListener, View.OnTouchListener, PacketListener, ChatReceiveListener,
        ActivityListenerRegistry.ActionListener {

    /**
     * The rows of the open chat, oldest first. Shared with the list updater and the adapter.
     */
    public Vector<ChatMessageItem> observers;
    /**
     * Messages selected by long press.
     */
    public Vector<ChatMessageDTO> pendingMessages = new Vector<>();
    protected ChatDatabase chatSmsDatabase;

    public RingIdEditText messageEditText;
    public EditText searchEditText;
    public ImageView sendButton;
    public RecyclerView chatRecyclerView;
    public ChatLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * "New messages" marker shown while the list is scrolled up; a tap scrolls to the bottom.
     */
    public TextView newMessageIndicator;
    protected TextView unreadCountText;
    protected TextView videoCountText;
    protected ImageView parentBgImage;
    public ImageView typingDotsView;
    public AnimationDrawable typingAnimation;

    protected ImageView stickerButton, gifButton, galleryButton, locationButton, contactButton,
            videoButton, audioButton, giftButton, secretImageView;
    protected View gifSearchButton;
    private View clearSearchButton;

    protected EmoticonCameraView emoticonCameraView;
    protected KeyboardPanel keyboardPanel;
    protected int fragmentContainerId = R.id.fragment_container;
    protected StickerFragment bannerDetailTitle;
    protected SearchTabFragment gifSearchFragment;
    protected GalleryFragment2 galleryFragment;
    protected AudioSendFragment audioFragment;

    /**
     * 1 while typing a new message, 2 while editing the selected one.
     */
    public int currentMode = 1;
    /**
     * Paging window of the stored history: screenMode is the offset of the oldest loaded row,
     * previousScreenMode the size of the last page read.
     */
    protected int screenMode, previousScreenMode;
    protected int firstVisiblePosition, lastVisiblePosition, totalItemCount, pendingScrollPosition;
    protected long lastActivityTime;
    protected boolean editTextExpanded = false;
    /**
     * What the screen was opened with: a forwarded message or shared media (see ChatConstants).
     */
    protected int attachmentCount;
    protected ChatMessageDTO currentMessage;
    protected ArrayList<ImageDisplayInfo> mediaItems = new ArrayList<>();
    protected String linkText = "";

    private ImageView selectedMediaButton;
    private int searchTab = 0;

    /**
     * Layout manager of the message list; scrolling can be switched off while rows are replaced.
     */
    public static class ChatLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
        private boolean scrollEnabled = true;

        public ChatLayoutManager(Context context) {
            super(context, RecyclerView.VERTICAL, false);
            setStackFromEnd(true);
        }

        public void setScrollEnabled(boolean scrollEnabled) {
            this.scrollEnabled = scrollEnabled;
        }

        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);
        chatSmsDatabase = ChatDatabase.getChatSmsDatabaseInstance();
        bindCommonViews();
        setupKeyboardPanel();
        onCreateActivity();
    }

    private void bindCommonViews() {
        chatRecyclerView = findViewById(R.id.recyclerView);
        layoutManager = new ChatLayoutManager(this);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                // Reaching the newest row hides the new-message marker.
                if (totalItemCount > 0 && lastVisiblePosition >= totalItemCount - 1 && newMessageIndicator != null) {
                    newMessageIndicator.setVisibility(View.GONE);
                }
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        messageEditText = findViewById(R.id.chatMessage);
        searchEditText = findViewById(R.id.searchEt);
        sendButton = findViewById(R.id.sendBtn);
        sendButton.setOnClickListener(this);
        videoCountText = findViewById(R.id.image_video_count);
        videoCountText.setOnClickListener(this);
        unreadCountText = findViewById(R.id.tv_unread);
        unreadCountText.setOnClickListener(this);
        newMessageIndicator = unreadCountText;
        parentBgImage = findViewById(R.id.chat_background_image);
        typingDotsView = findViewById(R.id.chat_typing_indicator);
        if (typingDotsView != null && typingDotsView.getDrawable() instanceof AnimationDrawable) {
            typingAnimation = (AnimationDrawable) typingDotsView.getDrawable();
        }
        stickerButton = bindButton(R.id.image_view_sticker);
        gifButton = bindButton(R.id.image_view_gif);
        galleryButton = bindButton(R.id.image_view_gallery);
        locationButton = bindButton(R.id.image_view_location);
        contactButton = bindButton(R.id.image_view_contact);
        videoButton = bindButton(R.id.image_view_video);
        audioButton = bindButton(R.id.image_view_audio);
        giftButton = bindButton(R.id.gift_image);
        secretImageView = findViewById(R.id.secretImage);
        gifSearchButton = findViewById(R.id.gifSearchBtn);
        gifSearchButton.setOnClickListener(this);
        clearSearchButton = findViewById(R.id.image_view_clear_text);
        clearSearchButton.setOnClickListener(this);
        searchEditText.setVisibility(View.GONE);
        gifSearchButton.setVisibility(View.GONE);
        clearSearchButton.setVisibility(View.GONE);
        sendBtnVisibility(false);
    }

    private ImageView bindButton(int id) {
        ImageView button = findViewById(id);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * The fragment container takes the place of the soft keyboard, sized to it, and the message
     * list above it shrinks while either is open.
     */
    private void setupKeyboardPanel() {
        emoticonCameraView = new EmoticonCameraView(App.getContext());
        keyboardPanel = new KeyboardPanel(this);
        KeyboardHeightAdjuster adjuster = new KeyboardHeightAdjuster(App.getContext(), keyboardPanel);
        adjuster.setAnchorView(findViewById(R.id.swipeRefreshLayout));
        adjuster.setSoftInputFocusView(messageEditText);
        adjuster.setVirtualKeyboardView(findViewById(fragmentContainerId));
        emoticonCameraView.setLayoutManager(adjuster);
    }

    /**
     * Called from onCreate once the layout and the common views are bound.
     */
    protected abstract void onCreateActivity();

    /**
     * Creates, stores and shows a new outgoing message of the given type and returns it.
     */
    protected abstract ChatMessageDTO prepareMessageView(int messageType, String message, boolean isEmoticonProcess);

    public abstract void sendChatToServer(ChatMessageDTO messageDTO);

    /**
     * Sends a link message once its preview is known; message is the JSON body.
     */
    public abstract void sendLinkMessage(int messageType, String message, ChatMessageDTO messageDTO);

    public abstract void sendSeenRequestFromBottom();

    protected abstract void onSetDate();

    // ---------------------------------------------------------------------------------------------
    // Input bar

    public void sendBtnVisibility(boolean visible) {
        sendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Back to the plain input state after a gallery selection was sent or dropped.
     */
    public void resetSendBtn() {
        videoCountText.setVisibility(View.GONE);
        videoCountText.setText("");
        sendBtnVisibility(messageEditText.getText().length() > 0);
    }

    /**
     * Gallery selection count shown on the send button; 0 returns to text sending.
     */
    public void onUiNotify(int selectedCount) {
        if (selectedCount > 0) {
            videoCountText.setVisibility(View.VISIBLE);
            videoCountText.setText(String.valueOf(selectedCount));
            sendBtnVisibility(true);
        } else {
            resetSendBtn();
        }
    }

    /**
     * The typing box takes the width of the media buttons while text is typed.
     */
    public void expandEditText() {
        editTextExpanded = true;
        setMediaButtonsVisibility(View.GONE);
    }

    public void collapseEditText() {
        editTextExpanded = false;
        setMediaButtonsVisibility(View.VISIBLE);
    }

    private void setMediaButtonsVisibility(int visibility) {
        // the sticker and emoticon button stays beside the typing box
        for (View button : new View[]{gifButton, galleryButton, locationButton,
                contactButton, videoButton, audioButton}) {
            if (button != null) {
                button.setVisibility(visibility);
            }
        }
    }

    /**
     * The search box replaces the typing box while the GIF/YouTube panel is open.
     */
    public void showSearchEditText() {
        searchEditText.setVisibility(View.VISIBLE);
        clearSearchButton.setVisibility(View.VISIBLE);
        messageEditText.setVisibility(View.GONE);
        searchEditText.requestFocus();
    }

    public void hideSearchEditText(boolean showMessageBox) {
        searchEditText.setVisibility(View.GONE);
        gifSearchButton.setVisibility(View.GONE);
        clearSearchButton.setVisibility(View.GONE);
        if (showMessageBox) {
            messageEditText.setVisibility(View.VISIBLE);
        }
    }

    public String getSearchString() {
        return searchEditText == null ? "" : searchEditText.getText().toString().trim();
    }

    /**
     * Tab 0 searches GIFs, tab 1 YouTube videos.
     */
    public void setSearchHint(int tab) {
        searchTab = tab;
        if (searchEditText != null) {
            searchEditText.setHint(tab == 1 ? "Search YouTube" : "Search GIFs");
        }
    }

    public void onSearchBtnClicked() {
        if (gifSearchFragment != null) {
            gifSearchFragment.navigateToTab(searchTab);
        }
    }

    /**
     * Marks the media button whose panel is open; null clears the mark.
     */
    public void setSelectedImage(ImageView button) {
        if (selectedMediaButton != null) {
            selectedMediaButton.setSelected(false);
        }
        selectedMediaButton = button;
        if (button != null) {
            button.setSelected(true);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Panels

    protected void attachFragment(int containerId, Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment old = manager.findFragmentById(containerId);
        if (old != null && old != fragment) {
            manager.beginTransaction().remove(old).commitAllowingStateLoss();
        }
        manager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public void removeFragment(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    protected void addStickerFragment() {
        if (bannerDetailTitle == null) {
            bannerDetailTitle = new StickerFragment();
        }
        attachFragment(fragmentContainerId, bannerDetailTitle, "sticker_fragment");
    }

    protected void addGifViewFragment() {
        if (gifSearchFragment == null) {
            gifSearchFragment = new SearchTabFragment();
        }
        attachFragment(fragmentContainerId, gifSearchFragment, "tag_gif_yt");
    }

    protected void addGalleryFragment() {
        if (galleryFragment == null) {
            galleryFragment = new GalleryFragment2();
        }
        attachFragment(fragmentContainerId, galleryFragment, "gallery_fragment");
    }

    protected void addAudioSendFragment() {
        if (audioFragment == null) {
            audioFragment = new AudioSendFragment();
        }
        attachFragment(fragmentContainerId, audioFragment, "audio_fragment");
    }

    // ---------------------------------------------------------------------------------------------
    // Messages

    /**
     * Sends a market sticker; its symbol is the message body (type 6).
     */
    public void sendSticker(String symbol) {
        sendChatToServer(prepareMessageView(6, symbol, false));
    }

    /**
     * Loads the preview of the link and sends the message as a link message (type 5) with the
     * JSON body m (typed text), u, t, i, d. A link without a preview is sent with the typed text
     * and address only.
     */
    public void parseMetaData(final String link, final ChatMessageDTO messageDTO) {
        final String typedText = messageDTO.getMessage() == null || messageDTO.getMessage().trim().isEmpty()
                ? link : messageDTO.getMessage();
        String url = com.lantazo.ring.link.UrlUtils.getFirstMathedUrl(link);
        if (url == null || url.isEmpty()) {
            url = link;
        }
        final String matchedUrl = url;
        PageUrlUtil.getInstance().loadLinkData(matchedUrl, new LinkLoadListener() {
            @Override
            public void onLoadingStart() {
            }

            @Override
            public void onResultFound(LinkPreviewDto linkPreviewDto, boolean failed) {
                sendPreview(linkPreviewDto);
            }

            @Override
            public void onResultFoundFromThread(final LinkPreviewDto linkPreviewDto, boolean failed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendPreview(linkPreviewDto);
                    }
                });
            }

            private void sendPreview(LinkPreviewDto preview) {
                JSONObject object = new JSONObject();
                try {
                    object.put("m", typedText);
                    object.put("u", matchedUrl);
                    object.put("t", "");
                    object.put("i", "");
                    object.put("d", "");
                    if (preview != null && !preview.isNull()) {
                        object.put("u", preview.getUrl());
                        object.put("t", preview.getTitle());
                        object.put("d", preview.getDescription());
                        if (preview.getImages().size() > 0) {
                            object.put("i", preview.getImages().get(0));
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("ChatParentActivity", e);
                }
                sendLinkMessage(5, object.toString(), messageDTO);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Links inside messages

    public void showCallLinkiFy(String number) {
        startViewIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public void showEmailLinkiFy(String address) {
        startViewIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public void showWebLinkiFy(String url, boolean fromLinkifyMethod) {
        startViewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(com.lantazo.ring.link.UrlUtils.getUrlWithHTTP(url))));
    }

    private void startViewIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(App.getContext(), getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the shared YouTube video in the YouTube app or the browser.
     */
    @Override
    public void openCustomYouTubePlayer(ChatMessageDTO chatPlayDTO) {
        String videoId = MessageViewFactory.getYoutubeMessageVideoId(chatPlayDTO.getMessage());
        if (!videoId.isEmpty()) {
            startViewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
    }

    /**
     * Location (1004) opens the place picker, answered under request 1124; contact (1028) opens
     * the contact picker, answered under 1132. Subclasses handle the other types.
     */
    @Override
    public void onClickMultimedia(int type, Object object) {
        switch (type) {
            case 1004:
                RingPlacePicker.startRingPlacePickerActivityForResult(this, 1124);
                break;
            case 1028:
                startActivityForResult(new Intent(this, ShareContactActivity.class), 1132);
                overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatRecyclerView != null) {
            chatRecyclerView.setAdapter(null);
        }
    }
}
