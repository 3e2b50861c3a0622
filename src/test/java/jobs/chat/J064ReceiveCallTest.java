package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.chat.ChatUtils;
import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J064: receive a call, joined up to the native call library. Another user calls (174); the server
 * tells the signed-in app (374), which registers the incoming call with the call library and
 * announces it to the app ("com.lantazo.CALL", event 1, with the caller's id and name). The
 * stand-in native library connects nowhere, so it never rings (no incoming-call event follows).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J064ReceiveCallTest {
    private final SignedIn me = new SignedIn("J064");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void incomingCallIsAnnounced() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        JSONObject answer = friend.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + friend.utId).put("calT", 1));
        assertEquals(myId, answer.getLong("futId"));

        me.launcher.until("the incoming call", 10000, () -> incomingCall() != null);
        Intent call = incomingCall();
        assertEquals(friend.utId, call.getLongExtra("utid", 0));
        assertEquals("Nadia Rahman", call.getStringExtra("name"));
        // the caller, unknown before, is kept with the name the call came with
        assertEquals("Nadia Rahman", ChatUtils.getFriendProfileForImage(friend.utId, "", "").getFullName());
    }

    private static Intent incomingCall() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.lantazo.CALL".equals(i.getAction()) && i.getIntExtra("event_type", 0) == 1)
                return i;
        return null;
    }
}
