/*
 * Tests the friends list end to end against the test server: three peers befriend the account
 * through a second client of it before the app signs in, so the list can only fill from the
 * server. The test then opens Karim's row, checks that the chat screen and the call screen each
 * get his id and show his name, and stops the account whatever fails.
 */
package jobs.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.voicecall.RingOutgoingCallService;
import com.lantazo.voicecall.utils.CallUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J024: the friends list (AddFriendTabFragmentActivity, tab "friends": ContactsFragment), reached
 * from the chat tab's tools bar, shows the friends made earlier through the server (request 127
 * and accept 129 by other clients), filled from the contact list (29, 23). A row opens to its
 * actions: chat opens the chat with that friend, call the call screen for them.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J024FriendListTest {

    @Test
    public void friendListShowsFriendsAndOpensCallAndChat() throws Exception {
        SignedIn me = new SignedIn("J024").account();
        try (Peer nadia = Peer.join(me.server, "Nadia Rahman"); Peer karim = Peer.join(me.server, "Karim Uddin");
             Peer omar = Peer.join(me.server, "Omar Faruk")) {
            // A second client of the same account, closed again before the app signs in.
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                for (Peer friend : new Peer[]{nadia, karim, omar}) {
                    // The friend asks (127) and the account accepts (129), making them friends on
                    // the server.
                    friend.call(127, new JSONObject().put("utId", meElsewhere.utId));
                    meElsewhere.call(129, new JSONObject().put("utId", friend.utId));
                }
            }
            // Signing in only now means the app loads the friends from the server.
            me.signIn();
            Activity friends = Screens.friendTabs(me, 1);
            RecyclerView list = Fragments.view(friends, "com.lantazo.ring.ui.ContactsFragment").findViewById(R.id.recyclerview);
            // Waits up to 20 seconds for all three rows to appear.
            me.launcher.until("the three friends in the list", 20000, () -> Views.row(list, "Nadia Rahman") != null
                    && Views.row(list, "Karim Uddin") != null && Views.row(list, "Omar Faruk") != null);

            me.launcher.tap(Screens.row(me, list, "Karim Uddin").findViewById(R.id.rngAllItemContactInfo));
            // The row is looked up again because the first tap opens its action buttons.
            me.launcher.tap(Screens.row(me, list, "Karim Uddin").findViewById(R.id.phoneContactChatBtn));
            Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
            // A missing extra reads as 0, which would not match Karim's id.
            assertEquals(karim.utId, chat.getIntent().getLongExtra("friendId", 0));
            me.launcher.until("the chat names Karim", 10000, () -> Views.text(chat.getWindow().getDecorView(), "Karim Uddin") != null);
            chat.onBackPressed();

            me.launcher.untilShown("com.lantazo.ring.ui.AddFriendTabFragmentActivity", 10000);
            // The call button must be shown again before it can be tapped.
            me.launcher.until("Karim's row with its actions", 10000, () -> Views.row(list, "Karim Uddin") != null
                    && Views.row(list, "Karim Uddin").findViewById(R.id.phoneContactCallBtn).isShown());
            // the call screen binds its service; the host binds none by itself
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            // Registered before the tap so the binder is there when the call screen binds.
            org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, RingOutgoingCallService.class),
                    org.robolectric.Robolectric.buildService(RingOutgoingCallService.class).create().get().onBind(null));
            me.launcher.tap(Screens.row(me, list, "Karim Uddin").findViewById(R.id.phoneContactCallBtn));
            Activity call = me.launcher.untilShown("com.lantazo.voicecall.OutgoingRingCallScreen", 10000);
            assertEquals(karim.utId, call.getIntent().getLongExtra(CallUtils.friendUtIdKey, 0));
            me.launcher.until("the call screen names Karim", 10000, () -> Views.text(call.getWindow().getDecorView(), "Karim Uddin") != null);
        } finally {
            // Runs even after a failed assertion; the peers are already closed by then.
            me.stop();
        }
    }
}
