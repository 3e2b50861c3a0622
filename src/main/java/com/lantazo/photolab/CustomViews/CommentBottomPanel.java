/*
 * Builds a comment input bar: an emoticon-capable text field, a send button, and a horizontally
 * scrolling row of sticker, gallery, video and audio buttons whose width shrinks while the text
 * field is in use. The host must call setFrameLayout before any button is used, because that call
 * supplies the FragmentManager, container, activity and listener and builds the keyboard popup
 * objects every click path depends on. A media click collapses the text field, marks its button
 * selected, checks runtime permissions, shows that button's fragment in the container while hiding
 * the others, and opens the panel. Results come back through fragment callbacks or
 * onClickMultimedia and are forwarded to CommentActionListener.
 */
package com.lantazo.photolab.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.messenger.activity.ChatParentActivity;
import com.lantazo.newsfeed.UploadingImageDto;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.PermissionUtils;

import app.chat.AudioFragment;
import app.chat.AudioSendFragment;
import app.chat.GalleryFragment;
import app.chat.GalleryFragment3;
import app.chat.StickerFragment;
import app.core.chat.keyboard.EmoticonCameraView;
import app.ui.keyboard.KeyboardHeightAdjuster;
import app.core.chat.keyboard.KeyboardPanel;
import app.ui.keyboard.SoftInputUtils;
import app.chat.listener.ActivityListenerRegistry;
import app.chat.listener.StickerItem;
import app.sticker.StickerUtils;

/**
 * Comment Bottom Panel will be used where comment will be needed.
 */
public class CommentBottomPanel extends RelativeLayout implements View.OnClickListener, ActivityListenerRegistry.ActionListener {

    /**
     * Null until setFrameLayout runs; showFragment, hideOtherFragments and removeFragment
     * dereference it without a check.
     */
    private FragmentManager fragmentManager;
    /**
     * The five fragment fields are created lazily by the add methods, reused on later clicks, and
     * nulled by the destroy methods.
     */
    protected StickerFragment stickerFragment;
    protected AudioSendFragment audioFragment;
    protected GalleryFragment3 galleryFragment;
    protected GalleryFragment videoFragment;
    protected AudioFragment musicFragment;
    private Activity activity;
    private FrameLayout fragmentContainer;
    private EmoticonEditText editText;
    private ImageView sendButton;
    private ImageView stickerButton;
    private ImageView galleryButton;
    private ImageView videoButton;
    private ImageView audioButton;
    /**
     * Holds the media buttons; its width, not the text field's, is what expandEditText and
     * collapseEditText change.
     */
    private HorizontalScrollView otherMessagesScrollView;

    /**
     * Built or assigned in setFrameLayout; emoticonCameraView is used by every media click and by
     * the keyboard-hiding helpers.
     */
    protected View anchorView;
    protected KeyboardPanel keyboardPanel;
    protected KeyboardHeightAdjuster popupLayout;
    protected EmoticonCameraView emoticonCameraView;
    
    /**
     * Assigned in setFrameLayout; only onSendImage checks it for null, the other paths call it
     * directly.
     */
    protected CommentActionListener listener;

    /**
     * Each entry must equal the tag an add method passes to showFragment, or hideOtherFragments
     * will not hide that fragment; comparison ignores case.
     */
    String[] fragmentTags = new String[]{
            "sticker_fragment",
            "audio_fragment",
            "gallery_fragment",
            "video_fragment",
            "music_fragment"
    };
    
    /**
     * True while the media row is narrowed to a fifth of the screen so the text field has room.
     */
    protected boolean expanded = false;
    /**
     * Created without an explicit Looper, so it posts to the thread that constructed the view; its
     * queue is cleared on detach.
     */
    private final Handler handler = new Handler();
    /**
     * Set once in onDetachedFromWindow and never reset; removeFragment skips all transactions
     * after that.
     */
    private boolean detached = false;

