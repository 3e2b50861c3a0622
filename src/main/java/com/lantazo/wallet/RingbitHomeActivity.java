/*
 * Shows a wallet screen for one coin: its balance holder, exchange rates per currency, the buyable
 * bundles for the chosen currency, discount details and a countdown until transfers open. The
 * starting values come from intent extras. onCreate then registers for server packets and sends
 * requests, and onReceivedMessage parses each reply and hands it to the UI thread, where
 * updateData copies it into fields and refreshUi redraws. Choosing a rate requests its bundle list
 * at most once per second per currency. The bundle reply fills that rate and redraws it only if it
 * is still selected. The day, hour, minute and second fields kept by the countdown also decide
 * what the transfer buttons do.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.activity.RingBitConvertActivity;
import com.lantazo.wallet.adapter.BaseSpinnerAdapter;
import com.lantazo.wallet.billing.CryptoCurrencyHelper;
import com.lantazo.wallet.model.BitWalletBundleDTO;
import com.lantazo.wallet.model.BitWalletRateDto;
import com.lantazo.wallet.model.RingBitConversionDto;
import com.lantazo.wallet.model.RingBitInfoDto;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.model.WalletCurrency;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatLauncher;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the packet actions in actionCodes from registration in onCreate until removal in
 * onDestroy. onClick serves every clickable view wired in initActionBar and initViews.
 */
public class RingbitHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener{

    /**
     * Currency shown in the header holder. It comes from the intent at first and is replaced by a
     * newly built object on every account reply in updateData. onClick reads its name and info URL
     * for the link and menu buttons.
     */
    private WalletCurrency ccDto;
    /**
     * Backs the rate spinner. The spinner listener indexes straight into this list, which works
     * because rateAdapter is built on the same list in refreshUi.
     */
    private ArrayList<BitWalletRateDto> rates;
    /**
     * Time of the most recent bundle reply for any currency; the rate date is shown only once this
     * is above 0.
     */
    private long updateTime = 0;
    /**
     * A value above 0 shows the discount block, its footnote if any, and the bundle
     * discounted-price row.
     */
    private int discountPercentage = 0;
    /**
     * readIntentExtras and updateData turn null text and footer into empty strings. infoMsg may
     * stay null, and refreshUi hides its view in that case.
     */
    private String discountText = "", discountFooter = "", infoMsg;

    private ImageView backButton, moreOptionIcon;
    public TextView titleTV;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout transferLayout, conversionLayout;
    private LinearLayout timerLayout;
    private TextView secondsTV, minutesTV, hoursTV, daysTV;
    private TextView transferMsgTV;
    private TextView validityTV;
    private Button ringbitLinkButton;

    private TextView rateAmountTV, rateDateTV;
    private ConstraintLayout discountInfoLayout;
    private TextView discountPercentTV;
    private TextView discountOnTV, discountDetailsTV;
    private TextView bundlePriceTV, infoMsgTV, bundleCurrencyTV;
    private LinearLayout bundleDiscountLayout;
    private TextView discountedPriceTV, discountedCurrencyTV;
    private Spinner rateSpinner, bundleSpinner;
    private Button transferButton;
    private ProgressBar progressBar;
    private CountDownTimer preOrderTimer;
    private CryptoCurrencyHelper.CryptoCurrencyViewHolder ccHolder;

    private BaseSpinnerAdapter<BitWalletRateDto> rateAdapter;
    private BaseSpinnerAdapter<BitWalletBundleDTO> bundleAdapter;
    private BitWalletRateDto selectedRate;
    private BitWalletBundleDTO selectedBundle;

    /**
     * Time of the last bundle request per currency code. refreshUi rebuilds it with 0 for every
     * rate, and selectRate reads and updates it to keep requests at least a second apart.
     */
    private HashMap<String, Long> lastRequestTimes;

    /**
     * Server clock and transfer start time, both in milliseconds. setupCountdown takes their
     * difference as the countdown length.
     */
    private long serverTime = 0;
    private long startTime = 0;
    /**
     * Milliseconds left. The running timer lowers it by 1000 on each tick.
     */
    private long remainingMillis = 0;
    private CountDownTimer countdownTimer;
    private String timerMsg = "";
    /**
     * Last values written to the timer fields. updateTimerView compares against them, and onClick
     * uses them to tell whether transfers are open yet.
     */
    private int seconds, minutes, hours, days;

    /**
     * Set only by the 991 reply and passed as is to the conversion screen.
     */
    RingBitConversionDto conversionDto;

    /**
     * Latest account reply, assigned on the UI thread. It is null until one arrives, and onClick
     * then requests data instead of opening a transfer.
     */
    private RingBitInfoDto ringBitInfo;

    // packet actions this screen listens for
    private int[] actionCodes = new int[]{
            3000,
            3012,
            3001,
            3008,
            3005,
            3004,
            991
    };


