/*
 * Names five live-start cases, one of which is UNDEFINED.
 */
package app.live.modes;

public enum LiveStartMode {

    START_FROM_NOTIFICATION,
    START_FROM_URL,
    START_WITH_NEW_SESSION,
    START_WITH_OLD_SESSION,
    UNDEFINED
}
