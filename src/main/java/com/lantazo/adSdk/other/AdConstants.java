/*
 * Holds shared constants for the ad code: intent extra keys, request variable names, the XML tag
 * names the VAST parsers match, the local video folder and the ad server request URL. It also
 * keeps one process-wide flag, read and written across threads, that marks whether a batch of
 * video downloads is running.
 */
package com.lantazo.adSdk.other;

import android.os.Environment;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdConstants {
    public static final String BIGDATA_SERVER_URL = "http://203.0.113.10:8080/AdServer/AdEngineServlet";

    public static final int CALLBACK_ACTION_NUMBER = 1080;

    public static final String INTENT_VALUE_IS_COMPLETE = "i_v_i_complete";
    public static final String INTENT_VALUE_ELLAPSED_TIME = "i_v_e_time";
    public static final String INTENT_VALUE_VASTMODEL = "i_vm";
    public static final int MEDIA_ORIENTATION_PORTRAIT = 0;
    public static final int MEDIA_ORIENTATION_LANDSCAPE = 1;

    // variables
    public static final String VAR_DURATION = "duration";
    public static final String VAR_ORIENTATION = "orientation";
    public static final String VAR_URL = "url";
    public static final String VAR_TITLE = "ttl";
    public static final String VAR_REDIRECT_URL = "rdrctURL";
    public static final String VAR_SECRET_KEY = "secKey";
    public static final String VAR_AD_ID = "adId";
    public static final String VAR_CAMPAIGN_ID = "campaignId";

    // for downloading
    public static final String AD_VIDEO_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath() + "/App_Media/App_ad";

    public static final String VIDEO_FILE_EXTENSION = ".mp4";

    /**
     * Atomic so that the background download thread and callers on other threads see each other's
     * writes. AdPreloader sets it true before starting a batch and false when the batch ends or
     * fails.
     */
    private static AtomicBoolean sVideoDownloading = new AtomicBoolean(false);

    public static boolean isVideoDownloading() {
        return sVideoDownloading.get();
    }

    public static void setVideoDownloadingState(boolean videoDownloading) {
        sVideoDownloading.set(videoDownloading);
    }

    /**
     * XML tags keys
     */
    public static class XmlTag {
        public static final String AD_TITLE = "AdTitle";
        public static final String AD_RATE = "AdRate";
        public static final String AD_THUMB_URL = "AdThumbURL";
        public static final String AD_TRACKING = "Tracking";
        public static final String URL = "URL";
        public static final String AD_ID = "AdID";
        public static final String AD_CAMPAIGN_ID = "AdCampaignID";
        public static final String AD_ORIENTATION = "AdOrientation";
        public static final String AD_MEDIA_FILE = "MediaFile";
        public static final String AD_CALLBACK_URL = "AdCallBackUrl";
        public static final String AD_DURATION = "Duration";
        public static final String AD_CLICK_THROUGH = "ClickThrough";
        public static final String AD_IMPRESSION = "Impression";

    }

    // page size and offset are fixed in the request
    public static String getAdServerURl(long utId, int pageSize, int offset) {
        return "http://ads.adserver.example/v2/www/delivery/fc.php?script=bannerTypeHtml:vastInlineBannerTypeHtmlExtension:vastInlineHtmlExtension&format=vast&nz=1&zones=pre-roll%3D10&utid=" + utId + "&pagesize=20&offset=0";
    }

    public AdConstants() {
    }
}
