package app.ui.keyboard;

import android.view.View;

/**
 * Tells a virtual keyboard panel how tall to be and whether the soft keyboard is open for the
 * focus view.
 */
public interface KeyboardStateChecker {

    int getSuggestedHeight(View focusView);

    boolean isShown(View focusView);
}
