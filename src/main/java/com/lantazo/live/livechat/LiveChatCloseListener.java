/*
 * Callback interface whose only method, OnClose, hands the implementer one int.
 */
package com.lantazo.live.livechat;

public interface LiveChatCloseListener {
    void OnClose(int length);
}
