package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.AgentHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J018: on the agent account (UserAccountActivity, 510 lists) the agent picks the district again
 * (its upazilas then come from the app's cache), tries another district and its upazila, and comes
 * back: the first district still offers its own upazilas, and the one picked is saved (2105).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J018DistrictChangeTest {
    private int[] uttara;
    private long agentUtId;

    @Rule
    public SignedIn me = new SignedIn("J018") {
        @Override
        protected void before() throws Throwable {
            account();
            int[] mirpur = AgentHandlers.area(server, "Dhaka", "Mirpur");
            uttara = AgentHandlers.area(server, "Dhaka", "Uttara");
            AgentHandlers.area(server, "Chittagong", "Pahartali");
            try (Client agent = Client.of(this)) {
                agent.apply("Karim Store", mirpur, "Road 7");
                agentUtId = agent.utId;
            }
            signIn();
        }
    };

    @Test
    public void backToTheFirstDistrict() throws Exception {
        me.launcher.tap(me.home.findViewById(R.id.profile_image));
        Activity account = me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        TextView upazila = account.findViewById(R.id.upazilla_name_tv);
        me.launcher.until("the registered place", 10000, () -> upazila.getText().toString().equals("Mirpur"));

        Screen.pick(me.launcher, account.findViewById(R.id.districtHolderLLayout), "Dhaka");
        Screen.pick(me.launcher, account.findViewById(R.id.upazillaHolderLLayout), "Mirpur");
        Screen.pick(me.launcher, account.findViewById(R.id.districtHolderLLayout), "Dhaka");
        Screen.pick(me.launcher, account.findViewById(R.id.districtHolderLLayout), "Chittagong");
        Screen.pick(me.launcher, account.findViewById(R.id.upazillaHolderLLayout), "Pahartali");
        Screen.pick(me.launcher, account.findViewById(R.id.districtHolderLLayout), "Dhaka");
        Screen.pick(me.launcher, account.findViewById(R.id.upazillaHolderLLayout), "Uttara");
        me.launcher.tap(account.findViewById(R.id.btn_save));

        me.launcher.until("the saved account", 10000, () -> Screen.dialog() != null
                && "Your account is saved.".equals(Screen.text(Screen.dialog().getWindow().getDecorView(), R.id.tv_message)));
        assertEquals(uttara[1], AgentHandlers.registration(me.server, agentUtId, AgentHandlers.COUNTRYWIDE)[2]);
    }
}
