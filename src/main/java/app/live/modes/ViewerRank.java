/*
 * Two ranking kinds for viewers, STAR with ordinal 0 and LEVEL with ordinal 1.
 */
package app.live.modes;

public enum ViewerRank {
    STAR, LEVEL
}
