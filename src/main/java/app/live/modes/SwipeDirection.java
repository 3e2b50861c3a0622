/*
 * Two horizontal swipe directions, declared RIGHT before LEFT, so RIGHT's ordinal is 0.
 */
package app.live.modes;

public enum SwipeDirection {
    RIGHT,
    LEFT;
}
