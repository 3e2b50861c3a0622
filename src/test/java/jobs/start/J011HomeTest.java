/*
 * Checks the main screen of a signed-in user, with the update banner forced by the server.
 * SignedIn is a plain field here rather than a @Rule, so the test can make the account, register a
 * newer release on the server and only then sign in. Its stop is called from @After. The tabs are
 * picked by index, first 3 and then 1. Each switch is confirmed by polling the action bar title
 * before the header views are checked.
 */
package jobs.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AndroidAppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StartHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J011: the main screen. A newer build than the installed one is out, so the update banner shows
 * (298). The user moves between the four tabs (the title and the header shortcuts follow the
 * tab), opens the product search from the marketplace tab, comes back and opens the own profile
 * from the header, which shows the signed-in account.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J011HomeTest {
    private final SignedIn me = new SignedIn("J011");

    @After
    public void stop() throws Exception {
        me.stop();
    }

    @Test
    public void updateBannerTabsAndHeaderShortcuts() throws Exception {
        me.account();
        // Registers a release one above the installed version code (for example, 57 installed
        // gives 58), so the server offers a newer build. This must happen before signIn.
        StartHandlers.release(me.server, AndroidAppUtils.getVersionCode(RuntimeEnvironment.getApplication()) + 1);
        me.signIn();
        Activity home = me.home;
        me.launcher.until("the update banner", 10000, () -> home.findViewById(R.id.update_panel).isShown());
        me.launcher.onScreen(home.findViewById(R.id.update_button));

        TabLayout tabs = home.findViewById(R.id.tabLayout);
        TextView title = home.findViewById(R.id.title_action_bar);
        // Four tabs are expected, so indices 3 and 1 below are in range.
        assertEquals(4, tabs.getTabCount());

        me.launcher.tap(tabs.getTabAt(3).view);
        me.launcher.until("the marketplace title", 5000, () -> home.getString(R.string.offer_tooltip).equals(title.getText().toString()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_product_search).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.img_view_help_btn).getVisibility());
        me.launcher.tap(home.findViewById(R.id.linear_product_search));
        Activity search = me.launcher.untilShown("com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity", 10000);
        // Back from the search should return to the same main screen instance, whose tabs and
        // title are reused below.
        search.onBackPressed();
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);

        me.launcher.tap(tabs.getTabAt(1).view);
        me.launcher.until("the community title", 5000, () -> home.getString(R.string.txt_community).equals(title.getText().toString()));
        assertEquals(View.GONE, home.findViewById(R.id.linear_product_search).getVisibility());

        me.launcher.tap(home.findViewById(R.id.profile_image));
        Activity profile = me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        TextView name = profile.findViewById(R.id.profile_full_name);
        me.launcher.until("own name", 10000, () -> me.name.equals(name.getText().toString()));
        // Spaces are stripped because the shown number may be spaced, while the expected value is
        // the dialing code and number joined.
        assertEquals(me.dialingCode + me.mobile, ((TextView) profile.findViewById(R.id.txt_view_mobile_no)).getText().toString().replace(" ", ""));
    }
}
