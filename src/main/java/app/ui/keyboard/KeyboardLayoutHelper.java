package app.ui.keyboard;

import android.content.Context;

import app.keyboard.VirtualKeyboard;

/**
 * Layout side of the virtual keyboard panel, as used by the chat and comment screens.
 */
public class KeyboardLayoutHelper {

    public abstract static class Adjuster extends VirtualKeyboard.PanelBase {

        public Adjuster(Context context) {
            super(context);
        }
    }
}
