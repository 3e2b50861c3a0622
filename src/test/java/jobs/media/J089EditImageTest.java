package jobs.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lantazo.ring.effect.ImageEffectActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J089: the image editor makes a RenderScript context as it opens, which its filters and
 * brightness run on. This host has no RenderScript runtime (the support library's stand-in fails
 * to make one, as the library does on a device without it), so the editor does what the app does
 * there: it tells that the effect could not be added and closes, leaving the picture as it was.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J089EditImageTest {
    @Rule public SignedIn me = new SignedIn("J089");

    @Test
    public void theEditorNeedsRenderScript() throws Exception {
        File picture = new File(me.home.getFilesDir(), "beach.jpg");
        Bitmap blue = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            blue.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        byte[] before = Files.readAllBytes(picture.toPath());
        me.home.startActivityForResult(new Intent(me.home, ImageEffectActivity.class).putExtra("image_path_for_effect", picture.getPath()), 4);
        me.launcher.until("the editor opened and closed again", 10000, () -> me.launcher.shown.contains(ImageEffectActivity.class.getName())
                && me.launcher.current() == me.home);
        assertEquals(me.home.getString(R.string.failed_to_add_effect), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, Files.readAllBytes(picture.toPath()));
    }
}
