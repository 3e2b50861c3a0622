/*
 * Ad source whose only network-specific credential is a placement id.
 */
package com.lantazo.adSdk.mediation.adSource;

public class FacebookAdSource extends AdSource {
    private String placementId;

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
