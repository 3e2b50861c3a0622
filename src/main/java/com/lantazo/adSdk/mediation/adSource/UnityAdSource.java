/*
 * Ad source that holds a game id and a placement id as its network credentials.
 */
package com.lantazo.adSdk.mediation.adSource;

public class UnityAdSource extends AdSource {
    private String placementId;
    private String gameId;

    public String getGameId() {
        return gameId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
}