    /**
     * Cancels any running countdown, shows the timer message, then starts a one-second countdown
     * from startTime minus serverTime. Example: serverTime 1,000,000 and startTime 91,000,000 give
     * 90,000,000 ms, which shows as 1 day, 1 hour, 0 minutes and 0 seconds. Exceptions thrown
     * anywhere in the body are caught and ignored.
     */
    private synchronized void setupCountdown() {
        try {
            com.lantazo.ring.ShareHelper.debugLog("RingbitHomeActivity", "showTimerWorks s serverTime " + serverTime);

            // Cancelling first keeps a single timer ticking when refreshUi runs again after a new
            // account reply.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            if (!TextUtils.isEmpty(timerMsg)) {
                transferMsgTV.setVisibility(View.VISIBLE);
                try {
                    // When the message holds the localized coin name, the text around it is shrunk
                    // to 0.6 relative size and the name is replaced by another string resource.
                    // The result goes into validityTV. The character just before the name is
                    // dropped: with "Ends at Coin soon" and name "Coin", the name starts at index
                    // 8, the prefix is substring(0, 7), "Ends at", and the suffix is " soon". If
                    // the name starts the message, substring(0, -1) throws and the catch shows the
                    // plain message.
                    if (timerMsg.contains(getString(R.string.ringbit))) {
                        int ringbitIndex = timerMsg.indexOf(getString(R.string.ringbit));
                        int ringbitIndex2 = ringbitIndex + getString(R.string.ringbit).length() - 1;

                        CharSequence preString = TextViewUtils.getRelativeSpanText(timerMsg.substring(0, ringbitIndex - 1), 0.6f);
                        CharSequence afterString = TextViewUtils.getRelativeSpanText(timerMsg.substring(ringbitIndex2 + 1, timerMsg.length()), 0.6f);
                        String midString = getResources().getString(R.string.abwm_discount_avail_till2);
                        CharSequence text = TextUtils.concat(preString, midString, afterString);
                        validityTV.setText(text);
                    } else {
                        transferMsgTV.setText(timerMsg + "");
                    }
                } catch (Exception e) {
                    transferMsgTV.setText(timerMsg + "");
                    com.lantazo.ring.ShareHelper.printStackTrace("RingbitHomeActivity", e);
                }
            } else {
                // INVISIBLE rather than GONE keeps the message's space in the layout.
                transferMsgTV.setVisibility(View.INVISIBLE);
            }

            remainingMillis = startTime - serverTime;

            // The countdown runs only when both times are positive and the start lies ahead.
            // Otherwise the day, hour, minute and second fields are reset to 0 and the timer row
            // is hidden.
            if (serverTime > 0 && startTime > 0 && remainingMillis > 0) {
                countdownTimer = new CountDownTimer(remainingMillis, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Counts down from the stored remainingMillis by one second per tick
                        // instead of reading millisUntilFinished.
                        remainingMillis -= 1000;
                        updateTimerView(remainingMillis);
                    }

                    @Override
                    public void onFinish() {
                        // Forces every display field to 0 at the end, so onClick then takes the
                        // transfer path.
                        remainingMillis = 0;
                        updateTimerView(remainingMillis);
                    }

                }.start();
            } else {
                // updateTimerView makes the row visible, so hiding it has to come after this call.
                updateTimerView(0);
                timerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Splits a millisecond span into whole days, hours, minutes and seconds by dividing and
     * subtracting, and each remainder feeds the next unit. Example: 93,784,000 ms gives 1 day,
     * leaving 7,384,000, then 2 hours, leaving 184,000, which the minute and second steps divide
     * further. Integer division drops any fraction of a second. The timer row is made visible on
     * every call.
     */
    private void updateTimerView(long remainingTime) {
        com.lantazo.ring.ShareHelper.debugLog("RingbitHomeActivity", "updateTimerView s remainingTime " + remainingTime);

        // The L suffix makes the day product a long, so the subtraction is done in long
        // arithmetic.
        int d = (int) (remainingTime / (24 * 3600 * 1000L));
        remainingTime = remainingTime - d * (24 * 3600 * 1000L);

        com.lantazo.ring.ShareHelper.debugLog("RingbitHomeActivity", "updateTimerView ad remainingTime " + remainingTime);

        int h = (int) (remainingTime / (3600 * 1000L));
        remainingTime = remainingTime - h * (3600 * 1000L);

        com.lantazo.ring.ShareHelper.debugLog("RingbitHomeActivity", "updateTimerView ah remainingTime " + remainingTime);

        int m = (int) (remainingTime / SettingsState.MINUTE_MILLIS);
        remainingTime = remainingTime - m * SettingsState.MINUTE_MILLIS;

        com.lantazo.ring.ShareHelper.debugLog("RingbitHomeActivity", "updateTimerView am remainingTime " + remainingTime);

        int s = (int) (remainingTime / (1000));

        com.lantazo.ring.ShareHelper.debugLog("RingbitHomeActivity", "updateTimerView days " + d + " hours " + h + " minutes " + m + " seconds " + s);

        // A TextView is rewritten only when its number differs from the cached field. Because the
        // fields start at 0, a first zero result leaves the view text as the layout set it.
        if (days != d) {
            days = d;
            daysTV.setText(days + "");
        }
        if (hours != h) {
            hours = h;
            hoursTV.setText(hours + "");
        }
        if (minutes != m) {
            minutes = m;
            minutesTV.setText(minutes + "");
        }
        if (seconds != s) {
            seconds = s;
            secondsTV.setText(seconds + "");
        }

        if (timerLayout.getVisibility() != View.VISIBLE)
            timerLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Loads the starting state packed by startActivityWithTimer. The two times and the timer
     * message are read only when both time extras exist. A launch without them leaves serverTime
     * and startTime at 0, so the countdown stays hidden.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        rates = intent.getParcelableArrayListExtra("ext_rate_dtos");
        ccDto = (WalletCurrency) intent.getSerializableExtra("ext_cc_dto");

        discountPercentage = intent.getIntExtra("ext_discount_percentage", 0);
        discountText = intent.getStringExtra("ext_discount_strng");
        discountFooter = intent.getStringExtra("ext_discount_strng_ftr");

        if (intent.hasExtra("ext_information_msg")) {
            infoMsg = intent.getStringExtra("ext_information_msg");
        }

        if (intent.hasExtra("ext_server_time") && intent.hasExtra("ext_start_time")) {
            serverTime = intent.getLongExtra("ext_server_time", 0);
            startTime = intent.getLongExtra("ext_start_time", 0);
            if (intent.hasExtra("ext_timer_msg")) {
                timerMsg = intent.getStringExtra("ext_timer_msg");
            }
        }

        if (discountText == null) discountText = "";
        if (discountFooter == null) discountFooter = "";
    }

    /**
     * Wires the back arrow and the overflow icon to onClick. The title is set to the localized
     * coin name.
     */
    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleTV = findViewById(R.id.actionbar_title);
        titleTV.setText(R.string.ringbit);

        moreOptionIcon = findViewById(R.id.walletMoreOptionIV);
        moreOptionIcon.setImageResource(2131232063);
        moreOptionIcon.setVisibility(View.VISIBLE);

        moreOptionIcon.setOnClickListener(this);
    }

