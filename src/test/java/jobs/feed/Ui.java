package jobs.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What the user sees: the views of a screen that are shown within the screen, and whose text contains a given text. */
final class Ui {
    private Ui() {
    }

    static TextView text(View root, String text) {
        if (root instanceof TextView && onScreen(root) && ((TextView) root).getText().toString().contains(text))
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

    /** Whether the view is shown and some of it is within its window (not on a page scrolled away, nor cut off). */
    static boolean onScreen(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r) && !r.isEmpty();
    }

    /** The first view of this class under root that is within the screen. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && onScreen(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static <T extends View> T find(Activity a, Class<T> type) {
        return a == null ? null : find(a.getWindow().getDecorView(), type);
    }

    /** The list row (a RecyclerView's or a ListView's child) that holds this view. */
    static View row(View v) {
        while (v != null && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) && !(v.getParent() instanceof android.widget.AbsListView))
            v = (View) v.getParent();
        return v;
    }

    static boolean shows(Activity a, String text) {
        return a != null && text(a.getWindow().getDecorView(), text) != null;
    }
}
