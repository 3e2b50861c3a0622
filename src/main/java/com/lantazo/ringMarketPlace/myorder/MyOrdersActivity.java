/*
 * Lists the user's orders page by page, optionally in delivery mode. onCreate reads the intent,
 * builds the toolbar and views, creates the presenter and requests the first page, in that order,
 * because loading needs both the progress bar and the presenter. Presenter replies come back
 * through OrderResponseListener, and the adapter is updated on the UI thread. Each reply's
 * nextPage cursor goes into the next request, which the endless scroll listener triggers. A
 * selected order is remembered and re-fetched in onResume so the adapter can refresh that entry.
 */
package com.lantazo.ringMarketPlace.myorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.myorder.adapter.OrderListAdapter;
import com.lantazo.ringMarketPlace.myorder.adapter.OrderListAdapter2;
import com.lantazo.ringMarketPlace.myorder.adapter.OrderPresenterImpl;
import com.lantazo.ringMarketPlace.myorder.adapter.OrderRequestController;
import com.lantazo.ringMarketPlace.myorder.adapter.OrderResponseListener;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AutoStopProgressBar;
import com.lantazo.utils.localization.LocalizedActivity;

import app.friends.UserHelper;

import java.util.ArrayList;

public class MyOrdersActivity extends LocalizedActivity implements OrderResponseListener, OrderListAdapter2.OrderSelectListener {

    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    private OrderRequestController presenter;
    /**
     * Null for the first request. Each onSuccess overwrites it with the cursor for the following
     * page.
     */
    private String nextPage;
    private AutoStopProgressBar progressBar;
    private TextView noDataView;
    private TextView titleView;
    private MarketOrder selectedOrder;
    private boolean forDelivery = false;
    public static String EXTRA_FOR_DELIVERY = "isForDelivery";

    private void readIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_FOR_DELIVERY)) {
            forDelivery = intent.getBooleanExtra(EXTRA_FOR_DELIVERY, false);
        }
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            // The visibility check avoids calling show again when a scroll-triggered load starts
            // while the bar is already showing.
            if (!progressBar.isVisible()) {
                progressBar.show();
            }
        } else {
            progressBar.hide();
        }
    }

    /**
     * Passed to MyOrderManager, which decides what these request types mean.
     */
    private int[] requestTypes = {4141, 4131};

    private void setupPresenter() {
        MyOrderManager orderManager = new MyOrderManager(requestTypes);
        presenter = new OrderPresenterImpl(this, orderManager);
    }

    private void setupViews() {
        recyclerView = findViewById(R.id.my_orders_RecycleView);
        progressBar = findViewById(R.id.waiting_progress);
        noDataView = findViewById(R.id.no_data_found);

        // The two adapters differ only in the last flag, which is true in delivery mode.
        if (!forDelivery) {
            adapter = new OrderListAdapter(this, this, true, false);
        } else {
            adapter = new OrderListAdapter(this, this, true, true);
        }
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The page number is ignored; each load uses whatever nextPage the last reply stored.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadOrders();
            }
        });
    }

    private void setupToolbar() {
        titleView = findViewById(R.id.tool_bar_title);
        if (forDelivery) {
            titleView.setText(getResources().getString(R.string.delivery_cashback));
        }

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Views are built here, so the recycler and progress bar exist as soon as setupToolbar
        // returns.
        setupViews();
    }

    private void loadOrders() {
        setLoading(true);
        presenter.requestForMyOrder(UserHelper.getInstance(MyOrdersActivity.this).getUserTableId(), nextPage);
    }

    private void loadOrderInfo(String orderId) {
        presenter.requestForOrderInfo(UserHelper.getInstance(App.getContext()).getUserTableId(), orderId);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyOrdersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    public static void startForDelivery(Activity activity) {
        Intent intent = new Intent(activity, MyOrdersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_FOR_DELIVERY, true);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_list_main);
        readIntent();
        setupToolbar();
        setupPresenter();
        loadOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the activity's own teardown.
        presenter.dispose();
    }

    @Override
    public void onError(MarketException marketException) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reason code 304 shows the no-data view. The spinner is hidden for every error.
                if (marketException.getServerReasonCode() == 304) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                setLoading(false);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by onSelectOrder. The order is re-fetched once on returning and then cleared, so
        // later resumes don't request it again.
        if (selectedOrder != null) {
            loadOrderInfo(selectedOrder.getOrderId());
            selectedOrder = null;
        }
    }

    @Override
    public void onSelectOrder(MarketOrder order) {
        selectedOrder = order;
    }

    @Override
    public void onSuccess(ArrayList<MarketOrder> orderList, String nextPage, long totalItems) {
        // Stored before the UI post, so a scroll load that starts next already uses the new
        // cursor.
        this.nextPage = nextPage;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.addItems(orderList);
                setLoading(false);
            }
        });
    }

    @Override
    public void onSuccessOrderInfo(MarketOrder order) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates the entry only if the adapter already holds that order.
                adapter.isAvailableThenUpdate(order);
            }
        });
    }
}
