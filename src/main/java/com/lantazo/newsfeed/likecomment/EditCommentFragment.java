/*
 * Shows a full-screen dialog for editing the text of an existing comment on a feed item, with a
 * preview of any image, sticker or video attached to it. showCommentFragment puts the FeedItem
 * into the arguments and stores the listener in a static field. onCreateView then styles the
 * dialog window, reads the arguments and builds the UI, which fills the editor with the comment
 * and opens the keyboard. A text watcher shows the Update control only when the edit can be saved;
 * Update writes the new status into the FeedItem and reports it to the listener. Dragging the root
 * view down fades it out and dismisses it past a threshold.
 */
package com.lantazo.newsfeed.likecomment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lantazo.baseclasses.Profile;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.FeedItem;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.likecomment.listener.CommentActionListener;
import com.lantazo.photolab.CustomViews.EmoticonEditText;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.keyboard.KeyboardHandler;
import app.keyboard.KeyboardUtils;
import app.keyboard.VirtualKeyboardHelper;
import app.keyboard.VirtualKeyboardPanel;
import app.sticker.StickerUtils;

import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

public class EditCommentFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    private static String TAG = "RingEditCommentFragment";
    private View rootView;
    private Activity activity;
    private RingExoPlayerActivity exoPlayerActivity;
    private ProfileImageView userPicView;
    private TextView updateView;
    private Button cancelButton;
    private ImageButton crossButton;
    private EmoticonEditText commentEditText;
    private FeedItem feedItem;
    private Bundle arguments;
    /**
     * Static, so it is shared by every instance; showCommentFragment overwrites it before each
     * show, and the dialog reports to the listener of the most recent call.
     */
    private static CommentActionListener listener;
    private VirtualKeyboardHelper keyboardManager;
    private VirtualKeyboardPanel keyboardLayoutManager;
    private FrameLayout virtualKeyboardLayout;
    private KeyboardHandler keyboardHandler;
    private CardView stickerHolder;
    private ImageView stickerView;

    private ImageView thumbPlayIcon;

    private Profile profile;
    /**
     * Raw screen Y of the last ACTION_DOWN; move events measure the drag offset from it.
     */
    private int dragStartY;
    /**
     * Real screen height in pixels, used for the dismiss threshold and the fade rate in onTouch.
     */
    private int screenHeight;

    /**
     * The placeholder depends on the comment's media type: 1 and 8 use light gray, 5 uses a
     * drawable, 6 uses dark gray, and any other type keeps light gray. The same resource is shown
     * while loading and again if loading fails.
     */
    private void loadStickerImage(String url, ImageView imgView, int uType) {
        int placeholderResId = R.color.rng_gray_lite;
        if (uType == 1 || uType == 8) {
            placeholderResId = R.color.rng_gray_lite;
        } else if (uType == 5) {
            // placeholder drawable resource
            placeholderResId = 2131232486;
        } else if (uType == 6) {
            placeholderResId = R.color.dark_gray;
        }

        // Final copy so the anonymous target can capture the chosen placeholder.
        final int finalPlaceholderResId = placeholderResId;
        ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable> target = new ViewTarget<ImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(imgView) {

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                imgView.setImageResource(finalPlaceholderResId);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                imgView.setImageResource(finalPlaceholderResId);
            }

            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
                // Shows the drawable's current state, so an animated resource displays its current
                // frame.
                imgView.setImageDrawable(resource.getCurrent());
            }
        };

        // Only spaces are percent-encoded; other characters in the server URL or file path pass
        // through unchanged.
        url = url.replaceAll(" ", "%20");
        com.bumptech.glide.DrawableTypeRequest<String> builder = com.bumptech.glide.Glide.with(App.getContext()).load(url);
        builder.placeholder(finalPlaceholderResId);
        // RESULT caches only the transformed image on disk, not the downloaded source.
        builder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
        builder.into(target);
    }


    private void setUpdateVisible(boolean visible) {
        if (!visible) {
            updateView.setVisibility(View.GONE);
        } else {
            updateView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Assumes the fragment was created with arguments, as showCommentFragment does. If the key is
     * missing, feedItem stays null, and initUI then skips the picture, the preview, the initial
     * text and the Update rules.
     */
    private void loadArguments() {
        arguments = getArguments();
        if (arguments.containsKey(BaseLikeCommentFragment.commentFeedName)) {
            feedItem = (FeedItem) arguments.getSerializable(BaseLikeCommentFragment.commentFeedName);
        }
    }

    private void finishFragment() {
        dismiss();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Returns true only when the virtual keyboard panel was open and has just been hidden;
     * showSoftInput is passed through to the helper.
     */
    private boolean hideVirtualKeyboard(boolean showSoftInput) {
        if (keyboardManager.isVirtualKeyboardShown()) {
            keyboardManager.hideVirtualKeyboard(showSoftInput);
            return true;
        }
        return false;
    }

    /**
     * Hides only one kind of keyboard per call: the virtual panel if it was open, otherwise the
     * system soft input.
     */
    private void hideSoftInputIfShown() {
        if (!hideVirtualKeyboard(false)) {
            KeyboardUtils.hideSoftInput(App.getContext(), commentEditText);
        }
    }

    /**
     * Needs rootView, activity and feedItem already set, which is why onCreateView calls
     * loadArguments before this method.
     */
    private void initUI() {

        updateView = rootView.findViewById(R.id.edit_comment_update);
        updateView.setOnClickListener(this);
        // Update starts hidden; only the text watcher below makes it visible.
        setUpdateVisible(false);

        cancelButton = rootView.findViewById(R.id.edit_comment_cancel);
        cancelButton.setOnClickListener(this);

        crossButton = rootView.findViewById(R.id.edit_comment_cross_ib);
        crossButton.setOnClickListener(this);

        stickerHolder = rootView.findViewById(R.id.edit_comment_sticker_holder);
        stickerView = rootView.findViewById(R.id.edit_comment_sticker);

        thumbPlayIcon = rootView.findViewById(R.id.edit_comment_thumb_play_icon);
        commentEditText = rootView.findViewById(R.id.edit_comment_text);

        virtualKeyboardLayout = rootView.findViewById(R.id.vkb_layout);
        // The helper delegates to the panel, which is given an anchor view, the edit text that
        // keeps soft input focus, and the frame that hosts the virtual keyboard.
        keyboardManager = new VirtualKeyboardHelper(App.getContext());
        keyboardHandler = new KeyboardHandler(activity);

        keyboardLayoutManager = new VirtualKeyboardPanel(App.getContext(), keyboardHandler);

        View anchorView = rootView.findViewById(R.id.content);
        keyboardLayoutManager.setAnchorView(anchorView);
        keyboardLayoutManager.setSoftInputFocusView(commentEditText);
        keyboardLayoutManager.setVirtualKeyboardView(virtualKeyboardLayout);
        keyboardManager.setLayoutManager(keyboardLayoutManager);

        AppUtils.ScreenInfo screenInfo = AppUtils.ScreenInfo.getInstance(getActivity());
        screenHeight = screenInfo.realHeight;

        rootView.findViewById(R.id.root_view).setOnTouchListener(this);

        userPicView = rootView.findViewById(R.id.edit_comment_user_pic);
        // The picture comes from the signed-in user's profile when the comment is their own, from
        // the friend profile for a friend, and otherwise from the name and image on the feed item,
        // with a color derived from the user id.
        if (feedItem != null) {
            if (UserHelper.getInstance(activity).isMySelf(feedItem.getUserTableId())) {
                profile = UserHelper.getInstance(activity).getUserProfile();
                ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), userPicView, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor());
            } else {
                if (UserHelper.getInstance(activity).isFriend(feedItem.getUserTableId())) {
                    profile = UserHelper.getInstance(activity).getFriendProfile(feedItem.getUserTableId());
                    ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), userPicView, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor());
                } else {
                    ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(activity), userPicView, feedItem.getProfileImagePathCrop(), feedItem.getFullName(), Profile.getProperProfileColor(feedItem.getUserTableId(), ""));
                }
            }


            // The media type picks the preview. 0 hides it; 1 loads an uploaded image sized to its
            // stored dimensions; 8 loads a sticker; 5 and 6 load a video thumbnail and show the
            // play icon. Any other value leaves the holder as the layout defines it.
            switch (feedItem.getuType()) {
                case 0:
                    stickerHolder.setVisibility(View.GONE);
                    break;
                case 1:
                    stickerHolder.setVisibility(View.VISIBLE);
                    thumbPlayIcon.setVisibility(View.GONE);
                    // Sets the width and height in pixels straight from the feed item's image size
                    // before loading.
                    setViewSize(stickerView, feedItem.getImageWidth(), feedItem.getImageHeight());
                    loadStickerImage(ServerUrls.getImageServerUploadBaseUrl() + feedItem.getUrl(), stickerView, feedItem.getuType());
                    break;
                case 8:

                    stickerHolder.setVisibility(View.VISIBLE);
                    thumbPlayIcon.setVisibility(View.GONE);
                    String path = ChatUtils.getStickerRootPath(App.getContext()) + "/" + feedItem.getUrl();
                    try {
                        File stickerFile = new File(path);
                        // A sticker already in the local sticker folder is loaded from disk;
                        // otherwise it is fetched from the sticker market URL with the name
                        // trimmed.
                        if (stickerFile.exists()) {
                            loadStickerImage(path, stickerView, feedItem.getuType());
                        } else {
                            loadStickerImage(StickerUtils.getRingMarketStickersURL(App.getContext()) + feedItem.getUrl().trim(), stickerView, feedItem.getuType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                case 6:

                    stickerHolder.setVisibility(View.VISIBLE);
                    thumbPlayIcon.setVisibility(View.VISIBLE);
                    loadStickerImage(ServerUrls.getImageServerUploadBaseUrl() + feedItem.getVideoThumb(), stickerView, feedItem.getuType());
                    break;
            }
        }

        if (feedItem != null) {
            // Emoticons are drawn at twice the edit text's text size; for example, a 16px text
            // size gives 32px icons.
            commentEditText.setTextForEditable(FeedActions.prepareTaggedTextWithEmoticon(TAG, activity, feedItem.getComment(), (int) (commentEditText.getTextSize() * 2.0f)));
            AppUtils.showKeyboardInWindow(activity.getApplicationContext(), commentEditText);
            // Puts the cursor after the last character so typing continues the existing comment.
            commentEditText.setSelection(commentEditText.getText().toString().length());
        }
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Non-empty text shows Update only when it differs from the stored status. Empty text
            // shows Update only when the comment has media (type not 0), so a comment with media
            // can lose all its text but a text-only comment cannot be emptied.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int length = s.length();
                    if (feedItem != null) {
                        if (length > 0) {

                            // Compares the full text with the stored status, so typing a character
                            // and deleting it again hides Update once more.
                            if (feedItem.getComment().getStatus().equals(commentEditText.getText().toString())) {
                                setUpdateVisible(false);
                            } else {
                                setUpdateVisible(true);
                            }
                        } else if (feedItem.getuType() != 0) {
                            setUpdateVisible(true);
                        } else {
                            setUpdateVisible(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null view is ignored. The view's existing layout params are changed in place, so the view
     * must already have params.
     */
    private void setViewSize(View view, int viewWidth, int viewHeight) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = viewHeight;
            params.width = viewWidth;
            view.setLayoutParams(params);
        }
    }

    /**
     * The activity must be a FragmentActivity, or the cast fails. The listener goes into the
     * static field, replacing whatever an earlier call stored.
     */
    public static void showCommentFragment(Activity activity, FeedItem feedItem, CommentActionListener listener) {
        EditCommentFragment editCommentFragment = new EditCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BaseLikeCommentFragment.commentFeedName, feedItem);
        editCommentFragment.setArguments(bundle);
        EditCommentFragment.listener = listener;
        editCommentFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_comment_cancel:
            // Cancel and the cross button both close the dialog without touching the feed item.
            case R.id.edit_comment_cross_ib:
                finishFragment();
                break;
            case R.id.edit_comment_update:
                // When offline, a toast is shown and the dialog stays open with the edit intact.
                if (!NetworkUtils.isConnectedToInternet(activity)) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard();
                // Takes the edited status together with the tagged friends from the edit text, and
                // replaces the feed item's comment with it.
                StatusAndTaggedFriendsDto statusAndTaggedFriendsDto = commentEditText.getStatusAndTaggedFriendsDto();
                if (feedItem != null) {
                    feedItem.setComment(statusAndTaggedFriendsDto);
                    if (listener != null) {
                        // Action code 9 passes the edited item to the listener; the dialog then
                        // closes whether or not a listener is set.
                        listener.performAction(9, "", feedItem, true);
                    }
                }
                finishFragment();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and reused if the fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ring_edit_comment_layout, container, false);
        }
        activity = getActivity();
        // The window feature is requested here, before the dialog's content view is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // ADJUST_RESIZE makes the soft keyboard shrink the window, so the editor stays visible
        // above it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        try {
            // shown above the player window
            if (activity instanceof RingExoPlayerActivity) {
                exoPlayerActivity = (RingExoPlayerActivity) getActivity();
                if (exoPlayerActivity != null) {
                    // The window type is chosen by API level: TYPE_SYSTEM_ERROR below 21,
                    // TYPE_PHONE from 21 to 25, and TYPE_APPLICATION_OVERLAY from 26.
                    if (Build.VERSION.SDK_INT < 21) {
                        getDialog().getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                    } else {
                        int animation = Build.VERSION.SDK_INT < 26 ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        getDialog().getWindow().setType(animation);
                    }
                }
            }
        } catch (ClassCastException ignored) {
        }
        // Arguments must be loaded first because initUI reads feedItem.
        loadArguments();
        initUI();
        return rootView;
    }

    /**
     * The dialog window is stretched to full screen here, when the dialog is being shown, rather
     * than in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    // dragging the content down fades it out and dismisses the dialog past a threshold
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Only the raw start Y is recorded; the existing top margin is not used.
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                int leftParam = lParams.topMargin;
                dragStartY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                // The threshold is screenHeight/2 - screenHeight/8 with integer division; on a
                // 1920px screen that is 960 - 240 = 720px. A drag released at or beyond it
                // dismisses the dialog; a shorter drag snaps back to full opacity.
                if (layoutParams.topMargin >= screenHeight / 2 - screenHeight / 8) {
                    getDialog().dismiss();
                } else {

                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 5;
                    view.setAlpha(1);
                    view.setLayoutParams(layoutParams);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) view.getLayoutParams();

                // The top margin becomes the vertical distance dragged since ACTION_DOWN; the X
                // terms cancel out.
                layoutParams1.topMargin = X - X + (int) event.getRawY() - dragStartY;
                if (layoutParams1.topMargin > 0) {
                    // Alpha is 1 - 1.4 × offset / screenHeight; for example, a 720px drag on a
                    // 1920px screen gives 1 - 0.525 = 0.475. Alpha reaches 0 at about 71% of the
                    // screen height.
                    float alpha = ((1.0f * (layoutParams1.topMargin)) / screenHeight) * -1.4f + 1;

                    // A negative bottom margin equal to the top margin shifts the whole view down
                    // instead of squeezing it.
                    layoutParams1.bottomMargin = -1 * (layoutParams1.topMargin);
                    view.setAlpha(alpha);
                    if (getDialog().isShowing()) {
                        // The keyboard is hidden as soon as a downward drag starts.
                        hideSoftInputIfShown();
                    }
                    view.setLayoutParams(layoutParams1);
                } else {

                    // Upward drags are clamped, so the content never moves above its resting
                    // place.
                    layoutParams1.topMargin = 0;
                    view.setAlpha(1);
                    view.setLayoutParams(layoutParams1);
                }
                break;
        }
        // Always returns true, so the root view consumes every touch event it receives.
        return true;
    }
}
