/*
 * Lets the user pick a cash-out method and drives the request flow that follows. getDialog builds
 * the dialog, which registers for a fixed set of packet actions and creates a PaymentPresenter
 * over a ServerCashOutGateway using the same codes. Next either fetches wallet info first, for a
 * type 0 method with no wallet yet, or asks the presenter for methods at once. The presenter's
 * paymentMethods callback opens a second-step dialog that collects account details and sends the
 * payment. Success or a non-timer error closes both dialogs, and dismissal releases the presenter,
 * the dispose listener and the packet registration.
 */
package com.lantazo.wallet.cashout;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.wallet.cashout2.CashOutGateway;
import com.lantazo.wallet.cashout2.ServerCashOutGateway;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment2.PaymentPresenter;
import com.lantazo.wallet.payment2.PaymentView;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.request.WalletRequests;
import com.unity3d.services.core.misc.Utilities;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class PaymentMethodDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener,
		PaymentView, PacketListener {

	/**
	 * Static, so it holds the listener from the latest getDialog call; onDismiss calls it once and
	 * then clears it.
	 */
	private static DisposeListener disposeListener;
	private ArrayList<PaymentMethodItem> methods;
	private PaymentMethodItem selectedMethod;
	private AppCompatActivity activity;
	private CashWalletInfo cashWallet;
	/**
	 * The second-step dialog; non-null only while one is open, and its dispose callback resets it.
	 */
	private com.lantazo.wallet.PaymentMethodDialog cashoutDialog;
	private PaymentPresenter paymentPresenter;
	private CashOutGateway paymentDataSource;
	private String title;
	private ProgressDialog progressDialog;
	/**
	 * The same array registers the packet listener, configures the gateway and unregisters in
	 * onDismiss.
	 */
	private int[] actionCodes = { 1026, 1097, 1098, 3050, 3060, 3059, 541 };


	private PaymentMethodDialog(AppCompatActivity activity, ArrayList<PaymentMethodItem> items, String title) {
		super(activity);
		this.activity = activity;
		this.methods = items;
		this.title = title;
		initPresenter();
		initView();
	}

	public static PaymentMethodDialog getDialog(AppCompatActivity activity, DisposeListener listener, ArrayList<PaymentMethodItem> items,
			String title){
		PaymentMethodDialog.disposeListener = listener;
		return new PaymentMethodDialog(activity, items, title);
	}


	private void dismissProgress(){
		try {
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {

		}
	}
	/**
	 * Registers for packets before the presenter is built, so replies with these codes reach
	 * onReceivedMessage until onDismiss removes the registration.
	 */
	private void initPresenter() {
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		ServerCashOutGateway gateway = new ServerCashOutGateway(actionCodes);
		paymentDataSource = gateway;
		paymentPresenter = new PaymentPresenter(this, gateway);
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.payment_method_dialog_layout);
		RecyclerView methodList = findViewById(R.id.methods_recyclview);
		// More than seven methods caps the list at 300 dp; seven or fewer keep the layout's own
		// height.
		if (methods.size() > 7) {
			methodList.getLayoutParams().height = AppUtils.dpToPx(300);
		}
		methodList.setLayoutManager(new CustomLinearLayoutManager(activity, CustomLinearLayoutManager.VERTICAL, false));
		// The adapter reports null when a box is unchecked, which sends the Next button back to
		// its select-a-method toast.
		PaymentMethodAdapter adapter = new PaymentMethodAdapter(activity, new ItemClickListener() {
			@Override
			public void onItemClick(PaymentMethodItem method) {
				selectedMethod = method;
			}
		});
		methodList.setAdapter(adapter);
		adapter.addItems(methods);
		if (!TextUtils.isEmpty(title)) {
			TextView titleTextView = findViewById(com.facebook.R.id.title);
			titleTextView.setText(title);
		}
		Button next = (Button) findViewById(R.id.next_btn);
		Button later = (Button) findViewById(R.id.later_btn);
		next.setOnClickListener(this);
		later.setOnClickListener(this);
		setOnDismissListener(this);
	}


	/**
	 * Requires selectedMethod to be non-null; its type decides which methods the presenter asks
	 * for.
	 */
	private void requestPaymentMethods() {
		paymentPresenter.requestMethods(selectedMethod.getType());
	}

	/**
	 * Gives the fetched wallet to the first type 0 entry and to the selection when it is type 0,
	 * because the second-step dialog takes its wallet from the selection.
	 */
	private void applyCashWallet(){
		for (int i = 0; i < methods.size(); i++) {
			if(methods.get(i).getType() == 0){
				methods.get(i).setCashWallet(cashWallet);
				break;
			}
		}
		if(selectedMethod.getType() == 0){
			selectedMethod.setCashWallet(cashWallet);
		}
	}

	private void showProgressDialog() {
		// Reuses a spinner that is already showing; a new one is cancelled after 10000 ms if still
		// visible, so a missing reply does not leave it up.
		if(progressDialog == null || !progressDialog.isShowing()){
			progressDialog = ProgressDialog.show(getContext(), "", "Processing.....", true, false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.ringprogress));
			Runnable dismiss = new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.cancel();
				}
			};
			new Handler().postDelayed(dismiss, 10000L);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.next_btn:
				if (selectedMethod != null) {
					// A type 0 method needs wallet info first: the request goes out, and
					// onReceivedMessage continues to requestPaymentMethods when the 1026 reply
					// arrives.
					if(cashWallet == null && selectedMethod.getType() == 0){
						WalletRequests.sendWalletInfoRequest();
						showProgressDialog();
					} else {
						requestPaymentMethods();
					}
				} else {
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.cashout_method_select_req), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.later_btn:
				dismiss();
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Undoes what getDialog and initPresenter set up; clearing selectedMethod means a reshown
		// dialog starts with no choice.
		paymentPresenter.dispose();
		if(disposeListener != null){
			disposeListener.dispose();
			disposeListener = null;
		}
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		selectedMethod = null;
	}

	@Override
	public void onError(final WalletException error) {
		Utilities.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				if (cashoutDialog != null) {
					cashoutDialog.onPaymentSuccess();
				}
				// A positive timer opens CashoutTimerDialog with the server message, which only
				// counts down above 60000 ms; this path skips onPaymentSuccess, so this dialog
				// stays open.
				if(error.getTimer() > 0){
					Utilities.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(PaymentMethodDialog.this.activity != null){
								CashoutTimerDialog dialog = new CashoutTimerDialog(PaymentMethodDialog.this.activity, error.getServerMessage(), error.getTimer());
								dialog.show();
							}
						}
					});
				} else {
					// Actions 1098 and 541 show the message in a single-button dialog and others
					// in a long toast; both then close this dialog and the second-step dialog.
					if (error != null && error.getAction() == 1098 || error.getAction() == 541) {
						DialogUtils.showDialogWithSingleBtnNoTitle(activity, error.getServerMessage(), activity.getResources()
								.getString(R.string.ok), null, false);
					} else {
						Toast.makeText(App.getContext(), error.getServerMessage(), Toast.LENGTH_LONG).show();
					}
					onPaymentSuccess();
				}
			}
		});

	}

	/**
	 * Shared exit for success and non-timer errors: notifies and dismisses the second-step dialog,
	 * then dismisses this one, which runs onDismiss.
	 */
	public void onPaymentSuccess() {
		if(cashoutDialog != null){
			cashoutDialog.onPaymentSuccess();
			cashoutDialog.dismiss();
		}
		dismiss();
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject rootObject = packet.getJsonObject();
			int action = packet.getAction();
			boolean success = rootObject.optBoolean(ApiKeys.success, false);
			switch (action){
				// Only action 1026 is handled here; the other registered codes pass through with
				// no effect in this method.
				case 1026:
					dismissProgress();
					if(rootObject.optBoolean(ApiKeys.success)) {
						// getJSONObject throws when banner is absent, landing in the catch, so no
						// methods are requested; a missing or empty cashList instead keeps the old
						// cashWallet and still goes on to request methods.
						JSONObject banner = rootObject.getJSONObject("banner");
						if (rootObject.has(ApiKeys.cashList) && (rootObject.getJSONArray(ApiKeys.cashList).length() > 0)) {
							JSONObject bannerCash = banner.getJSONObject("cash");
							// Only the first cashList entry is used; optLong gives 0 for an absent
							// balance or limit.
							rootObject = rootObject.getJSONArray(ApiKeys.cashList).getJSONObject(0);
							CashWalletInfo walletInfo = new CashWalletInfo();
							walletInfo.setmMyCashBalance(rootObject.optLong(ApiKeys.balance));
							walletInfo.setmMyCashLimit(rootObject.optLong(ApiKeys.cashOutLimit));
							walletInfo.setMinCashLimit(rootObject.optLong(ApiKeys.minCashOutLimit));
							walletInfo.setmMyCashCurr(rootObject.optString(ApiKeys.currency));
							walletInfo.setHeaderImageUrl(bannerCash.optString("img"));
							walletInfo.setHeaderText(bannerCash.optString("header"));
							walletInfo.setHeaderBody(bannerCash.optString("body"));
							cashWallet = walletInfo;
						}
						applyCashWallet();
						requestPaymentMethods();
					}
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(PaymentMethodDialog.class.getName(), e);
		}
	}

	@Override
	public void onLocalDataReceived(int action, Object data) {

	}

	@Override
	public void paymentMethods(final ArrayList<CashoutMethod> cashoutMethods) {
		Utilities.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				if (cashoutMethods.size() > 0) {
					// At most one second-step dialog exists; a repeated callback while one is open
					// is ignored.
					if (cashoutDialog == null && selectedMethod != null) {

						// The wallet handed over is the selection's, filled by applyCashWallet for
						// type 0 methods.
						cashoutDialog = com.lantazo.wallet.PaymentMethodDialog.getDialog(new com.lantazo.wallet.PaymentMethodDialog.PaymentActionHost() {

							@Override
							public void dispose() {
								cashoutDialog = null;
							}

							@Override
							public void send(CashoutMethod method) {
								// Needs a mobile number or an email, then an amount of at least 1;
								// for example an email with amount 0 shows the enter-amount toast
								// and sends nothing.
								if (TextUtils.isEmpty(method.getMobileNumber()) && TextUtils.isEmpty(method.getEmail())) {
									Toast.makeText(activity, activity.getResources().getString(R.string.plz_fill_up_account_info), Toast.LENGTH_SHORT).show();
								} else if (method.getAmount() < 1) {
									Toast.makeText(activity, activity.getResources().getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
								} else if(selectedMethod != null){
									// The cash-out type comes from the first-step selection.
									method.setCashoutType(selectedMethod.getType());
									paymentPresenter.sendPaymentRequest(method);
								}
							}

							@Override
							public AppCompatActivity getActivityContext() {
								return activity;
							}
						}, cashoutMethods, selectedMethod.getCashWallet(), selectedMethod.isShowDialingCode());
						cashoutDialog.show();
					}
				} else {
					Toast.makeText(App.getContext(), activity.getResources().getString(R.string.cashout_not_supported), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void showProgress() {
		showProgressDialog();
	}

	@Override
	public void successPayment(final String message) {
		Utilities.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				if (cashoutDialog != null) {
					cashoutDialog.onPaymentSuccess();
				}
				// An empty message skips the dialog, but both dialogs still close.
				if (!TextUtils.isEmpty(message)) {
					DialogUtils.showDialogWithSingleBtnNoTitle(activity, message, activity.getResources()
							.getString(R.string.ok), null, false);
				}
				onPaymentSuccess();
			}
		});
	}

	public interface ItemClickListener {
		void onItemClick(PaymentMethodItem item);
	}

	public interface DisposeListener {
		void dispose();
	}
}
