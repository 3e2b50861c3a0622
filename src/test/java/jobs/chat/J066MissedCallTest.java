package jobs.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.CallLogDetailsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J066: missed calls. A friend's calls go unanswered twice; its app sends each call's log
 * (7714, as ChatUtils.makeCallMessage does after an outgoing call: call type 1, duration 0), and
 * the server hands each on to the signed-in user at once: a notification names the caller. The
 * user opens the conversation with the caller from the chat tab and sees the missed calls; a tap on
 * the call cell opens the call history with that person (CallLogDetailsActivity), which lists both
 * as missed.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J066MissedCallTest {
    private final SignedIn me = new SignedIn("J066");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void missedCallsInChatAndHistory() throws Exception {
        me.account();
        friend = Friend.join(me.server, "Nadia Rahman");
        long myId;
        try (Friend self = Friend.logIn(me.server, me.dialingCode, me.mobile)) {
            self.befriend(friend);
            myId = self.utId;
        }
        me.signIn();
        for (int i = 1; i <= 2; i++)
            friend.call(Chat.ACTION_CALL_LOG, new JSONObject().put("utId", friend.utId).put("futId", myId).put("callId", "call-" + friend.utId + "-" + i)
                    .put("md", System.currentTimeMillis() - (3 - i) * 60000L).put("msg", new JSONObject().put("clTp", 1).put("dur", 0).toString())
                    .put("busy", false));
        NotificationManager nm = (NotificationManager) me.home.getSystemService(Context.NOTIFICATION_SERVICE);
        me.launcher.until("the notification of the calls", 10000, () -> {
            for (Notification n : shadowOf(nm).getAllNotifications())
                if ("Nadia Rahman".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                    return true;
            return false;
        });

        ViewGroup logs = Screen.chatTab(me);
        Screen.tapRow(me, logs, "Nadia Rahman");
        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        String missed = chat.getString(R.string.missed_call);
        View list = chat.findViewById(R.id.recyclerView);
        // the call cell shows "Missed call" with the time after it
        me.launcher.until("the missed calls in the chat", 10000, () -> cellStarting(list, missed) != null);
        me.launcher.tap(cellStarting(list, missed));

        Activity log = me.launcher.untilShown(CallLogDetailsActivity.class.getName(), 10000);
        ViewGroup calls = log.findViewById(R.id.log_details_recyclerview);
        me.launcher.until("both missed calls in the call history", 10000, () -> count(calls, missed) == 2);
        assertTrue(Screen.shows(log.getWindow().getDecorView(), "Nadia Rahman"));
    }

    private static TextView cellStarting(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().startsWith(text))
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = cellStarting(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static int count(ViewGroup list, String text) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (Screen.shows(list.getChildAt(i), text))
                n++;
        return n;
    }
}
