package jobs.friends;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what the user sees in a view tree. */
final class Views {
    private Views() {
    }

    /**
     * The first shown TextView whose text is this (null if none). Names go through
     * TextViewUtils.getLeftToRightFormattedString, which puts R.string.hudai_text before them, so a
     * text that ends with this one counts too.
     */
    static TextView text(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().replace("\u200e", "").trim().endsWith(text))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** The child of this list (a row) that shows this text (null if none). */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), text) != null)
                return list.getChildAt(i);
        return null;
    }
}
