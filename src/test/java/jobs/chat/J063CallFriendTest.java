package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;


import com.lantazo.ringagent.R;
import com.lantazo.voicecall.OutgoingRingCallScreen;
import com.lantazo.voicecall.RingOutgoingCallService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.Launcher;
import start.SignedIn;

/**
 * J063: call a person by voice, joined up to the native call library. From the conversation with
 * another user, the call button opens OutgoingRingCallScreen (started from the application context,
 * with the intent CallStarter builds) with the callee's name; its service asks the server for the
 * call (174), and the callee's client hears of the call (374) with the caller and the call id. The stand-in native
 * library connects nowhere, so the call goes no further.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J063CallFriendTest {
    private final SignedIn me = new SignedIn("J063");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void callFromTheChat() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        ViewGroup logs = Screen.chatTab(me);
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        friend.say(myId, "Please call me");
        Screen.tapRow(me, logs, "Nadia Rahman");
        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);

        // the system's part: the call screen's service, bound and started as the screen asks
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RingOutgoingCallService> service = Robolectric.buildService(RingOutgoingCallService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingOutgoingCallService.class),
                service.get().onBind(null));
        // the user allows the microphone and the phone state when asked
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        me.launcher.tap(chat.findViewById(R.id.chat_call_friend));
        Activity screen = me.launcher.untilShown(OutgoingRingCallScreen.class.getName(), 10000);
        Intent started = Launcher.nextAppService();
        assertNotNull(started);
        service.withIntent(started).startCommand(0, 1);
        JSONObject[] ringing = new JSONObject[1];
        me.launcher.until("the call at Nadia's", 10000, () -> (ringing[0] = friend.heard(374)) != null);
        assertEquals(myId, ringing[0].getLong("futId"));
        assertEquals(screen.getIntent().getStringExtra(com.lantazo.voicecall.utils.CallUtils.generatedCallIdKey), ringing[0].getString("callID"));
        assertEquals("Nadia Rahman", ((TextView) screen.findViewById(R.id.tv_caller_name)).getText().toString());
    }
}
