/*
 * Binds the outer frame of a secret message sent by the user: profile image, seen label, resend
 * button and the seconds left after a long press. createBaseMessage builds the inner content
 * through MessageViewFactory in the same way as the receiver side, but flags the user as the
 * sender. addView reads that content object, so createBaseMessage must run first. Taps on the
 * resend button or the checkbox resend the message, or only highlight it while chats are being
 * edited.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Color;
import android.view.View;

import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;

import app.chat.ChatConstants;
import app.chat.ChatManager;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

public class SecretSenderMessage extends ChatMessageItem implements View.OnClickListener {
    /**
     * Set by addView; the click handlers never read it.
     */
    MessageViewHolder  holder;


    @Override
    public void addView(MessageViewHolder holder, View view) {
        this.holder = holder;

        holder.resendButton.setOnClickListener(this);
        holder.checkbox.setOnClickListener(this);

        // The long press highlights the message and returns true, so the press is consumed and no
        // resend click follows it.
        holder.resendButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                return true;
            }
        });

        holder.senderNameText.setVisibility(View.GONE);
        if (isFirstItem()) {
            holder.senderUserImage.setVisibility(View.VISIBLE);
            // When a listener exists, the content object sets the image. Without one, the image
            // comes from the stored user profile, which is replaced by a page profile when the
            // sender id differs from the user's table id and a page profile exists for that id.
            if (getmMessageContent().getNotifyDataSetChangeLisenar() != null) {
                getmMessageContent().getNotifyDataSetChangeLisenar().setuserProfileImage(holder, getMessageDTO());
            } else {
                Profile userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
                // An exception anywhere in the page lookup leaves the user's own profile in place.
                try {
                    if (userProfile.getUserTableId() != getCurrentSenderId() && UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()
                            && UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(getCurrentSenderId()) != null)
                        userProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(getCurrentSenderId());
                } catch (Exception e) {
                }
                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), holder.senderUserImage, userProfile.getImagePath().trim(), userProfile.getFullName(), userProfile.getProfileColor(), userProfile.getUpdateTime());
            }
        } else {
            holder.senderUserImage.setVisibility(View.GONE);
        }
        // Draws a black shadow of radius 2, centred under the seen text with zero x and y offsets.
        holder.seenText.setShadowLayer(2, 0, 0, Color.BLACK);
        holder.seenText.setVisibility(getmVisseen_txt_view());
        holder.seenText.setText(getMseenText());

        holder.resendButton.setVisibility(getmMessageContent().getmVisibiltyResendbtn());

        // The countdown starts hidden, and only one branch below shows it.
        holder.timeSpentText.setVisibility(View.GONE);
        if (getMessageDTO().getFirstLongPressed() > 0) {
            int lastTimeCount = (int) ((ChatManager.getInstance().getCurrentServerSyncedTime() - getMessageDTO().getFirstLongPressed()) / 1000);
            int feedBackTime = getMessageDTO().getTimeout();
            // Hidden when elapsed is negative or has reached the timeout; with timeout 10, elapsed
            // 10 hides it and elapsed 3 shows 7. A false getSecretVisibilityOrActivityType also
            // leaves it hidden, here because of the earlier GONE rather than an explicit check.
            if (lastTimeCount < 0 || lastTimeCount >= feedBackTime) { // when stay not any action on msg and timeup
                holder.timeSpentText.setVisibility(View.GONE);
            } else {
                if (getMessageDTO().getSecretVisibilityOrActivityType()) {
                    holder.timeSpentText.setVisibility(View.VISIBLE);
                    int lastTimeView = getMessageDTO().getTimeout() - lastTimeCount;
                    holder.timeSpentText.setText(lastTimeView + "");
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Outside editing mode, both the resend button and the checkbox resend the message.
            case R.id.resendbutton:
            case R.id.msg_checkbox:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    getNotifyDataSetChangeLisenar().resendImage(getMessageDTO());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void createBaseMessage() {
        super.createBaseMessage();
        MessageViewCreatorBase baseMessageView = new MessageViewCreatorBase();
        baseMessageView.setNotifyDataSetChangeLisenar(getNotifyDataSetChangeLisenar());
        baseMessageView.setMessageDTO(getMessageDTO());
        baseMessageView.setFirstItem(isFirstItem());
        baseMessageView.setPosition_on_adapter(getPosition_on_adapter());
        baseMessageView.setDeleteChecked(isDeleteChecked());
        baseMessageView.setUserSendar(true);

        if (getmMessageContent() != null && getmMessageContent().getmMessageSpanned() != null) {
            baseMessageView.setmMessageSpanned(getmMessageContent().getmMessageSpanned());
        }

        if (getmMessageContent() != null && getmMessageContent().getMoreSpan() != null) {
            baseMessageView.setMoreSpan(getmMessageContent().getMoreSpan());
        }

        setmMessageContent(MessageViewFactory.createMessageType(getMessageDTO(), baseMessageView, "SecretSenderMessageInflator"));
        // Content messages hide the date indicator; all other messages show it.
        if (getMessageDTO().isContent()) {
            getmMessageContent().setDateIndicatorVisibility(View.GONE);
        } else {
            getmMessageContent().setDateIndicatorVisibility(View.VISIBLE);
        }
    }
}
