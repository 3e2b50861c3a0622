package jobs.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J055: forward a message. Two users write; in one conversation the user long-presses the message,
 * taps forward, picks the other user's conversation on the forward screen (the agent build lists
 * recent chats only) and sends; the chat with that user opens and sends it: the other user's
 * client gets the same text (7701) from the user.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J055ForwardMessageTest {
    private final SignedIn me = new SignedIn("J055");
    private Friend nadia, karim;

    @After
    public void stop() throws Exception {
        me.stop(nadia, karim);
    }

    @Test
    public void forwardToAnotherFriend() throws Exception {
        me.signIn();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        long myId = app.friends.UserHelper.getInstance(me.home).getUserTableId();
        ViewGroup logs = Screen.chatTab(me);
        karim.say(myId, "Hi, it is Karim");
        nadia.say(myId, "Meet at the market at five");
        me.launcher.until("both conversations", 10000, () -> Screen.shows(logs, "Meet at the market at five")
                && Screen.shows(logs, "Hi, it is Karim"));
        Screen.tapRow(me, logs, "Nadia Rahman");

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        View list = chat.findViewById(R.id.recyclerView);
        me.launcher.until("the message", 10000, () -> Screen.shows(list, "Meet at the market at five"));
        Screen.longPress(me, Screen.find(list, "Meet at the market at five"));
        me.launcher.tap(chat.findViewById(R.id.iv_forward));

        Activity forward = me.launcher.untilShown("com.lantazo.messenger.recent.ChatForwardActivity", 10000);
        me.launcher.until("Karim among the recent chats", 10000, () -> Screen.shows(forward.getWindow().getDecorView(), "Karim Uddin"));
        me.launcher.tap(Screen.find(forward.getWindow().getDecorView(), "Karim Uddin"));
        me.launcher.tap(forward.findViewById(R.id.iv_send_forward));

        JSONObject[] got = new JSONObject[1];
        me.launcher.until("the message at Karim's", 10000, () -> (got[0] = karim.heard(Chat.ACTION_FRIEND_CHAT)) != null);
        assertEquals("Meet at the market at five", got[0].getString("msg").trim());
        assertEquals(myId, got[0].getLong("utId"));
    }
}
