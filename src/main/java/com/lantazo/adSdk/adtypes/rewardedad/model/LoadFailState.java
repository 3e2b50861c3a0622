/*
 * Four named reasons a rewarded ad load can fail.
 */
package com.lantazo.adSdk.adtypes.rewardedad.model;

public enum LoadFailState {
    ERROR_OCCURED,
    NO_FILL,
    DISABLED,
    NOT_AVAILABLE
}
