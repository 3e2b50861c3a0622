package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.RingIncomingCallService;
import com.lantazo.voicecall.audio2.RingtonePlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J064: receive a call and decline it with a quick message. Another user calls (174); the server
 * tells the signed-in app (374), which registers the incoming call with the call library; the
 * library (its stand-in) reports the incoming call, and IncomingRingCallScreen shows the caller's
 * name. The user opens the quick messages and closes them with Close: the call goes on ringing.
 * Then the user picks a ready message: the caller gets it as a chat message (7701) and the screen
 * closes. A second caller gets a message the user writes (backing out of sending it first, the
 * call rings again). A
 * third call is answered: the library connects it, its time runs, and the red button ends it (the
 * library carries no media: that is the host's).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J064ReceiveCallTest {
    private final SignedIn me = new SignedIn("J064");
    private Friend nadia, karim;

    @After
    public void stop() throws Exception {
        me.stop(nadia, karim);
    }

    @Test
    public void declineWithQuickMessage() throws Exception {
        me.signIn();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        // the system's part: the call screen's ringing service, bound as the screen asks
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RingIncomingCallService> service = Robolectric.buildService(RingIncomingCallService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingIncomingCallService.class),
                service.get().onBind(null));
        nadia.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + nadia.utId).put("calT", 1));

        me.launcher.until("the caller's name on the incoming call screen", 10000, () -> showsCaller("Nadia Rahman"));
        Activity incoming = me.launcher.current();
        String[] ready = incoming.getResources().getStringArray(R.array.busymsgarray);
        // Close, the list's last entry, closes only the list (which paused the ringtone): the call goes on ringing
        me.launcher.tap(Screen.find(quickMessages(incoming), ready[ready.length - 1]));
        me.launcher.until("the call ringing again", 10000, () -> ringing() && me.launcher.current() == incoming);
        ViewGroup messages = quickMessages(incoming);
        me.launcher.screenshot(incoming, "quick messages");
        me.launcher.tap(Screen.find(messages, ready[1]));
        JSONObject[] got = new JSONObject[1];
        me.launcher.until("the message at Nadia's", 10000, () -> (got[0] = nadia.heard(Chat.ACTION_FRIEND_CHAT, ready[1])) != null);
        assertEquals(myId, got[0].getLong("utId"));
        me.launcher.until("the call screen closed", 10000, () -> me.launcher.current() != incoming);

        karim.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + karim.utId).put("calT", 1));
        me.launcher.until("Karim's call", 10000, () -> me.launcher.current() != incoming && showsCaller("Karim Uddin"));
        Activity second = me.launcher.current();
        // the next to last entry opens the editor for one's own message
        me.launcher.tap(Screen.find(quickMessages(second), ready[ready.length - 2]));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // a written message not sent: backing out of the question and closing the list, the call rings again
        me.launcher.type(popup.getContentView().findViewById(R.id.custom_edittext), "In the shop till six");
        me.launcher.tap(popup.getContentView().findViewById(R.id.msg_sendBtn));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        me.launcher.run(500);
        popup.dismiss();
        me.launcher.until("the call ringing again", 10000, () -> ringing() && me.launcher.current() == second);
        me.launcher.tap(Screen.find(quickMessages(second), ready[ready.length - 2]));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        me.launcher.type(popup.getContentView().findViewById(R.id.custom_edittext), "In the shop till six");
        me.launcher.screenshot(second, "own message");
        me.launcher.tap(popup.getContentView().findViewById(R.id.msg_sendBtn));
        me.launcher.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        me.launcher.until("the own message at Karim's", 10000, () -> karim.heard(Chat.ACTION_FRIEND_CHAT, "In the shop till six") != null);
        me.launcher.until("the second call screen closed", 10000, () -> me.launcher.current() != second);

        nadia.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + nadia.utId + "-2").put("calT", 1));
        me.launcher.until("Nadia's second call", 10000, () -> me.launcher.current() != second && showsCaller("Nadia Rahman"));
        Activity third = me.launcher.current();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE);
        me.launcher.tap(third.findViewById(R.id.img_answer_call));
        TextView time = third.findViewById(R.id.chr_call_elapsed_time);
        me.launcher.until("the answered call's time running", 20000, () -> time.isShown() && time.getText().toString().matches("00:0[1-9]"));
        me.launcher.screenshot(third, "answered");
        me.launcher.tap(third.findViewById(R.id.img_reject_call));
        me.launcher.until("the third call ended", 10000, () -> me.launcher.current() != third);
    }

    /** Taps the call screen's quick message button and returns the list of messages it shows. */
    private ViewGroup quickMessages(Activity screen) throws Exception {
        me.launcher.tap(screen.findViewById(R.id.quick_chat_response));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup messages = popup.getContentView().findViewById(R.id.quickbusylistview);
        me.launcher.until("the quick messages", 10000, () -> messages.getChildCount() > 2);
        return messages;
    }

    /** Whether the ringtone plays (the platform player that RingtonePlayer holds). */
    private static boolean ringing() {
        try {
            java.lang.reflect.Field f = RingtonePlayer.class.getDeclaredField("mediaPlayer");
            f.setAccessible(true);
            MediaPlayer p = (MediaPlayer) f.get(RingtonePlayer.getInstance());
            return p != null && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the screen in front is the incoming call screen, attached to its window, naming this caller. */
    private boolean showsCaller(String name) {
        Activity a = me.launcher.current();
        if (a == null || !a.getClass().getSimpleName().equals("IncomingRingCallScreen"))
            return false;
        TextView caller = a.findViewById(R.id.tv_caller_name);
        return caller.isAttachedToWindow() && name.equals(caller.getText().toString());
    }
}
