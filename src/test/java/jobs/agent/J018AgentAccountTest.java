package jobs.agent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.AgentHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J018: from the home header's own picture the agent opens the agent account (UserAccountActivity:
 * 21, 2100, 2104) with the person's name and the registered district, upazila and area. Saving with
 * a district picked but no upazila, the app asks for all the fields; then the agent picks another
 * upazila of the district (510 lists) and a new area and saves (2105): the server holds the new
 * place, under the name the agent registered with.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J018AgentAccountTest {
    private int[] mirpur, uttara;
    private long agentUtId;

    @Rule
    public SignedIn me = new SignedIn("J018") {
        @Override
        protected void before() throws Throwable {
            account();
            mirpur = AgentHandlers.area(server, "Dhaka", "Mirpur");
            uttara = AgentHandlers.area(server, "Dhaka", "Uttara");
            try (Client agent = Client.of(this)) {
                agent.apply("Karim Store", mirpur, "Road 7");
                agentUtId = agent.utId;
            }
            signIn();
        }
    };

    @Test
    public void changeUpazilaAndArea() throws Exception {
        me.launcher.tap(me.home.findViewById(R.id.profile_image));
        Activity account = me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        TextView district = account.findViewById(R.id.district_name_tv), upazila = account.findViewById(R.id.upazilla_name_tv);
        EditText zone = account.findViewById(R.id.zone_ET);
        me.launcher.until("the registered place", 10000, () -> upazila.getText().toString().equals("Mirpur"));
        assertEquals("Dhaka", district.getText().toString());
        assertEquals("Road 7", zone.getText().toString());
        assertEquals(me.name, ((TextView) account.findViewById(R.id.profile_full_name)).getText().toString());

        Screen.pick(me.launcher, account.findViewById(R.id.districtHolderLLayout), "Dhaka");
        me.launcher.tap(account.findViewById(R.id.btn_save));
        assertEquals("Please fill in all the fields.", ShadowToast.getTextOfLatestToast());
        Screen.pick(me.launcher, account.findViewById(R.id.upazillaHolderLLayout), "Uttara");
        me.launcher.type(zone, "House 12");
        me.launcher.tap(account.findViewById(R.id.btn_save));

        me.launcher.until("the saved account", 10000, () -> Screen.dialog() != null
                && "Your account is saved.".equals(Screen.text(Screen.dialog().getWindow().getDecorView(), R.id.tv_message)));
        Object[] saved = AgentHandlers.registration(me.server, agentUtId, AgentHandlers.COUNTRYWIDE);
        assertEquals("Karim Store", saved[0]);
        assertEquals(uttara[1], saved[2]);
        assertEquals("House 12", saved[3]);
    }
}