    /**
     * Inflation constructor: only the views are wired here, so fragment and popup state stays null
     * until setFrameLayout.
     */
    public CommentBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Three cases: no fragment under the tag, so add the given instance and record it on the back
     * stack; a fragment found but not added, so add the given instance again; already added, so
     * just show it. For example, a second sticker click finds "sticker_fragment" added and only
     * shows it. The hides from hideOtherFragments go into the same transaction, so hiding and
     * showing commit together.
     */
    private void showFragment(int layoutPlaceholder, Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideOtherFragments(tag, fragmentTransaction);
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentTransaction.add(layoutPlaceholder, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            // commitAllowingStateLoss does not throw if the activity state is already saved, but
            // the change can be lost if that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            if (!fragmentManager.findFragmentByTag(tag).isAdded()) {
                fragmentTransaction.add(layoutPlaceholder, fragment, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                fragmentTransaction.show(fragmentManager.findFragmentByTag(tag)).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Only fragments listed in fragmentTags, present and currently added, are hidden; the caller
     * commits the transaction.
     */
    private void hideOtherFragments(String tag, FragmentTransaction fragmentTransaction) {
        for (String fragmentTag : fragmentTags) {
            if (!fragmentTag.equalsIgnoreCase(tag) && fragmentManager.findFragmentByTag(fragmentTag) != null && fragmentManager.findFragmentByTag(fragmentTag).isAdded()) {
                fragmentTransaction.hide(fragmentManager.findFragmentByTag(fragmentTag));
            }
        }
    }

    /**
     * Returns true only when the emoticon panel was open and was hidden; callers use false to fall
     * back to hiding the system soft keyboard instead.
     */
    private boolean hideKeyboardIfShown(boolean immediately) {
        if (emoticonCameraView.isVirtualKeyboardShown()) {
            emoticonCameraView.hideVirtualKeyboard(immediately);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Must run after activity, anchorView, editText and fragmentContainer are set: the adjuster
     * anchors to anchorView, treats editText as the soft-input focus and the fragment container as
     * the virtual keyboard it sizes.
     */
    private void setupEmoticonPopup() {
        emoticonCameraView = new EmoticonCameraView(App.getContext());
        keyboardPanel = new KeyboardPanel(activity);

        popupLayout = new KeyboardHeightAdjuster(App.getContext(), keyboardPanel);
        popupLayout.setAnchorView(anchorView);
        popupLayout.setSoftInputFocusView(editText);
        popupLayout.setVirtualKeyboardView(fragmentContainer);

        emoticonCameraView.setLayoutManager(popupLayout);

    }

    private void initViews() {
        // Inflates the layout with this view as parent, so the findViewById calls below search the
        // inflated children.
        RelativeLayout.inflate(getContext(), R.layout.comment_bottom_layout, this);
        editText = (EmoticonEditText) findViewById(R.id.book_comment_edittext);

        sendButton = (ImageView) findViewById(R.id.sendBtn);
        stickerButton = (ImageView) findViewById(R.id.image_view_sticker);
        galleryButton = (ImageView) findViewById(R.id.image_view_gallery);
        videoButton = (ImageView) findViewById(R.id.image_view_video);
        audioButton = (ImageView) findViewById(R.id.image_view_audio);

        sendButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);

        otherMessagesScrollView = (HorizontalScrollView) findViewById(R.id.hori_scroll_view_other_messages);
        // Returning false lets the scroll view still scroll and the buttons still receive clicks
        // after the collapse.
        otherMessagesScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (expanded) {
                    collapseEditText();
                }
                return false;
            }
        });
        // Tapping the field widens it and closes the emoticon panel at once; returning false keeps
        // normal focus and cursor handling.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                expandEditText();
                hideKeyboardIfShown(true);
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Non-empty text expands the field, only when not already expanded, and reports true;
            // empty text collapses it and reports false. The try/catch prints rather than throws
            // any failure, including a call to a listener that setFrameLayout has not yet
            // assigned.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable.length() > 0) {
                        if (!expanded) {
                            expandEditText();
                        }
                        listener.onTextChange(true);
                    } else {
                        collapseEditText();
                        listener.onTextChange(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts collapsed: the media row takes half the screen width.
        collapseEditText();
    }

    /**
     * Each add method reuses its cached fragment when present; the tag literal must match its
     * fragmentTags entry.
     */
    protected void addAudioSendFragment() {
        if (audioFragment == null) audioFragment = new AudioSendFragment();
        showFragment(fragmentContainer.getId(), audioFragment, "audio_fragment");
    }

    protected void addGalleryFragment() {
        if (galleryFragment == null) galleryFragment = new GalleryFragment3();
        showFragment(fragmentContainer.getId(), galleryFragment, "gallery_fragment");
    }

    protected void addMusicFragment() {
        if (musicFragment == null) musicFragment = new AudioFragment();
        showFragment(fragmentContainer.getId(), musicFragment, "music_fragment");
    }

    protected void addStickerFragment() {
        if (stickerFragment == null) stickerFragment = new StickerFragment();
        showFragment(fragmentContainer.getId(), stickerFragment, "sticker_fragment");
    }

    protected void addVideoFragment() {
        if (videoFragment == null) videoFragment = new GalleryFragment();
        showFragment(fragmentContainer.getId(), videoFragment, "video_fragment");
    }

    /**
     * Example: with a 1080 px screen width the row becomes (int)(1080 * 0.50) = 540 px.
     */
    protected void collapseEditText() {
        expanded = false;
        ViewGroup.LayoutParams editTextParams = otherMessagesScrollView.getLayoutParams();
        editTextParams.width = (int) (ChatParentActivity.getScreenWidth() * .50);
        otherMessagesScrollView.setLayoutParams(editTextParams);
    }

    /**
     * Each destroy method clears the cached field before removing, so the next add builds a new
     * fragment even if removal is skipped.
     */
    public void destroyAudioFragment() {
        audioFragment = null;
        removeFragment("audio_fragment");
    }

    public void destroyGalleryFragment() {
        galleryFragment = null;
        removeFragment("gallery_fragment");
    }

    public void destroyMusicFragment() {
        musicFragment = null;
        removeFragment("music_fragment");
    }

    public void destroyStickerFragment() {
        stickerFragment = null;
        removeFragment("sticker_fragment");
    }

    public void destroyVideoFragment() {
        videoFragment = null;
        removeFragment("video_fragment");
    }

    /**
     * Example: with a 1080 px screen width the row becomes (int)(1080 * 0.20) = 216 px.
     */
    protected void expandEditText() {
        expanded = true;
        ViewGroup.LayoutParams params = otherMessagesScrollView.getLayoutParams();
        params.width = (int) (ChatParentActivity.getScreenWidth() * .20);
        otherMessagesScrollView.setLayoutParams(params);
    }

    /**
     * Closes the emoticon panel if open, otherwise the soft keyboard, then clears every button's
     * selected state.
     */
    public void hideBottomPanel() {
        if (!hideKeyboardIfShown(false))
            SoftInputUtils.hideSoftInput(App.getContext(), editText);
        setSelectedImage(null);
    }

    /**
     * Returns true only when the emoticon panel was not open, telling the caller to handle Back
     * itself; when it was open, both the panel and the soft keyboard are hidden and false is
     * returned.
     */
    public boolean onBackPress() {
        boolean isBack = false;
        if (hideKeyboardIfShown(false)) {
            SoftInputUtils.hideSoftInput(App.getContext(), editText);
        } else {
            isBack = true;
        }
        return isBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBtn:
                // isMessageExist tests the untrimmed text while message is trimmed: "  " gives
                // true and "". resetView then sets send button visibility from the current text
                // and resets the three media panels.
                listener.onClickSendBtn(editText.getStatusAndTaggedFriendsDto(), !TextUtils.isEmpty(editText.getText().toString()), editText.getText().toString().trim());
                resetView();
                break;
            case R.id.image_view_sticker:
                collapseEditText();
                setSelectedImage(stickerButton);
                addStickerFragment();
                // Passing this routes sticker and emoticon picks back through onClickMultimedia.
                stickerFragment.setBundleData(this);
                // Runs 200 ms later on the handler; if the view detaches first,
                // onDetachedFromWindow drops it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stickerFragment.setEmoticonBottomBar(StickerUtils.getOneDefaultStickerID());
                    }
                }, 200);
                // The field takes focus before the panel opens.
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                emoticonCameraView.openEmoticonCameraView();
                break;