    /**
     * Looks up every view the screen writes to and sets the starting states: timer row, progress
     * bar and the holder's price part are hidden. It must run before refreshUi, which writes into
     * these fields.
     */
    private void initViews() {
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        timerLayout = findViewById(R.id.abwm_preorder_timer_LL);

        ringbitLinkButton = findViewById(R.id.btn_ringbit_link);
        ringbitLinkButton.setText("www.coinportal.example");
        ringbitLinkButton.setOnClickListener(this);

        transferLayout = findViewById(R.id.btn_transfer);
        transferLayout.setOnClickListener(this);

        conversionLayout = findViewById(R.id.btnConversion);
        conversionLayout.setOnClickListener(this);

        timerLayout.setVisibility(View.GONE);
        secondsTV = findViewById(R.id.abwm_timer_sec_TV);
        minutesTV = findViewById(R.id.abwm_timer_min_TV);
        hoursTV = findViewById(R.id.abwm_timer_hour_TV);
        daysTV = findViewById(R.id.abwm_timer_day_TV);
        transferMsgTV = findViewById(R.id.abwpr_tranfer_msg);
        validityTV = findViewById(R.id.abwm_timer_validity_TV);

        rateAmountTV = findViewById(R.id.abwpr_rate_amount_TV);
        rateDateTV = findViewById(R.id.abwpr_rate_date_TV);
        discountInfoLayout = findViewById(R.id.abwpr_dicount_info_CL);
        discountPercentTV = findViewById(R.id.abwpr_dicount_percent_TV);
        discountOnTV = findViewById(R.id.abwpr_dicount_on_TV);
        discountDetailsTV = findViewById(R.id.abwpr_discount_details_TV);

        bundlePriceTV = findViewById(R.id.abwpr_preorder_bundle_price_TV);
        infoMsgTV = findViewById(R.id.txt_view_info_msg);
        bundleCurrencyTV = findViewById(R.id.abwpr_preorder_bundle_currency_TV);
        bundleDiscountLayout = findViewById(R.id.abwpr_preorder_bundle_discount_info_LL);
        discountedPriceTV = findViewById(R.id.abwpr_preorder_bundle_discounted_price_TV);
        discountedCurrencyTV = findViewById(R.id.abwpr_preorder_bundle_discounted_currency_TV);

        rateSpinner = findViewById(R.id.abwpr_rate_currency_spinner);
        bundleSpinner = findViewById(R.id.abwpr_preorder_bundle_spinner);

        transferButton = findViewById(R.id.abwpr_preorder_transfer_BTN);
        progressBar = findViewById(R.id.abwpr_preorder_PB);

        ccHolder = new CryptoCurrencyHelper.CryptoCurrencyViewHolder(findViewById(R.id.abwpr_cc_holder));
        ccHolder.priceHolder.setVisibility(View.GONE);

        transferButton.setOnClickListener(this);

        progressBar.setVisibility(View.GONE);
        // Builds, but does not start, a 15-second timer. When it ends, it re-enables the transfer
        // button and hides the progress bar.
        preOrderTimer = new CountDownTimer(15000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                transferButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
            }
        };


