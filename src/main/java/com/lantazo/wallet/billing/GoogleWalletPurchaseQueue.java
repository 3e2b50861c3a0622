/*
 * Queues purchase data that still has to reach the server and persists the list to a file, so
 * entries survive a restart. addResponse appends an entry and saves. callNextIfPossible resends
 * only the head entry, once the user is logged in and the retry delay has passed. removeResponse
 * drops the entry whose current request id matches and saves. All three public methods synchronize
 * on the instance because they share the list.
 */
package com.lantazo.wallet.billing;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.FileObjectStore;
import com.lantazo.wallet.request.WalletRequests;

import app.friends.UserHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class GoogleWalletPurchaseQueue {

    private String logTag = "GoogleWalletPurchaseHelper";
    private ArrayList<PendingResponse> responses;

    public GoogleWalletPurchaseQueue() {
        try {
            // This is an unchecked cast of whatever was saved under the same key that
            // saveResponses writes.
            this.responses = (ArrayList<PendingResponse>) FileObjectStore.readObject(App.getContext(), "savedGoogleWalletResponses");
        } catch (Exception ex) {
            ShareHelper.printStackTrace(logTag, ex);
        }
        // A missing file or a failed read both leave responses null, and the queue then starts
        // empty.
        if (responses == null) {
            this.responses = new ArrayList<PendingResponse>();
        }
        // Request ids are cleared so that replies to sends from an earlier run cannot match
        // removeResponse. The time is zeroed so the head is judged only against the retry delay,
        // without counting from an old attempt.
        for (PendingResponse pendingResponse : responses) {
            pendingResponse.requestId = "";
            pendingResponse.lastAttemptTime = 0;
        }
    }

    private void saveResponses() {
        try {
            FileObjectStore.saveObject(App.getContext(), this.responses, "savedGoogleWalletResponses");
        } catch (Exception ex) {
            ShareHelper.printStackTrace(logTag, ex);
        }
    }

    public synchronized void addResponse(String requestId, String purchaseData) {
        PendingResponse pendingResponse = new PendingResponse();
        pendingResponse.purchaseData = purchaseData;
        pendingResponse.requestId = requestId;
        // The timestamp makes callNextIfPossible wait the full retry delay before resending this
        // entry.
        pendingResponse.lastAttemptTime = System.currentTimeMillis();

        this.responses.add(pendingResponse);
        saveResponses();
    }

    /**
     * Returns true only when a request was issued. Later entries wait until the head is removed.
     */
    public synchronized boolean callNextIfPossible() {

        if (this.responses.size() > 0 && UserHelper.isLoogedIn(App.getContext())) {
            PendingResponse pendingResponse = this.responses.get(0);
            if (System.currentTimeMillis() - pendingResponse.lastAttemptTime > SettingsState.retryDelayMillis) {
                // The new id replaces the old one, so only a reply carrying this latest id removes
                // the entry. This change is not saved.
                pendingResponse.requestId = WalletRequests.sendGooglePurchaseRequest(pendingResponse.purchaseData);
                pendingResponse.lastAttemptTime = System.currentTimeMillis();
                ShareHelper.debugLog(logTag, "callNextIfPossible 3");
                return true;
            } else {
                ShareHelper.debugLog(logTag, "callNextIfPossible 2");
            }
        }
        return false;
    }

    /**
     * The break is required, because continuing a for-each loop after remove would throw
     * ConcurrentModificationException. The list is saved even when no entry matched.
     */
    public synchronized void removeResponse(String requestId) {
        for (PendingResponse pr : this.responses) {
            if (pr.requestId.equals(requestId)) {
                this.responses.remove(pr);
                ShareHelper.debugLog(logTag, "removeResponse 1");
                break;
            }
        }
        saveResponses();
    }

    /**
     * Must be Serializable because the whole list is written through FileObjectStore.
     */
    private static class PendingResponse implements Serializable {
        private String purchaseData = "";
        private String requestId = "";
        private long lastAttemptTime = 0;

    }
}
