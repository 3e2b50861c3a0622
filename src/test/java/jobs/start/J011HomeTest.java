package jobs.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J011: the main screen. The user moves between the four tabs (the title and the header shortcuts
 * follow the tab), opens the product search from the marketplace tab, comes back and opens the
 * own profile from the header, which shows the signed-in account.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J011HomeTest {
    @Rule
    public SignedIn me = new SignedIn("J011");

    @Test
    public void tabsAndHeaderShortcuts() throws Exception {
        Activity home = me.home;
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        TextView title = home.findViewById(R.id.title_action_bar);
        assertEquals(4, tabs.getTabCount());

        tabs.getTabAt(3).select();
        me.launcher.run(300);
        assertEquals(home.getString(R.string.offer_tooltip), title.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_product_search).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.img_view_help_btn).getVisibility());
        home.findViewById(R.id.linear_product_search).performClick();
        Activity search = me.launcher.untilShown("com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity", 10000);
        search.onBackPressed();
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);

        tabs.getTabAt(1).select();
        me.launcher.run(300);
        assertEquals(home.getString(R.string.txt_community), title.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.linear_product_search).getVisibility());

        home.findViewById(R.id.profile_image).performClick();
        Activity profile = me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        TextView name = profile.findViewById(R.id.profile_full_name);
        me.launcher.until("own name", 10000, () -> me.name.equals(name.getText().toString()));
        assertEquals(me.dialingCode + me.mobile, ((TextView) profile.findViewById(R.id.txt_view_mobile_no)).getText().toString().replace(" ", ""));
    }
}
