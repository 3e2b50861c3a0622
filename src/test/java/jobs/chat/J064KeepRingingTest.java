package jobs.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.widget.PopupWindow;

import com.lantazo.ringagent.R;
import com.lantazo.voicecall.IncomingRingCallScreen;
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
 * J064, a written message not sent: the user writes an own quick message, taps send, then backs
 * out of the question that follows and closes the quick messages: the call, still there, rings
 * again.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J064KeepRingingTest {
    private final SignedIn me = new SignedIn("J064K");
    private Friend nadia;

    @After
    public void stop() throws Exception {
        me.stop(nadia);
    }

    @Test
    public void ringsAgainWhenTheMessageIsNotSent() throws Exception {
        me.signIn();
        nadia = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RingIncomingCallService> service = Robolectric.buildService(RingIncomingCallService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingIncomingCallService.class),
                service.get().onBind(null));
        nadia.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + nadia.utId).put("calT", 1));
        Activity screen = me.launcher.untilShown(IncomingRingCallScreen.class.getName(), 10000);
        me.launcher.until("the call ringing", 10000, J064KeepRingingTest::ringing);

        me.launcher.tap(screen.findViewById(R.id.quick_chat_response));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        String[] ready = screen.getResources().getStringArray(R.array.busymsgarray);
        me.launcher.until("the quick messages", 10000, () -> Screen.find(popup.getContentView(), ready[ready.length - 2]) != null);
        me.launcher.tap(Screen.find(popup.getContentView(), ready[ready.length - 2]));
        me.launcher.type(popup.getContentView().findViewById(R.id.custom_edittext), "In the shop till six");
        me.launcher.tap(popup.getContentView().findViewById(R.id.msg_sendBtn));
        // back out of the question, then close the quick messages (a touch outside them)
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        me.launcher.run(500);
        popup.dismiss();
        me.launcher.until("the call ringing again", 10000, () -> ringing() && me.launcher.current() == screen);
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
}
