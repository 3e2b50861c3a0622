/*
 * Shows a RingBit wallet screen with balance, mined coins, a USD rate, a countdown to a start
 * time, an explore banner, an earning rule and a form for adding a referrer. Wallet data comes
 * from the launching intent or from an action 3000 reply. onCreate registers the activity for four
 * packet actions and onDestroy removes it. onReceivedMessage parses each JSON reply into fields
 * and then posts the view work with runOnUiThread. bindWalletInfo is the single place that fills
 * the wallet views. Each time it runs, it rebuilds the countdown and cancels any earlier timer
 * first.
 */
package com.lantazo.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.AddFriendTabFragmentActivity;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.BitWalletPreOrderRingBitActivity;
import com.lantazo.wallet.MyReferralListActivity;
import com.lantazo.wallet.billing.CryptoCurrencyHelper;
import com.lantazo.wallet.model.BitWalletRateDto;
import com.lantazo.wallet.model.RingBitInfoDto;
import com.lantazo.wallet.model.WalletCurrency;
import com.lantazo.wallet.request.WalletRequests;

import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick handles every view registered in onCreate and initViews, and PacketListener delivers
 * server replies. Fields written in onReceivedMessage are read later by the Runnables posted to
 * the UI thread.
 */
public class RingbitActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private static final String TAG = "RingbitActivity";
    public TextView titleTextView, ruleDescriptionTV;
    /**
     * All three are milliseconds. serverTime and startTime come from the wallet DTO, and
     * remainingTime starts as their difference and is then overwritten by each timer tick.
     */
    private long serverTime = 0, startTime = 0, remainingTime = 0;
    private CountDownTimer countDownTimer;
    private TextView secondsTV, timerValidityTV, minutesTV, hoursTV, daysTV;
    private LinearLayout preorderTimerLayout;
    private LinearLayout buyButtonLayout, transferButtonLayout;
    private ImageView backIcon, miningIcon, moreOptionIcon, headerIcon, exploreBannerView;
    private RelativeLayout miningListLayout, inviteFriendLayout;
    private LinearLayout adMinerLayout, exploreRingbitLayout;
    private EditText referIdEditText;
    /**
     * Hold the last value written to each timer field, so a view is updated only when its unit
     * changes. They start at 0, so a unit that is 0 on the first tick is not written and its view
     * keeps its layout text.
     */
    private int displaySeconds, displayMinutes, displayHours, displayDays;
    /**
     * Set by the 1041 reply: true unless the server reports a nonzero reference id in the referral
     * status.
     */
    private boolean referralPending;
    private RingBitInfoDto ringBitInfo;
    // wallet info, earning rule, referral network summary, add referrer
    private int[] actionIds = {3000, 3009, 1041, 1036};
    /**
     * Blocks a second add-referrer request while one is pending. The submit button sets it and the
     * 1036 reply clears it.
     */
    private boolean referSubmitted = false;
    /**
     * Taken from the MY_REFERRER_UTID_SEARCH extra and never null after onCreate. When non-empty,
     * it is put into the referrer field once the form is shown.
     */
    String referrerUtid = "";
    /**
     * Copied from the 1041 reply's addPermitted flag. Together with referralPending, it decides
     * whether the referrer flow runs.
     */
    private boolean showReferInput = false;
    /**
     * Both are set by the 3009 reply and read by showRuleImage on the UI thread.
     */
    private String ruleDescription;
    private String ruleImageUrl;

    /**
     * The 1500 ms delay gives the just-shown referrer form time to be laid out before the scroll.
     * smoothScrollTo clamps its target to the scroll range, so a large target lands at the end of
     * the content.
     */
    private void scrollToBottomDelayed(final NestedScrollView scrollView, final LinearLayout miner_ll) {

        try {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, scrollView.getBottom());

                }
            }, 1500);
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the action bar icons and title. onCreate calls it last, after the wallet views have
     * been bound and the requests sent.
     */
    private void initViews() {

        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        headerIcon = findViewById(R.id.iv_header_icon);
        headerIcon.setVisibility(View.VISIBLE);
        headerIcon.setImageResource(2131232948);
        titleTextView = findViewById(R.id.actionbar_title);

        titleTextView.setText(R.string.ringbit);
        moreOptionIcon = findViewById(R.id.walletMoreOptionIV);
        moreOptionIcon.setImageResource(2131232063);
        moreOptionIcon.setVisibility(View.VISIBLE);
        moreOptionIcon.setOnClickListener(this);
    }

    /**
     * Called through bindWalletInfo, which always runs on the UI thread. It creates the
     * CountDownTimer there, so the timer's callbacks can touch views directly.
     */
    private synchronized void showTimer() {

        if (ringBitInfo == null) {

            preorderTimerLayout.setVisibility(View.GONE);
            return;
        }

        if (!TextUtils.isEmpty(ringBitInfo.getTimerMsg())) {

            timerValidityTV.setVisibility(View.VISIBLE);

            try {

                // The check uses the localized name, but the split position comes from the
                // lowercase word "ringbit". When that word is absent, indexOf gives -1, substring
                // throws, and the catch shows the raw message instead.
                if (ringBitInfo.getTimerMsg().contains(getString(R.string.ringbit))) {

                    // Example with the name "ringbit" (7 chars) and the message "Buy ringbit now":
                    // index is 4 and lastIndex is 10. The prefix is substring(0,3), which is
                    // "Buy", and the suffix is substring(11), which is " now". Both parts are
                    // drawn at 0.6 size around the discount-till text.
                    int index = ringBitInfo.getTimerMsg().indexOf("ringbit");
                    int lastIndex = index + getString(R.string.ringbit).length() - 1;
                    timerValidityTV.setText(TextUtils.concat(TextViewUtils.getRelativeSpanText(ringBitInfo.getTimerMsg().substring(0, index - 1), 0.6f),
                            getResources().getString(R.string.abwm_discount_avail_till2),
                            TextViewUtils.getRelativeSpanText(ringBitInfo.getTimerMsg().substring(lastIndex + 1, ringBitInfo.getTimerMsg().length()), 0.6f)));
                }

            } catch (Exception e) {
                timerValidityTV.setText("" + ringBitInfo.getTimerMsg());
                ShareHelper.printStackTrace(TAG, e);
            }

        } else {
            timerValidityTV.setVisibility(View.GONE);
        }

        // for timer
        startTime = ringBitInfo.getStartTime();
        serverTime = ringBitInfo.getServerTime();

        ShareHelper.debugLog(TAG, "showTimerWorks s serverTime " + serverTime + ", startTime = " + startTime);
        // Cancels the previous timer so that two timers never write the same views after a later
        // 3000 reply.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Example: a startTime 90,061,000 ms after serverTime starts a countdown of 1 day, 1 hour,
        // 1 minute and 1 second.
        remainingTime = startTime - serverTime;
        // A missing start time (0), a missing server time, or a start time that has already passed
        // hides the row and starts no timer.
        boolean isValidTime = serverTime > 0 && startTime > 0 && remainingTime > 0;

        if (isValidTime) {

            // Each tick stores millisUntilFinished in the field, and onFinish forces it to 0. The
            // timer row becomes visible on the first updateTimerView call.
            countDownTimer = new CountDownTimer(remainingTime, 1000) {
                @Override
                public void onFinish() {
                    remainingTime = 0;
                    updateTimerView(remainingTime);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    remainingTime = millisUntilFinished;
                    updateTimerView(remainingTime);
                }
            };
            countDownTimer.start();

        } else {
            preorderTimerLayout.setVisibility(View.GONE);
        }
        // timer end
    }

    /**
     * Only called from bindWalletInfo after its null check, so ringBitInfo is non-null here. An
     * empty banner path leaves the banner layout as it was.
     */
    private void showExploreBanner() {

        if (!TextUtils.isEmpty(ringBitInfo.getRingbitExploreBanner())) {

            exploreRingbitLayout.setVisibility(View.VISIBLE);
            ShareHelper.debugLog(TAG, ServerUrls.getStickerMarketResourceUrl() + ringBitInfo.getRingbitExploreBanner());


            try {
                // This is a case-insensitive ".gif" suffix test. For a path shorter than 4 chars,
                // the offset is negative, regionMatches returns false, and the path loads as a
                // still image.
                if (ringBitInfo.getRingbitExploreBanner().regionMatches(true, ringBitInfo.getRingbitExploreBanner().length() - 4, ".gif", 0, 4)) {
                    GifTypeRequest<String> gifRequestBuilder = Glide
                            .with(this)
                            .load(ServerUrls.getStickerMarketResourceUrl() + ringBitInfo.getRingbitExploreBanner())
                            .asGif();

                    gifRequestBuilder.placeholder(R.color.ringID_schedule_color_blue);
                    gifRequestBuilder.crossFade();
                    gifRequestBuilder.into(exploreBannerView);
                } else {
                    Glide.with(RingbitActivity.this).load(ServerUrls.getStickerMarketResourceUrl() + ringBitInfo.getRingbitExploreBanner()).into(exploreBannerView);
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }

        }
    }

    /**
     * The image is requested only for a non-empty path. IllegalArgumentException from Glide is
     * ignored.
     */
    private void showRuleImage() {

        // A missing "str" key gives optString's empty string, so the description is cleared rather
        // than left null.
        ruleDescriptionTV.setText(ruleDescription);

        if (ruleImageUrl != null && ruleImageUrl.length() > 0) {
            try {
                Glide.with(RingbitActivity.this).load(ServerUrls.getStickerMarketResourceUrl() + ruleImageUrl).into(miningIcon);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Runs from onCreate with any DTO passed in the intent, and again after each successful 3000
     * reply. Both mined-coin views are filled from getMinedCoin.
     */
    private void bindWalletInfo() {

        if (ringBitInfo == null) {
            return;
        }

        ((TextView) findViewById(R.id.tv_balance_coin_rbc_bdt)).setText(CryptoCurrencyHelper.getFormattedAmount(ringBitInfo.getBalance(), 2) + "");
        ((TextView) findViewById(R.id.tv_mined_coin)).setText(CryptoCurrencyHelper.getFormattedAmount(ringBitInfo.getMinedCoin(), 2) + "");
        ((TextView) findViewById(R.id.tv_mined_value)).setText(CryptoCurrencyHelper.getFormattedAmount(ringBitInfo.getMinedCoin(), 2) + "");
        // The default rate is the reply's USD entry. Without one, the price and date views keep
        // their previous text.
        if (ringBitInfo.getDefaultCurrencyRateDto() != null) {
            ((TextView) findViewById(R.id.ccdv_price_TV)).setText(CryptoCurrencyHelper.getFormattedMoneyAmount(ringBitInfo.getDefaultCurrencyRateDto().getRate(), 2, 5) + "");
            ((TextView) findViewById(R.id.ccdv_date_TV)).setText(ringBitInfo.getDefaultCurrencyRateDto().getDayString());
        }

        showTimer();
        showExploreBanner();

    }

    /**
     * Sends the referral summary (1041) and earning rule (3009) requests only when online. The
     * onCreate wallet request is not gated by this check.
     */
    private void sendServerRequest() {

        if (!NetworkUtils.isConnectedToInternet(this)) {

            Toast.makeText(RingbitActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        WalletRequests.sendMyReferralNetworkSummaryRequest();
        WalletRequests.sendRingbitEarningRuleRequest();
    }

    /**
     * Starts the screen with only a referrer id and no DTO, so onCreate asks the server for wallet
     * info. The id is typed into the referrer form if that form is shown.
     */
    public static void startRingbitActivityWithRef(Context context, String referrer) {
        Intent intent = new Intent(context, RingbitActivity.class);
        intent.putExtra("MY_REFERRER_UTID_SEARCH", referrer);
        context.startActivity(intent);
    }

    /**
     * Splits the milliseconds into whole days, hours, minutes and seconds. Leftover milliseconds
     * are dropped. Example: 90,061,000 gives 1 day, leaving 3,661,000, then 1 hour, leaving
     * 61,000, then 1 minute, leaving 1,000, then 1 second.
     */
    private void updateTimerView(long remainingTime) {

        ShareHelper.debugLog(TAG, "updateTimerView s remainingTime " + remainingTime);

        int hours;
        int days;
        int minutes;
        int seconds;
        long remainder;

        days = (int) (remainingTime / 86400000L);
        // days is promoted to long in the multiplication, so the product does not overflow int.
        remainder = remainingTime - days * 86400000L;
        ShareHelper.debugLog(TAG, "updateTimerView ad remainingTime " + remainder);
        hours = (int) (remainder / 3600000L);
        remainder = remainder - hours * 3600000L;
        ShareHelper.debugLog(TAG, "updateTimerView ah remainingTime " + remainder);

        // The minute unit is 60,000 ms.
        long minuteMillis = SettingsState.MINUTE_MILLIS;
        minutes = (int) (remainder / minuteMillis);
        remainder = remainder - minutes * minuteMillis;
        ShareHelper.debugLog(TAG, "updateTimerView am remainingTime " + remainder);
        seconds = (int) (remainder / 1000L);
        ShareHelper.debugLog(TAG, "updateTimerView days " + days + " hours " + hours + " minutes " + minutes + " seconds " + seconds);

        // for day
        if (displayDays != days) {
            displayDays = days;
            daysTV.setText(displayDays + "");
        }

        // for hour
        if (displayHours != hours) {
            displayHours = hours;
            hoursTV.setText(displayHours + "");
        }

        // for minutes
        if (displayMinutes != minutes) {
            displayMinutes = minutes;
            minutesTV.setText(displayMinutes + "");
        }

        // for second
        if (displaySeconds != seconds) {
            displaySeconds = seconds;
            secondsTV.setText(displaySeconds + "");
        }

        // The row stays hidden until the first tick or the finish callback reaches this point.
        if (preorderTimerLayout.getVisibility() != View.VISIBLE) {
            preorderTimerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionbar_back_selectionIV:
                finish();
                break;

            case R.id.coin_buy_button:
                // A null DTO means wallet data has not arrived yet, so the click does nothing.
                if (ringBitInfo == null) {
                    return;
                } else if (ringBitInfo.isPurchaseDisabled()) {
                    DialogUtils.showDialogWithSingleBtnNoTitle(this, ringBitInfo.getPurchaseDisableString(), null, null, true);
                    break;
                }

                // Describes the coin for the purchase screen. The rates and the same server and
                // start times are passed along so that screen can show the same countdown.
                WalletCurrency currency = new WalletCurrency();
                currency.setCcName(getResources().getString(R.string.ringbit));
                currency.setSymbol("RB");
                currency.setOwnedAmount(ringBitInfo.getBalance());
                BitWalletPreOrderRingBitActivity.startActivityWithTimer(RingbitActivity.this, ringBitInfo.getRates(),
                        currency,
                        ringBitInfo.getDiscountPercentage(),
                        ringBitInfo.getDiscountString(),
                        ringBitInfo.getDiscountStringFooter(),
                        ringBitInfo.getServerTime(),
                        ringBitInfo.getStartTime(),
                        ringBitInfo.getTimerMsg()
                );
                break;
            case R.id.coin_transfer_button:
                ShareHelper.toastShort(getApplicationContext(), getString(R.string.coming_soon));
                break;
            // The explore banner and the action bar's more icon both open the same web page,
            // titled with the localized name plus ".org".
            case R.id.img_explore_ringbit:
            case R.id.walletMoreOptionIV:
                LoadUrlActivityNormal.startActivity(RingbitActivity.this,getResources().getString(R.string.ringbit)+".org", "http://token-site.example/");
                break;
            // The mining icon and the invite row both open the friend screen at tab 4. SINGLE_TOP
            // reuses that activity if it is already on top.
            case R.id.iv_mining:
            case R.id.rl_invite_friend:

                Intent intent = new Intent(this, AddFriendTabFragmentActivity.class);
                intent.putExtra("TAB_POSITION", 4);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                break;

            case R.id.rl_mining_list:
                MyReferralListActivity.start(RingbitActivity.this, 3);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringbit);

        // Registered before any request is sent, so no reply is missed. onDestroy removes the same
        // id array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        // A DTO passed under "i_v_rdto" lets the screen bind at once. Without it, the 3000 request
        // fills the wallet data later.
        ringBitInfo = getIntent().getParcelableExtra("i_v_rdto");

        if (ringBitInfo == null) {
            WalletRequests.getBitWalletInformation();
        }

        referrerUtid = getIntent().getStringExtra("MY_REFERRER_UTID_SEARCH");
        if (referrerUtid == null) referrerUtid = "";
        preorderTimerLayout = findViewById(R.id.abwm_preorder_timer_LL);
        buyButtonLayout = findViewById(R.id.coin_buy_button);
        transferButtonLayout = findViewById(R.id.coin_transfer_button);
        transferButtonLayout.setOnClickListener(this);
        buyButtonLayout.setOnClickListener(this);
        miningIcon = findViewById(R.id.iv_mining);
        miningIcon.setOnClickListener(this);
        exploreBannerView = findViewById(R.id.img_explore_ringbit);
        exploreBannerView.setOnClickListener(this);
        ruleDescriptionTV = findViewById(R.id.rule_ringbit_description);
        secondsTV = findViewById(R.id.abwm_timer_sec_TV);
        minutesTV = findViewById(R.id.abwm_timer_min_TV);
        hoursTV = findViewById(R.id.abwm_timer_hour_TV);
        daysTV = findViewById(R.id.abwm_timer_day_TV);
        adMinerLayout = findViewById(R.id.ad_miner_ll);
        exploreRingbitLayout = findViewById(R.id.explore_ringbit_layout);
        referIdEditText = findViewById(R.id.edttxt_enter_refer_id);
        miningListLayout = findViewById(R.id.rl_mining_list);
        miningListLayout.setOnClickListener(this);
        inviteFriendLayout = findViewById(R.id.rl_invite_friend);
        timerValidityTV = findViewById(R.id.abwm_timer_validity_TV);
        inviteFriendLayout.setOnClickListener(this);
        // Must follow the findViewById calls above, because binding and showTimer use
        // preorderTimerLayout, timerValidityTV and the timer views.
        bindWalletInfo();
        sendServerRequest();
        initViews();
    }


    @Override
    protected void onDestroy() {
        // Stops the ticks so that no callback updates views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int reason, Object data) {

    }


    /**
     * Any exception, including a missing required JSON key, is swallowed. For 3000, ringBitInfo is
     * replaced only after parsing completes, so a failure midway leaves the field as it was and
     * bindWalletInfo is not posted.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        // Work that touches views is always posted with runOnUiThread.
        try {
            final JSONObject jsonObject = packet.getJsonObject();

            switch (packet.getAction()) {

                case 3000:
                    if (jsonObject.optBoolean(ApiKeys.success, false)) {
                        // Filled in a local and stored in the field once complete.
                        RingBitInfoDto ringBitInfo = new RingBitInfoDto();
                        JSONObject walletJson = jsonObject.getJSONObject("bitWallet");

                        // Balance fields are read from the nested bitWallet object, while the
                        // discount, time, banner and message fields are read from the top level.
                        ringBitInfo.setAvailableBalance(walletJson.optDouble("avBlnc", 0));
                        ringBitInfo.setBalance(walletJson.optDouble(ApiKeys.balanceShort, 0));
                        ringBitInfo.setAgentClaimedBalance(walletJson.optDouble("agntBlnc", 0));
                        ringBitInfo.setUnConfirmedBalance(walletJson.optDouble("unBlnc", 0));
                        ringBitInfo.setDiscountPercentage(jsonObject.optInt("dscntCash", 0));
                        ringBitInfo.setDiscountString(jsonObject.optString("dscntStr", ""));
                        ringBitInfo.setDiscountStringFooter(jsonObject.optString("dscntStrFtr", ""));

                        // If "ut" is absent, the device clock stands in for the server time.
                        ringBitInfo.setServerTime(jsonObject.optLong("ut", System.currentTimeMillis()));
                        ringBitInfo.setStartTime(jsonObject.optLong("stTime", 0));
                        ringBitInfo.setMinedCoin(walletJson.optDouble("mnBlnc", 0));
                        ringBitInfo.setRingbitExploreBanner(jsonObject.optString("explrRingbitBnr", ""));
                        ringBitInfo.setTimerMsg(jsonObject.optString("str"));

                        JSONArray array = jsonObject.getJSONArray("rate");
                        ArrayList<BitWalletRateDto> rates = new ArrayList<>();

                        // Each rate needs "curnIso" and "val", and a missing one throws. When
                        // several entries are USD, the last one becomes the default rate. When
                        // none is, the default stays null.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            BitWalletRateDto dto = new BitWalletRateDto();
                            dto.setCurrency(object.getString("curnIso"));
                            dto.setRate(object.getDouble("val"));
                            dto.setButtonText(object.optString("str", ""));
                            dto.setDayString(object.optString("strFtr", ""));

                            rates.add(dto);

                            if (dto.getCurrency().equalsIgnoreCase("USD")) {
                                ringBitInfo.setDefaultCurrencyRateDto(dto);
                            }
                        }

                        ringBitInfo.setRates(rates);
                        // The field is replaced only after the whole reply has parsed, and only
                        // then is the UI refresh posted.
                        RingbitActivity.this.ringBitInfo = ringBitInfo;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindWalletInfo();
                            }
                        });

                    }
                    break;
                case 3009:
                    if (jsonObject.optBoolean(ApiKeys.success)) {

                        // Only the first rule is used. An empty or missing list throws, and the
                        // catch leaves the previous rule in place.
                        JSONObject responseJSON = jsonObject.getJSONArray(ApiKeys.ruleList).getJSONObject(0);

                        ruleDescription = responseJSON.optString("str");
                        ruleImageUrl = responseJSON.optString("img");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRuleImage();
                            }
                        });
                    }
                    break;

                case 1036:
                    // Cleared before the result is checked, so the user can submit again after
                    // either outcome.
                    referSubmitted = false;
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        // Records in preferences that a referrer exists, the same flag the 1041
                        // handler sets.
                        PrefsManager.putBoolean("prefHaveAddedReferrer", true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the referrer form is hidden, and a server message in
                                // "mg" is shown or the default text.
                                adMinerLayout.setVisibility(View.GONE);
                                String reason = null;
                                if (jsonObject.has("mg")) {
                                    try {
                                        reason = jsonObject.getString("mg");
                                    } catch (JSONException e) {

                                    }
                                }
                                if (TextUtils.isEmpty(reason)) {
                                    reason = getString(R.string.miner_added);
                                }
                                Toast.makeText(RingbitActivity.this, reason, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure shows the server's "mg" message, or the try-later text
                                // when it is empty.
                                String reason = jsonObject.optString("mg");
                                if (TextUtils.isEmpty(reason)) {
                                    reason = getString(R.string.please_try_later);
                                }
                                Toast.makeText(RingbitActivity.this, reason, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    break;

                case 1041:
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        // Starts as pending. A nonzero reference id in myReferralStatus means a
                        // referrer is already set, so the flow stops and the preference flag is
                        // stored.
                        referralPending = true;
                        showReferInput = jsonObject.optBoolean(ApiKeys.addPermitted, false);
                        final int refWay = jsonObject.optInt(ApiKeys.referralWay, 0);
                        // The referral way and the field hint are saved to preferences before the
                        // UI runs, for use outside this screen.
                        PrefsManager.putInt("prefRefWay", refWay);
                        PrefsManager.putString("prefEditTextReferHint", jsonObject.optString("referFieldHintMsg"));
                        if (jsonObject.has(ApiKeys.myReferralStatus)) {
                            JSONObject jsonObjectReferral = jsonObject.getJSONObject(ApiKeys.myReferralStatus);
                            if (jsonObjectReferral.optLong(ApiKeys.referenceId) != 0) {
                                referralPending = false;
                                PrefsManager.putBoolean("prefHaveAddedReferrer", true);
                            }
                        }
                        if (jsonObject.has(ApiKeys.refCount)) {
                            jsonObject.optInt(ApiKeys.refCount);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Acts only when a referrer is still missing and adding one is
                                // allowed. Way 1 hands off to AppUtils.autoReferrerCall, and any
                                // other way shows the manual form without its not-now button.
                                if (referralPending && showReferInput) {
                                    if (refWay == 1) {
                                        AppUtils.autoReferrerCall();
                                    } else {
                                        adMinerLayout.setVisibility(View.VISIBLE);
                                        adMinerLayout.findViewById(R.id.btn_not_now).setVisibility(View.GONE);
                                        // A referrer id from the launch intent is filled in, and
                                        // the form is scrolled into view.
                                        if (!TextUtils.isEmpty(referrerUtid)) {

                                            try {
                                                NestedScrollView scrollView = findViewById(R.id.nested_scrollview_ringbit);
                                                LinearLayout unveiledLL = findViewById(R.id.ad_miner_ll);

                                                referIdEditText.setText(referrerUtid);
                                                scrollToBottomDelayed(scrollView, unveiledLL);
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Set each time this reply shows the form, replacing any
                                        // earlier listener. It sends the trimmed, non-empty id
                                        // once, until the 1036 reply clears referSubmitted.
                                        adMinerLayout.findViewById(R.id.btn_refer_txt).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String idRefer = referIdEditText.getText().toString().trim();
                                                if (!referSubmitted && !TextUtils.isEmpty(idRefer)) {
                                                    WalletRequests.sendAddReferralRequest(idRefer);
                                                    referSubmitted = true;
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                    break;
            }

        } catch (Exception e) {
        }
    }


}
