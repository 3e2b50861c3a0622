/*
 * Shows a user's agent-registration state from the AgentStatus passed in its arguments and offers
 * the matching actions: paying the registration fee in an embedded payment list, naming a
 * referrer, cashing out, paying a security deposit, calling, voting and opening the agent app. The
 * host activity is captured in onAttach. onCreate registers for server packets and reads the
 * status. onCreateView binds the views and starts a timer that hides the progress bar. Reloading
 * the status is left to the host through AgentStatusListener, which is called after a successful
 * payment, on result code 540 and on a successful action 528 packet. onDestroyView unregisters the
 * packet listener, and onDetach drops the host listener and stops the timer.
 */
package com.lantazo.ring.agent;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.ReferrerSearchActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.cashout.PaymentMethodDialog;
import com.lantazo.wallet.cashout.PaymentMethodItem;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.payment.PaymentActivity;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.transaction.TransactionType;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.voicecall.CallStarter;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles every clickable view through one onClick switch and receives server packets as a
 * PacketListener. The host only gets reload requests if it implements AgentStatusListener.
 */
public class AgentFragment extends Fragment implements View.OnClickListener, PacketListener {

    private String TAG = AgentFragment.class.getName();
    private Activity mActivity;
    /**
     * Created and started in initUI each time the view is built, and stopped in onDetach.
     */
    private CountDownTimer countDownTimer;
    private TextView agentSaleDaysTv, agentSaleHoursTv, agentSaleMinsTv, referrerCountMsgTv, constraintMessageTv, balanceAmountTv, securityAmountTv;
    private EditText referrerUidEditText;
    private FrameLayout paymentMethodsLayout;
    private Button payNowBtn, emergencyCallBtn, referrerListBtn;
    private ConstraintLayout payLayout, afterPaymentLayout, voteForAgentLayout, cashoutLayout, securityDepositLayout, recommendationInviteLayout;
    private LinearLayout agentTimerLayout, buyProductLayout, downloadAgentLayout;
    private ImageView promotionIv;
    private String referrerUid;
    // server actions this fragment listens for
    private int[] actionCodes = new int[]{1067, 528};
    private AgentStatus agentStatus;
    /**
     * Non-null only while a cashout dialog is open. Its dispose callback resets it to null, which
     * keeps showCashoutTypes from stacking a second dialog.
     */
    private PaymentMethodDialog cashoutDialog;
    private AgentStatusListener statusListener;
    /**
     * Sent through the activity's startActivityForResult, so the result reaches this fragment's
     * onActivityResult only if the host activity passes it on.
     */
    public int referrerSearchRequestCode = 1015;
    private ProgressBar progressBar;
    private TextView messageTv, paymentMessageTv;

