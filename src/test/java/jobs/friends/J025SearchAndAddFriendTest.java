package jobs.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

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
 * J025: the search button of the friends screen opens GlobalSearchActivity on its "all" tab
 * (GlobalSearchFragment); typing part of a name sends the search (34) and lists the account the
 * server found among the people; its "add friend" sends the request (127), which reaches that account (327 with the
 * asker's name) and stands in his contact list as a request to him (status 2).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J025SearchAndAddFriendTest {
    @Rule
    public SignedIn me = new SignedIn("J025");

    @Test
    public void findPersonByNameAndSendFriendRequest() throws Exception {
        try (Peer karim = Peer.join(me.server, "Karim Uddin")) {
            me.launcher.tap(Screens.friendTabs(me, 1).findViewById(R.id.add));
            Activity search = me.launcher.untilShown("com.lantazo.ring.ui.GlobalSearchActivity", 10000);
            // the pager makes its fragments on its first layout pass
            me.launcher.until("the all tab", 10000, () -> Fragments.shown(search, "com.lantazo.ring.ui.GlobalSearchFragment") != null);
            RecyclerView people = Fragments.view(search, "com.lantazo.ring.ui.GlobalSearchFragment").findViewById(R.id.global_search_rv);
            me.launcher.type(search.findViewById(R.id.search_src_text), "kar");

            me.launcher.until("Karim in the results", 15000, () -> Views.row(people, "Karim Uddin") != null);
            me.launcher.tap(Screens.row(me, people, "Karim Uddin").findViewById(R.id.rng_all_contacts_req_single_item_add_friend));

            JSONObject request = karim.awaitPush(me, "the request reaching Karim", 327);
            assertEquals(me.name, request.getString("fn"));
            assertEquals("Karim's list holds it as a request to him", Integer.valueOf(2), karim.contacts().get(me.name));
            me.launcher.until("the row shows the request as sent", 10000,
                    () -> Views.text(Views.row(people, "Karim Uddin"), search.getString(R.string.cancel_request)) != null);
        }
    }
}
