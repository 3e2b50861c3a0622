/*
 * Declares an abstract base for chat setting entries; each subclass reports its item type.
 */
package com.lantazo.messenger.chatsetting;

public abstract class ChatSettingItem {

	public abstract int getItemType();

}
