package jobs.chat;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J053: the chat log (the chat tab of HomeActivity). A friend's message makes a conversation row
 * with the friend's name, the message and an unread count; the friend typing shows on the row; the
 * user deletes the log from the row's menu (long press, Delete, Yes) and the row is gone.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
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
        ((ViewPager) me.home.findViewById(R.id.viewpager)).setCurrentItem(1);
        me.launcher.run(1000);
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        RecyclerView logs = Screen.fragmentView(me.home, "com.lantazo.messenger.chatlog.MessageChatLogFragment")
                .findViewById(R.id.chat_log_recy_view);

        friend.say(myId, "Are you there?");
        me.launcher.until("the conversation row", 10000, () -> Screen.shows(logs, "Nadia Rahman")
                && Screen.shows(logs, "Are you there?") && "1".equals(counter(logs)));

        friend.typing(myId);
        String typing = me.home.getString(R.string.typing);
        me.launcher.until("the typing friend", 5000, () -> Screen.shows(logs, typing));

        Screen.row(logs, "Nadia Rahman").performLongClick();
        Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), me.home.getString(R.string.delete)).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Screen.find(confirm.getWindow().getDecorView(), me.home.getString(R.string.yes)).performClick();
        me.launcher.until("the row gone", 5000, () -> !Screen.shows(logs, "Nadia Rahman"));
    }

    private static String counter(RecyclerView logs) {
        View row = Screen.row(logs, "Nadia Rahman");
        TextView count = row == null ? null : row.findViewById(R.id.tag_chat_counter);
        return count == null || count.getVisibility() != View.VISIBLE ? null : count.getText().toString();
    }
}
