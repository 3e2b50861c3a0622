package jobs.money;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.robolectric.shadows.ShadowDialog;

import start.SignedIn;

/** Finds what the user sees on a screen: a text view of an id (0: any) showing a text, anywhere in a view tree (lists in lists). */
final class Screens {
    private Screens() {
    }

    static TextView text(View root, int id, String text) {
        if ((id == 0 || root.getId() == id) && root instanceof TextView && ((TextView) root).getText().toString().equals(text))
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

    /** The message of the app's dialog in front (tv_message), or "" when none is showing. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }

    /** Waits for the app's dialog to show this message, and returns the dialog. */
    static Dialog dialog(SignedIn me, String message) throws Exception {
        me.launcher.until("the message \"" + message + "\"", 10000, () -> message.equals(dialogMessage()));
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a person by name on the people search that a recipient field opens (ReferrerSearchActivity), as the user does. */
    static void pickPerson(SignedIn me, View field, String name) throws Exception {
        Activity from = me.launcher.current();
        me.launcher.tap(field);
        Activity search = me.launcher.untilShown("com.lantazo.wallet.ReferrerSearchActivity", 10000);
        me.launcher.type(search.findViewById(R.id.searchEt), name);
        RecyclerView found = search.findViewById(R.id.add_contact_recyclerview);
        me.launcher.until(name + " found", 10000, () -> found.getChildCount() > 0);
        me.launcher.tap(found.getChildAt(0).findViewById(R.id.friend_visible_layout));
        me.launcher.untilShown(from.getClass().getName(), 10000);
    }
}
