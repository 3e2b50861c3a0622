/*
 * Shows wallet details in a chat header for one chat recipient, whose id comes from the fragment
 * arguments. In onActivityCreated the fragment registers for four packet actions, finds its views
 * and sends a chat header info request. Replies come back through onReceivedMessage, and every
 * view change is posted with runOnUiThread. Action 1027 fills the info web view, the last two
 * cashouts and the payment method list. Action 1026 hands the cash balance to that list's adapter,
 * and 1098 shows a server message and reloads on success. The listener is removed in onDestroy,
 * and each onResume checks mobile and OTP verification.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.adapter.PaymentMethodCardAdapter;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutHistory;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.request.WalletRequests;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the history card arrive through View.OnClickListener, and server replies for the
 * registered actions arrive through PacketListener.
 */
public class ChatHeaderWalletFragment extends Fragment implements View.OnClickListener, PacketListener {

    private final static String TAG = ChatHeaderWalletFragment.class.getSimpleName();
    private View rootView;
    private Activity activity;
    private LinearLayout firstHistoryLayout, secondHistoryLayout;
    private CardView historyCard, paymentMethodsCard;
    private TextView firstMobileText, firstStatusText, firstAmountText, secondMobileText, secondStatusText, secondAmountText;
    private RecyclerView paymentListView;
    private PaymentMethodCardAdapter paymentAdapter;
    /**
     * Stays 0 when the argument is missing, and is sent as the only parameter of the chat header
     * request.
     */
    private long chatReceipantUtid;
    /**
     * The same array is used to register in onActivityCreated and to unregister in onDestroy, so
     * both calls cover the same set of actions.
     */
    private int[] actionIds = {1026, 1027, 1097, 1098};
    /**
     * Rebuilt only by a successful 1026 reply whose CASH_LIST is non-empty, otherwise the previous
     * value is kept.
     */
    private CashWalletInfo cashWallet;
    private WebView webView;
    /**
     * Both come from the last successful 1027 reply. A non-empty URL takes precedence over the
     * HTML text.
     */
    private String infoUrl, infoText;
    private ScrollView scrollView;
    /**
     * Starts true and is only ever set to false, when a displayed history entry is pending.
     * Nothing resets it, so once false it stays false for this instance, even across reloads after
     * a 1098 reply.
     */
    private boolean allApproved = true;

