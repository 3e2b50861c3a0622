/*
 * Shows a bottom sheet of actions (edit or try again, delete, report, cancel) for either a comment
 * feed item or a media item, and passes the chosen action on to a listener. One of two static show
 * methods builds the argument bundle, stores the listener in a static field and shows the sheet.
 * onCreateView then reads the bundle and decides which rows are visible and what they say. onClick
 * routes each row to the listener or to the edit screen.
 */
package com.lantazo.newsfeed.likecomment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.mediaplayer.RingExoPlayerActivity;
import com.lantazo.newsfeed.FeedItem;
import com.lantazo.newsfeed.likecomment.listener.CommentActionListener;
import com.lantazo.newsfeed.likecomment.model.MediaItem;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;

import app.friends.UserHelper;

public class EditDeleteBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String TAG = "RingEditDeleteBottomSheetFragment";
    /**
     * Set from getActivity() in onCreateView when still null, and later handed to
     * EditCommentFragment from onClick.
     */
    private Activity activity;
    private Bundle arguments;

    private FeedItem feedItem;
    private MediaItem retryDto;
    /**
     * Static, so it is shared by every instance: the most recent show call replaces it for any
     * sheet already open.
     */
    private static CommentActionListener listener;
    private RingExoPlayerActivity exoPlayerActivity;
    private Dialog dialog;

    private TextView editLabel;
    private TextView deleteLabel;

    private LinearLayout editHolder;
    private LinearLayout deleteHolder;
    private LinearLayout cancelHolder;
    private LinearLayout reportHolder;

    /**
     * Both flags stay false when their bundle key is absent, and each show overload sets only one
     * of them.
     */
    private boolean isEditEnabled;
    private boolean isRetryToUpload;

    private void loadArguments() {
        arguments = getArguments();
        if (arguments.containsKey(BaseLikeCommentFragment.commentFeedName)) {
            feedItem = (FeedItem) arguments.getSerializable(BaseLikeCommentFragment.commentFeedName);
        }
        if (arguments.containsKey("is_edit_enable")) {
            isEditEnabled = arguments.getBoolean("is_edit_enable", false);
        }

        if (arguments.containsKey("is_retry_to_upload")) {
            isRetryToUpload = arguments.getBoolean("is_retry_to_upload", false);
        }

        // The media item is read only in retry mode, so a bundle holding "retry_dto" without the
        // retry flag leaves retryDto null.
        if (isRetryToUpload && arguments.containsKey("retry_dto")) {
            retryDto = (MediaItem) arguments.getSerializable("retry_dto");
        }
    }

    /**
     * Must run after loadArguments, because the visibility rules read feedItem, isEditEnabled and
     * isRetryToUpload.
     */
    private void initUI(View rootView) {
        cancelHolder = rootView.findViewById(R.id.edit_comment_cancel_holder);
        cancelHolder.setOnClickListener(this);

        deleteHolder = rootView.findViewById(R.id.edit_comment_delete_holder);
        deleteHolder.setOnClickListener(this);

        editHolder = rootView.findViewById(R.id.edit_comment_holder);
        editHolder.setOnClickListener(this);

        reportHolder = rootView.findViewById(R.id.comment_report_holder);

        // The ownership check below reads feedItem, so it only runs when a feed item is present.
        boolean hasAdminAuth = PrefsManager.getBoolean("pref_usr_prmssn_rprt_cmmnt", false);
        ShareHelper.errorLog(TAG, " hasAdminAuth " + hasAdminAuth);
        // The media-item overload never puts a feed item, so in retry mode the report row is
        // always hidden. For example, with the permission flag true and a comment by another user,
        // only report and cancel remain.
        if (hasAdminAuth && feedItem != null) {
            reportHolder.setVisibility(View.VISIBLE);
            reportHolder.setOnClickListener(this);

            // own comments can't be reported, others' can't be edited or deleted
            if (UserHelper.getInstance(App.getContext()).isMySelfOrPage(feedItem.getUserTableId())) {
                reportHolder.setVisibility(View.GONE);
            } else {
                deleteHolder.setVisibility(View.GONE);
                editHolder.setVisibility(View.GONE);
            }
        } else {
            reportHolder.setVisibility(View.GONE);
        }

        editLabel = rootView.findViewById(R.id.edit_comment);
        deleteLabel = rootView.findViewById(R.id.delete_comment);

        // The else-if is skipped in retry mode, so the edit row stays visible as "try again" even
        // though isEditEnabled is false there.
        if (isRetryToUpload) {
            editLabel.setText(getString(R.string.try_again));
            deleteLabel.setText(getString(R.string.delete));
        } else if (!isEditEnabled) {
            editHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Feed-item entry point: the bundle carries the edit flag and the comment, and the activity
     * must be a FragmentActivity or the cast throws.
     */
    public static void showCommentEditDeleteFragment(Activity activity, boolean isEditEnable, FeedItem feedItem, CommentActionListener listener) {
        EditDeleteBottomSheetFragment commentActivityFeedPopUp = new EditDeleteBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit_enable", isEditEnable);
        bundle.putSerializable(BaseLikeCommentFragment.commentFeedName, feedItem);
        commentActivityFeedPopUp.setArguments(bundle);
        EditDeleteBottomSheetFragment.listener = listener;
        commentActivityFeedPopUp.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_comment_holder:
                if (isRetryToUpload) {
                    // Both must be present; otherwise the tap does nothing beyond dismissing the
                    // sheet.
                    if (listener != null && retryDto != null) {
                        listener.onRetryToUpload(retryDto);
                    }
                } else {
                    EditCommentFragment.showCommentFragment(activity, feedItem, listener);
                }
                dismiss();
                break;
            case R.id.edit_comment_delete_holder:
                if (isRetryToUpload) {
                    if (listener != null) {
                        // Action code 10 is sent in both modes; only the payload differs, the
                        // media item in retry mode and the feed item otherwise.
                        listener.performAction(10, "", retryDto, false);
                    }
                } else {
                    if (listener != null) {
                        listener.performAction(10, "", feedItem, false);
                    }
                }
                dismiss();
                break;
            case R.id.edit_comment_cancel_holder:
                dismiss();
                break;
            case R.id.comment_report_holder:
                if (listener != null) {
                    // Sends action code 12 with the feed item. Unlike the other rows, this case
                    // does not call dismiss().
                    listener.performAction(12, "", feedItem, false);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.comment_edit_delete_popup_dialog, container, false);
        if (activity == null) {
            activity = getActivity();
        }
        try {
            // shown above the player window
            if (activity instanceof RingExoPlayerActivity) {
                dialog = getDialog();
                exoPlayerActivity = (RingExoPlayerActivity) getActivity();
                if (exoPlayerActivity != null) {
                    // Picks the dialog's window type by SDK level: TYPE_SYSTEM_ERROR below 21,
                    // TYPE_PHONE from 21 to 25, and TYPE_APPLICATION_OVERLAY from 26 on.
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
        loadArguments();
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeping the static listener through a configuration change lets the recreated sheet
        // still reach it. Any other destroy clears it, so later taps skip the listener calls.
        if (activity == null || !activity.isChangingConfigurations()) {
            listener = null;
        }
    }

    /**
     * Media-item entry point: same steps as the feed-item overload, but the bundle carries the
     * retry flag and the media item instead of a comment.
     */
    public static void showCommentEditDeleteFragment(Activity activity, boolean isRetryToUpload, MediaItem mediaItem, CommentActionListener listener) {
        EditDeleteBottomSheetFragment commentActivityFeedPopUp = new EditDeleteBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_retry_to_upload", isRetryToUpload);
        bundle.putSerializable("retry_dto", mediaItem);
        commentActivityFeedPopUp.setArguments(bundle);
        EditDeleteBottomSheetFragment.listener = listener;
        commentActivityFeedPopUp.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }
}
