/*
 * Home screen of the NRB agent flow. onCreate registers for action 509, sets up the action bar,
 * the cards and a 15-second countdown that bounds the spinner, then requests the agent status and
 * keeps the returned client packet id. onReceivedMessage handles the matching reply: it stops the
 * countdown, then either shows the apply and vote cards or forwards to the registration screen and
 * closes. A failed reply hides all cards and, for code 404, asks for an app update. Card taps open
 * the vote or registration screens.
 */
package com.lantazo.ring.nrbagent;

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
import com.lantazo.ring.agent.AgentStatus;
import com.lantazo.ring.monetization.dto.ProductInfo;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import org.json.JSONObject;

public class RingNrbAgentHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private TextView minutesText;
    private ImageView backIcon;
    public TextView titleText;
    private ImageView moreOptionIcon;
    private CardView voteCard, applyCard, appliedCard;
    private TextView messageText;
    private TextView daysText, hoursText;
    private LinearLayout timerLayout;
    private AgentStatus agentInfo;
    private ProgressBar progressBar;
    /**
     * Set to true once a matching 509 reply has been taken, so later replies with the same id fail
     * the check; it is never reset, so one activity instance handles at most one reply.
     */
    private boolean requestPending = false;
    /**
     * Bounds how long the spinner shows when no reply arrives; built in initViews and started by
     * requestAgentStatus.
     */
    private CountDownTimer countDownTimer;
    /**
     * Client packet id returned by the status request and compared with incoming replies. It stays
     * null when the device was offline at start; equalsIgnoreCase on it then throws, and the empty
     * catch drops the packet.
     */
    private String pendingPacketId;
    private int[] actions = {509};
    private ImageView applyIcon;

    private void stopCountdown() {
        try {
            progressBar.setVisibility(View.GONE);
            if (countDownTimer != null) {
                // Calling onFinish directly hides the spinner just as a natural finish would, and
                // cancel then stops any further ticks.
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    private void requestAgentStatus() {
        // When offline, the method returns before the spinner shows, the timer starts or
        // pendingPacketId is set.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // countDownTimer is created in initViews, so onCreate must call initViews before this
        // method.
        countDownTimer.start();
        pendingPacketId = RequestSender.getRingStoreAgentStatus(AgentType.NRB);
    }

    private void initActionBar() {
        backIcon = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(R.string.ringid_nrb_agent_text);
        moreOptionIcon = (ImageView) findViewById(R.id.walletMoreOptionIV);
        moreOptionIcon.setImageResource(2131232063);
        moreOptionIcon.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.agent_progres);
        timerLayout = (LinearLayout) findViewById(R.id.linear_agent_timer);
        daysText = (TextView) findViewById(R.id.agent_sale_days);
        hoursText = (TextView) findViewById(R.id.agent_sale_hours);
        minutesText = (TextView) findViewById(R.id.agent_sale_mins);
        appliedCard = (CardView) findViewById(R.id.already_appiled_for_agent);
        voteCard = (CardView) findViewById(R.id.vote_for_agent);
        applyCard = (CardView) findViewById(R.id.apply_for_agent);
        applyIcon = (ImageView) findViewById(R.id.img_apply_for_agent);

        applyIcon.setImageResource(2131232760);

        messageText = (TextView) findViewById(R.id.msg_tv);

        voteCard.setOnClickListener(this);
        applyCard.setOnClickListener(this);
        appliedCard.setOnClickListener(this);
        // Runs 15 s with a tick every 5 s: the ticks near 5 s and 10 s check connectivity and, if
        // it is lost, hide the spinner and cancel; otherwise onFinish hides the spinner at 15 s.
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

    public static void start(Activity activity) {
        ActivityHelper.startAnim(activity, new Intent(activity, RingNrbAgentHomeActivity.class), 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.vote_for_agent:
                NrbAgentVoteActivity.startAddReferrerActivity(this);
                break;
            case R.id.apply_for_agent:
            // Both the apply card and the already-applied card open the registration screen.
            case R.id.already_appiled_for_agent:
                NrbAgentRegistrationActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_idagent_main);
        // The listener is registered before requestAgentStatus sends, so the reply cannot arrive
        // unheard.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        initActionBar();
        initViews();
        requestAgentStatus();
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped before unregistering, so a running timer is no longer ticking
        // after the activity goes away.
        stopCountdown();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jSon = packet.getJsonObject();
            switch (packet.getAction()) {
                case 509:
                    // only the first response to our own request is handled
                    if (pendingPacketId.equalsIgnoreCase(packet.getClientPacketID()) && !requestPending) {
                        // The flag is set before any parsing, so a parse exception further down
                        // still leaves this reply counted as handled.
                        requestPending = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopCountdown();
                            }
                        });
                        // getBoolean throws when success is missing; the catch then drops the
                        // reply, and the spinner has already been stopped by the Runnable posted
                        // above.
                        if (jSon.getBoolean(ApiKeys.success)) {
                            agentInfo = new AgentStatus();
                            // "sts" is read with getInt and is required; without it the exception
                            // skips all card updates, leaving the layout's initial visibility.
                            agentInfo.setStatus(jSon.getInt("sts"));
                            agentInfo.setMessage(jSon.optString("mg"));
                            agentInfo.setBodyMessage(jSon.optString("bdyMsg"));
                            agentInfo.setBannerImage(jSon.optString("bnrImg"));
                            agentInfo.setStatusDescription(jSon.optString("stsDesc"));
                            agentInfo.setCallerID(jSon.optLong("callerID"));
                            agentInfo.setReferrerCountMessage(jSon.optString("rfrCntMsg", ""));
                            agentInfo.setAgentSaleRemanningTime(jSon.optLong("agntSelTmOut"));
                            agentInfo.setVoterCountMessage(jSon.optString("vtrCntMsg", ""));
                            // Missing cash and security amounts default to 0.0.
                            agentInfo.setCashAmount(jSon.optDouble("cashAmnt", 0.0));
                            agentInfo.setSecurityBalance(jSon.optDouble("scrtyBlnc", 0.0));
                            // The referral way is saved to preferences, with 0 stored when the
                            // reply lacks it.
                            PrefsManager.putInt("prefRefWay", jSon.optInt(ApiKeys.referralWay, 0));
                            // Product data is optional; without "prdct" the status keeps no
                            // ProductInfo.
                            JSONObject jsonProduct = jSon.optJSONObject("prdct");
                            if (jsonProduct != null) {
                                ProductInfo product = new ProductInfo();
                                product.setProductId(jsonProduct.optInt(ApiKeys.productId));
                                product.setProductPrice(jsonProduct.optDouble(ApiKeys.price));
                                agentInfo.setProductInfo(product);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Status 0 shows the apply and vote cards and hides the
                                    // applied card; any other status opens the registration screen
                                    // without animation and finishes this one, so going back does
                                    // not return here.
                                    if (agentInfo.getStatus() == 0) {
                                        applyCard.setVisibility(View.VISIBLE);
                                        voteCard.setVisibility(View.VISIBLE);
                                        appliedCard.setVisibility(View.GONE);
                                    } else {
                                        NrbAgentRegistrationActivity.startWithOutAnim(RingNrbAgentHomeActivity.this);
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // A failed reply hides all three cards, leaving only the action bar.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyCard.setVisibility(View.GONE);
                                    appliedCard.setVisibility(View.GONE);
                                    voteCard.setVisibility(View.GONE);
                                }
                            });
                            // Here, outside any Runnable, "this" is the activity itself and serves
                            // as the context for the update prompt.
                            if (jSon.optInt("rc") == 404) {
                                AppUtils.showVersionUpdate(this, getString(R.string.update_required_for_further));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }
}
