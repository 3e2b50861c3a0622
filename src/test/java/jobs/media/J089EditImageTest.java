package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lantazo.ring.effect.ImageEffectActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J089: the image editor paints a red stroke across a blue picture, erases the stroke's left half
 * with the biggest brush, and saves the edited canvas in the picture's place: red where the stroke
 * stays, the blue picture again where it was erased. Colour filters and brightness can't run here:
 * they run RenderScript scripts whose compiled bitcode is not in the tree (their stand-ins refuse,
 * as a missing script does).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real pixels
public class J089EditImageTest {
    @Rule public SignedIn me = new SignedIn("J089");

    @Test
    public void paintAndEraseOnAPicture() throws Exception {
        File picture = new File(me.home.getFilesDir(), "beach.jpg");
        Bitmap blue = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            blue.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        me.home.startActivityForResult(new Intent(me.home, ImageEffectActivity.class).putExtra("image_path_for_effect", picture.getPath()), 4);
        Activity editor = me.launcher.untilShown(ImageEffectActivity.class.getName(), 10000);
        View canvas = editor.findViewById(R.id.imagePrev);
        me.launcher.until("the picture laid out", 10000, () -> canvas.getWidth() > 0 && canvas.getHeight() > 0);
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;   // the picture's middle
        editor.findViewById(R.id.paintEdit).performClick();
        editor.findViewById(R.id.color_0).performClick();   // the first swatch: red
        stroke(canvas, x - 80, x + 80, y);
        editor.findViewById(R.id.eraserEdit).performClick();
        ViewGroup brushes = editor.findViewById(R.id.color_brush_layout);
        brushes.getChildAt(brushes.getChildCount() - 1).performClick();   // the biggest brush
        stroke(canvas, x - 100, x, y);

        editor.findViewById(R.id.edit_image_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(picture.getPath(), shadowOf(editor).getResultIntent().getStringExtra("image_path_for_effect"));
        Bitmap saved = BitmapFactory.decodeFile(picture.getPath());   // the edited canvas, in place of the picture
        assertEquals(canvas.getWidth(), saved.getWidth());
        int painted = saved.getPixel((int) x + 40, (int) y), erased = saved.getPixel((int) x - 40, (int) y);
        assertTrue(Integer.toHexString(painted), Color.red(painted) > 200 && Color.green(painted) < 80 && Color.blue(painted) < 80);
        assertTrue(Integer.toHexString(erased), Color.red(erased) < 80 && Color.green(erased) < 80 && Color.blue(erased) > 200);
    }

    /** A finger drawn across the view from x0 to x1 at height y. */
    private static void stroke(View v, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y, 0));
    }
}
