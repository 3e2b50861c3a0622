/*
 * Mutable holder for one mediation group as parsed from JSON: an ad type, an id, a reward amount
 * and two lists of ad sources. Both lists start empty rather than null. The getters return the
 * stored lists themselves, so callers that sort or change them also change the group.
 */
package com.lantazo.adSdk.mediation;

import com.lantazo.adSdk.mediation.adSource.AdSource;

import java.util.ArrayList;
import java.util.List;

public class MediationGroup {
    private List<AdSource> adSources = new ArrayList<>();
    private List<AdSource> exclusiveAdSources = new ArrayList<>();
    private int adType;
    private long id;
    /**
     * 0 when the JSON has no reward field.
     */
    private int rewardAmount;

    public List<AdSource> getAdSources() {
        return adSources;
    }

    public int getAdType() {
        return adType;
    }

    public List<AdSource> getExclusiveAdSources() {
        return exclusiveAdSources;
    }

    public long getId() {
        return id;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public void setAdSources(List<AdSource> adSources) {
        this.adSources = adSources;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setExclusiveAdSources(List<AdSource> exclusiveAdSources) {
        this.exclusiveAdSources = exclusiveAdSources;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }
}
