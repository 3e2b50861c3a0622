package jobs.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J024: the friends list (AddFriendTabFragmentActivity, tab "friends": ContactsFragment), reached
 * from the chat tab's tools bar, shows a friend made earlier through the server (request 127 and
 * accept 129 by other clients), filled from the contact list (29, 23); its row opens a chat with
 * that friend.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J024FriendListTest {

    @Test
    public void friendListShowsFriendAndOpensChat() throws Exception {
        SignedIn me = new SignedIn("J024").account();
        try (Peer nadia = Peer.join(me.server, "Nadia Rahman")) {
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                nadia.call(127, new JSONObject().put("utId", meElsewhere.utId));
                meElsewhere.call(129, new JSONObject().put("utId", nadia.utId));
            }
            me.signIn();
            Activity friends = Screens.friendTabs(me, 1);
            RecyclerView list = Fragments.view(friends, "com.lantazo.ring.ui.ContactsFragment").findViewById(R.id.recyclerview);
            me.launcher.until("Nadia in the friends list", 20000, () -> Views.row(list, "Nadia Rahman") != null);
            View row = Views.row(list, "Nadia Rahman");
            row.findViewById(R.id.rngAllItemContactInfo).performClick();
            row.findViewById(R.id.phoneContactChatBtn).performClick();

            Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
            assertEquals(nadia.utId, chat.getIntent().getLongExtra("friendId", 0));
        } finally {
            me.server.stop();
        }
    }
}
