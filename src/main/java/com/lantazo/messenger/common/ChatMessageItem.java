/*
 * Holds per-row state for one chat message shown in a list: the message DTO, the view creator that
 * renders it, a listener for message actions, and display flags such as seen text, download and
 * secret-chat markers. Most members are plain fields read and written through getter and setter
 * pairs, so a value one caller sets is simply read back by another. Nothing here computes,
 * validates or copies a value.
 */
package com.lantazo.messenger.common;

import android.view.View;

import com.lantazo.messenger.common.chatitem.MessageViewCreatorBase;

import chat.message.ChatMessageDTO;

public class ChatMessageItem {
    private long currentSenderId;
    private boolean firstItem;
    /**
     * The last seen and last delivered positions are stored exactly as given, with no range check,
     * and are both 0 until set.
     */
    private int lastSeenPosition;
    private int lastDeliveredPosition;

    private ChatMessageDTO messageDTO;

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean needToStartDownload = false;

    private boolean needToAddOnSecret = false;

    /**
     * Mirrors the row's adapter index only as long as a caller keeps it up to date; it is 0 until
     * first set.
     */
    private int adapterPosition;

    /**
     * Starts as View.GONE, so the seen text stays hidden until a caller passes View.VISIBLE (or
     * another View visibility constant) to setmVisseen_txt_view.
     */
    private int seenTextVisibility = View.GONE;
    /**
     * Starts empty rather than null, so readers can append or measure it without a null check
     * until a caller sets it otherwise.
     */
    private String seenText = "";

    /**
     * These two fields are package-private, so classes in this package can read them directly
     * without going through the getters.
     */
    MessageViewCreatorBase messageContent;
    MessageActionListener notifyDataSetChangeListener;

    private boolean deleteChecked = false;

    /**
     * Package-private and 0 by default until setmOperationTipe stores a value.
     */
    int operationType;

    public ChatMessageItem() {
    }

    public long getCurrentSenderId() {return currentSenderId;}

    public void setCurrentSenderId(long currentSenderId) {this.currentSenderId = currentSenderId;}

    public int getLast_delivered_postion() {
        return lastDeliveredPosition;
    }

    public void setLast_delivered_postion(int last_delivered_postion) {
        this.lastDeliveredPosition = last_delivered_postion;
    }

    public int getLast_seen_postion() {
        return lastSeenPosition;
    }

    public void setLast_seen_postion(int last_seen_postion) {
        this.lastSeenPosition = last_seen_postion;
    }

    public ChatMessageDTO getMessageDTO() {
        return messageDTO;
    }

    public void setMessageDTO(ChatMessageDTO messageDTO) {
        this.messageDTO = messageDTO;
    }

    public void createBaseMessage() {

    }

    public MessageActionListener getNotifyDataSetChangeLisenar() {
        return notifyDataSetChangeListener;
    }

    public void setNotifyDataSetChangeLisenar(MessageActionListener notifyDataSetChangeLisenar) {
        notifyDataSetChangeListener = notifyDataSetChangeLisenar;
    }

    public MessageViewCreatorBase getmMessageContent() {
        return messageContent;
    }

    public void setmMessageContent(MessageViewCreatorBase mMessageContent) {
        messageContent = mMessageContent;
    }

    public boolean isNeedtoStartDownload() {
        return needToStartDownload;
    }

    public void setNeedtoStartDownload(boolean needtoStartDownload) {
        this.needToStartDownload = needtoStartDownload;
    }

    public boolean isNeedToAddOnSecret() {
        return needToAddOnSecret;
    }

    public void setNeedToAddOnSecret(boolean needToAddOnSecret) {
        this.needToAddOnSecret = needToAddOnSecret;
    }

    public int getPosition_on_adapter() {
        return adapterPosition;
    }

    public void setPosition_on_adapter(int position_on_adapter) {
        this.adapterPosition = position_on_adapter;
    }

    public void addView(MessageViewHolder holder, View convertView) {

    }

    public boolean isDeleteChecked() {
        return deleteChecked;
    }

    public int getmVisseen_txt_view() {
        return seenTextVisibility;
    }

    public void setmVisseen_txt_view(int mVisseen_txt_view) {
        this.seenTextVisibility = mVisseen_txt_view;
    }

    public String getMseenText() {
        return seenText;
    }

    public void setMseenText(String mseenText) {
        this.seenText = mseenText;
    }

    public boolean isFirstItem() {
        return firstItem;
    }

    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }

    public int getmOperationTipe() {
        return operationType;
    }

    public void setmOperationTipe(int mOperationTipe) {
        this.operationType = mOperationTipe;
    }
}
