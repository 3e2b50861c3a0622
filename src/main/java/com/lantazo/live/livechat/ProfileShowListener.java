/*
 * Callback interface whose only method hands the implementer a LiveChatMessage.
 */
package com.lantazo.live.livechat;

public interface ProfileShowListener {
    void onShowProfile(LiveChatMessage liveChatMessageDTO);
}
