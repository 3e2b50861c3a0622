package com.lantazo.ring.ui;

/**
 * Fixed values of the contact lists.
 */
public class UiConstants {

    /**
     * How long a recently added contact stays marked recent after the user first taps it, in ms.
     */
    public static final long RECENT_CONTACT_DURATION = 60 * 1000L;
}
