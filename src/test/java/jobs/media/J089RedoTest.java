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

import com.lantazo.ring.effect.ImageEffectActivity;
import com.lantazo.ringagent.R;

import java.io.File;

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
 * J089: in the image editor a red stroke across the picture's middle is undone, and a new stroke
 * is painted lower down; redo then has nothing to bring back (its toast says so), and the saved
 * picture keeps its middle free of the undone stroke.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J089RedoTest {
    @Rule public SignedIn me = new SignedIn("J089");

    @Test
    public void aNewStrokeLeavesNothingToRedo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery.take("IMG_0189.jpg", 320, 240);
        me.launcher.tap(me.home.findViewById(R.id.profile_image));
        Activity account = me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        me.launcher.tap(account.findViewById(R.id.editProfileImage));
        Activity crop = Gallery.pick(me.launcher);
        View edit = crop.findViewById(R.id.itemEdtImage);
        me.launcher.until("the photo under the crop frame", 10000, edit::isEnabled);
        me.launcher.tap(edit);
        ImageEffectActivity editor = me.launcher.untilShown(ImageEffectActivity.class.getName(), 10000);
        View canvas = editor.findViewById(R.id.imagePrev);
        me.launcher.until("the picture laid out", 10000, () -> canvas.getWidth() > 0 && canvas.getHeight() > 0);

        me.launcher.tap(editor.findViewById(R.id.paintEdit));
        me.launcher.tap(editor.findViewById(R.id.color_0));   // red
        Rect r = me.launcher.onScreen(canvas);
        stroke(canvas, r.left + 40, r.right - 40, r.centerY());
        me.launcher.tap(editor.findViewById(R.id.undo));
        stroke(canvas, r.left + 40, r.right - 40, r.top + r.height() * 3 / 4);
        me.launcher.tap(editor.findViewById(R.id.redo));
        me.launcher.screenshot(editor, "redone");
        assertEquals(editor.getString(R.string.redo_nothing), ShadowToast.getTextOfLatestToast());
        me.launcher.tap(editor.findViewById(R.id.edit_image_done));
        me.launcher.untilShown("com.lantazo.ring.multitouch.photosortr.PhotoSortrActivity", 10000);

        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("image_path_for_effect"));
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() * (r.centerY() - r.top) / r.height());
        assertTrue(Integer.toHexString(middle), Math.abs(Color.red(middle) - 40) + Math.abs(Color.green(middle) - 120) + Math.abs(Color.blue(middle) - 200) < 30);

        // edited again while the picture's folder is gone from storage: the edit can't be written, so the crop frame isn't told it was
        me.launcher.until("the edited photo under the crop frame", 10000, edit::isEnabled);
        me.launcher.tap(edit);
        ImageEffectActivity second = me.launcher.untilShown(ImageEffectActivity.class.getName(), 10000);
        View canvas2 = second.findViewById(R.id.imagePrev);
        me.launcher.until("the picture laid out", 10000, () -> canvas2.getWidth() > 0 && canvas2.getHeight() > 0);
        me.launcher.tap(second.findViewById(R.id.paintEdit));
        r = me.launcher.onScreen(canvas2);
        stroke(canvas2, r.left + 40, r.right - 40, r.centerY());
        File folder = new File(second.getIntent().getStringExtra("image_path_for_effect")).getParentFile();
        for (File f : folder.listFiles())
            f.delete();
        assertTrue(folder.delete());
        me.launcher.tap(second.findViewById(R.id.edit_image_done));
        me.launcher.untilShown("com.lantazo.ring.multitouch.photosortr.PhotoSortrActivity", 10000);
        assertNotEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals(second.getString(R.string.failed_to_add_effect), ShadowToast.getTextOfLatestToast());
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
