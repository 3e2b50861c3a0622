package com.lantazo.adSdk.mraid;

public class MraidConstants {

    /**
     * MRAID ad container states, sent to the creative as "loading", "default", "expanded",
     * "resized" and "hidden".
     */
    public enum State {
        Loading,
        Default,
        Expanded,
        Resized,
        Hidden
    }
}
