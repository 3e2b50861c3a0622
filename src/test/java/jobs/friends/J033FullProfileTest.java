/*
 * Sets up Nadia's friendship and her home city on the server while the app is still signed out. It
 * then signs in and walks from the friends list through her short profile to her full profile, to
 * check that her name and her city both appear there.
 */
package jobs.friends;

import android.app.Activity;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J033: a friend's full profile (NewProfileRecycle with its ProfileHeader), opened from their short
 * profile's picture, shows their name and where they live, from the server's details (204, 95)
 * of what they set about themselves (25).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J033FullProfileTest {

    @Test
    public void friendsFullProfileShowsNameAndCity() throws Exception {
        // The account is created but not yet signed in, so the server state below is already in
        // place when the app first loads; stop runs in finally because no rule does it.
        SignedIn me = new SignedIn("J033").account();
        try (Peer nadia = Peer.join(me.server, "Nadia Rahman")) {
            // A second session of the same account answers Nadia's call with 129, and it is closed
            // before the app signs in with that account.
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                nadia.call(127, new JSONObject().put("utId", meElsewhere.utId));
                meElsewhere.call(129, new JSONObject().put("utId", nadia.utId));
            }
            nadia.call(25, new JSONObject().put("cc", "Sylhet").put("ttlHds", 1).put("pType", 1));
            me.signIn();
            Activity friends = Screens.friendTabs(me, 1);
            RecyclerView list = Fragments.view(friends, "com.lantazo.ring.ui.ContactsFragment").findViewById(R.id.recyclerview);
            me.launcher.until("Nadia in the friends list", 20000, () -> Views.row(list, "Nadia Rahman") != null);
            // The row is looked up again before each tap: the first tap goes to the info button,
            // the second to the button that opens the short profile.
            me.launcher.tap(Screens.row(me, list, "Nadia Rahman").findViewById(R.id.rngAllItemContactInfo));
            me.launcher.tap(Screens.row(me, list, "Nadia Rahman").findViewById(R.id.phoneContactInfoBtn));
            Activity shortProfile = me.launcher.untilShown("com.lantazo.ring.profile.ui.ShortProfile", 10000);
            me.launcher.tap(shortProfile.findViewById(R.id.short_profile_pro_image));

            Activity profile = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileRecycle", 10000);
            // The header may not exist yet when the activity shows, so a missing view counts as
            // not ready rather than as a failure.
            me.launcher.until("Nadia's profile header", 15000, () -> {
                TextView name = profile.findViewById(R.id.p_txt_profile_full_big_name);
                return name != null && "Nadia Rahman".contentEquals(name.getText());
            });
            me.launcher.until("where Nadia lives", 10000,
                    () -> "Sylhet".contentEquals(((TextView) profile.findViewById(R.id.aboutPlaceName)).getText()));
        } finally {
            me.stop();
        }
    }
}
