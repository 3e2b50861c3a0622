/*
 * Callback that ChatLogPopupAdapter invokes when any of its rows is tapped.
 */
package com.lantazo.messenger.chatlog;

public interface ChatLogOpenListener {

    void onOpenChatActivity();
}
