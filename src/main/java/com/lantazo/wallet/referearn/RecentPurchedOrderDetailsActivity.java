/*
 * Shows one recently purchased order. The header is filled from the RecentPurchaseItem passed in
 * the intent, then the order's line items and status are fetched from the server. start stores the
 * item under its class name, onCreate reads it and fills the header, and MyOrderManager is asked
 * for the order with action 4131. onSuccessOrderInfo keeps the MarketOrder and shows its items and
 * status. The progress bar is visible from the request until any listener callback hides it.
 */
package com.lantazo.wallet.referearn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.myorder.model.OrderEntry;
import com.lantazo.ringMarketPlace.myorder.adapter.OrderDetailsAdapter;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderApi;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Date;

public class RecentPurchedOrderDetailsActivity extends LocalizedActivity implements MyOrderApi.MyOrdersListener, View.OnClickListener {

    private ImageView backButton;
    private TextView actionbarTitle;
    private RecentPurchaseItem orderInfo;
    private MarketOrder marketOrder;
    public TextView friendNameText;
    public TextView ringIdText;
    public TextView amountText;
    public TextView currencyText;
    public TextView cashoutTimeText;
    public TextView statusText;
    public ProfileImageView profileImage;
    private RecyclerView itemsRecyclerView;
    private OrderDetailsAdapter itemsAdapter;
    private ProgressBar progressBar;

    /**
     * Copies the order's items into a new list before it is handed to the adapter.
     */
    private ArrayList<OrderEntry> toOrderItemList(MarketOrder order) {
        ArrayList<OrderEntry> tempItems = new ArrayList<>();
        tempItems.addAll(order.getOrderItems());
        return tempItems;
    }

    /**
     * Expects the extra written by start. Without it, orderInfo is null and initViews fails on its
     * first use.
     */
    private void readIntentExtras() {
        orderInfo = (RecentPurchaseItem) getIntent().getSerializableExtra(RecentPurchaseItem.class.getName());
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarTitle.setText(R.string.recent_purchased_txt);
    }

    /**
     * Header fields come only from orderInfo, and a transaction time of 0 leaves the date text as
     * laid out. The showOrderInfo call at the end does nothing on first creation because
     * marketOrder is still null then.
     */
    private void initViews() {
        progressBar = findViewById(R.id.progressbar);
        friendNameText = findViewById(R.id.friend_visible_name);
        ringIdText = findViewById(R.id.friend_ringID);
        profileImage = findViewById(R.id.friend_profile_Image);
        amountText = findViewById(R.id.amount_txt);
        currencyText = findViewById(R.id.currency_txt);
        cashoutTimeText = findViewById(R.id.cashout_time_txt);
        statusText = findViewById(R.id.order_status);
        itemsRecyclerView = findViewById(R.id.details_recycleView);
        itemsAdapter = new OrderDetailsAdapter(RecentPurchedOrderDetailsActivity.this);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(RecentPurchedOrderDetailsActivity.this));
        itemsRecyclerView.setAdapter(itemsAdapter);

        friendNameText.setText(orderInfo.getName().trim());
        ringIdText.setText(Profile.getNonProfileFormatedUid(orderInfo.getUserId()));
        amountText.setText(AppUtils.formatNumber(orderInfo.getAmount()));
        currencyText.setText(orderInfo.getCurrency());
        if (orderInfo.getTransactionTime() != 0) {
            cashoutTimeText.setText(DateFormat.format("MMM dd, yyyy", new Date(orderInfo.getTransactionTime())).toString());
        }
        ProfileImageUtils.setImageFromProfile(Glide.with(RecentPurchedOrderDetailsActivity.this), profileImage,
                orderInfo.getProfileImage(), orderInfo.getName(), Profile.getProperProfileColor(orderInfo.getUtId(), orderInfo.getUserId()));
        showOrderInfo();
    }

    /**
     * Uses the signed-in user's table id and the order id from the intent item. The result comes
     * back to onSuccessOrderInfo or onError.
     */
    private void requestOrderInfo() {
        setLoading(true);
        MyOrderManager orderManager = new MyOrderManager(new int[]{4131});
        orderManager.getOrderInfo(UserHelper.getInstance(App.getContext()).getUserTableId(), orderInfo.getOrderId(), this);
    }

    /**
     * Posts its view updates to the UI thread, so it works whichever thread the listener callback
     * runs on.
     */
    private void showOrderInfo() {
        if (marketOrder != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    itemsAdapter.addItems(toOrderItemList(marketOrder));
                    statusText.setText(marketOrder.getStatusText());
                }
            });
        }
    }

    public static void start(Context context, RecentPurchaseItem item) {
        Intent intent = new Intent(context, RecentPurchedOrderDetailsActivity.class);
        intent.putExtra(RecentPurchaseItem.class.getName(), item);
        context.startActivity(intent);
    }

    /**
     * Posts to the UI thread so it can be called both from onCreate and from the listener
     * callbacks.
     */
    void setLoading(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_purched_order_details);
        // readIntentExtras must run before initViews, which reads orderInfo. initViews must run
        // before requestOrderInfo, whose setLoading uses progressBar.
        readIntentExtras();
        initViews();
        initActionBar();
        requestOrderInfo();
    }

    @Override
    public void onError(MarketException exception) {
        setLoading(false);
    }

    @Override
    public void onSuccessMyOrders(ArrayList<MarketOrder> list, int nextOffset) {
        setLoading(false);
    }

    @Override
    public void onSuccessOrderInfo(MarketOrder order) {
        setLoading(false);
        marketOrder = order;
        showOrderInfo();
    }
}
