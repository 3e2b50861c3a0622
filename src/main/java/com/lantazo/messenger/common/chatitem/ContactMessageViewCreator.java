/*
 * Binds a shared-contact chat row: it fills in the name, id, date and profile image, applies the
 * background, transparency and padding, and wires click and long-click listeners on the row's
 * views. A tap highlights the message while chat editing is on and otherwise opens the contact's
 * profile. A long tap highlights it in every case. addView stores the holder, and setDate,
 * setPadding and generateAndShowBitmap all read it, so they only work after addView has run.
 */
package com.lantazo.messenger.common.chatitem;

import android.view.View;

import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import app.chat.ChatConstants;
import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;

import java.util.HashMap;
import com.bumptech.glide.Glide;

public class ContactMessageViewCreator extends ContactMessageItem {
    MessageViewHolder viewHolder;

    /**
     * Per-instance map from user id to profile color; the first color read for a user is reused
     * for later loads of that user.
     */
    private HashMap<Long, Integer> profileColorCache = new HashMap<>();

    public ContactMessageViewCreator() {
    }

    private void loadProfileImage(ProfileImageView imageView, long userId, Profile profile) {
        int color;
        if (profileColorCache.containsKey(userId)) {
            color = profileColorCache.get(userId);
        } else {
            color = profile.getProfileColor();
            profileColorCache.put(userId, color);
        }
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), imageView,
                profile.getProfileImageCropWithProperCheck(), profile.getFullName(), color);
    }

    @Override
    public int getItemType() {
        return 11;
    }

    @Override
    public void addView(MessageViewHolder holder, View parent) {
        // Kept for the later methods, which read viewHolder instead of taking the holder as an
        // argument.
        this.viewHolder = holder;
        viewHolder.rightContentLayout.setVisibility(View.VISIBLE);
        viewHolder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        // mutate gives this view its own drawable state, so the alpha change does not spread to
        // other views that share the same background resource.
        viewHolder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
        setPadding();
        setDate(getMessageDTO());

        holder.contactNameText.setText(contactName);
        holder.contactIdText.setText(ringId);
        generateAndShowBitmap();

        viewHolder.rightContentLayout.setOnClickListener(this);
        viewHolder.contactNameText.setOnClickListener(this);
        viewHolder.contactIdText.setOnClickListener(this);
        viewHolder.contactImage.setOnClickListener(this);
        // The checkbox gets a click listener but no long-click listener, unlike the other four
        // views.
        viewHolder.checkbox.setOnClickListener(this);

        viewHolder.rightContentLayout.setOnLongClickListener(this);
        viewHolder.contactNameText.setOnLongClickListener(this);
        viewHolder.contactIdText.setOnLongClickListener(this);
        viewHolder.contactImage.setOnLongClickListener(this);
        // This row type hides the contact, accept and reject buttons on every bind.
        viewHolder.contactButton.setVisibility(View.GONE);
        viewHolder.acceptButton.setVisibility(View.GONE);
        viewHolder.rejectButton.setVisibility(View.GONE);
    }

    @Override
    public void generateAndShowBitmap() {
        Profile profile = ChatUtils.getFriendProfileForImage(friendUserId, this.contactName, this.ringId);
        loadProfileImage(viewHolder.contactImage, friendUserId, profile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ln_normal_message_content:
            case R.id.tv_contact_name:
            case R.id.tv_contact_id:
            case R.id.contact_image:
            case R.id.msg_checkbox:
                // ChatConstants.isChatEditing is a static flag, so the same tap selects the
                // message in edit mode and opens the profile otherwise.
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    getNotifyDataSetChangeLisenar().startMainProfile(friendUserId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Both branches highlight the message; returning true consumes the long press.
        if (getMessageDTO().getFile_down_status() == -8) {
            getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        } else {
            getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        }
        return true;
    }

    @Override
    public void setDate(ChatMessageDTO messageDTO) {

        // The text comes from dateSpan. Clearing it with setText("") before append keeps repeated
        // binds from piling dates into the same view.
        viewHolder.contactDateText.setVisibility(getmVistv_receiver_date());
        viewHolder.contactDateText.setText("");
        viewHolder.contactDateText.append(dateSpan);
    }

    @Override
    public void setPadding() {
        // The padding values are truncated to whole pixels by the int casts.
        viewHolder.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }
}
