/*
 * Static helpers around the system input-method service: one fetches the manager from a Context,
 * and the other two use it to hide the soft keyboard for a view's window or to focus a view and
 * ask for the keyboard on it.
 */
package app.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static InputMethodManager from(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideSoftInput(Context context, View dialogWindowToken) {
        InputMethodManager imm = from(context);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(dialogWindowToken.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View targetView) {
        targetView.requestFocus();

        InputMethodManager iim = from(context);
        // An active manager gets no flags, while an inactive one is asked with SHOW_IMPLICIT.
        if (iim.isActive()) {
            iim.showSoftInput(targetView, 0);
        } else {
            iim.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
