package com.lantazo.wallet;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.BaseSpinnerAdapter;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.CoinBundle;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.PaymentSdkLauncher;
import com.lantazo.wallet.payment.repository.PaymentRepository;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.payment.shurjopay.ShurjoPayHelper;
import com.lantazo.wallet.payment.shurjopay.ShurjoPayValidationModel;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.transaction.TransactionType;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.sm.shurjopaysdk.model.TransactionInfo;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Buys a coin (or gold coin) bundle through one payment gateway. The gateway comes from the extras
 * that WalletPaymentGatewayActivity's list and GiveDonationActivity put in. The purchase request
 * (1043, gold 3053) is answered by the server with a transaction id; the gateway's SDK then takes
 * the payment, and only the server's validation of it credits the coins. A gateway without an SDK
 * here shows the server's message.
 */
public class WalletPurchaseActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private String logTag = WalletPurchaseActivity.class.getName();

    /**
     * 1026/3050 wallet balance, 1038/3051 bundle list, 1043/3053 purchase reply, 570/540 the
     * server's validation of the gateway's payment (ShurjoPay/SSLCommerz).
     */
    private int[] actions = {1026, 3050, 1038, 3051, 1043, 3053, 570, 540};

    private int gatewayType;
    private String gatewayTitle;
    private boolean isGoldCoin;

    private TextView totalBalanceText;
    private Button nextButton;
    private ArrayList<CoinBundle> bundleList;
    private BaseSpinnerAdapter<CoinBundle> bundleAdapter;
    private CoinBundle selectedBundle;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_purchase_through_agent);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);

        gatewayType = getIntent().getIntExtra("RING_WALLET_PAYMENT_TYPE", 0);
        gatewayTitle = getIntent().getStringExtra("RING_WALLET_PAYMENT_TITLE");
        isGoldCoin = getIntent().getBooleanExtra("IS_GOLD_COIN", false);

        setupViews();
        if (NetworkUtils.isConnectedToInternet(this)) {
            showLoadingDialog();
            if (isGoldCoin) {
                WalletRequestSender.sendWalletInfoRequest();
                WalletRequestSender.sendBundleListRequest(1, gatewayType);
            } else {
                WalletRequests.sendWalletInfoRequest();
                WalletRequests.sendBundleListRequest(1, gatewayType);
            }
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        dismissLoadingDialog();
        super.onDestroy();
    }

    private void setupViews() {
        findViewById(R.id.actionbar_back_selectionIV).setOnClickListener(this);
        TextView titleText = findViewById(R.id.actionbar_title);
        if (!TextUtils.isEmpty(gatewayTitle)) {
            titleText.setText(gatewayTitle);
        }
        // The shared layout also carries the agent picker and the agent order history link.
        findViewById(R.id.searchEt).setVisibility(View.GONE);
        findViewById(R.id.txt_view_cancel).setVisibility(View.GONE);

        ImageView coinImage = findViewById(R.id.img_view_coin);
        TextView offerText = findViewById(R.id.gift_purchage_offer);
        TextView coinAmountText = findViewById(R.id.coin_amount_txt_tv);
        if (isGoldCoin) {
            offerText.setText(R.string.gold_coin_balance);
            coinImage.setImageResource(R.drawable.ic_money);
            coinAmountText.setText(getString(R.string.gold_coin_amount));
        } else {
            offerText.setText(R.string.wallet_coin_balance);
            coinImage.setImageResource(R.drawable.ring_coin);
            coinAmountText.setText(getString(R.string.coin_amount));
        }
        totalBalanceText = findViewById(R.id.total_balance);

        nextButton = findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);

        Spinner coinSpinner = findViewById(R.id.coin_amount_spinner);
        bundleList = new ArrayList<>();
        bundleAdapter = new BaseSpinnerAdapter<CoinBundle>(this, R.layout.simple_spinner_item_with_underline, bundleList) {
            @Override
            public void bindSpinnerView(int viewType, int position, CoinBundle bundle, View row) {
                TextView textView = row.findViewById(R.id.simple_spinner_item_tv);
                textView.setText("" + bundle.getQuantity());
            }
        };
        coinSpinner.setAdapter(bundleAdapter);
        coinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedBundle = bundleList.get(i);
                nextButton.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedBundle = null;
                nextButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.actionbar_back_selectionIV) {
            finish();
        } else if (id == R.id.next_btn && selectedBundle != null) {
            if (!NetworkUtils.isConnectedToInternet(this)) {
                Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
                return;
            }
            showLoadingDialog();
            if (isGoldCoin) {
                WalletRequestSender.sendPurchaseCoinRequest(selectedBundle, gatewayType);
            } else {
                WalletRequests.sendPurchaseCoinRequest(selectedBundle, gatewayType);
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            boolean success = jsonObject.optBoolean(ApiKeys.success);
            switch (packet.getAction()) {
                case 1026:
                case 3050: {
                    dismissLoadingDialog();
                    if (success) {
                        final double coinBalance = jsonObject.getJSONObject(ApiKeys.information).optDouble(ApiKeys.totalCoin);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                totalBalanceText.setText(isGoldCoin ? "" + LotteryUtils.getFormattedAmount(coinBalance) : "" + (int) coinBalance);
                            }
                        });
                    }
                }
                break;
                case 1038:
                case 3051: {
                    dismissLoadingDialog();
                    final ArrayList<CoinBundle> bundles = success && jsonObject.has("coinBundle")
                            ? new WalletCoinParser().parseCoinBundles(jsonObject, jsonObject.optInt("discountPercentage", 0))
                            : new ArrayList<CoinBundle>();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bundleAdapter.clear();
                            bundleAdapter.addAll(bundles);
                        }
                    });
                }
                break;
                case 1043:
                case 3053: {
                    dismissLoadingDialog();
                    final String message = jsonObject.optString("mg");
                    final String tranId = jsonObject.optString(ApiKeys.tranId);
                    final boolean paid = success;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (paid && !TextUtils.isEmpty(tranId) && startGatewayPayment(tranId)) {
                                return;
                            }
                            if (!TextUtils.isEmpty(message)) {
                                DialogUtils.showDialogWithSingleBtn(WalletPurchaseActivity.this, "", message, getString(R.string.ok), null, true);
                            }
                        }
                    });
                }
                break;
                case 570:
                case 540: {
                    // the payment is validated: its message, and the balance it changed
                    if (success) {
                        if (isGoldCoin) {
                            WalletRequestSender.sendWalletInfoRequest();
                        } else {
                            WalletRequests.sendWalletInfoRequest();
                        }
                    }
                    showMessage(jsonObject.optString("mg"));
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Opens the SDK of the gateways that have one here. Returns false for the others.
     */
    private boolean startGatewayPayment(String tranId) {
        PaymentGateway gateway = PaymentGateway.valueOf(gatewayType);
        if (gateway == null) {
            return false;
        }
        WalletUtils.PaymentType apiType = isGoldCoin ? WalletUtils.PaymentType.GOLD_COIN_PAYMENT : WalletUtils.PaymentType.COIN_PAYMENT;
        double amount = selectedBundle.getCoinBundlePrice();
        switch (gateway) {
            case SSL_WIRELESS_BANGLADESH:
            case BANK_ACCOUNT:
            case BKASH:
                PaymentSdkLauncher.openSslSDKPaymentScreen(this, tranId, amount, apiType, TransactionType.DEFAULT,
                        new PaymentRepository.PaymentCompletionCallback() {
                            @Override
                            public void onSuccess(PaymentResult result) {
                            }

                            @Override
                            public void onError(final WalletException walletException) {
                                showMessage(walletException.getServerMessage());
                            }

                            @Override
                            public void onCashBackPreRequisiteChecked(boolean isInformationAvailable, String infoMessage) {
                            }

                            @Override
                            public void onBuyProduct(int paymentGatewayId, String tranId, double cashAmount, String message) {
                            }
                        });
                return true;
            case SHURJO_PAY:
                ShurjoPayValidationModel validationModel = new ShurjoPayValidationModel(1);
                validationModel.setPaymentAPIType(apiType);
                validationModel.setPaymentInterface(TransactionType.DEFAULT);
                validationModel.setTransactionId(tranId);
                validationModel.setTotalAmount(amount);
                new ShurjoPayHelper(new ShurjoPayHelper.PaymentListener() {
                    @Override
                    public void onSuccessfulPayment(TransactionInfo transactionInfo) {
                    }

                    @Override
                    public void onPaymentFailed(String message) {
                        showMessage(message);
                    }
                }, this).shurjoPayPayment(validationModel);
                return true;
            default:
                return false;
        }
    }

    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !TextUtils.isEmpty(message)) {
                    DialogUtils.showDialogWithSingleBtn(WalletPurchaseActivity.this, "", message, getString(R.string.ok), null, true);
                }
            }
        });
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {
    }

    private void showLoadingDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, getString(R.string.loading_data), getString(R.string.please_wait), true, false);
        }
    }

    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }
}
