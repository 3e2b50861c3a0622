package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J001 (launch, routed to sign-in or home) and J005 (sign in with a phone number and a one-time
 * code): {@link SignedIn} goes from the launcher SplashScreen through language selection (first
 * run) and PasswordLessSignInActivity (constants, comports/getinfo, 1251/1100 code and check,
 * comports, login 20) to HomeActivity, for an account that another client of the stand-in made
 * earlier, with the code the stand-in "sent", typed and tapped on the shown pages. Here: that path, and
 * Home's four tabs, each tapped and shown with its page below.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J001SignInTest {
    @Rule
    public SignedIn me = new SignedIn("J001");

    @Test
    public void launchSignInWithCodeAndReachHome() throws Exception {
        assertEquals(Arrays.asList("com.lantazo.ring.SplashScreen", "com.lantazo.utils.localization.LanguageSelectionActivity",
                "com.lantazo.ring.SplashScreen", "com.lantazo.ring.PasswordLessSignInActivity", "com.lantazo.ringme.HomeActivity"),
                me.launcher.shown);
        ViewPager pager = me.home.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        me.launcher.run(2000);
        List<String> tabs = new ArrayList<>();
        for (Fragment f : me.home.getSupportFragmentManager().getFragments())
            tabs.add(f.getClass().getName());
        String[] classes = {"com.lantazo.ringagent.fragment.AgentDashboardFragment",
                "com.lantazo.messenger.chatlog.MessageChatLogFragment", "com.lantazo.ringagent.fragment.IncomeFragment",
                "com.lantazo.ringMarketPlace.presentation.NewMarketHomeFragment"};
        for (String tab : classes)
            assertTrue(tab + " in " + tabs, tabs.contains(tab));
        // each tab, tapped, shows its page below the tabs, most of the screen high
        TabLayout titles = me.home.findViewById(R.id.tabLayout);
        for (int i = 0; i < classes.length; i++) {
            int tab = i;
            me.launcher.tap(titles.getTabAt(i).view);
            me.launcher.until("tab " + i, 5000, () -> pager.getCurrentItem() == tab);
            Rect page = me.launcher.onScreen(pager);
            assertTrue("tab " + i + " page " + page, page.height() > me.home.getWindow().getDecorView().getHeight() / 2);
            me.launcher.screenshot(me.home, "tab" + i);
        }
    }
}
