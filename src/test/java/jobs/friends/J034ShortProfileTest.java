/*
 * Makes Nadia the user's friend on the server before the app signs in, opens her short profile
 * from the friends list, and ends the friendship from there. The result is checked on both sides:
 * Nadia's own session gets the push and its contact list no longer holds the user, while the app's
 * short profile switches to its add friend button.
 */
package jobs.friends;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J034: a friend's row in the friends list opens their short profile (ShortProfile) with its info
 * button; it names the friend and offers "unfriend"; confirming it ends the friendship (128): the
 * friend hears it (328), no longer has the user in their list, and the short profile offers
 * "add friend" instead.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J034ShortProfileTest {

    @Test
    public void shortProfileOfAFriendEndsTheFriendship() throws Exception {
        // Sign-in is held back until the friendship exists, and stop runs in finally because no
        // rule is used.
        SignedIn me = new SignedIn("J034").account();
        try (Peer nadia = Peer.join(me.server, "Nadia Rahman")) {
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                nadia.call(127, new JSONObject().put("utId", meElsewhere.utId));
                meElsewhere.call(129, new JSONObject().put("utId", nadia.utId));
            }
            me.signIn();
            Activity friends = Screens.friendTabs(me, 1);
            RecyclerView list = Fragments.view(friends, "com.lantazo.ring.ui.ContactsFragment").findViewById(R.id.recyclerview);
            me.launcher.until("Nadia in the friends list", 20000, () -> Views.row(list, "Nadia Rahman") != null);
            me.launcher.tap(Screens.row(me, list, "Nadia Rahman").findViewById(R.id.rngAllItemContactInfo));
            me.launcher.tap(Screens.row(me, list, "Nadia Rahman").findViewById(R.id.phoneContactInfoBtn));

            Activity profile = me.launcher.untilShown("com.lantazo.ring.profile.ui.ShortProfile", 10000);
            assertNotNull(Views.text(profile.getWindow().getDecorView(), "Nadia Rahman"));
            me.launcher.tap(profile.findViewById(R.id.unfriend_btn));
            // Unfriend asks for confirmation first, so the newest dialog is taken and its "Yes" is
            // tapped; the friendship ends only after that tap.
            me.launcher.tap(Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));

            nadia.awaitPush(me, "Nadia hearing the friendship ended", 328);
            assertNull("Nadia's list no longer holds the user", nadia.contacts().get(me.name));
            // The button is looked up once and its visibility is then polled, because the switch
            // need not have happened yet when the push arrives.
            View addFriend = profile.findViewById(R.id.add_friend_btn);
            me.launcher.until("the short profile offers add friend", 10000, () -> addFriend.getVisibility() == View.VISIBLE);
        } finally {
            me.stop();
        }
    }
}
