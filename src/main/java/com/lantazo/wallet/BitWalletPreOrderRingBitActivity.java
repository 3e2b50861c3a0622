/*
 * Lets the user pick one of the exchange rates passed in through the Intent, then a bundle priced
 * in that currency, and hands the chosen pair to the buy screen. onCreate registers the activity
 * for four packet action codes, reads the extras and then builds the views. Picking a rate that
 * has no bundles yet sends a request, and the 3001 reply fills that rate's bundle list; if the
 * rate is still selected, the reply re-renders it through runOnUiThread. An optional countdown
 * from the server time to the start time fills the day, hour, minute and second fields, and the
 * buy button stops at a notice while any of those shown values is above zero. onDestroy cancels
 * both timers and removes the listener.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.BaseSpinnerAdapter;
import com.lantazo.wallet.billing.CryptoCurrencyHelper;
import com.lantazo.wallet.model.BitWalletBundleDTO;
import com.lantazo.wallet.model.BitWalletRateDto;
import com.lantazo.wallet.model.WalletCurrency;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the crypto currency rates and bundles for pre-ordering ringbit.
 */

public class BitWalletPreOrderRingBitActivity extends LocalizedActivity implements View.OnClickListener,
        PacketListener {

    private ImageView backButton;
    private ImageView moreOptionButton;
    public TextView titleView;

    private TextView rateAmountText;
    private TextView rateDateText;

    private ConstraintLayout discountInfoLayout;
    private TextView discountPercentText;
    private TextView discountOnText;
    private TextView discountDetailsText;

    private LinearLayout bundleDiscountLayout;

    private TextView bundlePriceText, discountedPriceText;
    private TextView bundleCurrencyText, discountedCurrencyText;

    private Spinner bundleSpinner;
    private Spinner rateCurrencySpinner;

    private Button buyButton;
    private ProgressBar progressBar;

    private BaseSpinnerAdapter<BitWalletRateDto> rateAdapter;
    private BaseSpinnerAdapter<BitWalletBundleDTO> bundleAdapter;

    /**
     * Rates from the Intent, in spinner order; each entry's bundle list starts empty or preset and
     * is filled in place by the first successful 3001 reply for its currency.
     */
    private ArrayList<BitWalletRateDto> rateDtos;
    private WalletCurrency ccDto;
    private CryptoCurrencyHelper.CryptoCurrencyViewHolder ccHolder;

    /**
     * countdownTimer is rebuilt by each startCountdown call and refreshTimer is built in
     * initViews; onDestroy cancels refreshTimer without a null check, so initViews must have run
     * before then.
     */
    private CountDownTimer countdownTimer, refreshTimer;

    /**
     * Update time taken from the most recent 3001 reply for any currency; while it is 0 the rate
     * date text stays blank.
     */
    private long lastUpdateTime = 0;
    private int discountPercentage = 0;
    private String discountText = "";
    private String discountFooterText = "";
    /**
     * remainingTime starts as startTime - serverTime and is lowered by 1000 on each countdown
     * tick; both inputs stay 0 unless both timer extras were supplied.
     */
    private long serverTime = 0;
    private long startTime = 0;
    private long remainingTime = 0;
    private String timerMessage = "";

    /**
     * Last values written to the timer fields; they start at 0, so without a running countdown the
     * buy button is never blocked by them.
     */
    private int lastDays, lastHours, lastMinutes, lastSeconds;
    private LinearLayout preorderTimerLayout;
    private TextView daysText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    private TextView validityText;

    /**
     * Per-currency time in ms of the last bundle request, used by selectRate to allow at most one
     * request per currency per second.
     */
    private HashMap<String, Long> lastFetchTimes;
    private BitWalletRateDto selectedRate;
    private BitWalletBundleDTO selectedBundle;

    /**
     * The same array is passed to addActionReceiveListener and removeActionReceiveListener, so the
     * registration and the removal cover the same codes.
     */
    private int[] actionCodes = {3001, 3008, 3005, 3004};

    /**
     * Fills the fields from the extras written by startActivity or startActivityWithTimer; it must
     * run before initViews, which reads every one of them.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        rateDtos = intent.getParcelableArrayListExtra("ext_rate_dtos");
        ccDto = intent.getParcelableExtra("ext_cc_dto");
        discountPercentage = intent.getIntExtra("ext_discount_percentage", 0);
        discountText = intent.getStringExtra("ext_discount_strng");
        discountFooterText = intent.getStringExtra("ext_discount_strng_ftr");
        // Timer values are read only when both times are present; otherwise both stay 0 and
        // startCountdown hides the timer.
        if (intent.hasExtra("ext_server_time") && intent.hasExtra("ext_start_time")) {
            serverTime = intent.getLongExtra("ext_server_time", 0);
            startTime = intent.getLongExtra("ext_start_time", 0);
            if (intent.hasExtra("ext_timer_msg")) {
                timerMessage = intent.getStringExtra("ext_timer_msg");
            }
        }

        // Absent string extras come back null, and they are replaced with "" so the setText,
        // append and isEmpty calls in initViews get a string.
        if (discountText == null) {
            discountText = "";
        }
        if (discountFooterText == null) {
            discountFooterText = "";
        }
    }

    /**
     * Wires the back arrow and reuses the more-options icon as an info button; both clicks are
     * routed to onClick.
     */
    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.abwpr_actvt_title);
        moreOptionButton = findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(R.drawable.ic_info_wallet);
        moreOptionButton.setVisibility(View.VISIBLE);
        moreOptionButton.setOnClickListener(this);
    }

    /**
     * Finds the views, sets up the discount and timer areas, builds the currency spinner and
     * renders the first rate; resetViews and selectRate depend on the views found earlier in this
     * method.
     */
    private void initViews() {

        preorderTimerLayout = findViewById(R.id.abwm_preorder_timer_LL);
        preorderTimerLayout.setVisibility(View.GONE);
        secondsText = findViewById(R.id.abwm_timer_sec_TV);
        minutesText = findViewById(R.id.abwm_timer_min_TV);
        hoursText = findViewById(R.id.abwm_timer_hour_TV);
        daysText = findViewById(R.id.abwm_timer_day_TV);
        validityText = findViewById(R.id.abwm_timer_validity_TV);

        // Called here, before the rate views are looked up, because startCountdown only touches
        // the timer views and validityText found just above.
        startCountdown();

        rateAmountText = findViewById(R.id.abwpr_rate_amount_TV);
        rateDateText = findViewById(R.id.abwpr_rate_date_TV);

        discountInfoLayout = findViewById(R.id.abwpr_dicount_info_CL);
        discountPercentText = findViewById(R.id.abwpr_dicount_percent_TV);
        discountOnText = findViewById(R.id.abwpr_dicount_on_TV);
        discountDetailsText = findViewById(R.id.abwpr_discount_details_TV);

        bundlePriceText = findViewById(R.id.abwpr_preorder_bundle_price_TV);
        bundleCurrencyText = findViewById(R.id.abwpr_preorder_bundle_currency_TV);
        bundleDiscountLayout = findViewById(R.id.abwpr_preorder_bundle_discount_info_LL);
        discountedPriceText = findViewById(R.id.abwpr_preorder_bundle_discounted_price_TV);
        discountedCurrencyText = findViewById(R.id.abwpr_preorder_bundle_discounted_currency_TV);

        rateCurrencySpinner = findViewById(R.id.abwpr_rate_currency_spinner);
        bundleSpinner = findViewById(R.id.abwpr_preorder_bundle_spinner);
        buyButton = findViewById(R.id.abwpr_preorder_buy_BTN);
        progressBar = findViewById(R.id.abwpr_preorder_PB);

        ccHolder = new CryptoCurrencyHelper.CryptoCurrencyViewHolder(findViewById(R.id.abwpr_cc_holder));
        ccHolder.updateUI(ccDto);
        ccHolder.priceHolder.setVisibility(View.GONE);

        buyButton.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);

        discountOnText.setText(discountText);
        // When a footnote exists, the discount line gets a trailing " *" and the details line
        // shows "* " plus the footnote; with no discount the info block is made INVISIBLE, which
        // keeps its space, while the bundle discount row is removed with GONE.
        if (discountPercentage > 0) {
            discountInfoLayout.setVisibility(View.VISIBLE);
            discountDetailsText.setVisibility(View.VISIBLE);
            bundleDiscountLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(discountFooterText)) {
                discountDetailsText.setVisibility(View.GONE);
                discountDetailsText.setText("");
            } else {
                discountOnText.append(" *");
                discountDetailsText.setVisibility(View.VISIBLE);
                discountDetailsText.setText("* " + discountFooterText);
            }
        } else {
            discountDetailsText.setVisibility(View.GONE);
            discountInfoLayout.setVisibility(View.INVISIBLE);
            bundleDiscountLayout.setVisibility(View.GONE);
        }

        discountPercentText.setText(discountPercentage + "%");

        // Clears the rate and bundle fields and disables buying before any rate is shown.
        resetViews();

        // Each listed currency is seeded with 0, so selectRate's subtraction always finds a value
        // and the first selection of any currency sends a request.
        lastFetchTimes = new HashMap<>();
        for (BitWalletRateDto rateDto : rateDtos) {
            lastFetchTimes.put(rateDto.getCurrency(), (long) 0);
        }
        rateAdapter = new BaseSpinnerAdapter<BitWalletRateDto>(this, R.layout.simple_spinner_item, rateDtos) {
            @Override
            public void bindSpinnerView(int position, int listItemResourceId, BitWalletRateDto rateDto, View view) {
                TextView textView = view.findViewById(R.id.simple_spinner_item_tv);
                textView.setText(rateDto.getCurrency());
                // The item at position 1 gets a width of -1 (MATCH_PARENT) and 10dp horizontal and
                // 5dp vertical padding; other positions keep the layout defaults.
                if (position == 1) {
                    textView.getLayoutParams().width = -1;
                    int dp5 = AppUtils.dpToPx(5);
                    int dp10 = dp5 * 2;
                    textView.setPadding(dp10, dp5, dp10, dp5);
                }
            }
        };
        rateCurrencySpinner.setAdapter(rateAdapter);
        rateCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ShareHelper.debugLog("BitWalletPreOrderRingBitActivity", "rate onItemSelected position " + position);
                selectRate(rateDtos.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //show first rate
        selectRate(rateDtos.get(0));

        // A 15-second timer whose ticks do nothing; when it finishes it re-enables the buy button
        // and hides the progress bar.
        refreshTimer = new CountDownTimer(15000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                buyButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Shows a toast and returns false when offline; otherwise it sends the bundle list request for
     * the currency, and the answer arrives later as action 3001 in onReceivedMessage.
     */
    private boolean requestBundles(String currency) {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return false;
        }

        WalletRequests.getBitWalletPreOrderBundleList(currency);
        return true;
    }

    /**
     * The bundle listener is removed before the adapter is cleared so a stale selection callback
     * cannot fire for the previous rate; buying stays disabled until showRate finds bundles.
     */
    private void resetViews() {
        selectedBundle = null;
        rateAmountText.setText("");
        rateDateText.setText("");
        bundlePriceText.setText("");
        bundleCurrencyText.setText("");
        discountedPriceText.setText("");
        discountedCurrencyText.setText("");
        bundleSpinner.setOnItemSelectedListener(null);
        bundleSpinner.setAdapter(null);
        buyButton.setEnabled(false);
    }

    /**
     * Sends a bundle request only when the rate has no bundles and more than 1000 ms have passed
     * since the last request for that currency, then renders whatever the rate holds now. Example:
     * first pick at time T (stored 0) sends and stores T; a repick at T+500 does not send, a
     * repick at T+1500 sends again. The time is stored even when requestBundles returned false
     * because the device was offline.
     */
    private void selectRate(BitWalletRateDto rateDto) {
        if (ArrayListUtils.isEmpty(rateDto.getBitWalletBundleDTOS()) && System.currentTimeMillis() - lastFetchTimes.get(rateDto.getCurrency()) > 1000) {
            requestBundles(rateDto.getCurrency());
            lastFetchTimes.put(rateDto.getCurrency(), System.currentTimeMillis());
        }
        resetViews();
        showRate(rateDto);

    }

    /**
     * Updates only the prices; the currency labels beside them are set by showRate.
     */
    private void selectBundle(BitWalletBundleDTO bundleDTO) {
        selectedBundle = bundleDTO;
        bundlePriceText.setText("" + bundleDTO.getOriginalPrice());
        discountedPriceText.setText("" + bundleDTO.getDiscountedPrice());
    }

    /**
     * Records the rate as selected and fills the rate, date and currency labels; the bundle
     * spinner is only built when the rate already has bundles, otherwise the bundle area stays
     * cleared until the 3001 reply calls this again.
     */
    private void showRate(final BitWalletRateDto rateDto) {
        selectedRate = rateDto;
        // The rate is formatted with getFormattedMoneyAmount(rate, 2, 5).
        rateAmountText.setText("" + CryptoCurrencyHelper.getFormattedMoneyAmount(rateDto.getRate(), 2, 5));

        // lastUpdateTime holds the latest reply from any currency, so the shown date may come from
        // a different rate than this one.
        if (lastUpdateTime > 0)
            rateDateText.setText(DateUtils.getFormatedTime(lastUpdateTime, "MMMM dd, yyyy"));
        bundleCurrencyText.setText("" + rateDto.getCurrency());
        discountedCurrencyText.setText("" + rateDto.getCurrency());
        // The listener captures this rateDto, so a spinner position always indexes into the list
        // the adapter was built from; the first bundle is shown and buying is enabled straight
        // away.
        if (ArrayListUtils.isNotEmpty(rateDto.getBitWalletBundleDTOS())) {
            bundleAdapter = new BaseSpinnerAdapter<BitWalletBundleDTO>(this, R.layout.simple_spinner_item, rateDto.getBitWalletBundleDTOS()) {
                @Override
                public void bindSpinnerView(int position, int listItemResourceId, BitWalletBundleDTO bundleDTO, View view) {
                    TextView textView = view.findViewById(R.id.simple_spinner_item_tv);
                    textView.setText("" + bundleDTO.getBitAmount());
                    // As in the rate spinner, position 1 is widened to MATCH_PARENT, here with 5dp
                    // padding on every side.
                    if (position == 1) {
                        textView.getLayoutParams().width = -1;
                        int dp5 = AppUtils.dpToPx(5);
                        textView.setPadding(dp5, dp5, dp5, dp5);
                    }
                }
            };
            bundleSpinner.setAdapter(bundleAdapter);
            bundleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ShareHelper.debugLog("BitWalletPreOrderRingBitActivity", "bundle onItemSelected position " + position);
                    selectBundle(rateDto.getBitWalletBundleDTOS().get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            selectBundle(rateDto.getBitWalletBundleDTOS().get(0));
            buyButton.setEnabled(true);
        }
    }

    /**
     * Shows the optional validity message and, when the start time lies ahead of the server time,
     * starts a one-second countdown that drives updateTimerView; any earlier countdown is
     * cancelled first.
     */
    private synchronized void startCountdown() {
        ShareHelper.debugLog("BitWalletPreOrderRingBitActivity", "showTimerWorks s serverTime " + serverTime);

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (!TextUtils.isEmpty(timerMessage)) {
            validityText.setVisibility(View.VISIBLE);
            try {
                // Splits the message around the ringbit string: the text before it loses its last
                // character, the match is replaced by the abwm_discount_avail_till2 string, and
                // both remaining pieces are drawn at 0.6 relative size. Example: a match at index
                // 10 of length 7 keeps characters 0 to 8 and resumes at index 17.
                if (timerMessage.contains(getString(R.string.ringbit))) {
                    int startIndex = timerMessage.indexOf(getString(R.string.ringbit));
                    int endIndex = startIndex + getString(R.string.ringbit).length() - 1;
                    validityText.setText(TextUtils.concat(
                            TextViewUtils.getRelativeSpanText(timerMessage.substring(0, startIndex - 1), 0.6f),
                            getResources().getString(R.string.abwm_discount_avail_till2),
                            TextViewUtils.getRelativeSpanText(timerMessage.substring(endIndex + 1, timerMessage.length()), 0.6f)));
                } else {
                    validityText.setText("" + timerMessage);
                }
            } catch (Exception ex) {
                validityText.setText("" + timerMessage);
                ShareHelper.printStackTrace("BitWalletPreOrderRingBitActivity", ex);
            }
        } else {
            validityText.setVisibility(View.GONE);
        }
        remainingTime = startTime - serverTime;
        // The countdown is built only when both times are positive and the start is in the future;
        // otherwise the timer block stays hidden and the last* fields remain 0.
        if (serverTime > 0 && startTime > 0 && remainingTime > 0) {
            // Each tick lowers the field by a fixed 1000 ms instead of reading
            // millisUntilFinished; onFinish writes 0, which zeroes every shown field and unblocks
            // the buy button.
            countdownTimer = new CountDownTimer(remainingTime, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainingTime -= 1000L;
                    updateTimerView(remainingTime);
                }

                @Override
                public void onFinish() {
                    remainingTime = 0;
                    updateTimerView(remainingTime);
                }
            };
            countdownTimer.start();
        } else {
            preorderTimerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the screen without timer extras, so no countdown runs and buying is never blocked by
     * one.
     */
    public static void startActivity(Activity activity, ArrayList<BitWalletRateDto> rateDtos, WalletCurrency ccDto,
                                     int discountPercent, String discountText, String discountFooterText) {
        Intent intent = new Intent(activity, BitWalletPreOrderRingBitActivity.class);
        intent.putParcelableArrayListExtra("ext_rate_dtos", rateDtos);
        intent.putExtra("ext_cc_dto", ccDto);
        intent.putExtra("ext_discount_percentage", discountPercent);
        intent.putExtra("ext_discount_strng", discountText);
        intent.putExtra("ext_discount_strng_ftr", discountFooterText);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen with both times and the message, which readIntentExtras uses to start the
     * countdown.
     */
    public static void startActivityWithTimer(Activity activity, ArrayList<BitWalletRateDto> rateDtos, WalletCurrency ccDto,
                                              int discountPercent, String discountText, String discountFooterText,
                                              long serverTime, long startTime, String timerMessage) {
        Intent intent = new Intent(activity, BitWalletPreOrderRingBitActivity.class);
        intent.putParcelableArrayListExtra("ext_rate_dtos", rateDtos);
        intent.putExtra("ext_cc_dto", ccDto);
        intent.putExtra("ext_discount_percentage", discountPercent);
        intent.putExtra("ext_discount_strng", discountText);
        intent.putExtra("ext_discount_strng_ftr", discountFooterText);
        intent.putExtra("ext_server_time", serverTime);
        intent.putExtra("ext_start_time", startTime);
        intent.putExtra("ext_timer_msg", timerMessage);
        activity.startActivity(intent);
    }

    /**
     * Splits the milliseconds into whole days, hours, minutes and seconds by repeated division and
     * subtraction. Example: 90,061,000 ms gives 1 day (86,400,000), leaving 3,661,000, which gives
     * 1 hour, leaving 61,000; that rest is divided by SettingsState.MINUTE_MILLIS, and what
     * remains after that is divided by 1000 and truncated to whole seconds.
     */
    private void updateTimerView(long remainingTime) {
        ShareHelper.debugLog("BitWalletPreOrderRingBitActivity", "updateTimerView s remainingTime " + remainingTime);
        int days = (int) (remainingTime / 86400000L);
        // days * 86400000L is computed in long, so large day counts do not overflow int before the
        // subtraction.
        remainingTime = remainingTime - days * 86400000L;
        ShareHelper.debugLog("BitWalletPreOrderRingBitActivity", "updateTimerView ad remainingTime " + remainingTime);
        int hours = (int) (remainingTime / 3600000L);
        remainingTime = remainingTime - hours * 3600000L;
        ShareHelper.debugLog("BitWalletPreOrderRingBitActivity", "updateTimerView ah remainingTime " + remainingTime);
        long minuteMillis = SettingsState.MINUTE_MILLIS;
        int minutes = (int) (remainingTime / minuteMillis);
        remainingTime = remainingTime - minutes * minuteMillis;
        ShareHelper.debugLog("BitWalletPreOrderRingBitActivity", "updateTimerView am remainingTime " + remainingTime);
        int seconds = (int) (remainingTime / 1000);
        ShareHelper.debugLog("BitWalletPreOrderRingBitActivity", "updateTimerView days " + days + " hours " + hours + " minutes " + minutes + " seconds " + seconds);

        // A text field is written only when its value changes, and the stored last* values also
        // serve as the buy button's blocking check.
        if (lastDays != days) {
            lastDays = days;
            daysText.setText("" + lastDays);
        }
        if (lastHours != hours) {
            lastHours = hours;
            hoursText.setText("" + lastHours);
        }
        if (lastMinutes != minutes) {
            lastMinutes = minutes;
            minutesText.setText("" + lastMinutes);
        }
        if (lastSeconds != seconds) {
            lastSeconds = seconds;
            secondsText.setText("" + lastSeconds);
        }

        // The timer block stays hidden from creation until this first update makes it visible.
        if (preorderTimerLayout.getVisibility() != View.VISIBLE) {
            preorderTimerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search by exact currency string; returns the first match, or null when no rate has
     * that currency.
     */
    public BitWalletRateDto getRateDtoWithCurrency(String currency) {
        for (BitWalletRateDto rateDto : rateDtos) {
            if (rateDto.getCurrency().equals(currency)) {
                return rateDto;
            }
        }
        return null;
    }

    /**
     * Routes clicks from the info icon, the back arrow and the buy button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.walletMoreOptionIV:
                // The info page title is the currency name followed by " .org".
                LoadUrlActivityNormal.startActivity(this, ccDto.getCcName() + " .org", ccDto.getCCInfoUrl());
                break;
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.abwpr_preorder_buy_BTN:
                // While any shown countdown field is above zero, a notice names the largest
                // nonzero unit and buying stops. Example: days 0 and hours 3 gives "available in 3
                // Hours".
                if (lastDays > 0 || lastHours > 0 || lastMinutes > 0 || lastSeconds > 0) {
                    DialogUtils.showDialogWithSingleBtnNoTitle(
                            this,
                            lastDays > 0 ? "This feature will be available in " + lastDays + " Days. Thanks for your patience!" :
                                    lastHours > 0 ? "This feature will be available in " + lastHours + " Hours. Thanks for your patience!" :
                                            lastMinutes > 0 ? "This feature will be available in " + lastMinutes + " Minutes. Thanks for your patience!" :
                                                    lastSeconds > 0 ? "This feature will be available in " + lastSeconds + " Seconds. Thanks for your patience!" : "",
                            getResources().getString(R.string.Ok),
                            null, true);
                    return;
                }
                if (!NetworkUtils.isConnectedToInternet(this)) {
                    Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The buy screen opens only when both a rate and a bundle are selected; otherwise
                // the click does nothing.
                if (selectedRate != null && selectedBundle != null)
                    BitWalletPreOrderRingBitBuyActivity.startActivity(this, selectedRate, selectedBundle);
                break;
            default:
                break;
        }
    }


    /**
     * The packet listener is registered before the views exist, and readIntentExtras must precede
     * initViews because initViews uses the values it reads.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bit_wallet_preorder_ringbit);

        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        readIntentExtras();
        setupActionBar();
        initViews();
    }

    /**
     * Both timers are cancelled so their callbacks do not touch views after destruction, and the
     * listener is removed with the same action codes it was added with.
     */
    @Override
    protected void onDestroy() {
        refreshTimer.cancel();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jobj = packet.getJsonObject();
            int action = packet.getAction();
            boolean success = jobj.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 3001:
                    //load the bundles for this currency
                    if (ArrayListUtils.isNotEmpty(rateDtos)) {
                        // The reply is matched to a rate by the "curnIso" currency; it is ignored
                        // if that rate already has bundles or the reply is not successful, so only
                        // the first successful reply fills a rate.
                        final BitWalletRateDto rateDto = getRateDtoWithCurrency(jobj.getString("curnIso"));
                        if (rateDto != null && ArrayListUtils.isEmpty(rateDto.getBitWalletBundleDTOS()) && success) {
                            ArrayList<BitWalletBundleDTO> bitWalletBundleDTOArrayList = new ArrayList<>();
                            JSONArray jArr = jobj.getJSONArray("bundle");
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject bDTO = jArr.getJSONObject(i);
                                BitWalletBundleDTO bitWalletBundleDTO = new BitWalletBundleDTO();
                                // Keys map as "ocash" to original price, "ocoin" to original
                                // amount, "coin" to amount and "cash" to discounted price;
                                // getDouble throws on a missing key and the whole reply is
                                // dropped.
                                bitWalletBundleDTO.setOriginalPrice(bDTO.getDouble("ocash"));
                                bitWalletBundleDTO.setOriginalBitAmount(bDTO.getDouble("ocoin"));
                                bitWalletBundleDTO.setBitAmount(bDTO.getDouble("coin"));
                                bitWalletBundleDTO.setDiscountedPrice(bDTO.getDouble("cash"));
                                bitWalletBundleDTOArrayList.add(bitWalletBundleDTO);
                            }
                            // Sorted by ascending amount, so the spinner lists the smallest bundle
                            // first and showRate's default pick at index 0 is the smallest.
                            Collections.sort(bitWalletBundleDTOArrayList, new Comparator<BitWalletBundleDTO>() {
                                @Override
                                public int compare(BitWalletBundleDTO o1, BitWalletBundleDTO o2) {
                                    return Double.compare(o1.getBitAmount(), o2.getBitAmount());
                                }
                            });
                            rateDto.setBitWalletBundleDTOS(bitWalletBundleDTOArrayList);
                            rateDto.setDicountPercentage(jobj.optInt("dscntCash", 0));
                            rateDto.setCoinOfferPercentage(jobj.optInt("coinOffer", 0));
                            // A reply without "ut" uses the current device time as the update
                            // time.
                            rateDto.setUpdateTime(jobj.optLong("ut", System.currentTimeMillis()));
                            lastUpdateTime = rateDto.getUpdateTime();

                            // Compared by reference: only the rate the user is viewing is
                            // re-rendered, and other rates keep their bundles until they are
                            // selected.
                            if (selectedRate == rateDto) {
                                //show the bundles of the selected rate
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRate(rateDto);
                                    }
                                });
                            }
                        }
                    }
                    break;
                case 3008:
                    // Shows the "mg" text in a dialog whose OK button closes this screen.
                    final String msg = jobj.getString("mg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialogWithSingleBtnNoTitle(BitWalletPreOrderRingBitActivity.this, msg, getResources().getString(R.string.Ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }, false);
                        }
                    });
                    break;
                case 3005:
                case 3004:
                    // A successful 3005 or 3004 reply closes this screen; an unsuccessful one is
                    // ignored.
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BitWalletPreOrderRingBitActivity.this.finish();
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("BitWalletPreOrderRingBitActivity", e);
        }
    }

    /**
     * Local data callbacks are not used by this screen.
     */
    @Override
    public void onLocalDataReceived(int isOldData, Object object) {

    }
}
