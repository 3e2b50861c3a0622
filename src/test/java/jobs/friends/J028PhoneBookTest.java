package jobs.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J028: with the contacts permission granted, the friends list (ContactsFragment) sends the
 * phone book's numbers (284, FriendListDataProcessor.syncPhoneContacts) once the contact list is
 * in; the account whose number is in it becomes a friend and, after the contact list is fetched
 * again (29, 23), shows among the recently added as added by the user.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J028PhoneBookTest {

    @Test
    public void phoneBookNumberOfAUserAddsThemAsFriend() throws Exception {
        SignedIn me = new SignedIn("J028").account();
        try (Peer nadia = Peer.join(me.server, "Nadia Rahman"); Peer rahim = Peer.join(me.server, "Rahim Mia")) {
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                nadia.call(127, new JSONObject().put("utId", meElsewhere.utId));
                meElsewhere.call(129, new JSONObject().put("utId", nadia.utId));
            }
            PhoneBook.add("Rahim from work", "0" + rahim.mobile);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
            me.signIn();

            Activity friends = Screens.friendTabs(me, 1);
            RecyclerView list = Fragments.view(friends, "com.lantazo.ring.ui.ContactsFragment").findViewById(R.id.recyclerview);
            me.launcher.until("Rahim in the friends list", 20000, () -> Views.row(list, "Rahim Mia") != null);
            View row = Views.row(list, "Rahim Mia");
            assertEquals(friends.getString(R.string.added_by_text_pc), ((android.widget.TextView) row.findViewById(R.id.rngAllItemUserRingId)).getText().toString());
            assertEquals("Rahim has the user as a friend", Integer.valueOf(1), rahim.contacts().get(me.name));
        } finally {
            me.stop();
        }
    }
}
