/*
 * Base class for one mediated ad: it holds the inclusive number range used to pick it at random,
 * and the listener for its events. Subclasses supply the disposal.
 */
package com.lantazo.adSdk.mediation.mediatonad;

import com.lantazo.adSdk.AdEventListener;

public abstract class MediationAd
{
    private Range       range;
    protected AdEventListener adEventListener;

    public Range getRange()
    {
        return range;
    }

    /**
     * Both bounds are inclusive, and setRange must be called first or range.min throws
     * NullPointerException.
     */
    public boolean isValueWithinTheRange(int randomValue)
    {
        return randomValue >= range.min & randomValue <= range.max;
    }

    public void setAdEventListener(AdEventListener adEventListener)
    {
        this.adEventListener = adEventListener;
    }

    public void setRange(Range range)
    {
        this.range = range;
    }

    public abstract void dispose();
}