        // Pull-to-refresh sends the requests and stops the spinner at once without waiting. The
        // replies redraw the screen when they arrive.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Redraws everything from the fields: countdown, currency holder, discount block and info
     * message. It then rebuilds the rate spinner and selects the first rate. It is called from
     * onCreate with the intent values and from updateData after each account reply.
     */
    private void refreshUi() {
        setupCountdown();
        if (ccDto != null) {
            ccHolder.updateUI(ccDto);
        }
        // Hidden again after updateUI, so the price part stays hidden after each redraw.
        ccHolder.priceHolder.setVisibility(View.GONE);

        // Set before the footer check because that branch appends " *" as a footnote mark.
        // Example: text "Save on bundles" with footer "limited" gives "Save on bundles *" and a
        // details line "* limited".
        discountOnTV.setText(discountText);
        if (discountPercentage > 0) {
            discountInfoLayout.setVisibility(View.VISIBLE);
            discountDetailsTV.setVisibility(View.VISIBLE);
            bundleDiscountLayout.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(discountFooter)) {
                discountDetailsTV.setVisibility(View.GONE);
                discountDetailsTV.setText("");
            } else {
                discountOnTV.append(" *");
                discountDetailsTV.setVisibility(View.VISIBLE);
                discountDetailsTV.setText("* " + discountFooter);
            }
        } else {
            // INVISIBLE keeps the discount block's space, while GONE collapses the details and the
            // bundle discount row.
            discountDetailsTV.setVisibility(View.GONE);
            discountInfoLayout.setVisibility(View.INVISIBLE);
            bundleDiscountLayout.setVisibility(View.GONE);
        }
        // Written even when the block is hidden, for example as "0%".
        discountPercentTV.setText(discountPercentage + "%");

        if (!TextUtils.isEmpty(infoMsg)) {
            // The information message is rendered as HTML markup.
            infoMsgTV.setText(Html.fromHtml(infoMsg));
            infoMsgTV.setVisibility(View.VISIBLE);
        } else {
            infoMsgTV.setVisibility(View.GONE);
        }

        // Empties the rate and bundle views and disables transfer until showRate finds bundles.
        clearRateViews();

        // Every currency starts at time 0, so the throttle in selectRate lets the first request
        // for each currency through.
        lastRequestTimes = new HashMap<>();
        for (BitWalletRateDto rateDto : rates) {
            lastRequestTimes.put(rateDto.getCurrency(), 0l);
        }
        rateAdapter = new BaseSpinnerAdapter<BitWalletRateDto>(this, R.layout.simple_spinner_item, rates) {
            @Override
            public void bindSpinnerView(int position, int resourceId, BitWalletRateDto itemDto, View itemView) {
                TextView nameTV = itemView.findViewById(R.id.simple_spinner_item_tv);
                nameTV.setText(itemDto.getCurrency());
                // Only position 1 gets full width and extra padding: 10 dp left and right, 5 dp
                // top and bottom.
                if (position == 1) {
                    ViewGroup.LayoutParams textViewParams = nameTV.getLayoutParams();
                    textViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    int p = AppUtils.dpToPx(5);
                    nameTV.setPadding(p * 2, p, p * 2, p);
                }
            }
        };
        rateSpinner.setAdapter(rateAdapter);
        rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                com.lantazo.ring.ShareHelper.debugLog("RingbitHomeActivity", "rate onItemSelected position " + position);
                selectRate(rates.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows the first rate at once; the guard skips a null or empty list.
        if (rates != null && rates.size() > 0) {
            selectRate(rates.get(0));
        }
    }

