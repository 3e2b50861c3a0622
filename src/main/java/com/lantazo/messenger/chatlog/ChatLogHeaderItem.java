/*
 * Holds one row entry: a type code fixed at construction, which the adapters map to an icon and
 * action, and a settable display name.
 */
package com.lantazo.messenger.chatlog;

import java.util.ArrayList;

public class ChatLogHeaderItem {

    private String itemName;
    private int type;

    public ChatLogHeaderItem(int type) {
        this.type = type;
        new ArrayList<>();
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getType() {
        return type;
    }


}
