package com.lantazo.live.ui.customviews.scrollingtextview;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class ScrollingTextColumns {
    final ArrayList<ScrollingTextColumn> columns = new ArrayList<>();

    private final ScrollingTextMeasurer measurer;

    private char[] characterList;
    private Map<Character, Integer> indexMap;

    ScrollingTextColumns(ScrollingTextMeasurer textMeasurer) {
        this.measurer = textMeasurer;
    }

    void draw(Canvas c, Paint p) {
        final int size = columns.size();
        for (int i = 0; i < size; i++) {
            ScrollingTextColumn column = columns.get(i);
            column.draw(c, p);
            c.translate(column.getWidth(), 0);
        }
    }

    char[] getCurrentChars() {
        final int size = columns.size();
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            chars[i] = columns.get(i).getCurrentChar();
        }
        return chars;
    }

    float getTotalWidth() {
        final int size = columns.size();
        float total = 0;
        for (int i = 0; i < size; i++) {
            total += columns.get(i).getWidth();
        }
        return total;
    }

    float getTotalMaxWidth() {
        final int size = columns.size();
        float total = 0;
        for (int i = 0; i < size; i++) {
            total += columns.get(i).getMaxWidth();
        }
        return total;
    }

    void commitWidths() {
        final int size = columns.size();
        for (int i = 0; i < size; i++) {
            columns.get(i).commitWidth();
        }
    }

    void animate(float value) {
        final int size = columns.size();
        for (int i = 0; i < size; i++) {
            columns.get(i).animate(value);
        }
    }

    void setCharacterList2(char[] list) {
        characterList = list;

        // Set up a map from char -> index in the list
        indexMap = new HashMap<>(list.length);
        for (int i = 0; i < list.length; i++) {
            indexMap.put(list[i], i);
        }
    }

    void updateColumns(char[] target) {
        if (characterList == null)
            throw new IllegalStateException("Need to call setCharacterList(char[]) first.");

        int i = 0;

        // Clean up any 0-width columns, to make sure we don't have extras that can't be seen.
        while (i < columns.size()) {
            if (columns.get(i).getWidth() > 0) {
                i++;
            } else {
                columns.remove(i);
            }
        }

        // Perform a diff between our target and our existing columns
        int[] result = CameraConfig.computeColumnActions(getCurrentChars(), target);

        // actions: 0 = keep, 1 = add, 2 = remove
        for (int action, iTarget = 0, iOld = 0, iResult = 0; iResult < result.length; iResult++) {
            action = result[iResult];
            switch (action) {
                case 0:
                    columns.get(iOld).setTarget(target[iTarget]);
                    break;

                case 1:
                    // Add a column before this column with no char
                    columns.add(iOld, new ScrollingTextColumn(characterList, indexMap, measurer));
                    columns.get(iOld).setTarget(target[iTarget]);
                    break;

                case 2:
                    // Target the column's char to be null, so that it will shrink in size
                    columns.get(iOld).setTarget('\u0000');
                    break;

                default:
                    throw new IllegalArgumentException("Unknown action: " + result[iResult]);
            }

            // Every action moves on to the next column
            iOld++;

            // Add and keep have to increment target index
            if (action != 2) {
                iTarget++;
            }
        }
    }

    boolean matchesCurrent(char[] chars) {
        final int size = chars.length;
        if (size == columns.size()) {
            for (int i = 0; i < size; i++) {
                if (chars[i] != columns.get(i).getTargetChar()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
