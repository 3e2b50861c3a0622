package com.lantazo.ring;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lantazo.ringagent";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ringIDAgent";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.1.3";
    public static final int APP_TYPE = 8;
    public static final String base64EncodedPublicKey = "YOUR_PUBLIC_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    public static final String facebookId = "YOUR_FACEBOOK_APP_ID";
    public static final int SURJOPAY_MODE = 1;
}
