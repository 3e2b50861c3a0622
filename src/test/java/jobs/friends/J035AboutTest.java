package jobs.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J035: from the user's own full profile (NewProfileRecycle) the "about" part opens
 * NewProfileAboutActivity; its body opens NewAboutEditInfo, where a new name and current city
 * are saved (25); the about screen then shows the city ("Lives in", after the own profile is
 * fetched again, 21) and the new name, in its title too, and others get both with the user's
 * profile (95).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J035AboutTest {
    @Rule
    public SignedIn me = new SignedIn("J035").first(jobs.feed.Routes::ownPost);

    @Test
    public void editNameAndCurrentCity() throws Exception {
        long myUtId = UserHelper.getInstance(me.home).getUserTableId();
        Activity profile = Screens.ownProfile(me);
        me.launcher.until("the about part", 10000, () -> profile.findViewById(R.id.aboutRectangle) != null);
        me.launcher.tap(profile.findViewById(R.id.aboutRectangle));

        Activity about = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileAboutActivity", 10000);
        me.launcher.tap(about.findViewById(R.id.linear_body));
        Activity edit = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewAboutEditInfo", 10000);
        // the form is filled from the profile's answer (21); typing before it would be overwritten
        me.launcher.until("the form filled", 10000, () -> ((EditText) edit.findViewById(R.id.edt_txt_name)).getText().length() > 0);
        me.launcher.type(edit.findViewById(R.id.edt_txt_name), "Tania Akter");
        me.launcher.type(edit.findViewById(R.id.edt_txt_current_city), "Khulna");
        me.launcher.tap(edit.findViewById(R.id.btn_save));

        me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileAboutActivity", 10000);
        TextView livesIn = about.findViewById(R.id.aboutPageinfo);
        me.launcher.until("the new city on the about screen", 10000, () -> "Lives in: Khulna".contentEquals(livesIn.getText()));
        me.launcher.until("the new name on the about screen and its title", 10000,
                () -> "Tania Akter".contentEquals(((TextView) about.findViewById(R.id.nameofprofile)).getText())
                        && "Tania Akter".contentEquals(((TextView) about.findViewById(R.id.textview_title)).getText()));
        try (Peer karim = Peer.join(me.server, "Karim Uddin")) {
            JSONObject mine = karim.call(95, new JSONObject().put("utId", myUtId));
            assertEquals("Tania Akter", mine.getJSONObject("userDetails").getString("fn"));
            assertEquals("Khulna", mine.getJSONObject("userDetails").getString("cc"));
        }
        assertFalse("the closed edit screen still gets packets", listening(edit));
    }

    /** Whether the packet processor still hands packets to the screen. */
    @SuppressWarnings("unchecked")
    public static boolean listening(Object screen) {
        try {
            java.lang.reflect.Field f = PacketQueueProcessor.class.getDeclaredField("actionListeners");
            f.setAccessible(true);
            java.util.Map<?, ? extends java.util.List<?>> all = (java.util.Map<?, ? extends java.util.List<?>>) f.get(PacketQueueProcessor.getInstance());
            synchronized (all) {
                return all.values().stream().anyMatch(l -> l.contains(screen));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
