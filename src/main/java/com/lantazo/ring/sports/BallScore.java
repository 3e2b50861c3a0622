/*
 * Turns one delivery code string into a display score plus flags for wicket, extra, dot ball,
 * four, six or end of over. The constructor does all the work through parseDelivery, which totals
 * the runs with sumDigits and digitValue. After that the object only answers through its getters.
 */
package com.lantazo.ring.sports;

import android.text.TextUtils;

import com.lantazo.ring.ShareHelper;

import java.io.Serializable;

public class BallScore implements Serializable{
    private String score = "";

    private boolean wicketBall = false;

    private boolean noRun = false;

    private boolean extraBall = false;

    private boolean four = false;

    private boolean six = false;
    private boolean over = false;

    private int ballPosition;

    /**
     * A null code marks an over boundary: over is set and score stays empty, with no parsing.
     */
    public BallScore(String score) {
        if (score != null) {
            this.score = parseDelivery(score);
        } else {
            over = true;
        }
    }

    /**
     * Each digit character is added on its own and every other character is skipped, so "4lb"
     * gives 4 and "w" gives 0.
     */
    private int sumDigits(String delivery) {
        int sum = 0;
        char[] chars = delivery.toCharArray();
        if (chars != null && chars.length > 0) {
            for (int i = 0; i < chars.length; i++) {
                int tmp = digitValue(chars[i]);
                if (tmp != -1) sum += tmp;
            }
        }
        return sum;
    }

    /**
     * Branch order matters: "w" is checked first, then the two-letter codes "nb", "lb" and "by",
     * then the bare "r" and "b", because those codes also contain "b". A code matching none of
     * them is returned as given, and an empty or null one gives "".
     */
    private String parseDelivery(String delivery) {
        if (!TextUtils.isEmpty(delivery)) {
            int runCount = sumDigits(delivery);
            // The test is for a lowercase "w", but the count below matches both cases. Two of them
            // mean a wicket; otherwise "wd" makes a wide, so "1wd" stays "1wd" with extraBall set,
            // and anything else is a wicket.
            if (delivery.contains("w")) {
                int tmp = 0;
                for (int i = 0; i < delivery.length(); i++) {
                    String subString = String.valueOf(delivery.charAt(i));
                    if (subString.equalsIgnoreCase("w")) {
                        tmp++;
                    }

                }
                if (tmp == 2) {
                    wicketBall = true;
                } else if (delivery.contains("wd")) {
                    extraBall = true;
                    delivery = runCount + "wd";
                } else {
                    wicketBall = true;
                }
                // Wicket text is rebuilt from the digit total, so "1w" stays "1w" while a wicket
                // with no digits becomes just "w".
                if (wicketBall) {
                    if (runCount > 0) {
                        delivery = runCount + "w";
                    } else delivery = "w";
                }
            } else if (delivery.contains("nb")) {
                delivery = runCount + "nb";
                extraBall = true;
            } else if (delivery.contains("wd")) {
                delivery = runCount + "wd";
                extraBall = true;
            } else if (delivery.contains("lb")) {
                delivery = runCount + "lb";
                extraBall = true;
            } else if (delivery.contains("by")) {
                delivery = runCount + "by";
            } else if (delivery.contains("r")) {
                if (runCount == 0) {
                    noRun = true;
                }
                delivery = "" + runCount;
            } else if (delivery.contains("b")) {
                if (runCount == 6) {
                    six = true;
                } else four = true;
                delivery = "" + runCount;
            }
            return delivery;
        } else return "";
    }

    /**
     * Returns -1 for anything that is not a digit, and sumDigits skips that character.
     */
    private int digitValue(Character ch) {
        int val = -1;
        try {
            if (Character.isDigit(ch)) {
                val = Integer.parseInt(String.valueOf(ch));
            }
        } catch (Exception e) {
            ShareHelper.errorLog("", e.toString());
        }
        return val;
    }

    public int getBallPosition() {
        return ballPosition;
    }

    public String getScore() {
        return score;
    }

    public boolean isExtraBall() {
        return extraBall;
    }

    public boolean isFour() {
        return four;
    }

    public boolean isNoRun() {
        return noRun;
    }

    public boolean isOver() {
        return over;
    }

    public boolean isSix() {
        return six;
    }

    public boolean isWicketBall() {
        return wicketBall;
    }
}
