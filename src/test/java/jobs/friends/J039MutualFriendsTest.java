/*
 * Sets up three accounts so that the user and Nadia share exactly one friend, Omar. It then opens
 * Nadia's full profile from the friends list and checks the shared-friend count there and the list
 * that the count opens. All friendships are made on the server before the app signs in.
 */
package jobs.friends;

import android.app.Activity;
import android.view.ViewGroup;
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
 * J039: a friend's full profile (NewProfileRecycle, from their row in the friends list through their
 * short profile's picture) counts the friends the user shares with them
 * (118); tapping the count opens MutualFriendViewerActivity, which lists that shared friend.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J039MutualFriendsTest {

    @Test
    public void mutualFriendsOfAFriend() throws Exception {
        // Sign-in waits until every friendship below exists, and stop is called in finally.
        SignedIn me = new SignedIn("J039").account();
        try (Peer nadia = Peer.join(me.server, "Nadia Rahman"); Peer omar = Peer.join(me.server, "Omar Faruk")) {
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                // The same pair of calls is made for each peer, with the peer calling and the
                // second session answering, so the user's list should hold both Nadia and Omar.
                for (Peer friend : new Peer[]{nadia, omar}) {
                    friend.call(127, new JSONObject().put("utId", meElsewhere.utId));
                    meElsewhere.call(129, new JSONObject().put("utId", friend.utId));
                }
            }
            // Omar and Nadia are linked the same way, which gives the count: the user's friends
            // are Nadia and Omar, Nadia's are the user and Omar, and Omar is the only one in both,
            // hence "1".
            omar.call(127, new JSONObject().put("utId", nadia.utId));
            nadia.call(129, new JSONObject().put("utId", omar.utId));
            me.signIn();
            Activity friends = Screens.friendTabs(me, 1);
            RecyclerView list = Fragments.view(friends, "com.lantazo.ring.ui.ContactsFragment").findViewById(R.id.recyclerview);
            me.launcher.until("Nadia in the friends list", 20000, () -> Views.row(list, "Nadia Rahman") != null);
            me.launcher.tap(Screens.row(me, list, "Nadia Rahman").findViewById(R.id.rngAllItemContactInfo));
            me.launcher.tap(Screens.row(me, list, "Nadia Rahman").findViewById(R.id.phoneContactInfoBtn));
            Activity shortProfile = me.launcher.untilShown("com.lantazo.ring.profile.ui.ShortProfile", 10000);
            me.launcher.tap(shortProfile.findViewById(R.id.short_profile_pro_image));
            Activity profile = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileRecycle", 10000);
            // The count view may be missing until the profile loads, so a null view counts as not
            // yet ready.
            me.launcher.until("one mutual friend", 15000, () -> {
                TextView count = profile.findViewById(R.id.totalNumber);
                return count != null && "1".contentEquals(count.getText());
            });
            me.launcher.tap(profile.findViewById(R.id.mId));

            Activity mutual = me.launcher.untilShown("com.lantazo.ring.profile.ui.MutualFriendViewerActivity", 10000);
            // The whole content view is searched, so the check does not depend on which list holds
            // the name.
            ViewGroup shared = (ViewGroup) mutual.findViewById(android.R.id.content);
            me.launcher.until("Omar among the mutual friends", 10000, () -> Views.text(shared, "Omar Faruk") != null);
        } finally {
            me.stop();
        }
    }
}
