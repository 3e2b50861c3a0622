package jobs.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** What a screen shows, for the chat tests: texts in a view tree, fragments of an activity. */
final class Screen {
    private Screen() {
    }

    /** Whether a shown TextView under this view holds this text (trimmed). */
    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The shown TextView under this view that holds this text (trimmed), or null. */
    static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The row (child) of a list that shows this text, or null. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text))
                return list.getChildAt(i);
        return null;
    }

    /** The view itself or the nearest parent that has a click listener (a list row around a text), or null. */
    static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners())
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** The view of the activity's fragment of this class (the first one), or null. */
    static View fragmentView(FragmentActivity a, String className) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getClass().getName().equals(className))
                return f.getView();
        return null;
    }
}
