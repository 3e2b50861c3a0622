/*
 * Shows one investment passed in through the launching intent: its balance, a countdown to
 * maturity, and, depending on the investment type, either a price-history graph with selectable
 * time ranges or a grid of bonus entries. The screen registers for three server packet actions in
 * onCreate and unregisters them in onDestroy. onReceivedMessage parses each response on the thread
 * that delivers it and posts view updates to the UI thread. A quote response triggers
 * bindInvestmentDetails, which for type 1 rebuilds the graph state and asks for the range 5
 * history. History can arrive in sequenced parts; these are merged without repeated timestamps,
 * sorted, cached per range and then plotted.
 */
package com.lantazo.investmentnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.investment.model.Investment;
import com.lantazo.investmentnew.adapter.BonusAdapter;
import com.lantazo.investmentnew.model.InvestmentQuote;
import com.lantazo.investmentnew.model.WeightedEntry;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.messages.Packet;
import com.lantazo.wallet.billing.CryptoCurrencyHelper;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.parser.LotteryUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click handler for the action bar, wallet buttons and range buttons, and as the
 * PacketListener for the ids in actionIds, so every server response reaches onReceivedMessage.
 */
public class NewMyInvestmentDetailsActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private static final String logTag = NewMyInvestmentDetailsActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleTextView;
    private ProgressBar progressBar;
    private LinearLayout walletActionLayout, transferButton, exchangeButton, cashoutButton;
    private TextView priceInfoTextView, balanceTextView, usdAmountTextView;
    private ImageView infoImageView;
    /**
     * Read from the intent extra "investment_dto"; it stays null if the extra is missing or cannot
     * be cast, and most binding methods check for that first.
     */
    private Investment investment;
    /**
     * Hides progressBar after 20 seconds; its 5-second ticks do nothing, and hideLoading cancels
     * it.
     */
    private CountDownTimer hideProgressTimer;
    private ProgressDialog progressDialog;

    private LinearLayout maturityTimerLayout, graphContainer, bonusContainer;
    private ProgressBar maturityProgressBar;
    private TextView daysTextView, hoursTextView, minutesTextView, secondsTextView, validityTextView
            , monthlyAmountTextView, totalGivenTextView, totalBonusAmountTextView, totalGiveStaticTextView;

    // histo data, bonus list and investment quote responses
    private int[] actionIds = new int[]{537, 615, 613};
    private GraphView graphView;
    /**
     * selectedPoint is set by the series tap listener during a touch and cleared by updateTapInfo
     * after each event; lastTappedPoint remembers the point already shown, so repeated move events
     * over the same point do not rewrite the labels.
     */
    private DataPointInterface selectedPoint, lastTappedPoint;
    private TextView dayButton;
    private TextView weekButton;
    private TextView monthButton;
    private TextView sixMonthTextView;
    private TextView yearTextView;
    private TextView allTextView;
    private TextView priceCurrencyTextView;
    private TextView unitPriceTextView;
    private TextView priceTextView;
    private TextView dateTextView;

    /**
     * Filled only from a successful quote response (action 613); while it is null,
     * bindInvestmentDetails leaves the price labels and the initial/current price text untouched.
     */
    private InvestmentQuote investmentInfo;

    /**
     * Tracks the packet id of the latest history request and which of its sequence parts have
     * arrived; it is also the lock shared by showDataForRange and the history UI runnable.
     */
    private SequenceTracker histoRequest;
    /**
     * Points gathered for the pending history request, replaced with a new list each time a new
     * range is requested.
     */
    private ArrayList<DataPoint> dataPoints;
    /**
     * Keyed by each point's X value cast to long, so a timestamp repeated across response parts is
     * added to dataPoints only once.
     */
    private HashMap<Long, Double> pointsByTimestamp;
    /**
     * Bonus entries already shown, keyed by weight; it lives for the whole screen, so a second
     * bonus response adds only weights not seen before.
     */
    private HashMap<Integer, WeightedEntry> bonusByWeight;
    /**
     * requestedRange is the range whose history is in flight; currentRange is the range drawn or
     * being loaded. When both are the same after a load completes, the new series is plotted.
     */
    private int requestedRange, currentRange, displayedDays, displayedHours, displayedMinutes, displayedSeconds;
    /**
     * serverTime is taken once when the maturity views are set up; remainingTime is rewritten on
     * every timer tick and decides which message the wallet buttons show.
     */
    private long serverTime = 0, maturityTime = 0, remainingTime = 0;
    /**
     * Holds the formatted investment length in days; an empty value hides validityTextView.
     */
    private String durationText = "";
    private CountDownTimer maturityTimer;

    /**
     * Sorted series per range number, so going back to a range already loaded plots at once with
     * no new request.
     */
    private HashMap<Integer, DataPoint[]> cachedSeriesByRange;

    private BonusAdapter bonusAdapter;
    private RecyclerView bonusRecyclerView;

    /**
     * Sets up the bonus grid for type 2 investments and shows the total payment amount at once;
     * the container itself stays hidden until a bonus response arrives.
     */
    private void initBonusViews() {
        bonusAdapter = new BonusAdapter(this);
        bonusContainer = findViewById(R.id.linear_bonus_container);
        bonusContainer.setVisibility(View.GONE);
        bonusRecyclerView = findViewById(R.id.recycleview_bonus_list);
        totalGivenTextView = findViewById(R.id.txt_total_given);
        monthlyAmountTextView = findViewById(R.id.txt_monthly_amount_text);
        // Six bonus entries per row, laid out vertically.
        GridLayoutManager lLayout = new GridLayoutManager(this, 6, RecyclerView.VERTICAL, false);
        bonusRecyclerView.setLayoutManager(lLayout);
        bonusRecyclerView.setAdapter(bonusAdapter);

        totalGiveStaticTextView = findViewById(R.id.txt_total_give_static);
        totalBonusAmountTextView = findViewById(R.id.txt_total_bonus_amount);
        totalGiveStaticTextView.setVisibility(View.VISIBLE);
        // Reads investment without a null check, so onCreate calls this only after confirming
        // investment is non-null and of type 2.
        totalBonusAmountTextView.setText(LotteryUtils.getFormattedAmount(investment.getTotalPaymentAmount()) + " " + investment.getCountryIso());
        totalBonusAmountTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the price and graph views and starts the graph state over: a new SequenceTracker,
     * empty point collections and an empty range cache. bindInvestmentDetails calls this on every
     * type 1 bind, so each quote response discards cached series.
     */
    private void initGraph() {
        priceCurrencyTextView = findViewById(R.id.ccdv_price_currency_TV);
        unitPriceTextView = findViewById(R.id.unit_price_txt);
        priceTextView = findViewById(R.id.ccdv_price_TV);
        dateTextView = findViewById(R.id.date_txt);

        graphContainer = findViewById(R.id.linear_graph_container);
        graphView = findViewById(R.id.aacd_graph);
        dayButton = findViewById(R.id.aacd_graph_time_day_TV);
        dayButton.setVisibility(View.GONE);
        weekButton = findViewById(R.id.aacd_graph_time_week_TV);
        monthButton = findViewById(R.id.aacd_graph_time_month_TV);
        sixMonthTextView = findViewById(R.id.aacd_graph_time_six_month_TV);
        yearTextView = findViewById(R.id.aacd_graph_time_year_TV);
        allTextView = findViewById(R.id.aacd_graph_time_all_TV);

        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        sixMonthTextView.setOnClickListener(this);
        yearTextView.setOnClickListener(this);
        allTextView.setOnClickListener(this);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
        graphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(graphView.getContext(), dateFormat));
        // Replacing the tracker here also means any history response for an earlier packet id no
        // longer matches and is ignored.
        histoRequest = new SequenceTracker();
        dataPoints = new ArrayList<>();
        pointsByTimestamp = new HashMap<>();
        cachedSeriesByRange = new HashMap<>();
    }

    /**
     * Works out the investment length in days and the server time, then starts the countdown; both
     * timer views stay hidden until the first tick.
     */
    private void initMaturityViews() {
        if (null == investment) {
            return;
        }
        maturityProgressBar = findViewById(R.id.maturity_progress);
        maturityProgressBar.setVisibility(View.GONE);
        maturityTimerLayout = findViewById(R.id.maturity_timer_LL);
        maturityTimerLayout.setVisibility(View.GONE);
        secondsTextView = findViewById(R.id.abwm_timer_sec_TV);
        minutesTextView = findViewById(R.id.abwm_timer_min_TV);
        hoursTextView = findViewById(R.id.abwm_timer_hour_TV);
        daysTextView = findViewById(R.id.abwm_timer_day_TV);
        validityTextView = findViewById(R.id.abwm_timer_validity_TV);

        // Integer division truncates to whole days; for example, 2,592,000,000 ms between
        // investment and maturity gives 30, and 2,600,000,000 ms also gives 30.
        long maturityTimeInMillis = investment.getMaturityTime() - investment.getInvestmentTime();
        int days = (int) (maturityTimeInMillis / 86400000L);
        durationText = App.getContext().getString(R.string.investment_time, days + "");
        maturityTime = investment.getMaturityTime();
        // The countdown is measured from this one server-synced reading, not from the device
        // clock, so a wrong local clock does not move the maturity time.
        serverTime = ChatManager.getInstance().getCurrentServerSyncedTime();
        startMaturityTimer();
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleTextView = findViewById(R.id.actionbar_title);
        titleTextView.setText(R.string.my_investmet_title);
    }

    private void initWalletViews() {
        walletActionLayout = findViewById(R.id.linear_wallet_action);
        priceInfoTextView = findViewById(R.id.txt_old_current_prc);
        balanceTextView = findViewById(R.id.txt_balance);
        usdAmountTextView = findViewById(R.id.txt_usd_amount);

        exchangeButton = findViewById(R.id.btn_exchange);
        transferButton = findViewById(R.id.btn_transfer);
        progressBar = findViewById(R.id.progressbar);
        cashoutButton = findViewById(R.id.btn_cashout);
        infoImageView = findViewById(R.id.loadUrl_img_view);

        transferButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        cashoutButton.setOnClickListener(this);

        // Built here but only cancelled in the shown code (in hideLoading), and its tick interval
        // does no work.
        hideProgressTimer = new CountDownTimer(20000L, 5000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Sends the bonus list request for this investment; the answer comes back as action 615 in
     * onReceivedMessage. With no network, it only shows a toast.
     */
    private void requestBonusList() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        WalletRequestSender.getInvestmentBonusList(investment.getInvestmentType(), investment.getInvestmentID());
    }

    /**
     * Maps range 1 to 5 to a fixed pair of arguments for the history request and stores the
     * returned packet id in the tracker, so the response can be matched later. Any other value
     * sends nothing and leaves the old packet id in place.
     */
    private void requestHistoryForRange(int timeRange) {
        switch (timeRange) {
            case 1:
                histoRequest.setPacketId(WalletRequestSender.sendInvestmentHistoData(2, 24));
                break;
            case 2:
                histoRequest.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 7));
                break;
            case 3:
                histoRequest.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 30));
                break;
            case 4:
                histoRequest.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 180));
                break;
            case 5:
                histoRequest.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 365));
                break;
        }
    }

    /**
     * Sets the day, week, month, six-month and year buttons back to white with gray text before
     * one is highlighted.
     */
    private void resetRangeButtons() {
        dayButton.setBackgroundResource(R.color.white);
        yearTextView.setBackgroundResource(R.color.white);
        weekButton.setBackgroundResource(R.color.white);
        monthButton.setBackgroundResource(R.color.white);
        sixMonthTextView.setBackgroundResource(R.color.white);
        dayButton.setTextColor(AppUtils.getColor(weekButton.getContext(), R.color.gray));
        yearTextView.setTextColor(AppUtils.getColor(weekButton.getContext(), R.color.gray));
        weekButton.setTextColor(AppUtils.getColor(weekButton.getContext(), R.color.gray));
        monthButton.setTextColor(AppUtils.getColor(monthButton.getContext(), R.color.gray));
        sixMonthTextView.setTextColor(AppUtils.getColor(sixMonthTextView.getContext(), R.color.gray));
    }

    /**
     * Highlights the button for the given range (1 day, 2 week, 3 month, 4 six months, 5 year);
     * any other value leaves them all plain.
     */
    private void highlightRangeButton(int timeRange) {
        switch (timeRange) {
            case 1:
                dayButton.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                dayButton.setTextColor(AppUtils.getColor(dayButton.getContext(), R.color.white));
                break;
            case 2:
                weekButton.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                weekButton.setTextColor(AppUtils.getColor(weekButton.getContext(), R.color.white));
                break;
            case 3:
                monthButton.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                monthButton.setTextColor(AppUtils.getColor(monthButton.getContext(), R.color.white));
                break;
            case 4:
                sixMonthTextView.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                sixMonthTextView.setTextColor(AppUtils.getColor(sixMonthTextView.getContext(), R.color.white));
                break;
            case 5:
                yearTextView.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                yearTextView.setTextColor(AppUtils.getColor(yearTextView.getContext(), R.color.white));
                break;
        }
    }

    /**
     * Shows the graph for a range, either from cachedSeriesByRange or by sending a new history
     * request. It returns false when offline or when the tracker blocks a new request, and in
     * those cases the current graph and button highlight stay unchanged.
     */
    private boolean showDataForRange(int timeRange) {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Locks on the same tracker as the history UI runnable, so the range fields and point
        // collections are not swapped while a response is being merged.
        synchronized (histoRequest) {
            DataPoint[] dataPointsSeries = cachedSeriesByRange.get(timeRange);
            if (null == dataPointsSeries) {
                ShareHelper.debugLog(logTag, "showDataForTimeRange load new");
                // The tracker decides, using a 10,000 ms limit, whether a new request may go out
                // while one is still pending; if not, the user gets a toast and nothing changes.
                if (!histoRequest.checkIfCanRequestNext(10000L)) {
                    ShareHelper.toastShort(this, getResources().getString(R.string.accd_request_ongoing));
                    return false;
                }
                // Setting both to the new range makes the completed response plot straight away,
                // unless the user switches to a cached range before it arrives.
                currentRange = timeRange;
                requestedRange = timeRange;

                graphView.removeAllSeries();
                resetRangeButtons();
                highlightRangeButton(requestedRange);
                // Clears sequence state from any earlier request before the new packet id is
                // stored, so parts from the old request cannot complete the new one.
                histoRequest.resetSequencesWithPacketId();
                dataPoints = new ArrayList<>();
                pointsByTimestamp = new HashMap<>();
                requestHistoryForRange(requestedRange);
            } else {
                // Cached data is plotted straight away; requestedRange is left alone, so a request
                // still in flight is cached when it finishes but not drawn over this range.
                ShareHelper.debugLog(logTag, "showDataForTimeRange existing data");

                graphView.removeAllSeries();
                resetRangeButtons();
                highlightRangeButton(timeRange);
                plotSeries(timeRange, dataPointsSeries);
            }
        }
        return true;
    }

    /**
     * Restarts the maturity countdown from maturityTime minus serverTime, ticking once a second
     * and updating the day/hour/minute/second views.
     */
    private synchronized void startMaturityTimer() {
        ShareHelper.debugLog(logTag, "showTimerWorks s serverTime " + serverTime);
        // Cancelling first means only one countdown ever writes to remainingTime and the timer
        // views.
        if (null != maturityTimer) {
            maturityTimer.cancel();
            maturityTimer = null;
        }

        if (!TextUtils.isEmpty(durationText)) {
            validityTextView.setText(durationText);
            validityTextView.setVisibility(View.VISIBLE);
        } else {
            validityTextView.setVisibility(View.GONE);
        }
        // For example, maturityTime 1,000,000 and serverTime 400,000 give a 600,000 ms countdown,
        // which is ten minutes.
        remainingTime = maturityTime - serverTime;
        // A missing (zero or negative) server or maturity time, or an investment that has already
        // matured, hides the timer and starts nothing. remainingTime then stays at zero or below,
        // so the wallet buttons show the update message.
        if ((serverTime <= 0 || maturityTime <= 0) || remainingTime <= 0) {
            maturityTimerLayout.setVisibility(View.GONE);
            return;
        }
        maturityTimer = new CountDownTimer(remainingTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Takes the time left as reported by the timer, so delayed or skipped ticks do not
                // drift.
                remainingTime = millisUntilFinished;
                updateTimerView(remainingTime);
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                updateTimerView(remainingTime);
            }
        };
        maturityTimer.start();
    }

    /**
     * Runs after every graph touch event. If the touch hit no point, the labels go back to the
     * product price and "today"; if it hit a new point, they show that point's value and date,
     * formatted for currentRange.
     */
    private void updateTapInfo() {
        try {
            // selectedPoint is null whenever the series tap listener did not fire for this event,
            // for example on finger up or cancel, which is not forwarded to onTap.
            if ((null == selectedPoint) && (investment != null && investment.getProductInfo() != null)) {
                lastTappedPoint = null;
                priceTextView.setText(investment.getProductInfo().getProductPrice() + "");
                dateTextView.setText(getResources().getString(R.string.today));
            } else if (lastTappedPoint != selectedPoint && selectedPoint != null) {
                // Remembering the point skips the text updates while the finger stays on the same
                // point.
                lastTappedPoint = selectedPoint;
                ShareHelper.infoLog("Y amount = " + selectedPoint.getY());
                ShareHelper.debugLog(logTag, "onTap " + CryptoCurrencyHelper.getFormattedMoneyAmount(selectedPoint.getY(), 0, 7) + " at " + DateUtils.getFormatedTime((long) selectedPoint.getX(), "dd MMM, yyyy"));
                priceTextView.setText(LotteryUtils.getFormattedAmount(selectedPoint.getY()) + "");
                dateTextView.setText(AppUtils.getFormattedDate(currentRange, (long) selectedPoint.getX()));
            }
            // Cleared after every event, so the next event shows a point only if the tap listener
            // sets it again.
            selectedPoint = null;
        } catch (NullPointerException e) {
        }
    }

    /**
     * Fills the balance area according to the investment type. Type 1 shows the wallet actions, an
     * optional info image and the graph; type 2 hides the wallet actions and shows the amount in
     * the country currency. It is called from onCreate and again after each successful quote
     * response.
     */
    private void bindInvestmentDetails() {
        if (investment != null) {
            if (investment.getInvestmentType() == 1) {
                walletActionLayout.setVisibility(View.VISIBLE);
                balanceTextView.setText(LotteryUtils.getFormattedAmount(investment.getCurrentBalance()) + " " + App.getContext().getString(R.string.units) + " " + App.getContext().getString(R.string.investment_text));
                // Value equals unit price times units held; for example, price 2.5 and balance 40
                // give 100, shown with the country ISO code.
                double usdAmount = investment.getProductInfo().getProductPrice() * investment.getCurrentBalance();
                usdAmountTextView.setText(LotteryUtils.getFormattedAmount(usdAmount) + " " + investment.getCountryIso());

                if (TextUtils.isEmpty(investment.getInfoImg())) {
                    infoImageView.setVisibility(View.GONE);
                } else {
                    ChatUtils.setImageAsTarget(ServerUrls.getImageServerBaseUrl() + investment.getInfoImg(), infoImageView, R.drawable.default_cover_image_small);
                    infoImageView.setVisibility(View.VISIBLE);
                }

                // Order matters: initGraph must create the tracker and collections before
                // initMaturityViews and showDataForRange use them, and range 5 (year) is loaded by
                // default.
                initGraph();
                initMaturityViews();
                showDataForRange(5);

                // On the first bind from onCreate the quote has not arrived yet, so these labels
                // are filled only on the rebind that follows a 613 response.
                if (null != investmentInfo) {
                    unitPriceTextView.setText(getResources().getString(R.string.unit_price) + " (" + investmentInfo.getCurnIso() + ")");
                    priceTextView.setText(LotteryUtils.getFormattedAmount(investmentInfo.getRateToday()) + "");
                    priceCurrencyTextView.setText(" " + investmentInfo.getCurnIso());
                    dateTextView.setText(getResources().getString(R.string.today));

                    String initialPriceStr = LotteryUtils.getFormattedAmount(investmentInfo.getInitialPrice()) + " " + investmentInfo.getCurnIso();
                    String currentPrice = LotteryUtils.getFormattedAmount(investmentInfo.getRateToday()) + " " + investmentInfo.getCurnIso();
                    String priceString = App.getContext().getString(R.string.investment_price_initial_current, initialPriceStr, currentPrice);
                    priceInfoTextView.setText(priceString);
                }
            } else if (investment.getInvestmentType() == 2) {
                // Type 2 has no wallet actions or graph; larger balance text and a fixed caption
                // take their place.
                walletActionLayout.setVisibility(View.GONE);
                balanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                balanceTextView.setText(LotteryUtils.getFormattedAmount(investment.getCurrentBalance()) + " " + investment.getCountryIso());
                usdAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                usdAmountTextView.setText(App.getContext().getString(R.string.investment_amount_txt));
            }
        }
    }

    /**
     * Breaks the remaining milliseconds into days, hours, minutes and seconds by repeated division
     * and subtraction, updates only the parts that changed, then sets the maturity progress bar.
     */
    private void updateTimerView(long remainingTime) {
        ShareHelper.debugLog(logTag, "updateTimerView s remainingTime " + remainingTime);
        // For example, 90,061,000 ms gives 1 day, with 3,661,000 ms left, then 1 hour, with 61,000
        // ms left for the minute and second parts.
        int days = (int) (remainingTime / 86400000L);
        remainingTime = remainingTime - (86400000L * days);
        ShareHelper.debugLog(logTag, "updateTimerView ad remainingTime " + remainingTime);

        int hours = (int) (remainingTime / 3600000L);
        remainingTime = remainingTime - (3600000L * hours);
        ShareHelper.debugLog(logTag, "updateTimerView ah remainingTime " + remainingTime);

        // The minute part is counted in units of SettingsState.refreshIntervalMillis, and the
        // seconds come from what is left after that.
        int minutes = (int) (remainingTime / SettingsState.refreshIntervalMillis);
        remainingTime = remainingTime - (SettingsState.refreshIntervalMillis * minutes);
        ShareHelper.debugLog(logTag, "updateTimerView am remainingTime " + remainingTime);

        int seconds = (int) (remainingTime / 1000L);

        ShareHelper.debugLog(logTag, "updateTimerView days " + days + " hours " + hours + " minutes " + minutes + " seconds " + seconds);
        // Comparing with the last shown values avoids calling setText every second for parts that
        // did not change.
        if (displayedDays != days) {
            displayedDays = days;
            daysTextView.setText(displayedDays + "");
        }
        if (displayedHours != hours) {
            displayedHours = hours;
            hoursTextView.setText(displayedHours + "");
        }
        if (displayedMinutes != minutes) {
            displayedMinutes = minutes;
            minutesTextView.setText(displayedMinutes + "");
        }
        if (displayedSeconds != seconds) {
            displayedSeconds = seconds;
            secondsTextView.setText(displayedSeconds + "");
        }
        if (maturityTimerLayout.getVisibility() != View.VISIBLE) {
            maturityTimerLayout.setVisibility(View.VISIBLE);
        }
        try {
            // Progress is the elapsed share of the investment period; for example, a 10-day term
            // with 2.5 days gone gives 25. Any failure, such as a null investment, is logged and
            // the bar is left as it was.
            double maxProgress = investment.getMaturityTime() - investment.getInvestmentTime();
            double progressNow = ChatManager.getInstance().getCurrentServerSyncedTime() - investment.getInvestmentTime();
            int maturityProgress = (int) ((progressNow / maxProgress) * 100);
            try {
                maturityProgressBar.setProgress(maturityProgress);
                if (maturityProgressBar.getVisibility() != View.VISIBLE) {
                    maturityProgressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(logTag, e);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Draws one sorted series as a filled line and wires up tap handling. The series stays plotted
     * until showDataForRange removes all series on the next range change.
     */
    private void plotSeries(int timeRange, final DataPoint[] dataPointsSeries) {
        currentRange = timeRange;
        ShareHelper.debugLog(logTag, "updateUI " + dataPointsSeries.length);
        final LineGraphSeries<DataPoint> dataSeries = new LineGraphSeries<>(dataPointsSeries);
        dataSeries.setColor(AppUtils.getColor(graphView.getContext(), R.color.investment_theme_color));
        dataSeries.setThickness(5);
        dataSeries.setDrawBackground(true);
        dataSeries.setBackgroundColor(AppUtils.getColor(graphView.getContext(), R.color.investment_light_theme));
        graphView.getViewport().setXAxisBoundsManual(true);
        // The X bounds come from the first and last points, so the array must already be sorted by
        // time in ascending order.
        graphView.getViewport().setMinX(dataPointsSeries[0].getX());
        graphView.getViewport().setMaxX(dataPointsSeries[dataPointsSeries.length - 1].getX());

        // The library calls this during dataSeries.onTap when the touch lands on a point; it only
        // records the point, and updateTapInfo does the display work.
        dataSeries.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                selectedPoint = dataPoint;
            }
        });
        graphView.addSeries(dataSeries);
        // The touch listener takes over all graph touches (it returns true) and turns down and
        // move events into point lookups.
        graphView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ShareHelper.debugLog(logTag, "onTouch " + event.getAction() + " " + event.getX() + " " + event.getY());
                if ((event.getAction() != MotionEvent.ACTION_UP) && (event.getAction() != MotionEvent.ACTION_CANCEL)) {
                    // On finger down, the parent is told not to intercept, so a scrolling
                    // container does not take over a horizontal drag along the graph.
                    if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
                        ViewParent parent = v.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // Forwards screen coordinates to the series, which sets selectedPoint through
                    // the tap listener if a point is hit.
                    dataSeries.onTap(event.getX(), event.getY());
                }
                // Called for every event, including up and cancel, so lifting the finger resets
                // the labels to today's price.
                updateTapInfo();
                return true;
            }
        });
        graphView.getGridLabelRenderer().setTextSize(TextViewUtils.convertSpToPixels(9, this));
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M");
        graphView.getGridLabelRenderer().setNumHorizontalLabels(5);
        graphView.getGridLabelRenderer().setNumVerticalLabels(5);
        graphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(graphView.getContext(), dateFormat));
        graphView.getGridLabelRenderer().reloadStyles();
    }

    /**
     * Launches this screen with the investment stored under the same "investment_dto" key that
     * readInvestmentExtra reads.
     */
    public static void start(Context mContext, Investment investr) {
        Intent mIntent = new Intent(mContext, NewMyInvestmentDetailsActivity.class);
        mIntent.putExtra("investment_dto", investr);
        mContext.startActivity(mIntent);
    }

    /**
     * Any failure while reading or casting the extra is ignored, which leaves investment null.
     */
    private void readInvestmentExtra() {
        if (getIntent() == null) {
            return;
        }
        try {
            if (getIntent().hasExtra("investment_dto")) {
                investment = (Investment) getIntent().getSerializableExtra("investment_dto");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; it hides the progress bar if it
     * is visible and cancels the hide timer.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                hideProgressTimer.cancel();
            }
        });
    }

    /**
     * Dismisses the dialog only if it is showing, and ignores errors from a window that is already
     * gone.
     */
    private void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_transfer:
            case R.id.btn_exchange:
            case R.id.btn_cashout:
                // All three wallet buttons show the same dialog: the maturity message while the
                // countdown is running, otherwise the update-required message.
                DialogUtils.showDialogWithSingleBtnNoTitle(this, remainingTime > 0 ? App.getContext().getString(R.string.maturity_txt) : App.getContext().getString(R.string.update_required_for_further), getResources().getString(R.string.ok), null, true);
                break;
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.aacd_graph_time_day_TV:
                showDataForRange(1);
                break;
            case R.id.aacd_graph_time_week_TV:
                showDataForRange(2);
                break;
            case R.id.aacd_graph_time_month_TV:
                showDataForRange(3);
                break;
            case R.id.aacd_graph_time_six_month_TV:
                showDataForRange(4);
                break;
            case R.id.aacd_graph_time_year_TV:
                showDataForRange(5);
                break;
        }
    }

    /**
     * Setup order: register for packets, read the investment, bind the views, ask for the quote,
     * bind details, and for type 2 set up and request bonuses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_investment_details);
        // Registering before any request is sent means no response can arrive while nothing is
        // listening.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        readInvestmentExtra();
        initActionBar();
        initWalletViews();
        sendServerRequest();
        bindInvestmentDetails();
        // bonusByWeight is created before the request goes out, so the response handler finds it
        // ready.
        if(investment!=null && investment.getInvestmentType()==2) {
            bonusByWeight = new HashMap<>();
            initBonusViews();
            requestBonusList();
        }
    }

    /**
     * Stops the countdown and unregisters the packet listener before the views go away;
     * hideLoading only posts its work to the UI thread.
     */
    @Override
    public void onDestroy() {
        if (null != maturityTimer) {
            maturityTimer.cancel();
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        hideLoading();
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Handles bonus (615), history (537) and quote (613) responses. Bonus and history return on
     * their own; only a quote response falls through to rebind the details. Any parsing exception
     * is logged and stops processing.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject mJsonObjectAll = packet.getJsonObject();
            switch (packet.getAction()) {
                // On success, builds entries that have not been seen yet and posts them to the
                // adapter; the bonus container is shown only when the list is non-empty.
                case 615:
                    if (mJsonObjectAll.optBoolean("sucs")) {
                        JSONArray entryArray = mJsonObjectAll.optJSONArray("list");
                        ArrayList<WeightedEntry> weightedEntries = new ArrayList<>();
                        String monthlyAmount = mJsonObjectAll.optString("mnthlyGvn");
                        final double totalGivenAmount = mJsonObjectAll.optDouble("ttlGvn",0);
                        if (null != entryArray && entryArray.length() > 0) {
                            for (int i = 0; i < entryArray.length(); i++) {
                                JSONObject itemObject = entryArray.optJSONObject(i);
                                if (null != itemObject) {
                                    WeightedEntry entries = new WeightedEntry();
                                    entries.setId(itemObject.optInt(ApiKeys.entryId));
                                    entries.setWeight(itemObject.optInt("wgt"));
                                    entries.setGiven(itemObject.optBoolean("isGiven"));
                                    // Created lazily here as well, in case a response arrives when
                                    // onCreate has not created the map.
                                    if (null == bonusByWeight) {
                                        bonusByWeight = new HashMap<>();
                                    }
                                    // Deduplicates by weight across all responses; for example,
                                    // weights 1, 2, 3 and then 2, 3, 4 add only 4 the second time.
                                    if (!bonusByWeight.containsKey(entries.getWeight())) {
                                        bonusByWeight.put(entries.getWeight(), entries);
                                        weightedEntries.add(entries);
                                    }
                                }
                            }

                            // View updates are posted to the UI thread because this handler can
                            // run on the thread that delivers the packet.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bonusContainer.setVisibility(View.VISIBLE);
                                    monthlyAmountTextView.setText(monthlyAmount+ "");
                                    totalGivenTextView.setText(App.getContext().getString(R.string.total_given) + ": " +LotteryUtils.getFormattedAmount(totalGivenAmount)+" "+investment.getCountryIso());
                                    if(bonusAdapter != null){
                                        bonusAdapter.addDataRange(weightedEntries);
                                    }
                                }
                            });
                        }
                    } else {
                        // On failure, the container stays visible only if an earlier response
                        // already filled the adapter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bonusContainer != null) {
                                    if (bonusAdapter != null && bonusAdapter.getItemCount() > 0) {
                                        bonusContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        bonusContainer.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                    return;
                // History is accepted only when it succeeded and belongs to the latest request;
                // parts are merged and plotted once the tracker reports every sequence part
                // received.
                case 537:
                    // Responses for a replaced or reset request carry another packet id and are
                    // dropped here.
                    if (mJsonObjectAll.optBoolean("sucs") && packet.getClientPacketID().equals(histoRequest.getPacketId())) {
                        ArrayList<DataPoint> pointsToShow = new ArrayList<>();

                        // A response without a sequence field is treated as "1/1", a single
                        // complete part.
                        histoRequest.processSequenceWithPacketId(packet.getClientPacketID(), mJsonObjectAll.optString(ApiKeys.sequence, "1/1"));
                        if (mJsonObjectAll.has("histoData")) {
                            JSONArray jsonArray = mJsonObjectAll.getJSONArray("histoData");
                            if ((jsonArray != null) && jsonArray.length() > 0) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    long timestampInMillis = jsonObject.optLong("time");
                                    double yPoint = jsonObject.optDouble("open");

                                    Date date = AppUtils.getDate(timestampInMillis);
                                    DataPoint dataPoint = new DataPoint(date, yPoint);
                                    pointsToShow.add(dataPoint);
                                }
                            }
                            // The merge runs on the UI thread under the tracker lock, so it cannot
                            // interleave with showDataForRange changing the range or replacing the
                            // collections.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (histoRequest) {
                                        // Checked again because a new range request may have
                                        // replaced the packet id between receipt and this runnable
                                        // running.
                                        if (packet.getClientPacketID().equals(histoRequest.getPacketId())) {
                                            graphContainer.setVisibility(View.VISIBLE);
                                            for (DataPoint dataPoint : pointsToShow) {
                                                long timestamp = (long) dataPoint.getX();
                                                // Timestamps already merged from an earlier part are
                                                // skipped, so the series has one point per time.
                                                if (!pointsByTimestamp.containsKey(timestamp)) {
                                                    dataPoints.add(dataPoint);
                                                    pointsByTimestamp.put(timestamp, dataPoint.getY());
                                                }
                                            }
                                            // Resetting the sequences after completion keeps late
                                            // duplicate parts from causing a second plot.
                                            if (histoRequest.checkIfAllSequenceAvailableWithPackedId()) {
                                                histoRequest.resetSequencesWithPacketId();
                                                final Comparator c = new Comparator<DataPoint>() {
                                                    @Override
                                                    public int compare(DataPoint lhs, DataPoint rhs) {
                                                        // Sorts by X in ascending order; it never returns 0,
                                                        // but equal X values cannot reach it because
                                                        // duplicates were filtered above.
                                                        return rhs.getX() < lhs.getX() ? 1 : -1;
                                                    }
                                                };
                                                Collections.sort(dataPoints, c);
                                                DataPoint[] dataPointsSeries = new DataPoint[dataPoints.size()];
                                                for (int j = 0; j < dataPoints.size(); j++) {
                                                    dataPointsSeries[j] = dataPoints.get(j);
                                                }
                                                // Cached under requestedRange, the range the request
                                                // was sent for, even if the user has since moved to
                                                // another range.
                                                cachedSeriesByRange.put(requestedRange, dataPointsSeries);
                                                // Plots only if no cached range was selected while
                                                // the request was pending.
                                                if (currentRange == requestedRange) {
                                                    plotSeries(requestedRange, dataPointsSeries);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    return;
                // Stores the quote (currency, today's rate, initial price and other fields); the
                // break below leads to a rebind so the price labels are filled.
                case 613:
                    if (mJsonObjectAll.optBoolean("sucs")) {
                        investmentInfo = new InvestmentQuote();
                        investmentInfo.setWebUrl(mJsonObjectAll.optString("webUrl"));
                        investmentInfo.setCurnIso(mJsonObjectAll.optString("curnIso"));
                        investmentInfo.setCanExchange(mJsonObjectAll.optBoolean(ApiKeys.coinExchange));
                        investmentInfo.setCnvrtMsg(mJsonObjectAll.optString("cnvrtMsg"));
                        investmentInfo.setRateToday(mJsonObjectAll.optDouble("rt2day"));
                        investmentInfo.setInitialPrice(mJsonObjectAll.optDouble("intlPrc"));
                        investmentInfo.setInvestmentName(mJsonObjectAll.optString("nm"));
                    }
                    // Break, not return: only this case reaches the rebind below.
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return;
        }
        try {
            // Rebinding also runs initGraph again, which clears cached series and requests the
            // year range afresh.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindInvestmentDetails();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onLocalDataReceived(int requestType, Object extra) {

    }

    /**
     * The quote is requested on every resume; onCreate also sends it before the first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendServerRequest();
    }

    /**
     * Asks for the quote for this investment type; the answer arrives as action 613 and leads to
     * bindInvestmentDetails. With no network, it only shows a toast.
     */
    public void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        WalletRequestSender.getInvestmentInfoRequest(investment.getInvestmentType());
    }
}
