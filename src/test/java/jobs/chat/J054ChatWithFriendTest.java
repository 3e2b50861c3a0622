package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J054: chat with one person. Another user writes; the user opens the conversation from the chat
 * tab, sees the message, types and sends an answer (7701 at the other user). The other user's next
 * two messages appear in the open chat without a notification. The user edits the answer (long
 * press, edit, send): the other user gets the edit (7701 with edt and the same packet id) and the
 * user's own row shows the new text; then deletes it for both (long press, delete): the other user
 * gets 7704 and the row leaves the list; one of the other's messages deleted from this device only
 * leaves the list with nothing sent to the other. Back on the chat tab, the conversation has no unread count.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J054ChatWithFriendTest {
    private final SignedIn me = new SignedIn("J054");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void sendEditDeleteText() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        ViewGroup logs = Screen.chatTab(me);
        friend.say(myId, "Hello, are you the agent?");
        // open the conversation once its row shows the message (then it is stored)
        me.launcher.until("the conversation", 10000, () -> Screen.shows(logs, "Hello, are you the agent?"));
        Screen.tapRow(me, logs, "Nadia Rahman");

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        View list = chat.findViewById(R.id.recyclerView);
        me.launcher.until("the message in the chat", 10000, () -> Screen.shows(list, "Hello, are you the agent?"));
        EditText field = chat.findViewById(R.id.chatMessage);
        me.launcher.type(field, "Yes, how can I help?");
        me.launcher.screenshot(chat, "typed");
        me.launcher.tap(chat.findViewById(R.id.sendBtn));
        JSONObject[] sent = new JSONObject[1];
        me.launcher.until("the answer at Nadia's", 10000, () -> (sent[0] = friend.heard(Chat.ACTION_FRIEND_CHAT, "Yes, how can I help?")) != null);

        // the open chat takes the next messages without a notification
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        friend.say(myId, "I need a top-up");
        friend.say(myId, "For 500 taka");
        me.launcher.until("both messages in the chat", 10000, () -> Screen.shows(list, "I need a top-up")
                && Screen.shows(list, "For 500 taka") && Screen.shows(list, "Yes, how can I help?"));
        me.launcher.run(1000);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // edit the answer
        Screen.longPress(me, Screen.find(list, "Yes, how can I help?"));
        me.launcher.tap(chat.findViewById(R.id.iv_edit));
        assertEquals("Yes, how can I help?", field.getText().toString().trim());
        me.launcher.type(field, "Yes, which number?");
        me.launcher.tap(chat.findViewById(R.id.sendBtn));
        JSONObject[] edited = new JSONObject[1];
        me.launcher.until("the edit at Nadia's", 10000, () -> (edited[0] = friend.heard(Chat.ACTION_FRIEND_CHAT, "Yes, which number?")) != null);
        assertTrue(edited[0].getBoolean("edt"));
        assertEquals(sent[0].getString("mId"), edited[0].getString("mId"));
        me.launcher.until("the edited text on my row", 10000, () -> Screen.shows(list, "Yes, which number?")
                && !Screen.shows(list, "Yes, how can I help?"));

        // delete it for both
        Screen.longPress(me, Screen.find(list, "Yes, which number?"));
        me.launcher.tap(chat.findViewById(R.id.iv_delete));
        String both = chat.getString(R.string.menu_title_delete_both_devices);
        me.launcher.until("the delete menu", 5000, () -> ShadowDialog.getLatestDialog() != null
                && Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), both) != null);
        me.launcher.tap(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), both));
        JSONObject[] deleted = new JSONObject[1];
        me.launcher.until("the delete at Nadia's", 10000, () -> (deleted[0] = friend.heard(Chat.ACTION_FRIEND_DELETE)) != null);
        assertEquals(sent[0].getString("mId"), deleted[0].getJSONArray("mIds").getString(0));
        me.launcher.until("the row gone", 10000, () -> !Screen.shows(list, "Yes, which number?") && Screen.shows(list, "For 500 taka"));

        // and one of Nadia's from this device only: it leaves the list, and Nadia is not told
        Screen.longPress(me, Screen.find(list, "I need a top-up"));
        me.launcher.tap(chat.findViewById(R.id.iv_delete));
        String mine = chat.getString(R.string.menu_title_delete_this_device);
        me.launcher.until("the delete menu again", 5000, () -> ShadowDialog.getLatestDialog().isShowing()
                && Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mine) != null);
        me.launcher.tap(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mine));
        me.launcher.until("Nadia's row gone", 10000, () -> !Screen.shows(list, "I need a top-up") && Screen.shows(list, "For 500 taka"));
        me.launcher.run(1000);
        assertNull(friend.heard(Chat.ACTION_FRIEND_DELETE));

        me.launcher.tap(chat.findViewById(R.id.back_button));
        me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);
        me.launcher.until("the conversation read", 10000, () -> Screen.row(logs, "Nadia Rahman") != null);
        TextView count = Screen.row(logs, "Nadia Rahman").findViewById(R.id.tag_chat_counter);
        assertTrue(count == null || !count.isShown());
    }
}
