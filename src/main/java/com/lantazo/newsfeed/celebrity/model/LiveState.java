package com.lantazo.newsfeed.celebrity.model;

/**
 * *  Enum class used for different live states*
 *
 */
public enum LiveState {

    /**
     * Each state carries a fixed integer code: 0, 1 and 2.
     */
    WILL_BE_LIVE(0),
    LIVE(1),
    WAS_LIVE(2);

    private LiveState(int value) {
        code = value;
    }
    public final int code;
}
