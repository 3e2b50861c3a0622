/*
 * Lists coupon bundles and opens BuyCouponActivity for the one the user taps. onCreate registers
 * for actions 533 and 3030 and requests bundles of the coupon-purchase purpose behind a progress
 * dialog, and each resume requests wallet info. Action-533 replies fill or clear the
 * CouponListAdapter and then switch between the list and the empty-list text. Successful 3030
 * replies are parsed into a CashWalletInfo and handed to the adapter. All view work from packets
 * is posted to the UI thread and runs in the order it was queued.
 */
package com.lantazo.walletcash;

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

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletcash.adapter.CouponListAdapter;
import com.lantazo.walletcash.listener.BundleSelectionListener;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONObject;

public class CouponListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private static final String TAG = CouponListActivity.class.getName();

    private TextView titleView, noBundleView;
    private ImageView backIcon;
    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;
    private CouponListAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Registered in onCreate and removed in onDestroy using this same array.
     */
    private int[] actionIds = new int[]{533, 3030};

    private ProgressDialog progressDialog;

    /**
     * Created lazily by the first showProgressDialog call, which is why onDestroy checks it for
     * null.
     */
    private Handler pdCanceller;

    /**
     * The from argument is only logged, to tell callers apart: 2 comes from the bundle reply and 3
     * from onDestroy. Clearing the field lets the next showProgressDialog open a new dialog.
     */
    private void hideProgressDialog(int from) {

        ShareHelper.debugLog(TAG, "hideProgressDialog === " + from);

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
        }
    }

    private void initActionBar() {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.coupons_store);
    }

    private void initViews() {
        noBundleView = findViewById(R.id.no_bundle_list_text);
        recyclerView = findViewById(R.id.purchase_rate_recycler_view);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh = findViewById(R.id.swipeTorefresh);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        // Each bundle tap hands that bundle to BuyCouponActivity.startBuyCouponActivity.
        adapter = new CouponListAdapter(this, new BundleSelectionListener() {
            @Override
            public void onBundleSelected(ProductBundle bundle) {
                BuyCouponActivity.startBuyCouponActivity(CouponListActivity.this, bundle);
            }
        });

        recyclerView.setAdapter(adapter);

        // Refreshing re-requests bundles and stops the spinner at once; the progress dialog shows
        // the wait instead.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendBundleRequest();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * When online, shows the progress dialog and asks for bundles of the coupon-purchase purpose;
     * when offline, shows only a toast. The dialog is hidden when the 533 reply arrives or after
     * ten seconds, whichever comes first.
     */
    private void sendBundleRequest() {
        if (NetworkUtils.isConnectedToInternet(this)) {
            showProgressDialog();
            WalletRequests.sendAnyProductBundleRequest(PaymentPurpose.COUPON_PURCHASE.getValue());
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null adapter falls to the else branch and shows the list. An item count of 0 swaps in the
     * no-bundle text.
     */
    private void updateEmptyView() {
        if (adapter != null && adapter.getItemCount() < 1) {
            recyclerView.setVisibility(View.GONE);
            noBundleView.setVisibility(View.VISIBLE);
        } else {
            noBundleView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showProgressDialog() {
        String pleaseWait = getString(R.string.please_wait);

        // Same guard as the wallet screen: a second call while a dialog is showing opens nothing
        // and posts no extra timeout.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, getString(R.string.loading_data), pleaseWait, true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));

            // Cancel the dialog if it is still showing after ten seconds
            final ProgressDialog shownDialog = progressDialog;
            Runnable progressRunnable = new Runnable() {
                @Override
                public void run() {

                    if (shownDialog != null && shownDialog.isShowing()) {
                        shownDialog.cancel();
                    }
                }
            };

            if (pdCanceller == null) {
                pdCanceller = new Handler();
            }
            pdCanceller.postDelayed(progressRunnable, 10000);
        }
    }

    /**
     * When offline, only a toast is shown. The reply is handled as a 3030 packet in
     * onReceivedMessage and only updates the adapter's wallet info.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        WalletRequests.sendCashBackWalletInfoRequest();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CouponListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.actionbar_back_selectionIV) {
            this.finish();
        }
    }

    /**
     * Registering before sendBundleRequest means the listener is in place before any 533 reply can
     * come back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        initActionBar();
        initViews();
        sendBundleRequest();
    }


    /**
     * Unregisters first so no new packet posts UI work, then drops pending timeouts before
     * dismissing the dialog.
     */
    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        if (pdCanceller != null) {
            pdCanceller.removeCallbacksAndMessages(null);
        }
        hideProgressDialog(3);
        super.onDestroy();
    }

    /**
     * Action 533 always hides the progress dialog, whether or not the reply succeeded. Exceptions
     * from parsing are swallowed without logging.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jSonOb = packet.getJsonObject();
            int action = packet.getAction();
            boolean isSuccess = jSonOb.optBoolean(ApiKeys.SUCCESS);

            if (action == 533) {

                ShareHelper.debugLog(TAG, "ACTION_ANY_PRODUCT_BUNDLE_LIST == ");

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog(2);
                    }
                });
                // A successful reply without productBundles leaves the adapter unchanged; only the
                // empty-view check below still runs.
                if (isSuccess) {
                    if (jSonOb.has("productBundles")) {

                        ShareHelper.debugLog(TAG, "VAR_COIN_BUNDLES len == " + jSonOb.getJSONArray("productBundles").length());

                        final ArrayList<ProductBundle> bundleList = (new WalletCoinParser()).parseProductBundles(jSonOb);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.addBundlePurchaseList(bundleList);
                                }
                            }
                        });

                        ShareHelper.debugLog(TAG, "bundle List size === " + bundleList.size());
                    }
                } else {
                    // A failed reply empties the list, so the empty-list text appears after
                    // updateEmptyView.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.removeAll();
                            }
                        }
                    });
                }

                // Queued after the add or clear above, so the empty check sees the updated item
                // count.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyView();
                    }
                });

            }  else if (action == 3030 && isSuccess) {


                // Parsed the same way as on the wallet screen: a missing or empty wallet list
                // gives 0 amounts and an empty currency. The result goes only to the adapter.
                final CashWalletInfo walletInfo = new CashWalletInfo();
                if (jSonOb.has(ApiKeys.WALLET_LIST) && jSonOb.getJSONArray(ApiKeys.WALLET_LIST).length() > 0) {
                    JSONObject data = jSonOb.getJSONArray(ApiKeys.WALLET_LIST).getJSONObject(0);
                    walletInfo.setmMyCashBalance(data.optLong(ApiKeys.CASH_BALANCE));
                    walletInfo.setmMyCashLimit(data.optLong(ApiKeys.CASH_LIMIT));
                    walletInfo.setMinCashLimit(data.optLong(ApiKeys.MIN_CASH_LIMIT));
                    walletInfo.setmMyCashCurr(data.optString(ApiKeys.CURRENCY));
                    walletInfo.setLockedBalace(data.optLong(ApiKeys.LOCKED_BALANCE));
                    walletInfo.setCashBackMaturedBalance(data.optLong(ApiKeys.MATURED_BALANCE));
                }
                else {
                    walletInfo.setmMyCashBalance(0);
                    walletInfo.setmMyCashLimit(0);
                    walletInfo.setMinCashLimit(0);
                    walletInfo.setmMyCashCurr("");
                    walletInfo.setLockedBalace(0);
                    walletInfo.setCashBackMaturedBalance(0);
                }
                walletInfo.setInfoMsg(jSonOb.optString(ApiKeys.INFO_MESSAGE));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(adapter != null){
                            adapter.setCouponWalletInfo(walletInfo);
                        }
                    }
                });
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Wallet info is requested on every resume, including the first one right after onCreate.
     */
    @Override
    protected void onResume() {

        super.onResume();
        sendServerRequest();
    }


    /**
     * Left empty: local data callbacks change nothing on this screen.
     */
    @Override
    public void onLocalDataReceived(int action, Object object) {

    }
}
