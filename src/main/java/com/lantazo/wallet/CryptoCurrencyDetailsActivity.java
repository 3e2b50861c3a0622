/*
 * Shows one wallet crypto currency with its current price and a price-history line graph that the
 * user switches between five time ranges. Picking a range either redraws an array kept per range
 * or sends a history request and stores its client packet id in the SequenceTracker. Packet-queue
 * replies for action 3101 are parsed off the UI thread, then merged on the UI thread while the
 * tracker's id still matches. Once every sequence part has arrived, the points are sorted, cached
 * for that range and drawn. Touches on the graph pick a point and show its price and date in the
 * header, and lifting the finger restores the current price.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.billing.CryptoCurrencyHelper;
import com.lantazo.wallet.model.WalletCurrency;
import com.lantazo.wallet.request.WalletRequests;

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

public class CryptoCurrencyDetailsActivity extends LocalizedActivity
        implements View.OnClickListener, PacketListener {

    /**
     * Log tag passed to the ShareHelper debug and stack-trace calls.
     */
    private final String TAG = "CryptoCurrencyDetailsActivity";

    // Time ranges selectable for the price graph
    private static final int RANGE_1D = 1;
    /**
     * The constants are used as range ids and as keys of cachedDataByRange, and renderData
     * compares a range against both 1 and RANGE_6M to pick label settings.
     */
    private static final int RANGE_1W = 2;
    private static final int RANGE_1M = 3;
    private static final int RANGE_6M = 4;
    private static final int RANGE_1Y = 5;

    public TextView actionBarTitle;
    private ImageView backButton;
    private ImageView moreOptionsIcon;

    private Button transferButton;
    private Button buyButton;

    private GraphView graph;

    /**
     * Range of the request in flight, whose finished data is cached and drawn under this key when
     * its reply completes.
     */
    private int selectedRange;
    private TextView dayLabel, weekLabel, monthLabel, sixMonthLabel, yearLabel;

    private WalletCurrency cryptoCurrency;
    private CryptoCurrencyHelper.CryptoCurrencyViewHolder ccHolder;

    /**
     * Range currently on screen. Unlike selectedRange it also changes when a cached range is
     * drawn, so the two differ after switching to a cached range while a request is pending.
     */
    private int currentRange;
    /**
     * Holds the client packet id of the current history request and its sequence bookkeeping. It
     * is also the lock for the shared point lists and cache, so it must exist (initViews) before
     * showDataForTimeRange runs.
     */
    private SequenceTracker packetTracker;
    /**
     * tappedPoint is set by the series tap listener and cleared by every showTappedPointInfo call.
     * lastTappedPoint remembers the point already shown so repeated move events on one point don't
     * rewrite the header.
     */
    private DataPointInterface tappedPoint, lastTappedPoint;
    private ArrayList<DataPoint> dataPoints;
    /**
     * dataPoints collects points across reply parts for one request, and dataPointsByTime records
     * their X values so a time seen in an earlier part is not added twice.
     */
    private HashMap<Long, Double> dataPointsByTime;
    /**
     * Sorted, non-empty point arrays per range id, filled only when a request finishes with at
     * least one point, so revisiting a range needs no new request.
     */
    private HashMap<Integer, DataPoint[]> cachedDataByRange;

    private void loadIntentData() {
        // Key must match the one used in startActivity. setupActionBar and initViews read
        // cryptoCurrency, so this runs before them.
        cryptoCurrency = getIntent().getParcelableExtra("ext_cc_dto");
    }

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        actionBarTitle = findViewById(R.id.actionbar_title);
        actionBarTitle.setText(cryptoCurrency.getCcName());

        moreOptionsIcon = findViewById(R.id.walletMoreOptionIV);
        moreOptionsIcon.setImageResource(R.drawable.ic_info_new);
        // The info icon stays laid out but hidden, and gets no click listener, when the currency
        // has no info URL.
        if (TextUtils.isEmpty(cryptoCurrency.getCCInfoUrl())) {
            moreOptionsIcon.setVisibility(View.INVISIBLE);
        } else {
            moreOptionsIcon.setVisibility(View.VISIBLE);
            moreOptionsIcon.setOnClickListener(this);
        }
    }

    private void initViews() {
        graph = findViewById(R.id.aacd_graph);

        dayLabel = findViewById(R.id.aacd_graph_time_day_TV);
        weekLabel = findViewById(R.id.aacd_graph_time_week_TV);
        monthLabel = findViewById(R.id.aacd_graph_time_month_TV);
        sixMonthLabel = findViewById(R.id.aacd_graph_time_six_month_TV);
        yearLabel = findViewById(R.id.aacd_graph_time_year_TV);

        transferButton = findViewById(R.id.aacd_transfer_BTN);
        buyButton = findViewById(R.id.aacd_buy_BTN);

        ccHolder = new CryptoCurrencyHelper.CryptoCurrencyViewHolder(findViewById(R.id.accd_cc_holder));
        ccHolder.updateUI(cryptoCurrency);

        // The date line starts empty and visible. It is filled only while a graph point is
        // touched.
        ccHolder.dateView.setText("");
        ccHolder.dateView.setVisibility(View.VISIBLE);

        transferButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);

        dayLabel.setOnClickListener(this);
        weekLabel.setOnClickListener(this);
        monthLabel.setOnClickListener(this);
        sixMonthLabel.setOnClickListener(this);
        yearLabel.setOnClickListener(this);


        // Default X-axis labels as day/month dates. renderData replaces the formatter for each
        // range drawn.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM");
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(graph.getContext(), simpleDateFormat));

        packetTracker = new SequenceTracker();
        dataPoints = new ArrayList<>();
        dataPointsByTime = new HashMap<>();
        cachedDataByRange = new HashMap<>();
    }


    /**
     * Maps a range id to a request with that range's argument pair and returns what WalletRequests
     * returns, used by the caller as the packet id to match replies against. Any other range
     * yields an empty string.
     */
    private String buildHistoryRequest(String symbol, int range) {
        switch (range) {
            case RANGE_1D: {
                return WalletRequests.sendCryptoCoinPriceDataHistoryRequest(symbol, 2, 24);
            }
            case RANGE_1W: {
                return WalletRequests.sendCryptoCoinPriceDataHistoryRequest(symbol, 1, 7);
            }
            case RANGE_1M: {
                return WalletRequests.sendCryptoCoinPriceDataHistoryRequest(symbol, 1, 30);
            }
            case RANGE_6M: {
                return WalletRequests.sendCryptoCoinPriceDataHistoryRequest(symbol, 1, 180);
            }
            case RANGE_1Y: {
                return WalletRequests.sendCryptoCoinPriceDataHistoryRequest(symbol, 1, 365);
            }
        }
        return "";
    }

    /**
     * Puts every range label back to the normal text colour before highlightRange colours one of
     * them.
     */
    private void resetRangeColors() {
        dayLabel.setTextColor(AppUtils.getColor(weekLabel.getContext(), R.color.navigation_bar_text_color));
        weekLabel.setTextColor(AppUtils.getColor(weekLabel.getContext(), R.color.navigation_bar_text_color));
        monthLabel.setTextColor(AppUtils.getColor(monthLabel.getContext(), R.color.navigation_bar_text_color));
        sixMonthLabel.setTextColor(AppUtils.getColor(sixMonthLabel.getContext(), R.color.navigation_bar_text_color));
        yearLabel.setTextColor(AppUtils.getColor(yearLabel.getContext(), R.color.navigation_bar_text_color));
    }

    /**
     * Colours only the label of the given range. An unknown range leaves all labels in their reset
     * colour.
     */
    private void highlightRange(int range) {
        switch (range) {
            case RANGE_1D: {
                dayLabel.setTextColor(AppUtils.getColor(weekLabel.getContext(), R.color.blue_for_graph));
                break;
            }
            case RANGE_1W: {
                weekLabel.setTextColor(AppUtils.getColor(weekLabel.getContext(), R.color.blue_for_graph));
                break;
            }
            case RANGE_1M: {
                monthLabel.setTextColor(AppUtils.getColor(monthLabel.getContext(), R.color.blue_for_graph));
                break;
            }
            case RANGE_6M: {
                sixMonthLabel.setTextColor(AppUtils.getColor(sixMonthLabel.getContext(), R.color.blue_for_graph));
                break;
            }
            case RANGE_1Y: {
                yearLabel.setTextColor(AppUtils.getColor(yearLabel.getContext(), R.color.blue_for_graph));
                break;
            }
        }
    }


    /**
     * Returns true if the range was drawn from cache or a request was recorded, false if nothing
     * changed. The network check comes first, so even a cached range isn't shown while offline.
     */
    private boolean showDataForTimeRange(int range) {

        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return false;
        }

        synchronized (packetTracker) {

            DataPoint[] dataPoints = cachedDataByRange.get(range);
            if (dataPoints == null) {

                ShareHelper.debugLog(TAG, "showDataForTimeRange load new");

                // Lets the tracker refuse a new request, passing 10000, and reports the refusal as
                // a request still in progress. In that case the graph, labels and current range
                // stay as they were.
                if (!packetTracker.checkIfCanRequestNext(10000)) {
                    ShareHelper.toastShort(this, getResources().getString(R.string.accd_request_ongoing));
                    return false;
                }

                currentRange = range;
                selectedRange = range;
                graph.removeAllSeries();
                resetRangeColors();
                highlightRange(selectedRange);
                // Clears sequence state and starts fresh point lists before the new packet id is
                // set, so parts left from an earlier request can't mix into this range.
                packetTracker.resetSequencesWithPacketId();

                this.dataPoints = new ArrayList<>();
                dataPointsByTime = new HashMap<>();

                packetTracker.setPacketId(buildHistoryRequest(cryptoCurrency.getSymbol(), selectedRange));
            } else {

                ShareHelper.debugLog(TAG, "showDataForTimeRange existing data");

                graph.removeAllSeries();
                resetRangeColors();
                highlightRange(range);
                // Cached arrays are never empty, which renderData needs for its first and last X
                // bounds. selectedRange is not changed here, so a pending request still completes
                // under its own range.
                renderData(range, dataPoints);
            }

            return true;
        }
    }

    /**
     * Runs after every graph touch. A point picked by series.onTap shows its price and the date
     * formatted for currentRange. With no point, the header goes back to the currency's price and
     * an empty date.
     */
    private void showTappedPointInfo() {
        if (tappedPoint != null) {

            // Compares object identity, so moving within one data point doesn't redo the
            // formatting and logging.
            if (lastTappedPoint != tappedPoint) {

                lastTappedPoint = tappedPoint;

                ShareHelper.infoLog("Y amount = " + tappedPoint.getY());

                ShareHelper.debugLog(TAG, "onTap " + CryptoCurrencyHelper.getFormattedMoneyAmount(tappedPoint.getY(), 0, 7) + " at "
                        + com.lantazo.ring.DateUtils.getFormatedTime((long) tappedPoint.getX(), "dd MMM, yyyy"));

                ccHolder.priceView.setText("" + CryptoCurrencyHelper.getFormattedMoneyAmount(tappedPoint.getY(), 0, 7));
                ccHolder.dateView.setText(AppUtils.getFormattedDate(currentRange, (long) tappedPoint.getX()));
            }
        } else {
            lastTappedPoint = null;
            ShareHelper.infoLog("Initial Price = " + cryptoCurrency.getPrice());
            // Unlike the point branch this formats the price without the third argument.
            ccHolder.priceView.setText("" + CryptoCurrencyHelper.getFormattedMoneyAmount(cryptoCurrency.getPrice(), 0));
            ccHolder.dateView.setText("");
        }
        // Consumes the tap so the next touch starts with no point. On lift, onTap isn't called, so
        // this path restores the default price.
        tappedPoint = null;
    }

    /**
     * Draws the sorted, non-empty array as one series. The X axis runs from its first point's time
     * to its last, so callers must pass at least one point in ascending X order.
     */
    private void renderData(int range, DataPoint[] dataPoints) {
        currentRange = range;
        ShareHelper.debugLog(TAG, "updateUI " + dataPoints.length);
        final LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dataPoints);
        series.setColor(AppUtils.getColor(graph.getContext(), R.color.blue_for_graph));
        series.setThickness(5);  // Set the line thickness
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(dataPoints[0].getX());
        graph.getViewport().setMaxX(dataPoints[dataPoints.length - 1].getX());
        series.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                // Only records the point. The touch listener below decides when the header is
                // updated.
                tappedPoint = dataPoint;
            }
        });
        graph.addSeries(series);

        graph.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ShareHelper.debugLog(TAG, "onTouch " + event.getAction() + " " + event.getX() + " " + event.getY());
                // Down and move events are forwarded to series.onTap to pick the nearest point. Up
                // and cancel skip it, so showTappedPointInfo then finds no point and resets the
                // header.
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // On touch down the parent is asked not to intercept, so a scrolling
                        // container doesn't take the drag away while the user slides along the
                        // graph.
                        ViewParent parent = v.getParent();
                        if (parent != null)
                            parent.requestDisallowInterceptTouchEvent(true);
                    }

                    series.onTap(event.getX(), event.getY());
                }
                showTappedPointInfo();
                // Returning true consumes every touch, so the graph's own gesture handling doesn't
                // see these events.
                return true;
            }
        });

        graph.getGridLabelRenderer().setTextSize(TextViewUtils.convertSpToPixels(12, this));

        SimpleDateFormat dateFormat;
        // Range 1 is RANGE_1D, whose points lie within a day, so labels show hour and minute
        // rather than day/month.
        if (range == 1)
            dateFormat = new SimpleDateFormat("H:mm");
        else
            dateFormat = new SimpleDateFormat("dd/MM");

        // The six-month range gets four horizontal labels. Every other range gets five.
        if (range == RANGE_6M) {
            graph.getGridLabelRenderer().setNumHorizontalLabels(4);
        } else {
            graph.getGridLabelRenderer().setNumHorizontalLabels(5);
        }
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(graph.getContext(), dateFormat));
        // Needed after changing text size and label count so the renderer picks up the new styles.
        graph.getGridLabelRenderer().reloadStyles();
    }


    /**
     * Launches the details screen for one currency under the extra key that loadIntentData reads.
     */
    public static void startActivity(Activity activity, WalletCurrency walletCurrency) {
        Intent intent = new Intent(activity, CryptoCurrencyDetailsActivity.class);
        intent.putExtra("ext_cc_dto", walletCurrency);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV: {
                finish();
                break;
            }
            case R.id.walletMoreOptionIV: {
                // Checked again here although the listener is only set when the URL is present.
                if (!TextUtils.isEmpty(cryptoCurrency.getCCInfoUrl()))
                    LoadUrlActivityNormal.startActivity(this, cryptoCurrency.getCcName() + " Info", cryptoCurrency.getCCInfoUrl());
                break;
            }
            case R.id.aacd_graph_time_day_TV: {
                showDataForTimeRange(RANGE_1D);
                break;
            }
            case R.id.aacd_graph_time_week_TV: {
                showDataForTimeRange(RANGE_1W);
                break;
            }
            case R.id.aacd_graph_time_month_TV: {
                showDataForTimeRange(RANGE_1M);
                break;
            }
            case R.id.aacd_graph_time_six_month_TV: {
                showDataForTimeRange(RANGE_6M);
                break;
            }
            case R.id.aacd_graph_time_year_TV: {
                showDataForTimeRange(RANGE_1Y);
                break;
            }
            // Transfer and buy both only show a single-button notice that the feature is not
            // available.
            case R.id.aacd_transfer_BTN: {
                DialogUtils.showDialogWithSingleBtnNoTitle(this, getResources().getString(R.string.accd_feature_not_available), getResources().getString(R.string.Ok), null, true);
                break;
            }
            case R.id.aacd_buy_BTN: {
                DialogUtils.showDialogWithSingleBtnNoTitle(this, getResources().getString(R.string.accd_feature_not_available), getResources().getString(R.string.Ok), null, true);
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crypto_currency_details);
        // Listener for the actions array is registered before the first history request is sent,
        // so its reply can't arrive unheard. onDestroy removes it.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        loadIntentData();
        setupActionBar();
        initViews();
        // The one-month range is requested on open.
        showDataForTimeRange(RANGE_1M);
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int packetId, Object object) {

    }

    /**
     * Packet actions this listener registers for. As an instance field it is set before onCreate
     * uses it.
     */
    private int actions[] = new int[]{3101};

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            JSONObject json = packet.getJsonObject();
            int action = packet.getAction();
            boolean isSuccess = json.optBoolean(ApiKeys.success, false);
            if (action == 3101) {
                // Failed replies and replies to a request that was replaced are dropped here.
                // Parsing below runs on the calling thread.
                if (isSuccess && packet.getClientPacketID().equals(packetTracker.getPacketId())) {

                    final ArrayList<DataPoint> pointList = new ArrayList<>();
                    // A reply without a sequence field is treated as a single complete part.
                    final String sequence = json.optString(ApiKeys.sequence, "1/1");

                    // A missing array or a bad entry throws, and the catch below logs it and drops
                    // the whole reply, so no partial points from it are merged.
                    JSONArray cryptoPriceData = json.getJSONArray("cryptoPriceData");
                    for (int i = 0; i < cryptoPriceData.length(); i++) {
                        JSONObject entry = cryptoPriceData.getJSONObject(i);

                        // The server time is multiplied by 1000 before it becomes a Date. For
                        // example 60 becomes 60000 ms.
                        long millisec = entry.getLong("time") * 1000;
                        double price = entry.getDouble("close");

                        Date date = new Date(millisec);

                        pointList.add(new DataPoint(date, price));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (packetTracker) {
                                // Rechecked on the UI thread because the user may have started
                                // another request after the packet arrived.
                                if (packet.getClientPacketID().equals(packetTracker.getPacketId())) {

                                    packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                                    for (DataPoint point : pointList) {
                                        long time = (long) point.getX();
                                        // A time already collected from an earlier part is
                                        // skipped, so the first price seen for each time wins.
                                        if (!dataPointsByTime.containsKey(time)) {
                                            dataPoints.add(point);
                                            dataPointsByTime.put(time, point.getY());
                                        }
                                    }

                                    // Until the tracker reports all parts present, points only
                                    // accumulate and nothing is drawn.
                                    if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {

                                        // Clears sequence state once complete, so later packets
                                        // for this id don't count toward a finished request.
                                        packetTracker.resetSequencesWithPacketId();

                                        Collections.sort(dataPoints, new Comparator<DataPoint>() {
                                            @Override
                                            public int compare(DataPoint o1, DataPoint o2) {
                                                // Sorts ascending by time, which renderData needs
                                                // for its axis bounds.
                                                if (o2.getX() < o1.getX())
                                                    return 1;
                                                else
                                                    return -1;
                                            }
                                        });

                                        DataPoint[] points = new DataPoint[dataPoints.size()];

                                        for (int i = 0; i < dataPoints.size(); i++) {
                                            points[i] = dataPoints.get(i);
                                        }
                                        // Only non-empty results are cached, so renderData is
                                        // never given an empty array.
                                        if (points.length > 0)
                                            cachedDataByRange.put(selectedRange, points);
                                        // If the user moved to a cached range while this request
                                        // was pending, currentRange differs. The result is then
                                        // cached but not drawn. For example, a pending 1W request
                                        // finishing while 1M is shown stores 1W and leaves the
                                        // graph alone.
                                        if (points.length > 0 && currentRange == selectedRange) {
                                            renderData(selectedRange, points);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }

            }
        } catch (Exception e) {
            // Any parse or runtime error is only logged, and the screen keeps its current graph.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

}
