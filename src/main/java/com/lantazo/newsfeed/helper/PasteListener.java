/*
 * Callback that receives the pasted text.
 */
package com.lantazo.newsfeed.helper;

public interface PasteListener {
    public void onPaste(String text);
}
