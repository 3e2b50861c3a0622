package com.lantazo.studio.utilities;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.ring.App;

/**
 * Keys of the studio frame and audio lists sent by the sticker-market server, the audio file
 * extension, and the image helper of the frame picker.
 */
public class StudioUtils {
    public static String audioExtension = ".mp3";

    public static String idKey = "id";
    public static String nameKey = "name";
    public static String ttlKey = "ttl";
    public static String durationKey = "duration";
    public static String weightKey = "weight";
    public static String updateTimeKey = "ut";
    public static String demoKey = "isDemo";
    public static String liveKey = "isLive";

    public static String audioTemplatesKey = "audioTemplates";
    public static String audioKey = "audioList";
    public static String frameArrayKey = "frameList";
    public static String frameKey = "frames";
    public static String deleteKey = "deleted";

    /**
     * Loads the image at url into the (circular) image view; the source is cached on disk.
     */
    public static void loadCircleImage(String url, ImageView imageView) {
        Glide.with(App.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }
}
