package jobs.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J026: a friend request another account sends (127) reaches the signed-in app (327) and shows on
 * the friends screen's "Pending" tab (PendingContactFragment) under the incoming requests; accepting
 * it there sends 129, and the asker hears it (329) and has the user as a friend in its list.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J026FriendRequestTest {
    @Rule
    public SignedIn me = new SignedIn("J026");

    @Test
    public void incomingRequestIsAcceptedFromPendingTab() throws Exception {
        try (Peer salma = Peer.join(me.server, "Salma Akter")) {
            Activity friends = Screens.friendTabs(me, 2);
            salma.call(127, new JSONObject().put("utId", Screens.utIdOf(salma, me.ringId)));

            RecyclerView pending = friends.findViewById(R.id.pending_list);
            me.launcher.until("Salma's request in the pending list", 15000, () -> Views.row(pending, "Salma Akter") != null);
            Views.row(pending, "Salma Akter").findViewById(R.id.rngItemHiddenAcceptRL).performClick();

            assertNotNull("Salma hears of the accept", salma.pushed(329));
            assertEquals("Salma's list holds the user as a friend", Integer.valueOf(1), salma.contacts().get(me.name));
            me.launcher.until("the request leaves the pending list", 10000, () -> Views.row(pending, "Salma Akter") == null);
        }
    }
}
