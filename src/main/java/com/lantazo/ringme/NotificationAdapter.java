/*
 * Shows a list of notifications in a RecyclerView, with an optional loading row at the end.
 * onCreateViewHolder picks a row layout from getItemViewType, which reads each item's own view
 * type. onBindViewHolder fills each notification row with an avatar, seen or unseen colors, a
 * relative time and a message chosen by the item's message type, and it attaches click and
 * long-click handlers. A click marks the item seen, sends a status request only when it was
 * unseen, refreshes the list and then opens a comment screen, a full image screen, a group feed or
 * the media callback. A long click stores the item in pendingDeleteItem and shows a confirm dialog
 * whose left button sends a delete request for it, while addLoadingView, removeLoadingView and
 * setNotificationArrayList change the backing list.
 */
package com.lantazo.ringme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FullImageActivity;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.likecomment.RingCommentFragment;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.group.GroupMainActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;
import com.bumptech.glide.Glide;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Activity activity;
    /**
     * View-type codes: getItemViewType returns the item's own view type, and onCreateViewHolder
     * inflates the notification row for 1 and the loading row for 2.
     */
    public static int TYPE_ITEM = 1;
    public static int TYPE_LOADING = 2;
    /**
     * Set on each long click and read by the dialog's left button; nothing in this class clears
     * it, so a confirm acts on the most recently long-pressed item.
     */
    private NotificationItem pendingDeleteItem;
    /**
     * Single shared sentinel created with TYPE_LOADING so that getItemViewType yields the loading
     * row; removeLoadingView finds it with indexOf, so the instance that addLoadingView inserts is
     * the one it looks for.
     */
    NotificationItem loadingItem = new NotificationItem(TYPE_LOADING);
    /**
     * Receives clicks on the media message types 17, 18, 19, 21, 22 and 23, and the last fallback
     * of type 27; it is set from the constructor.
     */
    private MediaNotificationListener mediaListener = null;
    /**
     * Starts as an empty UserRoleDto and is replaced in the constructor; its role id goes with
     * every seen-status and delete request, and the whole object is passed to the comment and
     * image screens.
     */
    private UserRoleDto userRole=new UserRoleDto();

    /**
     * One listener object is shared by every delete dialog, so it works only through
     * pendingDeleteItem and not through any position.
     */
    private DialogUtils.DoubleButtonListener deleteDialogListener = new DialogUtils.DoubleButtonListener()
    {

        // The right button sends no request, so the notification stays on the server and in the
        // local list.
        @Override
        public void onRightButtonClick(View view)
        {

        }

        @Override
        public void onLeftButtonClick(View view)
        {
            // Wraps the one pending item in a single-element list for the delete request; the
            // local list is not changed here, so the row stays on screen until the list is
            // replaced.
            if (pendingDeleteItem != null)
            {
                ArrayList<NotificationItem> items = new ArrayList<>();
                items.add(pendingDeleteItem);
                RequestSender.sendNotificationDeleteRequest(items, userRole.getRoleId());
            }
        }
    };

    /**
     * Backing list owned by the adapter; the constructor and setNotificationArrayList copy
     * references into it, so later changes to a caller's list are not seen here.
     */
    private ArrayList<NotificationItem> notificationList = new ArrayList<>();

    /**
     * Holds the views of one notification row so that binding does not search the layout again on
     * each reuse.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout parentLayout;
        private TextView messageText;
        private TextView dateText;
        private ProfileImageView notifyIcon;

        public NotificationViewHolder(View itemview)
        {
            super(itemview);
            parentLayout = (LinearLayout) itemview.findViewById(R.id.parent_layout_notification_row);
            messageText = (TextView) itemview.findViewById(com.facebook.R.id.message);
            dateText = (TextView) itemview.findViewById(com.facebook.ads.R.id.date);
            notifyIcon = (ProfileImageView) itemview.findViewById(R.id.notify_icon);
        }
    }

    /**
     * Holds the progress bar of the trailing loading row.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view)
        {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Copies the given items and sends no notify call; the activity is later used for colors,
     * strings, dialogs and starting screens, and the role is used for every request.
     */
    public NotificationAdapter(ArrayList<NotificationItem> itemList, Activity activity,
                               MediaNotificationListener mediaListener, UserRoleDto userRole)
    {
        this.notificationList.addAll(itemList);
        this.mediaListener = mediaListener;
        this.userRole=userRole;
        this.activity = activity;
    }

    /**
     * Makes the specified string in parameter bold in span and returns it.
     *
     * @param string The source string to make bold.
     * @return The string in bold font.
     */
    private static SpannableString makeBold(String string)
    {
        // The span runs from 0 to the string's length, so the whole text is bold; for "Ann"
        // characters 0 to 3 are covered, and an empty string gets a zero-length span.
        SpannableString spannable = new SpannableString(string);

        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Builds the name of the actors properly like "Name and 3 others"
     *
     * @param item The notification item contains necessary data to show.
     * @return The properly formatted text of the actor with number if more than one.
     */
    private String buildActorNames(NotificationItem item)
    {
        // Returns HTML rather than plain text, and the <b> tags take effect only after
        // Html.fromHtml parses them in onBindViewHolder. getLoc counts the named actor as well, so
        // getLoc()=4 gives "<b>Ann</b> and <b>3 others</b>", getLoc()=2 gives "... and <b>1
        // other</b>", and 0 or 1 gives only the bold name; a null item gives an empty string.
        String string = "";
        if (item != null)
        {
            string = "<b>" + item.getFrndDto().getFullName() + "</b>";
            if (item.getLoc() > 1)
            {
                string += " and ";
                int value = item.getLoc() - 1;
                string += "<b>" + value + " " + (value > 1 ? "others" : "other") + "</b>";
            }
        }

        return string;
    }

    /**
     * Builds the tagged people text properly like "you and 3 others"
     *
     * @param item The notification item contains necessary data to show.
     * @return The properly formatted text with the number of others if more than one.
     */
    private String buildYouAndOthersText(NotificationItem item)
    {
        // Unlike buildActorNames, "you" stays unbolded; getLoc()=3 gives "you and <b>2
        // others</b>", while a null item or getLoc() of 1 or less gives just "you".
        String string = "you";
        if (item != null)
        {
            if (item.getLoc() > 1)
            {
                string += " and ";
                int value = item.getLoc() - 1;
                string += "<b>" + value + " " + (value > 1 ? "others" : "other") + "</b>";
            }
        }

        return string;
    }

    /**
     * Wraps the single image id in a one-item list and opens the full image screen at index 0,
     * passing the role and the item's content owner id. Types 11, 12 and 13 pass the content id,
     * and type 27 passes the image id.
     */
    public void ShowImageNotification(NotificationItem item, String imageId)
    {
        ImageDto imageDto =new ImageDto();
        imageDto.setImageId(imageId);
        ArrayList<ImageDto> imageList=new ArrayList<>();
        imageList.add(imageDto);
        FullImageActivity.startActivity(activity,imageList,0,userRole,item.getContntOnrID());
    }

    /**
     * Appends the sentinel and reports the insert at the last index; with 20 items the sentinel
     * lands at index 20 and the size becomes 21.
     */
    public void addLoadingView()
    {
        notificationList.add(loadingItem);
        notifyItemInserted(notificationList.size() - 1);
        ShareHelper.errorLog("sender ", "Add hoise" + notificationList.size());

    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return notificationList == null ? 0 : notificationList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The view type comes from the item itself, so a normal notification has to report
        // TYPE_ITEM (1) to get a notification row.
        return notificationList.get(position).getViewType();
    }

    /**
     * Called with the clicked item's content id and content owner id for media notifications.
     */
    public interface MediaNotificationListener
    {
        public void onMediaNotificationClicked(String mediaID, long createdBy);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Any exception thrown while binding is caught below, where it is logged and the row is
        // blanked.
        try
        {
            // Notification rows get their text, colors and click handlers; loading rows only show progress
            if (holder instanceof NotificationViewHolder)
            {
                NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
                final NotificationItem item = notificationList.get(position);
                // The friend check decides where the avatar path comes from: friends use the
                // stored profile's image path, and anyone else gets an empty path. Both branches
                // pass the full name and a color taken from the user identity.
                boolean isFrnd = UserHelper.getInstance(App.getContext()).isFriend(item.getFrndDto().getUserTableId());
                if (isFrnd)
                {
                    Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(item.getFrndDto().getUserTableId());
                    ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
                            notificationHolder.notifyIcon, profile.getImagePath(), item.getFrndDto().getFullName(),
                            Profile.getProperProfileColor(0L, item.getUserIdentity()));
                }
                else
                {
                    ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()),
                            notificationHolder.notifyIcon, "", item.getFrndDto().getFullName(),
                            Profile.getProperProfileColor(0L, item.getUserIdentity()));
                }
                // Both branches set the background and both text colors, so a recycled holder
                // never keeps the colors of the item it showed before.
                if (!item.isSeen())
                {
                    notificationHolder.parentLayout.setBackgroundResource(R.color.rng_notification_unseen);
                    notificationHolder.dateText.setTextColor(ContextCompat.getColor(activity, R.color.notification_date_text_color_unseen));
                    notificationHolder.messageText.setTextColor(ContextCompat.getColor(activity, R.color.notification_text_color_unseen));
                }
                else
                {
                    notificationHolder.parentLayout.setBackgroundResource(R.color.white);
                    notificationHolder.dateText.setTextColor(ContextCompat.getColor(activity, R.color.notification_date_text_color_seen));
                    notificationHolder.messageText.setTextColor(ContextCompat.getColor(activity, R.color.notification_text_color_seen));
                }

                // The time shown is the item's update time, formatted relative to now by
                // DateUtils.
                notificationHolder.dateText.setText(DateUtils.getProperShowableTime(item.getUpdateTime_toshowinview(), activity));
                Resources res = App.getContext().getResources();
                ShareHelper.errorLog("Notification Type: ", "" + item.getMessageType());
                // The message type picks the text. Type 5 builds it from spans, most other types
                // put HTML names into a string resource, run it through
                // getLeftToRightFormattedString and parse it with Html.fromHtml, and unknown types
                // clear the text so a recycled row shows nothing stale.
                switch (item.getMessageType())
                {
                    // The group name is looked up in SettingsState.groupHolder by the activity id
                    // and cached on the item. The message is then the resource text, the bold name
                    // and the group name; when the group is not found, the message ends with a
                    // generic phrase without a group name.
                    case 5:
                        ShareHelper.debugLog("activityId", "a  " + item.getActivityId());
                        boolean isContains = SettingsState.groupHolder.getGrouplist().containsKey(item.getActivityId());
                        if (isContains)
                        {
                            item.setGroupName(SettingsState.groupHolder.getGrouplist().get(item.getActivityId())
                                    .getGroupName());
                            notificationHolder.messageText.setText(res.getString(R.string.hudai_text));
                            notificationHolder.messageText.append(makeBold(item.getFrndDto().getFullName()));
                            notificationHolder.messageText.append(" added you in " + item.getGroupName());
                        }
                        else
                        {
                            isContains = SettingsState.groupHolder.getGrouplist().containsKey(item.getActivityId());
                            notificationHolder.messageText.setText(res.getString(R.string.hudai_text));
                            if (!isContains)
                            {
                                notificationHolder.messageText.append(makeBold(item.getFrndDto().getFullName()));
                                notificationHolder.messageText.append(" Added you in a circle");
                            }
                        }
                        break;
                    // Types 10, 7, 11, 6, 12, 8, 13, 18, 17, 19, 21, 22 and 23 all follow one
                    // pattern: they insert the buildActorNames HTML into their own format string
                    // as the only argument.
                    case 10:
                        String sShareStatus = String.format(activity.getResources()
                                .getString(R.string.share_status_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, sShareStatus)));
                        break;
                    case 7:
                        String sLikeStatus = String.format(res.getString(R.string.like_status_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, sLikeStatus)));
                        break;
                    case 11:
                        String sLikeImage = String.format(res.getString(R.string.likes_image_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, sLikeImage)));
                        break;
                    case 6:
                        String sCommentStatus = String.format(res.getString(R.string.comment_on_status_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, sCommentStatus)));
                        break;
                    case 12:
                        String commentPhotoText = String.format(res.getString(R.string.comment_on_image_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, commentPhotoText)));
                        break;
                    case 8:
                        String commentLikeStatus = String.format(res.getString(R.string.likes_comment_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, commentLikeStatus)));
                        break;
                    case 13:
                        String commentLikePhotoStatus = String.format(res.getString(R.string.likes_image_comment_notification_text), buildActorNames(item));
                        ShareHelper.errorLog("NewNotificationAdapter", "Like on comment: " + commentLikePhotoStatus);
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, commentLikePhotoStatus)));
                        break;
                    case 18:
                        String commentAudio = String.format(activity.getResources()
                                .getString(R.string.comment_audio_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, commentAudio)));
                        break;
                    case 17:
                        String likeAudio = String.format(activity.getResources()
                                .getString(R.string.likes_audio_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, likeAudio)));
                        break;
                    case 19:
                        String likeCommentOnAudio = String.format(activity.getResources()
                                .getString(R.string.likes_comment_on_audio_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, likeCommentOnAudio)));
                        break;
                    case 21:
                        String likeVideo = String.format(activity.getResources()
                                .getString(R.string.likes_video_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, likeVideo)));
                        break;
                    case 22:
                        String mediaComment = String.format(activity.getResources()
                                .getString(R.string.comment_video_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, mediaComment)));
                        break;
                    case 23:
                        String likeCommentVideo = String.format(activity.getResources()
                                .getString(R.string.likes_comment_on_video_notification_text), buildActorNames(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, likeCommentVideo)));
                        break;
                    // Types 25 and 27 take two format arguments, the bold actor name and the "you
                    // and N others" text, so getLoc()=3 fills the second slot with "you and <b>2
                    // others</b>". Types 26 and 28 take only the name.
                    case 25:
                        String commentStatusMultple = String.format(activity.getResources()
                                .getString(R.string.tagged_status_with_notification_text), "<b>" + item.getFrndDto().getFullName() + "</b>",
                                buildYouAndOthersText(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, commentStatusMultple)));
                        break;
                    case 26:
                        String commentStatusSingle = String.format(activity.getResources()
                                .getString(R.string.tagged_status_notification_text), "<b>" + item.getFrndDto().getFullName() + "</b>");
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, commentStatusSingle)));
                        break;
                    case 27:
                        String commentStatusOthersMultiple = String.format(activity.getResources()
                                .getString(R.string.tagged_comment_status_with_other_notification_text), "<b>" + item.getFrndDto().getFullName() + "</b>",
                                buildYouAndOthersText(item));
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, commentStatusOthersMultiple)));
                        break;
                    case 28:
                        String postOnMyWall = String.format(activity.getResources().getString(R.string.posted_on_wall),
                                "<b>" + item.getFrndDto().getFullName() + "</b>");
                        notificationHolder.messageText.setText(Html.fromHtml(TextViewUtils.getLeftToRightFormattedString(activity, postOnMyWall)));
                        break;
                    default:
                        // An empty text clears whatever a recycled row showed before.
                        notificationHolder.messageText.setText("");
                        break;
                }
                // Returning true consumes the long press, so the click listener below does not
                // also fire and mark the item seen. The handler uses the position captured at bind
                // time.
                notificationHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onListItemLongClick(position);
                        return true;
                    }
                });
                notificationHolder.parentLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The item is read from the list again at the bound position when tapped,
                        // while the navigation switch below uses the item captured at bind time.
                        NotificationItem cruuentItem = notificationList.get(position);
                        // The status request is sent only for unseen items, so repeat taps send
                        // nothing; the local seen flag is then set either way.
                        if (!cruuentItem.isSeen())
                        {
                            ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
                            items.add(cruuentItem);
                            RequestSender.sendNotificationChangeStatus(items, userRole.getRoleId());
                        }
                        cruuentItem.setSeen(true);
                        // Rebinds every row so the tapped row switches to the seen colors.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                        // Navigation also depends on the message type and runs after the seen
                        // update, so a type that opens nothing still gets marked seen.
                        switch (item.getMessageType()) {
                            case 5:
                                GroupMainActivity.startActivityForGroupNewsfeed(activity, item.getActivityId());
                                break;
                            // Types 10, 6 and 7 fall back to the current user's table id when the
                            // content owner id is not positive; an owner id of 0 therefore opens
                            // the comments with the user's own id. Type 8 passes the owner id
                            // unchanged.
                            case 10:
                                RingCommentFragment.showCommentFragmentFromNotification(
                                        activity,
                                        item.getNewsfeedId(),
                                        item.getContntOnrID() > 0 ? item.getContntOnrID() : UserHelper.getInstance(activity).getUserTableId(),
                                        true, true, userRole);
                                break;
                            case 6:
                                RingCommentFragment.showCommentFragmentFromNotification(
                                        activity,
                                        item.getNewsfeedId(),
                                        item.getContntOnrID() > 0 ? item.getContntOnrID() : UserHelper.getInstance(activity).getUserTableId(),
                                        true, true, userRole);
                                break;
                            case 7:
                                RingCommentFragment.showCommentFragmentFromNotification(
                                        activity,
                                        item.getNewsfeedId(),
                                        item.getContntOnrID() > 0 ? item.getContntOnrID() : UserHelper.getInstance(activity).getUserTableId(),
                                        true, true, userRole);
                                break;
                            case 8:
                                RingCommentFragment.showCommentFragmentFromNotification(
                                        activity,
                                        item.getNewsfeedId(), item.getContntOnrID(
                                        ), true, true, userRole);
                                break;
                            // Types 11, 12 and 13 open the full image screen with the item's
                            // content id.
                            case 11:
                                ShowImageNotification(item, item.getContentID());
                                break;
                            case 12:
                                ShowImageNotification(item, item.getContentID());
                                break;
                            case 13:
                                ShowImageNotification(item, item.getContentID());
                                break;
                            // The media types hand the content id and owner id to the listener
                            // instead of opening a screen here.
                            case 18:
                                mediaListener.onMediaNotificationClicked(cruuentItem.getContentID(), cruuentItem.getContntOnrID());
                                break;
                            case 17:
                                mediaListener.onMediaNotificationClicked(cruuentItem.getContentID(), cruuentItem.getContntOnrID());
                                break;
                            case 19:
                                mediaListener.onMediaNotificationClicked(cruuentItem.getContentID(), cruuentItem.getContntOnrID());
                                break;
                            case 21:
                                mediaListener.onMediaNotificationClicked(cruuentItem.getContentID(), cruuentItem.getContntOnrID());
                                break;
                            case 22:
                                mediaListener.onMediaNotificationClicked(cruuentItem.getContentID(), cruuentItem.getContntOnrID());
                                break;
                            case 23:
                                mediaListener.onMediaNotificationClicked(cruuentItem.getContentID(), cruuentItem.getContntOnrID());
                                break;
                            // Types 25 and 26 share one branch, which opens the comments with the
                            // owner id as given.
                            case 25:
                            case 26:
                                RingCommentFragment.showCommentFragmentFromNotification(
                                        activity,
                                        item.getNewsfeedId(), item.getContntOnrID(
                                        ), true, true, userRole);
                                break;
                            // Type 27 tries the newsfeed id first, then the image id, then the
                            // content id. If all three are empty, nothing opens.
                            case 27:
                                if (!TextUtils.isEmpty(item.getNewsfeedId())) {
                                    RingCommentFragment.showCommentFragmentFromNotification(
                                            activity,
                                            item.getNewsfeedId(), item.getContntOnrID(
                                            ), true, true, userRole);
                                } else if (!TextUtils.isEmpty(item.
                                        getImageId())) {
                                    ShowImageNotification(item, item.getImageId());
                                } else if (!TextUtils.isEmpty(item.
                                        getContentID())) {
                                    mediaListener.onMediaNotificationClicked(cruuentItem.getContentID(), cruuentItem.getContntOnrID());
                                }
                                break;
                            // A post on the user's wall always uses the current user's table id as
                            // the owner, not the item's owner id.
                            case 28:
                                RingCommentFragment.showCommentFragmentFromNotification(activity,
                                        item.getNewsfeedId(), UserHelper
                                                .getInstance(activity).getUserTableId(), true, true, userRole);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            else
            {
                // Loading rows need no item data; the progress bar is set to indeterminate on each
                // bind.
                if (holder instanceof LoadingViewHolder)
                {
                    LoadingViewHolder loaderHeader = (LoadingViewHolder) holder;
                    loaderHeader.progressBar.setIndeterminate(true);
                }
            }
        }
        catch (Exception e) {
            // The row is reset to a blank white state and both listeners are removed, so a tap on
            // a partly bound row can't run handlers left over from the item it showed before.
            ShareHelper.errorLog("NotificationAdapter", "Bind failed: " + e);
            if (holder instanceof NotificationViewHolder)
            {
                NotificationViewHolder failedHolder = (NotificationViewHolder) holder;
                failedHolder.messageText.setText("");
                failedHolder.dateText.setText("");
                failedHolder.parentLayout.setBackgroundResource(R.color.white);
                failedHolder.parentLayout.setOnClickListener(null);
                failedHolder.parentLayout.setOnLongClickListener(null);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == TYPE_ITEM)
        {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the layout params from the row layout apply.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_item, parent, false);

            return new NotificationViewHolder(view);
        }
        else if (viewType == TYPE_LOADING)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recylerview_loading, parent, false);

            return new LoadingViewHolder(view);
        }

        return null;
    }

    /**
     * Stores the item before the dialog appears, because the dialog listener reads only
     * pendingDeleteItem. The dialog gets a title, a message and "yes" and "cancel" labels; the
     * false it returns is ignored, since the long-click listener returns true itself.
     */
    public boolean onListItemLongClick(int position)
    {
        pendingDeleteItem = notificationList.get(position);
        DialogUtils.showDialogWithDoubleBtn(activity,
                activity.getResources().getString(R.string.notification_text),
                activity.getString(R.string.delete_notftion),
                activity.getResources().getString(R.string.yes),
                activity.getResources().getString(R.string.cancel),
                deleteDialogListener, true);

        return false;
    }

    public void removeLoadingView()
    {
        //Remove loading item
        int position = notificationList.indexOf(loadingItem);
        // indexOf gives -1 when no loading row is present, so a call without an earlier
        // addLoadingView changes nothing and sends no notify.
        if (position > -1)
        {
            notificationList.remove(position);
            notifyItemRemoved(position);
            ShareHelper.errorLog("sender ", "remove hoise" + " " + notificationList.size());
        }
    }

    /**
     * Replaces the contents, including any loading sentinel, but calls no notify method, so the
     * caller has to notify the adapter before the RecyclerView shows the new rows.
     */
    public void setNotificationArrayList(ArrayList<NotificationItem> list) {
        notificationList.clear();
        notificationList.addAll(list);
    }
}
