/*
 * Shows a set of picked gallery images and videos as a swipeable pager with a horizontal thumbnail
 * strip. The user can caption, edit, remove, add to or time-limit each item, then images are
 * compressed off the main thread and the list is returned to the calling screen. Two parallel
 * lists, imagePaths and selectedImages, hold the same items in the same order, and selectedIndex
 * points into both. The pager, the thumbnail strip, the caption field and the timer controls all
 * read the item at that index. initHorizontalImageSelectionView rebuilds the strip and pager from
 * those lists after onCreate, a thumbnail delete, a gallery pick or an image edit. Per-item
 * timeouts in seconds start from a chat timeout read from intent extras and PrefsStore.
 */
package com.lantazo.messenger.multimedia;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.chat.ChatConstants;
import app.chat.ChatUtils;
import app.chat.ImagePagerAdapter;
import app.chat.listener.ActivityListenerRegistry;
import chat.ui.ChatTarget;
import app.prefs.ChatSettings;
import app.prefs.PrefsStore;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.customview.ExtendedViewPager;
import com.lantazo.messenger.customview.NumberPicker;
import com.lantazo.messenger.recent.ChatForwardActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.effect.ImageEffectActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;

/**
 * Screen state lives in the fields below, and the click handlers, page listener and caption
 * watcher all reach it through ChatImagePickerActivity.this rather than passing values around.
 */
public class ChatImagePickerActivity extends LocalizedActivity implements View.OnClickListener {

    ExtendedViewPager viewPager;
    LinearLayout imageHolder;
    HorizontalScrollView photoScroll;
    /**
     * One ImageDisplayInfo per entry of imagePaths, at the same position; it carries the caption,
     * caption visibility, timeout, video flag and duration that are sent back in the result.
     */
    ArrayList<ImageDisplayInfo> selectedImages;
    /**
     * Index of the item shown in the pager and highlighted in the strip; every handler assumes it
     * is within both lists, so deletes and gallery results adjust it before the views are rebuilt.
     */
    int selectedIndex = 0;
    ImagePagerAdapter adapter;
    NumberPicker timerPicker;
    ImageButton timerAddButton, textAddButton, editButton;
    RelativeLayout topLayout, actionBar, secretBar, secretTimerBar;
    LinearLayout bottomLayout;
    private LinearLayout timerLayout;
    /**
     * Paths in display order, first taken from the "imgPaths_selected" extra; kept the same length
     * and order as selectedImages.
     */
    ArrayList<String> imagePaths;
    RelativeLayout captionLayout;
    ImageView secretChatButton;
    /**
     * Tracks whether the timer panel was opened by the timer button so the next press hides it; a
     * page change can hide the panel without resetting this flag.
     */
    private boolean timerOpen = false;
    EditText captionEdit;
    private boolean fromFriendChat;
    private TextView timerStateText;
    /**
     * Default timeout in seconds given to newly built items; zero means no timer, and a positive
     * value also makes videos default to their own duration.
     */
    int chatTimeout = 0;
    String friendName;
    /**
     * Path of the item that arrived as a ring image or ring video; that path skips compression and
     * is tagged when its ImageDisplayInfo is built. Empty when no such item exists.
     */
    String ringImageIndicator = "";
    private boolean ringVideoIndicator = false;
    ArrayList<ThumbnailHolder> thumbHolders;
    private long friendId;
    /**
     * Set while the compress task is being started or run so a second tap on done only shows a
     * wait toast; cleared again in onResume and onActivityResult.
     */
    private boolean uploading = false;
    /**
     * Timeout value passed in the "CHAT_TIMEOUT_VALUE" extra; the secret button applies it to an
     * item when switching the timer on.
     */
    int chatTimeoutValue = 0;
    /**
     * Path that was selected when the gallery was opened from the plus tile, used in
     * onActivityResult to find the same item again after the list changes.
     */
    private String selectedPath = "";
    int recordTime = 0;
    /**
     * Where the picker was opened from; when it equals ChatConstants.pickerSelectionMode the plus
     * tile just closes this screen instead of opening the gallery.
     */
    int callerSource = 0;
    private ImageView secretImage;
    private ImageCompressTask uploadTask;
    /**
     * From the "is_secret_visible" extra, default true; when false the secret bar is never shown
     * for videos.
     */
    private boolean secretVisible = true;
    /**
     * Kept so each rebuild can remove the previous listener before adding a new one, otherwise
     * every rebuild would stack another listener on the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TextWatcher captionWatcher;

    private final void centerViewInScroll(HorizontalScrollView scroller, final View child) {
        // Posting to a Handler defers the scroll until the next pass of the message loop, after
        // the freshly selected thumbnail has been laid out, so its left and right edges are real.
        new Handler().post(new Runnable() {
            public void run() {
                int childLeft = child.getLeft();
                int childRight = child.getRight();
                int scrollerWidth = scroller.getWidth();
                // Scroll offset that puts the child's centre in the middle of the scroller: with
                // left 300, right 400 and width 600 this gives (700 - 600) / 2 = 50, so the centre
                // 350 lands at 50 + 300.
                int centerScroll = (childLeft + childRight - scrollerWidth) / 2;
                scroller.smoothScrollTo(centerScroll, 0);
            }
        });
    }

    private void hideTopAndBottomBars() {
        // Slides the top layout up by the combined height of the action bar and itself over 500
        // ms, so both move fully off screen; showTopAndBottomBars runs the same range in reverse.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.topLayout, "translationY", 0.0F, -(this.actionBar.getHeight() + this.topLayout.getHeight()));
        animator.setDuration(500L);
        animator.start();
        ChatUtils.hideShowTopAnimation(this.actionBar, false);
        ChatUtils.hideShowBottomAnimation(this.bottomLayout, false);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.captionEdit.getWindowToken(), 0);
    }

    /**
     * Videos get the play icon and a video frame thumbnail; other files hide the icon and load
     * with the disk cache disabled so an edited file at a reused path is not served stale.
     */
    private void loadThumbnail(String path, ImageView imageView, ImageView video) {
        if (GalleryUtility.isVideo(path)) {
            video.setVisibility(0);
            ChatUtils.setVideoThumbImage(path, imageView);
        } else {
            video.setVisibility(8);
            ChatUtils.setThumbImage(path, true, DiskCacheStrategy.NONE, imageView);
        }

    }

