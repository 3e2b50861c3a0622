package app.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import app.ui.keyboard.KeyboardStateChecker;

/**
 * Watches an activity's window for the soft keyboard and remembers the height it last had, so
 * that a virtual keyboard panel can open at the same height.
 */
public class KeyboardHandler implements KeyboardStateChecker {

    private static int lastKeyboardHeight;

    private final Activity activity;
    private int keyboardHeight;

    public KeyboardHandler(Activity activity) {
        this.activity = activity;
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int covered = root.getRootView().getHeight() - visible.bottom;
                keyboardHeight = covered > getMinKeyboardHeight() ? covered : 0;
                if (keyboardHeight > 0) {
                    lastKeyboardHeight = keyboardHeight;
                }
            }
        });
    }

    private int getMinKeyboardHeight() {
        return (int) (100 * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * The last soft keyboard height seen; before any was seen, two fifths of the screen height.
     */
    @Override
    public int getSuggestedHeight(View focusView) {
        if (lastKeyboardHeight > 0) {
            return lastKeyboardHeight;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels * 2 / 5;
    }

    /**
     * Whether the soft keyboard is open now.
     */
    @Override
    public boolean isShown(View focusView) {
        return keyboardHeight > 0;
    }
}
