package com.lantazo.live.ui.customviews.scrollingtextview;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Map;

// Represents one column of characters.
public class ScrollingTextColumn {
    /**
     * Shared list of scrollable characters; indexMap gives each character's position in it.
     */
    private final char[] characters;

    // {character : index in characters} mapping
    private final Map<Character, Integer> indexMap;

    private final ScrollingTextMeasurer measurer;

    /**
     * Positions in characters, or -1 (current) and -2 (target) when the character is not in the
     * list.
     */
    private int currentIndex;
    private int targetIndex;

    private char currentChar = Character.MIN_VALUE;
    private char targetChar = Character.MIN_VALUE;

    /**
     * Offset at which the current character was last drawn; setTarget moves it into previousOffset
     * so an interrupted scroll continues from where it stopped.
     */
    private float lastDrawY;
    private float previousOffset;
    private float width;
    private float startWidth;
    private float targetWidth;
    /**
     * Larger of the start and target width while animating; commitWidth resets it to the current
     * width.
     */
    private float maxWidth;

    // what is actually drawn
    private int drawIndex;
    private float offsetY;

    private int direction;
    private float stepSize;

    ScrollingTextColumn(char[] characters, Map<Character, Integer> indexMap, ScrollingTextMeasurer measurer) {
        this.characters = characters;
        this.indexMap = indexMap;
        this.measurer = measurer;
    }

    /**
     * Returns false when nothing is drawn: the index is outside the list and is not the matching
     * off-list marker.
     */
    private boolean drawCharAt(Canvas canvas, Paint paint, char[] characters, int drawIndex, float offsetY) {
        if (drawIndex >= 0 && drawIndex < characters.length) {
            // draw using the character array
            canvas.drawText(characters, drawIndex, 1, 0, offsetY, paint);
            return true;
        }

        // Checking currentIndex stops drawIndex - 1 from row 0 being read as the off-list current
        // character.
        if (currentIndex == -1 && drawIndex == -1) {
            // current character is not in characters
            canvas.drawText(Character.toString(currentChar), 0, 1, 0, offsetY, paint);
            return true;
        }

        // Reached when scrolling from an off-list current character toward an off-list target:
        // current -1, target -2 gives direction -1 and drawIndex -2 after one step.
        if (targetIndex == -2 && drawIndex == -2) {
            // target character is not in characters
            canvas.drawText(Character.toString(targetChar), 0, 1, 0, offsetY, paint);
            return true;
        }
        return false;
    }

    private void updateIndices() {
        currentIndex = indexMap.containsKey(currentChar) ? indexMap.get(currentChar) : -1;

        // -1 and -2 mark a current or target character that is not in characters
        targetIndex = indexMap.containsKey(targetChar) ? indexMap.get(targetChar) : -2;
    }

    /**
     * Draws the row at drawIndex plus the rows one text height above and below, so incoming and
     * outgoing characters show mid-scroll.
     */
    void draw(Canvas canvas, Paint paint) {
        // draw current character
        if (drawCharAt(canvas, paint, characters, drawIndex, offsetY)) {
            // currentChar follows what is visible, so a new target starts from the shown
            // character.
            if (drawIndex >= 0) {
                currentChar = characters[drawIndex];
            } else if (drawIndex == -2) {
                currentChar = targetChar; // currentChar is not handled in indexMap
            }
            lastDrawY = offsetY;
        }

        // draw character at drawIndex + 1
        drawCharAt(canvas, paint, characters, drawIndex + 1, offsetY - stepSize);

        // draw character at drawIndex - 1
        drawCharAt(canvas, paint, characters, drawIndex - 1, offsetY + stepSize);
    }

    char getCurrentChar() {
        return currentChar;
    }

    float getWidth() {
        return width;
    }

    float getMaxWidth() {
        return maxWidth;
    }

    char getTargetChar() {
        return targetChar;
    }

    void commitWidth() {
        maxWidth = width;
    }

    /**
     * value is the animation fraction, 1.0 meaning finished.
     */
    void animate(float value) {
        if (value == 1.0f) {
            // animation finished: the target becomes the current character
            currentChar = targetChar;
            lastDrawY = 0;
            previousOffset = 0;
        }

        float textHeight = measurer.getTextHeight();
        // textHeight cancels out; progress is rows travelled. Current 2, target 7, value 0.5 gives
        // 2.5: drawIndex 2 + 2 * direction, plus half a row of offset.
        float progress = Math.abs(targetIndex - currentIndex) * textHeight * value / textHeight;

        // Calculate step for diffs, so we know which chars to draw when v changes if currentIndex != targetIndex
        int diff = (int) progress;
        int step = diff * direction;

        // The offset left by an interrupted scroll fades linearly to 0 as value reaches 1.
        offsetY = previousOffset * (1 - value) + (progress - diff) * textHeight * direction;
        drawIndex = currentIndex + step;
        stepSize = textHeight;

        width = startWidth + value * (targetWidth - startWidth);
    }

    /**
     * updateIndices must run after targetChar is set, and before direction is worked out.
     */
    void setTarget(char target) {
        targetChar = target;
        startWidth = width;
        targetWidth = measurer.measureChar(target);
        maxWidth = Math.max(startWidth, targetWidth);

        updateIndices();

        // get direction of drawing, 1 if up and -1 if down
        direction = (targetIndex >= currentIndex) ? 1 : -1;

        previousOffset = lastDrawY;
        lastDrawY = 0;
    }
}
