/*
 * Three orientation states: landscape, portrait, and ON_READY beyond the two fixed ones.
 */
package app.live.modes;

public enum ScreenOrientation {
    LANDSCAPE,
    PORTRAIT,
    ON_READY
}
