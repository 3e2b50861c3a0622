package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.voicecall.IncomingRingCallScreen;
import com.lantazo.voicecall.RingIncomingCallService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J065, video from the call bubble: a friend's voice call is answered, the call screen is
 * minimized to the floating call bubble, and the bubble's video button turns the user's own video
 * on, shown in the bubble.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J065BubbleVideoTest {
    private final SignedIn me = new SignedIn("J065V");
    private Friend nadia;

    @After
    public void stop() throws Exception {
        me.stop(nadia);
    }

    @Test
    public void videoFromTheBubbleOfAVoiceCall() throws Exception {
        me.signIn();
        nadia = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RingIncomingCallService> service = Robolectric.buildService(RingIncomingCallService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingIncomingCallService.class),
                service.get().onBind(null));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        nadia.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + nadia.utId).put("calT", 1));
        Activity screen = me.launcher.untilShown(IncomingRingCallScreen.class.getName(), 10000);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA);
        me.launcher.tap(screen.findViewById(R.id.img_answer_call));
        TextView time = screen.findViewById(R.id.chr_call_elapsed_time);
        me.launcher.until("the answered call's time running", 20000, () -> time.isShown() && time.getText().toString().matches("00:0[1-9]"));

        ShadowSettings.setCanDrawOverlays(true);
        me.launcher.tap(screen.findViewById(R.id.img_minimize_screen));
        me.launcher.until("the call bubble", 5000, () -> bubble() != null);
        me.launcher.tap(bubble().findViewById(R.id.call_mini_video_on_off_button));
        ViewGroup own = bubble().findViewById(R.id.own_video_view);
        me.launcher.until("the own video in the bubble", 5000, () -> own.isShown() && own.getChildCount() == 1);
        assertEquals(View.VISIBLE, bubble().findViewById(R.id.call_mini_camera_switch_button).getVisibility());
        me.launcher.tap(bubble().findViewById(R.id.call_mini_end_button));
        me.launcher.until("the bubble gone", 5000, () -> bubble() == null);
    }

    /** The call bubble among the windows the app added. */
    private static View bubble() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.call_mini_video_on_off_button) != null)
                return v;
        return null;
    }
}
