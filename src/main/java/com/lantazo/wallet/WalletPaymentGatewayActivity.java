/*
 * Shows the user's coin balance and the payment methods for buying coins, for either the regular
 * wallet or the gold-coin wallet chosen by an intent extra. The static starters pack the balance
 * and flags into the intent. onCreate reads them, optionally runs the verification dialogs and a
 * balance request, builds the views and asks for the payment method list. Server replies come
 * through the packet listener registered in onCreate and removed in onDestroy. Method lists are
 * parsed, sorted and bound to the recycler, and balance replies refresh the balance text, both on
 * the UI thread. isGoldCoin picks the request sender, the balance format and the artwork.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.PaymentGatewayAdapter;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.parser.LotteryUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class WalletPaymentGatewayActivity extends LocalizedActivity implements View.OnClickListener, PacketListener
{

    private String logTag = "WalletPaymentGatewayActivity";
    /**
     * Balance on screen, seeded from the MY_COIN_BALANCE extra (0 when absent) and overwritten by
     * each successful balance reply.
     */
    private double coinBalance;
    private ImageView backButton;
    private Button exploreLiveButton;
    /**
     * Replaced, not merged, by each successful payment method reply; the adapter is built on this
     * list.
     */
    private ArrayList<PaymentGateway> paymentMethods;
    private TextView titleView;
    private TextView balanceTextView;
    private TextView offerTextView;
    private TextView promoteTextView;
    private RecyclerView paymentGatewayRecycler;
    private PaymentGatewayAdapter adapter;
    /**
     * These flags are read from intent extras in onCreate and keep their defaults when an extra is
     * missing.
     */
    private boolean hideLiveExplorer = false;
    private LinearLayout liveExplorerLayout;
    private boolean otpVerificationRequired;
    private boolean isGoldCoin = false;
    private ImageView coinImage;

    // Wallet info, payment method list, gold coin info, gold coin purchase option list
    private int[] handledActions = {
            1026,
            1067,
            3050,
            3052,
    };

    /**
     * Status 2 opens the mobile number dialog and 1 the OTP dialog; other values open nothing.
     * Request codes 1001 and 1002 are the ones onActivityResult checks to decide whether the
     * screen closes.
     */
    private void checkOtpVerification()
    {
        int optStatus = WalletUtils.isOTPVerified();
        if (optStatus == 2)
        {
            WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
        }
        else if (optStatus == 1)
        {
            WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
        }
    }

    private void initActionBar()
    {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.payment);
    }

    private void initLayout()
    {
        coinImage = (ImageView) findViewById(R.id.img_view_coin);
        balanceTextView = (TextView) findViewById(R.id.total_balance_tv);
        promoteTextView = (TextView) findViewById(R.id.txt_to_promote_live);
        offerTextView = (TextView) findViewById(R.id.gift_purchage_offer);


        // Gold balances go through LotteryUtils formatting. Regular balances are cast to int,
        // which drops any fraction, so 1234.75 shows as 1234. updateBalance repeats this rule for
        // later replies.
        if (isGoldCoin)
        {
            balanceTextView.setText("" + LotteryUtils.getFormattedAmount(coinBalance));
            offerTextView.setText(R.string.gold_coin_balance);
            coinImage.setImageResource(R.drawable.big_gold_coin);
            promoteTextView.setText(R.string.purchasing_coins_text_gold_coin);
        }
        else
        {
            balanceTextView.setText("" + (int) coinBalance);
            offerTextView.setText(R.string.wallet_coin_balance);
            coinImage.setImageResource(R.drawable.coin_ic);
            promoteTextView.setText(R.string.purchasing_coins_text);
        }

        liveExplorerLayout = (LinearLayout) findViewById(R.id.live_explorer_ll);
        // This only hides the section; when the flag is false the layout's own visibility applies.
        if (hideLiveExplorer)
        {
            liveExplorerLayout.setVisibility(View.GONE);
        }
        paymentGatewayRecycler = (RecyclerView) findViewById(R.id.payment_gateway_rv);
        // No adapter yet: one is attached when the payment method reply arrives.
        paymentGatewayRecycler.setLayoutManager(new LinearLayoutManager(this));
        exploreLiveButton = (Button) findViewById(R.id.explore_live_btn);
        exploreLiveButton.setOnClickListener(this);
    }

    /**
     * When offline it only shows the network toast and sends nothing, so the balance stays at the
     * intent value. The gold flag selects which sender builds the request, and the reply is
     * handled by the coin balance case of onReceivedMessage.
     */
    private void requestWalletInfo()
    {
        if (!NetworkUtils.isConnectedToInternet(this))
        {
            AppUtils.checkNetworkToast(this);
            return;
        }

        if (isGoldCoin)
        {
            WalletRequestSender.sendWalletInfoRequest();
        }
        else
        {
            WalletRequests.sendWalletInfoRequest();
        }
    }


    private void sortPaymentMethods(ArrayList<PaymentGateway> paymentMethods)
    {
        // Sorts in place, so the field's list is reordered before it is handed to the adapter.
        Collections.sort(paymentMethods, new SortOrderComparator());
    }

    class SortOrderComparator implements Comparator<PaymentGateway>
    {
        @Override
        public int compare(PaymentGateway paymentGateway, PaymentGateway t1)
        {
            // Orders ascending by sort order, so orders 3, 1, 2 become 1, 2, 3. Equal orders
            // return 0 and, because Collections.sort is stable, keep the order the parser
            // produced.
            return paymentGateway.getSortOrder() > t1.getSortOrder() ? 1 : (paymentGateway.getSortOrder() < t1.getSortOrder() ? -1 : 0);
        }
    }

    /**
     * A null context returns without starting anything. SINGLE_TOP keeps a second copy from being
     * stacked when this screen is already on top. No IS_GOLD_COIN extra is written, so the screen
     * opens in regular-coin mode.
     */
    public static void startActivity(Activity context, double coinBalance, boolean isVerificationRequired, boolean hideLiveExplorer)
    {
        if (context == null)
            return;

        Intent intent = new Intent(context, WalletPaymentGatewayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("MY_COIN_BALANCE", coinBalance);
        intent.putExtra("OTP_VERIFICATION_REQUIRED", isVerificationRequired);
        intent.putExtra("HIDE_LIVE_EXPLORER", hideLiveExplorer);
        context.startActivity(intent);
    }

    /**
     * Same extras as startActivity plus IS_GOLD_COIN set to true, which switches requests,
     * formatting and images to the gold-coin variants; it takes any Context rather than an
     * Activity.
     */
    public static void startActivityGoldCoin(Context context, double coinBalance, boolean isVerificationRequired, boolean hideLiveExplorer)
    {
        if (context == null)
            return;

        Intent intent = new Intent(context, WalletPaymentGatewayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("MY_COIN_BALANCE", coinBalance);
        intent.putExtra("OTP_VERIFICATION_REQUIRED", isVerificationRequired);
        intent.putExtra("HIDE_LIVE_EXPLORER", hideLiveExplorer);
        intent.putExtra("IS_GOLD_COIN", true);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ShareHelper.debugLog(logTag, "WalletPaymentGatewayActivity onActivityResult -- " + requestCode);

        // A verified result keeps the screen open and a not-verified result closes it; an OK
        // result without data changes nothing.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 1001:
                case 1002:
                {
                    if (data != null)
                    {
                        boolean isVarified = data.getBooleanExtra("returnISVerified", false);
                        ShareHelper.debugLog(logTag, "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + isVarified);
                        if (!isVarified)
                        {
                            finish();
                        }
                    }
                    break;
                }
            }
        }
        else if (resultCode == RESULT_CANCELED)
        {
            // Any cancelled result closes the screen, whatever the request code.
            finish();
        }
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.explore_live_btn:
            {
                HomeActivity.startSelectedTabActivity(this, -1);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway_layout);
        // Registered before any request is sent, so replies to the requests below reach this
        // screen; onDestroy removes it with the same action array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(handledActions, this);
        coinBalance = getIntent().getDoubleExtra("MY_COIN_BALANCE", 0);
        if (getIntent().hasExtra("OTP_VERIFICATION_REQUIRED"))
        {
            otpVerificationRequired = getIntent().getBooleanExtra("OTP_VERIFICATION_REQUIRED", false);
        }

        if (getIntent().hasExtra("IS_GOLD_COIN"))
        {
            isGoldCoin = getIntent().getBooleanExtra("IS_GOLD_COIN", false);
        }

        // The balance is re-requested only when verification is required; otherwise the intent
        // value shows until a balance reply arrives. isGoldCoin is read first because
        // requestWalletInfo branches on it.
        if (otpVerificationRequired)
        {
            checkOtpVerification();
            requestWalletInfo();
        }

        ShareHelper.debugLog(logTag, "mCoinBalance = " + coinBalance);
        if (getIntent().hasExtra("HIDE_LIVE_EXPLORER"))
        {
            hideLiveExplorer = getIntent().getBooleanExtra("HIDE_LIVE_EXPLORER", false);
        }

        // hideLiveExplorer and the balance are read above because initLayout uses them. The views
        // must exist before the method list request, since its reply binds an adapter to the
        // recycler.
        initActionBar();
        initLayout();

        requestPaymentMethodList();
    }

    @Override
    protected void onDestroy()
    {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(handledActions, this);
        super.onDestroy();
    }

    /**
     * Called on the UI thread from a balance reply. In regular mode a NaN balance casts to 0.
     */
    private void updateBalance(double balance)
    {
        if (isGoldCoin)
            balanceTextView.setText("" + LotteryUtils.getFormattedAmount(balance));
        else
            balanceTextView.setText("" + (int) (balance));
    }

    /**
     * Offline, it shows a toast and sends no request, leaving the recycler without an adapter;
     * nothing in this class retries. Both senders ask for the BUY_COIN purpose.
     */
    private void requestPaymentMethodList()
    {
        if (!NetworkUtils.isConnectedToInternet(this))
        {
            AppUtils.checkNetworkToast(this);
            return;
        }

        if (isGoldCoin)
        {
            WalletRequestSender.sendGetPaymentMethodListRequest(PaymentPurpose.BUY_COIN.getValue());
        }
        else
        {
            WalletRequests.sendGetPaymentMethodListRequest(PaymentPurpose.BUY_COIN.getValue());
        }
    }

    @Override
    public void onLocalDataReceived(int taskCode, Object value)
    {

    }

    @Override
    public void onReceivedMessage(Packet packet)
    {
        // Any exception raised while reading the packet is swallowed, so a malformed reply causes
        // no visible change.
        try
        {
            // Parsing and sorting run on the thread that delivers the packet; only the view
            // updates are posted with runOnUiThread.
            JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction())
            {
                // Payment method list
                case 1067:
                case 3052: {
                    // A reply whose success flag is false or missing is ignored, leaving the
                    // current list in place.
                    if (jsonObject.optBoolean(ApiKeys.success))
                    {
                        paymentMethods = new WalletCoinParser().parsePaymentMethodList(jsonObject);

                        sortPaymentMethods(paymentMethods);

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A new adapter is built for every list reply rather than
                                // refreshing the old one.
                                adapter = new PaymentGatewayAdapter(WalletPaymentGatewayActivity.this, paymentMethods);
                                adapter.setIsGoldCoin(isGoldCoin);
                                paymentGatewayRecycler.setAdapter(adapter);
                            }
                        });
                    }

                    break;
                }
                // Coin balance
                case 1026:
                case 3050:
                {
                    if (jsonObject.optBoolean(ApiKeys.success))
                    {
                        // getJSONObject throws when the information object is missing, which lands
                        // in the catch below and leaves the balance unchanged. A missing myCoin
                        // key gives NaN from optDouble.
                        coinBalance = jsonObject.getJSONObject(ApiKeys.information).optDouble(ApiKeys.myCoin);
                        ShareHelper.debugLog(logTag, " mMyCoinBalance = " + coinBalance);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                updateBalance(coinBalance);
                            }
                        });
                    }

                    break;
                }
            }
        }
        catch (Exception ignored)
        {
        }
    }
}
