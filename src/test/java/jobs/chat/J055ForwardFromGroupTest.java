package jobs.chat;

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
 * J055 (from a group): a friend writes in a group with the user; the user long-presses the
 * message, taps forward, picks another friend's conversation on the forward screen and sends; the
 * chat with that friend opens and shows the message, and the friend's client gets it (7701).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J055ForwardFromGroupTest {
    private final SignedIn me = new SignedIn("J055G");
    private Friend nadia, karim;

    @After
    public void stop() throws Exception {
        me.stop(nadia, karim);
    }

    @Test
    public void groupMessageToAFriend() throws Exception {
        me.signIn();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        long myId = app.friends.UserHelper.getInstance(me.home).getUserTableId();
        ViewGroup logs = Screen.chatTab(me);
        karim.say(myId, "Hi, it is Karim");
        long group = nadia.createGroup("Market team", myId, karim.utId);
        nadia.sayInGroup(group, "Stock arrives tomorrow");
        Screen.tapRow(me, logs, "Market team");

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatActivity", 10000);
        View list = chat.findViewById(R.id.recyclerView);
        me.launcher.until("the message in the group", 30000, () -> Screen.shows(list, "Stock arrives tomorrow"));
        // a history notice (when the opening asked for a page) covers the tools a moment
        String noMore = chat.getString(R.string.chat_history_no_more);
        me.launcher.untilStill("the message in the list", 20000, list, () -> Screen.shows(list, "Stock arrives tomorrow")
                && !Screen.shows(chat.getWindow().getDecorView(), noMore));
        Screen.longPress(me, Screen.find(list, "Stock arrives tomorrow"));
        me.launcher.until("the message's tools", 5000, () -> chat.findViewById(R.id.iv_forward).isShown());
        me.launcher.tap(chat.findViewById(R.id.iv_forward));

        Activity forward = me.launcher.untilShown("com.lantazo.messenger.recent.ChatForwardActivity", 10000);
        me.launcher.until("Karim among the recent chats", 10000, () -> Screen.shows(forward.getWindow().getDecorView(), "Karim Uddin"));
        me.launcher.tap(Screen.find(forward.getWindow().getDecorView(), "Karim Uddin"));
        me.launcher.tap(forward.findViewById(R.id.iv_send_forward));

        Activity single = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        View sent = single.findViewById(R.id.recyclerView);
        me.launcher.until("the message in Karim's chat and at Karim's", 15000,
                () -> Screen.shows(sent, "Stock arrives tomorrow") && karim.heard(Chat.ACTION_FRIEND_CHAT, "Stock arrives tomorrow") != null);
    }
}
