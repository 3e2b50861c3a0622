package jobs.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J027: the friends screen's "Discover" tab (SuggestionFriendListFragment) lists people the user
 * may know, from the suggestion ids (31) and their details (32): here a friend of a friend, while
 * the friend herself is not suggested; its "add friend" sends that person a request (127, 327).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J027SuggestionsTest {

    @Test
    public void friendOfFriendIsSuggestedAndAsked() throws Exception {
        SignedIn me = new SignedIn("J027").account();
        try (Peer nadia = Peer.join(me.server, "Nadia Rahman"); Peer omar = Peer.join(me.server, "Omar Faruk")) {
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                nadia.call(127, new JSONObject().put("utId", meElsewhere.utId));
                meElsewhere.call(129, new JSONObject().put("utId", nadia.utId));
            }
            omar.call(127, new JSONObject().put("utId", nadia.utId));
            nadia.call(129, new JSONObject().put("utId", omar.utId));
            me.signIn();

            Activity friends = Screens.friendTabs(me, 3);
            RecyclerView suggestions = friends.findViewById(R.id.my_recycler_view);
            me.launcher.until("Omar among the suggestions", 15000, () -> Views.row(suggestions, "Omar Faruk") != null);
            assertNull("a friend is no suggestion", Views.row(suggestions, "Nadia Rahman"));
            me.launcher.tap(Screens.row(me, suggestions, "Omar Faruk").findViewById(R.id.rng_all_contacts_req_single_item_add_friend));

            JSONObject request = omar.awaitPush(me, "the request reaching Omar", 327);
            assertEquals(me.name, request.getString("fn"));
        } finally {
            me.stop();
        }
    }
}
