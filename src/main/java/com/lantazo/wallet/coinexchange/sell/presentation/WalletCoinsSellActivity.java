/*
 * Hosts the coin-sell screen. startActivity opens it only when a network connection exists and
 * passes the history entry, payment methods and wallet info as extras. onCreate binds the action
 * bar and done button and registers for packet action 77. It requests the country list when
 * CurrencyPicker has none, then attaches or reuses a SaleFragment in content_frame_sell_coin.
 * Packets of type 77 that carry the success key are parsed into CurrencyPicker. The listener is
 * removed in onDestroy using the same actionTypes array.
 */
package com.lantazo.wallet.coinexchange.sell.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.currency.CurrencyPicker;
import com.lantazo.wallet.exchange.history.ExchangeHistory;
import com.lantazo.wallet.salesinvoice.request.SalesInvoiceRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.messages.Packet;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class WalletCoinsSellActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    public static String EXTRA_HISTORY_DTO = "history_dto";
    public static String EXTRA_USER_WALLET_DTO = "user_wallet_dto";
    private String logTag = WalletCoinsSellActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleText;
    /**
     * The packet action types this activity listens for. The same array instance is passed to both
     * addActionReceiveListener and removeActionReceiveListener.
     */
    private int[] actionTypes;
    private Intent intent;
    private ExchangeHistory historyDto;
    private UserWalletInfo userWalletDto;
    private Button doneButton;

    /**
     * Despite the name, this holds the SaleFragment; the done button hands saving to it.
     */
    private SaleFragment presenter;

    public WalletCoinsSellActivity() {
        actionTypes = new int[]{77};
    }

    /**
     * Only the history entry goes into the fragment arguments; wallet info reaches the fragment
     * through setUserWalletInfo instead.
     */
    private void showFragment(Fragment fragmentToShow) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_HISTORY_DTO, historyDto);
        fragmentToShow.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_frame_sell_coin, fragmentToShow);
        fragmentTransaction.commit();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.wallet_coin_exchange_sell));

        doneButton = (Button) findViewById(R.id.coin_sell_done_btn);
        doneButton.setOnClickListener(this);

    }

    /**
     * When offline, the activity is not started and a short toast is shown instead. The
     * payment-method list is cast to Serializable, so the List implementation passed in must be
     * serializable. The caller receives the result under request code 11.
     */
    public static void startActivity(Activity activity, ExchangeHistory historyDTO, List<PaymentMethod> methodList, UserWalletInfo userWalletInfo) {
        boolean isVailable = NetworkUtils.isConnectedToInternet(activity);
        if (isVailable) {
            Intent intent = new Intent(activity, WalletCoinsSellActivity.class);
            intent.putExtra(EXTRA_HISTORY_DTO, historyDTO);
            if (methodList != null) {
                intent.putExtra("payment_methods", (Serializable) methodList);
            }
            if (userWalletInfo != null) {
                intent.putExtra(EXTRA_USER_WALLET_DTO, userWalletInfo);
            }
            // SINGLE_TOP keeps a second copy from being stacked when this activity is already on
            // top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, 11);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coin_sell_done_btn:
                presenter.saveSale();
                break;
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_coins_sell);
        bindViews();
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);

        ShareHelper.debugLog(logTag, "utid:" + UserHelper.getInstance(this).getUserTableId());

        if (!CurrencyPicker.isCurrencyAvailable()) {
            SalesInvoiceRequests.sendCountryListRequest();
        }
        intent = getIntent();
        if (intent.hasExtra(EXTRA_HISTORY_DTO)) {
            historyDto = (ExchangeHistory) intent.getSerializableExtra(EXTRA_HISTORY_DTO);
        }
        if (intent.hasExtra(EXTRA_USER_WALLET_DTO)) {
            userWalletDto = (UserWalletInfo) intent.getSerializableExtra(EXTRA_USER_WALLET_DTO);
        }
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // and given the wallet info again. Adding a new one every time would stack a second
        // fragment in the same container.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.content_frame_sell_coin);
        if (existing instanceof SaleFragment) {
            presenter = (SaleFragment) existing;
            presenter.setUserWalletInfo(userWalletDto);
        } else {
            presenter = SaleFragment.newInstance();
            presenter.setUserWalletInfo(userWalletDto);
            showFragment(presenter);
        }
    }

    @Override
    public void onLocalDataReceived(int message, Object packetObject) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        int actionType = packet.getAction();
        // Packets with a check byte above 1 are dropped before being logged or parsed.
        if (packet.getCheckByte() > 1) {
            return;
        }
        ShareHelper.errorLog(logTag, "<onReceived> " + packet.getJsonObject().toString());
        JSONObject json = packet.getJsonObject();
        if (actionType == 77) {
            // A type 77 reply is parsed only when it contains the success key; any other reply of
            // that type is logged and ignored.
            if (json.has(ApiKeys.success)) {
                CurrencyPicker.parseCountryAndCurrencyList(json);
            }
        }
    }
}
