/*
 * Starts a ShurjoPay SDK payment for a ShurjoPayValidationModel, using a merchant name, password,
 * IPN token and order prefix that the constructor reads from preferences. shurjoPayPayment stores
 * the model and calls openPaymentInterface. If the settings are incomplete and no settings request
 * has been sent yet, that method registers for action 28 and asks the server for settings instead.
 * onReceivedMessage then copies the values from the matching reply and tries again. On SDK success
 * the validation id is recorded, a validation request is sent and queued in
 * ShurjoPayPurchaseHelper for later resending, and the PaymentListener hears the outcome in either
 * case.
 */
package com.lantazo.wallet.payment.shurjopay;

import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.PrefsManager;
import com.lantazo.wallet.payment.settings.PaymentSettingsHelper;
import com.lantazo.wallet.request.WalletRequests;
import com.sm.shurjopaysdk.model.TransactionInfo;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONObject;

public class ShurjoPayHelper implements PacketListener {
    private AppCompatActivity activity = null;
    private PaymentListener listener;
    private String merchantName;
    private String merchantPassword;
    private String ipnToken;
    private String orderPrefix;
    /**
     * Set by shurjoPayPayment; the settings reply resumes the payment only when this is non-null.
     */
    private ShurjoPayValidationModel validationModel = null;
    /**
     * Package id of the settings request sent by this helper; it is empty until one is sent.
     */
    private String requestId = "";

    public ShurjoPayHelper(PaymentListener listener, AppCompatActivity activity) {
        this.activity = activity;
        this.listener = listener;

        // A value that was never stored comes back as an empty string, which sends
        // openPaymentInterface down the settings-fetch branch.
        merchantName = PrefsManager.getString("mrchntNm", "");
        merchantPassword = PrefsManager.getString("mrchntPs", "");
        ipnToken = PrefsManager.getString("ipnTkn", "");
        orderPrefix = PrefsManager.getString("ordrPrfx", "");
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        int action = packet.getAction();
        ShareHelper.errorLog("ShujoPayHelper", "Action: " + action);
        JSONObject jsonObject = packet.getJsonObject();
        // Only a successful reply whose packageId equals our requestId (ignoring case) is applied,
        // and keys missing from the reply keep their earlier values.
        if (action == 28) {
            try {
                if (jsonObject.getBoolean(JsonKeys.success)) {
                    if (requestId.equalsIgnoreCase(jsonObject.getString(JsonKeys.packageId))) {
                        if (jsonObject.has("mrchntNm"))
                            merchantName = jsonObject.getString("mrchntNm");
                        if (jsonObject.has("mrchntPs"))
                            merchantPassword = jsonObject.getString("mrchntPs");
                        if (jsonObject.has("ipnTkn"))
                            ipnToken = jsonObject.getString("ipnTkn");
                        if (jsonObject.has("ordrPrfx"))
                            orderPrefix = jsonObject.getString("ordrPrfx");
                        // Without a model or an activity the settings are still updated, but no
                        // payment is opened.
                        if (validationModel != null && activity != null) {
                            openPaymentInterface();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onLocalDataReceived(int actionID, Object data) {

    }

    public void openPaymentInterface() {
        // Once requestId is non-empty, this branch is taken even if some of the four settings are
        // still empty, so a second fetch is not sent.
        if ((!TextUtils.isEmpty(merchantName) && !TextUtils.isEmpty(merchantPassword) && !TextUtils.isEmpty(ipnToken) && !TextUtils.isEmpty(orderPrefix)) || !TextUtils.isEmpty(requestId)) {
            // The prefix is applied just before building the request, for example prefix "ORD" and
            // transaction id "42" give "ORD42"; with an empty prefix or id the id is left
            // unchanged.
            validationModel.setUniqIDPrefix(orderPrefix);
            validationModel.setTransactionIdWithPrefix();
            com.sm.shurjopaysdk.model.PaymentRequest paymentRequest = new com.sm.shurjopaysdk.model.PaymentRequest(merchantName, merchantPassword, validationModel.getTransactionId(), validationModel.getTotalAmount(), ipnToken);
            ShareHelper.debugLog("ShujoPayHelper", paymentRequest.toString());
            String sdkType;

            // The model's isTest flag, fixed when the model was constructed, picks the SDK
            // environment string.
            if (validationModel.isTest())
                sdkType = "test";
            else
                sdkType = "live";
            ShareHelper.debugLog("ShujoPayHelper", "SdkType:" + sdkType);

            com.sm.shurjopaysdk.payment.PaymentManager.getInstance()
                    .makePayment(activity, sdkType,
                            paymentRequest,
                            new com.sm.shurjopaysdk.callback.PaymentCallback() {
                                @Override
                                public void onFailed(String message) {
                                    // onFailed case
                                    Log.d("ShujoPayHelper", "onFailed: message = " + message);
                                    if (listener != null)
                                        listener.onPaymentFailed(message);
                                }

                                @Override
                                public void onSuccess(TransactionInfo TransactionInfo) {
                                    // onSuccess case
                                    Log.d("ShujoPayHelper", "onSuccess: transactionInfo = " + TransactionInfo);

                                    // When no model is set, one is built from the SDK's
                                    // transaction info, and its txID serves as both the validation
                                    // id and the transaction id.
                                    if (validationModel != null) {
                                        validationModel.setValidationID(TransactionInfo.getTxID());
                                    } else {
                                        validationModel = new ShurjoPayValidationModel(1);
                                        validationModel.setValidationID(TransactionInfo.getTxID());
                                        validationModel.setTransactionId(TransactionInfo.getTxID());
                                        validationModel.setTotalAmount(TransactionInfo.getTxnAmount());
                                    }

                                    // The request string returned by the send call is queued with
                                    // the model, so ShurjoPayPurchaseHelper can resend it until
                                    // removeResponse drops it.
                                    if (!validationModel.isMarketServerPayment()) {
                                        String request = WalletRequests.sendShurjoPayPaymentValidationRequest(validationModel);
                                        UserHelper.getInstance(App.getContext()).getShurjoPayPurchaseHelper().addResponse(request, validationModel);
                                    }

                                    if (listener != null)
                                        listener.onSuccessfulPayment(TransactionInfo);
                                }
                            }
                    );
        } else {
            // Merchant settings are missing: fetch them, the response opens the payment interface again
            PacketQueueProcessor.getInstance().addActionReceiveListener(new int[]{28}, this);
            // The returned value is the id later matched against the reply's packageId in
            // onReceivedMessage.
            requestId = RequestSender.sendFetchMySettingsRequest(PaymentSettingsHelper.class.getName(),
                    UserHelper.getInstance(activity).getUserIdentity());
        }
    }

    public void shurjoPayPayment(ShurjoPayValidationModel validationModel) {
        this.validationModel = validationModel;
        openPaymentInterface();
    }

    public interface PaymentListener {
        void onSuccessfulPayment(TransactionInfo transactionInfo);

        void onPaymentFailed(String message);
    }
}
