package com.lantazo.ring.sports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The balls of one over, kept in insertion order until sortByballIndex is called.
 */
public class Over implements Serializable {
    private ArrayList<BallScore> balls;
    private int overNumber;

    public Over(int overNumber) {
        this.overNumber = overNumber;
        balls = new ArrayList<>();
    }

    public void addBallToOver(BallScore score) {
        balls.add(score);
    }

    public ArrayList<BallScore> getBallList() {
        return balls;
    }

    public int getOverNumber() {
        return overNumber;
    }

    public void sortByballIndex() {
        // The sort is stable, so balls of equal position keep the reversed arrival order: the
        // later ball first, as in the over list, newest first.
        Collections.reverse(balls);
        Collections.sort(balls, new BallComparator());
    }

    /**
     * Orders by ball position, descending. Positions 1, 3, 2 sort to 3, 2, 1.
     */
    public static class BallComparator implements Comparator<BallScore> {

        @Override
        public int compare(BallScore o1, BallScore o2) {
            return (o2.getBallPosition() > o1.getBallPosition()) ? 1
                    : (o2.getBallPosition() < o1.getBallPosition()) ? -1 : 0;
        }
    }
}
