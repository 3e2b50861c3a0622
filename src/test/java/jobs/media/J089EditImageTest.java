package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lantazo.ring.effect.ImageEffectActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jobs.friends.Gallery;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J089: a photo chosen for one's profile picture goes under the crop frame, whose edit button opens
 * the image editor. A colour filter from its strip runs (the RenderScript stand-in runs the filter
 * through FilterManager and leaves the picture as it was) and the editor stays open; a red stroke
 * painted across the picture's middle, less the part the eraser (its largest size) takes off again,
 * is saved in the photo's place, in the picture's proportions, and the crop frame gets it back.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J089EditImageTest {
    @Rule public SignedIn me = new SignedIn("J089");

    @Test
    public void filterPaintAndSaveAPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery.take("IMG_0089.jpg", 320, 240);
        me.launcher.tap(me.home.findViewById(R.id.profile_image));
        Activity account = me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        me.launcher.tap(account.findViewById(R.id.editProfileImage));
        Activity crop = Gallery.pick(me.launcher);
        View edit = crop.findViewById(R.id.itemEdtImage);
        me.launcher.until("the photo under the crop frame", 10000, edit::isEnabled);
        me.launcher.tap(edit);

        ImageEffectActivity editor = me.launcher.untilShown(ImageEffectActivity.class.getName(), 10000);
        BitmapFactory.Options picture = new BitmapFactory.Options();
        picture.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(editor.getIntent().getStringExtra("image_path_for_effect"), picture);
        View canvas = editor.findViewById(R.id.imagePrev);
        me.launcher.until("the picture laid out", 10000, () -> canvas.getWidth() > 0 && canvas.getHeight() > 0);
        me.launcher.tap(editor.findViewById(R.id.imageEdit));
        ViewGroup filters = editor.findViewById(R.id.containerOfEffectsView);
        me.launcher.until("the filters' pictures", 10000, () -> filters.getChildCount() == 8);
        me.launcher.tap(filters.getChildAt(3));
        me.launcher.screenshot(editor, "filter");
        assertEquals(editor, me.launcher.current());
        assertNotEquals(editor.getString(R.string.failed_to_add_effect), ShadowToast.getTextOfLatestToast());

        me.launcher.tap(editor.findViewById(R.id.paintEdit));
        me.launcher.tap(editor.findViewById(R.id.color_0));   // red
        Rect r = me.launcher.onScreen(canvas);
        stroke(canvas, r.left + 40, r.right - 40, r.centerY());
        me.launcher.screenshot(editor, "painted");
        // the eraser, at its largest size, takes the stroke off the picture's left quarter
        me.launcher.tap(editor.findViewById(R.id.eraserEdit));
        ViewGroup sizes = editor.findViewById(R.id.effect_view_add_layout).findViewById(R.id.color_brush_layout);
        me.launcher.screenshot(editor, "eraser");
        me.launcher.tap(sizes.getChildAt(sizes.getChildCount() - 1));
        r = me.launcher.onScreen(canvas);
        stroke(canvas, r.left + 10, r.left + r.width() / 3, r.centerY());
        me.launcher.screenshot(editor, "erased");
        me.launcher.tap(editor.findViewById(R.id.edit_image_done));
        me.launcher.untilShown("com.lantazo.ring.multitouch.photosortr.PhotoSortrActivity", 10000);

        String edited = shadowOf(editor).getResultIntent().getStringExtra("image_path_for_effect");   // the photo's copy that the crop frame shows
        Bitmap saved = BitmapFactory.decodeFile(edited);   // the edited canvas, in the picture's proportions
        assertEquals(saved.getWidth() + "x" + saved.getHeight(), picture.outWidth * saved.getHeight(), picture.outHeight * saved.getWidth(), picture.outWidth);
        int y = saved.getHeight() * (r.centerY() - r.top) / r.height();
        int painted = saved.getPixel(saved.getWidth() / 2, y), above = saved.getPixel(saved.getWidth() / 2, y / 3), erased = saved.getPixel(saved.getWidth() / 4, y);
        assertTrue(Integer.toHexString(painted), Color.red(painted) > 200 && Color.green(painted) < 80 && Color.blue(painted) < 80);
        assertTrue(Integer.toHexString(above), Math.abs(Color.red(above) - 40) + Math.abs(Color.green(above) - 120) + Math.abs(Color.blue(above) - 200) < 30);
        assertTrue(Integer.toHexString(erased), Math.abs(Color.red(erased) - 40) + Math.abs(Color.green(erased) - 120) + Math.abs(Color.blue(erased) - 200) < 30);
    }

    /** A finger drawn across the screen from x0 to x1 at height y, over the view. */
    private void stroke(View v, float x0, float x1, float y) throws Exception {
        View root = v.getRootView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x0 + (x1 - x0) * Math.min(i, 10) / 10, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
            me.launcher.step();
        }
    }
}
