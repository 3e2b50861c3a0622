/*
 * Completes payments from the gold coin or cash wallet and runs the cash wallet precheck over the
 * packet channel. Each request method builds a JSON packet and sends it. The matching reply
 * arrives in onReceivedMessage, which calls the callback given to the constructor. Listening
 * starts in the constructor and ends with dispose.
 */
package com.lantazo.wallet.payment.repository;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.PaymentCompleteParser;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.payment.model.PaymentResult;

import org.json.JSONException;
import org.json.JSONObject;

import actions.CommunicationProvider;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.messages.SendData;

public class WalletPaymentRepositoryImpl implements WalletPaymentRepository, PacketListener {

	String logTag = "WalletPaymentCompletionRepositoryImp";

	PaymentRepository.PaymentCompletionCallback callback;
	int[] actionIds = new int[] { 1103, 1105, 1106 };

	public WalletPaymentRepositoryImpl(PaymentRepository.PaymentCompletionCallback callback) {
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		this.callback = callback;
	}

	/**
	 * Returns null if building the JSON fails, and cashWalletPreRequeCheck passes that null
	 * straight to sendPacketWithProperCheck.
	 */
	private SendData createCashWalletCheckPacket(double totalCash) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 1106);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put(ApiKeys.packageId, packetId);
			object.put("prc", totalCash);

			return new SendData(packetId, 1106, 11, object);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private SendData createWalletPaymentPacket(long entryId, int paymentGateway) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject object = new JSONObject();
			int action = 0;
			// The action follows the gateway: GOLD_COIN gives 1105 and CASH_WALLET gives 1103; any
			// other gateway leaves action 0, and that packet is still sent.
			if (paymentGateway == PaymentGateway.GOLD_COIN.getValue()) {
				action = 1105;
			} else if (paymentGateway == PaymentGateway.CASH_WALLET.getValue()) {
				action = 1103;
			}
			object.put(ApiKeys.action, action);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put(ApiKeys.packageId, packetId);
			object.put(ApiKeys.entryId, entryId);

			return new SendData(packetId, action, 4, object);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void cashWalletPreRequeCheck(double totalCash) {
		SendData sendData = createCashWalletCheckPacket(totalCash);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
	}

	@Override
	public void dispose() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		// Unlike the other repositories, this handler has no try-catch, so a parse or callback
		// exception propagates to whatever delivered the packet.
		JSONObject jObj = packet.getJsonObject();
		ShareHelper.debugLog(logTag, jObj.toString());

		switch (packet.getAction()) {

        case 1105:
        // Gold coin and cash wallet payment replies are handled identically.
        case 1103: {
			if (jObj.optBoolean(ApiKeys.success)) {
				PaymentResult result = PaymentCompleteParser.parseComplete(jObj);
				callback.onSuccess(result);
			} else {
				WalletException walletException = new WalletException();
				walletException.setServerMessage(jObj.optString("mg"));
				callback.onError(walletException);
			}
		}
        break;
        case 1106: {
			if (jObj.optBoolean(ApiKeys.success)) {
				// A successful check reports true with the dilog text when that key is present,
				// otherwise false with an empty message; a failed check goes to onError with mg.
				if (jObj.has("dilog")) {
					callback.onCashBackPreRequisiteChecked(true, "" + jObj.optString("dilog"));
				} else {
					callback.onCashBackPreRequisiteChecked(false, "");
				}
			} else {
				WalletException walletException = new WalletException();
				walletException.setServerMessage(jObj.optString("mg"));
				callback.onError(walletException);
			}
		}
		break;
       }
	}

	@Override
	public void paymentCompleteUsingWallet(long entryId, int paymentGateway) {
		SendData sendData = createWalletPaymentPacket(entryId, paymentGateway);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
	}

	@Override
	public void onLocalDataReceived(int reqType, Object object) {
	}

}
