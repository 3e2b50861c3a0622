/*
 * Shows one marketplace order as a vertical list made of a header entry, the order's items and a
 * closing snapshot entry. The order arrives as a serialized intent extra. Each onResume asks the
 * server for fresh order info, and for the cashback terms in cashback-payment mode. The listener
 * callbacks then rebuild or patch the list on the UI thread. For paid, shipping or completed
 * orders it also asks whether a refer code may be submitted and shows or hides the adapter's refer
 * section from the reply. readIntent runs before setupViews because the views read the mode flag
 * and the entries it sets.
 */
package com.lantazo.ringMarketPlace.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.OrderStatus;
import com.lantazo.ringMarketPlace.myorder.model.BasicOrderInfo;
import com.lantazo.ringMarketPlace.myorder.model.OrderEntry;
import com.lantazo.ringMarketPlace.myorder.model.OrderInfoSnapshot;
import com.lantazo.ringMarketPlace.myorder.adapter.OrderDetailsAdapter;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderApi;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.SpaceItemDecoration;
import app.friends.UserHelper;

import java.util.ArrayList;

public class OrderDetailsActivity extends LocalizedActivity
		implements MyOrderApi.MyOrdersListener, MyOrderApi.CashbackTermsListener, MyOrderApi.MultiPaymentListener {
	private MarketOrder order;
	private RecyclerView recyclerView;
	private TextView toolbarTitle;
	private OrderDetailsAdapter adapter;
	private ArrayList<OrderEntry> orderEntries;
	private MyOrderApi myOrderApi;
	/**
	 * Stays empty until the terms callback stores a value. buildEntries copies it into every
	 * rebuilt order, and onSuccessOrderInfo checks it so terms already held are not fetched again.
	 */
	private String cashBackTerms = "";
	public static String TAG = OrderDetailsActivity.class.getName();
	private boolean fromCashbackPayment;
	/**
	 * Intent extra key. When true, the title and adapter switch to the cashback-payment view and
	 * the terms are requested on every resume.
	 */
	public static String EXTRA_FROM_CASHBACK_PAYMENT = "isFromCashbackPayment";

	/**
	 * Index 0 is the header, then the items in their order, then the snapshot last, so an order
	 * with 3 items gives 5 entries. The stored terms are written into the order first so the
	 * header can show them.
	 */
	private ArrayList<OrderEntry> buildEntries(MarketOrder order) {
		ArrayList<OrderEntry> entries = new ArrayList<>();
		BasicOrderInfo basicOrderInfo = new BasicOrderInfo();
		order.setCashBackTermsCondition(cashBackTerms);
		basicOrderInfo.setOrderInfo(order);
		entries.add(basicOrderInfo);
		entries.addAll(order.getOrderItems());

		OrderInfoSnapshot orderInfoSnapshot = new OrderInfoSnapshot();
		orderInfoSnapshot.setOrderInfo(order);
		entries.add(orderInfoSnapshot);
		return entries;
	}

	private void readIntent() {
		Intent intent = getIntent();
		order = (MarketOrder) intent.getSerializableExtra(MarketOrder.class.getName());
		// If the extra is missing, order stays null and orderEntries is never built, so the
		// adapter receives null and onResume skips the fetch.
		if (order != null) {
			orderEntries = buildEntries(order);
		}
		// Without the extra the flag keeps its default of false.
		if (intent.hasExtra(EXTRA_FROM_CASHBACK_PAYMENT)) {
			fromCashbackPayment = intent.getBooleanExtra(EXTRA_FROM_CASHBACK_PAYMENT, false);
		}
	}

	private void setupApi() {
		// Server actions handled by this screen
		myOrderApi = new MyOrderManager(new int[]{4159, 650, 603, 4131, 4205, 4206});
		// Only the multi-payment listener is registered here; the order-info, terms and refer
		// listeners are passed with each call.
		myOrderApi.setMultiPaymentListener(OrderDetailsActivity.this);
	}

	private void setupViews() {
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ActivityHelper.stopAnim(OrderDetailsActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
			}
		});
		toolbarTitle = findViewById(R.id.tool_bar_title);
		if (!fromCashbackPayment) {
			toolbarTitle.setText(getResources().getString(R.string.order_details));
		} else {
			toolbarTitle.setText(getResources().getString(R.string.cashback_payment));
		}
		recyclerView = findViewById(R.id.order_details_recycleView);
		adapter = new OrderDetailsAdapter(this);
		adapter.setFromCashbackPaymentView(fromCashbackPayment);
		adapter.setListener(new OrderDetailsAdapter.ReferListener() {
			@Override public void onReferSubmit(String referCode) {
				// Replies may arrive off the main thread, so each one posts to runOnUiThread
				// before touching dialogs or the adapter. An error without a server message shows
				// nothing. A success always hides the refer section, even when the message is
				// empty.
				myOrderApi.sendReferRequest(referCode, order.getOrderId(), new MyOrderApi.ReferRequestListener() {
					@Override public void onError(final MarketException exception) {
						runOnUiThread(new Runnable() {
							@Override public void run() {
								if (exception != null && !TextUtils.isEmpty(exception.getServerMessage())) {
									DialogUtils.showDialogWithSingleBtnNoTitle(OrderDetailsActivity.this,
											exception.getServerMessage(),
											getResources().getString(R.string.ok), null, false);
								}
							}
						});
					}

					@Override public void onSuccess(final String message) {
						runOnUiThread(new Runnable() {
							@Override public void run() {
								adapter.setShouldShowRefer(false);
								if (!TextUtils.isEmpty(message)) {
									DialogUtils.showDialogWithSingleBtnNoTitle(OrderDetailsActivity.this,
											message,
											getResources().getString(R.string.ok), null, false);
								}
							}
						});
					}
				});
			}
		});
		CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new SpaceItemDecoration(this));
		// May be null here when the intent carried no order.
		adapter.addItems(orderEntries);
	}

	/**
	 * Runs on every onResume, so returning to the screen refreshes the data. Results come back
	 * through onSuccessOrderInfo and onSuccess(String).
	 */
	private void fetchOrderInfo(String orderId) {
		myOrderApi.getOrderInfo(UserHelper.getInstance(App.getContext()).getUserTableId(), orderId, this);
		if (fromCashbackPayment) {
			myOrderApi.getCashbackTermsCondition(this);
		}
	}

	private void checkReferAvailability() {
		ShareHelper.debugLog(TAG, "15 ACTION  rfrStTm value : " + PrefsManager.getLong("referStartTime", 0L));
		ShareHelper.debugLog(TAG, "orderInfo  order time : " + order.getOrderTimeInMilis());
		// Refer is offered only for orders placed at or after the stored start time, and a missing
		// preference counts as 0. For example, with a start of 1000 and an order time of 900, no
		// request is sent and the refer section keeps its current state. onCreate calls this only
		// when order is non-null.
		if (PrefsManager.getLong("referStartTime", 0L) <= order.getOrderTimeInMilis()) {
			myOrderApi.sendOrderReferAvailability(order.getOwnerUtid(), order.getOrderId(),
					new MyOrderApi.ReferAvailabilityListener() {
						@Override public void onError(MarketException exception) {
							runOnUiThread(new Runnable() {
								@Override public void run() {
									adapter.setShouldShowRefer(false);
								}
							});
						}

						@Override public void onSuccess(String message) {
							runOnUiThread(new Runnable() {
								@Override public void run() {
									adapter.setShouldShowRefer(true);
								}
							});
						}
					});
		}
	}

	/**
	 * Opens the normal details mode; startForCashbackPayment also sets the cashback flag.
	 */
	public static void start(AppCompatActivity context, MarketOrder order) {
		Intent intent = new Intent(context, OrderDetailsActivity.class);
		intent.putExtra(MarketOrder.class.getName(), order);
		ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	public static void startForCashbackPayment(AppCompatActivity context, MarketOrder marketOrder) {
		Intent intent = new Intent(context, OrderDetailsActivity.class);
		intent.putExtra(MarketOrder.class.getName(), marketOrder);
		intent.putExtra(EXTRA_FROM_CASHBACK_PAYMENT, true);
		ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details_main_layout);
		readIntent();
		setupApi();
		setupViews();
		// The refer check runs once per creation and is based on the status of the order from the
		// intent, not on the refreshed info.
		if (order != null && (order.getStatus() == OrderStatus.PAYMENT_COMPLETE
				|| order.getStatus() == OrderStatus.SHIPMENT_RECEIVED
				|| order.getStatus() == OrderStatus.SHIPMENT_COMPLETED
				|| order.getStatus() == OrderStatus.ON_SHIPMENT
				|| order.getStatus() == OrderStatus.COMPLETED)) {
			checkReferAvailability();
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// The adapter timer is switched off on pause and destroy and switched back on in onResume.
		adapter.timerVisibility(false);
	}

	@Override public void onSuccessMyOrders(ArrayList<MarketOrder> marketOrders, int offset) {
	}

	/**
	 * Errors without a message are ignored. Only the two listed actions produce a toast, which
	 * uses the application context.
	 */
	@Override public void onError(final MarketException exception) {
		if (exception == null) {
			return;
		}
		if (TextUtils.isEmpty(exception.getErrorMessage())) {
			return;
		}
		if (exception.getServerAction() == 4131 || exception.getServerAction() == 4206) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(App.getContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override protected void onPause() {
		super.onPause();
		adapter.timerVisibility(false);
	}

	@Override protected void onResume() {
		super.onResume();
		if (order != null) {
			fetchOrderInfo(order.getOrderId());
		}
		adapter.timerVisibility(true);
	}

	/**
	 * Terms are stored at once so that later rebuilds include them. If a list already exists, only
	 * the header at index 0 is patched and the whole list is redrawn, without rebuilding the
	 * entries.
	 */
	@Override public void onSuccess(final String message) {
		this.cashBackTerms = message;
		if (adapter != null && orderEntries != null && orderEntries.size() > 0) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					orderEntries.get(0).getOrderInfo().setCashBackTermsCondition(message);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * The parameter shadows the field, so the field keeps the intent's order, which the refer
	 * check and the order-id matching still use. Terms are requested here whenever the refreshed
	 * order has a cashback deduction above zero and none are stored, even outside cashback mode.
	 */
	@Override public void onSuccessOrderInfo(final MarketOrder order) {
		if (order != null && order.getCashbackBalanceDeduction() > 0 && TextUtils.isEmpty(
				cashBackTerms)) {
			myOrderApi.getCashbackTermsCondition(this);
		}
		// Replaces orderEntries with a list built from the server's order, so later terms patches
		// apply to this new header.
		orderEntries = buildEntries(order);
		runOnUiThread(new Runnable() {
			@Override public void run() {
				adapter.isAvailableThenUpdate(orderEntries);
			}
		});
	}

	@Override public void onMultiPaymentError(String orderId, MarketException marketException) {
		if (marketException == null) {
			return;
		}
		if (TextUtils.isEmpty(marketException.getErrorMessage())) {
			return;
		}
		// Failures reported for other orders are dropped; ids are compared ignoring case.
		if (order != null && orderId.equalsIgnoreCase(order.getOrderId())) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(App.getContext(), marketException.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * For this order, the order info is fetched again so the list shows the new payment state, and
	 * then any server message is shown in a dialog.
	 */
	@Override public void onSuccess(final String orderId, final String message) {
		if (order != null && orderId.equalsIgnoreCase(order.getOrderId())) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					if (myOrderApi != null) {
						myOrderApi.getOrderInfo(UserHelper.getInstance(App.getContext()).getUserTableId(), orderId,
								OrderDetailsActivity.this);
					}
					if (!TextUtils.isEmpty(message)) {
						DialogUtils.showDialogWithSingleBtnNoTitle(OrderDetailsActivity.this, message,
								getResources().getString(R.string.ok), null, false);
					}
				}
			});
		}
	}
}
