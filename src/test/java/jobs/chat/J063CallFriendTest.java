package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;


import com.lantazo.imsdk.Chat;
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
 * J063: call a person by voice. From the conversation with another user, the call button opens
 * OutgoingRingCallScreen (started from the application context, with the intent CallStarter builds)
 * with the callee's name; its service asks the server for the call (174), the callee's device hears
 * of it (374) and the call library registers it: it rings there. The callee answers (her device has
 * no call library here: the test's own call stands for its answer), the call connects and its time
 * runs; the red button ends it, and the conversation shows the outgoing call with its duration,
 * which the callee's device gets too (7714).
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

        me.launcher.until("ringing at Nadia's", 10000, () -> Screen.shows(screen.findViewById(R.id.shimmer_textview), screen.getString(R.string.call_ringing_text)));
        assertTrue(voicechatsdk.FarEnd.answer(friend.utId));   // Nadia answers
        TextView time = screen.findViewById(R.id.chr_call_elapsed_time);
        me.launcher.until("the call's time running", 20000, () -> time.isShown() && time.getText().toString().matches("00:0[2-9]"));
        me.launcher.screenshot(screen, "connected");
        java.lang.reflect.Field playerField = com.lantazo.voicecall.VoiceCallEventHandler.class.getDeclaredField("player");
        playerField.setAccessible(true);
        Thread player = (Thread) playerField.get(com.lantazo.voicecall.VoiceCallEventHandler.getInstance());
        me.launcher.tap(screen.findViewById(R.id.img_reject_call));
        me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        // the call's sound player, idle between packets, ends with the call
        me.launcher.until("the call's player ended", 5000, () -> !player.isAlive());
        JSONObject[] log = new JSONObject[1];
        me.launcher.until("the call's log at Nadia's", 10000, () -> (log[0] = friend.heard(Chat.ACTION_CALL_LOG)) != null);
        long lasted = new JSONObject(log[0].getString("msg")).getLong("dur");
        assertTrue("" + lasted, lasted >= 2000 && lasted < 10000);
        String cell = chat.getString(R.string.txt_outgoing_call) + "(00:0" + lasted / 1000 + ")";
        me.launcher.until("the call in the conversation", 10000, () -> starting(chat.findViewById(R.id.recyclerView), cell));
        me.launcher.screenshot(chat, "call logged");
    }

    /** Whether a shown text under this view starts with this one (a call cell ends with its time). */
    private static boolean starting(android.view.View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().startsWith(text))
            return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (starting(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }
}
