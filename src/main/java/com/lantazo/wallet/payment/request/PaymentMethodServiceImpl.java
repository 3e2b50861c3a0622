/*
 * Sends wallet payment-method requests over the packet channel and turns the asynchronous replies
 * into callback calls. There are three kinds of request: list the saved methods, list the
 * supported method types, and create or update one method. The constructor registers this object
 * on the shared packet queue for the given action codes, and dispose unregisters it with the same
 * array. Each public entry point stores its callback in a field and then sends; onReceivedMessage
 * dispatches on the reply's action and calls the stored callback. Each request kind keeps one
 * callback, so a second request of a kind sent before the first reply replaces the earlier
 * callback.
 */
package com.lantazo.wallet.payment.request;

import androidx.annotation.NonNull;

import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lantazo.wallet.error.WalletConstants;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.core.payment.model.BankAccountPaymentMethod;
import com.lantazo.wallet.core.payment.model.MobileBankingPaymentMethod;
import com.lantazo.wallet.core.payment.model.PaypalPaymentMethod;
import app.messages.Packet;
import app.messages.SendData;
import actions.CommunicationProvider;
import actions.PacketQueueProcessor;
import actions.PacketListener;

public class PaymentMethodServiceImpl implements PaymentMethodRepository, PacketListener {

    /**
     * Outgoing requests carry these codes, and onReceivedMessage switches on the same values in
     * replies; setup and update replies share one handler.
     */
    private static final int ACTION_GET_SUPPORTED_METHODS = 1200;
    private static final int ACTION_SETUP_PAYMENT_METHOD = 1202;
    private static final int ACTION_UPDATE_PAYMENT_METHOD = 1203;
    private static final int ACTION_GET_PAYMENT_METHODS = 1205;

    /**
     * The three callback fields start as null, and each is set only by its public entry point just
     * before the request is sent.
     */
    private PaymentMethodsCallback paymentMethodsCallback;
    private SetupCallback setupCallback;
    private SupportedMethodsCallback supportedMethodsCallback;

    /**
     * Kept so dispose can unregister with exactly the codes passed at construction.
     */
    private int[] actionCodes;
    /**
     * Set in sendPacket from the package id inside the outgoing setup or update payload.
     */
    private String lastPacketId;

    /**
     * The method sent in the latest setup or update request; the reply handler compares its type
     * with the reply and hands this same object to onSuccess.
     */
    private PaymentMethod paymentMethod;

    /**
     * Only replies whose action is in actionCodes reach onReceivedMessage, so the array needs the
     * codes handled there for the callbacks to fire.
     */
    public PaymentMethodServiceImpl(int[] actionCodes) {
        this.actionCodes = actionCodes;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
    }

