package jobs.friends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J030: on the friends screen's "Block List" tab (BlockListFragment) the add button opens
 * FriendPickerForBlockActivity; picking a friend and saving blocks them (243, "bv" 0) and the
 * block list shows them, and they can no longer find the user on the server (34); "Unblock" and
 * "Yes" unblock them again (243, "bv" 1), the row goes and they find the user again.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J030BlockTest {

    @Test
    public void blockAFriendThenUnblock() throws Exception {
        SignedIn me = new SignedIn("J030").account();
        try (Peer nadia = Peer.join(me.server, "Nadia Rahman")) {
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                nadia.call(127, new JSONObject().put("utId", meElsewhere.utId));
                meElsewhere.call(129, new JSONObject().put("utId", nadia.utId));
            }
            me.signIn();
            Activity friends = Screens.friendTabs(me, 5);
            ViewGroup blocks = friends.findViewById(R.id.block_list_view);
            assertNull("a friend is not blocked to begin with", Views.row(blocks, "Nadia Rahman"));
            assertTrue("Nadia finds the user", findsMe(nadia, me));

            me.launcher.tap(friends.findViewById(R.id.add));
            Activity picker = me.launcher.untilShown("com.lantazo.ring.ui.FriendPickerForBlockActivity", 10000);
            ViewGroup pick = picker.findViewById(R.id.frind_list_view);
            me.launcher.until("Nadia among the friends to block", 10000, () -> Views.row(pick, "Nadia Rahman") != null);
            me.launcher.tap(Screens.row(me, pick, "Nadia Rahman").findViewById(R.id.friend_picker_select_cb));
            me.launcher.tap(picker.findViewById(R.id.btn_save));

            me.launcher.untilShown("com.lantazo.ring.ui.AddFriendTabFragmentActivity", 10000);
            me.launcher.until("Nadia in the block list", 10000, () -> Views.row(blocks, "Nadia Rahman") != null);
            assertFalse("Nadia can no longer reach the user", findsMe(nadia, me));
            me.launcher.tap(Screens.row(me, blocks, "Nadia Rahman").findViewById(R.id.btn_unblock));
            me.launcher.tap(Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
            me.launcher.until("Nadia out of the block list", 10000, () -> Views.row(blocks, "Nadia Rahman") == null);
            assertTrue("Nadia reaches the user again", findsMe(nadia, me));
        } finally {
            me.stop();
        }
    }

    /** Whether the other account's search by the user's id (34) finds the user. */
    private static boolean findsMe(Peer other, SignedIn me) throws Exception {
        return other.call(34, new JSONObject().put("schPm", me.ringId).put("sTyp", 1)).optBoolean("sucs");
    }
}
