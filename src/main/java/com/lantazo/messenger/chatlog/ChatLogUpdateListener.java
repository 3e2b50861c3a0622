/*
 * Callback that passes a chat log size together with one ChatMessageDTO.
 */
package com.lantazo.messenger.chatlog;

import chat.message.ChatMessageDTO;

public interface ChatLogUpdateListener {

    void onChatLogUpdate(int chatlogSize, ChatMessageDTO logDTO);
}
