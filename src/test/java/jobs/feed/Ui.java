package jobs.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What the user sees: the shown views of a screen whose text contains a given text. */
final class Ui {
    private Ui() {
    }

    static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = text(g.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static boolean shows(Activity a, String text) {
        return a != null && text(a.getWindow().getDecorView(), text) != null;
    }
}
