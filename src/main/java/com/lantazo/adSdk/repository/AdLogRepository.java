/*
 * Abstract contract for reporting ad clicks and impressions. Subclasses send the event and report
 * the outcome through the callback stored by setAdLogRepositoryCallback.
 */
package com.lantazo.adSdk.repository;

import com.lantazo.adSdk.model.AdsException;

public abstract class AdLogRepository {
    protected AdLogRepositoryCallback adLogRepositoryCallback;

    public abstract void sendAdClickEvent(String clickUrl);
    public abstract void sendAdImpressionEvent(String adId);

    public void setAdLogRepositoryCallback(AdLogRepositoryCallback adLoggerCallback) {
        this.adLogRepositoryCallback = adLoggerCallback;
    }


    public interface AdLogRepositoryCallback {
        void onSendClickEvent();

        void onSendAdImpressionEvent();

        void onError(AdsException exception);

    }
}
