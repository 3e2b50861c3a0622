/*
 * Base type for chat log entries, each reporting an integer item type.
 */
package com.lantazo.messenger.chatlog;

public abstract class ChatLogItem {
    public abstract int getItemType();
}
