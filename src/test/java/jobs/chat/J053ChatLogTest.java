package jobs.chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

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
 * J053: the chat log (the chat tab of HomeActivity). A friend's two messages make a conversation
 * row with the friend's name, the last message and an unread count of 2; the friend typing shows on the row; the
 * user deletes the log from the row's menu (long press, Delete, Yes) and the row is gone.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J053ChatLogTest {
    private final SignedIn me = new SignedIn("J053");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void unreadTypingAndDelete() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        RecyclerView logs = Screen.chatTab(me);
        long myId = UserHelper.getInstance(me.home).getUserTableId();

        friend.say(myId, "Are you there?");
        friend.say(myId, "Please answer");
        me.launcher.until("the conversation row", 10000, () -> Screen.shows(logs, "Nadia Rahman")
                && Screen.shows(logs, "Please answer") && "2".equals(counter(logs)));

        friend.typing(myId);
        String typing = me.home.getString(R.string.typing);
        me.launcher.until("the typing friend", 5000, () -> Screen.shows(logs, typing));

        Screen.longPress(me, Screen.row(logs, "Nadia Rahman"));
        String delete = me.home.getString(R.string.delete);
        me.launcher.until("the row's menu", 5000, () -> Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete) != null);
        me.launcher.tap(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), delete));
        String yes = me.home.getString(R.string.yes);
        me.launcher.until("the confirmation", 5000, () -> Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), yes) != null);
        me.launcher.tap(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), yes));
        me.launcher.until("the row gone", 5000, () -> !Screen.shows(logs, "Nadia Rahman"));
    }

    private static String counter(RecyclerView logs) {
        View row = Screen.row(logs, "Nadia Rahman");
        TextView count = row == null ? null : row.findViewById(R.id.tag_chat_counter);
        return count == null || count.getVisibility() != View.VISIBLE ? null : count.getText().toString();
    }
}
