package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import server.BannerHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J021: the user, not an agent yet (509 status 0), opens the agent programme from the store's
 * banner (RingAgentHomeActivity), applies (AgentRegistrationActivity with
 * AgentRegistrationFragment: name, district and upazila from the 510 lists, area; 508), and sees
 * the next step (AgentFragment with the vote card, status 1); the server holds the application
 * with the chosen place.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J021ApplyAgentTest {
    private int[] pahartali;

    @Rule
    public SignedIn me = new SignedIn("J021") {
        @Override
        protected void before() throws Throwable {
            account();
            jobs.feed.Routes.ownPost(this);
            AgentHandlers.area(server, "Dhaka", "Mirpur");
            pahartali = AgentHandlers.area(server, "Chittagong", "Pahartali");
            signIn();
        }
    };

    @Test
    public void applyForCountrywideAgent() throws Exception {
        BannerHandlers.operatorBanner(me.server, 3, 22, 0, "Become an agent", "");
        jobs.money.Wallet.banner(me);
        Activity programme = me.launcher.untilShown("com.lantazo.ring.agent.RingAgentHomeActivity", 10000);
        me.launcher.until("the apply card", 10000, () -> programme.findViewById(R.id.apply_for_agent).isShown());
        me.launcher.tap(programme.findViewById(R.id.apply_for_agent));

        Activity apply = me.launcher.untilShown("com.lantazo.ring.agent.AgentRegistrationActivity", 10000);
        me.launcher.until("the form", 10000, () -> apply.findViewById(R.id.register_btn) != null);
        me.launcher.type(apply.findViewById(R.id.name_ET), "Rahim Traders");
        Screen.pick(me.launcher, apply.findViewById(R.id.districtHolderLLayout), "Chittagong");
        Screen.pick(me.launcher, apply.findViewById(R.id.upazillaHolderLLayout), "Pahartali");
        me.launcher.type(apply.findViewById(R.id.zone_ET), "Station Road");
        me.launcher.screenshot(apply, "form");
        me.launcher.tap(apply.findViewById(R.id.register_btn));

        me.launcher.until("the next step", 10000, () -> apply.findViewById(R.id.vote_for_agent) != null
                && apply.findViewById(R.id.vote_for_agent).isShown());
        Object[] registered = AgentHandlers.registration(me.server, AgentHandlers.utIdOf(me.server, me.ringId), AgentHandlers.COUNTRYWIDE);
        assertEquals("Rahim Traders", registered[0]);
        assertEquals(pahartali[0], registered[1]);
        assertEquals(pahartali[1], registered[2]);
        assertEquals("Station Road", registered[3]);
    }
}
