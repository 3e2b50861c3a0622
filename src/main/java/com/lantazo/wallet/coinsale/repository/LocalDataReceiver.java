/*
 * Relays locally posted data for a chosen set of actions to a ReceivedDataListener; network
 * packets for those actions are received but ignored. Registration happens in the constructor, so
 * dispose must be called to stop delivery.
 */
package com.lantazo.wallet.coinsale.repository;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

public class LocalDataReceiver implements PacketListener {

    int[] actionIds;

    public LocalDataReceiver(int actionIds[]) {
        this.actionIds = actionIds;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    private ReceivedDataListener receivedCallback;

    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {

    }

    @Override
    public void onLocalDataReceived(int action, Object obj) {
        // Data arriving before setReceivedCallback is called is dropped.
        if (receivedCallback != null) {
            receivedCallback.onDataReceived(action, obj);
        }
    }

    public void setReceivedCallback(ReceivedDataListener receivedCallback) {
        this.receivedCallback = receivedCallback;
    }
}
