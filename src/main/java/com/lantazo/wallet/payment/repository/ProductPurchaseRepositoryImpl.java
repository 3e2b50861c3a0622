/*
 * Sends product purchase requests and turns the server's replies into PaymentCompletionCallback
 * calls. The constructor stores the activity and callback and subscribes to six reply actions.
 * buyProduct picks one of two WalletRequests senders by transaction type, and onReceivedMessage
 * routes each reply by action id. Replies 1215 and 1102 also bring the activity to the front, and
 * replies 526 and 530 are handled on the UI thread.
 */
package com.lantazo.wallet.payment.repository;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.PaymentCompleteParser;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.transaction.TransactionType;

import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

public class ProductPurchaseRepositoryImpl implements ProductPurchaseRepository, PacketListener {

	String logTag = "PaymentCompletionRepositoryImpl";

	Activity activity;
	PaymentRepository.PaymentCompletionCallback callback;
	/**
	 * Reply actions this instance listens for; the same array is used to unsubscribe in dispose.
	 */
	int[] actionIds = new int[] { 1215, 1102, 526, 530, 540, 570 };

	public ProductPurchaseRepositoryImpl(Activity activity, @NonNull PaymentRepository.PaymentCompletionCallback callback) {
		this.activity = activity;
		this.callback = callback;
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
	}

	/**
	 * The parameter type is written out in full because the imported PaymentGateway is the
	 * payment.model type used in the 526/530 branch.
	 */
	@Override
	public void buyProduct(long entryId, com.lantazo.wallet.model.PaymentGateway paymentGateway, double totalPrice, String phoneNo, TransactionType transactionType) {
		// Without a connection the user only sees a toast; no request is sent and the callback is
		// not called.
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		// A null gateway makes the call a silent no-op, with no request and no callback.
		if (paymentGateway != null) {
			// Investment, coupon and community membership types go through sendBuyAnyProducts,
			// which gets the phone number but not totalPrice; every other type sends totalPrice
			// through sendBuyCommonProducts.
			if (transactionType == TransactionType.MAKE_ANY_INVESTMENT || transactionType == TransactionType.PURCHASE_COUPON
					|| transactionType == TransactionType.PURCHASE_COMMUNITY_MEMBERSHIP
					|| transactionType == TransactionType.UPDATE_COMMUNITY_MEMBERSHIP
					|| transactionType == TransactionType.PURCHASE_NRB_COMMUNITY_MEMBERSHIP
					|| transactionType == TransactionType.UPDATE_NRB_COMMUNITY_MEMBERSHIP) {
				ShareHelper.debugLog(logTag, "REMARK IS " + phoneNo);
				WalletRequests.sendBuyAnyProducts(entryId, paymentGateway.getGatewayType(), transactionType.getValue(), phoneNo, null, 0, 0);
			} else {
				WalletRequests.sendBuyCommonProducts(entryId, paymentGateway.getGatewayType(), totalPrice, transactionType.getValue(), phoneNo);
			}
		}
	}

	@Override
	public void dispose() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		// An exception thrown while routing a reply is swallowed here, but exceptions inside the
		// posted runnables happen later on the UI thread and are not caught by this block.
		try {

			final JSONObject jObj = packet.getJsonObject();
			ShareHelper.debugLog(logTag, jObj.toString());

			switch (packet.getAction()) {

			case 1215:
				final boolean success = jObj.optBoolean(ApiKeys.success);

				// Move-to-front is posted to the UI thread, while the callback below runs on the
				// thread that delivered the packet, so the two are not ordered with each other.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							AppUtils.moveToFront(activity);
						} catch (Exception e) {
							ShareHelper.printStackTrace(logTag, e);

						}
					}
				});
				if (success) {
					PaymentResult result = PaymentCompleteParser.parseComplete(jObj);
					callback.onSuccess(result);
				} else {
					WalletException walletException = new WalletException();
					// optString yields an empty string when mg is absent, so the exception may
					// carry an empty server message.
					walletException.setServerMessage(jObj.optString("mg"));
					callback.onError(walletException);
				}
				break;

			case 1102:
				// Handled exactly like 1215.
				final boolean isSuccess = jObj.optBoolean(ApiKeys.success);

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							AppUtils.moveToFront(activity);
						} catch (Exception e) {
							ShareHelper.printStackTrace(logTag, e);

						}
					}
				});
				if (isSuccess) {
					PaymentResult result = PaymentCompleteParser.parseComplete(jObj);
					callback.onSuccess(result);
				} else {
					WalletException walletException = new WalletException();
					walletException.setServerMessage(jObj.optString("mg"));
					callback.onError(walletException);
				}
				break;
			// Replies 570 and 540 report results the same way but do not bring the activity to the
			// front.
			case 570:
				if (jObj.optBoolean(ApiKeys.success)) {
					PaymentResult result = PaymentCompleteParser.parseComplete(jObj);
					callback.onSuccess(result);
				} else {
					WalletException walletException = new WalletException();
					walletException.setServerMessage(jObj.optString("mg"));
					callback.onError(walletException);
				}
				break;
			case 540:
				if (jObj.optBoolean(ApiKeys.success)) {
					PaymentResult result = PaymentCompleteParser.parseComplete(jObj);
					callback.onSuccess(result);
				} else {
					WalletException walletException = new WalletException();
					walletException.setServerMessage(jObj.optString("mg"));
					callback.onError(walletException);
				}
				break;
			case 526:
			case 530:
				// Message and gateway type are read here; the success check and both callbacks run
				// inside the UI-thread runnable.
				final String message = jObj.optString("mg");
				final int paymentMethodType = jObj.optInt(ApiKeys.paymentMethodTypeId);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (jObj.optBoolean("sucs")) {
							// A success toast is shown only for a non-empty message from gateways
							// other than SHURJO_PAY, SSL_WIRELESS_BANGLADESH and AGENT.
							if (!TextUtils.isEmpty(message) && PaymentGateway.valueOf(paymentMethodType) != PaymentGateway.SHURJO_PAY
									&& PaymentGateway.valueOf(paymentMethodType) != PaymentGateway.SSL_WIRELESS_BANGLADESH
									&& PaymentGateway.valueOf(paymentMethodType) != PaymentGateway.AGENT) {
								Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
							}
							String tranId = jObj.optString(ApiKeys.tranId);
							// optDouble gives NaN when the cash amount is missing, and that NaN is
							// passed on to onBuyProduct.
							double cashAmount = jObj.optDouble(ApiKeys.cashAmountValue);

							callback.onBuyProduct(paymentMethodType, tranId, cashAmount, message);
						} else {
							WalletException walletException = new WalletException();
							walletException.setServerMessage(message);
							callback.onError(walletException);
						}
					}
				});

				break;
			}
		} catch (Exception e) {
			// packets that cannot be handled are ignored
		}
	}

	@Override
	public void onLocalDataReceived(int reqType, Object object) {

	}
}
