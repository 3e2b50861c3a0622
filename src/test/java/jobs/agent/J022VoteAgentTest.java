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
 * J022: the user and Karim applied for the agent programme, and Karim voted for the user. The
 * user opens the programme (the store's banner), which goes on to the user's next step
 * (AgentRegistrationActivity with AgentFragment); its vote card (AgentVoteActivity, 1032) finds
 * Karim through the agent search that the ID field opens (ReferrerSearchActivity), and the user
 * votes (1034): Karim is listed as the user's agent. Back at the step, the voter list
 * (VoterListActivity, 1033) names Karim.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J022VoteAgentTest {
    private Client candidate;

    @Rule
    public SignedIn me = new SignedIn("J022") {
        @Override
        protected void before() throws Throwable {
            account();
            jobs.feed.Routes.ownPost(this);
            int[] mirpur = AgentHandlers.area(server, "Dhaka", "Mirpur");
            candidate = Client.join(server, "Karim");
            candidate.apply("Karim Store", mirpur, "Road 7");
            try (Client self = Client.of(this)) {
                self.apply("Rahim Traders", mirpur, "Station Road");
            }
            candidate.call(1034, new JSONObject().put("rid", ringId).put("agntTyp", AgentHandlers.COUNTRYWIDE));
            signIn();
        }
    };

    @Test
    public void voteForCandidateAndSeeVoters() throws Exception {
        BannerHandlers.operatorBanner(me.server, 3, 22, 0, "Become an agent", "");
        jobs.money.Wallet.banner(me);
        Activity step = me.launcher.untilShown("com.lantazo.ring.agent.AgentRegistrationActivity", 10000);
        me.launcher.until("the vote card", 10000, () -> step.findViewById(R.id.vote_for_agent) != null
                && step.findViewById(R.id.vote_for_agent).isShown());
        me.launcher.tap(step.findViewById(R.id.vote_for_agent));
        Activity vote = me.launcher.untilShown("com.lantazo.ring.agent.AgentVoteActivity", 10000);
        Screen.vote(me, vote, candidate, "Karim Store");

        me.launcher.tap(vote.findViewById(R.id.actionbar_back_selectionIV));
        me.launcher.untilShown(step.getClass().getName(), 10000);
        me.launcher.tap(Screen.reveal(me.launcher, step.findViewById(R.id.referrer_list_btn)));
        Activity voters = me.launcher.untilShown("com.lantazo.ring.agent.VoterListActivity", 10000);
        RecyclerView list = voters.findViewById(R.id.referralRecyclerView);
        me.launcher.until("the voter", 10000, () -> Screen.row(list, 0) != null);
        assertEquals("Karim", Screen.text(Screen.row(list, 0), R.id.friend_visible_name));
        candidate.close();
    }
}
