/*
 * Callback pair: a select-all flag notification and a parameterless delete request.
 */
package com.lantazo.messenger.chatlog;

public interface ChatLogSelectionListener {

    void isAllSelect(boolean isAll);
    void deleteLog();
}
