/*
 * Resizes an anchor view when a virtual keyboard view is shown or hidden. KeyboardStateChecker
 * supplies the suggested keyboard height and reports whether the keyboard for the focused view is
 * already on screen.
 */
package app.ui.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class KeyboardHeightAdjuster extends KeyboardLayoutHelper.Adjuster {
  private KeyboardStateChecker checker;

  public KeyboardHeightAdjuster(Context context, KeyboardStateChecker checker) {
    super(context);
    this.checker = checker;
  }

  @Override protected int getVirtualKeyboardSuggestedHeight() {
    return checker.getSuggestedHeight(getFocusView());
  }

  /**
   * Returns false only when the checker reports the keyboard as shown for the focused view;
   * otherwise it returns true.
   */
  private boolean shouldShrinkAnchor() {
    View focusView = getFocusView();

    //只有当指定的键盘显示时，才不需要缩放anchor
    boolean shown = checker.isShown(focusView);

    if (shown) return false;

    View anchor = getAnchorView();

    Rect rect = new Rect();
    anchor.getWindowVisibleDisplayFrame(rect);
    int[] xy = new int[2];
    anchor.getLocationOnScreen(xy);
    return true;
  }

  @Override
  protected void onVirtualKeyboardViewShow() {
    View anchor = getAnchorView();
    // The cast requires the anchor to sit in a LinearLayout.
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) anchor.getLayoutParams();
    // Pins the anchor to its current pixel height, then subtracts the expected keyboard height: an
    // 1800-pixel anchor with a 600-pixel keyboard becomes 1200.
    lp.height = anchor.getHeight();

    if (shouldShrinkAnchor()) {
      lp.height -= getVirtualKeyboardExpectedHeight();
    }

    anchor.setLayoutParams(lp);
  }

  @Override
  protected void onVirtualKeyboardViewHide() {
    View anchor = getAnchorView();
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) anchor.getLayoutParams();
    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
  }
}
