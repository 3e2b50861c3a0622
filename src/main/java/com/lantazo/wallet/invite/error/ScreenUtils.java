package com.lantazo.wallet.invite.error;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.invite.model.InviteBannerItem;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen and sharing helpers for the invitation banners: sizes, rendering a banner to a PNG file,
 * and handing a banner's link to the app the user picked.
 */
public class ScreenUtils {
    private static final String TAG = "ScreenUtils";

    public static int getScreenWidthInDPs(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * Disabled buttons are dimmed to 40% alpha, and enabled ones are restored to full opacity.
     */
    public static void enableDisableButton(Button button, boolean isEnable) {
        button.setEnabled(isEnable);
        button.setClickable(isEnable);
        button.setAlpha(isEnable ? 1.0f : .4f);
    }

    /**
     * The web profile link that shows the banner's uploaded image as its preview.
     */
    public static String getShareUrl(InviteBannerItem banner) {
        String shareUrl = ServerUrls.getWebUrl() + "ringProfile?ogImgUrls="
                + ShareHelper.urlEncode(TAG, banner.getFullBannerURL())
                + "&pType=" + banner.getProfileType()
                + "&uId=" + banner.getMainID();
        ShareHelper.debugLog(TAG, "shareUrl: " + shareUrl);
        return shareUrl;
    }

    /**
     * Sends the link as plain text to the one activity the user picked.
     */
    public static void shareUrl(Activity activity, String packageName, String className, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setClassName(packageName, className);
        activity.startActivity(intent);
    }

    /**
     * The view must have been laid out: a zero width or height throws.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } finally {
            fileOutputStream.close();
        }
    }
}
