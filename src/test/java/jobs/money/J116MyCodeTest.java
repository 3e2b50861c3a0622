package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lantazo.ringMarketPlace.presentation.MyCodeActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J116 (show my QR): the agent's own code screen shows a QR code that reads as the user's ID, which
 * a buyer's scanner reads. Scanning itself needs a camera, which this machine does not have.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J116MyCodeTest {
    @Rule
    public SignedIn me = new SignedIn("J116");

    @Test
    public void myCodeReadsAsMyId() throws Exception {
        // as the agent dashboard's QR card opens it
        MyCodeActivity.startActivity(me.home);
        Activity code = me.launcher.untilShown(MyCodeActivity.class.getName(), 10000);
        ImageView image = code.findViewById(R.id.barcode_iv);
        me.launcher.until("the QR code", 10000, () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(me.ringId.substring(me.ringId.length() - 8), read);
    }
}
