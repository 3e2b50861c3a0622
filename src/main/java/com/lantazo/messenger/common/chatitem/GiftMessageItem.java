/*
 * Renders a gift chat message into a shared view holder and routes taps to the chat highlight
 * listener. addView picks one of two layouts. When the message's download status is -8, it hides
 * the gift avatar, shows an italic notice on a faded incoming bubble and sets the message type to
 * 0. Otherwise it restores full bubble opacity, fills the gift thumbnail and price text through
 * ChatUtils, and sets the message type to 19. Both branches then register this object as click and
 * long-click listener, so onClick and onLongClick act only on views that addView has bound.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;

import app.chat.ChatUtils;
import app.friends.UserHelper;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import app.chat.ChatConstants;
import com.bumptech.glide.Glide;

public class GiftMessageItem extends MessageViewCreatorBase
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Item type handed to the adapter, returned unchanged by getItemType.
     */
    private int itemType = 14;

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public void addView(MessageViewHolder viewHolder, View convertView) {
        if (getMessageDTO().getFile_down_status() == -8) {

            viewHolder.giftUserImage.setVisibility(View.GONE);

            // Leading spaces pad the notice away from the bubble edge.
            viewHolder.giftMessage.setText("   " + App.getContext().getString(R.string.chat_deleted_both_receiver));
            viewHolder.giftMessage.setTypeface(viewHolder.giftMessage.getTypeface(), Typeface.ITALIC);
            viewHolder.contentLayout.setBackgroundResource(R.drawable.shape_bg_incoming_main_bubble);
            // mutate() gives this view its own drawable state, so the alpha of 70 does not fade
            // other views that use the same background resource.
            viewHolder.contentLayout.getBackground().mutate().setAlpha(70);
            getMessageDTO().setMessageType(0);
        } else {

            viewHolder.giftUserImage.setVisibility(View.VISIBLE);
            // Holders are reused, so a bubble faded by an earlier row must be reset to alpha 255;
            // the null check covers a layout that has no background yet.
            if (viewHolder.contentLayout.getBackground() != null) {
                viewHolder.contentLayout.getBackground().setAlpha(255);
            }

            String giftPrice = "";
            // A friend id different from the current user's table id selects sendGiftMessage and
            // shows the current user's own avatar; an equal id selects receivedGiftMessage, which
            // fills the avatar from the message's user id.
            if (getMessageDTO().getFriendId() != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                giftPrice = ChatUtils.sendGiftMessage(getMessageDTO().getMessage(), viewHolder.giftThumb);
                Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), viewHolder.giftUserImage,
                        profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
            } else {
                giftPrice = ChatUtils.receivedGiftMessage(viewHolder.giftUserImage,
                        getMessageDTO().getUserId(), getMessageDTO().getMessage(), viewHolder.giftThumb);
            }
            // The helper returns HTML markup, which is parsed into styled text here.
            viewHolder.giftMessage.setText(Html.fromHtml(giftPrice));
            // Clears the italic style that a reused holder may still carry from a status -8 row.
            viewHolder.giftMessage.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            getMessageDTO().setMessageType(19);
        }

        viewHolder.contentLayout.setOnClickListener(this);
        viewHolder.giftMessage.setOnClickListener(this);
        viewHolder.giftMessage.setOnLongClickListener(this);
        viewHolder.contentLayout.setOnLongClickListener(this);
        viewHolder.checkbox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_content:
            case R.id.msg_checkbox:
            case R.id.tv_gift_message:
                // Plain taps only highlight while chat editing mode is on; outside it they do
                // nothing.
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.re_content:
            case R.id.tv_gift_message:
                // A long press highlights whether or not editing mode is on, and returning true
                // consumes the event so no click follows.
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
        }
        return true;
    }
}
