package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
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
 * J020: the agent list (AgentListActivity), opened from a "find an agent" banner (type 49) that
 * the staff put up on the store's home with the list's title, after another banner (the slider's
 * second page, swiped to), finds agents by
 * district (998 with the district picked from the 510 list): of two agents, the one of the chosen
 * district is listed by its id (the first commit of the app reads the list's names under empty
 * keys, so a row shows the agent's id and picture).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J020FindAgentTest {
    private String chittagongAgent;

    @Rule
    public SignedIn me = new SignedIn("J020") {
        @Override
        protected void before() throws Throwable {
            account();
            jobs.feed.Routes.ownPost(this);
            try (Client karim = Client.join(server, "Karim"); Client rahim = Client.join(server, "Rahim")) {
                karim.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                rahim.apply("Rahim Traders", AgentHandlers.area(server, "Chittagong", "Pahartali"), "Station Road");
                chittagongAgent = rahim.ringId;
            }
            signIn();
        }
    };

    @Test
    public void findAgentByDistrict() throws Exception {
        BannerHandlers.operatorBanner(me.server, 3, 22, 0, "Become an agent", "");
        BannerHandlers.operatorBanner(me.server, 3, 49, 0, "Agents near you", "");
        jobs.money.Wallet.banner(me, 2);
        Activity agents = me.launcher.untilShown("com.lantazo.ringagent.AgentListActivity", 10000);
        assertEquals("Agents near you", Screen.text(agents.getWindow().getDecorView(), R.id.actionbar_title));
        RecyclerView list = agents.findViewById(R.id.recycler_agent_list);
        me.launcher.until("the search header", 10000, () -> Screen.row(list, 0) != null);

        Screen.pick(me.launcher, Screen.find(Screen.row(list, 0), R.id.districtHolderLLayout), "Chittagong");
        Profile expected = new Profile();
        expected.setUserIdentity(chittagongAgent);
        me.launcher.until("the agent of Chittagong", 10000, () -> Screen.row(list, 1) != null
                && expected.getFormatedUId().equals(Screen.text(Screen.row(list, 1), R.id.agent_id)));
        assertEquals(2, Screen.rows(list));
        assertEquals("Chittagong", Screen.text(Screen.row(list, 0), R.id.district_name_tv));
    }
}
