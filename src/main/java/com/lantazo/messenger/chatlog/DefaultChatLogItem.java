/*
 * Concrete ChatLogItem whose item type is always 0.
 */
package com.lantazo.messenger.chatlog;

public class DefaultChatLogItem extends ChatLogItem {

    @Override
    public int getItemType() {
        return 0;
    }

}
