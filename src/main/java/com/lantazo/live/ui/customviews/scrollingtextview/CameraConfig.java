package com.lantazo.live.ui.customviews.scrollingtextview;

/**
 * Works out how the columns of the old text turn into the new text with the fewest column
 * changes (edit distance where replacing a character keeps its column).
 */
class CameraConfig {
    static final int ACTION_KEEP = 0;
    static final int ACTION_ADD = 1;
    static final int ACTION_REMOVE = 2;

    private CameraConfig() {
    }

    /**
     * One action per column, in order: 0 keep the column (it scrolls to the target's character),
     * 1 add a column for the next target character, 2 remove the column.
     */
    static int[] computeColumnActions(char[] source, char[] target) {
        final int n = source.length;
        final int m = target.length;
        final int[][] cost = new int[n + 1][m + 1];
        for (int i = 0; i <= n; i++) {
            cost[i][0] = i;
        }
        for (int j = 0; j <= m; j++) {
            cost[0][j] = j;
        }
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                int keep = cost[i - 1][j - 1] + (source[i - 1] == target[j - 1] ? 0 : 1);
                int add = cost[i][j - 1] + 1;
                int remove = cost[i - 1][j] + 1;
                cost[i][j] = Math.min(keep, Math.min(add, remove));
            }
        }

        // walk back from the end, preferring to keep columns
        int[] reversed = new int[n + m];
        int count = 0;
        int i = n;
        int j = m;
        while (i > 0 || j > 0) {
            if (i > 0 && j > 0
                    && cost[i][j] == cost[i - 1][j - 1] + (source[i - 1] == target[j - 1] ? 0 : 1)) {
                reversed[count++] = ACTION_KEEP;
                i--;
                j--;
            } else if (j > 0 && cost[i][j] == cost[i][j - 1] + 1) {
                reversed[count++] = ACTION_ADD;
                j--;
            } else {
                reversed[count++] = ACTION_REMOVE;
                i--;
            }
        }

        int[] actions = new int[count];
        for (int k = 0; k < count; k++) {
            actions[k] = reversed[count - 1 - k];
        }
        return actions;
    }
}
