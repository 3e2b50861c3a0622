package jobs.friends;

import static org.junit.Assert.assertEquals;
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
 * J026: the friends screen's "Pending" tab (PendingContactFragment) lists two incoming requests
 * (127 from other accounts) and one the user sent from another device, each under its header.
 * Accepting one sends 129 (the asker hears 329 and has the user as a friend), rejecting the other
 * and cancelling the sent one (after "Yes") send 128 (each hears 328 and holds no request); each
 * row leaves the list, and with it its header once its group is empty.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J026FriendRequestTest {

    @Test
    public void acceptRejectAndCancelRequests() throws Exception {
        SignedIn me = new SignedIn("J026").account();
        try (Peer salma = Peer.join(me.server, "Salma Akter"); Peer karim = Peer.join(me.server, "Karim Uddin");
             Peer omar = Peer.join(me.server, "Omar Faruk")) {
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                salma.call(127, new JSONObject().put("utId", meElsewhere.utId));
                karim.call(127, new JSONObject().put("utId", meElsewhere.utId));
                meElsewhere.call(127, new JSONObject().put("utId", omar.utId));
            }
            me.signIn();
            Activity friends = Screens.friendTabs(me, 2);
            RecyclerView pending = friends.findViewById(R.id.pending_list);
            me.launcher.until("the three requests under their headers", 15000, () -> Views.row(pending, "Salma Akter") != null
                    && Views.row(pending, "Karim Uddin") != null && Views.row(pending, "Omar Faruk") != null);
            assertNotNull(Views.text(pending, "Incoming Request"));
            assertNotNull(Views.text(pending, "Sent Request"));

            me.launcher.tap(Screens.row(me, pending, "Salma Akter").findViewById(R.id.rngItemHiddenAcceptRL));
            salma.awaitPush(me, "Salma hearing of the accept", 329);
            assertEquals("Salma's list holds the user as a friend", Integer.valueOf(1), salma.contacts().get(me.name));
            me.launcher.until("Salma leaves the list", 10000, () -> Views.row(pending, "Salma Akter") == null);

            me.launcher.tap(Screens.row(me, pending, "Karim Uddin").findViewById(R.id.rngItemHiddenRejectRL));
            karim.awaitPush(me, "Karim hearing of the rejection", 328);
            assertNull("Karim's list holds no request", karim.contacts().get(me.name));
            me.launcher.until("Karim and the incoming header leave the list", 10000,
                    () -> Views.row(pending, "Karim Uddin") == null && Views.text(pending, "Incoming Request") == null);

            me.launcher.tap(Screens.row(me, pending, "Omar Faruk").findViewById(R.id.rng_all_contacts_req_single_item_add_friend));
            View yes = Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
            me.launcher.tap(yes);
            omar.awaitPush(me, "Omar hearing the request was cancelled", 328);
            assertNull("Omar's list holds no request", omar.contacts().get(me.name));
            me.launcher.until("the list is empty", 10000,
                    () -> Views.row(pending, "Omar Faruk") == null && Views.text(pending, "Sent Request") == null);
        } finally {
            me.stop();
        }
    }
}
