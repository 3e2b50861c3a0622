/*
 * Shows an agent-registration screen for one AgentStatus passed in through the fragment arguments.
 * From that screen the user can pay for the registration product, pick a referrer, vote, open or
 * install the agent app, cash out, pay a security deposit or place a call. After onAttach has set
 * the host activity and optional listener, onCreate reads the status and onCreateView registers
 * for server packets and builds the UI. onDestroyView unregisters the packets and onDetach drops
 * the listener and stops the timer. A successful payment, request code 540 or a successful 528
 * packet asks the host, through AgentStatusListener, to reload the status; the host is expected to
 * replace this screen with the new state.
 */
package com.lantazo.ring.nrbagent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.AgentStatus;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.wallet.ReferrerSearchActivity;
import com.lantazo.wallet.cashout.PaymentMethodDialog;
import com.lantazo.wallet.cashout.PaymentMethodItem;
import com.lantazo.wallet.WalletUtils.PaymentType;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.payment.PaymentActivity;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.transaction.TransactionType;
import com.lantazo.walletgold.parser.LotteryUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONObject;

public class NrbInterviewFragment extends Fragment implements View.OnClickListener, PacketListener {

    /**
     * Set in onAttach by casting the context. The UI-thread posts, activity launches and dialogs
     * all go through it, so it must be set before initUI or a packet callback runs. It is not
     * cleared on detach.
     */
    private Activity activity;
    private TextView paymentMessageTv;
    /**
     * Non-null only when the host implements AgentStatusListener, and set back to null in
     * onDetach, so every caller checks it first.
     */
    private AgentStatusListener listener;
    private EditText referrerUidInput;
    /**
     * Created and started in initUI and stopped by cancelTimer from onDetach. Its only job is to
     * hide progressBar.
     */
    private CountDownTimer countDownTimer;
    private ConstraintLayout voteForAgentLayout;
    private LinearLayout downloadAgentAppLayout;
    private FrameLayout paymentMethodsLayout;
    private ConstraintLayout payLayout;
    private ConstraintLayout afterPaymentLayout;
    /**
     * Read from the arguments in onCreate. The pay-now, security-deposit and cashout paths read it
     * directly, so they need newInstance to have supplied a status.
     */
    private AgentStatus agentStatus;
    private TextView messageTv, referrerCountMsgTv, constraintMessageTv, balanceAmountTv, securityAmountTv;
    private ImageView promotionIv;
    private LinearLayout agentTimerLayout, buyProductLayout;
    private TextView agentSaleDaysTv, agentSaleHoursTv, agentSaleMinsTv;
    private Button payNowBtn, emergencyCallBtn, referrerListBtn;
    private String logTag = NrbInterviewFragment.class.getName();
    /**
     * The trimmed referrer text as it was when pay-now was pressed.
     */
    private String referrerUid;
    private ConstraintLayout cashoutLayout, securityDepositLayout, recommendationInviteLayout;
    /**
     * Non-null while a cashout dialog is open. showCashoutTypes uses it to block a second dialog,
     * and the dialog's dispose callback clears it.
     */
    private PaymentMethodDialog cashoutDialog;
    private ProgressBar progressBar;

