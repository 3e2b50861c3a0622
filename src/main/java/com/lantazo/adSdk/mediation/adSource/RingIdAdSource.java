/*
 * Ad source with nothing beyond the base network id and fill rate.
 */
package com.lantazo.adSdk.mediation.adSource;

public class RingIdAdSource extends AdSource {
}
