package jobs.shell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What the user sees in a view tree, for the shell tests. */
final class Views {
    private Views() {
    }

    /** A TextView's text as shown, without the left-to-right marks the app puts before names. */
    static String plain(TextView t) {
        return t.getText().toString().replace("\u200e", "").trim();
    }

    /** The first view of this class under this view (null if none). */
    static <T extends android.view.View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Whether the notification list shows exactly this many notification rows (not its loading row). */
    static boolean rows(androidx.recyclerview.widget.RecyclerView list, int count) {
        if (list.getChildCount() != count)
            return false;
        for (int i = 0; i < count; i++)
            if (list.getChildAt(i).findViewById(com.lantazo.ringagent.R.id.message) == null)
                return false;
        return true;
    }
}
