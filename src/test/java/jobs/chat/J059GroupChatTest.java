package jobs.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J059: chat in a group and see who has seen a message. Another user makes a group with the user
 * and a third one and writes in it; the user opens the group from the chat tab, sees the message,
 * answers; both others get the answer (7721). Out of the chat, the other writes again; opened again,
 * the chat shows the new message and the old ones.
 * The third one marks the answer seen (7723), and the
 * message's info (long press, info) lists the third one under "seen by" (7734).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J059GroupChatTest {
    private final SignedIn me = new SignedIn("J059");
    private Friend nadia, karim;

    @After
    public void stop() throws Exception {
        me.stop(nadia, karim);
    }

    @Test
    public void chatInGroupAndSeenBy() throws Exception {
        me.signIn();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        ViewGroup logs = Screen.chatTab(me);
        long group = nadia.createGroup("Market team", myId, karim.utId);
        nadia.sayInGroup(group, "Stock arrives tomorrow");
        me.launcher.until("the group's last message on its row", 10000, () -> Screen.row(logs, "Market team") != null && Screen.shows(Screen.row(logs, "Market team"), "Stock arrives tomorrow"));
        Screen.tapRow(me, logs, "Market team");

        Activity first = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatActivity", 10000);
        View firstList = first.findViewById(R.id.recyclerView);
        me.launcher.until("the message in the group", 30000, () -> Screen.shows(firstList, "Stock arrives tomorrow"));
        me.launcher.type(first.findViewById(R.id.chatMessage), "Thanks, I will be there");
        me.launcher.tap(first.findViewById(R.id.sendBtn));
        JSONObject[] got = new JSONObject[2];
        String answer = "Thanks, I will be there";
        me.launcher.until("the answer at both others'", 10000, () -> (got[0] != null || (got[0] = nadia.heard(Chat.ACTION_GROUP_CHAT, answer)) != null)
                && (got[1] != null || (got[1] = karim.heard(Chat.ACTION_GROUP_CHAT, answer)) != null));
        assertEquals(myId, got[0].getLong("utId"));
        assertEquals(got[0].getString("mId"), got[1].getString("mId"));

        // out of the chat Nadia writes again; opened again, the chat shows the new and the old
        me.launcher.until("my message sent", 10000, () -> Screen.shows(firstList, answer));
        me.launcher.tap(first.findViewById(R.id.back_button));
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);
        nadia.sayInGroup(group, "Bring the invoices");
        me.launcher.untilStill("one unread on the group's row", 20000, logs, () -> Screen.row(logs, "Market team") != null
                && Screen.shows(Screen.row(logs, "Market team"), "1"));
        me.launcher.tap(Screen.row(logs, "Market team"));
        Activity chat = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatActivity", 10000);
        View list = chat.findViewById(R.id.recyclerView);
        me.launcher.untilStill("the new and the old messages", 30000, list, () -> Screen.shows(list, "Bring the invoices")
                && Screen.shows(list, "Stock arrives tomorrow") && Screen.shows(list, answer));
        me.launcher.screenshot(chat, "reopened");

        karim.seenInGroup(group, got[1].getString("mId"));
        // the seen mark redraws the row: the press waits until the list stands still
        me.launcher.untilStill("my message in the list", 10000, list, () -> Screen.shows(list, "Thanks, I will be there"));
        Screen.longPress(me, Screen.find(list, "Thanks, I will be there"));
        me.launcher.until("the message's tools", 5000, () -> chat.findViewById(R.id.iv_info).isShown());
        me.launcher.tap(chat.findViewById(R.id.iv_info));
        me.launcher.until("Karim under seen by", 10000, () -> {
            View seenBy = dialogView((FragmentActivity) chat);
            return seenBy != null && Screen.shows(seenBy, "Karim Uddin") && !Screen.shows(seenBy, "Nadia Rahman");
        });
    }

    private static View dialogView(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
        return null;
    }
}
