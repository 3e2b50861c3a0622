package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.OutgoingRingCallScreen;
import com.lantazo.voicecall.RingOutgoingCallService;
import com.lantazo.voicecall.audio.CallAudioManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.Launcher;
import start.SignedIn;

/**
 * J065: the controls of a call, joined up to the native call library (whose stand-in connects
 * nowhere, so the call stays at "calling"). The user calls from the conversation with another
 * account (the chat's call button); the call screen's speaker button turns the
 * loudspeaker on, its mute button mutes the microphone, and minimizing the screen (overlays
 * allowed) puts the floating call bubble with the callee's name over other apps, whose microphone
 * button unmutes again.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J065InCallControlsTest {
    @Rule public SignedIn me = new SignedIn("J065");

    @Test
    public void speakerMuteAndBubble() throws Exception {
        Other.framesByClock();
        Application app = RuntimeEnvironment.getApplication();
        try (Other nadia = Other.join(me.server, "Nadia Rahman")) {
            // the system's part: the call screen's service, bound and started as the screen asks
            ServiceController<RingOutgoingCallService> service = Robolectric.buildService(RingOutgoingCallService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingOutgoingCallService.class),
                    service.get().onBind(null));
            Other.allowLive();
            me.launcher.tap(chatWith(me, nadia).findViewById(R.id.chat_call_friend));
            Activity screen = me.launcher.untilShown(OutgoingRingCallScreen.class.getName(), 10000);
            service.withIntent(callIntent()).startCommand(0, 1);
            me.launcher.run(1000);

            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            assertFalse(audio.isSpeakerphoneOn());
            me.launcher.tap(screen.findViewById(R.id.img_loud_speaker));
            me.launcher.until("the loudspeaker on", 5000, audio::isSpeakerphoneOn);
            me.launcher.tap(screen.findViewById(R.id.img_mute_on_off));
            assertTrue(CallAudioManager.getInstance().isMute());

            ShadowSettings.setCanDrawOverlays(true);
            me.launcher.tap(screen.findViewById(R.id.img_minimize_screen));
            me.launcher.until("the call bubble", 5000, () -> bubble() != null);
            assertTrue(screen.isFinishing() || screen.isDestroyed());
            assertEquals("Nadia Rahman", ((TextView) bubble().findViewById(R.id.friendName)).getText().toString());
            me.launcher.tap(bubble().findViewById(R.id.call_mini_microphone_on_off_button));
            assertFalse(CallAudioManager.getInstance().isMute());
        }
    }

    /** Nadia writes, and the user opens the conversation with her from Home's chat tab. */
    static Activity chatWith(SignedIn me, Other nadia) throws Exception {
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        nadia.call(175, new JSONObject().put("futId", myId).put("fsvcutId", 0).put("svcutId", 0));
        long now = System.currentTimeMillis();
        nadia.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", nadia.utId).put("futId", myId).put("mId", now + "-" + nadia.utId)
                .put("mt", 2).put("tout", 0).put("msg", "Please call me").put("md", now).put("scrt", false).put("edt", false));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) me.home.findViewById(R.id.tabLayout)).getChildAt(0);
        me.launcher.tap(tabs.getChildAt(1));
        me.launcher.until("the conversation", 10000, () -> row(me, "Nadia Rahman") != null);
        me.launcher.tap(row(me, "Nadia Rahman"));
        return me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
    }

    /** The chat tab's row that shows this text (null until shown). */
    private static View row(SignedIn me, String text) {
        View list = me.home.findViewById(R.id.chat_log_recy_view);
        for (int i = 0; list instanceof ViewGroup && i < ((ViewGroup) list).getChildCount(); i++)
            if (Other.texts(((ViewGroup) list).getChildAt(i)).contains(text))
                return ((ViewGroup) list).getChildAt(i);
        return null;
    }

    /** The call screen's start of its service (the one with the call's details); the other starts so far are passed. */
    static Intent callIntent() {
        Intent call = null;
        for (Intent i; (i = Launcher.nextAppService()) != null; )
            if (call == null && i.getComponent() != null && RingOutgoingCallService.class.getName().equals(i.getComponent().getClassName())
                    && i.getExtras() != null)
                call = i;
        return call;
    }

    /** The call bubble among the windows the app added. */
    private static View bubble() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.call_mini_microphone_on_off_button) != null)
                return v;
        return null;
    }
}
