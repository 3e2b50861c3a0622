package jobs.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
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
 * J053, the rule the log deletion rests on: a conversation the user deletes on the chat tab (long
 * press, Delete, Yes; 7711 to the server) is gone for the user only: the other user still has its
 * messages (7709, 7705). The other user's next message opens it again, and the conversation then
 * holds only the new message.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J053DeletedConversationTest {
    private final SignedIn me = new SignedIn("J053D");
    private Friend nadia;

    @After
    public void stop() throws Exception {
        me.stop(nadia);
    }

    @Test
    public void deletedForTheDeleterOnly() throws Exception {
        me.signIn();
        nadia = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        ViewGroup logs = Screen.chatTab(me);
        nadia.say(myId, "First");
        nadia.say(myId, "Are you there?");
        me.launcher.until("the conversation", 10000, () -> Screen.shows(logs, "Are you there?"));

        Screen.longPress(me, Screen.row(logs, "Nadia Rahman"));
        tapInDialog(me.home.getString(R.string.delete));
        tapInDialog(me.home.getString(R.string.yes));
        me.launcher.until("the row gone", 10000, () -> !Screen.shows(logs, "Nadia Rahman"));
        nadia.say(myId, "Second");
        me.launcher.until("the conversation again", 10000, () -> Screen.shows(logs, "Second"));
        Screen.tapRow(me, logs, "Nadia Rahman");
        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        View list = chat.findViewById(R.id.recyclerView);
        me.launcher.until("the new message", 10000, () -> Screen.shows(list, "Second"));
        me.launcher.run(2000);
        assertEquals(false, Screen.shows(list, "First") || Screen.shows(list, "Are you there?"));
        // the other user keeps the whole conversation
        assertEquals(3, history(nadia, myId).length());
        assertEquals(1, conversations(nadia).length());
    }

    private void tapInDialog(String text) throws Exception {
        me.launcher.until(text, 5000, () -> ShadowDialog.getLatestDialog() != null
                && Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        me.launcher.tap(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static JSONArray conversations(Friend f) throws Exception {
        return f.call(Chat.ACTION_CONVERSATION_LIST, new JSONObject().put("utId", f.utId).put("ct", 1).put("lmt", 20)).getJSONArray("msgs");
    }

    private static JSONArray history(Friend f, long with) throws Exception {
        return f.call(Chat.ACTION_FRIEND_HISTORY, new JSONObject().put("utId", f.utId).put("futId", with)).getJSONArray("msgs");
    }
}
