/*
 * Binds a shared-contact card in a chat row. addView fills the name, id, date and avatar from
 * values stored earlier through the setters, then picks which friend-action buttons to show from
 * the contact's friendship status. The item is the click and long-click listener for all its
 * widgets, so onClick branches on view id and reuses friendUserId and the friendRequestState
 * recorded during binding. Taps go to the list listener (highlight while editing, open profile)
 * or, when online, to RequestSender. setDate, generateAndShowBitmap and setPadding read the holder
 * field, so they only work after addView has stored it.
 */
package com.lantazo.messenger.common.chatitem;

import android.text.Spannable;
import android.view.View;

import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.ProfileImageView;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.NetworkUtils;
import app.chat.ChatConstants;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;
import chat.message.ChatMessageDTO;
import com.bumptech.glide.Glide;

import java.util.HashMap;

public class ContactMessageItem extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Assigned by addView; the helper methods dereference it, so calling them before a bind throws
     * NullPointerException.
     */
    public MessageViewHolder holder;

    String contactName, ringId;
    Spannable dateSpan;
    int dateVisibility;
    /**
     * Table id of the shared contact, set through setUserTableId. It is the key for the profile
     * lookup, the color cache and every friend request sent from this card.
     */
    long friendUserId;
    /**
     * Set in addView to 0 when the contact button reads add friend and to 2 when it reads cancel
     * request; onClick uses it to choose the request to send.
     */
    int friendRequestState;

    /**
     * Colors keyed by table id, per item instance. The first color read for an id is reused on
     * every later rebind, even if the profile reports a different one afterwards.
     */
    private HashMap<Long, Integer> profileColorCache = new HashMap<>();

    /**
     * Takes the color from the cache or records the profile's color, then passes crop path, full
     * name and color to ProfileImageUtils with a Glide manager built on the application context.
     */
    private void loadProfileImage(ProfileImageView imageView, long tableId, Profile profile) {
        int profileColor;
        if (profileColorCache.containsKey(tableId)) {
            profileColor = profileColorCache.get(tableId);
        } else {
            profileColor = profile.getProfileColor();
            profileColorCache.put(tableId, profileColor);
        }

        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), imageView,
                profile.getProfileImagePathCrop(), profile.getFullName(), profileColor);
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setRingId(String ringId) {
        this.ringId = ringId;
    }

    public void setImagePath(String imagePath) {
    }

    public void setUserTableId(long userTableId) {
        this.friendUserId = userTableId;
    }

    @Override
    public void addView(MessageViewHolder holder, View view) {

        // Stored first because setDate, generateAndShowBitmap and setPadding below all read this
        // field.
        this.holder = holder;
        holder.rightContentLayout.setVisibility(View.VISIBLE);
        holder.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
        // mutate() gives this row's background its own drawable state, so changing its alpha does
        // not alter other drawables loaded from the same resource.
        holder.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
        setDate(getMessageDTO());
        holder.contactNameText.setText(contactName);
        holder.contactIdText.setText(ringId);
        generateAndShowBitmap();
        holder.rightContentLayout.setOnClickListener(this);
        holder.contactNameText.setOnClickListener(this);
        holder.contactIdText.setOnClickListener(this);
        holder.contactImage.setOnClickListener(this);
        holder.contactButton.setOnClickListener(this);
        holder.acceptButton.setOnClickListener(this);
        holder.rejectButton.setOnClickListener(this);

        // Every long press goes to onLongClick, which highlights the message. The checkbox gets
        // only a click listener.
        holder.rightContentLayout.setOnLongClickListener(this);
        holder.contactNameText.setOnLongClickListener(this);
        holder.contactIdText.setOnLongClickListener(this);
        holder.contactImage.setOnLongClickListener(this);
        holder.contactButton.setOnLongClickListener(this);
        holder.acceptButton.setOnLongClickListener(this);
        holder.rejectButton.setOnLongClickListener(this);
        holder.checkbox.setOnClickListener(this);

        Profile profile = UserHelper.getInstance(App.getContext()).getFriendProfile(friendUserId);
        // The shared contact is the current user, so no friend action is offered.
        if (friendUserId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
            holder.contactButton.setVisibility(View.GONE);
            holder.acceptButton.setVisibility(View.GONE);
            holder.rejectButton.setVisibility(View.GONE);
        } else {
            // No stored profile counts the same as status 0: offer add friend and record state 0
            // so the button sends a request.
            if (profile == null || profile.getFriendShipStatus() == 0) {
                holder.contactButton.setVisibility(View.VISIBLE);
                holder.contactButton.setText(App.getContext().getString(R.string.profile_add_friend));
                holder.acceptButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
                friendRequestState = 0;
            } else if (profile.getFriendShipStatus() == 1) {
                holder.contactButton.setVisibility(View.GONE);
                holder.acceptButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
            } else if (profile.getFriendShipStatus() == 2) {
                holder.contactButton.setVisibility(View.GONE);
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.rejectButton.setVisibility(View.VISIBLE);
            } else if (profile.getFriendShipStatus() == 3) {
                holder.contactButton.setVisibility(View.VISIBLE);
                holder.contactButton.setText(App.getContext().getString(R.string.cancel_request));
                holder.acceptButton.setVisibility(View.GONE);
                holder.rejectButton.setVisibility(View.GONE);
                friendRequestState = 2;
            }
        }
        setPadding();
    }

    /**
     * Builds an avatar profile from id, name and ring id, then draws it through the color cache.
     * Needs holder to be set.
     */
    public void generateAndShowBitmap() {
        Profile profile = ChatUtils.getFriendProfileForImage(friendUserId, contactName, ringId);
        loadProfileImage(holder.contactImage, friendUserId, profile);
    }

    @Override
    public int getItemType() {
        return 12;
    }

    public Spannable getmDateSpannable() {
        return dateSpan;
    }

    public void setmDateSpannable(Spannable dateSpan) {
        this.dateSpan = dateSpan;
    }

    public int getmVistv_receiver_date() {
        return dateVisibility;
    }

    public void setmVistv_receiver_date(int dateVisibility) {
        this.dateVisibility = dateVisibility;
    }

    /**
     * Every case checks the global editing flag first. While editing, a tap only highlights the
     * message; otherwise the action depends on the widget.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ln_normal_message_content:
            case R.id.tv_contact_name:
            case R.id.tv_contact_id:
            case R.id.contact_image:
            case R.id.msg_checkbox:
                if (ChatConstants.isChatEditing) {
                    if (getMessageDTO().getFile_down_status() == -8) {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    } else {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    }
                } else {
                    // Outside editing mode, tapping the card body, name, id, image or checkbox
                    // opens the contact's profile.
                    getNotifyDataSetChangeLisenar().startMainProfile(friendUserId);
                }
                break;
            case R.id.btn_contact:

                if (ChatConstants.isChatEditing) {
                    if (getMessageDTO().getFile_down_status() == -8) {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    } else {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    }
                } else {
                    // Offline taps do nothing and show no message.
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        // State 0 (add friend label) sends a request, state 2 (cancel request
                        // label) calls sendIgnoreFriendUpdate, and any other stored value sends
                        // nothing.
                        if (friendRequestState == 0) {
                            RequestSender.sendFriendRequest("", friendUserId);
                        } else if (friendRequestState == 2) {
                            RequestSender.sendIgnoreFriendUpdate("", friendUserId);
                        }
                    }
                }
                break;
            case R.id.btn_accept:

                if (ChatConstants.isChatEditing) {
                    if (getMessageDTO().getFile_down_status() == -8) {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    } else {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    }
                } else {
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        // Accepting needs no friendRequestState check, since this button is only
                        // made visible for status 2.
                        RequestSender.acceptFriend("", friendUserId);
                    }
                }
                break;
            case R.id.btn_reject:

                if (ChatConstants.isChatEditing) {
                    if (getMessageDTO().getFile_down_status() == -8) {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    } else {
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    }
                } else {
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        RequestSender.sendIgnoreFriendUpdate("", friendUserId);
                    }
                }
                break;
        }
    }

    /**
     * Highlights whether or not editing mode is on. Returning true consumes the long press, so no
     * click fires after it.
     */
    @Override
    public boolean onLongClick(View view) {
        if (getMessageDTO().getFile_down_status() == -8) {
            getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        } else {
            getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        }
        return true;
    }

    /**
     * The message argument is not read. The date view takes the stored visibility, is cleared, and
     * then the stored span is appended.
     */
    public void setDate(ChatMessageDTO message) {
        holder.contactDateText.setVisibility(getmVistv_receiver_date());
        holder.contactDateText.setText("");
        holder.contactDateText.append(dateSpan);
    }

    /**
     * Each base padding value is cast to int, which truncates any fraction: 12.7 becomes 12.
     */
    public void setPadding() {
        holder.rightContentLayout.setPadding((int) getPaddingLeft(),
                (int) getPaddingTop(),
                (int) getPaddingRight(),
                (int) getPaddingBottom());
    }
}
