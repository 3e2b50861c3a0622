package jobs.start;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;

import org.json.JSONObject;

import server.StartHandlers;
import start.SignedIn;

/** Helpers of the settings tests: the settings screen on a tab, the server's view of the account. */
final class Settings {
    private Settings() {
    }

    /**
     * Opens the settings as a person does, from the cover photo of the own full profile (from the
     * picture on one's own post: jobs.feed.Routes.ownProfile; the account wrote it earlier,
     * SignedIn.first(Routes::ownPost)), taps the tab of this position and returns its fragment.
     */
    static <T extends Fragment> T open(SignedIn me, int tab, Class<T> type) throws Exception {
        Activity profile = jobs.feed.Routes.ownProfile(me);
        me.launcher.until("the cover photo", 10000, () -> profile.findViewById(R.id.p_profileCoverPhoto) != null);
        me.launcher.tap(profile.findViewById(R.id.p_profileCoverPhoto));
        FragmentActivity settings = me.launcher.untilShown("com.lantazo.ring.settings.SettingsParentActivity", 10000);
        me.launcher.tap(((TabLayout) settings.findViewById(R.id.settingsTabLayout)).getTabAt(tab).view);
        ViewPager pager = settings.findViewById(R.id.settingsViewPager);
        // the page slides in as frames are drawn
        me.launcher.until("the tab's page in place", 10000, () -> pager.getCurrentItem() == tab && pager.getScrollX() == tab * pager.getWidth());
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
