package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J019: from the dashboard's status tile the agent opens the readiness details
 * (AgentStatusDetailActivity, 2116): the name the agent registered with, the status with the two
 * votes counted, and one entry per programme applied for, by the programme's name, with the place
 * the agent registered in.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J019AgentStatusTest {
    @Rule
    public SignedIn me = new SignedIn("J019") {
        @Override
        protected void before() throws Throwable {
            account();
            AgentHandlers.programme(server, AgentHandlers.COUNTRYWIDE, "Countrywide agent");
            try (Client agent = Client.of(this); Client salma = Client.join(server, "Salma"); Client rahim = Client.join(server, "Rahim")) {
                agent.apply("Karim Store", AgentHandlers.area(server, "Dhaka", "Mirpur"), "Road 7");
                for (Client voter : new Client[]{salma, rahim})
                    voter.call(1034, new org.json.JSONObject().put("rid", agent.ringId).put("agntTyp", 1));
            }
            signIn();
        }
    };

    @Test
    public void statusTileOpensReadinessDetails() throws Exception {
        View dashboard = Screen.dashboard(me);
        me.launcher.until("the agent's status", 20000, () -> "Countrywide agent".equals(Screen.text(dashboard, R.id.agent_cat_name)));
        me.launcher.tap(Screen.find(dashboard, R.id.linear_status_bg));

        Activity details = me.launcher.untilShown("com.lantazo.ringagent.activities.AgentStatusDetailActivity", 10000);
        RecyclerView list = details.findViewById(R.id.agent_type_list);
        // onCreate and onResume both ask; each answer rebuilds the list (a header, then the programmes)
        me.launcher.until("the programmes", 10000, () -> Screen.rows(list) >= 2 && Screen.text(list, R.id.agent_type_name) != null);
        assertEquals("Karim Store", ((TextView) details.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("Registration fee: pay the fee. 2 votes", Screen.text(list, R.id.txt_agent_status_body));
        assertEquals("Countrywide agent", Screen.text(list, R.id.agent_type_name));
        assertEquals("Mirpur, Dhaka", Screen.text(list, R.id.agent_type_des));
    }
}
