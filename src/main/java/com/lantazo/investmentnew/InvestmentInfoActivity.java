/*
 * Shows one investment's current value and a line graph of its price history. onCreate registers
 * for packet actions 537 and 613, sends the info and wallet requests, and asks for the year range
 * of history. A successful 613 reply becomes an InvestmentQuote that fills the header texts. A 537
 * reply may come in several chunks matched by client packet id; the chunks are merged without
 * repeated timestamps, sorted, cached per range and drawn if that range is still selected.
 * Touching the graph picks a point and shows its price and date, and lifting the finger shows
 * today's rate again.
 */
package com.lantazo.investmentnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.investmentnew.model.InvestmentQuote;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.billing.CryptoCurrencyHelper;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.parser.LotteryUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestmentInfoActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private static final String TAG = InvestmentInfoActivity.class.getSimpleName();
    /**
     * Holds the packet id of the latest history request and tracks its chunks. It is also the lock
     * that guards points, pointsByTime and cachedSeries, so it must exist (initGraphViews) before
     * any click or reply uses it.
     */
    private SequenceTracker sequenceManager;
    /**
     * requestedRange is the range being fetched and the cache key for its result; selectedRange is
     * the range on screen, and renderSeries also sets it when a cached range is drawn. onClick
     * maps ranges 1 to 5 to the day, week, month, six-month and year buttons.
     */
    private int requestedRange, selectedRange;
    /**
     * Written on the packet thread when a 613 reply succeeds and read on the UI thread, hence
     * volatile. It stays null until the first successful reply, and the UI updates skip while it
     * is null.
     */
    private volatile InvestmentQuote investmentDetails;
    private TextView dayView, weekView, monthView, sixMonthView, yearView, allView;
    private TextView titleText, dateText;
    private ImageView backButton;
    /**
     * Collect the chunks of the current history request; pointsByTime is keyed on each point's X
     * as a long so repeated timestamps are dropped. Both are replaced with empty collections on
     * each new request.
     */
    private ArrayList<DataPoint> points;
    private HashMap<Long, Double> pointsByTime;
    /**
     * Sorted point arrays per range, so switching back to a loaded range redraws it without a
     * request.
     */
    private HashMap<Integer, DataPoint[]> cachedSeries;
    private GraphView graph;
    /**
     * tappedPoint is set by the series tap listener during one touch event and cleared after each
     * UI update. lastTappedPoint is the point whose price is on screen, so moving over the same
     * point again does not rewrite the texts.
     */
    private DataPointInterface tappedPoint, lastTappedPoint;
    private TextView actionBarTitle;
    private TextView usdAmountText, balanceText, oldCurrentPriceText;
    private LinearLayout walletActionLayout, maturityTimerLayout, graphContainer;
    private TextView unitPriceText, priceText, currencyText;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private CountDownTimer timeoutTimer;
    // 537: investment history data, 613: investment info
    private int[] actionIds = new int[]{
            537,
            613
    };

    /**
     * Posts to the UI thread so it can be called from any thread. It cancels timeoutTimer, which
     * initWalletViews creates, so it must not run before that.
     */
    private void hideLoading() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                timeoutTimer.cancel();
            }
        });
    }

    /**
     * Dismisses only a showing dialog and then nulls the field, so a second call does nothing; any
     * exception from dismiss is ignored.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Must run before any click or reply, because it creates sequenceManager and the point
     * collections. The day button is hidden here, so range 1 can only be chosen in code.
     */
    private void initGraphViews() {
        currencyText = findViewById(R.id.ccdv_price_currency_TV);
        unitPriceText = findViewById(R.id.unit_price_txt);
        priceText = findViewById(R.id.ccdv_price_TV);
        dateText = findViewById(R.id.date_txt);
        graphContainer = findViewById(R.id.linear_graph_container);
        graph = findViewById(R.id.aacd_graph);
        dayView = findViewById(R.id.aacd_graph_time_day_TV);
        dayView.setVisibility(View.GONE);
        weekView = findViewById(R.id.aacd_graph_time_week_TV);
        monthView = findViewById(R.id.aacd_graph_time_month_TV);
        sixMonthView = findViewById(R.id.aacd_graph_time_six_month_TV);
        yearView = findViewById(R.id.aacd_graph_time_year_TV);
        allView = findViewById(R.id.aacd_graph_time_all_TV);

        dayView.setOnClickListener(this);
        weekView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        sixMonthView.setOnClickListener(this);
        yearView.setOnClickListener(this);
        allView.setOnClickListener(this);

        // Initial x-axis label format; renderSeries replaces it with d/M once a series is drawn.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM");
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(graph.getContext(), dateFormatter));

        sequenceManager = new SequenceTracker();
        points = new ArrayList<>();
        pointsByTime = new HashMap<>();
        cachedSeries = new HashMap<>();
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        actionBarTitle = findViewById(R.id.actionbar_title);
        actionBarTitle.setText(R.string.investment_details);

    }

    /**
     * Hides the wallet action and maturity timer rows and builds the loading timeout timer.
     */
    private void initWalletViews() {
        titleText = findViewById(R.id.txt_title);
        titleText.setVisibility(View.VISIBLE);

        oldCurrentPriceText = findViewById(R.id.txt_old_current_prc);
        usdAmountText = findViewById(R.id.txt_usd_amount);
        balanceText = findViewById(R.id.txt_balance);
        walletActionLayout = findViewById(R.id.linear_wallet_action);
        walletActionLayout.setVisibility(View.GONE);
        maturityTimerLayout = findViewById(R.id.maturity_timer_LL);
        maturityTimerLayout.setVisibility(View.GONE);

        // Runs 20 s in total with a tick every 5 s. The ticks do nothing and only onFinish hides
        // the progress bar; hideLoading cancels it.
        timeoutTimer = new CountDownTimer(20000L, 5000L) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

    }

    /**
     * Uses a plain intent with no extras, because the activity fetches all of its own data.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InvestmentInfoActivity.class);
        context.startActivity(intent);
    }


    /**
     * Range 1 sends (2, 24), and ranges 2 to 5 send 1 with 7, 30, 180 and 365. The returned packet
     * id is stored so replies can be matched. Any other range sends nothing and keeps the old id.
     */
    private void requestHistoryData(int range) {
        switch (range) {
            case 1:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(2, 24));
                break;
            case 2:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 7));
                break;
            case 3:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 30));
                break;
            case 4:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 180));
                break;
            case 5:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 365));
                break;
        }
    }

    /**
     * Returns the five range buttons other than allView to a white background and gray text before
     * one is highlighted.
     */
    private void resetRangeButtons() {
        dayView.setBackgroundResource(R.color.white);
        yearView.setBackgroundResource(R.color.white);
        weekView.setBackgroundResource(R.color.white);
        monthView.setBackgroundResource(R.color.white);
        sixMonthView.setBackgroundResource(R.color.white);

        dayView.setTextColor(AppUtils.getColor(weekView.getContext(), R.color.gray));
        yearView.setTextColor(AppUtils.getColor(weekView.getContext(), R.color.gray));
        weekView.setTextColor(AppUtils.getColor(weekView.getContext(), R.color.gray));
        monthView.setTextColor(AppUtils.getColor(monthView.getContext(), R.color.gray));
        sixMonthView.setTextColor(AppUtils.getColor(sixMonthView.getContext(), R.color.gray));
    }

    /**
     * A range outside 1 to 5 leaves every button plain.
     */
    private void highlightRangeButton(int range) {
        switch (range) {
            case 1:
                dayView.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                dayView.setTextColor(AppUtils.getColor(dayView.getContext(), R.color.white));
                break;
            case 2:
                weekView.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                weekView.setTextColor(AppUtils.getColor(weekView.getContext(), R.color.white));
                break;
            case 3:
                monthView.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                monthView.setTextColor(AppUtils.getColor(monthView.getContext(), R.color.white));
                break;
            case 4:
                sixMonthView.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                sixMonthView.setTextColor(AppUtils.getColor(sixMonthView.getContext(), R.color.white));
                break;
            case 5:
                yearView.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                yearView.setTextColor(AppUtils.getColor(yearView.getContext(), R.color.white));
                break;
        }
    }

    /**
     * The network check runs first, even for a cached range, so offline it shows a toast, keeps
     * the current graph and returns false. It returns true when the graph is drawn from cache or a
     * request has been sent.
     */
    private boolean showDataForTimeRange(int range) {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Uses the same lock as the reply merge, so the cache lookup and the collection reset
        // cannot interleave with a merge.
        synchronized (sequenceManager) {
            DataPoint[] series = cachedSeries.get(range);
            if (series == null) {
                ShareHelper.debugLog(TAG, "showDataForTimeRange load new");
                // If the tracker refuses (checked with 10000L), it shows the accd_request_ongoing
                // toast and leaves all state and the graph unchanged.
                if (!sequenceManager.checkIfCanRequestNext(10000L)) {
                    ShareHelper.toastShort(this, getResources().getString(R.string.accd_request_ongoing));
                    return false;
                }
                // Both ranges are set so the reply is drawn when it completes. The graph is
                // cleared at once so the old range is not shown under the new highlight.
                selectedRange = range;
                requestedRange = range;
                graph.removeAllSeries();
                resetRangeButtons();
                highlightRangeButton(requestedRange);
                // Clears chunk tracking before the new packet id is stored. Chunks of the earlier
                // request then fail the packet-id check in onReceivedMessage and are dropped.
                sequenceManager.resetSequencesWithPacketId();
                points = new ArrayList<>();
                pointsByTime = new HashMap<>();
                requestHistoryData(requestedRange);
            } else {
                ShareHelper.debugLog(TAG, "showDataForTimeRange existing data");
                graph.removeAllSeries();
                resetRangeButtons();
                highlightRangeButton(range);
                // renderSeries also sets selectedRange. For example, if range 5 is loading and the
                // user taps the cached week range 2, selectedRange becomes 2 while requestedRange
                // stays 5, so the year result is cached but not drawn.
                renderSeries(range, series);
            }
        }
        return true;
    }

    /**
     * Called after every graph touch event. If no point was hit in that event (finger lifted or
     * off the line), it shows today's rate and the today text. If a new point was hit, it shows
     * its Y and a date formatted for selectedRange. Clearing tappedPoint at the end means each
     * event must hit a point again to keep it shown.
     */
    private void updateTappedPointUi() {
        try {
            if (tappedPoint == null && investmentDetails != null) {
                lastTappedPoint = null;
                priceText.setText("" + investmentDetails.getRateToday());
                dateText.setText(getResources().getString(R.string.today));
            } else if (lastTappedPoint != tappedPoint && tappedPoint != null) {
                lastTappedPoint = tappedPoint;
                ShareHelper.infoLog("Y amount = " + tappedPoint.getY());
                ShareHelper.debugLog(TAG, "onTap " + CryptoCurrencyHelper.getFormattedMoneyAmount(tappedPoint.getY(), 0, 7) + " at " + DateUtils.getFormatedTime((long) tappedPoint.getX(), "dd MMM, yyyy"));
                priceText.setText("" + LotteryUtils.getFormattedAmount(tappedPoint.getY()));
                dateText.setText(AppUtils.getFormattedDate(selectedRange, (long) tappedPoint.getX()));
            }
            tappedPoint = null;
        } catch (NullPointerException e) {
        }
    }

    /**
     * Fills the header from investmentDetails and does nothing while it is null. It runs on the UI
     * thread from onCreate and after each 613 reply.
     */
    private void updateCurrentValueUi() {
        if (investmentDetails != null) {
            usdAmountText.setText(LotteryUtils.getFormattedAmount(investmentDetails.getRateToday()) + " " + investmentDetails.getCurnIso());
            balanceText.setText(App.getContext().getString(R.string.current_value));
            unitPriceText.setText(getResources().getString(R.string.unit_price) + " (" + investmentDetails.getCurnIso() + ")");
            priceText.setText("" + LotteryUtils.getFormattedAmount(investmentDetails.getRateToday()));
            currencyText.setText(" " + investmentDetails.getCurnIso());
            dateText.setText(getResources().getString(R.string.today));

            String initialText=LotteryUtils.getFormattedAmount(investmentDetails.getInitialPrice())+" "+investmentDetails.getCurnIso();
            String currentText=LotteryUtils.getFormattedAmount(investmentDetails.getRateToday())+" "+investmentDetails.getCurnIso();
            // The initial and current price strings are passed to the format resource in that
            // order.
            String fullText=App.getContext().getString(R.string.investment_price_initial_current,initialText,currentText);
            oldCurrentPriceText.setText(fullText);
        }
    }

    /**
     * Builds the styled line series and fixes the X bounds to the first and last points, which
     * assumes the array is sorted ascending. For an empty array the bounds are left as they were.
     */
    private void renderSeries(int range, DataPoint[] series) {
        selectedRange = range;
        ShareHelper.debugLog(TAG, "updateUI " + series.length);
        final LineGraphSeries seriesData = new LineGraphSeries<>(series);
        seriesData.setColor(AppUtils.getColor(graph.getContext(), R.color.investment_theme_color));
        seriesData.setThickness(5);
        seriesData.setDrawBackground(true);
        seriesData.setBackgroundColor(AppUtils.getColor(graph.getContext(), R.color.investment_light_theme));

        graph.getViewport().setXAxisBoundsManual(true);
        if (series.length > 0) {
            graph.getViewport().setMinX(series[0].getX());
            graph.getViewport().setMaxX(series[series.length - 1].getX());
        }

        // The listener only records the hit point; the touch listener updates the texts after
        // onTap returns.
        seriesData.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                tappedPoint = dataPoint;
            }
        });
        graph.addSeries(seriesData);
        // Returning true consumes every event, which replaces the graph's own touch handling. DOWN
        // and MOVE run the hit test at the touch position; UP and CANCEL skip it, so tappedPoint
        // stays null and the display goes back to today.
        graph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ShareHelper.debugLog(TAG, "onTouch " + motionEvent.getAction() + " " + motionEvent.getX() + " " + motionEvent.getY());

                if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        // On DOWN the parent is told not to intercept, so dragging along the graph
                        // moves between points instead of scrolling the parent.
                        ViewParent parent = view.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    seriesData.onTap(motionEvent.getX(), motionEvent.getY());
                }
                updateTappedPointUi();
                return true;
            }
        });

        // Sets the label text size to 9sp in pixels and five labels per axis; reloadStyles applies
        // the style changes.
        graph.getGridLabelRenderer().setTextSize(TextViewUtils.convertSpToPixels(9.0F, this));
        SimpleDateFormat dateFormatter = new SimpleDateFormat("d/M");
        graph.getGridLabelRenderer().setNumHorizontalLabels(5);
        graph.getGridLabelRenderer().setNumVerticalLabels(5);
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(graph.getContext(), dateFormatter));
        graph.getGridLabelRenderer().reloadStyles();

    }

    /**
     * Maps the back button to finish and the range buttons to ranges 1 to 5; any other id,
     * including allView, is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.aacd_graph_time_day_TV:
                showDataForTimeRange(1);
                break;
            case R.id.aacd_graph_time_week_TV:
                showDataForTimeRange(2);
                break;
            case R.id.aacd_graph_time_month_TV:
                showDataForTimeRange(3);
                break;
            case R.id.aacd_graph_time_six_month_TV:
                showDataForTimeRange(4);
                break;
            case R.id.aacd_graph_time_year_TV:
                showDataForTimeRange(5);
                break;
            default:
                break;
        }
    }

    /**
     * The listener is registered before any request so no reply is missed, and the views are set
     * up before sendServerRequest because replies post UI updates that use them.
     * updateCurrentValueUi does nothing here unless a quote has already arrived. Range 5, the
     * year, is the default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_investment_details);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initActionBar();
        initGraphViews();
        initWalletViews();

        sendServerRequest();
        updateCurrentValueUi();
        showDataForTimeRange(5);
    }

    @Override
    public void onDestroy() {

        // Posts local action 4158 with a null payload, then unregisters so no later replies reach
        // this activity.
        PacketQueueProcessor.getInstance().notifyDataReceiveListener(4158, null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        hideLoading();
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {


    }

    /**
     * Handles both registered actions. Any exception, including a JSON error, is logged and that
     * reply is dropped.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {

        try {

            JSONObject jobject = packet.getJsonObject();
            final int packetAction = packet.getAction();
            switch (packetAction) {

                case 613:
                    // On an unsuccessful reply the previous quote is kept, but the UI refresh is
                    // still posted. optDouble gives NaN for a missing rate or price.
                    if (jobject.optBoolean("sucs")) {
                        InvestmentQuote quote = new InvestmentQuote();
                        quote.setWebUrl(jobject.optString("webUrl"));
                        quote.setCurnIso(jobject.optString("curnIso"));
                        quote.setCanExchange(jobject.optBoolean(ApiKeys.coinExchange));
                        quote.setCnvrtMsg(jobject.optString("cnvrtMsg"));
                        quote.setRateToday(jobject.optDouble("rt2day"));
                        quote.setInitialPrice(jobject.optDouble("intlPrc"));
                        quote.setInvestmentName(jobject.optString("nm"));
                        investmentDetails = quote;
                    }
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCurrentValueUi();
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                case 537: {

                    // Uses only successful replies to the latest history request; replies to a
                    // superseded request skip all of this.
                    if (jobject.optBoolean("sucs") && packet.getClientPacketID().equals(sequenceManager.getPacketId())) {
                        final ArrayList<DataPoint> fetchedDataPoints = new ArrayList<>();
                        // Uses "1/1" as the sequence value when the reply lacks the sequence key.
                        sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), jobject.optString(ApiKeys.sequence, "1/1"));

                        if (jobject.has("histoData")) {
                            JSONArray histoData = jobject.getJSONArray("histoData");
                            Date date;
                            double onlyValue;
                            long time;
                            JSONObject jsonObject;
                            // Each entry's time goes through AppUtils.getDate and becomes X, and
                            // its open value becomes Y; a missing open gives NaN.
                            if (histoData != null && histoData.length() > 0) {
                                for (int i = 0; i < histoData.length(); i++) {
                                    jsonObject = histoData.getJSONObject(i);
                                    time = jsonObject.optLong("time");
                                    onlyValue = jsonObject.optDouble("open");
                                    date = AppUtils.getDate(time);
                                    fetchedDataPoints.add(new DataPoint(date, onlyValue));
                                }
                            }

                            // The merge runs on the UI thread under the lock. The packet id is
                            // checked again because a new range request may have been sent between
                            // parsing and this run.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (sequenceManager) {
                                        if (packet.getClientPacketID().equals(sequenceManager.getPacketId())) {
                                            graphContainer.setVisibility(View.VISIBLE);

                                            for (DataPoint point : fetchedDataPoints) {
                                                long time = (long) point.getX();
                                                // If two chunks both hold time T, only the first
                                                // point with T is kept and the second is skipped.
                                                if (!pointsByTime.containsKey(time)) {
                                                    points.add(point);
                                                    pointsByTime.put(time, point.getY());
                                                }
                                            }

                                            // The series is built only once all chunks are in.
                                            // Resetting the tracking here stops later chunks with
                                            // the same id from rebuilding it.
                                            if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
                                                sequenceManager.resetSequencesWithPacketId();
                                                // Sorts ascending by X, since chunks can arrive in
                                                // any order and renderSeries takes the first and
                                                // last points as bounds.
                                                Collections.sort(points, new Comparator<DataPoint>() {
                                                    @Override
                                                    public int compare(DataPoint obj1, DataPoint obj2) {
                                                        return obj2.getX() < obj1.getX() ? 1 : -1;
                                                    }
                                                });
                                                DataPoint[] series = new DataPoint[points.size()];
                                                for (int orderIndex = 0; orderIndex < points.size(); orderIndex++) {
                                                    series[orderIndex] = points.get(orderIndex);
                                                }

                                                // Cached under requestedRange even if the user has
                                                // since moved to another range.
                                                cachedSeries.put(requestedRange, series);

                                                if (selectedRange == requestedRange) {
                                                    renderSeries(requestedRange, series);
                                                }
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    }

                }

                break;

            }

        } catch (final Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Fetches the info again on each return to the screen. On first start both onCreate and
     * onResume run, so the requests go out twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendServerRequest();
    }

    //send server request
    public void sendServerRequest() {

        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {

            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        WalletRequestSender.getInvestmentInfoRequest(1);
        WalletRequestSender.sendWalletInfoRequest();
    }
}
