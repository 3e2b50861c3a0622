// Stand-in for com.facebook.ads.AdSize (Facebook Audience Network), which no registry serves: a banner
// size in dp (width -1 = full width).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
