package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J054: chat with one person. Another user writes; the user opens the conversation from the chat
 * tab of HomeActivity, sees the message, types and sends an answer; the other user's client gets
 * it (7701), and its next message appears in the open conversation.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J054ChatWithFriendTest {
    private final SignedIn me = new SignedIn("J054");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void sendAndReceiveText() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        ((ViewPager) me.home.findViewById(R.id.viewpager)).setCurrentItem(1);
        me.launcher.run(1000);
        friend.say(UserHelper.getInstance(me.home).getUserTableId(), "Hello, are you the agent?");
        RecyclerView logs = Screen.fragmentView(me.home, "com.lantazo.messenger.chatlog.MessageChatLogFragment")
                .findViewById(R.id.chat_log_recy_view);
        // open the conversation once its row shows the message (then it is stored)
        me.launcher.until("the conversation", 10000, () -> Screen.shows(logs, "Nadia Rahman")
                && Screen.shows(logs, "Hello, are you the agent?"));
        Screen.row(logs, "Nadia Rahman").performClick();

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        View list = chat.findViewById(R.id.recyclerView);
        me.launcher.until("the message in the chat", 10000, () -> Screen.shows(list, "Hello, are you the agent?"));
        ((EditText) chat.findViewById(R.id.chatMessage)).setText("Yes, how can I help?");
        chat.findViewById(R.id.sendBtn).performClick();
        JSONObject got = friend.pushed(7701);
        assertNotNull(got);
        assertEquals("Yes, how can I help? ", got.getString("msg"));

        friend.say(got.getLong("utId"), "I need a top-up");
        me.launcher.until("the answer in the chat", 10000, () -> Screen.shows(list, "I need a top-up")
                && Screen.shows(list, "Yes, how can I help?"));
    }
}
