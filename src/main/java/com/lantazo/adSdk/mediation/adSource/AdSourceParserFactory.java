/*
 * Chooses a parser from a network id string. Unknown ids get null, and a null id throws
 * NullPointerException in the switch.
 */
package com.lantazo.adSdk.mediation.adSource;

public class AdSourceParserFactory {
    public AdSourceParserFactory() {
    }

    public AdSourceParser createAdSourceParser(String adSource) {
        switch (adSource) {
            case "ad-network-admob":
                return new AdMobAdSourceParser();
            case "ad-network-facebook":
                return new FacebookAdSourceParser();
            case "ad-network-unity":
                return new UnityAdSourceParser();
            case "ad-network-ringid-static":
                return new RingIdAdSourceParser();
            default:
                return null;
        }
    }
}
