/*
 * Shows a list of investment bundles of one of two types, loaded from replies to a network
 * request. start() passes the type as an intent extra, and onCreate registers this screen for
 * packet codes 611 and 4161 before it builds the views and calls loadBundles. loadBundles shows a
 * progress dialog and sends the request. onReceivedMessage turns a 611 reply into InvestmentItems,
 * hands them to the adapter on the UI thread and then switches between the list and the empty
 * text. A 4161 local event closes the screen, and onDestroy removes the listener with the same
 * codes.
 */
package com.lantazo.investmentnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.investmentnew.adapter.InvestmentBundleAdapter;
import com.lantazo.investmentnew.model.InvestmentItem;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.walletcash.CouponListActivity;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.walletgold.requests.WalletRequestSender;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewInvestmentBundleListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * The log tag comes from CouponListActivity, so this screen's debug lines appear under that
     * class's name.
     */
    private final static String TAG = CouponListActivity.class.getName();

    // 1 = social investment, 2 = NRB investment
    private int investmentType = 1;
    private ImageView backButton;
    private TextView titleText;
    private ProgressDialog progressDialog;
    /**
     * Set again from each 611 reply and read only within that same call.
     */
    private boolean isSuccess;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;
    private TextView emptyText;
    private LinearLayoutManager layoutManager;
    private InvestmentBundleAdapter adapter;


    // 611: bundle list response, 4161: bundle bought
    private int[] actionCodes = {
            611,
            4161
    };

    /**
     * Keeps the default of 1 when the extra is absent. This must run before initViews and
     * loadBundles, because both read investmentType.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_investment_type")) {
                investmentType = intent.getIntExtra("extra_investment_type", 1);
            }
        }
    }

    /**
     * calledFrom only tags the log line. Setting the field to null lets the next
     * showProgressDialog build a fresh dialog, and any exception from dismiss is swallowed.
     */
    private void hideProgressDialog(final int calledFrom) {
        ShareHelper.debugLog(TAG, "hideProgressDialog === " + calledFrom);
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {}
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.buy_investment);
    }

    private void initViews() {
        emptyText = findViewById(R.id.no_bundle_list_text);
        recyclerView = findViewById(R.id.purchase_rate_recycler_view);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        swipeRefresh = findViewById(R.id.swipeTorefresh);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        adapter = new InvestmentBundleAdapter(this, investmentType);
        recyclerView.setAdapter(adapter);

        // The swipe spinner is stopped at once because the progress dialog opened by loadBundles
        // shows the loading state instead.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBundles();
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    /**
     * Type 1 asks for social bundles and type 2 for NRB bundles. Any other type shows the dialog
     * but sends nothing, so only the 10-second timeout closes it. With no connection, only a toast
     * appears.
     */
    private void loadBundles() {
        if (NetworkUtils.isConnectedToInternet(this)) {
            showProgressDialog();

            if (investmentType == 1) {
                WalletRequestSender.sendInvestmentBundleRequest(PaymentPurpose.SOCIAL_INVESTMENT.getValue(), investmentType);
            }else if (investmentType == 2) {
                WalletRequestSender.sendInvestmentBundleRequest(PaymentPurpose.NRB_INVESTMENT.getValue(), investmentType);
            }
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the adapter is null, the list stays visible and the empty text is hidden.
     */
    private void updateEmptyState() {
        if (adapter != null && adapter.getItemCount() < 1) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showProgressDialog() {
        String message = getString(R.string.please_wait);
        // A new dialog, and a new timeout, is created only when none is showing, so repeated
        // refreshes don't stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(NewInvestmentBundleListActivity.this,
                    getString(R.string.loading_data), message, true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));

            // cancel the dialog if no response arrives in time
            final ProgressDialog shown = progressDialog;
            final Runnable t = new Runnable() {
                @Override
                public void run() {
                    if (shown != null && shown.isShowing())
                        shown.cancel();
                }
            };
            // Posted through a Handler on the thread that called this method, which is the UI
            // thread for every caller here. It cancels after 10000 ms.
            new Handler().postDelayed(t, 10000);
        }

    }

    /**
     * Entry point for other screens. The type given here is what readIntentExtras later reads.
     */
    public static void start(final Context context, int investmentType) {
        Intent intent = new Intent(context, NewInvestmentBundleListActivity.class);
        intent.putExtra("extra_investment_type", investmentType);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_investment_bundle_list);
        // The listener is registered before loadBundles sends the request, so an early 611 reply
        // still reaches this screen.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initActionBar();
        readIntentExtras();
        initViews();
        loadBundles();
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same code array it was registered with.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int actionId, Object object) {
        // 4161 closes the screen, and finish is posted through runOnUiThread. Other local action
        // ids are ignored.
        if (actionId == 4161) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject dataObject = packet.getJsonObject();
            int _actionId = packet.getAction();
            // Only code 611 is handled here; 4161 is handled in onLocalDataReceived.
            if (_actionId == 611) {
                ShareHelper.debugLog(TAG, "ACTION_ANY_PRODUCT_BUNDLE_LIST == ");
                isSuccess = dataObject.optBoolean(ApiKeys.success);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is hidden whether or not the reply succeeded.
                        hideProgressDialog(2);
                    }
                });
                if (isSuccess) {
                    JSONArray bundleListArray = dataObject.optJSONArray("list");
                    ArrayList<InvestmentItem> bundleItems = new ArrayList<>();
                    // A successful reply with no list, or an empty one, leaves the adapter as it
                    // was. For example, if 3 bundles were shown and a refresh returns an empty
                    // list, the same 3 stay on screen.
                    if (bundleListArray != null && bundleListArray.length() > 0) {
                        InvestmentItem item;
                        // Entries that are not objects are skipped. Missing fields fall back to
                        // org.json's opt defaults: 0 for ints, an empty string for strings and NaN
                        // for the price.
                        for (int i = 0; i < bundleListArray.length(); i ++) {
                            JSONObject bundleObject = bundleListArray.optJSONObject(i);
                            if (bundleObject != null) {
                                item = new InvestmentItem();
                                item.setId(bundleObject.optInt(ApiKeys.entryId));
                                item.setTitle(bundleObject.optString("ttl"));
                                item.setImg(bundleObject.optString("img"));
                                item.setBodyMsg(bundleObject.optString(ApiKeys.bodyMessage));
                                item.setWeight(bundleObject.optInt("wgt"));
                                item.setInvstmntTyp(bundleObject.optInt(ApiKeys.investmentType));
                                item.setBtnColor(bundleObject.optString(ApiKeys.buttonColor));
                                item.setBtnTxt(bundleObject.optString("btnTxt"));
                                item.setUnitCount(bundleObject.optInt("untCnt"));
                                item.setPrice(bundleObject.optDouble("prc"));
                                item.setCurrency(bundleObject.optString("curnIso"));

                                bundleItems.add(item);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    // The adapter may be null here, so the update is skipped in
                                    // that case.
                                    adapter.addData(bundleItems);
                                }
                            }
                        });
                    }

                } else {
                    // A failed reply clears every item, so the empty text shows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.removeAll();
                            }
                        }
                    });
                }
                // Posted after the add or clear runnable, so the empty check counts the adapter's
                // updated items.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyState();
                    }
                });

            }
        } catch (Exception ignored) {}
    }
}