    /**
     * Builds the two-line timer label from the selected item's timeout: 45 shows "45" over "sec",
     * while 90 divides down to "1" over "min" because integer division drops the rest.
     */
    private void showTimeoutText() {
        int t = this.selectedImages.get(this.selectedIndex).getTimeout();
        String denom = "\nsec";
        if (t >= 60) {
            t /= 60;
            denom = "\nmin";
        }

        this.timerStateText.setText(t + "");
        this.timerStateText.append(MessageViewFactory.makeSpannableString(denom, R.color.gray));
    }

    /**
     * Maps the selected item's timeout in seconds back to a picker step, mirroring the
     * onValueChange mapping: 30 / 15 gives step 2, 60 / 60 + 3 gives step 4, 120 gives step 5, and
     * a 90-second video gives 1 + 3 = 4.
     */
    private void updateTimerPicker() {
        int value = this.selectedImages.get(this.selectedIndex).getTimeout();
        if (value >= 60) {
            value = value / 60 + 3;
            this.secretImage.setImageResource(R.drawable.secret_chat_timer_min);
        } else {
            value /= 15;
            this.secretImage.setImageResource(R.drawable.secret_chat_timer);
        }

        ShareHelper.debugLog("SECRET_TIME", "setValue>>>>value:" + value);
        this.timerPicker.setValue(value);
    }

