/*
 * Receives an action id and its untyped payload from LocalDataReceiver.
 */
package com.lantazo.wallet.coinsale.repository;

public interface ReceivedDataListener {
    void onDataReceived(int action, Object object);
}
