/*
 * Keeps payment validation responses that await confirmation in a list saved to app storage, and
 * retries them one at a time from the head. addResponse appends an entry and saves the list,
 * callNextIfPossible resends the head entry once the retry delay has passed and stores the new
 * response on it, and removeResponse drops the entry whose response matches and saves again.
 */
package com.lantazo.wallet.billing;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.FileObjectStore;
import com.lantazo.wallet.WalletUtils.PaymentType;
import com.lantazo.wallet.payment.model.PaymentRequest;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.transaction.TransactionType;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import app.friends.UserHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class SSLPurchaseQueue {
    /**
     * Kept in insertion order; only index 0 is ever resent.
     */
    private ArrayList<PendingResponse> pendingResponses;

    private String logTag="SSLPurchaseHelper";

    public SSLPurchaseQueue() {
        try {
            // Any read failure is logged and leaves the field null, so the list below starts out
            // empty.
            pendingResponses = (ArrayList<PendingResponse>) FileObjectStore.readObject(App.getContext(),
                    "savedSSLPurchaseResponses");
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }

        if(null == pendingResponses) {
            pendingResponses = new ArrayList<PendingResponse>();
        }

        // Restored entries become due for a retry right away
        for(PendingResponse pr : pendingResponses) {
            pr.timestamp = 0;
            // Clearing the old response means removeResponse cannot match a restored entry by its
            // earlier value until a retry stores a fresh one.
            pr.response = "";
        }
    }

    /**
     * Write errors are only logged, so the saved file may lag behind the in-memory list.
     */
    private void saveResponses() {
        try {
            FileObjectStore.saveObject(App.getContext(), pendingResponses, "savedSSLPurchaseResponses");
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public synchronized void addResponse(String response, PaymentRequest paymentRequest) {
        PendingResponse pendingResponse = new PendingResponse();
        pendingResponse.response = response;
        // A current timestamp keeps callNextIfPossible from resending this entry until the retry
        // delay has elapsed.
        pendingResponse.timestamp = System.currentTimeMillis();
        pendingResponse.validationId = paymentRequest.getValidationID();
        pendingResponse.paymentApiType = paymentRequest.getPaymentAPIType();
        pendingResponse.paymentInterface = paymentRequest.getPaymentInterface();
        pendingResponse.donationPageId = paymentRequest.getDonationPageID();
        pendingResponse.transactionId = paymentRequest.getTransactionId();
        pendingResponse.marketServerPayment = paymentRequest.isMarketServerPayment();

        pendingResponses.add(pendingResponse);

        saveResponses();
    }

    /**
     * Returns true only when it sent a request, and false when the list is empty, the user is not
     * logged in, or the head entry is too recent.
     */
    public synchronized boolean callNextIfPossible() {
        if(pendingResponses.size() > 0 && UserHelper.isLoogedIn(App.getContext())) {
            PendingResponse pendingResponse = pendingResponses.get(0);

            // Example: with a delay of 30000 and an entry stamped at 1000, a call at 20000 sees
            // 19000 and waits, while a call at 32000 sees 31000 and resends.
            if(System.currentTimeMillis() - pendingResponse.timestamp > SettingsState.retryDelayMillis) {
                if(!pendingResponse.marketServerPayment) {
                    // The request is rebuilt from the four stored fields, and the entry stays in
                    // the list until removeResponse matches its new response.
                    PaymentRequest paymentRequest = new PaymentRequest();
                    paymentRequest.setValidationID(pendingResponse.validationId);
                    paymentRequest.setDonationPageID(pendingResponse.donationPageId);
                    paymentRequest.setPaymentInterface(pendingResponse.paymentInterface);
                    paymentRequest.setPaymentAPIType(pendingResponse.paymentApiType);

                    pendingResponse.response = WalletRequests.sendSSLPaymentValidationRequest(paymentRequest);
                    pendingResponse.timestamp = System.currentTimeMillis();
                } else {
                    pendingResponse.response = MarketplacePackets.orderMultipaymentComplete(pendingResponse.transactionId, pendingResponse.validationId);
                    // Refreshing the timestamp makes the head entry wait another full delay before
                    // the next resend.
                    pendingResponse.timestamp = System.currentTimeMillis();
                }

                ShareHelper.debugLog(logTag, "callNextIfPossible 3");

                return true;
            } else {
                ShareHelper.debugLog(logTag, "callNextIfPossible 2");
            }
        }

        return false;
    }

    public synchronized void removeResponse(String response) {
        for(PendingResponse pr : pendingResponses) {
            if(pr.response.equals(response)) {
                // The break is required, because continuing a for-each after removing from the
                // list would throw ConcurrentModificationException.
                pendingResponses.remove(pr);
                ShareHelper.debugLog(logTag, "removeResponse 1");
                break;
            }
        }

        saveResponses();
    }

    /**
     * These objects are what saveResponses writes and the constructor reads back, so changing
     * their fields affects restoring lists saved earlier.
     */
    private static class PendingResponse implements Serializable {
        private long timestamp = 0;
        private String response = "";
        private String validationId = "";
        private String transactionId = "";
        private PaymentType paymentApiType;
        private TransactionType paymentInterface;
        private long donationPageId;
        private boolean marketServerPayment;
    }
}
