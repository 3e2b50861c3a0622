package jobs.money;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what the user sees on a screen: a text view of an id showing a text, anywhere in a view tree (lists in lists). */
final class Screens {
    private Screens() {
    }

    static TextView text(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The nearest enclosing view (the row) of a view that holds a view of this id. */
    static View rowWith(View view, int id) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.findViewById(id) != null)
                return v.findViewById(id);
        return null;
    }
}
