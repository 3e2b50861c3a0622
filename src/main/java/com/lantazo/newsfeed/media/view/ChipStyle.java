/*
 * Holds chip styling values: a text size, a chip color and a text color. They are fixed in the
 * constructor and have no setters.
 */
package com.lantazo.newsfeed.media.view;

public class ChipStyle {

    private float chipTextSize;
    private int textColor, chipColor;

    public ChipStyle() {
        chipTextSize = 18;
        chipColor = 0xFFF47727;
        textColor = 0xFFFFFFFF;
    }

    public int getChipColor() {
        return chipColor;
    }

    public float getChipTextSize() {
        return chipTextSize;
    }

    public int getTextColor() {
        return textColor;
    }

}
