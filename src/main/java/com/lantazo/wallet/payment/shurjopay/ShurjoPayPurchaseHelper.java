/*
 * Keeps a file-backed queue of payment validation requests so that they are resent until a
 * response removes them. addResponse appends an entry copied from a ShurjoPayValidationModel and
 * saves the list. callNextIfPossible examines only the head entry and, after the retry delay,
 * resends its request and stamps it again. removeResponse deletes the entry whose stored request
 * string matches. The public methods are synchronized on the instance, and each add or remove
 * writes the list back to the file store.
 */
package com.lantazo.wallet.payment.shurjopay;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.FileObjectStore;
import com.lantazo.wallet.WalletUtils.PaymentType;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.transaction.TransactionType;

import app.friends.UserHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class ShurjoPayPurchaseHelper {
    private ArrayList<PendingPurchaseResponse> responses;

    /**
     * A read failure is logged, and a missing or unreadable file leaves an empty queue.
     */
    public ShurjoPayPurchaseHelper() {
        try {
            responses = (ArrayList) FileObjectStore.readObject(App.getContext(), "savedShurjoPayPurchaseResponses");
        } catch (Exception e) {
            ShareHelper.printStackTrace("ShurjoPayPurchaseHelper", e);
        }
        if (responses == null) {
            responses = new ArrayList<>();
        }
        // Saved entries are sent again on the next call
        for (ShurjoPayPurchaseHelper.PendingPurchaseResponse response : responses) {
            // A zero timestamp makes the elapsed time in callNextIfPossible equal to the whole
            // current epoch time, so the head entry passes the delay check at once.
            response.response = "";
            response.timestamp = 0;
        }
    }

    private void saveResponses() {
        try {
            FileObjectStore.saveObject(App.getContext(), responses, "savedShurjoPayPurchaseResponses");
        } catch (Exception e) {
            ShareHelper.printStackTrace("ShurjoPayPurchaseHelper", e);
        }
    }

    /**
     * The request string is the key that removeResponse later receives. Because the timestamp
     * starts now, callNextIfPossible waits a full retry delay before resending. Duplicate models
     * are not detected, so each call adds a new entry.
     */
    public synchronized void addResponse(String request, ShurjoPayValidationModel validationModel) {
        ShareHelper.debugLog("ShurjoPayPurchaseHelper", "ShurjoPayServerValidationModel: " + validationModel.toString());
        ShurjoPayPurchaseHelper.PendingPurchaseResponse pendingResponse = new ShurjoPayPurchaseHelper.PendingPurchaseResponse();
        pendingResponse.response = request;
        pendingResponse.timestamp = System.currentTimeMillis();
        pendingResponse.validationID = validationModel.getValidationID();
        pendingResponse.paymentAPIType = validationModel.getPaymentAPIType();
        pendingResponse.paymentInterface = validationModel.getPaymentInterface();
        pendingResponse.donationPageID = validationModel.getDonationPageID();
        pendingResponse.transactionId = validationModel.getTransactionId();
        pendingResponse.marketServerPayment = validationModel.isMarketServerPayment();
        responses.add(pendingResponse);
        saveResponses();
        ShareHelper.debugLog("ShurjoPayPurchaseHelper", "addResponse 1");
    }

    /**
     * Only the head entry is considered, so later entries wait until it is removed. When the delay
     * has passed, the method returns true even for market-server entries, which are not resent.
     */
    public synchronized boolean callNextIfPossible() {
        if (responses.size() > 0 && UserHelper.isLoogedIn(App.getContext())) {
            ShurjoPayPurchaseHelper.PendingPurchaseResponse pendingResponse = responses.get(0);
            // Example: with retryDelayMillis 30000 and an entry stamped at 100000, a call at
            // 120000 gives 20000, which is not greater, so the method returns false; a call at
            // 131000 resends the request and returns true.
            if ((System.currentTimeMillis() - pendingResponse.timestamp) > SettingsState.retryDelayMillis) {
                if (!pendingResponse.marketServerPayment) {
                    ShurjoPayValidationModel validationModel = new ShurjoPayValidationModel(1);
                    validationModel.setValidationID(pendingResponse.validationID);
                    validationModel.setDonationPageID(pendingResponse.donationPageID);
                    validationModel.setPaymentInterface(pendingResponse.paymentInterface);
                    validationModel.setPaymentAPIType(pendingResponse.paymentAPIType);
                    // The new request string replaces the stored one, so removeResponse must
                    // receive the latest string; the queue is not saved here.
                    pendingResponse.response = WalletRequests.sendShurjoPayPaymentValidationRequest(validationModel);
                    pendingResponse.timestamp = System.currentTimeMillis();
                }
                ShareHelper.debugLog("ShurjoPayPurchaseHelper", "callNextIfPossible 3");
                return true;
            } else {
                ShareHelper.debugLog("ShurjoPayPurchaseHelper", "callNextIfPossible 2");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Removes at most the first match, and the break stops iteration right after the list is
     * changed. The list is saved even when nothing matched.
     */
    public synchronized void removeResponse(String uId) {
        for (ShurjoPayPurchaseHelper.PendingPurchaseResponse response : responses) {
            if (response.response.equals(uId)) {
                responses.remove(response);
                ShareHelper.debugLog("ShurjoPayPurchaseHelper", "removeResponse 1");
                break;
            }
        }
        saveResponses();
        ShareHelper.debugLog("ShurjoPayPurchaseHelper", "removeResponse 2");
    }

    /**
     * Serializable so that FileObjectStore can write the whole list; it holds the model fields
     * that callNextIfPossible needs to rebuild a validation request.
     */
    private static class PendingPurchaseResponse implements Serializable {
        private long timestamp = 0;
        private String response = "";
        private String validationID = "";
        private PaymentType paymentAPIType = null;
        private TransactionType paymentInterface;
        private long donationPageID = 0;
        private String transactionId;
        private boolean marketServerPayment = false;
    }
}
