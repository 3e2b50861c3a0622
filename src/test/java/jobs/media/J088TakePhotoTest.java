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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J088: the camera screen (the camera cell of the photo picker that the post composer opens)
 * opens the back camera (sensor mounted at 90 degrees, as on phones), steps the flash (Auto, On,
 * Off) and zooms on it, follows the tilt (held sideways), and saves the picture the capture button
 * takes, turned as held, handing its path back. The camera here is Robolectric's, which delivers
 * the picture the test gives it (Studio.PictureCamera). The camera screen has no filters of its
 * own (its effect strip is empty); the beauty / colour filters are the editor's (J089).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi", shadows = Studio.PictureCamera.class)
public class J088TakePhotoTest {
    @Rule public SignedIn me = new SignedIn("J088").first(jobs.feed.Routes::ownPost);

    @Test
    public void takeAPhoto() throws Exception {
        Other.allowLive();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensors = (SensorManager) me.home.getSystemService(Context.SENSOR_SERVICE);
        Sensor tilt = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(tilt);
        // the own profile's write box, its photo button, and in the photo picker the camera's cell
        shadowOf(me.home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's storage, where the photos go
        Activity profile = jobs.feed.Routes.ownProfile(me);
        me.launcher.until("the write box", 10000, () -> profile.findViewById(R.id.write_post_panel) != null && profile.findViewById(R.id.write_post_panel).isShown());
        me.launcher.tap(profile.findViewById(R.id.write_post_panel));
        me.launcher.tap(me.launcher.untilShown("com.lantazo.newsfeed.MyBookActivity", 10000).findViewById(R.id.status_camera_btn));
        Activity photos = me.launcher.untilShown("com.lantazo.ring.profile.ui.CustomImageGalleryActivityForFeed", 10000);
        android.view.ViewGroup grid = photos.findViewById(R.id.gridview);
        me.launcher.until("the camera's cell", 10000, () -> grid.getChildCount() > 0);
        me.launcher.tap(grid.getChildAt(0).findViewById(R.id.img));
        CameraActivity screen = me.launcher.untilShown(CameraActivity.class.getName(), 10000);
        me.launcher.until("the back camera open", 10000, () -> Studio.camera(screen) != null);
        Camera.Parameters camera = Studio.camera(screen).getParameters();
        ((ShadowCamera.ShadowParameters) Shadow.extract(camera)).setSupportedFlashModes("auto", "on", "off");
        camera.set("zoom-supported", "true");
        camera.set("max-zoom", "30");

        me.launcher.tap(screen.findViewById(R.id.flash_button));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, Studio.camera(screen).getParameters().getFlashMode());
        me.launcher.tap(screen.findViewById(R.id.flash_button));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Studio.camera(screen).getParameters().getFlashMode());
        CameraFragment.zoomSeekBar.setProgress(CameraFragment.zoomSeekBar.getMax() / 2);
        assertEquals(15, Studio.camera(screen).getParameters().getZoom());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(tilt).setValues(new float[]{9.7f, 0.4f, 0.8f}).build());
        Bitmap sensorPicture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        sensorPicture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Studio.PictureCamera.picture = jpeg.toByteArray();
        me.launcher.screenshot(screen);
        me.launcher.tap(screen.findViewById(R.id.capture_button));
        me.launcher.until("the camera closed", 10000, () -> me.launcher.current() == photos);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("path"));
        assertEquals(64, saved.getWidth());   // held sideways: the picture stays landscape (held upright, it stands: 48 x 64)
        assertEquals(48, saved.getHeight());
    }
}
