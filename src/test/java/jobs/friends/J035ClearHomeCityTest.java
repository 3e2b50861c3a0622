package jobs.friends;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J035: in NewAboutEditInfo a home city left blank is no city, not a wrong one: the save with a
 * new name and current city still goes through, and the about screen shows the city.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J035ClearHomeCityTest {
    @Rule
    public SignedIn me = new SignedIn("J035").first(jobs.feed.Routes::ownPost);

    @Test
    public void saveWithBlankHomeCity() throws Exception {
        Activity profile = Screens.ownProfile(me);
        me.launcher.until("the about part", 10000, () -> profile.findViewById(R.id.aboutRectangle) != null);
        me.launcher.tap(profile.findViewById(R.id.aboutRectangle));

        Activity about = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileAboutActivity", 10000);
        me.launcher.tap(about.findViewById(R.id.linear_body));
        Activity edit = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewAboutEditInfo", 10000);
        me.launcher.until("the form filled", 10000, () -> ((EditText) edit.findViewById(R.id.edt_txt_name)).getText().length() > 0);
        me.launcher.type(edit.findViewById(R.id.edt_txt_name), "Tania Akter");
        me.launcher.type(edit.findViewById(R.id.edt_txt_current_city), "Khulna");
        me.launcher.type(edit.findViewById(R.id.edt_txt_home_city), "");
        me.launcher.tap(edit.findViewById(R.id.btn_save));

        me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileAboutActivity", 10000);
        TextView livesIn = about.findViewById(R.id.aboutPageinfo);
        me.launcher.until("the new city on the about screen", 10000, () -> "Lives in: Khulna".contentEquals(livesIn.getText()));
    }
}
