/*
 * Integer codes naming ad formats, in the int form taken by AdScheduler.setAdType and
 * RingIdAd.setAdType; values skip 2 to 5 and 7, and NONE is -1.
 */
package com.lantazo.adSdk.adtypes;

public class AdType {
    public static final int BANNER = 0;
    public static final int INTERSTITIAL = 1;
    public static final int VIDEO_INSTREAM = 6;
    public static final int APP_INSTALL = 8;
    public static final int IN_FEED = 9;
    public static final int IN_ARTICLE = 10;
    public static final int REWARDED_VIDEO_AD = 11;
    public static final int VIRAL_POST_BANNER_AD = 12;
    public static final int DAILY_CHECKIN_REWARDED_VIDEO_AD = 13;
    public static final int INTERSTITIAL_VIDEO = 14;
    public static final int NONE = -1;
}
