package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import server.BannerHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J023: the user applies to the overseas (NRB) programme, opened from the store's banner
 * (RingNrbAgentHomeActivity, NrbAgentRegistrationActivity with RegistrationFragment: country and
 * city from the 510 lists, the number's dialing code matching the country; 508), reaches the
 * interview step (NrbInterviewFragment). Salma, another candidate, votes for the user; the user
 * votes for her on the step's vote card (NrbAgentVoteActivity, 1032, 1034) and finds her in the
 * voter list (NrbVoterListActivity, 1033).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J023NrbAgentTest {
    private int london;

    @Rule
    public SignedIn me = new SignedIn("J023") {
        @Override
        protected void before() throws Throwable {
            account();
            jobs.feed.Routes.ownPost(this);
            london = AgentHandlers.city(server, "GB", "United Kingdom", "London");
            signIn();
        }
    };

    @Test
    public void applyForNrbAgentAndSeeVoters() throws Exception {
        BannerHandlers.operatorBanner(me.server, 3, 30, 0, "Overseas agents", "");
        jobs.money.Wallet.banner(me);
        Activity programme = me.launcher.untilShown("com.lantazo.ring.nrbagent.RingNrbAgentHomeActivity", 10000);
        me.launcher.until("the apply card", 10000, () -> programme.findViewById(R.id.apply_for_agent).isShown());
        me.launcher.tap(programme.findViewById(R.id.apply_for_agent));

        Activity apply = me.launcher.untilShown("com.lantazo.ring.nrbagent.NrbAgentRegistrationActivity", 10000);
        me.launcher.until("the form", 10000, () -> apply.findViewById(R.id.register_btn) != null);
        me.launcher.type(apply.findViewById(R.id.name_ET), "Rahim Remit");
        Screen.pick(me.launcher, apply.findViewById(R.id.countryHolderLLayout), "United Kingdom");
        Screen.pick(me.launcher, apply.findViewById(R.id.cityHolderLLayout), "London");
        me.launcher.screenshot(apply, "form");
        me.launcher.tap(apply.findViewById(R.id.register_btn));
        me.launcher.until("the interview step", 10000, () -> apply.findViewById(R.id.referrer_list_btn) != null);
        long utId = AgentHandlers.utIdOf(me.server, me.ringId);
        assertEquals(1, AgentHandlers.status(me.server, utId, AgentHandlers.NRB));
        assertEquals(london, AgentHandlers.registration(me.server, utId, AgentHandlers.NRB)[1]);

        try (Client salma = Client.join(me.server, "Salma")) {
            // Salma, another candidate in London, votes for the user; the user votes for her on the step's vote card
            salma.call(508, new JSONObject().put("nm", "Salma Remit").put("mblDc", "+44").put("mbl", "7700900456")
                    .put("distId", london).put("cntrIso", "GB").put("agntTyp", AgentHandlers.NRB));
            salma.call(1034, new JSONObject().put("rid", me.ringId).put("agntTyp", AgentHandlers.NRB));
            // the step's page is drawn again as its answers come: tap the button that stands in the window
            me.launcher.untilStill("the interview step shown", 20000, apply.getWindow().getDecorView(),
                    () -> apply.findViewById(R.id.vote_for_agent) != null && apply.findViewById(R.id.vote_for_agent).isShown());
            me.launcher.tap(apply.findViewById(R.id.vote_for_agent));
            Activity vote = me.launcher.untilShown("com.lantazo.ring.nrbagent.NrbAgentVoteActivity", 10000);
            Screen.vote(me, vote, salma, "Salma Remit");
            me.launcher.tap(vote.findViewById(R.id.actionbar_back_selectionIV));
        }
        me.launcher.untilShown(apply.getClass().getName(), 10000);
        me.launcher.untilStill("the interview step shown", 20000, apply.getWindow().getDecorView(),
                () -> apply.findViewById(R.id.referrer_list_btn) != null && apply.findViewById(R.id.referrer_list_btn).isShown());
        me.launcher.tap(Screen.reveal(me.launcher, apply.findViewById(R.id.referrer_list_btn)));
        Activity voters = me.launcher.untilShown("com.lantazo.ring.nrbagent.NrbVoterListActivity", 10000);
        RecyclerView list = voters.findViewById(R.id.referralRecyclerView);
        me.launcher.until("the voter", 10000, () -> Screen.row(list, 0) != null);
        assertEquals("Salma", Screen.text(Screen.row(list, 0), R.id.friend_visible_name));
    }
}
