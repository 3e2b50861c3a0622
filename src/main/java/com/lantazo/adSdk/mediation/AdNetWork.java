/*
 * Five constant ad network id strings; ringid and its static variant have separate ids.
 */
package com.lantazo.adSdk.mediation;

public class AdNetWork {
    public static final String AD_NETWORK_RINGID = "ad-network-ringid";
    public static final String AD_NETWORK_ADMOB = "ad-network-admob";
    public static final String AD_NETWORK_FACEBOOK = "ad-network-facebook";
    public static final String AD_NETWORK_UNITY = "ad-network-unity";
    public static final String AD_NETWORK_RINGID_STATIC = "ad-network-ringid-static";
}
