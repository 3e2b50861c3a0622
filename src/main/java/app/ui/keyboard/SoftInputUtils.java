/*
 * Static helpers that show or hide the soft keyboard through InputMethodManager.
 */
package app.ui.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils {

  public static InputMethodManager from(Context context) {
    return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  public static void showSoftInput(Context context, View inputFocus) {
    // Focus is taken first so the keyboard opens for this view.
    inputFocus.requestFocus();
    InputMethodManager imm = from(context);
    // Without an active input connection, the request is sent with SHOW_IMPLICIT instead of flag
    // 0.
    if (imm.isActive()) {
      imm.showSoftInput(inputFocus, 0);
    } else {
      imm.showSoftInput(inputFocus, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  public static void hideSoftInput(Context context, View who) {
    InputMethodManager imm = from(context);
    // Hiding is skipped when the manager reports nothing active; the window token of who selects
    // the window to hide from.
    if (imm.isActive()) {
      imm.hideSoftInputFromWindow(who.getWindowToken(), 0);
    }
  }
}
