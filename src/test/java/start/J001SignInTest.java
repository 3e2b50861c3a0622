package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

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
 * earlier, with the code the stand-in "sent". Here: that path, and Home's four tabs.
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
        for (String tab : new String[]{"com.lantazo.ringagent.fragment.AgentDashboardFragment",
                "com.lantazo.messenger.chatlog.MessageChatLogFragment", "com.lantazo.ringagent.fragment.IncomeFragment",
                "com.lantazo.ringMarketPlace.presentation.NewMarketHomeFragment"})
            assertTrue(tab + " in " + tabs, tabs.contains(tab));
    }
}
