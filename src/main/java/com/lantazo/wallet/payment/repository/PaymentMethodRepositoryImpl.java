/*
 * Fetches the payment gateway list from the server over the packet channel and hands it back
 * sorted. The constructor subscribes the instance to the given action ids. getPaymemtMethods
 * stores the callback and sends a 1067 request. onReceivedMessage parses the matching reply, sorts
 * it by sort order and calls the stored callback. dispose must be called to unsubscribe.
 */
package com.lantazo.wallet.payment.repository;

import androidx.annotation.NonNull;

import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import actions.CommunicationProvider;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.messages.SendData;

public class PaymentMethodRepositoryImpl implements PaymentMethodRepository, PacketListener {

	private PaymentMethodRepository.PaymentMethodsCallback callback;
	private int[] actionIds;
	private int packetType;

	public PaymentMethodRepositoryImpl(int[] actionIds, int packetType) {
		this.actionIds = actionIds;
		this.packetType = packetType;
		// Subscription starts here and lasts until dispose removes the same action ids, so every
		// instance must be disposed.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
	}

	private void sendPaymentMethodsRequest(int bonusType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 1067);
			object.put(ApiKeys.packageId, packetId);
			object.put(ApiKeys.promoValue, WalletUtils.sizeLimit);
			object.put(ApiKeys.device, 2);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put(WalletUtils.bonusTypeKey, bonusType);
			// The pType field is added only for packet type 30; other types send the request
			// without it.
			if (packetType == 30) {
				object.put("pType", packetType);
			}
			SendData sendData = new SendData(packetId, 1067, 5, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void sortPaymentMethods(List<PaymentGateway> paymentMethods) {
		Collections.sort(paymentMethods, new SortOrderComparator());
    }

	@Override
	public void dispose() {
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
	}

	@Override
	public void getPaymemtMethods(int bonusType, @NonNull PaymentMethodsCallback callback) {
		// The callback is kept in a single field, so each request replaces the previous callback
		// and a reply goes to whichever was set last.
		this.callback = callback;
		sendPaymentMethodsRequest(bonusType);
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject jObj = packet.getJsonObject();
			switch (packet.getAction()) {
			case 1067: {
				// A reply without success produces no callback at all, so the caller gets no error
				// notice.
				if (jObj.optBoolean(ApiKeys.success)) {
					WalletCoinParser parser = new WalletCoinParser();
					// marketEnable defaults to true when the reply omits it.
					boolean isMarketEnable = jObj.optBoolean("marketEnable", true);
					ArrayList<PaymentGateway> paymentMethods = parser.parsePaymentMethodList(jObj);
					sortPaymentMethods(paymentMethods);
					callback.onSuccess(paymentMethods, isMarketEnable);
				}
			}
				break;
			}
		} catch (Exception ignored) {
			// packets that cannot be handled are ignored
		}
	}

	@Override
	public void onLocalDataReceived(int arg0, Object arg1) {
		
	}
	
	/**
	 * Orders gateways ascending by sort order, e.g. orders 3, 1, 2 become 1, 2, 3; ties keep their
	 * list order because Collections.sort is stable.
	 */
	class SortOrderComparator implements Comparator<PaymentGateway> {
        @Override
        public int compare(PaymentGateway lhs, PaymentGateway rhs) {
            if (lhs.getSortOrder() > rhs.getSortOrder()) {
                return 1;
            }
            else if (lhs.getSortOrder() < rhs.getSortOrder()) {
                return -1;
            }
            else {
                return 0;
            }
        }
    }

}