    /**
     * Calls onFinish before cancel because cancel alone never runs onFinish, and onFinish is what
     * hides the progress bar. Any exception is dropped, so this can be called at any point in
     * teardown.
     */
    private void cancelTimer() {
        try {
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the two wallets offered for cashout: the cash balance as type 0 and the security
     * balance as type 3. Each amount is cast to long from the status. The security wallet's
     * minimum limit is set to its own balance, so a security balance of 500 also gets a minimum
     * limit of 500.
     */
    private ArrayList<PaymentMethodItem> buildWalletItems() {
        ArrayList<PaymentMethodItem> list = new ArrayList<>();

        PaymentMethodItem paymentMethodItem = new PaymentMethodItem();
        paymentMethodItem.setName(getString(R.string.balance_bn));
        paymentMethodItem.setType(0);
        CashWalletInfo cashWalletInfo = new CashWalletInfo();
        cashWalletInfo.setmMyCashBalance((long) agentStatus.getCashAmount());
        paymentMethodItem.setCashWallet(cashWalletInfo);

        list.add(paymentMethodItem);

        paymentMethodItem = new PaymentMethodItem();
        paymentMethodItem.setName(getString(R.string.security_bn));
        paymentMethodItem.setType(3);

        cashWalletInfo = new CashWalletInfo();
        cashWalletInfo.setmMyCashBalance((long) agentStatus.getSecurityBalance());
        cashWalletInfo.setMinCashLimit((long) agentStatus.getSecurityBalance());
        paymentMethodItem.setCashWallet(cashWalletInfo);

        list.add(paymentMethodItem);

        return list;
    }

    /**
     * Looks up every view and routes the clickable ones to onClick. It shows the vote and download
     * rows for statuses 1 to 3 and starts the progress timer. It needs activity and agentStatus to
     * be set already, so it runs from onCreateView.
     */
    private void initUI(View rootView) {

        payLayout = rootView.findViewById(R.id.pay_layout);
        voteForAgentLayout = rootView.findViewById(R.id.vote_for_agent);
        downloadAgentAppLayout = rootView.findViewById(R.id.linear_download_agentapp);
        paymentMethodsLayout = rootView.findViewById(R.id.payment_methods_layout);
        afterPaymentLayout = rootView.findViewById(R.id.after_payment_layout);
        referrerUidInput = rootView.findViewById(R.id.referrer_uid_et);
        paymentMessageTv = rootView.findViewById(R.id.payment_message_tv);
        messageTv = rootView.findViewById(R.id.message_tv);
        payNowBtn = rootView.findViewById(R.id.pay_now_btn);
        emergencyCallBtn = rootView.findViewById(R.id.emergency_call_btn);

        promotionIv = rootView.findViewById(R.id.promotion_iv);

        agentTimerLayout = rootView.findViewById(R.id.linear_agent_timer);
        agentSaleDaysTv = rootView.findViewById(R.id.agent_sale_days);
        agentSaleHoursTv = rootView.findViewById(R.id.agent_sale_hours);
        agentSaleMinsTv = rootView.findViewById(R.id.agent_sale_mins);

        referrerCountMsgTv = rootView.findViewById(R.id.referrer_count_msg_tv);
        constraintMessageTv = rootView.findViewById(R.id.constraint_message_tv);
        balanceAmountTv = rootView.findViewById(R.id.balance_amount_tv);
        securityAmountTv = rootView.findViewById(R.id.security_amount_tv);
        referrerListBtn = rootView.findViewById(R.id.referrer_list_btn);
        cashoutLayout = rootView.findViewById(R.id.cashout_layout);
        securityDepositLayout = rootView.findViewById(R.id.security_deposit_layout);
        buyProductLayout = rootView.findViewById(R.id.btn_buy_product);
        recommendationInviteLayout = rootView.findViewById(R.id.recommendation_invite_layout);

        referrerListBtn.setOnClickListener(this);
        cashoutLayout.setOnClickListener(this);
        securityDepositLayout.setOnClickListener(this);
        buyProductLayout.setOnClickListener(this);

        voteForAgentLayout.setOnClickListener(this);
        downloadAgentAppLayout.setOnClickListener(this);
        // Returning true consumes every touch event, including down and move, so the field never
        // takes focus or opens the keyboard. Only ACTION_UP starts the search, once per tap.
        referrerUidInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Opens the referrer search instead of allowing direct typing
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    Intent intent = new Intent(getActivity(), ReferrerSearchActivity.class);
                    intent.putExtra("USER_SEARCH_ONLY", true);
                    intent.putExtra("USER_SEARCH_ONLY_TITLE", getActivity().getResources().getString(R.string.add_referrer));
                    // Sends the current trimmed text as the starting search term, so reopening the
                    // search keeps the earlier choice.
                    intent.putExtra("MY_REFERRER_UTID_SEARCH", referrerUidInput.getText().toString().trim());

                    // Started through the host activity, not the fragment, so the result goes to
                    // the activity with this request code unchanged. It reaches this fragment's
                    // onActivityResult only if the host passes it on.
                    activity.startActivityForResult(intent, referrerSearchRequestCode);
                }
                return true;
            }
        });
        if (agentStatus != null) {

            int status = agentStatus.getStatus();
            // For any other status the two rows keep the visibility the layout gives them.
            if (status == 1 || status == 2 || status == 3) {
                voteForAgentLayout.setVisibility(View.VISIBLE);
                downloadAgentAppLayout.setVisibility(View.VISIBLE);
            }
        }
        payNowBtn.setOnClickListener(this);
        emergencyCallBtn.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.agent_progressbar);
        // Runs 15 s with a tick every 5 s; the first tick fires at start, then about 5 s and 10 s
        // in. If a tick finds no connection, it hides the progress bar and stops early. Otherwise
        // onFinish hides the bar at the end.
        countDownTimer = new CountDownTimer(15000, 5000) {

            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(activity)) {
                    setViewVisible(progressBar, false);
                    cancel();
                }
            }

            public void onFinish() {
                setViewVisible(progressBar, false);
            }
        }.start();

    }

    /**
     * Adds a payment-method picker for the status's product and price into payment_methods_layout.
     * On success the host reloads the status; a failure leaves the screen as it is.
     */
    private void startPayment() {
        PaymentMethodsFragment paymentMethodsFragment = PaymentMethodsFragment.createInstance(agentStatus.getProductInfo().getProductId(), PaymentPurpose.AGENT_REGISTRATION, PaymentType.COMMON_PRODUCT_PAYMENT, TransactionType.AGENT, agentStatus.getProductInfo().getProductPrice(), "",1, false);
        paymentMethodsFragment.setPaymentCompleteListenter(new PaymentCompleteListener() {
            @Override
            public void onSuccess(PaymentResult successResult) {
                if (listener != null) {
                    listener.onLoadAgentStatus();
                }
            }

            @Override
            public void onFailure(WalletException exception) {

            }
        });
        // The payment fragment goes into the payment_methods_layout container as this fragment's
        // child, so it goes (and stops listening) with this fragment when the host shows the
        // reloaded status.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.payment_methods_layout, paymentMethodsFragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * With no connection it only shows a toast and the referrer is not sent. Otherwise it sends
     * the referrer as an NRB agent referrer request.
     */
    private void addReferrer(String referrerUID) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            RequestSender.addRingAgentReferrer(referrerUID, AgentType.NRB);
        }
    }

    /**
     * Used both to start the referrer search and to match its result in onActivityResult.
     */
    public int referrerSearchRequestCode = 1015;

    /**
     * Shows the toast only when offline and does nothing when connected.
     */
    private void showNetworkWarning() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    public NrbInterviewFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the status in the arguments under "agent_status", the same key onCreate reads, so the
     * status is kept when the system re-creates the fragment.
     */
    public static NrbInterviewFragment newInstance(AgentStatus agentStatus) {
        NrbInterviewFragment fragment = new NrbInterviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("agent_status", agentStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts the change to the UI thread so the timer callbacks can call it. false gives GONE, not
     * INVISIBLE, so the view also gives up its space.
     */
    void setViewVisible(final View target, final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    target.setVisibility(View.VISIBLE);
                } else {
                    target.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == referrerSearchRequestCode) {
                if (data != null) {
                    Profile fndProfile;
                    fndProfile = (Profile) data.getSerializableExtra("USER_SEARCH_PROFILE");
                    if (fndProfile != null) {
                        // Keeps only the last max characters of the user identity. For example,
                        // "1234567890" with 4 displayable digits fills in "7890". The identity
                        // must be at least max characters long, or substring throws.
                        int max = ServerUrls.getDisplayableDigits();
                        String featuredUserId = fndProfile.getUserIdentity().substring(fndProfile.getUserIdentity().length() - max);
                        referrerUidInput.setText(featuredUserId);

                    }
                }
            } else if (requestCode == 540) {
                if (listener != null) {
                    listener.onLoadAgentStatus();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; a host that does not implement it gets no reload requests.
        if (context instanceof AgentStatusListener) {
            listener = (AgentStatusListener) context;
        }
        // The cast needs an Activity host; any other Context throws here.
        activity = (Activity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emergency_call_btn:
                // A call is placed only for a positive caller ID. Friends get the one-argument
                // overload and others the overload with an empty string. Any failure is dropped
                // silently.
                if (agentStatus != null) {
                    try {
                        if (agentStatus.getCallerID() > 0) {
                            if (UserHelper.getInstance(activity).isFriend(agentStatus.getCallerID())) {
                                CallStarter.startFriendCallActivity(agentStatus.getCallerID(), activity);
                            } else {
                                CallStarter.startFriendCallActivity(agentStatus.getCallerID(), "", activity);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
                break;
            // The payment fragment is added before the layouts swap so the revealed container
            // already holds it. The referrer is sent at the same time as payment starts, and only
            // when the field is not empty.
            case R.id.pay_now_btn:
                startPayment();
                referrerUid = referrerUidInput.getText().toString().trim();
                payLayout.setVisibility(View.GONE);
                paymentMethodsLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(referrerUid)) {
                    addReferrer(referrerUid);
                }
                AppUtils.hideKeyboardFromWindow(activity, view);
                break;
            case R.id.vote_for_agent:
                NrbAgentVoteActivity.startAddReferrerActivity(activity);
                break;
            case R.id.linear_download_agentapp:
                if (agentStatus != null) {
                    try {
                        // Opens the store page when the agent app is missing, otherwise launches
                        // it. The launch intent can be null for a package without a launcher
                        // entry, so that case does nothing.
                        if (!AppUtils.isAppInstalled(activity, "com.lantazo.ringagent")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lantazo.ringagent")));
                        } else {
                            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.lantazo.ringagent");
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    } catch (Exception ex) {
                        ShareHelper.printStackTrace(logTag, ex);
                    }
                }
                break;
            case R.id.referrer_list_btn:
                NrbVoterListActivity.start(activity);
                break;
            case R.id.cashout_layout:
                showCashoutTypes();
                break;
            case R.id.security_deposit_layout:
                // Shows a confirmation with the formatted product price. Only the right button
                // starts the payment activity, with the same product, purpose and price as
                // startPayment; the left one does nothing.
                String message = String.format(activity.getString(R.string.security_money_confirm_message), LotteryUtils.getFormattedAmount(agentStatus.getProductInfo().getProductPrice()));
                String title = activity.getString(R.string.security_money);
                DialogUtils.DoubleButtonListener listener1 = new DialogUtils.DoubleButtonListener() {
                    @Override
                    public void onLeftButtonClick(View v) {

                    }

                    @Override
                    public void onRightButtonClick(View v) {
                        PaymentActivity.startActivity(activity, agentStatus.getProductInfo().getProductId(), PaymentPurpose.AGENT_REGISTRATION, PaymentType.COMMON_PRODUCT_PAYMENT, TransactionType.AGENT, agentStatus.getProductInfo().getProductPrice(), "", 1);
                    }
                };
                DialogUtils.showDialogWithDoubleBtn(activity, title, message, activity.getString(R.string.cancel), activity.getString(R.string.pay_now), listener1, true);
                break;
            case R.id.btn_buy_product:
                NewMarketHomeActivity.startForMegaSale(activity, 0, false);
                break;
        }
    }

    /**
     * Registered in onCreateView and removed in onDestroyView with this same array. onReceivedMessage
     * acts only on 528.
     */
    private int[] actionCodes = {1067, 528};

    /**
     * A status of 1 triggers the offline toast as soon as the fragment is created. getStatus is
     * called on whatever is stored under the key, so the arguments must hold a status.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            agentStatus = (AgentStatus) getArguments().getSerializable("agent_status");

            if (agentStatus.getStatus() == 1) {
                showNetworkWarning();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nrb_interview, container, false);
        // Registered before initUI and removed in onDestroyView, so packets are handled only while
        // a view exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        cancelTimer();
    }

    @Override
    public void onLocalDataReceived(int actionType, Object data) {
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject rootObject;
        try {
            rootObject = packet.getJsonObject();
            if (packet.getAction() == 528) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppUtils.moveToFront(activity);
                        } catch (Exception ex) {
                            ShareHelper.printStackTrace(logTag, ex);
                        }
                    }
                });
                if (Boolean.valueOf(rootObject.optBoolean(ApiKeys.success))) {
                    if (listener != null) {
                        listener.onLoadAgentStatus();
                    }
                }
                final String message = rootObject.optString("mg");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        } catch (Exception e) {
            ShareHelper.errorLog(NrbInterviewFragment.class.getName(), " " + e.toString());
        }

    }

    /**
     * Rebuilds the wallet list on every call but opens a dialog only when none is showing. The
     * host must be an AppCompatActivity, because the cast happens here.
     */
    public void showCashoutTypes() {
        ArrayList<PaymentMethodItem> list = buildWalletItems();
        if (cashoutDialog == null) {
            cashoutDialog = PaymentMethodDialog.getDialog((AppCompatActivity) activity, new PaymentMethodDialog.DisposeListener() {
                @Override
                public void dispose() {
                    cashoutDialog = null;
                }
            }, list, getString(R.string.cashout_bn));
            cashoutDialog.show();
        }
    }

    /**
     * Implemented by the host activity, which reloads the agent status when asked. It is called
     * after a successful payment, after a RESULT_OK for request code 540 and after a successful
     * 528 packet.
     */
    public interface AgentStatusListener {
        void onLoadAgentStatus();
    }

}
