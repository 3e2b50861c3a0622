/*
 * Sends analytics events to Firebase Analytics through one lazily created shared instance that
 * holds the FirebaseAnalytics client. Each public send method returns early when
 * isAnalyticsEnabled is false. Otherwise it builds a Bundle of parameters and passes it to
 * logEvent under a fixed event name. Most methods tag the Bundle with the current user's formatted
 * id, taken from UserHelper and WalletUtils. The sign-in and sign-up methods use the id their
 * caller passes instead. sendWalletPurchaseEvent reports successful purchases itself and routes
 * failed ones to the private failed-purchase event, and payment gateways appear in events as
 * PaymentMethod labels.
 */
package com.lantazo.utils;

import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.wallet.WalletUtils;

import app.friends.UserHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FirebaseAnalyticsHelper {

    /**
     * Tag passed to the ShareHelper log calls; its text differs from the class name, so filter
     * logs by this value.
     */
    private static String logTag = "FirebaseAnalyticsAccessor";

    /**
     * Payment gateways used in purchase events; each constant carries the label written into the
     * Payment_Gateway parameter and the debug logs.
     */
    public enum PaymentMethod {
        GOOGLE_WALLET("GOOGLE WALLET"),
        SSL_COMMERZ("SSL COMMERZ"),
        PAYPAL("PAYPAL"),
        SHAREIT_PAY("SHAREIT_PAY");

        private final String methodType;

        PaymentMethod(String s) {
            methodType = s;
        }

        public String getMethodType() {
            return methodType;
        }

        /**
         * Returning the label means string concatenation prints, e.g., GOOGLE WALLET with a space
         * rather than the constant name GOOGLE_WALLET.
         */
        @Override
        public String toString() {
            return this.methodType;
        }
    }

    /**
     * Firebase client bound to the application context, obtained once in the constructor and
     * reused by every send method.
     */
    private FirebaseAnalytics analytics;
    /**
     * volatile so that a thread reading a non-null instance in getInstance also sees its fully
     * built analytics field.
     */
    private volatile static FirebaseAnalyticsHelper instance;

    private FirebaseAnalyticsHelper() {
        // App.getContext() must already return a usable context by the first getInstance call,
        // because the client is obtained here.
        analytics = FirebaseAnalytics.getInstance(App.getContext());
    }

    public static FirebaseAnalyticsHelper getInstance() {
        // Double-checked locking: the unsynchronized test keeps later calls lock-free, and the
        // second test inside the lock stops two threads that both saw null from creating two
        // helpers.
        if (instance == null) {
            synchronized (FirebaseAnalyticsHelper.class) {
                if (instance == null) {
                    instance = new FirebaseAnalyticsHelper();
                }
            }
        }
        return instance;
    }

    public void sendAdViewEarnCoinEvent(String adTitle, int coinAmount) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        ShareHelper.infoLog(logTag, "sendAdViewEarnCoinEvent");
        Bundle bundle = new Bundle();
        bundle.putString("Ad_Title", adTitle);
        // The user id is looked up at send time, so it reflects whoever is signed in when the
        // event fires, not when the helper was created.
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        bundle.putInt("Coin_Amount", coinAmount);
        analytics.logEvent("send_ad_view_earn_coin", bundle);
    }

    public void sendChannelStartEvent(ChannelDTO channelDTO) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        // The owner id is converted with getUidFromUtid before logging, so Channel_Owner_Id holds
        // the converted form rather than the DTO's value.
        String channelOwnerId = UserHelper.getInstance(App.getContext()).getUidFromUtid(channelDTO.getChannelOwnerId());
        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        bundle.putString("Channel_Name", channelDTO.getChannelTitle());
        bundle.putString("Channel_Owner_Id", channelOwnerId);
        // The timestamp is sent as formatted text with two spaces before a 12-hour time and AM/PM
        // marker, not as a number.
        bundle.putString("Date_Time", DateUtils.getDate(System.currentTimeMillis(), "yyyy MMMM dd  hh:mm a"));
        analytics.logEvent("Send_Channel_Start", bundle);
    }

    public void sendCheckInEvent(int amount, boolean isSuccess) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        ShareHelper.infoLog(logTag, "sendCheckInEvent == amount " + amount + " isSuccess" + isSuccess);
        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        bundle.putInt("Amount", amount);
        // Booleans go out as 1 or 0 ints; every Is_Success parameter in this class uses the same
        // convention.
        bundle.putInt("Is_Success", isSuccess ? 1 : 0);
        analytics.logEvent("send_check_In", bundle);
    }

    public void sendCustomSignInEvent(String ringId, int myTempCallingId) {

        if (!isAnalyticsEnabled()) {
            return;
        }
        ShareHelper.infoLog(logTag, "sendCustomSignInEvent : userIdentity  = " + ringId);

        Bundle bundle = new Bundle();
        bundle.putString("User_ID", ringId);
        bundle.putInt("Calling_Option", myTempCallingId);
        // ID_Option joins the id, the calling option and a fixed 256 with " - ", e.g. id abc and
        // option 3 give "abc - 3 - 256".
        bundle.putString("ID_Option", ringId + " - " + myTempCallingId + " - 256");
        analytics.logEvent("send_custom_login", bundle);
    }

    public void sendCustomWalletPurchaseEvent(String itemName, PaymentMethod paymentMethod, double price) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        // The formatted time only feeds the debug log; the event itself carries raw epoch
        // milliseconds in purchase_time.
        String time = DateUtils.getProperShowableTime(System.currentTimeMillis(), App.getContext());
        ShareHelper.debugLog(logTag, "sendCustomWalletPurchaseEvent == type == " + paymentMethod.getMethodType() + " itemName " + itemName + " itemPrice " + price + " Time == " + time);
        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        bundle.putString("Item_Name", itemName);
        // This event carries no currency, unlike the ecommerce_purchase event further down.
        bundle.putDouble("value", price);
        bundle.putString("Payment_Gateway", paymentMethod.getMethodType());
        bundle.putLong("purchase_time", System.currentTimeMillis());
        analytics.logEvent("Send_Custom_Wallet_Purchase", bundle);
    }

    public void sendGiftSendingEvent(String receiverRingID, int packageHashCode, String hFTWallet, double value, boolean isSuccess, int rc) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        // Ids longer than 8 characters lose their first two characters, e.g. "1234567890" becomes
        // "34567890"; ids of 8 or fewer are sent unchanged, and a null id throws
        // NullPointerException here.
        if (receiverRingID.length() > 8) {
            receiverRingID = receiverRingID.substring(2);
        }
        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        bundle.putString("Receiver_ID", receiverRingID);
        bundle.putString("content_type", hFTWallet);
        // The int is converted to its decimal text because item_id is sent as a string.
        bundle.putString("item_id", packageHashCode + "");
        bundle.putDouble("value", value);
        bundle.putInt("Reason_Code", rc);
        bundle.putInt("Is_Success", isSuccess ? 1 : 0);
        // Gift data is logged under select_content, mapped onto the content_type, item_id and
        // value parameters.
        analytics.logEvent("select_content", bundle);
    }

    public void sendOldUserSignInEvent(String ringId, String userName, String reasonCode, boolean isSuccess) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        ShareHelper.infoLog(logTag, "sendOldUserSignInEvent : userIdentity  = " + ringId + ", name = " + userName + ", success = " + isSuccess);

        Bundle bundle = new Bundle();
        bundle.putString("User_ID", ringId);
        bundle.putString("User_Name", userName);
        bundle.putString("Device_Model", Build.MODEL);
        bundle.putString("Reason_Code", reasonCode);
        bundle.putInt("Is_Success", isSuccess ? 1 : 0);
        analytics.logEvent("old_user_login", bundle);
    }

    public void sendSSLCommerzTransactionFailEvent(String failMessage, String transactionId) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        String time = DateUtils.getProperShowableTime(System.currentTimeMillis(), App.getContext());
        ShareHelper.debugLog(logTag, "sendSSLCommerzTransactionFailEvent ==  fail message " + failMessage + " transaction id " + transactionId + " Time == " + time);
        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        // Only the failure event adds the numeric user table id alongside the formatted id.
        bundle.putLong("User_Table_ID", UserHelper.getInstance(App.getContext()).getUserTableId());
        bundle.putString("transaction_id", transactionId);
        bundle.putString("fail_message", failMessage);
        bundle.putLong("purchase_time", System.currentTimeMillis());
        analytics.logEvent("SSLCommerz_Transaction_Fail", bundle);
    }

    public void sendSSLCommerzTransactionSuccessEvent(String validationId, String transactionId) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        String time = DateUtils.getProperShowableTime(System.currentTimeMillis(), App.getContext());
        ShareHelper.debugLog(logTag, "sendSSLCommerzTransactionSuccessEvent ==  validation id " + validationId + " transaction id " + transactionId + " Time == " + time);
        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        bundle.putString("transaction_id", transactionId);
        bundle.putString("validation_id", validationId);
        bundle.putLong("purchase_time", System.currentTimeMillis());
        analytics.logEvent("SSLCommerz_Transaction_Success", bundle);
    }

    public void sendSearchRequestEvent(int searchRscope, int searchVersion, String searchTerm) {
        if (!isAnalyticsEnabled()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        // Start_Limit receives the searchRscope argument; the key and parameter names differ.
        bundle.putInt("Start_Limit", searchRscope);
        // This key contains a space, unlike the underscore keys used elsewhere.
        bundle.putInt("Search Version", searchVersion);
        bundle.putString("search_term", searchTerm);
        analytics.logEvent("Send_Search_Request", bundle);
    }

    public void sendSignInEvent(String ringId, String userName, int loginType, String reasonCode, boolean isSuccess) {
        if (!isAnalyticsEnabled()) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("User_ID", ringId);
        bundle.putString("User_Name", userName);
        // value holds the login type as text from getLoginTypeName rather than the raw int.
        bundle.putString("value", getLoginTypeName(loginType));
        bundle.putString("Device_Model", Build.MODEL);
        bundle.putString("Reason_Code", reasonCode);
        bundle.putInt("Is_Success", isSuccess ? 1 : 0);
        analytics.logEvent("login", bundle);
    }

    public void sendSignUpEvent(String countryCode, String ringId, String userName, String reasonCode, boolean isSuccess) {
        // The log line is written before the enabled check, so it appears even when the event
        // itself is suppressed.
        ShareHelper.infoLog(logTag, "sendSignUpEvent : userIdentity  = " + ringId + ", name = " + userName + ", success = " + isSuccess);
        if (!isAnalyticsEnabled()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("Dialing_Code", countryCode);
        bundle.putString("User_ID", ringId);
        bundle.putString("User_Name", userName);
        bundle.putString("Reason_Code", reasonCode);
        bundle.putInt("Is_Success", isSuccess ? 1 : 0);
        analytics.logEvent("sign_up", bundle);
    }

    public void sendStartLiveSessionEvent(boolean isSuccess, String userName, long streamStartTime, int rc) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        // Formatted with the device's default locale and time zone; a new SimpleDateFormat per
        // call means no formatter is shared between threads.
        String streamStartTimeStr = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").format(new Date(streamStartTime));
        ShareHelper.debugLog(logTag, "send StartLiveSessionEvent == startTime " + streamStartTimeStr + " rc " + rc + " isSuccess " + isSuccess);
        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        bundle.putString("User_Name", userName);
        bundle.putString("Start_Time", streamStartTimeStr);
        bundle.putInt("Reason_Code", rc);
        bundle.putInt("Is_Success", isSuccess ? 1 : 0);
        analytics.logEvent("Send_Start_Live_Session", bundle);
    }

    public void sendWalletPurchaseEvent(String itemName, PaymentMethod paymentMethod, double price, String currency, String reasonCode, boolean isSuccess) {
        if (!isAnalyticsEnabled()) {
            return;
        }
        ShareHelper.debugLog(logTag, "sendWalletPurchaseEvent == type == " + paymentMethod.getMethodType() + " itemName " + itemName + " itemPrice " + price + " currency " + currency + " isSuccess " + isSuccess);
        // Failures are forwarded with a price of 0, whatever price was passed, and are logged as
        // Send_purchase_failed instead of ecommerce_purchase.
        if (!isSuccess) {
            sendWalletPurchaseFailedEvent(itemName, paymentMethod, 0, currency, reasonCode);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        // The item name is sent in the coupon parameter.
        bundle.putString("coupon", itemName);
        bundle.putDouble("value", price);
        bundle.putString("currency", currency);
        bundle.putString("Payment_Gateway", paymentMethod.getMethodType());
        bundle.putString("Reason_Code", reasonCode);
        analytics.logEvent("ecommerce_purchase", bundle);
    }

    /**
     * Maps codes 1 to 5 to names; any other value, e.g. 0 or 7, yields "other".
     */
    private String getLoginTypeName(int loginType) {
        switch (loginType) {
            case 1:
                return "ringID";
            case 2:
                return "mobile";
            case 3:
                return "email";
            case 4:
                return "facebook";
            case 5:
                return "twitter";
            default:
                return "other";
        }
    }

    /**
     * Repeats the enabled check so it holds even for direct calls; the parameters match the
     * success event, and only the event name differs.
     */
    private void sendWalletPurchaseFailedEvent(String itemName, PaymentMethod paymentMethod, double price, String currency, String rc) {
        if (!isAnalyticsEnabled()) {
            return;
        }

        ShareHelper.debugLog(logTag, "sendWalletPurchaseFailedEvent == type == " + paymentMethod.getMethodType() + " itemName " + itemName + " itemPrice " + price + " currency " + currency);
        Bundle bundle = new Bundle();
        bundle.putString("User_ID", WalletUtils.getUserFormattedId(UserHelper.getInstance(App.getContext()).getUserIdentity()));
        bundle.putString("coupon", itemName);
        bundle.putDouble("value", price);
        bundle.putString("currency", currency);
        bundle.putString("Payment_Gateway", paymentMethod.getMethodType());
        bundle.putString("Reason_Code", rc);
        analytics.logEvent("Send_purchase_failed", bundle);
    }

    /**
     * Gate checked at the top of the send methods; as written it returns true, so every event is
     * sent.
     */
    private boolean isAnalyticsEnabled() {
        return true;
    }
}
