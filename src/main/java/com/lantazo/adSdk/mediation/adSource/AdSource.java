/*
 * Base type for network ad sources. It carries the network id and fill rate shared by every
 * network.
 */
package com.lantazo.adSdk.mediation.adSource;

import androidx.annotation.NonNull;

public class AdSource implements Comparable {
    protected String adNetworkId;
    protected int fillRate;

    public String getAdNetworkId() {
        return adNetworkId;
    }

    public int getFillRate() {
        return fillRate;
    }

    public void setAdNetworkId(String adNetworkId) {
        this.adNetworkId = adNetworkId;
    }

    public void setFillRate(int fillRate) {
        this.fillRate = fillRate;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Sorts in descending order of fill rate. For example, this=30 and other=70 gives 1, so
        // the source with 70 comes first. A non-AdSource argument throws ClassCastException.
        int otherFillRate = ((AdSource) o).fillRate;
        if (otherFillRate > fillRate) {
            return 1;
        } else if (otherFillRate < fillRate) {
            return -1;
        }
        return 0;
    }
}
