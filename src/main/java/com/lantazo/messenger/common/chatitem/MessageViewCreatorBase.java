/*
 * Holds per-row state for a chat item: the message, adapter position, action listener, visibility
 * flags, spans and padding that a view creator reads when binding a MessageViewHolder. Subclasses
 * override getItemType and addView to build their row; the base versions return 0 and do nothing.
 * showProgess and stopProgress toggle a progress image and its frame animation, and the
 * LinkClickListener callbacks are empty here.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;

import com.lantazo.messenger.common.MessageActionListener;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ringagent.R;

import chat.message.ChatMessageDTO;
import com.lantazo.messenger.common.LinkClickHandler.LinkClickListener;

public class MessageViewCreatorBase implements LinkClickListener {
    private int positionOnAdapter;
    private int backgroundDrawable;
    private boolean userSendar;
    private boolean firstItem;
    private ChatMessageDTO messageDTO;
    /**
     * Receives list refreshes, highlighting and profile actions. Subclasses call it without a null
     * check, so it must be set before rows handle taps or playback.
     */
    MessageActionListener notifyDataSetChangeListener;
    /**
     * Visibility flags for the secret-download view, status progress and unread marker; each
     * starts as View.GONE.
     */
    int secretDownVisibility = View.GONE;
    Editable messageSpanned;
    private boolean needtoStartEmoProcess = false;
    public int statusUpdateProgressVis = View.GONE;
    String unreadMessage = "";
    int unreadVisibility = View.GONE;
    Spannable moreSpan;
    Spannable dateSpannable;
    /**
     * Starts as an empty gray span so its getter returns a usable value before a date is set.
     */
    Spannable dateSpannableWithinMsz = MessageViewFactory.makeSpannableString("", R.color.gray);
    /**
     * Alpha applied to the row background; Drawable alpha runs from 0 to 255, so the default 0
     * makes the background fully transparent.
     */
    int alphaval = 0;
    int messageTypeFace = 0;
    private int visibiltyResendbtn = View.GONE;
    private boolean deleteChecked = false;

    /**
     * Row padding, cast to int pixels by subclasses: 8 left and right and 5 top and bottom by
     * default.
     */
    protected float paddingBottom = 5;
    protected float paddingRight = 8;
    protected float paddingLeft = 8;
    protected float paddingTop = 5;

    /**
     * Default type 0; subclasses return their own code, such as 11 for contact rows.
     */
    public int getItemType() {
        return 0;
    }

    /**
     * No-op; each row kind fills the holder in its own override.
     */
    public void addView(MessageViewHolder holder, View parent) {
    }

    public MessageViewCreatorBase() {
    }

    /**
     * Either argument may be null and is then skipped. A running animation is stopped and started
     * again, so it restarts from its first frame.
     */
    public void showProgess(ImageView mediaProgress, AnimationDrawable frameAnimation) {
        if (mediaProgress != null) {
            mediaProgress.setVisibility(View.VISIBLE);
        }
        if (frameAnimation != null) {
            if (!frameAnimation.isRunning()) {
                frameAnimation.start();
            } else {
                frameAnimation.stop();
                frameAnimation.start();
            }
        }
    }

    /**
     * Hides the image and stops the animation only if it is running; null arguments are skipped.
     */
    public void stopProgress(ImageView mediaProgress, AnimationDrawable frameAnimation) {
        if (mediaProgress != null) {
            mediaProgress.setVisibility(View.GONE);
        }
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public Spannable getMoreSpan() {
        return moreSpan;
    }

    public void setMoreSpan(Spannable moreSpan) {
        this.moreSpan = moreSpan;
    }

    public Spannable getmDateSpnable() {
        return dateSpannable;
    }

    public void setmDateSpnable(Spannable mDateSpnable) {
        this.dateSpannable = mDateSpnable;
    }

    /**
     * The time for rows that keep their own copy of it (ReceiverTextMessage, ContactMessageItem,
     * MediaMessageItem, TextMessageHolder, BaseMessageHolder override this); others use getmDateSpnable.
     */
    public void setmDateSpannable(Spannable spannable) {
    }

    public int getmAlphaval() {
        return alphaval;
    }

    public void setmAlphaval(int mAlphaval) {
        this.alphaval = mAlphaval;
    }

    public int getmSecretDownVisibility() {
        return secretDownVisibility;
    }

    public void setmSecretDownVisibility(int mSecretDownVisibility) {
        this.secretDownVisibility = mSecretDownVisibility;
    }

    /**
     * The message this row shows; subclasses read it on each bind and tap.
     */
    public ChatMessageDTO getMessageDTO() {
        return messageDTO;
    }

    public void setMessageDTO(ChatMessageDTO messageDTO) {
        this.messageDTO = messageDTO;
    }

    public Editable getmMessageSpanned() {
        return messageSpanned;
    }

    public void setmMessageSpanned(Editable mMessageSpanned) {
        this.messageSpanned = mMessageSpanned;
    }

    public boolean isNeedtoStartEmoProcess() {
        return needtoStartEmoProcess;
    }

    public void setNeedtoStartEmoProces(boolean needtoStartEmoProces) {
        this.needtoStartEmoProcess = needtoStartEmoProces;
    }

    public int getmStatusUpdateProgressVis() {
        return statusUpdateProgressVis;
    }

    public void setmStatusUpdateProgressVis(int mStatusUpdateProgressVis) {
        this.statusUpdateProgressVis = mStatusUpdateProgressVis;
    }

    public String getUnreadMessage() {
        return unreadMessage;
    }

    public void setUnreadMessage(String unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    public int getUnreadVisibility() {
        return unreadVisibility;
    }

    public void setUnreadVisibility(int unreadVisibility) {
        this.unreadVisibility = unreadVisibility;
    }

    public int getmMessageTypeFace() {
        return messageTypeFace;
    }

    public void setmMessageTypeFace(int mMessageTypeFace) {
        this.messageTypeFace = mMessageTypeFace;
    }

    public int getmVisibiltyResendbtn() {
        return visibiltyResendbtn;
    }

    public void setmVisibiltyResendbtn(int mVisibiltyResendbtn) {
        this.visibiltyResendbtn = mVisibiltyResendbtn;
    }

    public MessageActionListener getNotifyDataSetChangeLisenar() {
        return notifyDataSetChangeListener;
    }

    public void setNotifyDataSetChangeLisenar(MessageActionListener notifyDataSetChangeLisenar) {
        this.notifyDataSetChangeListener = notifyDataSetChangeLisenar;
    }

    /**
     * Audio rows compare this with PlaybackState.playingPosition to decide which row shows
     * progress.
     */
    public int getPosition_on_adapter() {
        return positionOnAdapter;
    }

    public void setPosition_on_adapter(int position_on_adapter) {
        this.positionOnAdapter = position_on_adapter;
    }

    /**
     * No-op hook for rows that show a date indicator.
     */
    public void setDateIndicatorVisibility(int visibility) {
    }

    public boolean isDeleteChecked() {
        return deleteChecked;
    }

    public void setDeleteChecked(boolean deleteChecked) {
        this.deleteChecked = deleteChecked;
    }

    public Spannable getDateSpannableWithinMsz() {
        return dateSpannableWithinMsz;
    }

    public void setDateSpannableWithinMsz(Spannable dateSpannableWithinMsz) {
        this.dateSpannableWithinMsz = dateSpannableWithinMsz;
    }

    /**
     * Subclasses may override this pair with their own field, as the audio creator does, and then
     * this field goes unused.
     */
    public int getMBackGrouondDrawable() {
        return backgroundDrawable;
    }

    public void setMBackGrouondDrawable(int mBackGrouondDrawable) {
        this.backgroundDrawable = mBackGrouondDrawable;
    }

    public boolean isFirstItem() {
        return firstItem;
    }

    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }

    public boolean isUserSendar() {
        return userSendar;
    }

    public void setUserSendar(boolean userSendar) {
        this.userSendar = userSendar;
    }

    /**
     * The link, phone and email callbacks do nothing unless a subclass overrides them.
     */
    @Override
    public void onClickWebLink(String link) {

    }

    @Override
    public void onClickPhoneNumber(String number) {

    }

    @Override
    public void onClickEmail(String email) {

    }
}
