/*
 * Lets the user pick a gift-coin bundle, previews how many coins it converts to, and sends a
 * conversion request for that bundle. onCreate registers for actions 1074 and 1075, reads the
 * gift-coin balance from the intent and asks for the bundle list. A successful 1074 reply replaces
 * conversionBundles and fills the spinner on the UI thread. Each selection looks up the matching
 * bundle, stores its id, shows the converted amount and rate, and enables the convert button only
 * if the balance covers the amount. Confirming sends the stored id, and the 1075 reply either
 * closes the screen on OK or shows the server's message.
 */
package com.lantazo.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.CoinConversionAdapter;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.CoinConversion;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class WalletCoinConversionActivity extends LocalizedActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, PacketListener {

    private ImageView backImageView;
    private TextView titleTV;
    private TextView convertedCoinTV;
    private TextView coinConversionRateTV;
    private Button convertBTN;
    private Spinner giftCoinSpinner;
    private CoinConversionAdapter adapter;
    /**
     * Set only in onItemSelected. It keeps its previous value, 0 at first, when no bundle matches
     * the selected amount.
     */
    private int conversionBundleId;
    /**
     * Replaced as a whole when a successful 1074 reply is parsed.
     */
    private ArrayList<CoinConversion> conversionBundles;
    /**
     * Gift-coin amounts in the same order as conversionBundles, so one spinner position indexes
     * both lists.
     */
    private ArrayList<Long> spinnerArray;

    private String logTag = "WalletCoinConversionActivity";
    private int actions[] = {1074, 1075};
    private long myUserGiftCoinBal = 0;

    private void initActionBar() {
        backImageView = findViewById(R.id.actionbar_back_selectionIV);
        backImageView.setOnClickListener(this);

        titleTV = findViewById(R.id.actionbar_title);
        titleTV.setText(R.string.coin_conversion);
    }

    /**
     * With no connection, a toast is shown and nothing is requested. The spinner then stays hidden
     * and the button disabled, and this screen never retries.
     */
    private void requestGetConversionBundleList() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        WalletRequests.sendCoinConversionBundleListRequest();
    }

    /**
     * Must run on the UI thread, which is why the 1074 handler posts it. It rebuilds spinnerArray
     * from the latest bundle list before attaching the adapter.
     */
    private void setSpinnerArrayList() {
        giftCoinSpinner.setVisibility(View.VISIBLE);
        spinnerArray = new ArrayList<>();

        for (CoinConversion dto : conversionBundles) {
            spinnerArray.add(dto.getGiftCoin());
        }

        adapter = new CoinConversionAdapter(this,
                R.layout.coin_conversion_dropdown_item, spinnerArray);

        giftCoinSpinner.setAdapter(adapter);
        giftCoinSpinner.setOnItemSelectedListener(this);
    }

    /**
     * The button starts disabled at 0.4 alpha, and the spinner and rate text start hidden, until
     * bundle data arrives and an item is selected.
     */
    private void init() {
        convertedCoinTV = findViewById(R.id.converted_coin_TV);
        coinConversionRateTV = findViewById(R.id.coin_conversion_rate_TV);
        coinConversionRateTV.setVisibility(View.GONE);
        giftCoinSpinner = (Spinner) findViewById(R.id.giftCoinSpinner);
        giftCoinSpinner.setVisibility(View.GONE);
        convertBTN = findViewById(R.id.coin_convert_BTN);
        convertBTN.setOnClickListener(this);
        convertBTN.setEnabled(false);
        convertBTN.setAlpha(0.4f);
    }

    /**
     * Alpha 1 marks the button as usable and 0.4 as disabled, matching the initial state set in
     * init.
     */
    void setConvertEnabled(boolean res) {
        if (res) {
            convertBTN.setEnabled(true);
            convertBTN.setAlpha(1f);
        } else {
            convertBTN.setEnabled(false);
            convertBTN.setAlpha(0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.coin_convert_BTN:
                // The cancel action is passed as null. Only the yes action sends a request, using
                // whatever conversionBundleId holds at that moment.
                WalletDialogProvider.showDialogWithDoubleBtn(this, "",
                        getString(R.string.coin_convert_confirmation),
                        getString(R.string.cancel),
                        getString(R.string.yes),
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WalletRequests.sendCoinConversionRequest(conversionBundleId);
                            }
                        }, false);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_coin_conversion_activity);
        initActionBar();
        conversionBundles = new ArrayList<CoinConversion>();
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);

        // Defaults to 0 when the extra is missing, so any bundle with a positive gift-coin amount
        // leaves the button disabled.
        myUserGiftCoinBal = getIntent().getLongExtra("GIFT_COIN_BALANCE", 0);
        ShareHelper.debugLog(logTag, "User Gift Coin Balance == " + myUserGiftCoinBal);
        init();
        requestGetConversionBundleList();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    /**
     * Finds the bundle whose gift-coin amount equals the selected value. The first match wins, so
     * duplicate amounts resolve to the earlier bundle. Without a match, rate stays 0, the full
     * amount is shown, and conversionBundleId keeps its old value.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        double rate = 0;
        ShareHelper.debugLog(logTag, "onItemSelected == " + String.valueOf(spinnerArray.get(position)));

        for (CoinConversion dto : conversionBundles) {
            ShareHelper.debugLog(logTag, "dto.getGiftCoin() == " + dto.getGiftCoin() + " mmm = " + String.valueOf(spinnerArray.get(position)));
            if (dto.getGiftCoin() == spinnerArray.get(position)) {
                conversionBundleId = dto.getConversionBundleId();
                rate = dto.getConversionRate();
                ShareHelper.debugLog(logTag, "Found  == " + conversionBundleId);
                break;
            }
        }
        double res = spinnerArray.get(position);
        // the rate is the percentage taken off the selected gift coins
        double v = (100 - rate) / 100.0;

        // Rounded to the nearest whole coin. For example, 333 coins at v = 0.9 is 299.7, which
        // displays as 300.
        double vres = (int)Math.round(res * v);
        convertedCoinTV.setText("" + (int) vres);

        // Formats v with two decimals, so 0.9 shows as "0.90". String.format without a Locale uses
        // the device's default locale for the decimal separator.
        String sres = String.format("%.2f", v);
        coinConversionRateTV.setVisibility(View.VISIBLE);
        coinConversionRateTV.setText(getString(R.string.coin_conversion_rate_txt, sres));

        ShareHelper.debugLog(logTag, "hh " + myUserGiftCoinBal + " " + String.valueOf(spinnerArray.get(position)));
        // Example: a balance of 250 with a 300-coin bundle disables the button, while a 300-coin
        // bundle with a balance of 300 or more enables it.
        if (myUserGiftCoinBal >= spinnerArray.get(position)) {
            ShareHelper.debugLog(logTag, " insi");
            setConvertEnabled(true);
        } else {
            ShareHelper.debugLog(logTag, " outsi");
            setConvertEnabled(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onReceivedMessage(Packet p) {
        try {
            int action = p.getAction();
            if (p.getCheckByte() <= 1) {
                ShareHelper.debugLog(logTag, p.getJsonObject().toString());
            } else {
                return;
            }
            JSONObject jobject = p.getJsonObject();
            switch (action) {
                case 1074:
                    boolean isSuccess = jobject.optBoolean(ApiKeys.SUCCESS);
                    // When the 1074 reply reports failure, nothing changes: the spinner stays
                    // hidden and the button disabled.
                    if (isSuccess) {

                        WalletCoinParser parser = new WalletCoinParser();
                        conversionBundles = parser.parseCoinConversionBundleList(jobject);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setSpinnerArrayList();
                            }
                        });
                    }
                    break;
                case 1075:
                    if (jobject.optBoolean(ApiKeys.SUCCESS)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialogWithSingleBtn(WalletCoinConversionActivity.this, "",
                                        getString(R.string.conv_success_message),
                                        getResources().getString(R.string.ok),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        }, false);
                            }
                        });
                    } else {
                        jobject.optInt("rc");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fallback applies only when "mg" is absent. A present but
                                // empty "mg" yields an empty message.
                                String message = jobject.optString("mg", getString(R.string.coin_conversion_failed));
                                DialogUtils.showDialogWithSingleBtn(WalletCoinConversionActivity.this, "", message,
                                        getResources().getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        },
                                        true);
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "" + e.toString());
        }
    }

    /**
     * Required by PacketListener and left empty here.
     */
    @Override
    public void onLocalDataReceived(int key, Object data) {

    }
}
