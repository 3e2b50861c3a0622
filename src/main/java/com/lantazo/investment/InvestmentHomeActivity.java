/*
 * Shows the user's investment holding, its unit price and a price-history graph, and routes the
 * transfer, buy, exchange and cashout actions. onCreate registers the activity on
 * PacketQueueProcessor for the codes in messageActions and sends the info and history requests.
 * Replies arrive in onReceivedMessage, which parses them and posts screen updates through
 * runOnUiThread. History replies can come in several parts: they are merged into dataPoints,
 * deduplicated by timestamp through priceByTime, sorted, cached per range in rangeCache and drawn
 * by updateGraph. Cashout runs startCashout, then a 1097 reply opens paymentMethods, then
 * submitCashout, then a 538 reply reaches successPayment and refreshes the info.
 */
package com.lantazo.investment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.Series;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.customview.utils.TextViewUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.PaymentMethodDialog;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.billing.CryptoCurrencyHelper;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.investment.model.Investment;
import com.lantazo.investment.ui.CountdownDialog;
import com.lantazo.investmentnew.model.InvestmentQuote;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.messages.Packet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestmentHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    /**
     * Log tag passed to the ShareHelper debug calls throughout the activity.
     */
    public String TAG = "InvestmentHomeActivity";

    private ImageView backButton;
    private TextView titleView;

    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Packet action codes this activity listens for. onCreate registers this same array and
     * onDestroy removes it; each code has a case in onReceivedMessage.
     */
    private int[] messageActions = {613, 535, 537, 1097, 538};


    private TextView balanceText;
    private TextView usdAmountText;
    private TextView oldCurrentPriceText;

    private ImageView infoImage;
    private LinearLayout exchangeButton;
    private LinearLayout transferButton;
    private LinearLayout cashoutButton;

    /**
     * Parsed from a successful 535 reply and null until then, so the four action buttons do
     * nothing before the first reply arrives.
     */
    private Investment investmentInfo;
    /**
     * Built from a successful 613 reply; gives the currency code, today's rate and the initial
     * price shown by updateInvestmentUI.
     */
    private InvestmentQuote exchangeInfo;

    /**
     * Client packet id returned by the last cashout-methods request; a 1097 reply is handled only
     * when its id matches this one, ignoring case.
     */
    private String cashoutPacketId = "";
    /**
     * Client packet id returned by submitCashout; a 538 reply shows its success message only when
     * its id matches this one.
     */
    private String paymentPacketId = "";


    //Graph

    private LinearLayout graphContainer;
    private GraphView graphView;
    private TextView dayTab;
    private TextView weekTab;
    private TextView monthTab;
    private TextView sixMonthTab;
    private TextView yearTab;
    private TextView allTab;
    private TextView priceText;
    private TextView dateText;
    private TextView currencyText;
    private TextView unitPriceLabel;
    /**
     * Range whose graph is on screen or being loaded; AppUtils.getFormattedDate also uses it to
     * format the date of a tapped point.
     */
    private int currentRange;
    /**
     * Holds the packet id of the pending history request and tracks its reply parts; it is also
     * the lock shared by showDataForTimeRange and the merge step that runs on the UI thread.
     */
    private SequenceTracker sequenceManager;
    /**
     * Range the pending history request was sent for, and the key under which its merged points
     * are cached.
     */
    private int selectedRange;
    /**
     * Points collected across all parts of the current history reply; rebuilt empty for each new
     * network request.
     */
    private ArrayList<DataPoint> dataPoints;
    /**
     * Maps each point's x value (epoch milliseconds of its Date) to its price, so a timestamp
     * repeated across reply parts is added only once.
     */
    private HashMap<Long, Double> priceByTime;
    /**
     * Set by the series tap listener during a touch and cleared by updateTapInfo after each touch
     * event.
     */
    private DataPointInterface tappedPoint;
    /**
     * Last point whose price and date were written to the header, so repeated move events over the
     * same point do not rewrite the text.
     */
    private DataPointInterface lastTappedPoint;
    /**
     * Sorted point arrays keyed by range 1 to 5; a range found here is redrawn without any network
     * request. Only non-empty arrays are stored.
     */
    private HashMap<Integer, DataPoint[]> rangeCache;
    /**
     * Created in initButtons and started by submitCashout; bounds the progress dialog to 15
     * seconds and drops it early if connectivity is lost.
     */
    private CountDownTimer timeoutTimer;
    /**
     * The single open payment-method dialog. While it is non-null paymentMethods will not open
     * another one; its dispose callback sets it back to null.
     */
    private PaymentMethodDialog walletDialog;


    /**
     * Puts the five selectable range tabs back to a white background and gray text, so that
     * highlightTab marks only the new range.
     */
    private void resetTabStyles() {
        dayTab.setBackgroundResource(R.color.white);
        yearTab.setBackgroundResource(R.color.white);
        weekTab.setBackgroundResource(R.color.white);
        monthTab.setBackgroundResource(R.color.white);
        sixMonthTab.setBackgroundResource(R.color.white);

        dayTab.setTextColor(AppUtils.getColor(weekTab.getContext(), R.color.gray));
        yearTab.setTextColor(AppUtils.getColor(weekTab.getContext(), R.color.gray));
        weekTab.setTextColor(AppUtils.getColor(weekTab.getContext(), R.color.gray));
        monthTab.setTextColor(AppUtils.getColor(monthTab.getContext(), R.color.gray));
        sixMonthTab.setTextColor(AppUtils.getColor(sixMonthTab.getContext(), R.color.gray));
    }

    // range: 1 day, 2 week, 3 month, 4 six months, 5 year
    private void highlightTab(int range) {
        // A range outside 1 to 5 matches no case and leaves every tab unhighlighted after the
        // reset.
        switch (range) {
            case 1:
                dayTab.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                dayTab.setTextColor(AppUtils.getColor(dayTab.getContext(), R.color.white));
                break;
            case 2:
                weekTab.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                weekTab.setTextColor(AppUtils.getColor(weekTab.getContext(), R.color.white));
                break;
            case 3:
                monthTab.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                monthTab.setTextColor(AppUtils.getColor(monthTab.getContext(), R.color.white));
                break;
            case 4:
                sixMonthTab.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                sixMonthTab.setTextColor(AppUtils.getColor(sixMonthTab.getContext(), R.color.white));
                break;
            case 5:
                yearTab.setBackgroundResource(R.drawable.drawable_date_selected_bg);
                yearTab.setTextColor(AppUtils.getColor(yearTab.getContext(), R.color.white));
                break;
        }

    }

    /**
     * Returns false when offline or when sequenceManager refuses a new request, and true when the
     * graph was redrawn or a request was sent. For example, onCreate calls it with 5: the cache is
     * empty, so the year tab is highlighted and a 365-point history request goes out.
     */
    private boolean showDataForTimeRange(int range) {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(InvestmentHomeActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Holding the lock keeps the cache lookup and the reset of the shared collections from
        // interleaving with a merge already running on the UI thread.
        synchronized (sequenceManager) {
            DataPoint[] points = rangeCache.get(range);

            if (points == null) {
                ShareHelper.debugLog(TAG, "showDataForTimeRange load new");

                // If a request is still pending (10000 ms is the limit passed), the user gets a
                // toast and the current graph and highlighted tab stay as they are.
                if (!sequenceManager.checkIfCanRequestNext(10000L)) {
                    ShareHelper.toastShort(InvestmentHomeActivity.this, getResources().getString(R.string.accd_request_ongoing));
                    return false;
                }

                // Both are set before the request goes out. The merge draws the result only while
                // currentRange still equals selectedRange once every part has arrived.
                currentRange = range;
                selectedRange = range;
                graphView.removeAllSeries();
                resetTabStyles();
                highlightTab(selectedRange);


                // Clears the previous sequences and starts fresh collections so that points from
                // another range are never mixed in. requestHistory then stores the new packet id,
                // and replies carrying the old id are ignored.
                sequenceManager.resetSequencesWithPacketId();
                dataPoints = new ArrayList<>();
                priceByTime = new HashMap<>();
                requestHistory(selectedRange);
            } else {
                // Cached path: selectedRange is not changed here; updateGraph sets currentRange to
                // the range being drawn.
                ShareHelper.debugLog(TAG, "showDataForTimeRange existing data");
                graphView.removeAllSeries();
                resetTabStyles();
                highlightTab(range);
                updateGraph(range, points);
            }
        }
        return true;
    }

    /**
     * A new dialog is made only when none is showing, so nested calls reuse the open one and do
     * not schedule another auto-close.
     */
    private void showProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", "Processing.....", true, false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));

            // The runnable reads the progressDialog field when it runs, so after 10 seconds it
            // cancels whatever dialog is showing at that moment.
            final Runnable r = new Runnable() {
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                }
            };

            Handler handler = new Handler();
            handler.postDelayed(r, 10000);
        }
    }
    /**
     * Runs after every touch event on the graph. With no tapped point it shows the product price
     * and "today"; with a new tapped point it shows that point's price and date. It clears
     * tappedPoint at the end, so every event has to hit a point again. A NullPointerException from
     * missing model data is swallowed.
     */
    private void updateTapInfo() {
        try {
            // Clearing lastTappedPoint here means that touching the same point again after letting
            // go rewrites its price and date.
            if (tappedPoint == null && investmentInfo != null && investmentInfo.getProductInfo() != null) {
                lastTappedPoint = null;
                priceText.setText("" + investmentInfo.getProductInfo().getProductPrice());
                dateText.setText(getResources().getString(R.string.today));
            } else if (lastTappedPoint != tappedPoint && tappedPoint != null) {
                lastTappedPoint = tappedPoint;
                // Example: a tap on a point with y 1.25 at some day writes the formatted 1.25 to
                // priceText and that day to dateText; the next event that hits no point brings
                // back the product price.
                ShareHelper.infoLog("Y amount = " + tappedPoint.getY());
                ShareHelper.debugLog(TAG, "onTap " + CryptoCurrencyHelper.getFormattedMoneyAmount(tappedPoint.getY(), 0, 7) + " at " + DateUtils.getFormatedTime((long) tappedPoint.getX(), "dd MMM, yyyy"));
                priceText.setText("" + LotteryUtils.getFormattedAmount(tappedPoint.getY()));
                dateText.setText(AppUtils.getFormattedDate(currentRange, (long) tappedPoint.getX()));
            }
            tappedPoint = null;
        } catch (NullPointerException e) {

        }
    }
    /**
     * Each reply calls this, so either model may still be null and each block checks its own
     * model. The exchangeInfo block runs second and overwrites priceText and dateText with today's
     * rate.
     */
    private void updateInvestmentUI() {
        if (investmentInfo != null) {
            balanceText.setText(LotteryUtils.getFormattedAmount(investmentInfo.getCurrentBalance()) + " " + App.getContext().getString(R.string.units) + " " + App.getContext().getString(R.string.investment_text));

            // Holding value is unit price times balance. Example: price 2.5 and balance 40 give
            // 100, shown followed by the country ISO code.
            double dollarAmount = (investmentInfo.getProductInfo().getProductPrice() * investmentInfo.getCurrentBalance());
            usdAmountText.setText(LotteryUtils.getFormattedAmount(dollarAmount) + " " + investmentInfo.getCountryIso());

            // With no image path the view is hidden. Otherwise the image is loaded from the image
            // server base URL with the path appended, using a default cover until it arrives.
            if (TextUtils.isEmpty(investmentInfo.getInfoImg())) {
                infoImage.setVisibility(View.GONE);
            } else {
                ChatUtils.setImageAsTarget(ServerUrls.getImageServerBaseUrl() + investmentInfo.getInfoImg(), infoImage, R.drawable.default_cover_image_small);
                infoImage.setVisibility(View.VISIBLE);
            }

        }

        if (exchangeInfo != null) {
            unitPriceLabel.setText(getResources().getString(R.string.unit_price) + " (" + exchangeInfo.getCurnIso() + ")");
            priceText.setText("" + LotteryUtils.getFormattedAmount(exchangeInfo.getRateToday()));
            currencyText.setText(" " + exchangeInfo.getCurnIso());
            dateText.setText(getResources().getString(R.string.today));

            // Both prices are formatted with the currency code and then inserted into the
            // initial/current price string resource.
            String initialPrice = LotteryUtils.getFormattedAmount(exchangeInfo.getInitialPrice()) + " " + exchangeInfo.getCurnIso();
            String currentPrice = LotteryUtils.getFormattedAmount(exchangeInfo.getRateToday()) + " " + exchangeInfo.getCurnIso();

            String text = App.getContext().getString(R.string.investment_price_initial_current, initialPrice, currentPrice);
            oldCurrentPriceText.setText(text);
        }
    }

    /**
     * Expects a non-empty array sorted by ascending x, because the viewport bounds are taken from
     * the first and last elements. Example: points from day 1 to day 365 fix the X axis to exactly
     * that span. Both callers pass only non-empty cached or merged arrays.
     */
    private void updateGraph(int range, DataPoint[] points) {
        currentRange = range;
        ShareHelper.debugLog(TAG, "updateUI " + points.length);

        LineGraphSeries<DataPoint> dataSeries = new LineGraphSeries<DataPoint>(points);
        dataSeries.setColor(AppUtils.getColor(graphView.getContext(), R.color.investment_theme_color));
        dataSeries.setThickness(5);
        dataSeries.setDrawBackground(true);
        dataSeries.setBackgroundColor(AppUtils.getColor(graphView.getContext(), R.color.investment_light_theme));

        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setMinX(points[0].getX());
        graphView.getViewport().setMaxX(points[points.length - 1].getX());
        // The listener only records the point; updateTapInfo, called from the touch listener, does
        // the display.
        dataSeries.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                tappedPoint = dataPoint;
            }
        });

        graphView.addSeries(dataSeries);

        // The touch listener is replaced on each redraw. Returning true consumes every event, so
        // GraphView's own touch handling never receives them; taps are instead hit-tested by hand
        // through dataSeries.onTap.
        graphView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ShareHelper.debugLog(TAG, "onTouch " + event.getAction() + " " + event.getX() + " " + event.getY());
                // Up and cancel skip hit-testing; updateTapInfo then finds no tapped point and
                // shows today's price again.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                } else {
                    // On touch down the parent is asked not to intercept, so an enclosing scroll
                    // container does not take over a drag across the graph.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ViewParent parent = v.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    // If the coordinates hit a point, the series fires the tap listener above,
                    // which sets tappedPoint before updateTapInfo reads it.
                    dataSeries.onTap(event.getX(), event.getY());
                }

                updateTapInfo();

                return true;
            }
        });

        graphView.getGridLabelRenderer().setTextSize(TextViewUtils.convertSpToPixels(9f, this));
        // Date labels as day/month with five labels on each axis, replacing the dd/MM formatter
        // set in initGraphViews.
        SimpleDateFormat output = new SimpleDateFormat("d/M");
        graphView.getGridLabelRenderer().setNumHorizontalLabels(5);
        graphView.getGridLabelRenderer().setNumVerticalLabels(5);
        graphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(graphView.getContext(), output));
        graphView.getGridLabelRenderer().reloadStyles();
    }

    /**
     * WalletUtils.isOTPVerified returning 2 opens the mobile verification dialog (request 1001)
     * and returning 1 opens the OTP dialog (request 1002); both return false. Any other value
     * returns true. onActivityResult handles the results of the two dialogs.
     */
    private boolean checkOtpVerification() {
        int checkOTPVerification = WalletUtils.isOTPVerified();
        ShareHelper.debugLog(TAG, "checkOTPVerification == " + checkOTPVerification);
        if (checkOTPVerification == 2) {
            WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
            return false;
        } else if (checkOTPVerification == 1) {
            WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
            return false;
        }
        return true;
    }

    /**
     * Shows the progress dialog and records the packet id so that only the matching 1097 reply
     * opens the method list. The dialog is closed by paymentMethods or by its 10-second
     * auto-cancel.
     */
    private void startCashout() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog();
        cashoutPacketId = RequestSender.forCashOutMethods(2);
    }


    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses the instance already on top instead of stacking another; the
     * screen opens with a right-to-left transition.
     */
    public static void startInvestmentActivity(Activity activity, String title, String webUrl) {
        Intent intent = new Intent(activity, InvestmentHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extraTitle", title);
        intent.putExtra("extraWebUrl", webUrl);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Setting the field to null lets the next showProgressDialog build a fresh dialog; any
     * exception from dismissing is swallowed.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(TAG, "coin fragment onActivityResult -- " + requestCode + " res " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001 || requestCode == 1002) {
                if (data != null) {
                    boolean isVerified = data.getBooleanExtra("returnISVerified", false);
                    ShareHelper.debugLog(TAG, "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + isVerified);

                    if (!isVerified) {
                        finish();
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1001 || requestCode == 1002) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.actionbar_back_selectionIV:
                    finish();
                    break;
                case R.id.btn_transfer:
                    if (investmentInfo != null) {
                        if(investmentInfo.isCanTransfer()) {
                            InvestmentTransferActivity.startActivity(this, investmentInfo);
                        }
                        else {
                            long currentTime = ChatManager.getInstance().getCurrentServerSyncedTime();
                            // A timeout that has already passed gives a zero or negative diff, so
                            // the message dialog is shown instead of a countdown.
                            long diff = investmentInfo.getTransferTimeout() - currentTime;
                            if(diff > 0) {
                                new CountdownDialog(this, investmentInfo.getTransferMessage(), diff).show();
                            }
                            else {
                                if(!TextUtils.isEmpty(investmentInfo.getTransferMessage())) {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(this, investmentInfo.getTransferMessage(), App.getContext().getResources().getString(R.string.ok), null, false);
                                }
                                else {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(this, getResources().getString(R.string.investment_transfer_not_eligable_msg), getResources().getString(R.string.ok), null, true);
                                }
                            }
                        }
                    }
                    break;
                case R.id.btn_buy:
                    if (investmentInfo != null) {
                        if(investmentInfo.isCanBuy()) {
                            BuyInvestmentActivity.startBuyInvestmentActivity(this, investmentInfo);
                        }
                        else {
                            long currentTime = ChatManager.getInstance().getCurrentServerSyncedTime();
                            long diff = investmentInfo.getBuyTimeout() - currentTime;
                            if(diff > 0) {
                                new CountdownDialog(this, investmentInfo.getBuyMessage(), diff).show();
                            }
                            else {
                                if(!TextUtils.isEmpty(investmentInfo.getBuyMessage())) {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(this, investmentInfo.getBuyMessage(), App.getContext().getResources().getString(R.string.ok), null, false);
                                }
                                else {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(this, getResources().getString(R.string.investment_not_eligable_msg), getResources().getString(R.string.ok), null, true);
                                }
                            }
                        }
                    }
                    break;
                case R.id.btn_exchange:
                    if (investmentInfo != null) {
                        if(investmentInfo.isCanExchange()) {
                            String exchangeweb = "";
                            ExchangeInvestmentActivity.startExchangeInvestmentActivity(this, investmentInfo, exchangeweb);
                        }
                        else {
                            long currentTime = ChatManager.getInstance().getCurrentServerSyncedTime();
                            long diff = investmentInfo.getExchangeTimeout() - currentTime;
                            if(diff > 0) {
                                new CountdownDialog(this, investmentInfo.getExchangeMessage(), diff).show();
                            }
                            else {
                                if(!TextUtils.isEmpty(investmentInfo.getExchangeMessage())) {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(this, investmentInfo.getExchangeMessage(), App.getContext().getResources().getString(R.string.ok), null, false);
                                }
                                else {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(this, getResources().getString(R.string.investment_exchange_not_eligable_msg), getResources().getString(R.string.ok), null, true);
                                }
                            }
                        }
                    }
                    break;
                case R.id.btn_cashout:
                    if (investmentInfo != null) {
                        if(investmentInfo.isCanCashout()) {
                            startCashout();
                        }
                        else {
                            long currentTime = ChatManager.getInstance().getCurrentServerSyncedTime();
                            long diff = investmentInfo.getCashoutTimeout() - currentTime;
                            if(diff > 0) {
                                new CountdownDialog(this, investmentInfo.getCashoutMessage(), diff).show();
                            }
                            else {
                                if(!TextUtils.isEmpty(investmentInfo.getCashoutMessage())) {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(this, investmentInfo.getCashoutMessage(), App.getContext().getResources().getString(R.string.ok), null, false);
                                }
                                else {
                                    DialogUtils.showDialogWithSingleBtnNoTitle(this, getResources().getString(R.string.investment_cashout_not_eligable_msg), getResources().getString(R.string.ok), null, true);
                                }
                            }
                        }
                    }
                    break;
                // Each range tab maps to the range numbers used by showDataForTimeRange and
                // requestHistory: day 1, week 2, month 3, six months 4, year 5.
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
            }
        } catch (Exception e) {

        }
    }

    /**
     * Must run before showDataForTimeRange, which locks on sequenceManager and reads rangeCache;
     * onCreate keeps that order. The day tab starts hidden.
     */
    private void initGraphViews() {
        currencyText = (TextView) findViewById(R.id.ccdv_price_currency_TV);
        unitPriceLabel = (TextView) findViewById(R.id.unit_price_txt);
        priceText = (TextView) findViewById(R.id.ccdv_price_TV);
        dateText = (TextView) findViewById(R.id.date_txt);
        graphContainer = (LinearLayout) findViewById(R.id.linear_graph_container);
        graphView = (GraphView) findViewById(R.id.aacd_graph);
        dayTab = (TextView) findViewById(R.id.aacd_graph_time_day_TV);
        dayTab.setVisibility(View.GONE);
        weekTab = (TextView) findViewById(R.id.aacd_graph_time_week_TV);
        monthTab = (TextView) findViewById(R.id.aacd_graph_time_month_TV);
        sixMonthTab = (TextView) findViewById(R.id.aacd_graph_time_six_month_TV);
        yearTab = (TextView) findViewById(R.id.aacd_graph_time_year_TV);
        allTab = (TextView) findViewById(R.id.aacd_graph_time_all_TV);
        dayTab.setOnClickListener(this);
        weekTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        sixMonthTab.setOnClickListener(this);
        yearTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
        SimpleDateFormat output = new SimpleDateFormat("dd/MM");
        graphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(graphView.getContext(), output));
        sequenceManager = new SequenceTracker();
        dataPoints = new ArrayList<>();
        priceByTime = new HashMap<>();
        rangeCache = new HashMap<>();
    }

    private void initActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.my_investmet_title));
    }

    /**
     * Binds the balance texts and the transfer, exchange and cashout buttons to this click
     * handler, and builds the cashout timeout timer without starting it.
     */
    private void initButtons() {
        oldCurrentPriceText = (TextView) findViewById(R.id.txt_old_current_prc);
        balanceText = (TextView) findViewById(R.id.txt_balance);
        usdAmountText = (TextView) findViewById(R.id.txt_usd_amount);
        exchangeButton = (LinearLayout) findViewById(R.id.btn_exchange);
        transferButton = (LinearLayout) findViewById(R.id.btn_transfer);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        cashoutButton = (LinearLayout) findViewById(R.id.btn_cashout);
        transferButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        cashoutButton.setOnClickListener(this);
        infoImage = (ImageView) findViewById(R.id.loadUrl_img_view);

        // 15-second total with a tick every 5 seconds. A tick that finds no network closes the
        // dialog and stops the timer early; reaching the end closes it too.
        timeoutTimer = new CountDownTimer(15000, 5000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    dismissProgressDialog();
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_home);
        PacketQueueProcessor.getInstance().addActionReceiveListener(messageActions, this);
        initActionBar();
        initButtons();
        initGraphViews();
        requestInvestmentInfo();

        showDataForTimeRange(5);
    }

    @Override
    protected void onDestroy() {
        timeoutTimer.cancel();
        dismissProgressDialog();
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(messageActions, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Sends the amount, a fixed 1, the method id, dialling code, mobile number and email, and
     * records the returned id for matching the 538 reply. The started timer also lets a
     * connectivity loss close the progress dialog.
     */
    private void submitCashout(CashoutMethod method) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();
        timeoutTimer.start();
        paymentPacketId = WalletRequestSender.investmentCashout(method.getAmount(), 1, method.getId(), method.getCountryDiallingCode(), method.getMobileNumber(), method.getEmail());
    }

    /**
     * Sends the history request for the range and stores its packet id in sequenceManager; only
     * replies with that id are merged. The second argument grows with the range (7, 30, 180, 365),
     * while the day range passes 24 with a different first argument. Any other range sends
     * nothing.
     */
    private void requestHistory(int range) {
        switch (range) {
            case 1:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(2, 24));
                break;
            case 5:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 365));
                break;
            case 3:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 30));
                break;
            case 4:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 180));
                break;
            case 2:
                sequenceManager.setPacketId(WalletRequestSender.sendInvestmentHistoData(1, 7));
                break;
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            switch (action) {
                // Each of the two info replies is acted on only when its "sucs" flag is true.
                case 535: { // investment info
                    if (jsonObject.optBoolean("sucs")) {
                        investmentInfo = Investment.parseInvestmentDTO(jsonObject);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateInvestmentUI();
                            }
                        });
                    }
                    break;
                }
                case 613: { // unit price info
                    if (jsonObject.optBoolean("sucs")) {
                        exchangeInfo = new InvestmentQuote();
                        exchangeInfo.setWebUrl(jsonObject.optString("webUrl"));
                        exchangeInfo.setCurnIso(jsonObject.optString("curnIso"));
                        exchangeInfo.setCanExchange(jsonObject.optBoolean(ApiKeys.COIN_EXCHANGE));
                        exchangeInfo.setCnvrtMsg(jsonObject.optString("cnvrtMsg"));
                        exchangeInfo.setRateToday(jsonObject.optDouble("rt2day"));
                        exchangeInfo.setInitialPrice(jsonObject.optDouble("intlPrc"));
                        exchangeInfo.setInvestmentName(jsonObject.optString("nm"));
                    }
                    // The refresh runs even when the 613 reply failed; the screen then keeps
                    // showing the previous exchangeInfo, if there is one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateInvestmentUI();
                        }
                    });
                    break;
                }
                case 538: // cashout result
                    // Only the reply to this screen's own submission shows the success dialog. Any
                    // successful 538 reply still triggers an info refresh, so the balance updates.
                    if (paymentPacketId.equalsIgnoreCase(packet.getClientPacketID())) {
                        successPayment(jsonObject.optString("mg"));
                    }

                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        requestInvestmentInfo();
                    }
                    break;
                case 1097: // cashout payment methods
                    // Needs both success and a matching packet id. If the method array is missing,
                    // nothing happens and the progress dialog stays until its auto-cancel. An
                    // empty or unparseable array yields an empty list, which shows the
                    // cashout-not-supported toast.
                    if (jsonObject.getBoolean(ApiKeys.success) && cashoutPacketId.equalsIgnoreCase(packet.getClientPacketID())) {

                        if (jsonObject.has("cashoutPaymentMethods")) {
                            JSONArray cashoutArray = jsonObject.getJSONArray("cashoutPaymentMethods");
                            ArrayList<CashoutMethod> list = new ArrayList<>();
                            if (cashoutArray != null && cashoutArray.length() > 0) {
                                for (int i = 0; i < cashoutArray.length(); i++) {
                                    JSONObject json = cashoutArray.getJSONObject(i);
                                    CashoutMethod item = CashoutMethod.parse(json);
                                    if (item != null) {
                                        list.add(item);
                                    }
                                }
                            }
                            paymentMethods(list);
                        }
                    }
                    break;
                case 537: // price history
                    // Only the pending request's reply is used. The sequence string defaults to
                    // "1/1" when the reply has none, and sequenceManager records which part
                    // arrived.
                    if (jsonObject.optBoolean("sucs") && packet.getClientPacketID().equals(sequenceManager.getPacketId())) {
                        final ArrayList<DataPoint> histoPoints = new ArrayList<>();
                        sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.sequence, "1/1"));
                        if (jsonObject.has("histoData")) {

                            JSONArray histoArray = jsonObject.getJSONArray("histoData");
                            if (histoArray != null && histoArray.length() > 0) {
                                for (int i = 0; i < histoArray.length(); i++) {
                                    JSONObject json = histoArray.getJSONObject(i);
                                    // Each entry becomes one point: the "time" value, converted by
                                    // AppUtils.getDate, is the x axis and the "open" price is the
                                    // y value.
                                    long x = json.optLong("time");
                                    double y = json.optDouble("open");
                                    Date date = AppUtils.getDate(x);
                                    DataPoint dp = new DataPoint(date, y);
                                    histoPoints.add(dp);
                                }


                            }

                            // The merge runs on the UI thread under the same lock as
                            // showDataForTimeRange, and checks the packet id again because another
                            // range may have been requested between parsing and this run.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (sequenceManager) {
                                        if (packet.getClientPacketID().equals(sequenceManager.getPacketId())) {
                                            graphContainer.setVisibility(View.VISIBLE);
                                            for (DataPoint p : histoPoints) {
                                                long id = (long) p.getX();
                                                // The first price seen for a timestamp wins.
                                                // Example: if parts 1/2 and 2/2 both carry time t,
                                                // only one point at t is kept.
                                                if (!priceByTime.containsKey(id)) {
                                                    dataPoints.add(p);
                                                    priceByTime.put(id, p.getY());
                                                }
                                            }
                                            // After the last part arrives, the tracker is reset
                                            // and the points are sorted by ascending x (the
                                            // comparator returns 1 when lhs is later). They are
                                            // then copied to an array, cached under selectedRange
                                            // and drawn if the user has not switched range.
                                            final boolean isAllSequenceAvailable = sequenceManager.checkIfAllSequenceAvailableWithPackedId();

                                            if (isAllSequenceAvailable) {
                                                sequenceManager.resetSequencesWithPacketId();
                                                Collections.sort(dataPoints, new Comparator<DataPoint>() {
                                                    @Override
                                                    public int compare(DataPoint lhs, DataPoint rhs) {
                                                        return rhs.getX() < lhs.getX() ? 1 : -1;
                                                    }
                                                });
                                                DataPoint[] tempPoints = new DataPoint[dataPoints.size()];
                                                for (int i = 0; i < dataPoints.size(); i++) {
                                                    tempPoints[i] = dataPoints.get(i);
                                                }
                                                // An empty result is not cached, so choosing that
                                                // range again sends a new request.
                                                if (tempPoints.length > 0) rangeCache.put(selectedRange, tempPoints);

                                                if (currentRange == selectedRange && tempPoints.length > 0) {
                                                    updateGraph(selectedRange, tempPoints);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("", ex);
        }
    }

    @Override
    public void onLocalDataReceived(int key, Object data) {
    }

    /**
     * Runs on every return to the foreground, for example after the buy or transfer screens, so
     * the verification state is checked again and the balance is refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkOtpVerification();
        requestInvestmentInfo();
    }

    /**
     * Sends the two info requests when online. Their replies are not matched by packet id, so any
     * successful 535 or 613 reply updates the screen.
     */
    private void requestInvestmentInfo() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        WalletRequestSender.getInvestmentInfoRequest(1);
        WalletRequestSender.getInvestmentDetailsRequest();
    }

    /**
     * Runs on the UI thread and first closes the progress dialog. The payment dialog is opened
     * only when the list is non-empty and no dialog is already open; the wallet info passed to it
     * sets a minimum cash limit of 1.
     */
    public void paymentMethods(final ArrayList<CashoutMethod> paymentMethods) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (paymentMethods.size() > 0) {
                    CashWalletInfo walletInfo = new CashWalletInfo();
                    walletInfo.setMinCashLimit(1L);

                    if (walletDialog == null) {
                        walletDialog = PaymentMethodDialog.getDialog(new PaymentMethodDialog.PaymentActionHost() {
                            @Override
                            public void dispose() {
                                // Clearing the reference lets a later cashout open a new dialog.
                                walletDialog = null;
                            }

                            @Override
                            public void send(CashoutMethod method) {
                                // Checks run in order: a mobile number or email is required, then
                                // the amount must be at least 1 and no more than the current
                                // balance. Example: with a balance of 50, an amount of 60 gives
                                // the insufficient-balance toast and 0.5 asks for an amount.
                                if ((!TextUtils.isEmpty(method.getMobileNumber()) || !TextUtils.isEmpty(method.getEmail()))) {
                                    if (method.getAmount() >= 1) {
                                        if (method.getAmount() <= investmentInfo.getCurrentBalance()) {
                                            submitCashout(method);
                                        } else {
                                            Toast.makeText(App.getContext(), getResources().getString(R.string.insufficient_balance), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(App.getContext(), getResources().getString(R.string.enter_amount), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(App.getContext(), getResources().getString(R.string.plz_fill_up_account_info), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public AppCompatActivity getActivityContext() {
                                return InvestmentHomeActivity.this;
                            }
                        }, paymentMethods, walletInfo, true, true);
                        walletDialog.show();
                    }
                } else {
                    Toast.makeText(App.getContext(), getResources().getString(R.string.cashout_not_supported), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Runs on the UI thread: closes the progress dialog, notifies the open payment dialog if there
     * is one, and shows the server message only when it is non-empty.
     */
    public void successPayment(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (walletDialog != null) {
                    walletDialog.onPaymentSuccess();
                }

                if (!TextUtils.isEmpty(message))
                    DialogUtils.showDialogWithSingleBtnNoTitle(InvestmentHomeActivity.this, message, getResources().getString(R.string.ok), null, false);
            }
        });
    }


}
