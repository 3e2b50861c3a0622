/*
 * Fetches the payment methods for one sale, by sell id, over the packet channel with action 1211
 * and reports them to a PaymentDetailsCallbacks. getPaymentDetails stores the callbacks and sends
 * a request tagged with a fresh client packet id. The constructor has already registered this
 * object with PacketQueueProcessor, so the reply arrives in onReceivedMessage, which keeps only
 * packets whose id matches the last one sent. handleResponse then turns the JSON into
 * PaymentMethod objects or a WalletException.
 */
package com.lantazo.wallet.core.payment.usecase;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.coinexchange.buy.presentation.PaymentDetailsCallbacks;
import com.lantazo.wallet.coinexchange.buy.presentation.PaymentDetailsPresenter;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.payment.model.BankAccountPaymentMethod;
import com.lantazo.wallet.core.payment.model.MobileBankingPaymentMethod;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.core.payment.model.PaypalPaymentMethod;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;

import app.messages.Packet;
import app.messages.SendData;
import actions.PacketListener;
import actions.CommunicationProvider;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailsFetcher implements PacketListener {

    private PaymentDetailsCallbacks view;
    /**
     * Overwritten on each request; replies carrying an older id are ignored, so only the latest
     * request is answered.
     */
    private String clientPacketId = "";
    /**
     * Passed to PacketQueueProcessor so that packets of action 1211 are routed to
     * onReceivedMessage.
     */
    private int[] actionIds = {1211};

    public PaymentDetailsFetcher() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    private SendData buildRequestPacket(long sellId) {
        try {
            // The id is generated and stored before the JSON is built, so it is replaced even if
            // building then fails.
            clientPacketId = SettingsState.getRandromPacketId();
            JSONObject packetJson = new JSONObject();
            packetJson.put(ApiKeys.action, 1211);
            packetJson.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetJson.put(ApiKeys.packageId, clientPacketId);
            packetJson.put("id", sellId);
            return new SendData(clientPacketId, 1211, 11, packetJson);
        } catch (JSONException ex) {
        }
        return null;
    }

    private void notifyError(WalletException error) {
        view.detailsFetchError(error);
    }

    private void notifyPaymentMethods(ArrayList<PaymentMethod> paymentMethods) {
        PaymentDetailsPresenter.PaymentMethodsResponse paymentMethodsResponse = new PaymentDetailsPresenter.PaymentMethodsResponse();
        paymentMethodsResponse.setBasePaymentMethods(paymentMethods);
        view.onPaymentMethodDetails(paymentMethodsResponse);
    }

    private void handleResponse(JSONObject rootObject) {
        try {
            if (rootObject.getBoolean(ApiKeys.success)) {
                JSONArray paymentMethodJson = rootObject.getJSONArray("paymentMethods");
                ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
                for (int i = 0; i < paymentMethodJson.length(); i++) {
                    JSONObject paymentMethodJsonObject = paymentMethodJson.getJSONObject(i);
                    // optInt yields 0 when type is missing; entries whose type matches none of the
                    // three branches are skipped.
                    int type = paymentMethodJsonObject.optInt("type");
                    if (type == PaymentMethodType.MOBILEBANKING.getValue()) {
                        MobileBankingPaymentMethod mobileBankingPaymentMethod = new MobileBankingPaymentMethod();
                        mobileBankingPaymentMethod.setPaymentMethodType(PaymentMethodType.MOBILEBANKING);
                        // getString throws on a missing field, which aborts the whole loop: the
                        // JSONException is swallowed below and no callback is made, even for
                        // methods already parsed.
                        mobileBankingPaymentMethod.setPaymentSystem(paymentMethodJsonObject.getString(ApiKeys.mobileVendor));
                        mobileBankingPaymentMethod.setAccountNumber(paymentMethodJsonObject.getString(ApiKeys.mobileAccount));
                        paymentMethods.add(mobileBankingPaymentMethod);
                    } else if (type == PaymentMethodType.PAYPAL.getValue()) {
                        PaypalPaymentMethod paypalPaymentMethod = new PaypalPaymentMethod();
                        paypalPaymentMethod.setPaymentMethodType(PaymentMethodType.PAYPAL);
                        paypalPaymentMethod.setPaypalEmailAddress(paymentMethodJsonObject.getString("paypalMail"));
                        paymentMethods.add(paypalPaymentMethod);
                    } else if (type == PaymentMethodType.BANKACCOUNT.getValue()) {
                        BankAccountPaymentMethod bankAccountPaymentMethod = new BankAccountPaymentMethod();
                        bankAccountPaymentMethod.setPaymentMethodType(PaymentMethodType.BANKACCOUNT);
                        // Bank fields use optString, so a missing field becomes an empty string
                        // instead of failing the response.
                        bankAccountPaymentMethod.setAccountName(paymentMethodJsonObject.optString("accountName"));
                        bankAccountPaymentMethod.setAccountNumber(paymentMethodJsonObject.optString("accountNumber"));
                        bankAccountPaymentMethod.setSwiftOrRoutingNumber(paymentMethodJsonObject.optString("routingNumber"));
                        bankAccountPaymentMethod.setBankName(paymentMethodJsonObject.optString("bankName"));
                        bankAccountPaymentMethod.setBankAddress(paymentMethodJsonObject.optString("bankAddress"));
                        bankAccountPaymentMethod.setIbanNumber(paymentMethodJsonObject.optString("iban"));
                        paymentMethods.add(bankAccountPaymentMethod);
                    }
                }
                // An empty result notifies nothing. For example, two entries where one has an
                // unknown type produce a list of one, which is delivered.
                if (paymentMethods.size() > 0) {
                    notifyPaymentMethods(paymentMethods);
                }
            } else {
                // optInt and optString fall back to 0 and an empty string when the server omits rc
                // or mg.
                int reasonCode = rootObject.optInt("rc");
                String message = rootObject.optString("mg");
                WalletException error = new WalletException();
                error.setServerReasonCode(reasonCode);
                error.setServerMessage(message);
                notifyError(error);
            }
        } catch (JSONException e) {
        }
    }

    private void sendRequest(long sellId) {
        SendData sendData = buildRequestPacket(sellId);
        if (sendData != null) {
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        }
    }

    public void getPaymentDetails(long sellId, PaymentDetailsCallbacks callbacks) {
        // The callbacks are stored before sending, since the reply handlers call view once the
        // reply arrives.
        view = callbacks;
        sendRequest(sellId);
    }

    // Only handles the reply to the request this instance last sent
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Both branches below call handleResponse, which checks success again; the getBoolean
            // here throws if success is missing, and that case is only logged.
            if (packet.getAction() == 1211 && packet.getClientPacketID().equals(clientPacketId)) {
                JSONObject rootObject = packet.getJsonObject();
                if (rootObject.getBoolean(ApiKeys.success)) {
                    handleResponse(rootObject);
                } else {
                    handleResponse(rootObject);
                }
            }
        } catch (JSONException ex) {
            ShareHelper.errorLog("", ex.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }
}
