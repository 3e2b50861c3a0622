package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lantazo.ring.camera.CameraActivity;
import com.lantazo.ring.camera.CameraFragment;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J088, the phone turned: the camera screen (from the photo picker's camera cell), turned sideways
 * while open, is made again with one camera view on the back camera, and its capture still saves
 * the picture and hands its path back.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = Studio.PictureCamera.class)
public class J088TurnCameraTest {
    @Rule public SignedIn me = new SignedIn("J088").first(jobs.feed.Routes::ownPost);

    @Test
    public void turnThePhoneOnTheCameraScreen() throws Exception {
        Other.allowLive();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(me.home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity profile = jobs.feed.Routes.ownProfile(me);
        me.launcher.until("the write box", 10000, () -> profile.findViewById(R.id.write_post_panel) != null && profile.findViewById(R.id.write_post_panel).isShown());
        me.launcher.tap(profile.findViewById(R.id.write_post_panel));
        me.launcher.tap(me.launcher.untilShown("com.lantazo.newsfeed.MyBookActivity", 10000).findViewById(R.id.status_camera_btn));
        Activity photos = me.launcher.untilShown("com.lantazo.ring.profile.ui.CustomImageGalleryActivityForFeed", 10000);
        android.view.ViewGroup grid = photos.findViewById(R.id.gridview);
        me.launcher.until("the camera's cell", 10000, () -> grid.getChildCount() > 0);
        me.launcher.tap(grid.getChildAt(0).findViewById(R.id.img));
        CameraActivity first = me.launcher.untilShown(CameraActivity.class.getName(), 10000);
        me.launcher.until("the back camera open", 10000, () -> Studio.camera(first) != null);

        CameraActivity screen = (CameraActivity) me.launcher.turn();
        me.launcher.until("the back camera open again", 10000, () -> Studio.camera(screen) != null);
        assertEquals("camera views", 1, screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CameraFragment).count());

        Bitmap sensorPicture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        sensorPicture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Studio.PictureCamera.picture = jpeg.toByteArray();
        me.launcher.screenshot(screen, "turned");
        screen.findViewById(R.id.capture_button).performClick();
        me.launcher.until("the picture handed back", 10000, screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(64, BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("path")).getWidth());
    }
}
