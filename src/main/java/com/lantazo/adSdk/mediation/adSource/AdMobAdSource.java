/*
 * Holds the AdMob credentials for one mediation entry, alongside the network id and fill rate
 * inherited from AdSource.
 */
package com.lantazo.adSdk.mediation.adSource;

public class AdMobAdSource extends AdSource {
    private String clientId;
    private String adUnitId;
    private String clientSecretId;
    private String apiKey;
    private String appId;
    private String refreshToken;

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecretId() {
        return clientSecretId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecretId(String clientSecretId) {
        this.clientSecretId = clientSecretId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AdMobAdSource)) return false;

        AdMobAdSource other = (AdMobAdSource) obj;
        // The non-short-circuit & evaluates every comparison. A null field on this object throws
        // NullPointerException, while a null field on the other object only yields false. Fields
        // filled by AdMobAdSourceParser are non-null, because its optString calls return an empty
        // string for missing keys.
        return true &
                adNetworkId.equals(other.adNetworkId) &
                fillRate == other.fillRate &
                clientId.equals(other.clientId) &
                clientSecretId.equals(other.clientSecretId) &
                apiKey.equals(other.apiKey) &
                appId.equals(other.appId) &
                adUnitId.equals(other.adUnitId) &
                refreshToken.equals(other.refreshToken);
    }
}
