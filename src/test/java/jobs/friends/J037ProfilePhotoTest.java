package jobs.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lantazo.ring.multitouch.photosortr.PhotoSortrView;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J037: the picture on Home's bar opens the user's account (UserAccountActivity); its edit button
 * opens the app's gallery of the device's photos (files that open as no picture drop out of it),
 * where one photo is chosen; it is placed under the crop frame (PhotoSortrActivity) and sent:
 * uploaded to the image server (ImageUploadHandler), then made the profile picture (63). The app
 * keeps the server's path as its picture, others get it with the profile (95), and the image
 * server gives the photo back from there.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J037ProfilePhotoTest {
    @Rule
    public SignedIn me = new SignedIn("J037");

    @Test
    public void pickCropAndUploadAProfilePicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int i = 2; i <= 4; i++)   // three files on the phone that are no pictures, before the photo
            java.nio.file.Files.write(Gallery.take("IMG_000" + i + ".jpg", 8, 8).toPath(), "no picture".getBytes());
        Gallery.take("IMG_0001.jpg", 160, 120);
        long myUtId = UserHelper.getInstance(me.home).getUserTableId();
        me.launcher.tap(me.home.findViewById(R.id.profile_image));
        Activity account = me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        me.launcher.tap(account.findViewById(R.id.editProfileImage));
        // the files that open as no picture leave the gallery; the photo stays, shown
        android.view.ViewGroup cells = me.launcher.untilShown("com.lantazo.ring.profile.ui.CustomImageGalleryActivityForFeed", 10000).findViewById(R.id.gridview);
        me.launcher.until("the photo alone after the camera's cell", 15000, () -> cells.getChildCount() == 2
                && ((android.widget.ImageView) cells.getChildAt(1).findViewById(R.id.img)).getDrawable() instanceof android.graphics.drawable.TransitionDrawable);
        Activity crop = Gallery.pick(me.launcher);
        PhotoSortrView frame = crop.findViewById(R.id.photoSorter);
        me.launcher.until("the photo under the crop frame", 10000,
                () -> crop.findViewById(R.id.capture).isEnabled() && frame.getZoneRectangle() != null);
        me.launcher.screenshot(crop);
        me.launcher.tap(crop.findViewById(R.id.capture));
        me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        me.launcher.until("the new picture kept as the user's", 30000,
                () -> UserHelper.getInstance(me.home).getUserProfile().getImagePathWithOutPrefix() != null
                        && !UserHelper.getInstance(me.home).getUserProfile().getImagePathWithOutPrefix().isEmpty());

        String mine = UserHelper.getInstance(me.home).getUserProfile().getImagePathWithOutPrefix();
        try (Peer karim = Peer.join(me.server, "Karim Uddin")) {
            assertEquals(mine, karim.call(95, new JSONObject().put("utId", myUtId)).getJSONObject("userDetails").getString("prIm"));
        }
        try (InputStream in = new URL(me.server.baseUrl() + "imsres/" + mine).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(160, served.getWidth());
            assertEquals(120, served.getHeight());
        }
    }
}
