package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lantazo.imsdk.Chat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J057: reply to a chat from its notification. Another user's message, while the user is on the
 * home screen, posts a chat notification with a reply action; the user types an answer into it,
 * the system hands the typed text to the action's receiver (NotificationBroadcastReceiver), and the
 * answer reaches the other user (7701).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J057ReplyFromNotificationTest {
    private final SignedIn me = new SignedIn("J057");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void inlineReply() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        friend.say(UserHelper.getInstance(me.home).getUserTableId(), "Can you send me the invoice?");
        me.launcher.until("the chat notification", 10000, () -> replyAction() != null);

        Notification.Action reply = replyAction();
        Intent typed = new Intent(shadowOf(reply.actionIntent).getSavedIntent());
        Bundle text = new Bundle();
        text.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Sent it just now");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        // the system's part: the reply broadcast, delivered to the action's receiver; once the
        // receiver says it is done, the system may end the app's process, so the answer must be
        // on its way by then
        Application app = RuntimeEnvironment.getApplication();
        boolean[] done = new boolean[1];
        boolean[] sentByThen = new boolean[1];
        app.sendOrderedBroadcast(typed, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sentByThen[0] = replyAction() == null;
                done[0] = true;
            }
        }, null, 0, null, null);
        me.launcher.until("the reply broadcast done", 10000, () -> done[0]);
        assertTrue("the answer was sent before the receiver said it was done", sentByThen[0]);
        me.launcher.run(1500);
        JSONObject got = friend.pushed(Chat.ACTION_FRIEND_CHAT);
        assertNotNull(got);
        assertEquals("Sent it just now", got.getString("msg"));
    }

    private static Notification.Action replyAction() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (n.actions != null)
                for (Notification.Action a : n.actions)
                    if (a.getRemoteInputs() != null && a.getRemoteInputs().length > 0)
                        return a;
        return null;
    }
}
