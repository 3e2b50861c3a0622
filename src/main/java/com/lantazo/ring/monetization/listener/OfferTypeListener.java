/*
 * Callback that reports which Offer the user selected.
 */
package com.lantazo.ring.monetization.listener;

import com.lantazo.ring.monetization.dto.Offer;

public interface OfferTypeListener {
    void onOfferTypeSelected(Offer offer);
}
