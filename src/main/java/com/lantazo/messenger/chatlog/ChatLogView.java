/*
 * Screen contract for a chat log view: opening the chat, showing block and access states, and
 * updating header data.
 */
package com.lantazo.messenger.chatlog;

public interface ChatLogView {
    void openChatActivity();

    void onShowBlockByMe();

    void onShowBlockFriend();

    void onShowUnBlockFriend();

    void onShowChatAccessOff();

    void updateName(String fname, String lname, String imageUrl, int profileColor, int type, int isFirendChatFree);

    void showChatInfoHeader();
}
