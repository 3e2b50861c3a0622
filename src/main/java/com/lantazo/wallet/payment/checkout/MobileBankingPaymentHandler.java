/*
 * Runs one mobile-banking payment through the SSLCommerz SDK and reports failures to a caller. A
 * completePaymentUsingMobileBanking overload stores the context, request and callback;
 * startPaymentFlow then either asks the server for the user's settings when no store id is known,
 * or configures and launches the SDK. The settings reply arrives in onReceivedMessage, which fills
 * in the store id and password and re-enters the flow. The now non-empty expectedTransactionId
 * steers that second pass to the SDK branch. Gateway failures go to whichever listener fields are
 * set, while a success is forwarded to the server for validation.
 */
package com.lantazo.wallet.payment.checkout;

import android.content.Context;
import android.text.TextUtils;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.model.PaymentRequest;
import com.lantazo.wallet.payment.repository.PaymentRepository;
import com.lantazo.wallet.request.WalletRequests;
import com.torriren.sslcommerzlibrary.model.initializer.SSLCCustomerInfoInitializer;
import com.torriren.sslcommerzlibrary.model.initializer.SSLCommerzInitialization;
import com.torriren.sslcommerzlibrary.model.response.SSLCTransactionInfoModel;
import com.torriren.sslcommerzlibrary.view.singleton.IntegrateSSLCommerz;
import com.torriren.sslcommerzlibrary.viewmodel.listener.SSLCTransactionResponseListener;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import org.json.JSONObject;

public class MobileBankingPaymentHandler implements PacketListener {

    public static String logTag = "CompletePaymentTask";
    private Context context;
    private PaymentRequest paymentRequest;
    private PaymentCompleteListener listener;
    /**
     * Set by the callback overload. Either this field or listener, or both, may be null, and each
     * non-null one is told of gateway failures.
     */
    private PaymentRepository.PaymentCompletionCallback externalListener;
    /**
     * Empty until the settings request is sent, after which it holds the id returned by
     * sendFetchMySettingsRequest; onReceivedMessage matches replies against it.
     */
    private String expectedTransactionId = "";


