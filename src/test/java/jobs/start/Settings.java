package jobs.start;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantazo.ring.settings.SettingsParentActivity;

import org.json.JSONObject;

import server.StartHandlers;
import start.SignedIn;

/** Helpers of the settings tests: the settings screen on a tab, the server's view of the account. */
final class Settings {
    private Settings() {
    }

    /** Opens the settings on a tab as the program does (startActivitySpecificTab) and returns that tab's fragment. */
    static <T extends Fragment> T open(SignedIn me, int tab, Class<T> type) throws Exception {
        SettingsParentActivity.startActivitySpecificTab(me.home, tab);
        FragmentActivity settings = me.launcher.untilShown("com.lantazo.ring.settings.SettingsParentActivity", 10000);
        me.launcher.until(type.getSimpleName(), 10000, () -> find(settings, type) != null && find(settings, type).getView() != null);
        return find(settings, type);
    }

    private static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        return null;
    }

    /** The server's record of the account (StartHandlers.account). */
    static JSONObject server(SignedIn me) {
        try {
            return StartHandlers.account(me.server, me.ringId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scrolls what holds the view until it is on the screen, as a person would before tapping it; returns the view. */
    static View reveal(SignedIn me, View v) throws Exception {
        me.launcher.layout(v.getRootView());
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        me.launcher.layout(v.getRootView());
        return v;
    }

    static Activity current(SignedIn me) {
        return me.launcher.current();
    }
}
