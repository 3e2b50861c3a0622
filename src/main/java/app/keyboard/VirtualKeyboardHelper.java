package app.keyboard;

import android.content.Context;
import android.view.View;

/**
 * Opens and closes the virtual keyboard panel of one screen. The panel and the soft keyboard are
 * never open together: opening the panel hides the soft keyboard.
 */
public class VirtualKeyboardHelper {

    protected final Context context;
    private VirtualKeyboard.PanelBase layoutManager;
    private boolean shown;

    public VirtualKeyboardHelper(Context context) {
        this.context = context;
    }

    public void setLayoutManager(VirtualKeyboard.PanelBase layoutManager) {
        this.layoutManager = layoutManager;
    }

    public boolean isVirtualKeyboardShown() {
        return shown;
    }

    public void showVirtualKeyboard() {
        if (layoutManager == null) {
            return;
        }
        View focusView = layoutManager.getFocusView();
        if (focusView != null) {
            KeyboardUtils.hideSoftInput(context, focusView);
        }
        layoutManager.showVirtualKeyboardView();
        shown = true;
    }

    /**
     * Closes the panel; with showSoftInput the soft keyboard opens on the focus view in its place.
     */
    public void hideVirtualKeyboard(boolean showSoftInput) {
        if (layoutManager == null) {
            return;
        }
        layoutManager.hideVirtualKeyboardView();
        shown = false;
        View focusView = layoutManager.getFocusView();
        if (showSoftInput && focusView != null) {
            KeyboardUtils.showSoftInput(context, focusView);
        }
    }
}