    private void showTopAndBottomBars() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.topLayout, "translationY", -(this.actionBar.getHeight() + this.topLayout.getHeight()), 0.0F);
        animator.setDuration(500L);
        animator.start();
        ChatUtils.hideShowTopAnimation(this.actionBar, true);
        ChatUtils.hideShowBottomAnimation(this.bottomLayout, true);
    }

    /**
     * Sets which controls the selected item allows. Videos get only the secret on/off bar, and
     * only in a friend chat with the bar visible. Images get the caption button, the timer only in
     * a friend chat, and the edit button unless the path ends in ".gif".
     */
    public void handleTimeout() {
        if (this.selectedImages.get(this.selectedIndex).ismIsVideoFile()) {
            if (this.fromFriendChat) {
                if (this.secretVisible) {
                    this.secretBar.setVisibility(0);
                }

                // A positive timeout means the secret timer is on for this video, so the button
                // shows the on state.
                if (this.selectedImages.get(this.selectedIndex).getTimeout() > 0) {
                    this.secretChatButton.setImageResource(R.drawable.secret_chat_on);
                } else {
                    this.secretChatButton.setImageResource(R.drawable.secret_chat_off);
                }
            } else {
                this.secretBar.setVisibility(View.GONE);
            }

            this.editButton.setVisibility(View.GONE);
            this.timerStateText.setVisibility(View.GONE);
            this.timerAddButton.setVisibility(View.GONE);
            this.textAddButton.setVisibility(View.GONE);
            this.timerLayout.setVisibility(View.GONE);
        } else {
            if (this.fromFriendChat) {
                this.timerAddButton.setVisibility(View.VISIBLE);
                this.timerStateText.setVisibility(View.VISIBLE);
            } else {
                this.timerLayout.setVisibility(View.GONE);
                this.timerStateText.setVisibility(View.GONE);
                this.timerAddButton.setVisibility(View.GONE);
            }

            if (this.selectedImages.get(this.selectedIndex).getImagePath().endsWith(".gif")) {
                this.editButton.setVisibility(View.GONE);
            } else {
                this.editButton.setVisibility(View.VISIBLE);
            }

            this.secretBar.setVisibility(View.GONE);
            this.textAddButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the whole strip from imagePaths and attaches a fresh adapter to the pager. Each
     * thumbnail's id is its list position, which the click and cancel handlers use as an index, so
     * the strip must be rebuilt whenever the lists change order or length.
     */
    public void initHorizontalImageSelectionView() {
        this.handleTimeout();
        // Old thumbnails are cleared first; without this a rebuild would append a second copy of
        // every tile.
        if (this.imageHolder.getChildCount() > 0) {
            this.imageHolder.removeAllViews();
        }

        this.thumbHolders = new ArrayList<>();
        final LayoutInflater inflater = (LayoutInflater)this.getSystemService("layout_inflater");

        int i;
        for(i = 0; i < this.imagePaths.size(); ++i) {
            final ThumbnailHolder holder = new ThumbnailHolder();
            holder.itemView = inflater.inflate(R.layout.image_with_cross, null);
            holder.thumbnail = (ImageView)holder.itemView.findViewById(R.id.img_single_chat);
            holder.playIcon = (ImageView)holder.itemView.findViewById(R.id.vedio_preview_play_sender);
            holder.cancelButton = (ImageView)holder.itemView.findViewById(R.id.img_cancel);
            // The position becomes the holder id and is also the index into thumbHolders,
            // imagePaths and selectedImages.
            holder.setId(i);
            this.imageHolder.addView(holder.itemView);
            holder.itemView.setBackgroundColor(0);
            String imagePath = this.imagePaths.get(i);
            ShareHelper.debugLog("IMAGE_PICKER", "imagePath:" + imagePath);
            this.loadThumbnail(imagePath, holder.thumbnail, holder.playIcon);
            // Only the tile at selectedIndex gets the orange highlight; all others keep a
            // transparent background.
            if (i == this.selectedIndex) {
                this.loadThumbnail(this.imagePaths.get(this.selectedIndex), holder.thumbnail, holder.playIcon);
                holder.itemView.setBackgroundColor(this.getResources().getColor(R.color.rng_orange));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Moves the highlight from the previous tile to the tapped one and turns the
                    // pager to it; the page listener then updates the remaining controls.
                    int previousIndex = ChatImagePickerActivity.this.selectedIndex;
                    ChatImagePickerActivity.this.selectedIndex = holder.getId();
                    if (previousIndex != ChatImagePickerActivity.this.selectedIndex) {
                        ChatImagePickerActivity.this.thumbHolders.get(previousIndex).itemView.setBackgroundColor(0);
                        ChatImagePickerActivity.this.thumbHolders.get(ChatImagePickerActivity.this.selectedIndex).itemView.setBackgroundColor(ChatImagePickerActivity.this.getResources().getColor(R.color.rng_orange));
                    }

                    ChatImagePickerActivity.this.viewPager.setCurrentItem(ChatImagePickerActivity.this.selectedIndex);
                    ChatImagePickerActivity.this.thumbHolders.get(ChatImagePickerActivity.this.selectedIndex).thumbnail.setSelected(true);
                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Removes the tapped item from both parallel lists at the same index so they
                    // stay aligned, clears the ring marker if it pointed at this path, and
                    // notifies the listener registry with code 1028 and the removed path.
                    int deleteIndex = holder.getId();
                    ChatImagePickerActivity.this.imageHolder.removeAllViews();
                    ChatImagePickerActivity.this.imageHolder = (LinearLayout)ChatImagePickerActivity.this.findViewById(R.id.imageview_holder);
                    String deletePath = ChatImagePickerActivity.this.imagePaths.remove(deleteIndex);
                    if (deletePath.equalsIgnoreCase(ChatImagePickerActivity.this.ringImageIndicator)) {
                        ChatImagePickerActivity.this.ringImageIndicator = "";
                    }

                    ChatImagePickerActivity.this.selectedImages.remove(deleteIndex);
                    ActivityListenerRegistry.getInstence().notifyActivity(1028, deletePath);
                    // Keeps the selection on a valid item: with three items and the last one
                    // selected, deleting the first moves the index from 2 to 1, so the same item
                    // stays selected. Deleting index 1 while index 0 is selected leaves it at 0.
                    if (ChatImagePickerActivity.this.selectedIndex >= deleteIndex) {
                        if (ChatImagePickerActivity.this.selectedIndex > 0) {
                            --ChatImagePickerActivity.this.selectedIndex;
                        }
                    }

                    // A non-empty list is rebuilt so tile ids match positions again; deleting the
                    // last item closes the screen.
                    if (ChatImagePickerActivity.this.imagePaths.size() > 0) {
                        ChatImagePickerActivity.this.initHorizontalImageSelectionView();
                    } else {
                        ChatImagePickerActivity.this.adapter.notifyDataSetChanged();
                        ChatImagePickerActivity.this.viewPager.setVisibility(View.GONE);
                        ChatImagePickerActivity.this.finish();
                    }

                }
            });
            this.thumbHolders.add(holder);
        }

        // Trailing plus tile after all thumbnails; its id is the item count, one past the last
        // real position.
        ThumbnailHolder plusHolder = new ThumbnailHolder();
        plusHolder.itemView = inflater.inflate(R.layout.view_with_plus, null);
        plusHolder.setId(i);
        this.imageHolder.addView(plusHolder.itemView);
        plusHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds the gallery request with request code 1112, passing a copy of the current
                // paths and the ring marker so the gallery can show them as already picked.
                // selectedPath is remembered so the selection survives the round trip.
                if (ChatImagePickerActivity.this.callerSource == ChatConstants.pickerSelectionMode) {
                    ChatImagePickerActivity.this.finish();
                } else {
                    Intent intent = new Intent(ChatImagePickerActivity.this, MultiGalleryViewActivity.class);
                    intent.putExtra("clssId", 1112);
                    intent.putExtra("friend_name", ChatImagePickerActivity.this.friendName);
                    if (ChatImagePickerActivity.this.imagePaths.size() > 0) {
                        ChatImagePickerActivity.this.selectedPath = ChatImagePickerActivity.this.imagePaths.get(ChatImagePickerActivity.this.selectedIndex);
                        intent.putStringArrayListExtra("imgPaths_selected", new ArrayList<>(ChatImagePickerActivity.this.imagePaths));
                    }

                    if (!TextUtils.isEmpty(ChatImagePickerActivity.this.ringImageIndicator)) {
                        intent.putExtra("RING_IMAGE_INDICATOR", ChatImagePickerActivity.this.ringImageIndicator);
                    }

                    ChatImagePickerActivity.this.startActivityForResult(intent, 1112);
                    ChatImagePickerActivity.this.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                }
            }
        });
        // The pager is only built when there is at least one item, since every step below reads
        // selectedImages at selectedIndex.
        if (this.imagePaths.size() > 0) {
            this.adapter = new ImagePagerAdapter(this.selectedImages, new TopBarListener() {
                public void OnShowTopBar() {
                    ChatImagePickerActivity.this.showTopAndBottomBars();
                }

                public void OnHideTopBar() {
                    ChatImagePickerActivity.this.hideTopAndBottomBars();
                }
            });
            this.adapter.notifyDataSetChanged();
            this.viewPager.setAdapter(this.adapter);
            this.viewPager.setCurrentItem(this.selectedIndex);
            // After the adapter is set, the picker, the timer text and the timer button background
            // are refreshed for the item that is now showing.
            this.updateTimerPicker();
            if (this.selectedImages.get(this.selectedIndex).getTimeout() == 0) {
                this.timerStateText.setText("Off");
                this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_off);
            } else {
                this.showTimeoutText();
                this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_on);
            }
        }

        if (this.pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(this.pageChangeListener);
        }

        this.pageChangeListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Runs on every swipe or setCurrentItem. It closes an open timer panel, records the
            // new index, moves the thumbnail highlight and scrolls it into view. It then rebinds
            // the caption, hides the keyboard and refreshes the timer display for the new item.
            public void onPageSelected(int position) {
                if (ChatImagePickerActivity.this.timerLayout != null && ChatImagePickerActivity.this.timerLayout.getVisibility() == View.VISIBLE) {
                    ChatImagePickerActivity.this.timerLayout.setVisibility(View.GONE);
                }

                int previousIndex = ChatImagePickerActivity.this.selectedIndex;
                ChatImagePickerActivity.this.viewPager.setCurrentItem(position);
                ChatImagePickerActivity.this.selectedIndex = position;
                ChatImagePickerActivity.this.handleTimeout();
                if (ChatImagePickerActivity.this.selectedImages.get(ChatImagePickerActivity.this.selectedIndex).ismIsVideoFile()) {
                    ChatImagePickerActivity.this.textAddButton.setVisibility(View.GONE);
                } else {
                    ChatImagePickerActivity.this.textAddButton.setVisibility(View.VISIBLE);
                }

                if (previousIndex != ChatImagePickerActivity.this.selectedIndex) {
                    ChatImagePickerActivity.this.thumbHolders.get(previousIndex).itemView.setBackgroundColor(0);
                    ChatImagePickerActivity.this.thumbHolders.get(ChatImagePickerActivity.this.selectedIndex).itemView.setBackgroundColor(ChatImagePickerActivity.this.getResources().getColor(R.color.rng_orange));
                }

                ChatImagePickerActivity.this.thumbHolders.get(ChatImagePickerActivity.this.selectedIndex).thumbnail.setSelected(true);
                ChatImagePickerActivity.this.centerViewInScroll(ChatImagePickerActivity.this.photoScroll, ChatImagePickerActivity.this.thumbHolders.get(ChatImagePickerActivity.this.selectedIndex).itemView);
                ChatImagePickerActivity.this.setCaptionEdit();
                ChatImagePickerActivity.this.hideKeyboard();
                ChatImagePickerActivity.this.updateTimerPicker();
                if (ChatImagePickerActivity.this.selectedImages.get(ChatImagePickerActivity.this.selectedIndex).getTimeout() == 0) {
                    ChatImagePickerActivity.this.timerStateText.setText("Off");
                    ChatImagePickerActivity.this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_off);
                } else {
                    ChatImagePickerActivity.this.showTimeoutText();
                    ChatImagePickerActivity.this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_on);
                }

            }
        };
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
    }

    /**
     * Handles the gallery (1112), image editor (1123) and 1133 results; only RESULT_OK (-1)
     * results change anything, but uploading is cleared for every result so the done button works
     * again.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.uploading = false;
        this.overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        ShareHelper.debugLog("ChatImagePickerActivity", "onActivityResult>>>requestCode:" + requestCode + ":resultCode:" + resultCode);
        if (resultCode == -1) {
            if (requestCode == 1112 && data != null) {
                ArrayList<String> newPaths = data.getStringArrayListExtra("imgPaths_selected");
                boolean selectedPathFound = false;
                if (data.hasExtra("RING_IMAGE_INDICATOR")) {
                    this.ringImageIndicator = data.getExtras().getString("RING_IMAGE_INDICATOR");
                }

                ShareHelper.debugLog("ringFilePath", "5 " + this.ringImageIndicator);
                // When the friend's timer preference is on, the stored timeout is reloaded so
                // items added from the gallery get the current value.
                if (PrefsStore.getBoolean(ChatSettings.timerStatusChatKey + this.friendId, false)) {
                    this.chatTimeout = PrefsStore.getInt(ChatSettings.chatTimeoutKey + this.friendId, 0);
                }

                ShareHelper.debugLog("CHAT_TIMEOUT_VALUE", "CHAT_TIMEOUT_VALUE onactivity" + this.chatTimeout);

                int i;
                ImageDisplayInfo item;
                // Adds each newly picked path to the end of both lists. Paths already present keep
                // their existing ImageDisplayInfo, so captions and timeouts set earlier survive
                // the gallery round trip.
                for(i = 0; i < newPaths.size(); ++i) {
                    if (newPaths.get(i).equals(this.selectedPath)) {
                        this.selectedIndex = i;
                        selectedPathFound = true;
                    }

                    if (!this.imagePaths.contains(newPaths.get(i))) {
                        this.imagePaths.add(newPaths.get(i));
                        item = new ImageDisplayInfo();
                        String path = newPaths.get(i);
                        // The ring item becomes a video with the recorded length when the ring
                        // video flag is set, otherwise it is tagged as a ring image.
                        if (this.ringImageIndicator != null && !this.ringImageIndicator.equals("")) {
                            if (path.equals(this.ringImageIndicator)) {
                                if (this.ringVideoIndicator) {
                                    item.setmIsVideoFile(true);
                                    item.setVideoTimeSpan(this.recordTime);
                                } else {
                                    item.setIsRingImage(true);
                                }
                            }
                        }

                        item.setImagePath(path);
                        item.setVisiblity(8);
                        item.setTimeout(this.chatTimeout);
                        if (GalleryUtility.isVideo(path)) {
                            item.setmIsVideoFile(true);
                            int durationSecond = GalleryUtility.getDurationSecond(path, new MediaMetadataRetriever());
                            item.setVideoTimeSpan(durationSecond);
                            // Videos get their own duration in seconds as the timeout, but only
                            // when a chat timeout is active; otherwise they keep chatTimeout,
                            // which is zero here.
                            if (this.chatTimeout > 0) {
                                item.setTimeout(durationSecond);
                            }

                            ShareHelper.debugLog("FILE_UPLOAD", "video file>>>durationSecond:" + durationSecond + ":CHAT_TIMEOUT_VALUE:" + this.chatTimeout + ":timeout:" + item.getTimeout());
                        }

                        this.selectedImages.add(item);
                    }
                }

                // Drop every path that was deselected in the gallery
                i = 0;
                while (i < this.imagePaths.size()) {
                    if (!newPaths.contains(this.imagePaths.get(i))) {
                        this.imagePaths.remove(i);
                        this.selectedImages.remove(i);
                    } else {
                        ++i;
                    }
                }

                // Found positions are recomputed after pruning, because the loop index counts
                // positions in newPaths, not in imagePaths. With [a, b, c], c selected, and [a, c]
                // returned, c ends at index 1.
                if (selectedPathFound) {
                    this.selectedIndex = this.imagePaths.indexOf(this.selectedPath);
                }

                // If the remembered path is gone and the old index is past the end, the selection
                // falls back to the last remaining item.
                if (!selectedPathFound && this.selectedImages.size() <= this.selectedIndex) {
                    this.selectedIndex = this.selectedImages.size() - 1;
                }

                if (this.imageHolder.getChildCount() > 0) {
                    this.imageHolder.removeAllViews();
                }

                this.initHorizontalImageSelectionView();
                this.setCaptionEdit();
                if (this.selectedImages.get(this.selectedIndex).getTimeout() == 0) {
                    this.timerStateText.setText("Off");
                } else {
                    this.showTimeoutText();
                }

                this.updateTimerPicker();
                this.timerPicker.setFocusableInTouchMode(true);
                if (this.selectedImages.get(this.selectedIndex).getTimeout() == 0) {
                    this.timerStateText.setText("Off");
                } else {
                    this.showTimeoutText();
                }
            } else if (requestCode == 1123) {
                // The editor returns a new file path for the selected image. It replaces the path
                // in both lists at the same index and rebuilds the strip. The registry is then
                // notified with code 1027 and the old and new paths.
                String newPath = data.getStringExtra("image_path_for_effect");
                String previousPath = this.selectedImages.get(this.selectedIndex).getImagePath();
                ShareHelper.debugLog("FILE_DOWNLOAD", "from imagepicker path:" + newPath + ":previousPath:" + previousPath);
                this.selectedImages.get(this.selectedIndex).setImagePath(newPath);
                this.imagePaths.remove(this.selectedIndex);
                this.imagePaths.add(this.selectedIndex, newPath);
                this.initHorizontalImageSelectionView();
                PathChange change = new PathChange();
                change.setNewPath(newPath);
                change.setPreviousPath(previousPath);
                ActivityListenerRegistry.getInstence().notifyActivity(1027, change);
            } else if (requestCode == 1133) {
                // Passes the chosen forward target and the current items straight back to this
                // screen's caller and closes.
                ChatTarget dto = (ChatTarget)data.getSerializableExtra("forward_dto");
                Intent intent = new Intent();
                intent.putExtra("forward_dto", dto);
                intent.putExtra("imgPaths", this.selectedImages);
                this.setResult(-1, intent);
                this.finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    /**
     * One handler for the back, edit, caption, timer, done and secret buttons, told apart by view
     * id.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            this.onBackPressed();
        } else if (id == R.id.btn_edit) {
            Intent imageEffectIntent = new Intent(this, ImageEffectActivity.class);
            // Uses the pager's current page, which the page listener keeps equal to selectedIndex;
            // request code 1123 brings the edited path back to onActivityResult.
            imageEffectIntent.putExtra("image_path_for_effect", this.imagePaths.get(this.viewPager.getCurrentItem()));
            imageEffectIntent.putExtra("ex_from_chat", true);
            this.startActivityForResult(imageEffectIntent, 1123);
            this.overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        } else if (id == R.id.btn_textadd) {
            // Toggles the selected item's stored caption visibility between View.GONE (8) and
            // View.VISIBLE (0), then setCaptionEdit applies it to the caption views.
            if (this.selectedImages.get(this.selectedIndex).getVisiblity() == 8) {
                this.selectedImages.get(this.selectedIndex).setVisiblity(0);
            } else {
                this.selectedImages.get(this.selectedIndex).setVisiblity(8);
            }

            this.setCaptionEdit();
        } else if (id == R.id.btn_timeradd) {
            if (this.selectedImages.get(this.selectedIndex).getTimeout() == 0) {
                this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_off);
            } else {
                this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_on);
            }

            if (this.timerOpen) {
                this.timerLayout.setVisibility(View.GONE);
            } else {
                this.timerLayout.setVisibility(View.VISIBLE);
            }

            this.timerOpen = !this.timerOpen;
        } else if (id == R.id.edit_image_done) {
            // Starts compression on the shared thread pool. An empty list just closes the screen,
            // and a tap while a task is starting or running only shows a wait toast.
            if (!this.uploading) {
                if (this.imagePaths.size() > 0) {
                    this.uploading = true;
                    this.uploadTask = new ImageCompressTask();
                    this.uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    this.finish();
                }
            } else {
                Toast.makeText(App.getContext(), this.getResources().getString(R.string.please_wait), 0).show();
            }
        } else if (id == R.id.secretChatControllButton) {
            // Switching the timer on gives an image the chat timeout value, while a video always
            // gets its own length in seconds. Switching it off sets the timeout to zero.
            if (this.selectedImages.get(this.selectedIndex).getTimeout() == 0) {
                if (this.chatTimeoutValue != 0) {
                    this.selectedImages.get(this.selectedIndex).setTimeout(this.chatTimeoutValue);
                }

                if (this.selectedImages.get(this.selectedIndex).ismIsVideoFile()) {
                    int videoDuration = this.selectedImages.get(this.selectedIndex).getVideoTimeSpan();
                    ShareHelper.debugLog("FILE_UPLOAD", "onclick>>>videoDuration:" + videoDuration + ":secretTimeOut:" + this.chatTimeoutValue);
                    this.selectedImages.get(this.selectedIndex).setTimeout(videoDuration);
                }

                this.secretChatButton.setImageResource(R.drawable.secret_chat_on);
            } else {
                this.secretChatButton.setImageResource(R.drawable.secret_chat_off);
                this.selectedImages.get(this.selectedIndex).setTimeout(0);
            }
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before setContentView, and the
        // fullscreen flag hides the status bar on API 19 and above.
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            this.getWindow().setFlags(1024, 1024);
        }

        this.setContentView(R.layout.image_picker_for_chat_new);
        this.topLayout = (RelativeLayout)this.findViewById(R.id.re_top);
        this.actionBar = (RelativeLayout)this.findViewById(R.id.re_action_bar);
        this.bottomLayout = (LinearLayout)this.findViewById(R.id.ln_bottom);
        this.editButton = (ImageButton)this.findViewById(R.id.btn_edit);
        this.photoScroll = (HorizontalScrollView)this.findViewById(R.id.photo_scroll);
        this.textAddButton = (ImageButton)this.findViewById(R.id.btn_textadd);
        this.timerAddButton = (ImageButton)this.findViewById(R.id.btn_timeradd);
        this.timerPicker = (NumberPicker)this.findViewById(R.id.numberpickerID);
        this.secretImage = (ImageView)this.findViewById(R.id.secretImage);
        this.secretBar = (RelativeLayout)this.findViewById(R.id.secret_bar);
        this.secretTimerBar = (RelativeLayout)this.findViewById(R.id.secret_timer_bar);
        this.secretChatButton = (ImageView)this.findViewById(R.id.secretChatControllButton);
        this.secretChatButton.setOnClickListener(this);
        // The picker has six steps, 0 to 5, matching the timeout mapping in onValueChange and
        // updateTimerPicker.
        this.timerPicker.setMaxValue(5);
        this.timerPicker.setMinValue(0);
        this.timerPicker.setFocusable(true);
        this.timerAddButton.setOnClickListener(this);
        this.textAddButton.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
        this.imageHolder = (LinearLayout)this.findViewById(R.id.imageview_holder);
        this.viewPager = (ExtendedViewPager)this.findViewById(R.id.view_pager_chat);
        this.captionLayout = (RelativeLayout)this.findViewById(R.id.re_caption_edit);
        this.captionEdit = (EditText)this.findViewById(R.id.et_caption);
        this.captionEdit.setHorizontallyScrolling(false);
        this.captionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // On the IME done action the keyboard is hidden and the bars are brought back;
                // other actions fall through to default handling.
                if (actionId == 6) {
                    InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService("input_method");
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    ChatImagePickerActivity.this.showTopAndBottomBars();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.timerLayout = (LinearLayout)this.findViewById(R.id.lnLyTimerAddLayID);
        this.imagePaths = this.getIntent().getStringArrayListExtra("imgPaths_selected");
        this.fromFriendChat = this.getIntent().getBooleanExtra("isComesFromFriendChat", false);
        ShareHelper.debugLog("ChatImagePickerActivity", "fromFriendChat>>>>" + this.fromFriendChat);
        this.timerStateText = (TextView)this.findViewById(R.id.tv_timerstate);
        this.findViewById(R.id.back_button).setOnClickListener(this);
        this.findViewById(R.id.edit_image_done).setOnClickListener(this);
        if (this.getIntent().hasExtra(ChatConstants.pickerPickedFromKey)) {
            this.callerSource = this.getIntent().getIntExtra(ChatConstants.pickerPickedFromKey, 0);
        }

        if (this.getIntent().hasExtra("RING_IMAGE_INDICATOR")) {
            this.ringImageIndicator = this.getIntent().getExtras().getString("RING_IMAGE_INDICATOR");
        }

        if (this.getIntent().hasExtra("RING_IMAGE_VEDIO_INDICATOR")) {
            this.ringVideoIndicator = this.getIntent().getBooleanExtra("RING_IMAGE_VEDIO_INDICATOR", false);
        }

        if (this.getIntent().hasExtra("record_time")) {
            this.recordTime = this.getIntent().getIntExtra("record_time", 0);
        }

        if (this.getIntent().hasExtra("friend_name")) {
            this.friendName = this.getIntent().getStringExtra("friend_name");
        }

        // Defaults to true when the extra is absent.
        this.secretVisible = this.getIntent().getBooleanExtra("is_secret_visible", true);
        if (this.secretVisible) {
            this.secretTimerBar.setVisibility(View.VISIBLE);
        }

        ShareHelper.debugLog("SECRET_BAR", "secretChatContainer>>>image picker :" + this.secretVisible);
        // A chat timeout is only taken when coming from a friend chat with the secret bar visible
        // and that friend's timer preference on. The CHAT_TIMEOUT_VALUE extra is tried first, then
        // the stored preference; a ring video always uses the stored preference.
        if (this.fromFriendChat) {
            this.friendId = this.getIntent().getLongExtra("friendId", 0L);
            this.chatTimeoutValue = this.getIntent().getIntExtra("CHAT_TIMEOUT_VALUE", 0);
            if (this.secretVisible && PrefsStore.getBoolean(ChatSettings.timerStatusChatKey + this.friendId, false)) {
                this.chatTimeout = this.chatTimeoutValue;
                if (this.chatTimeout == 0) {
                    this.chatTimeout = PrefsStore.getInt(ChatSettings.chatTimeoutKey + this.friendId, 0);
                }

                if (this.ringVideoIndicator) {
                    this.chatTimeout = PrefsStore.getInt(ChatSettings.chatTimeoutKey + this.friendId, 0);
                }
            }
        } else {
            this.timerAddButton.setVisibility(View.GONE);
            this.timerStateText.setVisibility(View.GONE);
            this.timerLayout.setVisibility(View.GONE);
            this.secretBar.setVisibility(8);
        }

        if (this.imagePaths != null && this.imagePaths.size() > 0) {
            this.selectedImages = new ArrayList<>();

            // Builds one ImageDisplayInfo per incoming path in the same order, so imagePaths and
            // selectedImages start aligned.
            for(int i = 0; i < this.imagePaths.size(); ++i) {
                ImageDisplayInfo item = new ImageDisplayInfo();
                String path = this.imagePaths.get(i);
                ShareHelper.debugLog("ChatImagePickerActivity", "ImagePathWithVisibilty path:" + path + ":CHAT_TIMEOUT_VALUE:" + this.chatTimeout);
                // A ring video gets chatTimeoutValue only while a chat timeout is active and is
                // given the recorded time as its length. A ring image and every other path get
                // chatTimeout.
                if (this.ringImageIndicator != null && !this.ringImageIndicator.equals("")) {
                    if (path.equals(this.ringImageIndicator)) {
                        if (this.ringVideoIndicator) {
                            item.setmIsVideoFile(true);
                            if (this.chatTimeout > 0) {
                                item.setTimeout(this.chatTimeoutValue);
                            } else {
                                item.setTimeout(0);
                            }

                            item.setVideoTimeSpan(this.recordTime);
                        } else {
                            item.setTimeout(this.chatTimeout);
                            item.setIsRingImage(true);
                        }
                    } else {
                        item.setTimeout(this.chatTimeout);
                    }
                } else {
                    item.setTimeout(this.chatTimeout);
                }

                // Gallery videos override the timeout set above with their own length when a chat
                // timeout is active, and with zero otherwise.
                if (GalleryUtility.isVideo(path)) {
                    item.setmIsVideoFile(true);
                    int durationSecond = GalleryUtility.getDurationSecond(path, new MediaMetadataRetriever());
                    ShareHelper.debugLog("GALLERY_VIDEO", "secret timeout:" + durationSecond);
                    if (this.chatTimeout > 0) {
                        item.setTimeout(durationSecond);
                    } else {
                        item.setTimeout(0);
                    }

                    item.setVideoTimeSpan(durationSecond);
                }

                item.setImagePath(this.imagePaths.get(i));
                // Captions start hidden; the caption button toggles this per item.
                item.setVisiblity(8);
                this.selectedImages.add(item);
            }

            this.initHorizontalImageSelectionView();
        }

        // Sets the initial timer label and picker for the first selected item and installs the
        // picker listener that writes the chosen step back into that item.
        if (AppUtils.getApiLevel() >= 11) {
            if (this.selectedImages.get(this.selectedIndex).getTimeout() == 0) {
                this.timerStateText.setText("Off");
                this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_off);
            } else {
                this.showTimeoutText();
                this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_on);
            }

            this.updateTimerPicker();
            this.timerPicker.setFocusableInTouchMode(true);
            this.timerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    ShareHelper.debugLog("SECRET_TIME", "onValueChange>>>>newVal:" + newVal);
                    // Steps 1-3 count 15 seconds each; steps 4 and 5 mean one and two minutes
                    int timeout;
                    // Step 0 turns the timer off and clears the icon. Step 2 gives 30 seconds,
                    // step 4 gives 60 and step 5 gives 120.
                    if (newVal == 0) {
                        timeout = 0;
                        ChatImagePickerActivity.this.secretImage.setImageDrawable(null);
                    } else if (newVal == 4) {
                        timeout = 60;
                        ChatImagePickerActivity.this.secretImage.setImageResource(R.drawable.secret_chat_timer_min);
                    } else if (newVal == 5) {
                        timeout = 120;
                        ChatImagePickerActivity.this.secretImage.setImageResource(R.drawable.secret_chat_timer_min);
                    } else {
                        timeout = newVal * 15;
                        ChatImagePickerActivity.this.secretImage.setImageResource(R.drawable.secret_chat_timer);
                    }

                    ChatImagePickerActivity.this.selectedImages.get(ChatImagePickerActivity.this.selectedIndex).setTimeout(timeout);
                    if (ChatImagePickerActivity.this.selectedImages.get(ChatImagePickerActivity.this.selectedIndex).getTimeout() == 0) {
                        ChatImagePickerActivity.this.timerStateText.setText("Off");
                        ChatImagePickerActivity.this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_off);
                    } else {
                        ChatImagePickerActivity.this.showTimeoutText();
                        ChatImagePickerActivity.this.timerAddButton.setBackgroundResource(R.drawable.ic_timer_add_on);
                    }

                }
            });
        }

        this.setCaptionEdit();
    }

    /**
     * A running compress task is cancelled and its dialog dismissed so the dialog does not outlive
     * the activity window it was created for.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.uploadTask != null && this.uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.uploadTask.cancel(true);
        }

        if (this.uploadTask != null && this.uploadTask.progressDialog != null && this.uploadTask.progressDialog.isShowing()) {
            this.uploadTask.progressDialog.dismiss();
        }

    }

    protected void onResume() {
        this.uploading = false;
        super.onResume();
    }

    /**
     * Binds the caption views to the selected item, using its stored visibility and caption and
     * showing the hint when the caption is empty.
     */
    public void setCaptionEdit() {
        this.captionLayout.setVisibility(this.selectedImages.get(this.selectedIndex).getVisiblity());
        this.captionEdit.setVisibility(this.selectedImages.get(this.selectedIndex).getVisiblity());
        if (this.selectedImages.get(this.selectedIndex).getCaption().equals("")) {
            this.captionEdit.setText("");
            this.captionEdit.setHint(this.getResources().getString(R.string.add_description));
        } else {
            this.captionEdit.setText(this.selectedImages.get(this.selectedIndex).getCaption());
        }

        // Only one watcher is kept on the field. The old watcher is still attached during setText
        // above, but it reads selectedIndex when it fires, so it stores the new item's own caption
        // back into that item.
        if (this.captionWatcher != null) {
            this.captionEdit.removeTextChangedListener(this.captionWatcher);
        }

        this.captionWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // At 120 or more characters a warning toast is shown on each further change; the
                // text itself is not cut here.
                if (s.length() >= 120) {
                    AppUtils.toast(App.getContext(), ChatImagePickerActivity.this.getString(R.string.chat_exceed_character_text));
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = ChatImagePickerActivity.this.captionEdit.getText().toString();
                if (newText.equals("")) {
                    ChatImagePickerActivity.this.captionEdit.setHint(ChatImagePickerActivity.this.getResources().getString(R.string.add_description));
                }

                // Each keystroke writes the whole field text into the selected item, so the
                // caption is saved without any explicit confirm step.
                ChatImagePickerActivity.this.selectedImages.get(ChatImagePickerActivity.this.selectedIndex).setCaption(newText);
            }
        };
        this.captionEdit.addTextChangedListener(this.captionWatcher);
    }

    /**
     * Per-thumbnail views plus the position the tile was built for; the position goes stale once
     * the lists change, which is why the strip is rebuilt after every change.
     */
    public class ThumbnailHolder {
        ImageView thumbnail;
        ImageView playIcon;
        ImageView cancelButton;
        View itemView;
        int itemId;

        public int getId() {
            return this.itemId;
        }

        public void setId(int id) {
            this.itemId = id;
        }
    }

    /**
     * Prepares the items for sending off the main thread and then either returns them to the
     * caller or opens the forward screen.
     */
    private class ImageCompressTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;

        /**
         * Shows a non-cancelable wait dialog unless the task was cancelled or the activity is
         * closing.
         */
        protected void onPreExecute() {
            if (!this.isCancelled() && !ChatImagePickerActivity.this.isFinishing()) {
                new ArrayList<>();
                this.progressDialog = new ProgressDialog(ChatImagePickerActivity.this);
                this.progressDialog.setMessage(ChatImagePickerActivity.this.getResources().getString(R.string.please_wait));
                this.progressDialog.setCancelable(false);
                if (this.progressDialog != null) {
                    this.progressDialog.show();
                }

            }
        }

        /**
         * Every image except the ring item and videos gets a compressed copy's path; GIFs keep
         * their path and are only flagged. The result is true when at least one item was
         * processed, so an empty list yields false.
         */
        protected Boolean doInBackground(Void... params) {
            if (!this.isCancelled() && !ChatImagePickerActivity.this.isFinishing()) {
                boolean success = false;

                for(int i = 0; i < ChatImagePickerActivity.this.selectedImages.size(); ++i) {
                    String path = ChatImagePickerActivity.this.selectedImages.get(i).getImagePath();
                    ShareHelper.debugLog("ChatImagePickerActivity", "doInBackground>>selectedImages:" + ChatImagePickerActivity.this.selectedImages);
                    if (!path.equals(ChatImagePickerActivity.this.ringImageIndicator) && !GalleryUtility.isVideo(path)) {
                        if (path.endsWith(".gif")) {
                            ChatImagePickerActivity.this.selectedImages.get(i).setGif(true);
                        } else {
                            path = ChatUtils.getCompressImagePathForUpload(path);
                        }
                    }

                    ChatImagePickerActivity.this.selectedImages.get(i).setImagePath(path);
                    success = true;
                }

                return success;
            } else {
                return false;
            }
        }

        /**
         * Nothing runs if the task was cancelled or the activity is finishing.
         */
        protected void onPostExecute(Boolean result) {
            if (!this.isCancelled() && !ChatImagePickerActivity.this.isFinishing()) {
                if (this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }

                if (result) {
                    // Results go back with RESULT_OK unless this is a friend chat without a friend
                    // id. In that case the forward screen is opened instead, and this activity
                    // stays open for its result.
                    if (!ChatImagePickerActivity.this.fromFriendChat || ChatImagePickerActivity.this.friendId != 0L) {
                        ShareHelper.debugLog("ChatImagePickerActivity", "done button:" + ChatImagePickerActivity.this.selectedImages.size() + ":imagePathOrUrls:" + ChatImagePickerActivity.this.imagePaths);
                        Intent intent = new Intent();
                        intent.putExtra("imgPaths", ChatImagePickerActivity.this.selectedImages);
                        ChatImagePickerActivity.this.setResult(-1, intent);
                        ChatImagePickerActivity.this.finish();
                    } else {
                        ChatForwardActivity.startForwardActivityForMedia(ChatImagePickerActivity.this);
                        return;
                    }
                } else {
                    // A false result, meaning there were no items, shows an error toast and closes
                    // the screen.
                    Toast.makeText(App.getContext(), ChatImagePickerActivity.this.getString(R.string.error_gallery_pick), 1).show();
                    ChatImagePickerActivity.this.finish();
                }

                super.onPostExecute(result);
            }
        }
    }
}