    /**
     * Packs each starting value under the extra keys readIntentExtras reads. Both times are always
     * included, so a launch from here takes the countdown path in readIntentExtras.
     */
    public static void startActivityWithTimer(Activity activity, ArrayList<BitWalletRateDto> rates, WalletCurrency ccDto,
                                              int discountPercentage, String discountText, String discountFooter,
                                              long serverTime, long startTime, String timerMsg, String infoMsg) {
        Intent intent = new Intent(activity, RingbitHomeActivity.class);
        intent.putParcelableArrayListExtra("ext_rate_dtos", rates);
        intent.putExtra("ext_cc_dto", ccDto);
        intent.putExtra("ext_discount_percentage", discountPercentage);
        intent.putExtra("ext_discount_strng", discountText);
        intent.putExtra("ext_discount_strng_ftr", discountFooter);
        intent.putExtra("ext_server_time", serverTime);
        intent.putExtra("ext_start_time", startTime);
        intent.putExtra("ext_timer_msg", timerMsg);
        intent.putExtra("ext_information_msg", infoMsg);
        activity.startActivity(intent);
    }

    /**
     * Sends two requests without waiting; their answers come back through onReceivedMessage. When
     * offline, it shows a toast and sends nothing.
     */
    private void refreshData() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        WalletRequests.sendRingBitConverstionDetailsRequest();
        WalletRequests.getBitWalletInformation();
    }

    /**
     * Requests the bundle list for one currency code. It returns false after a toast when offline
     * and true once the request is sent. selectRate ignores the result and records the request
     * time either way.
     */
    private boolean fetchBundleList(String currency) {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        WalletRequests.getBitWalletPreOrderBundleList(currency);
        return true;
    }

    /**
     * Copies the latest account reply into the screen fields and redraws. ccDto is rebuilt with
     * the fixed symbol "RB" and the localized name, so any currency passed by intent is replaced.
     * The countdown target is the reply's transfer time, not its start time. It needs ringBitInfo
     * set, which the 3000 branch does just before calling.
     */
    private void updateData() {
        rates = ringBitInfo.getRates();
        ccDto = new WalletCurrency();
        ccDto.setCcName(getResources().getString(R.string.ringbit));
        ccDto.setSymbol("RB");
        ccDto.setOwnedAmount(ringBitInfo.getBalance());
        ccDto.setMxTrnsfrAmnt(ringBitInfo.getMxTrnsfrAmnt());
        ccDto.setTransferCharge(ringBitInfo.getTransferCharge());
        ccDto.setMaturedBalance(ringBitInfo.getMaturedBalance());

        discountPercentage = ringBitInfo.getDiscountPercentage();
        discountText = ringBitInfo.getDiscountString();
        discountFooter = ringBitInfo.getDiscountStringFooter();
        infoMsg = ringBitInfo.getInformationMsg();
        serverTime = ringBitInfo.getServerTime();
        startTime = ringBitInfo.getRingbitTransferTime();
        timerMsg = ringBitInfo.getRingbitTransferMessage();
        infoMsg = ringBitInfo.getInformationMsg();

        if (discountText == null) discountText = "";
        if (discountFooter == null) discountFooter = "";
        refreshUi();
    }

    /**
     * The bundle listener is removed together with the adapter because it holds the previous rate
     * and indexes into that rate's list.
     */
    private void clearRateViews() {
        rateAmountTV.setText("");
        rateDateTV.setText("");
        bundlePriceTV.setText("");
        bundleCurrencyTV.setText("");
        discountedPriceTV.setText("");
        discountedCurrencyTV.setText("");
        bundleSpinner.setOnItemSelectedListener(null);
        bundleSpinner.setAdapter(null);
        transferButton.setEnabled(false);
    }

    /**
     * Requests bundles only when the rate has none yet and the last request for its currency is
     * more than 1000 ms old. Example: selecting the same currency twice 400 ms apart sends one
     * request. The views are cleared and redrawn in every case, so a rate without bundles shows
     * its value with transfer disabled.
     */
    private void selectRate(final BitWalletRateDto rate) {
        if (ArrayListUtils.isEmpty(rate.getBitWalletBundleDTOS())) {
            if (System.currentTimeMillis() - lastRequestTimes.get(rate.getCurrency()) > 1000) {
                fetchBundleList(rate.getCurrency());
                lastRequestTimes.put(rate.getCurrency(), System.currentTimeMillis());
            }
        }
        clearRateViews();
        showRate(rate);
    }

    /**
     * Records the chosen bundle and shows its original and discounted prices; showRate has already
     * set the currency labels.
     */
    private void selectBundle(BitWalletBundleDTO bundle) {
        selectedBundle = bundle;
        bundlePriceTV.setText(bundle.getOriginalPrice() + "");
        discountedPriceTV.setText(bundle.getDiscountedPrice() + "");
    }

    /**
     * Marks the rate as selected and shows its value, the update date and the currency labels. The
     * bundle spinner is built, the first bundle selected and transfer enabled only when the rate
     * already holds bundles. Otherwise the 3001 reply calls this again once bundles arrive and the
     * rate is still selected.
     */
    private void showRate(final BitWalletRateDto rate) {
        selectedRate = rate;
        rateAmountTV.setText(CryptoCurrencyHelper.getFormattedMoneyAmount(rate.getRate(), 2, 5) + "");
        // updateTime is shared across rates and set by the latest bundle reply, so the date shown
        // can come from another currency's reply.
        if (updateTime > 0) {
            rateDateTV.setText(DateUtils.getFormatedTime(updateTime, "MMMM dd, yyyy"));
        }
        bundleCurrencyTV.setText(rate.getCurrency() + "");
        discountedCurrencyTV.setText(rate.getCurrency() + "");

        if (ArrayListUtils.isNotEmpty(rate.getBitWalletBundleDTOS())) {
            bundleAdapter = new BaseSpinnerAdapter<BitWalletBundleDTO>(this, R.layout.simple_spinner_item, rate.getBitWalletBundleDTOS()) {
                @Override
                public void bindSpinnerView(int position, int resourceId, BitWalletBundleDTO itemDto, View itemView) {
                    TextView nameTV = itemView.findViewById(R.id.simple_spinner_item_tv);
                    nameTV.setText(itemDto.getBitAmount() + "");
                    // Only position 1 gets full width and 5 dp padding on every side.
                    if (position == 1) {
                        ViewGroup.LayoutParams textViewParams = nameTV.getLayoutParams();
                        textViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                        int p = AppUtils.dpToPx(5);
                        nameTV.setPadding(p, p, p, p);
                    }
                }
            };
            bundleSpinner.setAdapter(bundleAdapter);
            bundleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    com.lantazo.ring.ShareHelper.debugLog("RingbitHomeActivity", "bundle onItemSelected position " + position);
                    selectBundle(rate.getBitWalletBundleDTOS().get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Called directly so prices appear with the new adapter without waiting for a listener
            // call.
            selectBundle(rate.getBitWalletBundleDTOS().get(0));
            transferButton.setEnabled(true);
        }
    }

    /**
     * Shows the conversion button only for a non-null reply whose conversion flag is on, and hides
     * it otherwise.
     */
    private void updateConversionVisibility(RingBitConversionDto conversionDto) {
        if (conversionDto != null && (conversionDto.isConversionOn())) {
            conversionLayout.setVisibility(View.VISIBLE);
        } else {
            conversionLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Linear search by exact, case-sensitive currency code; it returns null when nothing matches.
     */
    public BitWalletRateDto getRateDtoWithCurrency(String currency) {
        for (BitWalletRateDto dto : rates) {
            if (dto.getCurrency().equals(currency)) {
                return dto;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 100 from any launched screen reloads data; requestCode is not checked.
        if (resultCode == 100) {
            refreshData();
        }
    }

    /**
     * Dispatches by view id. Both transfer buttons share one path, as do the link button and the
     * menu icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.abwpr_preorder_transfer_BTN:
            case R.id.btn_transfer:
                // While any countdown field is positive, a dialog names the largest nonzero unit.
                // Example: 0 days, 3 hours and 20 minutes gives "3 Hours".
                if (days > 0) {
                    DialogUtils.showDialogWithSingleBtnNoTitle(this, "This feature will be available in " + days + " Days. Thanks for your patience!", getResources().getString(R.string.Ok), null, true);
                } else if (hours > 0) {
                    DialogUtils.showDialogWithSingleBtnNoTitle(this, "This feature will be available in " + hours + " Hours. Thanks for your patience!", getResources().getString(R.string.Ok), null, true);
                } else if (minutes > 0) {
                    DialogUtils.showDialogWithSingleBtnNoTitle(this, "This feature will be available in " + minutes + " Minutes. Thanks for your patience!", getResources().getString(R.string.Ok), null, true);
                } else if (seconds > 0) {
                    DialogUtils.showDialogWithSingleBtnNoTitle(this, "This feature will be available in " + seconds + " Seconds. Thanks for your patience!", getResources().getString(R.string.Ok), null, true);
                } else {
                    // Once every field is 0, a network connection is needed before anything else.
                    if (!NetworkUtils.isConnectedToInternet(this)) {
                        Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Transfer status 1 opens the transfer screen. Status 0 with a positive chat
                    // user id opens a chat with that user. Without any account reply yet, data is
                    // requested instead.
                    if (ringBitInfo != null) {
                        if (ringBitInfo.getTransferStatus() == 1) {
                            RingbitTransferActivity.startActivity(this, ccDto);
                        } else if (ringBitInfo.getTransferStatus() == 0 && ringBitInfo.getChatForwardUtid() > 0) {
                            ChatLauncher.startSingleFriendChatActivity(this, ringBitInfo.getChatForwardUtid(), ringBitInfo.getChatForwardName(),
                                    false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), ringBitInfo.getChatForwardProfileType());
                        }
                    } else {
                        refreshData();
                    }
                }
                break;
            case R.id.btn_ringbit_link:
            case R.id.walletMoreOptionIV:
                // Opens the currency's info URL, passing the currency name with ".org" added.
                LoadUrlActivityNormal.startActivity(RingbitHomeActivity.this, ccDto.getCcName() + ".org",ccDto.getCCInfoUrl());
                break;
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btnConversion:
                // conversionDto is null until a 991 reply arrives, and only that reply sets this
                // button's visibility.
                RingBitConvertActivity.startActivity(this,conversionDto);
                break;
        }
    }


    /**
     * The order matters. The packet listener is registered before requests go out, extras are read
     * before views are built, and views exist before refreshUi writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringbit_home_layout);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        readIntentExtras();
        initActionBar();
        initViews();
        refreshUi();
        refreshData();
    }

    /**
     * Stops both timers so no tick touches views after the screen ends. It unregisters with the
     * same action list used in onCreate.
     */
    @Override
    protected void onDestroy() {
        preOrderTimer.cancel();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    /**
     * Local data events are not used by this screen.
     */
    @Override
    public void onLocalDataReceived(int id, Object item) {

    }

    /**
     * Dispatches on the packet action. Parsing may happen on the calling thread, but every change
     * to fields read by the UI, and every view update, goes through runOnUiThread. Any exception
     * outside the posted runnables, such as a missing required JSON key, is logged and the packet
     * is dropped.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {

            final JSONObject jsonObject = packet.getJsonObject();

            switch (packet.getAction()) {
                // Builds a fresh info object from the reply. getJSONObject and getJSONArray throw
                // when "bitWallet" or "rate" is missing, which skips the whole reply. The server
                // time falls back to the device clock when "ut" is absent.
                case 3000: {
                    if (jsonObject.optBoolean(ApiKeys.success, false)) {
                        final RingBitInfoDto ringBitInfo = new RingBitInfoDto();
                        JSONObject bitWalletObj = jsonObject.getJSONObject("bitWallet");
                        ringBitInfo.setAvailableBalance(bitWalletObj.optDouble("avBlnc", 0));
                        ringBitInfo.setBalance(bitWalletObj.optDouble(ApiKeys.balance, 0));
                        ringBitInfo.setAgentClaimedBalance(bitWalletObj.optDouble("agntBlnc", 0));
                        ringBitInfo.setUnConfirmedBalance(bitWalletObj.optDouble("unBlnc", 0));
                        ringBitInfo.setDiscountPercentage(jsonObject.optInt("dscntCash", 0));
                        ringBitInfo.setDiscountString(jsonObject.optString("dscntStr", ""));
                        ringBitInfo.setDiscountStringFooter(jsonObject.optString("dscntStrFtr", ""));
                        ringBitInfo.setServerTime(jsonObject.optLong("ut", System.currentTimeMillis()));
                        ringBitInfo.setStartTime(jsonObject.optLong("stTime", 0));
                        ringBitInfo.setRingbitTransferTime(jsonObject.optLong("trnsfrTmout", 0));
                        ringBitInfo.setMinedCoin(bitWalletObj.optDouble("mnBlnc", 0));
                        ringBitInfo.setRingbitExploreBanner(jsonObject.optString("explrRingbitBnr", ""));
                        ringBitInfo.setTimerMsg(jsonObject.optString("str"));
                        ringBitInfo.setRingbitTransferMessage(jsonObject.optString("trnsfrMsg"));
                        ringBitInfo.setInformationMsg(jsonObject.optString("noteMsg"));
                        ringBitInfo.setMaturedBalance(bitWalletObj.optDouble("mtrdBlnc", 0));
                        ringBitInfo.setMxTrnsfrAmnt(jsonObject.optDouble("mxTrnsfrAmnt", 0));
                        ringBitInfo.setTransferCharge(jsonObject.optDouble("trnsfrChrg", 0));

                        // Each rate needs "curnIso" and "val". The entry whose code matches "USD",
                        // ignoring case, becomes the default rate; if several match, the last one
                        // wins.
                        JSONArray ratesArray = jsonObject.getJSONArray("rate");
                        ArrayList<BitWalletRateDto> rateList = new ArrayList<>();
                        for (int i = 0; i < ratesArray.length(); i++) {
                            JSONObject rateObj = ratesArray.getJSONObject(i);
                            BitWalletRateDto rateDto = new BitWalletRateDto();
                            rateDto.setCurrency(rateObj.getString("curnIso"));
                            rateDto.setRate(rateObj.getDouble("val"));
                            rateDto.setButtonText(rateObj.optString("str", ""));
                            rateDto.setDayString(rateObj.optString("strFtr", ""));
                            rateList.add(rateDto);

                            if (rateDto.getCurrency().equalsIgnoreCase("USD")) {
                                ringBitInfo.setDefaultCurrencyRateDto(rateDto);
                            }
                        }

                        ringBitInfo.setTransferStatus(jsonObject.optInt("trnsfrSts"));
                        if (jsonObject.has(ApiKeys.chatUser)) {
                            JSONObject userObj = jsonObject.getJSONObject(ApiKeys.chatUser);
                            ringBitInfo.setChatForwardUtid(userObj.optLong("utId"));
                            ringBitInfo.setChatForwardName(userObj.optString("nm"));
                            ringBitInfo.setChatForwardProfileType(userObj.optInt("pType"));
                        }

                        ringBitInfo.setRates(rateList);
                        // The field is assigned and applied in one UI-thread step, so views and
                        // ringBitInfo change together.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RingbitHomeActivity.this.ringBitInfo = ringBitInfo;
                                updateData();
                            }
                        });
                    }
                    break;
                }
                // Parses the conversion info on the UI thread and copies the owned amount from
                // ccDto when one exists. It then shows or hides the conversion button.
                case 991:{
                    if (jsonObject.optBoolean(ApiKeys.success, false)){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                conversionDto = new WalletCoinParser().parseRingBitConvsnInfo(jsonObject);
                                if(ccDto != null) conversionDto.setTotalRingBit(ccDto.getOwnedAmount());
                                updateConversionVisibility(conversionDto);
                            }
                        });
                    }
                    break;
                }

                // A success reply triggers a full reload of both requests.
                case 3012:
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    refreshData();
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                    break;

                // Fills bundles only for the matching currency, and only while it has none, so a
                // repeated reply keeps the first list. Success is checked after the lookup. Any
                // exception is logged inside the runnable.
                case 3001:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (ArrayListUtils.isNotEmpty(rates)) {
                                    BitWalletRateDto rateDto = getRateDtoWithCurrency(jsonObject.getString("curnIso"));
                                    if (rateDto != null && ArrayListUtils.isEmpty(rateDto.getBitWalletBundleDTOS())) {
                                        if (jsonObject.optBoolean(ApiKeys.success, false)) {
                                            ArrayList<BitWalletBundleDTO> bundleList = new ArrayList<>();
                                            JSONArray bundles = jsonObject.getJSONArray("bundle");
                                            for (int i = 0; i < bundles.length(); i++) {
                                                JSONObject bundleObj = bundles.getJSONObject(i);
                                                BitWalletBundleDTO bundleDto = new BitWalletBundleDTO();
                                                bundleDto.setOriginalPrice(bundleObj.getDouble("ocash"));
                                                bundleDto.setOriginalBitAmount(bundleObj.getDouble("ocoin"));
                                                bundleDto.setBitAmount(bundleObj.getDouble("coin"));
                                                bundleDto.setDiscountedPrice(bundleObj.getDouble("cash"));
                                                bundleList.add(bundleDto);
                                            }
                                            // Sorts by coin amount, ascending: amounts 500, 100
                                            // and 250 become 100, 250 and 500.
                                            Collections.sort(bundleList, new Comparator<BitWalletBundleDTO>() {
                                                @Override
                                                public int compare(BitWalletBundleDTO o1, BitWalletBundleDTO o2) {
                                                    return Double.compare(o1.getBitAmount(), o2.getBitAmount());
                                                }
                                            });
                                            rateDto.setBitWalletBundleDTOS(bundleList);
                                            rateDto.setDicountPercentage(jsonObject.optInt("dscntCash", 0));
                                            rateDto.setCoinOfferPercentage(jsonObject.optInt("coinOffer", 0));
                                            rateDto.setUpdateTime(jsonObject.optLong("ut", System.currentTimeMillis()));
                                            // The shared updateTime takes this reply's time, or
                                            // the device clock when "ut" is absent.
                                            updateTime = rateDto.getUpdateTime();

                                            // Compared by reference, so only the exact object now
                                            // shown is redrawn.
                                            if (selectedRate == rateDto) {
                                                showRate(rateDto);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                com.lantazo.ring.ShareHelper.printStackTrace("RingbitHomeActivity", e);
                            }
                        }
                    });
                    break;
                // A success reply for either action closes the screen.
                case 3004:
                case 3005:
                    if (jsonObject.optBoolean(ApiKeys.success, false)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                    break;
                // Shows the "mg" text in a dialog whose button closes the screen. A missing "mg"
                // throws before anything is posted, so the packet is only logged.
                case 3008: {
                    final String message = jsonObject.getString("mg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlertMessage(message);
                        }
                    });
                }
                break;
            }
        } catch (Exception e) {
            com.lantazo.ring.ShareHelper.printStackTrace("RingbitHomeActivity", e);
        }
    }

    /**
     * Shows one-button dialog for the 3008 branch; pressing the button finishes the activity.
     */
    private void showAlertMessage(String message) {
        DialogUtils.showDialogWithSingleBtnNoTitle(this, message, getResources().getString(R.string.Ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, false);
    }

}
