/*
 * Binds recent chat log entries into rows for ChatForwardActivity and tracks which rows have been
 * picked as forward targets. onBindViewHolder fills each row from a ChatLogDto and branches on
 * chat type: types 20 and 22 show one profile image and a friend-style message, while type 21 goes
 * through bindGroupItem using group store data. showForwardSendLayout, given a clicked entry, adds
 * it to or removes it from the activity's selected target list and rebuilds the comma-separated
 * recipient label. The setForward methods store what is being forwarded together with ownerId.
 * Unread counters are looked up by ownerId, which is 0 until one of those setters runs.
 */
package com.lantazo.messenger.recent;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.chatlog.ChatCounterStore;
import com.lantazo.messenger.chatlog.ChatLogDto;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.widgets.ProfileImageView;

import app.chat.database.GroupStore;
import chat.ui.ChatTarget;
import app.chat.groupevent.GroupInfo;
import chat.message.ChatMessageDTO;
import app.chat.ChatHelper;
import app.chat.ChatUrls;
import app.chat.ChatUtils;

import java.util.ArrayList;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

public class RecentChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows to display. setAdapterData replaces the whole list and may set it to null, which
     * getItemCount treats as empty.
     */
    private ArrayList<ChatLogDto> chatItems;
    Activity activity;
    // 3=gift itemobject
    int forwardType = 0;
    /**
     * Forwarded content slots. Each setForward method fills only its own slot and leaves the
     * others as they were, while forwardType and ownerId are overwritten on every call.
     */
    ChatMessageDTO sharedContent;
    MediaDTO mediaDTO;
    ImageDto newsFeedItem;
    /**
     * Starts empty so it is non-null until setForwardImageVideoMessageFromFeed replaces it with
     * the caller's list.
     */
    ArrayList<String> mediaPaths = new ArrayList<>();
    /**
     * Owner key for the ChatCounterStore lookups in onBindViewHolder. It stays 0 until one of the
     * setForward methods assigns it.
     */
    long ownerId;
    String linkUrl;
    String feedText;

    /**
     * Looks up every row view once, when the holder is created, so a bind only sets values. The
     * same holder is reused across friend and group rows, so each bind has to reset any visibility
     * it depends on.
     */
    public static class RecentViewHolder extends RecyclerView.ViewHolder {
        final TextView userNameText;
        private final TextView messageText, timeText;
        private final ProfileImageView profileImage;
        private final ProfileImageView groupMemberImage;
        private final TextView chatCounterText;
        private final ImageView typeImage;
        private final CheckBox selectCheckBox;
        final CircleImageView groupLogProfileImage;
        public RecentViewHolder(View itemView) {
            super(itemView);
            userNameText = itemView.findViewById(R.id.userName);
            messageText = itemView.findViewById(com.facebook.R.id.message);
            chatCounterText = itemView.findViewById(R.id.tag_chat_counter);
            timeText = itemView.findViewById(R.id.rngChatHistoryItemTimeText);
            typeImage = itemView.findViewById(R.id.rngChatHistoryTypeImage);
            profileImage = itemView.findViewById(R.id.profile_image);
            groupMemberImage = itemView.findViewById(R.id.group_member_image);
            groupLogProfileImage = itemView.findViewById(R.id.group_log_profile_img);
            selectCheckBox = itemView.findViewById(R.id.checkBox1);
        }
    }

    /**
     * Starts with an empty list so the adapter reports zero items before setAdapterData is called.
     */
    RecentChatAdapter(Activity activity) {
        this.activity = activity;
        chatItems = new ArrayList<ChatLogDto>();
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list appear on
     * the next bind. This method does not notify the RecyclerView itself.
     */
    public void setAdapterData(ArrayList<ChatLogDto> chatItemList) {
        chatItems = chatItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same row layout. attachToRoot is false because RecyclerView
        // adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_log_list_adapter_layout_new, parent, false);
        return new RecentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.getItemViewType();
        RecentViewHolder recentViewHolder = (RecentViewHolder) holder;
        // A null entry at this position is skipped entirely, so the recycled row keeps its old
        // content and click listener.
        ChatLogDto chatItem = chatItems.get(position);
        if (chatItem != null) {
            long displayNameId = chatItem.getDisplayNameId();
            int chatSendingType = chatItem.getChatSendingType();
            String date = DateUtils.getShowableCallChatTime(chatItem.getDate());
            recentViewHolder.timeText.setText(date);
            // Background and checkbox are set in both branches because a recycled holder may still
            // show the previous row's selection.
            if (chatItem.isSelected()) {
                recentViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_selected_color));
                recentViewHolder.selectCheckBox.setChecked(true);
            } else {
                recentViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.transparent));
                recentViewHolder.selectCheckBox.setChecked(false);
            }

            // Only chat types 20, 21 and 22 are handled. Any other type leaves image visibility,
            // counter, name and message as the recycled holder had them.
            switch (chatItem.getChatType()) {
                case 20:
                case 22: {

                    // Friend-style rows hide both group images and show the single profile image,
                    // undoing what bindGroupItem set on a reused holder.
                    recentViewHolder.groupMemberImage.setVisibility(View.GONE);
                    recentViewHolder.groupLogProfileImage.setVisibility(View.GONE);
                    recentViewHolder.profileImage.setVisibility(View.VISIBLE);
                    // The unread counter is keyed by ownerId plus the row's display id. INVISIBLE,
                    // rather than GONE, keeps the counter's space in the row when there is no
                    // count.
                    if (ChatCounterStore.getInstance().containsKey(ownerId, displayNameId)) {
                        recentViewHolder.chatCounterText.setVisibility(View.VISIBLE);
                        recentViewHolder.chatCounterText.setText(ChatCounterStore.getInstance().get(ownerId, displayNameId) + "");
                    } else {
                        recentViewHolder.chatCounterText.setVisibility(View.INVISIBLE);
                    }
                    // A failure while loading the name and image is swallowed so the rest of the
                    // row still binds. The name view then keeps whatever it showed before.
                    try {
                        ChatHelper.setUserImage(displayNameId, recentViewHolder.userNameText, recentViewHolder.profileImage);
                    } catch (Exception ignored) {

                    }
                    recentViewHolder.userNameText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    recentViewHolder.userNameText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.navigation_bar_text_color));
                    recentViewHolder.messageText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.chat_log_msg_read_color));
                    // Sending type 11 gets the down arrow and every other value gets the up arrow.
                    // Both branches pass the same arguments to setFriendLogMessage, which also
                    // receives typeImage and may change it after the arrow is set.
                    if (chatSendingType == 11) {
                        recentViewHolder.typeImage.setImageResource(R.drawable.down_arrow);
                        ChatHelper.setFriendLogMessage(recentViewHolder.messageText, chatItem.getMessage(), chatItem.getMessageType(), recentViewHolder.typeImage, displayNameId, ownerId, chatItem.getChatSendingType());
                    } else {
                        recentViewHolder.typeImage.setImageResource(R.drawable.up_arrow);
                        ChatHelper.setFriendLogMessage(recentViewHolder.messageText, chatItem.getMessage(), chatItem.getMessageType(), recentViewHolder.typeImage, displayNameId, ownerId, chatItem.getChatSendingType());
                    }
                    // Message type 16 hides the type icon. This runs after setFriendLogMessage, so
                    // it decides the icon's final visibility.
                    if (chatItem.getMessageType() == 16)
                        recentViewHolder.typeImage.setVisibility(View.GONE);
                    else recentViewHolder.typeImage.setVisibility(View.VISIBLE);
                }
                break;

                case 21: {

                    // senderId is passed as bindGroupItem's roomId. If a step inside throws, the
                    // later steps are skipped, and the name and message text keep old values.
                    try {
                        bindGroupItem(chatItem.getDisplayNameId(), chatItem.getSenderId(), chatItem.getMessage(), recentViewHolder);
                    } catch (Exception ignored) {

                    }
                    // The counter is handled after bindGroupItem and outside its try, so it still
                    // updates when the group bind throws.
                    if (ChatCounterStore.getInstance().containsKey(ownerId, displayNameId)) {
                        recentViewHolder.chatCounterText.setVisibility(View.VISIBLE);
                        recentViewHolder.chatCounterText.setText(ChatCounterStore.getInstance().get(ownerId, displayNameId) + "");
                    } else {
                        recentViewHolder.chatCounterText.setVisibility(View.INVISIBLE);
                    }
                    // Group rows set only the arrow image, not its visibility, so the icon keeps
                    // the visibility left by the holder's previous bind.
                    if (chatSendingType == 11)
                        recentViewHolder.typeImage.setImageResource(R.drawable.down_arrow);
                    else recentViewHolder.typeImage.setImageResource(R.drawable.up_arrow);

                    recentViewHolder.userNameText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    recentViewHolder.userNameText.setTextColor(ContextCompat.getColor(App.getContext(), R.color.navigation_bar_text_color));
                }
                break;
            }
            // A new listener is built on every bind, capturing this adapter, the item, the holder
            // and the position at bind time.
            recentViewHolder.itemView.setOnClickListener(new RecentItemClickListener(this, displayNameId, chatItem, recentViewHolder, position));
        }
    }

    @Override
    public int getItemCount() {
        return chatItems == null ? 0 : chatItems.size();
    }

    /**
     * Shows a group row: the group cover goes in the large image, and the small image shows either
     * the current user's own profile or the user named by roomId. The steps run in order with no
     * null checks, so a missing GroupInfo or profile stops the method partway through.
     */
    private void bindGroupItem(long groupId, long roomId, String message, RecentViewHolder recentViewHolder) {
        GroupStore groupStore = new GroupStore();
        String coverImage = groupStore.getGroupCoverImage(groupId);
        GroupInfo groupInfo = groupStore.getGroupByTagId(groupId);
        recentViewHolder.groupMemberImage.setVisibility(View.VISIBLE);
        recentViewHolder.groupMemberImage.setVisibility(View.VISIBLE);
        recentViewHolder.groupLogProfileImage.setVisibility(View.VISIBLE);
        recentViewHolder.profileImage.setVisibility(View.GONE);
        // The cover URL is the group base URL with the stored cover image name appended. The
        // drawable is passed as the default image for the view.
        ChatUtils.setImageAsTarget(ChatUrls.FETCH_Group_BASEURL() + coverImage, recentViewHolder.groupLogProfileImage, R.drawable.group_chat_cover_image);
        // When roomId equals the signed-in user's table id, the image comes from the local profile
        // instead of a user lookup. Either way, the name text is set further down to the group
        // name.
        if (roomId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
            String profileUrl = UserHelper.getInstance(App.getContext()).getUserProfile().getImagePath();
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), recentViewHolder.groupMemberImage, profileUrl, UserHelper.getInstance(App.getContext()).getUserProfile().getFullName(), UserHelper.getInstance(App.getContext()).getUserProfile().getProfileColor());
        } else {
            ChatHelper.setUserImage(roomId, recentViewHolder.userNameText, recentViewHolder.groupMemberImage);
        }
        // Clears any compound drawables that a previous bind may have left on the name and message
        // views.
        recentViewHolder.userNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // A null or empty group name falls back to the group_list string, the same fallback that
        // showForwardSendLayout uses.
        if (groupInfo.getTgn() != null && !groupInfo.getTgn().equals(""))
            recentViewHolder.userNameText.setText(groupInfo.getTgn());
        else recentViewHolder.userNameText.setText(activity.getResources().getString(R.string.group_list));
        recentViewHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        recentViewHolder.messageText.setText(message);
    }

    /**
     * Each setForward method overwrites forwardType and ownerId, so the last call made decides
     * both.
     */
    void setForwardSharedMessage(int forwardType, ChatMessageDTO sharedContent, long ownerId) {
        this.forwardType = forwardType;
        this.sharedContent = sharedContent;
        this.ownerId = ownerId;
    }

    void setForwardMediaMessage(int forwardType, MediaDTO mediaDTO, long ownerId) {
        this.forwardType = forwardType;
        this.mediaDTO = mediaDTO;
        this.ownerId = ownerId;
    }

    void setForwardFeedMessage(int forwardType, ImageDto newsFeedItem, long ownerId) {
        this.forwardType = forwardType;
        this.newsFeedItem = newsFeedItem;
        this.ownerId = ownerId;
    }

    /**
     * Stores pathList as given, so a null argument replaces the default empty list with null.
     */
    public void setForwardImageVideoMessageFromFeed(int forwardType, ArrayList<String> pathList, long ownerId, String caption) {
        this.forwardType = forwardType;
        this.mediaPaths = pathList;
        this.ownerId = ownerId;
        this.feedText = caption;
    }

    public void setForwardLinkMessageFromFeed(int forwardType, String link, long ownerId) {
        this.forwardType = forwardType;
        this.linkUrl = link;
        this.ownerId = ownerId;
    }

    public void setForwardGiftMessageIfNecessary(int forwardType, long ownerId) {
        this.forwardType = forwardType;
        this.ownerId = ownerId;
    }

    /**
     * Assumes the adapter was created with a ChatForwardActivity and that clickedItem's selected
     * flag already shows the new state. A selected item adds a ChatTarget and an unselected one
     * removes the matching target. The label is rebuilt from the whole list on every call.
     */
    public void showForwardSendLayout(ChatLogDto clickedItem) {
        ArrayList<ChatTarget> forwardLogList = ((ChatForwardActivity) activity).getSelectedForwardDTOList();
        LinearLayout forwardLayout = ((ChatForwardActivity) activity).forwardLayout;
        // Makes the bar visible on the first call. This method hides it later by translating it
        // down, not by setting GONE.
        if (forwardLayout.getVisibility() == View.GONE) {
            forwardLayout.setVisibility(View.VISIBLE);
        }
        String out = "";
        GroupStore groupStore = new GroupStore();

        if (clickedItem.isSelected()) {
            // showing to-sent-user label
            ChatTarget chatItem = new ChatTarget();
            chatItem.setReceiverId(clickedItem.getDisplayNameId());
            chatItem.setChatType(clickedItem.getChatType());

            String name = "";
            // Any chat type other than 20, 21 and 22 gets an empty display name.
            switch (clickedItem.getChatType()) {
                case 20:
                case 22:
                    name = ChatUtils.getFriendProfileForImage(chatItem.getReceiverId(), "", "").getFullName();
                    break;
                case 21:
                    GroupInfo groupDto = groupStore.getGroupByTagId(clickedItem.getDisplayNameId());

                    if (groupDto.getTgn() != null && !groupDto.getTgn().equals("")) {
                        name = groupDto.getTgn();
                    } else {
                        name = activity.getResources().getString(R.string.group_list);
                    }
                    break;

            }
            chatItem.setDisplayName(name);
            forwardLogList.add(chatItem);
            // Each name is placed in front of the text built so far, so the label lists the newest
            // target first. With A and B already chosen and C added, out goes "A", then "B, A",
            // then "C, B, A".
            for (ChatTarget chat : forwardLogList) {
                if (out.length() > 0) out = chat.getDisplayName() + ", " + out;
                else out = chat.getDisplayName();
            }
        } else {
            // hiding item from to-sent-user label
            ChatTarget selectedChatItem = null;
            // Targets are matched by receiver id only. The matching entry is left out of the label
            // while the others are joined newest first, as above. If several entries match,
            // selectedChatItem ends up as the last one.
            for (ChatTarget chat : forwardLogList) {
                if (chat.getReceiverId() == clickedItem.getDisplayNameId()) selectedChatItem = chat;
                else if (out.length() > 0) out = chat.getDisplayName() + ", " + out;
                else out = chat.getDisplayName();
            }
            // If nothing matched, selectedChatItem is null and remove(null) leaves the list
            // unchanged unless it holds a null entry.
            forwardLogList.remove(selectedChatItem);
        }

        ((ChatForwardActivity) activity).sendLabel.setText(out.trim());

        // Only the boundary counts move the bar. At 0 targets the padding is removed and the bar
        // slides down by its own height. At exactly 1, the padding is restored and the bar slides
        // back to 0. Larger counts leave it where it is.
        int listSize = forwardLogList.size();
        if (listSize == 0) {
            ((ChatForwardActivity) activity).removePadding();

            forwardLayout.animate().translationY(forwardLayout.getHeight());
        } else if (listSize == 1) {
            ((ChatForwardActivity) activity).setPaddingRecyclerView();

            forwardLayout.animate().translationY(0);
        }

    }
}
