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

    /** The first shown view of this class under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown())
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