    private void startPaymentFlow() {
        // Without store credentials, fetch them from the user's settings first
        if (TextUtils.isEmpty(paymentRequest.getStoreId()) && TextUtils.isEmpty(expectedTransactionId)) {
            // Listens for action 28 before the request goes out, so that the reply can be matched
            // by onReceivedMessage.
            PacketQueueProcessor.getInstance().addActionReceiveListener(new int[]{28}, this);
            expectedTransactionId = RequestSender.sendFetchMySettingsRequest(PaymentRequest.class.getName(), UserHelper.getInstance(context).getUserIdentity());
        } else {
            final SSLCommerzInitialization sslPayment;
            // The amount is always sent in BDT and the API type goes in as its enum constant name.
            // isTest selects the TESTBOX sandbox over LIVE.
            sslPayment = new SSLCommerzInitialization(paymentRequest.getStoreId(), paymentRequest.getStorePassword(),
                    paymentRequest.getTotalAmount(), "BDT",
                    paymentRequest.getTransactionId(), paymentRequest.getPaymentAPIType().name(),
                    (paymentRequest.isTest()) ? "TESTBOX" : "LIVE");

            sslPayment.setMulti_card_name("mobilebank");

            // Each profile value is concatenated with an empty string, so a null field is sent as
            // the text null; the two empty arguments are left blank.
            SSLCCustomerInfoInitializer mCustomerInfo = new SSLCCustomerInfoInitializer(
                    UserHelper.getInstance(context).getUserFullName(),
                    UserHelper.getInstance(context).getUserProfile().getEmail() + "",
                    "",
                    "",
                    UserHelper.getInstance(context).getUserProfile().getCurrentCity() + "",
                    UserHelper.getInstance(context).getUserProfile().getCountry() + "",
                    UserHelper.getInstance(context).getUserProfile().getMobileWithDialingCode() + ""
            );

            // The SDK singleton gets the payment and customer data before buildApiCall starts the
            // gateway flow, which answers through the listener below.
            IntegrateSSLCommerz mSSLCommerz = IntegrateSSLCommerz.getInstance(context);
            mSSLCommerz.addSSLCommerzInitialization(sslPayment);
            mSSLCommerz.addCustomerInfoInitializer(mCustomerInfo);
            mSSLCommerz.buildApiCall(new SSLCTransactionResponseListener() {
                @Override
                public void merchantValidationError(String error) {
                    ShareHelper.debugLog(logTag, "ValidationError " + error.toString());
                    WalletException exception = new WalletException();
                    exception.setServerMessage(context.getString(R.string.can_not_process));
                    if (externalListener != null) {
                        externalListener.onError(exception);
                    }
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }

                @Override
                public void transactionFail(String error) {
                    // Analytics errors are swallowed, so they cannot stop the failure from
                    // reaching the listeners.
                    try {
                        FirebaseAnalyticsHelper.getInstance().sendSSLCommerzTransactionFailEvent(error, paymentRequest.getTransactionId());
                    } catch (Exception e) {

                    }
                    ShareHelper.debugLog(logTag, "Fail " + error);
                    WalletException exception = new WalletException();
                    // Unlike a validation error, this passes on the gateway's own failure text.
                    exception.setServerMessage(error);
                    if (externalListener != null) {
                        externalListener.onError(exception);
                    }
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }

                @Override
                public void transactionSuccess(SSLCTransactionInfoModel data) {
                    try {
                        FirebaseAnalyticsHelper.getInstance().sendSSLCommerzTransactionSuccessEvent(data.getValId(), paymentRequest.getTransactionId());
                    } catch (Exception e) {

                    }
                    ShareHelper.debugLog(logTag, "Success " + data.getValId());
                    // The gateway's validation id is stored on the request before the request is
                    // forwarded to the server.
                    paymentRequest.setValidationID(data.getValId());
                    // Wallet payments are validated with an SSL validation request, while
                    // market-server payments complete the order with the transaction and
                    // validation ids. Neither listener is called here; the value returned by the
                    // send and the payment request both go to the SSL purchase helper.
                    if (!paymentRequest.isMarketServerPayment()) {
                        UserHelper.getInstance(App.getContext()).getSslPurchaseHelper()
                                .addResponse(WalletRequests.sendSSLPaymentValidationRequest(paymentRequest), paymentRequest);
                    } else {
                        UserHelper.getInstance(App.getContext()).getSslPurchaseHelper().
                                addResponse(MarketplacePackets.orderMultipaymentComplete(paymentRequest.getTransactionId(), paymentRequest.getValidationID()), paymentRequest);
                    }
                }
            });
        }
    }

    public void completePaymentUsingMobileBanking(Context context, PaymentRequest paymentRequest, PaymentRepository.PaymentCompletionCallback callback) {
        this.context = context;
        this.paymentRequest = paymentRequest;
        this.externalListener = callback;
        startPaymentFlow();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        int action = packet.getAction();
        ShareHelper.errorLog(logTag, "Action: " + action);
        JSONObject jObj = packet.getJsonObject();
        switch (action) {
            case 28:
                try {
                    // Acts only on a successful reply whose packageId equals the saved
                    // settings-request id, ignoring case; any other action 28 reply is ignored.
                    if (jObj.getBoolean(ApiKeys.success) && expectedTransactionId.equalsIgnoreCase(jObj.getString(ApiKeys.packageId))) {
                        if (jObj.has("sslStrId") && paymentRequest != null) {
                            paymentRequest.setStoreId(jObj.getString("sslStrId"));
                        }
                        if (jObj.has("sslStrPss") && paymentRequest != null) {
                            paymentRequest.setStorePassword(jObj.getString("sslStrPss"));
                        }
                        // Re-enters through the callback overload. Because expectedTransactionId
                        // is now set, startPaymentFlow goes straight to the SDK even if the reply
                        // had no store id, and listener keeps its earlier value.
                        completePaymentUsingMobileBanking(context, paymentRequest, externalListener);
                    }
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Listener variant of the entry point. The settings reply later re-enters through the callback
     * overload, which replaces only externalListener and leaves this listener in place.
     */
    public void completePaymentUsingMobileBanking(Context context, PaymentRequest paymentRequest, PaymentCompleteListener listener) {
        this.context = context;
        this.paymentRequest = paymentRequest;
        this.listener = listener;
        startPaymentFlow();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }
}
