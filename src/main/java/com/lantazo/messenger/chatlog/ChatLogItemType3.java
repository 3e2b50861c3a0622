/*
 * A chat log item whose reported item type is always 3.
 */
package com.lantazo.messenger.chatlog;

public class ChatLogItemType3 extends ChatLogItem {
    @Override
    public int getItemType() {
        return 3;
    }
}
