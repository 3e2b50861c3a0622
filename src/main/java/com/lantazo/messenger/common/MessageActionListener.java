/*
 * Declares void callbacks, most of them taking the ChatMessageDTO of a single chat message, that
 * an implementing class supplies. Results reach the caller only through the implementer's side
 * effects. The interface itself holds no state and fixes no call order.
 */
package com.lantazo.messenger.common;

import com.lantazo.messenger.common.chatitem.MessageViewCreatorBase;

import chat.message.ChatMessageDTO;

public interface MessageActionListener {

    void startCancelUploading(ChatMessageDTO chatMessageDTO);

    void updateMessageInDb(ChatMessageDTO chatMessageDTO);

    void startCancelDownLoading(ChatMessageDTO chatMessageDTO);

    void startRedownloading(ChatMessageDTO chatMessageDTO, int messageType);

    void viewImage(ChatMessageDTO chatMessageDTO);

    void resendImage(ChatMessageDTO chatMessageDTO);

    void SendSeenReq(ChatMessageDTO chatMessageDTO);

    void startMainProfile(long frndTableId);

    void startGiftActivity();

    void startCallDetailsActivity();

    /**
     * Receives a MessageViewHolder from this package, whose public profile image fields the
     * implementer can reach directly.
     */
    void setuserProfileImage(MessageViewHolder holder, ChatMessageDTO singleChatMessageDTO);

    void setFriendProfileImage(MessageViewHolder holder, ChatMessageDTO singleChatMessageDTO);

    void emoMessageGenerated(MessageViewCreatorBase rootView);

    void openCustomYouTubePlayer(ChatMessageDTO chatPlayDTO);

    void showDetailMessage(ChatMessageDTO detailMsg);

    void deleteTrack(long messageId, ChatMessageDTO detailMsg);

    void highlightChat(ChatMessageDTO chatMessage);

    void showGifYoutubeFragment(int callFrom);

    void calNotifyDataSet();

    void showCallLinkify(String url);

    void showWebLinkLinkify(String url, boolean isIncludeGoogleImageSearch);

    void showEmailAddress(String emailAddress);
}
