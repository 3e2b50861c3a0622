package com.lantazo.adSdk.model;

/**
 * VAST tracking events, named as the "event" attribute of a Tracking element spells them.
 */
public enum TRACKING_EVENTS_TYPE {
    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    mute,
    unmute,
    pause,
    rewind,
    resume,
    fullscreen,
    exitFullscreen,
    expand,
    collapse,
    acceptInvitation,
    close,
    skip,
    progress
}
