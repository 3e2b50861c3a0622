package app.core.chat.keyboard;

import android.app.Activity;

import app.keyboard.KeyboardHandler;

/**
 * The soft keyboard watcher of a chat or comment screen.
 */
public class KeyboardPanel extends KeyboardHandler {

    public KeyboardPanel(Activity activity) {
        super(activity);
    }
}