            case R.id.image_view_gallery:
                collapseEditText();
                setSelectedImage(galleryButton);
                // Without storage permission, request code 5 is sent and the click ends with the
                // row collapsed and the button selected but no fragment shown; the user must tap
                // again after granting.
                if (!PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    return;
                }
                addGalleryFragment();
                galleryFragment.setBundleData(new GalleryFragment3.GalleryPanelListener() {
                    @Override
                    public void onRemoveImage() {
                        listener.onRemoveView();
                        resetView();
                    }

                    @Override
                    public void onClickMenu() {
                        listener.onClickGalleryBtn();
                    }

                    @Override
                    public void onSendImage(String imagePath) {
                        // The picked path is turned into an upload DTO, sent with the trimmed text
                        // and tags, and the music and video panels are reset while the gallery
                        // panel is left as is.
                        UploadingImageDto imageDto = ImageUtils.getRotatedImagePathForUpload1(imagePath, "fd");
                        if (listener != null) {
                            listener.onSendImageFromGallery(imageDto, editText.getText().toString().trim(), editText.getStatusAndTaggedFriendsDto());
                            resetMusicView();
                            resetVideoView();
                        }
                    }
                });
                emoticonCameraView.openEmoticonCameraView();
                break;
            case R.id.image_view_video:
                collapseEditText();
                setSelectedImage(videoButton);
                if (!PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)) {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    return;
                }
                // Video needs two grants in sequence: storage under request code 5, then camera
                // and audio under code 22, each ending the click early.
                if (!PermissionUtils.check_CAMERA_Permission(activity) || !PermissionUtils.check_RECORD_AUDIO_Permission(activity))
                {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO}, 22);
                    return;
                }
                addVideoFragment();
                videoFragment.setBundleData(new GalleryFragment.GalleryCallback() {

                    @Override
                    public void onClickMenu() {
                        listener.onClickVideoBtn();
                    }

                    @Override
                    public void onSendVideo(String videoFilePath) {
                        UploadingVideoDto videoDto = ImageUtils.getVideoFromPath(videoFilePath);
                        // Sends the DTO with the trimmed text and tags, then resets the music and
                        // gallery panels but not the video panel.
                        listener.onSendVideoFromGallery(videoDto, editText.getText().toString().trim(), editText.getStatusAndTaggedFriendsDto());
                        resetMusicView();
                        resetGalleryView();
                    }

                    @Override
                    public void onRemoveItem() {
                        listener.onRemoveView();
                        resetView();
                    }
                });

                emoticonCameraView.openEmoticonCameraView();
                break;
            case R.id.image_view_audio:
                collapseEditText();
                setSelectedImage(audioButton);
                // Storage and record-audio are checked together; if either is missing, all three
                // permissions are requested under code 10 and no fragment is shown.
                if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(activity)
                        && PermissionUtils.check_RECORD_AUDIO_Permission(activity)) {
                    addMusicFragment();
                    musicFragment.setDataForComment(true, new AudioFragment.AudioPanelListener() {

                        @Override
                        public void onOpenRecordFragment() {
                            // Switches the container to the recording fragment through
                            // openAudioFragment.
                            openAudioFragment();
                        }

                        @Override
                        public void onClickMenu() {
                            listener.onCLickAudioBtn();
                        }

                        @Override
                        public void onSendAudio(UploadingAudioItem audioDto) {
                            // Sends the audio item with the trimmed text and tags, then resets the
                            // gallery and video panels.
                            listener.onSendAudioFromGallery(audioDto, editText.getText().toString().trim(), editText.getStatusAndTaggedFriendsDto());
                            resetGalleryView();
                            resetVideoView();
                        }

                        @Override
                        public void onRemoveItem() {
                            listener.onRemoveView();
                            resetView();
                        }
                    });
                    emoticonCameraView.openEmoticonCameraView();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO}, 10);
                }
                break;
        }
    }

    @Override
    public void onReceivedAction(int code, Object params) {

    }

    /**
     * Receives codes from fragments that were given this panel as listener, namely the sticker and
     * audio-recording fragments.
     */
    @Override
    public void onClickMultimedia(final int code, Object params) {
        switch (code) {
            // sticker or emoticon picked
            case 1009: {
                StickerItem stickerItem = (StickerItem) params;
                int type = stickerItem.getStickerType();
                String sym = stickerItem.getSymbol();
                try {
                    // Type 0 is inserted into the text as an emoticon; any other type is sent
                    // immediately as a sticker with a flag for whether text is present. Exceptions
                    // here are swallowed.
                    if (type == 0) {
                        editText.addEmoticon(sym, true);
                    } else {
                        listener.onPressSticker(sym, !TextUtils.isEmpty(editText.getText().toString()) ? true : false);
                        resetView();
                    }
                } catch (Exception e) {
                }
                break;
            }
            // delete key from the emoticon panel
            case 1010:
                // Only a key-down is dispatched, which is enough for the field to delete the
                // character or emoticon before the cursor.
                KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                editText.dispatchKeyEvent(ke);
                break;
            case 1036:
                hideBottomPanel();
                break;
            // recorded audio ready to send
            case 1003:
                // The instanceof check ignores any other payload; the panel is reset and closed
                // before the listener is told.
                if (params instanceof StickerItem) {
                    resetView();
                    operateKeybCameraEmoPopupStatus();
                    StickerItem stickerItem = (StickerItem) params;
                    listener.onSendRecordedAudio(stickerItem);
                }
                break;
        }
    }

    /**
     * Setting the flag first makes later removeFragment calls no-ops; clearing the handler cancels
     * the pending sticker bottom-bar callback.
     */
    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Passing this sends the finished recording back as code 1003 in onClickMultimedia.
     */
    public void openAudioFragment() {
        addAudioSendFragment();
        audioFragment.setBundleData(this);
        emoticonCameraView.openEmoticonCameraView();
    }

    /**
     * Behaves the same as hideBottomPanel.
     */
    public void operateKeybCameraEmoPopupStatus() {
        if (!hideKeyboardIfShown(false))
            SoftInputUtils.hideSoftInput(App.getContext(), editText);
        setSelectedImage(null);
    }

    /**
     * Removal happens only while the fragment under the tag is added and this view is still
     * attached. Like showFragment it uses commitAllowingStateLoss, and any exception from it is ignored.
     */
    protected void removeFragment(String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ShareHelper.debugLog("DESTROY_FRAGMENT", "removeFragment " + tag + ":isDetach:" + detached);
        if (fragmentManager.findFragmentByTag(tag) != null && fragmentManager.findFragmentByTag(tag).isAdded() && !detached) {
            try {
                transaction.remove(fragmentManager.findFragmentByTag(tag)).commitAllowingStateLoss();
                transaction.addToBackStack(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The reset methods do nothing if their panel was never created or has been destroyed.
     */
    public void resetGalleryView() {
        if (galleryFragment != null) galleryFragment.resetValues();
    }

    public void resetMusicView() {
        if (musicFragment != null) musicFragment.resetValues();
    }

    public void resetVideoView() {
        if (videoFragment != null) videoFragment.resetValues();
    }

    /**
     * Visibility follows the untrimmed text, so whitespace alone keeps the send button visible.
     */
    public void resetView() {
        if (TextUtils.isEmpty(editText.getText())) {
            sendBtnVisibility(false);
        } else {
            sendBtnVisibility(true);
        }
        resetGalleryView();
        resetVideoView();
        resetMusicView();
    }

    public void sendBtnVisibility(boolean visibility) {
        if (visibility) {
            sendButton.setVisibility(VISIBLE);
        } else {
            // GONE also removes the button from layout, unlike INVISIBLE.
            sendButton.setVisibility(GONE);
        }
    }

    /**
     * Ignored when the fragment does not exist yet or the path is null or empty; the same holds
     * for the image and video setters below.
     */
    public void setAudioPathFromOutSide(String path) {
        if (musicFragment != null && !TextUtils.isEmpty(path)) {

            musicFragment.setPathFromOutSide(path);
        }
    }

    public void setDisableBeforeCountdown() {
        editText.setEnabled(false);
    }

    /**
     * Re-enables the field and empties it.
     */
    public void setEnableAfterCountdown() {
        editText.setEnabled(true);
        editText.setEmpty();
    }

    /**
     * Must be called once after inflation and before any click; the fields are assigned first
     * because setupEmoticonPopup reads them.
     */
    public void setFrameLayout(Activity activity, View anchorView, FrameLayout fragmentContainer, CommentActionListener listener, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentContainer = fragmentContainer;
        this.anchorView = anchorView;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        setupEmoticonPopup();
    }

    public void setImagePathFromOutSide(String path) {
        if (galleryFragment != null && !TextUtils.isEmpty(path)) {

            galleryFragment.setPathFromOutSide(path);
        }
    }

    /**
     * Clears all four buttons, then selects the given one; null leaves none selected.
     */
    protected void setSelectedImage(ImageView view) {
        stickerButton.setSelected(false);
        galleryButton.setSelected(false);
        videoButton.setSelected(false);
        audioButton.setSelected(false);
        if (view != null) {
            view.setSelected(true);
        }
    }

    public void setVideoPathFromOutSide(String path) {
        if (videoFragment != null && !TextUtils.isEmpty(path)) {

            videoFragment.setPathFromOutSide(path);
        }
    }

    /**
     * Disabling keeps the row shown at 60% opacity with its buttons disabled; enabling also sets
     * VISIBLE, so it restores a row hidden elsewhere.
     */
    public void setVisibilityMultimedia(boolean isVisible) {
        if (isVisible) {
            otherMessagesScrollView.setVisibility(View.VISIBLE);
            otherMessagesScrollView.setAlpha(1);
            otherMessagesScrollView.setClickable(true);
            otherMessagesScrollView.setEnabled(true);
            stickerButton.setEnabled(true);
            galleryButton.setEnabled(true);
            videoButton.setEnabled(true);
            audioButton.setEnabled(true);
        } else {
            otherMessagesScrollView.setAlpha(0.6f);
            otherMessagesScrollView.setClickable(false);
            otherMessagesScrollView.setEnabled(false);
            stickerButton.setEnabled(false);
            galleryButton.setEnabled(false);
            videoButton.setEnabled(false);
            audioButton.setEnabled(false);
        }
    }

    /**
     * Callbacks for the host; every message argument is the trimmed text of the field.
     */
    public interface CommentActionListener {

        void onSendImageFromGallery(UploadingImageDto imageModel, String message, StatusAndTaggedFriendsDto statusAndTaggedFriendsDto);

        void onRemoveView();

        void onClickVideoBtn();

        void onSendVideoFromGallery(UploadingVideoDto videoDto, String message, StatusAndTaggedFriendsDto statusAndTaggedFriendsDto);

        void onClickGalleryBtn();

        void onSendAudioFromGallery(UploadingAudioItem audioItem, String message, StatusAndTaggedFriendsDto statusAndTaggedFriendsDto);

        void onCLickAudioBtn();

        void onSendRecordedAudio(StickerItem stickerItem);

        /**
         * isMessageExist comes from the untrimmed text, so it can be true while message is empty.
         */
        void onClickSendBtn(StatusAndTaggedFriendsDto statusAndTaggedFriendsDto, boolean isMessageExist, String message);

        /**
         * Called after every edit: true when the field holds any character, false when it is
         * empty.
         */
        void onTextChange(boolean hasChange);

        /**
         * Only reached for stickers whose type is not 0; type 0 items go into the text instead.
         */
        void onPressSticker(String sym, boolean isMessageExist);

    }
}