    /**
     * The payload carries the action, the session id and a random packet id, and the same id is
     * also given to SendData. Any exception is printed and swallowed, so a failed send never
     * reaches the stored callback.
     */
    void sendPaymentMethodsRequest() {
        try {
            JSONObject requestPayload = new JSONObject();
            String packetId = SettingsState.getRandromPacketId();
            requestPayload.put(ApiKeys.action, ACTION_GET_PAYMENT_METHODS);
            requestPayload.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            requestPayload.put(ApiKeys.packageId, packetId);
            // Both list requests pass 11 as the third SendData argument, while sendPacket passes 4
            // for setup and update.
            SendData sendData = new SendData(packetId, ACTION_GET_PAYMENT_METHODS, 11, requestPayload);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as sendPaymentMethodsRequest, differing only in the action code.
     */
    void sendSupportedMethodsRequest() {
        try {
            JSONObject requestPayload = new JSONObject();
            String packetId = SettingsState.getRandromPacketId();
            requestPayload.put(ApiKeys.action, ACTION_GET_SUPPORTED_METHODS);
            requestPayload.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            requestPayload.put(ApiKeys.packageId, packetId);
            SendData sendData = new SendData(packetId, ACTION_GET_SUPPORTED_METHODS, 11, requestPayload);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void sendPacket(JSONObject jsonobject, int type) {
        try {
            // getString throws if the builder left out the package id; the catch then logs it and
            // no packet is sent.
            lastPacketId = jsonobject.getString(ApiKeys.packageId);
            SendData sendData = new SendData(lastPacketId, type, 4, jsonobject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    void sendSetupRequest(@NonNull PaymentMethod paymentMethod) {
        // The factory picks a payload builder from the method itself. The action passed to
        // buildRequest decides which reply code comes back.
        PaymentPayloadBuilder paymentPayloadBuilder = PaymentPayloadBuilderFactory.getURIBuildertFromPaymentMethod(paymentMethod);
        int action = paymentMethod.getIsUpdate() ? ACTION_UPDATE_PAYMENT_METHOD : ACTION_SETUP_PAYMENT_METHOD;
        JSONObject payload = paymentPayloadBuilder.buildRequest(paymentMethod, action);
        // Stored before sending so the reply handler has the method to compare against when the
        // answer arrives.
        this.paymentMethod = paymentMethod;
        sendPacket(payload, action);
    }

    @Override
    public void dispose() {
        // Uses the stored array so the same registration made in the constructor is removed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void getPaymentMethods(@NonNull PaymentMethodsCallback paymentMethodsCallback) {
        // Set before sending so the callback is already in place if the reply arrives quickly.
        this.paymentMethodsCallback = paymentMethodsCallback;
        sendPaymentMethodsRequest();
    }


    public void getSupportedPaymentMethods(@NonNull SupportedMethodsCallback supportedMethodsCallback) {
        this.supportedMethodsCallback = supportedMethodsCallback;
        sendSupportedMethodsRequest();
    }

    @Override
    public void setupPaymentMethod(@NonNull PaymentMethod paymentMethod, @NonNull SetupCallback setupCallback) {
        this.setupCallback = setupCallback;
        sendSetupRequest(paymentMethod);
    }


    /**
     * Local data is ignored; only network replies drive the callbacks.
     */
    @Override
    public void onLocalDataReceived(int type, Object value) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject packetJSON = packet.getJsonObject();
            // The reply's action code selects the branch, and it is also reused in the catch block
            // to pick a callback.
            int status = packet.getAction();
            switch (status) {
                case ACTION_GET_PAYMENT_METHODS: {
                    // getBoolean throws when the success key is absent, which lands in the catch
                    // as a JSON_PARSING error.
                    if (packetJSON.getBoolean(ApiKeys.success)) {
                        List<PaymentMethod> paymentMethods = new ArrayList<>();
                        JSONArray jsonArray = packetJSON.getJSONArray("paymentMethods");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-object element makes the cast throw, and the whole reply then
                            // fails through the catch rather than skipping one entry.
                            JSONObject methodJSON = (JSONObject) jsonArray.get(i);
                            // optInt yields 0 when type is absent. Entries whose type matches none
                            // of the three cases below add nothing to the list.
                            PaymentMethodType paymentMethodType = PaymentMethodType.valueOf(methodJSON.optInt("type"));
                            switch (paymentMethodType) {
                                case MOBILEBANKING: {
                                    MobileBankingPaymentMethod mobileBankingPaymentMethod = new MobileBankingPaymentMethod();
                                    mobileBankingPaymentMethod.setPaymentMethodType(paymentMethodType);
                                    mobileBankingPaymentMethod.setPaymentSystem(methodJSON.optString(ApiKeys.mobileVendor));
                                    mobileBankingPaymentMethod.setAccountNumber(methodJSON.optString(ApiKeys.mobileAccount));
                                    mobileBankingPaymentMethod.setCountryName(methodJSON.optString(ApiKeys.countryIso));
                                    paymentMethods.add(mobileBankingPaymentMethod);
                                    break;
                                }
                                case BANKACCOUNT: {
                                    BankAccountPaymentMethod bankAccountPaymentMethod = new BankAccountPaymentMethod();
                                    bankAccountPaymentMethod.setPaymentMethodType(paymentMethodType);
                                    // optString returns an empty string for absent keys, so
                                    // missing bank fields become "" rather than null.
                                    bankAccountPaymentMethod.setAccountNumber(methodJSON.optString("accountNumber"));
                                    bankAccountPaymentMethod.setAccountName(methodJSON.optString("accountName"));
                                    bankAccountPaymentMethod.setBankName(methodJSON.optString("bankName"));
                                    bankAccountPaymentMethod.setBankAddress(methodJSON.optString("bankAddress"));
                                    bankAccountPaymentMethod.setIbanNumber(methodJSON.optString("iban"));
                                    bankAccountPaymentMethod.setSwiftOrRoutingNumber(methodJSON.optString("routingNumber"));
                                    bankAccountPaymentMethod.setCountry(methodJSON.optString(ApiKeys.countryIso));
                                    bankAccountPaymentMethod.setAlternatePhoneNumber(methodJSON.optString("altPhn"));
                                    bankAccountPaymentMethod.setEmailAddress(methodJSON.optString("el"));
                                    paymentMethods.add(bankAccountPaymentMethod);
                                    break;
                                }
                                case PAYPAL: {
                                    PaypalPaymentMethod paypalPaymentMethod = new PaypalPaymentMethod();
                                    paypalPaymentMethod.setPaymentMethodType(paymentMethodType);
                                    paypalPaymentMethod.setPaypalEmailAddress(methodJSON.optString("paypalMail"));
                                    paypalPaymentMethod.setAlternatePhoneNumber(methodJSON.optString("altPhn"));
                                    paypalPaymentMethod.setEmailAddress(methodJSON.optString("el"));
                                    paymentMethods.add(paypalPaymentMethod);
                                    break;
                                }
                            }
                        }
                        // An empty array gives onSuccess an empty list.
                        paymentMethodsCallback.onSuccess(paymentMethods);
                    } else {
                        // The server's failure message comes from mg, and rc defaults to 0 when
                        // the reply has no reason code.
                        String message = packetJSON.optString("mg");
                        int reasonCode = packetJSON.optInt("rc", 0);
                        WalletException walletException = new WalletException(WalletException.WalletErrorType.SERVER, message, reasonCode);
                        paymentMethodsCallback.onError(walletException);
                    }
                    break;
                }

                case ACTION_SETUP_PAYMENT_METHOD:
                case ACTION_UPDATE_PAYMENT_METHOD: {
                    // The reply echoes the method type, and it is checked against the method that
                    // was sent.
                    int type = packetJSON.optInt("type");
                    PaymentMethodType paymentMethodType = PaymentMethodType.valueOf(type);

                    // Success needs both the flag and a matching type. For example, if PAYPAL was
                    // sent and the reply's type maps to BANKACCOUNT, the caller gets onError even
                    // with success true.
                    if (packetJSON.getBoolean(ApiKeys.success) && paymentMethodType != null && paymentMethodType.equals(this.paymentMethod.getPaymentMethodType())) {
                        setupCallback.onSuccess(this.paymentMethod);
                    } else {
                        String message = packetJSON.optString("mg");
                        int reasonCode = packetJSON.optInt("rc", 0);
                        WalletException walletException = new WalletException(WalletException.WalletErrorType.SERVER, message, reasonCode);
                        // Only this branch also copies mg into the server message field of the
                        // exception.
                        walletException.setServerMessage(message);
                        setupCallback.onError(walletException);
                    }
                    break;
                }
                case ACTION_GET_SUPPORTED_METHODS: {
                    if (packetJSON.getBoolean(ApiKeys.success)) {
                        List<PaymentMethod> paymentMethods = new ArrayList<>();
                        JSONArray jsonArray = packetJSON.getJSONArray(WalletConstants.supportedListKey);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject methodJSON = (JSONObject) jsonArray.get(i);
                            // Unlike the saved-methods branch, getInt throws when type is absent,
                            // so one malformed entry fails the whole list with a JSON_PARSING
                            // error.
                            PaymentMethodType paymentMethodType = PaymentMethodType.valueOf(methodJSON.getInt("type"));
                            // Supported entries are plain PaymentMethod objects carrying only
                            // their type, with no account details.
                            PaymentMethod paymentMethod = new PaymentMethod();
                            paymentMethod.setPaymentMethodType(paymentMethodType);
                            paymentMethods.add(paymentMethod);
                        }
                        supportedMethodsCallback.onSuccess(paymentMethods);
                    } else {
                        String message = packetJSON.optString("mg");
                        int reasonCode = packetJSON.optInt("rc", 0);
                        WalletException walletException = new WalletException(WalletException.WalletErrorType.SERVER, message, reasonCode);
                        supportedMethodsCallback.onError(walletException);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // A parsing failure is reported through the callback of the reply that failed.
            WalletException walletException = new WalletException(WalletException.WalletErrorType.JSON_PARSING, e.getMessage());
            // Any action other than the two listing codes goes to setupCallback. A callback that
            // was never set is skipped, so that failure is dropped.
            int action = packet.getAction();
            if (action == ACTION_GET_PAYMENT_METHODS) {
                if (paymentMethodsCallback != null) {
                    paymentMethodsCallback.onError(walletException);
                }
            } else if (action == ACTION_GET_SUPPORTED_METHODS) {
                if (supportedMethodsCallback != null) {
                    supportedMethodsCallback.onError(walletException);
                }
            } else if (setupCallback != null) {
                setupCallback.onError(walletException);
            }
        }
    }
}