    /**
     * The status travels as a Serializable under "agent_status" and is read back under the same
     * key in onCreate.
     */
    public static AgentFragment newInstance(AgentStatus agentStatus) {
        AgentFragment fragment = new AgentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("agent_status", agentStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onFinish is called by hand first so the progress bar is hidden at once; cancel then stops
     * any later tick. Any exception is swallowed.
     */
    private void stopTimer() {
        try {
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a fresh two-entry list on each call: the cash balance as type 0, then the security
     * balance as type 3 with the dialing code shown. The (long) casts drop any fractional part, so
     * for floating-point amounts 99.9 becomes 99.
     */
    private ArrayList<PaymentMethodItem> buildCashoutItems() {
        ArrayList<PaymentMethodItem> items = new ArrayList<>();

        PaymentMethodItem item1 = new PaymentMethodItem();
        item1.setName(getString(R.string.balance_bn));
        item1.setType(0);
        CashWalletInfo cashWalletInfo1 = new CashWalletInfo();
        cashWalletInfo1.setmMyCashBalance((long) agentStatus.getCashAmount());
        item1.setCashWallet(cashWalletInfo1);
        item1.setShowDialingCode(false);

        items.add(item1);

        PaymentMethodItem item2 = new PaymentMethodItem();
        item2.setName(getString(R.string.security_bn));
        item2.setType(3);
        item2.setShowDialingCode(true);

        CashWalletInfo cashWalletInfo2 = new CashWalletInfo();
        cashWalletInfo2.setmMyCashBalance((long) agentStatus.getSecurityBalance());
        // The minimum limit is set to the same value as the balance, so a security balance of 500
        // gives both a balance and a limit of 500.
        cashWalletInfo2.setMinCashLimit((long) agentStatus.getSecurityBalance());
        item2.setCashWallet(cashWalletInfo2);

        items.add(item2);

        return items;
    }

    /**
     * Must run before any click can arrive, because onClick and the touch listener use the fields
     * bound here.
     */
    private void initUI(View rootView) {
        payLayout = rootView.findViewById(R.id.pay_layout);
        voteForAgentLayout = rootView.findViewById(R.id.vote_for_agent);
        downloadAgentLayout = rootView.findViewById(R.id.linear_download_agentapp);
        paymentMethodsLayout = rootView.findViewById(R.id.payment_methods_layout);
        afterPaymentLayout = rootView.findViewById(R.id.after_payment_layout);
        referrerUidEditText = rootView.findViewById(R.id.referrer_uid_et);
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
        downloadAgentLayout.setOnClickListener(this);

        // Returns true for every event, so the field itself never handles touches. On each finger
        // lift it opens the referrer search prefilled with the current text, and the text is then
        // set only from the search result.
        referrerUidEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    Intent intent = new Intent(getActivity(), ReferrerSearchActivity.class);
                    intent.putExtra("USER_SEARCH_ONLY", true);
                    intent.putExtra("USER_SEARCH_ONLY_TITLE", getActivity().getResources().getString(R.string.add_referrer));
                    intent.putExtra("MY_REFERRER_UTID_SEARCH", referrerUidEditText.getText().toString().trim());
                    mActivity.startActivityForResult(intent, referrerSearchRequestCode);
                }

                return true;
            }
        });

        // agentStatus is null when no arguments were supplied. In that case the vote and download
        // entries keep their layout visibility.
        if (agentStatus != null) {
            int status = agentStatus.getStatus();
            if (status == 1 || status == 2 || status == 3) {
                voteForAgentLayout.setVisibility(View.VISIBLE);
                downloadAgentLayout.setVisibility(View.VISIBLE);
            }
        }
        payNowBtn.setOnClickListener(this);
        emergencyCallBtn.setOnClickListener(this);
        progressBar = rootView.findViewById(R.id.agent_progressbar);
        // Runs for 15 s with a tick every 5 s. Each tick hides the bar and cancels the timer if
        // there is no connection, which also skips onFinish. Otherwise onFinish hides the bar at
        // the 15 s mark.
        countDownTimer = new CountDownTimer(15000L, 5000L) {
            @Override
            public void onTick(long l) {
                if (!NetworkUtils.isConnectedToInternet(mActivity)) {
                    setViewVisibility(progressBar, false);
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                setViewVisibility(progressBar, false);
            }
        };
        countDownTimer.start();
    }

    /**
     * Embeds the payment method list in payment_methods_layout for the registration product,
     * quantity 1. A successful payment asks the host to reload the agent status; failures are
     * ignored here. The list is this fragment's child, so it goes (and stops listening) with this
     * fragment when the host shows the reloaded status.
     */
    private void startPayment() {
        PaymentMethodsFragment fragment = PaymentMethodsFragment.createInstance(
                agentStatus.getProductInfo().getProductId(),
                PaymentPurpose.AGENT_REGISTRATION,
                WalletUtils.PaymentType.COMMON_PRODUCT_PAYMENT,
                TransactionType.AGENT,
                agentStatus.getProductInfo().getProductPrice(),
                "",
                1,
                false);
        fragment.setPaymentCompleteListenter(new PaymentCompleteListener() {
            @Override
            public void onSuccess(PaymentResult data) {
                if (statusListener != null) {
                    statusListener.onLoadAgentStatus();
                }
            }

            @Override
            public void onFailure(WalletException exception) {

            }
        });
        // The child manager ties the payment list to this fragment's lifetime.
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of it not being restored.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.payment_methods_layout, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Sends the referrer with the COUNTRYWIDE agent type. When offline it only shows a toast and
     * drops the referrer without retrying.
     */
    private void submitReferrer(String referrerUid) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestSender.addRingAgentReferrer(referrerUid, AgentType.COUNTRYWIDE);
    }

    /**
     * Always posts to the UI thread, so it can be called from any thread. It needs mActivity to be
     * set, and it stays set even after onDetach.
     */
    void setViewVisibility(final View view, final boolean mVisibility) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVisibility) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Acts only on RESULT_OK. Any other request code with RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == referrerSearchRequestCode) {
                if (data != null) {
                    Profile profileFriend = (Profile) data.getSerializableExtra("USER_SEARCH_PROFILE");
                    if (profileFriend != null) {
                        int digits = ServerUrls.getDisplayableDigits();
                        // Keeps only the last getDisplayableDigits characters of the identity, so
                        // "1234567890" with 6 digits gives "567890". The identity must be at least
                        // that long, or substring throws.
                        String uid = profileFriend.getUserIdentity().substring(profileFriend.getUserIdentity().length() - digits);
                        referrerUidEditText.setText(uid);
                    }
                }
            } else if (requestCode == 540) {
                if (statusListener != null) {
                    statusListener.onLoadAgentStatus();
                }
            }
        }
    }

    /**
     * Shows the toast only when there is no connection.
     */
    private void showNetworkError() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLocalDataReceived(int messageType, Object data) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only if the host implements the interface, so reloads silently do
        // nothing otherwise. The Activity cast throws if the context is not an Activity.
        if (context instanceof AgentStatusListener) {
            statusListener = (AgentStatusListener) context;
        }
        mActivity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_now_btn: {
                // The payment list is added before the referrer is read. The referrer is sent only
                // when the field is non-empty, right away and whatever the payment outcome.
                startPayment();
                referrerUid = referrerUidEditText.getText().toString().trim();
                payLayout.setVisibility(View.GONE);
                paymentMethodsLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(referrerUid))
                    submitReferrer(referrerUid);

                AppUtils.hideKeyboardFromWindow(mActivity, v);
                break;
            }
            case R.id.emergency_call_btn: {
                try {
                    // Calls only for a positive caller ID. Friends and non-friends use different
                    // CallStarter overloads, and any failure is swallowed.
                    if (agentStatus != null && agentStatus.getCallerID() > 0) {
                        if (UserHelper.getInstance(mActivity).isFriend(agentStatus.getCallerID())) {
                            CallStarter.startFriendCallActivity(agentStatus.getCallerID(), mActivity);
                        } else {
                            CallStarter.startFriendCallActivity(agentStatus.getCallerID(), "", mActivity);

                        }
                    }
                } catch (Exception e) {

                }
                break;
            }
            case R.id.referrer_list_btn: {
                VoterListActivity.start(mActivity);
                break;
            }
            case R.id.linear_download_agentapp: {
                if (agentStatus != null) {
                    try {
                        // Opens the agent app when it is installed. Otherwise it opens its store
                        // page through ACTION_VIEW, and an exception, such as no app handling the
                        // link, is logged.
                        if (AppUtils.isAppInstalled(mActivity, "com.lantazo.ringagent")) {
                            Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage("com.lantazo.ringagent");
                            if (launchIntent != null) {
                                startActivity(launchIntent);//null pointer check in case package name was not found
                            }
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lantazo.ringagent")));
                        }
                    } catch (Exception ex) {
                        ShareHelper.printStackTrace(TAG, ex);
                    }
                }
                break;
            }
            case R.id.cashout_layout: {
                showCashoutTypes();
                break;
            }
            case R.id.btn_buy_product: {
                NewMarketHomeActivity.startForMegaSale(mActivity, 0L, false);
                break;
            }
            case R.id.security_deposit_layout: {
                // Asks for confirmation with the formatted product price. In the dialog the left
                // button is cancel and does nothing, while the right button is pay now and starts
                // PaymentActivity for the same product, purpose and amount that startPayment uses.
                final String msg = String.format(mActivity.getString(R.string.security_money_confirm_message), LotteryUtils.getFormattedAmount(agentStatus.getProductInfo().getProductPrice()));
                final String title = mActivity.getString(R.string.security_money);
                DialogUtils.DoubleButtonListener dialogListener = new DialogUtils.DoubleButtonListener() {

                    @Override
                    public void onRightButtonClick(View view) {
                        PaymentActivity.startActivity(mActivity, agentStatus.getProductInfo().getProductId(),
                                PaymentPurpose.AGENT_REGISTRATION,
                                WalletUtils.PaymentType.COMMON_PRODUCT_PAYMENT,
                                TransactionType.AGENT,
                                agentStatus.getProductInfo().getProductPrice(), "", 1);
                    }

                    @Override
                    public void onLeftButtonClick(View view) {

                    }
                };
                DialogUtils.showDialogWithDoubleBtn(mActivity, title, msg, mActivity.getString(R.string.cancel), mActivity.getString(R.string.pay_now), dialogListener, true);
                break;
            }
            case R.id.vote_for_agent: {
                AgentVoteActivity.startAddReferrerActivity(mActivity);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and is paired with the removal in onDestroyView.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        if (getArguments() != null) {
            agentStatus = (AgentStatus) getArguments().getSerializable("agent_status");
            // For status 1 this only warns when the device is offline.
            if (agentStatus.getStatus() == 1) {
                showNetworkError();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interview, container, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super keeps packets from being handled once the view is being torn
        // down.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops late payment callbacks or packets from reaching a detached
        // host. stopTimer also hides the progress bar.
        statusListener = null;
        stopTimer();
    }

    /**
     * Only action 528 is acted on. It brings the host to the front, asks for a status reload when
     * "success" is true, and shows any non-empty "mg" text as a toast. Any exception, such as a
     * null JSON object, is logged.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            if (packet.getAction() == 528) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppUtils.moveToFront(mActivity);
                        } catch (Exception ex) {
                            ShareHelper.printStackTrace(TAG, ex);
                        }
                    }
                });
                // optBoolean gives false when the key is missing, so no reload happens.
                if (jsonObject.optBoolean(ApiKeys.success) && statusListener != null) {
                    statusListener.onLoadAgentStatus();
                }
                // optString gives an empty result for a missing key, and the toast is then
                // skipped.
                final String message = jsonObject.optString("mg");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.errorLog(AgentFragment.class.getName(), " " + e.toString());
        }
    }

    /**
     * Opens the dialog only when none is showing, and a repeat tap while one is open does nothing.
     * The cast requires the host to be an AppCompatActivity.
     */
    public void showCashoutTypes() {
        final ArrayList<PaymentMethodItem> cashoutItemList = buildCashoutItems();

        if (cashoutDialog == null) {
            cashoutDialog = PaymentMethodDialog.getDialog((AppCompatActivity) mActivity, new PaymentMethodDialog.DisposeListener() {
                @Override
                public void dispose() {
                    cashoutDialog = null;
                }
            }, cashoutItemList, getString(R.string.cashout_bn));
            cashoutDialog.show();
        }
    }

    /**
     * Implemented by the host activity so it can fetch a new status, as described for onAttach.
     */
    public interface AgentStatusListener {
        void onLoadAgentStatus();
    }
}
