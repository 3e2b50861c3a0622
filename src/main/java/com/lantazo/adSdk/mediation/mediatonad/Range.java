package com.lantazo.adSdk.mediation.mediatonad;

/**
 * Inclusive range min..max of random values that select one mediation ad.
 */
public class Range {
    int min;
    int max;

    public Range(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
