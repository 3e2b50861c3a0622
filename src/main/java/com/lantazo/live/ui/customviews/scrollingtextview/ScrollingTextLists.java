package com.lantazo.live.ui.customviews.scrollingtextview;

public class ScrollingTextLists {
    public static char[] getDefaultListForUSCurrency() {
        char[] numberChars = new char[224];

        // characters 33 to 47 at the start of the list
        for (int i = 33; i < 48; i++) {
            numberChars[i-33] = (char) i;
        }

        // '/' and '.' swap places, '\u0000' sits right before the digits
        numberChars[15] = Character.MIN_VALUE;
        numberChars[13] = '/';
        numberChars[14] = '.';

        // characters 48 to 255 follow
        for (int i = 49; i < 257; i++) {
            numberChars[i-33] = (char) (i - 1);
        }

        return numberChars;
    }

    public static char[] getDefaultNumberList() {
        // A null character (to represent no digit), the decimal point character, then the digits 0-9.
        char[] numberChars = new char[12];
        numberChars[0] =  Character.MIN_VALUE;
        numberChars[1] =  '.';
        for (int i = 0; i < 10; i++) {
            numberChars[i+2] = (char) (i + 48);
        }
        return numberChars;
    }

}