    /**
     * Valid only after onCreateView has assigned rootView, so every view lookup must happen from
     * onActivityCreated on.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The bundle is expected to carry the recipient id as a long under "ext_chat_receipant_utid".
     */
    public static ChatHeaderWalletFragment newInstance(Bundle bundle) {
        ChatHeaderWalletFragment instance = new ChatHeaderWalletFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Status 2 opens the mobile verification dialog with code 1001, and status 1 opens the OTP
     * dialog with code 1002. Both return false, and any other status returns true with no dialog.
     */
    private boolean checkOTPVerification() {
        int otpStat = WalletUtils.isOTPVerified();
        ShareHelper.debugLog(TAG, "checkOTPVerification == " + otpStat);
        if (otpStat == 2) {
            WalletDialogProvider.showMobileVerificationDialog(activity, null, 1001, true);
            return false;
        } else if (otpStat == 1) {
            WalletDialogProvider.showOTPVerificationDialog(activity, null, 1002, true);
            return false;
        }
        return true;
    }

    /**
     * With no arguments the field is left as it was, and with arguments but no key it becomes 0.
     */
    private void readArguments() {
        if (getArguments() != null) {
            chatReceipantUtid = getArguments().getLong("ext_chat_receipant_utid", 0);
        }
    }

    /**
     * Besides finding views, this resets the web view and both cards to GONE. A second call, as
     * after a successful 1098 reply, hides those sections until the next 1027 reply shows them
     * again.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        webView = (WebView) findViewById(R.id.webview);
        // Fully transparent ARGB, so the card behind shows through the web view.
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        historyCard = (CardView) findViewById(R.id.card_view_history);
        historyCard.setVisibility(View.GONE);
        paymentMethodsCard = (CardView) findViewById(R.id.card_view_payment_methods);
        paymentMethodsCard.setVisibility(View.GONE);

        firstHistoryLayout = (LinearLayout) findViewById(R.id.linear_first_history);
        secondHistoryLayout = (LinearLayout) findViewById(R.id.linear_second_history);
        firstMobileText = (TextView) findViewById(R.id.txt_mob_first);
        firstAmountText = (TextView) findViewById(R.id.txt_amount_first);
        firstStatusText = (TextView) findViewById(R.id.txt_status_first);
        secondMobileText = (TextView) findViewById(R.id.txt_mob_second);
        secondAmountText = (TextView) findViewById(R.id.txt_amount_second);
        secondStatusText = (TextView) findViewById(R.id.txt_status_second);
        paymentListView = (RecyclerView) findViewById(R.id.recycleview_payment_list);

        // Only the history card is clickable, and onClick handles only its id.
        historyCard.setOnClickListener(this);

        paymentListView.setNestedScrollingEnabled(false);
        paymentListView.setHasFixedSize(true);
        // A span count of 1 with HORIZONTAL orientation lays the payment methods out as a single
        // sideways-scrolling row.
        paymentListView.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false));

    }

    /**
     * Without a connection only a toast is shown and no request is sent. No 1027 reply then
     * arrives, so the cards stay hidden.
     */
    private void loadChatHeaderInfo() {

        if (!NetworkUtils.isConnectedToInternet(activity)) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        WalletRequests.makeChatHeaderInfoDetails(chatReceipantUtid);
    }

    /**
     * The order matters: the listener is registered before the request so the reply cannot be
     * missed. Arguments are read before loading because the request uses chatReceipantUtid, and
     * views exist before any reply tries to update them.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        readArguments();
        initViews();
        loadChatHeaderInfo();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity. The reference is cleared again in onDetach.
        this.activity = (Activity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_view_history:
                // Opens the account summary with tab 0 selected.
                WalletAccountSummaryActivity.startActivityWithTabSelect(activity, 0);

                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.debugLog(TAG, " onCreateView ");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_chat_screen_header_wallet, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onActivityCreated, so no replies reach this fragment
        // after it is destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The 1026 and 1098 handlers test for this null before posting UI work.
        activity = null;
    }

    /**
     * Local data events are ignored, and only server packets are handled.
     */
    @Override
    public void onLocalDataReceived(int actionID, Object data) {

    }

    /**
     * A missing success flag counts as failure. Any exception, such as a field of the wrong JSON
     * type, is logged and swallowed, which can leave a reply only partly applied.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {

            JSONObject jsonObject = packet.getJsonObject();
            int packetId = packet.getAction();
            boolean success = jsonObject.optBoolean(ApiKeys.SUCCESS_FLAG, false);
            switch (packetId) {
                // Cash wallet reply: its balance, limits and currency, plus an optional chat user,
                // are stored in cashWallet for the payment method adapter.
                case 1026:
                    if (success) {
                        if (jsonObject.has(ApiKeys.CASH_LIST)) {
                            JSONArray jsonArray = jsonObject.getJSONArray(ApiKeys.CASH_LIST);
                            if (jsonArray.length() > 0) {
                                // Only the first element of the CASH_LIST array is read. Missing numeric
                                // fields become 0 and a missing currency becomes an empty string.
                                JSONObject data = jsonArray.getJSONObject(0);
                                cashWallet = new CashWalletInfo();
                                cashWallet.setmMyCashBalance(data.optLong(ApiKeys.KEY_BALANCE));
                                cashWallet.setmMyCashLimit(data.optLong(ApiKeys.KEY_CASH_OUT_LIMIT));
                                cashWallet.setMinCashLimit(data.optLong(ApiKeys.MIN_CASH_OUT_LIMIT));
                                cashWallet.setmMyCashCurr(data.optString(ApiKeys.KEY_CURRENCY));
                                if (jsonObject.has(ApiKeys.CHAT_USER)) {
                                    JSONObject object = jsonObject.getJSONObject(ApiKeys.CHAT_USER);
                                    cashWallet.setChatForwardUtid(object.optLong("utId"));
                                    cashWallet.setChatForwardName(object.optString("nm"));
                                    cashWallet.setChatForwardProfileType(object.optInt("pType"));
                                }
                            }
                        }
                        // cashWallet is passed on even when CASH_LIST was absent or empty. In that case it
                        // is whatever the last filled reply left, or null.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter is created only in the 1027 branch. If this
                                    // reply is handled before it exists, the balance is not
                                    // applied here.
                                    if (paymentAdapter != null) {

                                        paymentAdapter.setCashWallet(cashWallet);

                                    }
                                }
                            });
                        }
                    }
                    break;

                // The message is shown whether or not the request succeeded, but only success
                // triggers a reload. An empty "mg" skips both, even on success.
                case 1098: {
                    final String message = jsonObject.optString("mg");
                    if (activity != null && !TextUtils.isEmpty(message)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the fragment may have been detached
                                // between posting and running.
                                if (activity != null) {
                                    try {
                                        // Fragment.getResources throws IllegalStateException when
                                        // the fragment is not attached. The dialog is then
                                        // skipped, but the reload below still runs.
                                        DialogUtils.showDialogWithSingleBtnNoTitle(activity, message, getResources().getString(R.string.ok), null, false);
                                    } catch (IllegalStateException ignored) {

                                    }
                                    if (success) {
                                        // Hides the cards and web view again before the new
                                        // request goes out.
                                        initViews();
                                        loadChatHeaderInfo();
                                    }
                                }
                            }
                        });
                    }
                }
                break;
                // Chat header info reply. Sections are filled only for the keys present, and a
                // missing key leaves that section as it was.
                case 1027:
                    if (success) {
                        infoText = jsonObject.optString("infTxt");
                        infoUrl = jsonObject.optString("url");
                        // For example, a reply with both a URL and text loads the URL, a reply
                        // with only text renders it as HTML, and a reply with neither hides the
                        // view.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(infoUrl)) {
                                    webView.loadUrl(infoUrl);
                                    webView.setVisibility(View.VISIBLE);
                                } else if (!TextUtils.isEmpty(infoText)) {
                                    // A null base URL renders the string as an inline HTML
                                    // document.
                                    webView.loadDataWithBaseURL(null, infoText, "text/html; charset=utf-8", "utf-8", null);
                                    webView.setVisibility(View.VISIBLE);
                                } else {
                                    webView.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (jsonObject.has("smry")) {
                            // If "smry" is not an array this throws, and the outer catch then
                            // skips the history, payment methods and final UI step.
                            JSONArray historiesArray = jsonObject.getJSONArray("smry");
                            final ArrayList<CashoutHistory> histories = new ArrayList<>();
                            if (historiesArray != null) {
                                for (int i = 0; i < historiesArray.length(); i++) {
                                    JSONObject history = historiesArray.getJSONObject(i);
                                    if (history != null) {
                                        histories.add(CashoutHistory.parseMyCashoutHistory(history));
                                    }
                                }
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every entry is parsed, but only indexes 0 and 1 are
                                    // displayed.
                                    if (histories.size() > 0) {
                                        historyCard.setVisibility(View.VISIBLE);
                                        firstHistoryLayout.setVisibility(View.VISIBLE);
                                        firstAmountText.setText(histories.get(0).getAmount() + "");
                                        firstMobileText.setText("" + histories.get(0).getMobileNo());
                                        // The "" + status form turns a null status into "null"
                                        // instead of throwing. "Approved" in any case shows the
                                        // entry's time as "MMM dd, yyyy" in gray. "PENDING" shows
                                        // the word in ringIDColor and clears allApproved, and any
                                        // other status such as "rejected" shows the word in gray.
                                        if (("" + histories.get(0).getStatus()).equalsIgnoreCase("approved")) {
                                            firstStatusText.setText(DateFormat.format("MMM dd, yyyy", new Date(histories.get(0).getTime())) + "");
                                            firstStatusText.setTextColor(App.getContext().getResources().getColor(R.color.gray));

                                        } else {
                                            firstStatusText.setText("" + histories.get(0).getStatus());

                                            if (("" + histories.get(0).getStatus()).equalsIgnoreCase("pending")) {
                                                allApproved = false;
                                                firstStatusText.setTextColor(App.getContext().getResources().getColor(R.color.ringIDColor));
                                            } else {
                                                firstStatusText.setTextColor(App.getContext().getResources().getColor(R.color.gray));
                                            }
                                        }
                                        // The second entry follows the same status rules as the
                                        // first.
                                        if (histories.size() > 1) {
                                            secondHistoryLayout.setVisibility(View.VISIBLE);
                                            secondAmountText.setText(histories.get(1).getAmount() + "");
                                            secondMobileText.setText("" + histories.get(1).getMobileNo());
                                            if (("" + histories.get(1).getStatus()).equalsIgnoreCase("approved")) {
                                                secondStatusText.setText(DateFormat.format("MMM dd, yyyy", new Date(histories.get(1).getTime())) + "");
                                                secondStatusText.setTextColor(App.getContext().getResources().getColor(R.color.gray));
                                            } else {
                                                secondStatusText.setText("" + histories.get(1).getStatus());
                                                if (("" + histories.get(1).getStatus()).equalsIgnoreCase("pending")) {
                                                    allApproved = false;
                                                    secondStatusText.setTextColor(App.getContext().getResources().getColor(R.color.ringIDColor));
                                                } else {
                                                    secondStatusText.setTextColor(App.getContext().getResources().getColor(R.color.gray));
                                                }
                                            }
                                        } else {
                                            // With exactly one entry the second row is hidden.
                                            secondHistoryLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // An empty "smry" array hides the whole history card.
                                        firstHistoryLayout.setVisibility(View.GONE);
                                        historyCard.setVisibility(View.GONE);
                                    }
                                }
                            });

                        }

                        if (jsonObject.has("cshOtMthdLst")) {
                            JSONObject methdObj = jsonObject.optJSONObject("cshOtMthdLst");
                            // Methods are read only when the nested object reports its own SUCCESS_FLAG
                            // success. Entries that parse to null are dropped.
                            if (methdObj != null && methdObj.optBoolean(ApiKeys.SUCCESS_FLAG, false) && methdObj.has("cashoutPaymentMethods")) {
                                JSONArray methodsArray = methdObj.getJSONArray("cashoutPaymentMethods");
                                if (methodsArray != null && methodsArray.length() > 0) {
                                    ArrayList<CashoutMethod> paymentMethods = new ArrayList<>();
                                    for (int i = 0; i < methodsArray.length(); i++) {
                                        // A non-object entry throws here, which aborts the rest of
                                        // the reply through the outer catch.
                                        CashoutMethod cashoutMethod = CashoutMethod.parse(methodsArray.getJSONObject(i));
                                        if (cashoutMethod != null) {
                                            paymentMethods.add(cashoutMethod);
                                        }
                                    }
                                    // The adapter is replaced only when at least one method
                                    // parsed, otherwise any earlier adapter stays.
                                    if (paymentMethods.size() > 0) {
                                        paymentAdapter = new PaymentMethodCardAdapter(activity, paymentMethods);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                paymentListView.setAdapter(paymentAdapter);
                                            }
                                        });
                                    }

                                }
                            }
                        }

                        // runOnUiThread runs at once on the UI thread and queues otherwise, so
                        // this step always runs after the history step above and sees any
                        // allApproved change it made.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Payment methods are hidden while any cashout is still pending
                                if (!allApproved) {
                                    paymentMethodsCard.setVisibility(View.GONE);

                                } else {
                                    if (paymentAdapter != null) {
                                        paymentMethodsCard.setVisibility(View.VISIBLE);
                                        // The wallet info request is sent only when the payment
                                        // methods card is shown.
                                        WalletRequests.sendWalletInfoRequest();
                                    } else {
                                        paymentMethodsCard.setVisibility(View.GONE);
                                    }
                                }
                                // Sent on every successful 1027 reply, whichever card state was
                                // chosen above.
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(4154, null);
                                try {
                                    // Scrolls to the bottom half a second later, after the
                                    // visibility changes above have had time to lay out. Failures
                                    // are ignored.
                                    scrollView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    }, 500);
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    }
                    break;
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Runs on every resume, so the verification dialogs reappear each time the user returns while
     * still unverified.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkOTPVerification();
    }


}
