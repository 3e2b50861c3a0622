/*
 * Wraps an incoming message for the chat list. createBaseMessage copies this item's state into a
 * new MessageViewCreatorBase, marked as not sent by the user. MessageViewFactory turns that base
 * into the concrete content creator, which is stored as the message content. addView then sets the
 * sender decoration in the shared holder: the first item shows the avatar, and group messages also
 * show the sender name, while other items hide both. The unread indicator is read from the content
 * creator, so createBaseMessage must run before addView.
 */
package com.lantazo.messenger.common.chatitem;

import android.view.View;

import app.chat.ChatUtils;
import com.bumptech.glide.Glide;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.utils.ProfileImageUtils;

import java.util.HashMap;

public class ReceiverProfileMessage extends ChatMessageItem {

    /**
     * Stored on each addView call; the holder is shared with the content creator of this item.
     */
    MessageViewHolder holder;
    // profile color cached per group member id
    HashMap<Long, Integer> profileColors = new HashMap<>();

    @Override
    public void addView(MessageViewHolder viewHolder, View framelayout) {
        this.holder = viewHolder;
        viewHolder.timeSpentText.setVisibility(View.INVISIBLE);
        // For message type 8, audioNameText follows the same visibility as the sender name in
        // every branch.
        if(isFirstItem()){
            if(!getMessageDTO().isGroupMessage()) {
                if(getMessageDTO().getMessageType() == 8)
                    holder.audioNameText.setVisibility(View.GONE);
                holder.receiverNameText.setVisibility(View.GONE);
            }else {
                holder.receiverUserImage.setVisibility(View.VISIBLE);
                if(getMessageDTO().getMessageType() == 8)
                    holder.audioNameText.setVisibility(View.VISIBLE);
                holder.receiverNameText.setVisibility(View.VISIBLE);
            }
            // When a listener exists it draws the avatar itself; the direct profile lookup below
            // runs only without a listener.
            if (getmMessageContent().getNotifyDataSetChangeLisenar() != null)
                getmMessageContent().getNotifyDataSetChangeLisenar().setFriendProfileImage(holder, getMessageDTO());
            else {
                if(!getMessageDTO().isGroupMessage()){
                    viewHolder.receiverUserImage.setVisibility(View.VISIBLE);
                    viewHolder.receiverNameText.setVisibility(View.GONE);
                    // If the friend id of the message is the owner's own id, the user id is taken
                    // instead, so the avatar belongs to the other party.
                    long friendId = ChatUtils.isOwner(getMessageDTO().getFriendId()) ? getMessageDTO().getUserId() : getMessageDTO().getFriendId();
                    Profile profile = ChatUtils.getFriendProfileForImage(friendId, "", "");
                    ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), viewHolder.receiverUserImage,
                            profile.getImagePath(), profile.getFullName(), profile.getProfileColor());
                }
                else{
                    int profileColor = 0;
                    Profile profile = ChatUtils.getGroupMemberName(getMessageDTO().getTagId(), getMessageDTO().getUserId());
                    viewHolder.receiverNameText.setText(profile.getFullName());
                    // The color is read from the profile only the first time a member id is seen.
                    // For example, a second addView on this item for member 42 reuses the stored
                    // value.
                    if(profileColors.containsKey(getMessageDTO().getUserId()))
                        profileColor = profileColors.get(getMessageDTO().getUserId());
                    else {
                        profileColor = profile.getProfileColor();
                        profileColors.put(getMessageDTO().getUserId(), profileColor);
                    }
                    ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), viewHolder.receiverUserImage,
                            profile.getProfileImageCropWithProperCheck(), profile.getFullName(), profileColor);
                }
            }
        }else {
            // Items that are not first hide the name and avatar. receiverDummyView is set to
            // INVISIBLE in both branches, so it keeps its space in the layout.
            if(getMessageDTO().getMessageType() == 8)
                holder.audioNameText.setVisibility(View.GONE);
            holder.receiverNameText.setVisibility(View.GONE);
            holder.receiverUserImage.setVisibility(View.GONE);
            if(!getMessageDTO().isGroupMessage())
                viewHolder.receiverDummyView.setVisibility(View.INVISIBLE);
            else
                viewHolder.receiverDummyView.setVisibility(View.INVISIBLE);
        }
        // getmMessageContent must be non-null here, which createBaseMessage ensures.
        holder.unreadIndicator.setVisibility(getmMessageContent().getUnreadVisibility());
        holder.unreadIndicator.setText(getmMessageContent().getUnreadMessage());
    }

    @Override
    public void createBaseMessage() {
        super.createBaseMessage();
        MessageViewCreatorBase base = new MessageViewCreatorBase();
        base.setNotifyDataSetChangeLisenar(getNotifyDataSetChangeLisenar());
        base.setMessageDTO(getMessageDTO());
        base.setFirstItem(isFirstItem());
        base.setPosition_on_adapter(getPosition_on_adapter());
        base.setDeleteChecked(isDeleteChecked());
        // Marks the base as the receiver side before the factory picks a view type.
        base.setUserSendar(false);
        // Spans are copied only when an earlier content creator holds them, so a rebuild keeps
        // already computed text.
        if(getmMessageContent() != null && getmMessageContent().getmMessageSpanned() != null)
            base.setmMessageSpanned(getmMessageContent().getmMessageSpanned());
        if(getmMessageContent() != null && getmMessageContent().getMoreSpan() != null)
            base.setMoreSpan(getmMessageContent().getMoreSpan());
        setmMessageContent(MessageViewFactory.createMessageType(getMessageDTO(), base, "ReceiverMessageInfator"));
        // Content messages hide the date indicator; all other messages show it.
        if(getMessageDTO().isContent())
            getmMessageContent().setDateIndicatorVisibility(View.GONE);
        else
            getmMessageContent().setDateIndicatorVisibility(View.VISIBLE);
    }

}
