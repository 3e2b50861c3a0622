package jobs.feed;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

import start.SignedIn;

/** The program's ways to posts, taken as a person takes them. */
final class Routes {
    private Routes() {
    }

    /** Taps a tab of a tab strip (scrolled to it first, as a person swipes the strip) and waits for its page. */
    static void tab(SignedIn me, TabLayout tabs, int position) throws Exception {
        View tab = tabs.getTabAt(position).view;
        me.launcher.layout(tabs.getRootView());
        tabs.scrollTo(tab.getLeft() - (tabs.getWidth() - tab.getWidth()) / 2, 0);
        me.launcher.tap(tab);
        me.launcher.until("the tab chosen", 10000, () -> tabs.getSelectedTabPosition() == position);
        // its page slides in; a touch while it slides would only stop it
        androidx.viewpager.widget.ViewPager pager = Ui.find(tabs.getRootView(), androidx.viewpager.widget.ViewPager.class);
        if (pager != null)
            me.launcher.until("the page in place", 10000,
                    () -> pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()));
    }
}
