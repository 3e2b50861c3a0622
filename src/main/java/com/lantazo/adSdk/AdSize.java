package com.lantazo.adSdk;

/**
 * Size of a banner ad in dp. SMART_BANNER (full width, automatic height) and MEDIUM_RECTANGLE
 * (300x250) are the two named sizes the ad networks map to their own constants; any other size
 * is used as its width by height.
 */
public class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
