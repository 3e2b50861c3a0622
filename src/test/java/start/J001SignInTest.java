package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.FrameClient;

/**
 * J001 (launch, routed to sign-in or home) and J005 (sign in with a phone number and a one-time
 * code): from the launcher SplashScreen through language selection (first run) and
 * PasswordLessSignInActivity (constants, comports/getinfo, 1100 code and check, comports, login 20)
 * to HomeActivity with its four tabs. The number's account was made earlier by another client of
 * the stand-in; the code is the one the stand-in "sent".
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J001SignInTest {
    private static final String DIALING_CODE = "+44", MOBILE = "7700900200";
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start(0, 0);
        System.setProperty("constants.url", server.constantsUrl());
        try (FrameClient earlier = new FrameClient(server)) {
            earlier.signUp(DIALING_CODE, MOBILE, "Jamal");
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test @org.junit.Ignore("being joined up: the sign-in code step")
    public void launchSignInWithCodeAndReachHome() throws Exception {
        Launcher launcher = new Launcher(new File("target/start-J001"));
        launcher.launch("com.lantazo.ring.SplashScreen");

        // first run: no language chosen yet
        Activity languages = launcher.untilShown("com.lantazo.utils.localization.LanguageSelectionActivity", 20000);
        RecyclerView list = languages.findViewById(R.id.recyclerView);
        launcher.until("language rows", 10000, () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();

        Activity signIn = launcher.untilShown("com.lantazo.ring.PasswordLessSignInActivity", 20000);
        ((EditText) signIn.findViewById(R.id.rng_new_signin_LoginCountryDialCode)).setText(DIALING_CODE);
        ((EditText) signIn.findViewById(R.id.rng_new_signin_LoginPhoneEditText)).setText(MOBILE);
        signIn.findViewById(R.id.btn_phn_user_next).performClick();

        launcher.until("the code", 20000, () -> server.codeFor(DIALING_CODE + MOBILE) != null);
        launcher.run(500);
        ((EditText) signIn.findViewById(R.id.edt_txt_password_phn_no)).setText(server.codeFor(DIALING_CODE + MOBILE));
        View done = signIn.findViewById(R.id.btn_phn_user_done);
        assertTrue(done.isEnabled());
        done.performClick();

        FragmentActivity home = launcher.untilShown("com.lantazo.ringme.HomeActivity", 30000);
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertNotNull(pager.getAdapter());
        assertEquals(4, pager.getAdapter().getCount());
        launcher.run(2000);
        List<String> tabs = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            tabs.add(f.getClass().getName());
        for (String tab : new String[]{"com.lantazo.ringagent.fragment.AgentDashboardFragment",
                "com.lantazo.messenger.chatlog.MessageChatLogFragment", "com.lantazo.ringagent.fragment.IncomeFragment",
                "com.lantazo.ringMarketPlace.presentation.NewMarketHomeFragment"})
            assertTrue(tab + " in " + tabs, tabs.contains(tab));
        launcher.finish();
    }
}
