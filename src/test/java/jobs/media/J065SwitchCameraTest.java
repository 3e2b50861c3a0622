package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.hardware.Camera;

import com.lantazo.ringagent.R;
import com.lantazo.voicecall.OutgoingRingCallScreen;
import com.lantazo.voicecall.RingOutgoingCallService;
import com.lantazo.voicecall.render.CameraManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J065, switch camera: a video call, started by the chat's video button in the conversation with
 * another account, starts with the user's own front camera; the call screen's
 * switch-camera button turns it to the back camera, which the call then opens (the device here has
 * one of each, as Robolectric's camera).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J065SwitchCameraTest {
    @Rule public SignedIn me = new SignedIn("J065b");

    @Test
    public void switchToTheBackCamera() throws Exception {
        Other.framesByClock();
        Application app = RuntimeEnvironment.getApplication();
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        try (Other nadia = Other.join(me.server, "Nadia Rahman")) {
            ServiceController<RingOutgoingCallService> service = Robolectric.buildService(RingOutgoingCallService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingOutgoingCallService.class),
                    service.get().onBind(null));
            Other.allowLive();
            me.launcher.tap(J065InCallControlsTest.chatWith(me, nadia).findViewById(R.id.chat_video_friend));
            Activity screen = me.launcher.untilShown(OutgoingRingCallScreen.class.getName(), 10000);
            service.withIntent(J065InCallControlsTest.callIntent()).startCommand(0, 1);
            me.launcher.run(500);
            // the own video runs on the front camera (camera ids here are the facings)
            assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, CameraManager.getInstance().getCurrentCameraId());
            assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

            me.launcher.tap(screen.findViewById(R.id.img_switch_camera));
            me.launcher.until("the back camera", 5000,
                    () -> CameraManager.getInstance().getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK);
            assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        }
    }
}
