package jobs.chat;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.voicecall.RingIncomingCallService;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J064, answer with voice only: a friend's video call rings with the user's own camera preview;
 * the user slides the "answer with voice only" handle: the call is answered, and the own preview
 * is gone, the caller's photo shown instead.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J064AnswerWithVoiceOnlyTest {
    @Rule public SignedIn me = new SignedIn("J064b");

    @Test
    public void slideToAnswerWithVoiceOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE);
        try (Friend nadia = Friend.join(me.server, "Nadia Rahman")) {
            long myId = UserHelper.getInstance(me.home).getUserTableId();
            ServiceController<RingIncomingCallService> service = Robolectric.buildService(RingIncomingCallService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingIncomingCallService.class),
                    service.get().onBind(null));
            nadia.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + nadia.utId).put("calT", 2));
            me.launcher.until("Nadia's video call", 10000, () -> {
                Activity a = me.launcher.current();
                return a != null && a.getClass().getSimpleName().equals("IncomingRingCallScreen")
                        && ((TextView) a.findViewById(R.id.tv_caller_name)).getText().toString().equals("Nadia Rahman");
            });
            Activity screen = me.launcher.current();
            View preview = screen.findViewById(R.id.largeVideoRenderLayoutIncoming);
            me.launcher.until("the own camera preview", 10000, preview::isShown);
            View handle = screen.findViewById(R.id.img_answer_with_voice_only);
            Rect r = me.launcher.onScreen(handle);
            me.launcher.swipe(handle, r.exactCenterX(), r.exactCenterY(),
                    screen.getWindow().getDecorView().getWidth() - 10, r.exactCenterY());
            TextView time = screen.findViewById(R.id.chr_call_elapsed_time);
            me.launcher.until("the answered call's time running", 20000, () -> time.isShown() && time.getText().toString().matches("00:0[1-9]"));
            me.launcher.screenshot(screen, "answered with voice only");
            assertFalse("the own camera preview after answering with voice only", preview.isShown());
            me.launcher.until("the caller's photo", 5000, () -> screen.findViewById(R.id.img_callee_profile_photo).isShown());
            me.launcher.tap(screen.findViewById(R.id.img_reject_call));
            me.launcher.until("the call ended", 10000, () -> me.launcher.current() != screen);
        }
    }
}
