/*
 * Wraps a message sent by the current user around a type-specific content object.
 * createBaseMessage fills a fresh MessageViewCreatorBase with the listener, DTO, position,
 * first-item and delete-check flags and a sender flag of true. It copies any spanned text and more
 * span from the current content, then replaces that content with the object MessageViewFactory
 * creates. addView binds the sender parts of the row: the resend button, the avatar, which is
 * shown only when isFirstItem is true, and the seen text. The seen-text getters and setters are
 * overridden here so each sender item keeps its own seen state, starting hidden and empty.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Color;
import android.view.View;

import app.friends.UserHelper;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import app.chat.ChatConstants;
import com.bumptech.glide.Glide;

public class SenderMessageItem extends ChatMessageItem implements View.OnClickListener {


    /**
     * Seen state owned by this item; it starts hidden and empty until the setters below are
     * called.
     */
    private int seenTextVisibility = View.GONE;
    private String seenText = "";
    MessageViewHolder viewHolder;


    @Override
    public void createBaseMessage() {
        super.createBaseMessage();

        // A fresh creator is built on every call, so only the explicitly copied values carry over
        // from the previous content.
        MessageViewCreatorBase messageViewCreatorBase = new MessageViewCreatorBase();
        messageViewCreatorBase.setNotifyDataSetChangeLisenar(getNotifyDataSetChangeLisenar());
        messageViewCreatorBase.setMessageDTO(getMessageDTO());
        messageViewCreatorBase.setFirstItem(isFirstItem());
        messageViewCreatorBase.setPosition_on_adapter(getPosition_on_adapter());
        messageViewCreatorBase.setDeleteChecked(isDeleteChecked());
        messageViewCreatorBase.setUserSendar(true);
        // Spans are copied only when the existing content has them, so the rebuilt content starts
        // with the text already built.
        if (getmMessageContent() != null && getmMessageContent().getmMessageSpanned() != null) {
            messageViewCreatorBase.setmMessageSpanned(getmMessageContent().getmMessageSpanned());
        }
        if (getmMessageContent() != null && getmMessageContent().getMoreSpan() != null) {
            messageViewCreatorBase.setMoreSpan(getmMessageContent().getMoreSpan());
        }
        setmMessageContent(MessageViewFactory.
                createMessageType(getMessageDTO(), messageViewCreatorBase, "SenderMessageInflator"));

        // Messages flagged as content hide the date indicator; all others show it.
        if (getMessageDTO().isContent()) {
            getmMessageContent().setDateIndicatorVisibility(View.GONE);
        } else {
            getmMessageContent().setDateIndicatorVisibility(View.VISIBLE);
        }
    }


    @Override
    public void addView(MessageViewHolder ViewHolder, View convertView) {
        viewHolder = ViewHolder;
        viewHolder.resendButton.setOnClickListener(this);


        // A long press on resend highlights the message whether or not editing mode is on.
        viewHolder.resendButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                return true;
            }
        });

        // Sent messages never show a sender name.
        viewHolder.senderNameText.setVisibility(View.GONE);

        if (isFirstItem()) {
            /************************* User Profile Image *************************/
            viewHolder.senderUserImage.setVisibility(View.VISIBLE);

            // When the content has a listener, it supplies the avatar. Otherwise the current
            // user's profile is used, swapped for a page profile when the sender id differs from
            // the user's table id and a page profile exists for that id.
            if (getmMessageContent().getNotifyDataSetChangeLisenar() != null) {
                getmMessageContent().getNotifyDataSetChangeLisenar().setuserProfileImage(viewHolder, getMessageDTO());
            } else {
                Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();
                try {
                    if (profile.getUserTableId() != getCurrentSenderId() &&
                            UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist() &&
                            UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(getCurrentSenderId()) != null) {
                        profile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(getCurrentSenderId());
                    }
                } catch (Exception e) {

                }

                ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), viewHolder.senderUserImage,
                        profile.getImagePath().trim(), profile.getFullName(), profile.getProfileColor(), profile.getUpdateTime());
            }
        } else {
            viewHolder.senderUserImage.setVisibility(View.GONE);
        }

        viewHolder.timeSpentText.setVisibility(View.GONE);
        // The shadow has a radius of 2 and no offset, so it surrounds the text evenly in black.
        viewHolder.seenText.setShadowLayer(2 /*radius*/, 0 /*dx*/, 0 /*dy*/, Color.BLACK /*color*/);
        viewHolder.seenText.setVisibility(getmVisseen_txt_view());
        viewHolder.seenText.setText(getMseenText());

        // Resend visibility is decided by the content object, not by this item.
        viewHolder.resendButton.setVisibility(getmMessageContent().getmVisibiltyResendbtn());

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.resendbutton:
                // In editing mode the resend button only highlights; otherwise it asks the
                // listener to resend the message.
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    getNotifyDataSetChangeLisenar().resendImage(getMessageDTO());
                }
                break;
        }

    }

    @Override
    public int getmVisseen_txt_view() {
        return seenTextVisibility;
    }

    @Override
    public void setmVisseen_txt_view(int seenTextVisibility) {
        this.seenTextVisibility = seenTextVisibility;
    }

    @Override
    public String getMseenText() {
        return seenText;
    }

    @Override
    public void setMseenText(String seenText) {
        this.seenText = seenText;
    }


}
