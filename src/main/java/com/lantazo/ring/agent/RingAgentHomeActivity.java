/*
 * Shows the agent home screen and decides from the server's agent-status reply what the user sees
 * next. onCreate registers for action 509 and then sends one status request, whose returned id is
 * kept so the reply can be matched. While the request is pending, a progress bar and a 15-second
 * timer run. The first matching reply stops the timer and is parsed into an AgentStatus. Status 0
 * reveals the apply and vote cards; any other status replaces this screen with registration; a
 * failed reply hides all cards and may ask for an app update. onDestroy stops the timer and
 * unregisters the listener.
 */
package com.lantazo.ring.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.lantazo.ring.App;
import com.lantazo.ring.monetization.dto.ProductInfo;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import org.json.JSONObject;

public class RingAgentHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private ImageView backButton;
    public TextView titleView;

    private ImageView moreOptionIcon;
    private TextView saleDaysText;
    private TextView saleHoursText;
    private TextView saleMinsText;
    private TextView messageText;
    private LinearLayout timerLayout;
    private CardView applyCard, voteCard, alreadyAppliedCard;

    private ProgressBar progressBar;

    /**
     * Null until requestAgentStatus sends a request, so with no network it stays null and the
     * comparison in onReceivedMessage throws into the empty catch for every 509 packet.
     */
    private String pendingRequestId;
    /**
     * Set on the first matching reply and never reset, so later packets with the same id are
     * ignored.
     */
    private boolean responded = false;

    /**
     * Passed both to register and to unregister the listener, and 509 is checked again in
     * onReceivedMessage, so all three must agree.
     */
    private int[] actionIds = {509};
    private CountDownTimer countDownTimer;
    private AgentStatus agentStatus;

    public static void start(Activity activity) {
        ActivityHelper.startAnim(activity, new Intent(activity, RingAgentHomeActivity.class), 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the apply card and the already-applied card open the registration screen.
            case R.id.apply_for_agent:
                AgentRegistrationActivity.start(this);
                break;
            case R.id.already_appiled_for_agent:
                AgentRegistrationActivity.start(this);
                break;
            case R.id.vote_for_agent:
                AgentVoteActivity.startAddReferrerActivity(this);
                break;
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_idagent_main);

        // Registering before requestAgentStatus runs means a fast reply cannot arrive before a
        // listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initActionBar();
        initViews();
        requestAgentStatus();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer first so its callbacks do not touch views after the listener is gone.
        stopTimer();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.ringid_agent_text);

        moreOptionIcon = findViewById(R.id.walletMoreOptionIV);
        moreOptionIcon.setImageResource(2131232063);
        moreOptionIcon.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        progressBar = findViewById(R.id.agent_progres);
        timerLayout = findViewById(R.id.linear_agent_timer);
        saleDaysText = findViewById(R.id.agent_sale_days);
        saleHoursText = findViewById(R.id.agent_sale_hours);
        saleMinsText = findViewById(R.id.agent_sale_mins);
        alreadyAppliedCard = findViewById(R.id.already_appiled_for_agent);

        voteCard = findViewById(R.id.vote_for_agent);
        applyCard = findViewById(R.id.apply_for_agent);
        messageText = findViewById(R.id.msg_tv);

        voteCard.setOnClickListener(this);
        applyCard.setOnClickListener(this);
        alreadyAppliedCard.setOnClickListener(this);

        // Hides the progress bar after a timeout or once the connection is lost
        countDownTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    progressBar.setVisibility(View.GONE);
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

    }

    private void requestAgentStatus() {
        // With no network only a toast is shown. The bar stays hidden, the timer is not started,
        // and no request id is stored.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        countDownTimer.start();
        // The returned client packet id is what onReceivedMessage compares each reply against,
        // ignoring case.
        pendingRequestId = RequestSender.getRingStoreAgentStatus(AgentType.COUNTRYWIDE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLocalDataReceived(int taskId, Object response) {
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            // A reply is handled only when it is action 509, carries the pending request's id and
            // no earlier reply was handled.
            if (packet.getAction() == 509 && pendingRequestId.equalsIgnoreCase(packet.getClientPacketID()) && !responded) {
                // Set before parsing, so a reply that then throws still blocks any later
                // duplicate.
                responded = true;

                // stopTimer touches views, so it is posted to the main thread, because this
                // callback may run off it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopTimer();
                    }
                });

                // A missing success key makes getBoolean throw into the empty catch. The posted
                // stopTimer has already been queued, so the bar still hides, but no card changes.
                boolean success = jsonObject.getBoolean(ApiKeys.success);
                if (success) {

                    agentStatus = new AgentStatus();
                    // Only "sts" is required; every other field below uses an opt call with a
                    // default.
                    agentStatus.setStatus(jsonObject.getInt("sts"));
                    agentStatus.setMessage(jsonObject.optString("mg"));
                    agentStatus.setBodyMessage(jsonObject.optString("bdyMsg"));
                    agentStatus.setBannerImage(jsonObject.optString("bnrImg"));
                    agentStatus.setStatusDescription(jsonObject.optString("stsDesc"));
                    agentStatus.setCallerID(jsonObject.optLong("callerID"));
                    agentStatus.setReferrerCountMessage(jsonObject.optString("rfrCntMsg", ""));
                    agentStatus.setAgentSaleRemanningTime(jsonObject.optLong("agntSelTmOut"));
                    agentStatus.setVoterCountMessage(jsonObject.optString("vtrCntMsg", ""));
                    agentStatus.setCashAmount(jsonObject.optDouble("cashAmnt", 0D));
                    agentStatus.setSecurityBalance(jsonObject.optDouble("scrtyBlnc", 0D));

                    // Stores the referral way for other screens, 0 when the reply omits it.
                    PrefsManager.putInt("prefRefWay", jsonObject.optInt(ApiKeys.referralWay, 0));

                    // Product info is optional; without a "prdct" object, getProductInfo stays
                    // null.
                    JSONObject productObject = jsonObject.optJSONObject("prdct");
                    if (productObject != null) {
                        ProductInfo productInfo = new ProductInfo();
                        productInfo.setProductId(productObject.optInt(ApiKeys.productId));
                        productInfo.setProductPrice(productObject.optDouble(ApiKeys.productPrice));
                        agentStatus.setProductInfo(productInfo);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (agentStatus.getStatus() == 0) {
                                applyCard.setVisibility(View.VISIBLE);
                                voteCard.setVisibility(View.VISIBLE);
                                alreadyAppliedCard.setVisibility(View.GONE);

                            } else {
                                // Any non-zero status goes straight to registration without an
                                // animation, and finishing removes this screen from the back
                                // stack.
                                AgentRegistrationActivity.startWithOutAnim(RingAgentHomeActivity.this);
                                finish();
                            }
                        }
                    });
                } else {
                    // On failure all three cards are hidden, so only the message area remains.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyCard.setVisibility(View.GONE);
                            alreadyAppliedCard.setVisibility(View.GONE);
                            voteCard.setVisibility(View.GONE);
                        }
                    });
                    // Result code 404 prompts an app update with the localized message.
                    if (jsonObject.optInt("rc") == 404) {
                        AppUtils.showVersionUpdate(this, getString(R.string.update_required_for_further));
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Calls onFinish directly to hide the bar at once, then cancels so the timer's scheduled
     * onFinish does not run again later; the empty catch drops any failure.
     */
    private void stopTimer() {
        try {
            progressBar.setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
        } catch (Exception e) {
        }

    }
}
