/*
 * Measures text for the scrolling text columns with one shared Paint. It caches each character's
 * width and keeps the line height and ascent taken from the font metrics. refreshMetrics clears
 * the cache, so widths measured with an earlier paint setup are dropped and measured again.
 */
package com.lantazo.live.ui.customviews.scrollingtextview;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

public class ScrollingTextMeasurer {
    private final Paint paint;
    private final Map<Character, Float> widthCache = new HashMap<Character, Float>(256);

    private float textHeight;
    private float ascent;

    ScrollingTextMeasurer(Paint paint) {
        this.paint = paint;
        refreshMetrics();
    }

    float getAscent() {
        return ascent;
    }

    float getTextHeight() {
        return textHeight;
    }

    /**
     * The null character marks an empty column and measures zero, so a column targeted at it
     * shrinks to nothing.
     */
    float measureChar(char c) {
        if (c == Character.MIN_VALUE) {
            return 0;
        }

        // use cached value to avoid JNI calls for each measureText()
        if (widthCache.containsKey(c)) {
            return widthCache.get(c);
        }

        float w = paint.measureText(Character.toString(c));
        widthCache.put(c, w);
        return w;
    }

    void refreshMetrics() {
        widthCache.clear();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Font top is negative (above the baseline), so the height spans top to bottom and the
        // ascent is top's positive distance.
        textHeight = fm.bottom - fm.top;
        ascent = -fm.top;
    }

}
