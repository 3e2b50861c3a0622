package jobs.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.FriendHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J031: HomeActivity's help button opens HelpDescActivity, which lists the help desk's staff from
 * the server (514); tapping one opens a chat with that account (SingleFriendChatActivity), and a
 * question written there reaches that account (7701).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J031HelpDeskTest {
    @Rule
    public SignedIn me = new SignedIn("J031");

    @Test
    public void helpDeskStaffAreListedAndChatOpens() throws Exception {
        try (Peer farhana = Peer.join(me.server, "Farhana Haque")) {
            FriendHandlers.staffHelpDesk(me.server, farhana.utId, 1);
            me.launcher.tap(me.home.findViewById(R.id.img_view_help_btn));

            Activity helpDesk = me.launcher.untilShown("com.lantazo.messenger.helpdesc.HelpDescActivity", 10000);
            ViewGroup staff = helpDesk.findViewById(R.id.help_list);
            me.launcher.until("Farhana among the help desk's staff", 10000, () -> Views.row(staff, "Farhana Haque") != null);
            me.launcher.tap(Screens.row(me, staff, "Farhana Haque"));

            Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
            assertEquals(farhana.utId, chat.getIntent().getLongExtra("friendId", 0));
            Screens.write(me, chat, "My top-up did not arrive");
            JSONObject question = farhana.awaitPush(me, "the question reaching the help desk", Chat.ACTION_FRIEND_CHAT);
            assertEquals("My top-up did not arrive", question.getString("msg").trim());
        }
    }
}
