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
 * J022: a candidate applied for the agent programme. The user opens the programme (the store's
 * banner) and its vote card (AgentVoteActivity, 1032), finds the candidate through the agent search
 * that the ID field opens (ReferrerSearchActivity) and votes (1034); the candidate is listed as the
 * user's agent and the vote entry is gone (the one vote is used), and the candidate's voter list
 * (1033) names the user.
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
            candidate = Client.join(server, "Karim");
            candidate.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
            signIn();
        }
    };

    @Test
    public void voteForCandidate() throws Exception {
        BannerHandlers.operatorBanner(me.server, 3, 22, 0, "Become an agent", "");
        jobs.money.Wallet.banner(me);
        Activity programme = me.launcher.untilShown("com.lantazo.ring.agent.RingAgentHomeActivity", 10000);
        me.launcher.until("the vote card", 10000, () -> programme.findViewById(R.id.vote_for_agent).isShown());
        me.launcher.tap(programme.findViewById(R.id.vote_for_agent));

        Activity vote = me.launcher.untilShown("com.lantazo.ring.agent.AgentVoteActivity", 10000);
        RecyclerView list = vote.findViewById(R.id.recycleview_vote_agent);
        me.launcher.until("the vote entry", 10000, () -> Screen.row(list, 0) != null
                && Screen.find(Screen.row(list, 0), R.id.edttxt_enter_refer_id) != null);
        // the ID field opens the agent search: the candidate's name typed, then the candidate's row
        me.launcher.tap(Screen.find(Screen.row(list, 0), R.id.edttxt_enter_refer_id));
        Activity search = me.launcher.untilShown("com.lantazo.wallet.ReferrerSearchActivity", 10000);
        me.launcher.type(search.findViewById(R.id.searchEt), "Karim");
        RecyclerView found = search.findViewById(R.id.add_contact_recyclerview);
        me.launcher.until("the candidate found", 10000, () -> Screen.shown(found)
                && "Karim".equals(Screen.text(Screen.row(found, 0), R.id.friend_visible_name)));
        me.launcher.screenshot(search);
        me.launcher.tap(Screen.find(Screen.row(found, 0), R.id.friend_visible_name));
        me.launcher.untilShown(vote.getClass().getName(), 10000);
        me.launcher.until("the candidate's id in the field", 10000, () -> Screen.row(list, 0) != null
                && candidate.ringId.endsWith(Screen.text(Screen.row(list, 0), R.id.edttxt_enter_refer_id)) && !Screen.text(Screen.row(list, 0), R.id.edttxt_enter_refer_id).isEmpty());
        me.launcher.tap(Screen.find(Screen.row(list, 0), R.id.btn_refer_txt));

        me.launcher.until("the vote counted", 10000, () -> Screen.dialog() != null);
        assertEquals("Your vote for Karim Store is counted.", Screen.text(Screen.dialog().getWindow().getDecorView(), R.id.tv_message));
        me.launcher.tap(Screen.dialog().findViewById(R.id.tv_single));
        me.launcher.until("the candidate as my agent", 10000, () -> Screen.rows(list) == 1 && Screen.row(list, 0) != null
                && "Karim Store".equals(Screen.text(Screen.row(list, 0), R.id.txt_agent_name)));

        JSONObject voters = candidate.call(1033, new JSONObject().put("st", 0).put("lmt", 10).put("agntTyp", 1));
        assertEquals(me.name, voters.getJSONArray("usrLst").getJSONObject(0).getString("nm"));
        candidate.close();
    }
}
