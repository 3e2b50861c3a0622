package app.core.chat.keyboard;

import android.content.Context;

import app.keyboard.VirtualKeyboardHelper;

/**
 * Opens the sticker / gallery / camera panel of a chat or comment screen in the place of the
 * soft keyboard.
 */
public class EmoticonCameraView extends VirtualKeyboardHelper {

    public EmoticonCameraView(Context context) {
        super(context);
    }

    public void openEmoticonCameraView() {
        showVirtualKeyboard();
    }
}
