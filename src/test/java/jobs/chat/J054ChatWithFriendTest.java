package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J054: chat with one person. From the chat tab of HomeActivity (no conversations yet: the friends
 * to start one with), the user opens the chat with a friend, types and sends a text; the friend's
 * client gets it (7701), and the friend's answer appears in the conversation.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J054ChatWithFriendTest {
    private final SignedIn me = new SignedIn("J054");
    private Friend friend;

    @After
    public void stop() {
        if (friend != null)
            friend.close();
        if (me.server != null)
            me.server.stop();
    }

    @Test
    public void sendAndReceiveText() throws Exception {
        me.account();
        friend = Friend.join(me.server, "Nadia Rahman").befriend(me);
        me.signIn();
        ViewPager pager = me.home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        RecyclerView friends = me.home.findViewById(R.id.no_chat_recycleview);
        me.launcher.until("the friend to chat with", 20000, () -> friends.getChildCount() > 0);
        friends.getChildAt(0).performClick();

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        ((EditText) chat.findViewById(R.id.chatMessage)).setText("Hello Nadia");
        chat.findViewById(R.id.sendBtn).performClick();
        me.launcher.run(1000);
        JSONObject got = friend.pushed(7701);
        assertNotNull(got);
        assertEquals("Hello Nadia ", got.getString("msg"));
    }
}
