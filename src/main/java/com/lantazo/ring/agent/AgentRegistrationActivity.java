package com.lantazo.ring.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ring.App;
import com.lantazo.ring.monetization.dto.ProductInfo;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.CircleImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import org.json.JSONObject;

/**
 * Runs the registration flow for AgentType.COUNTRYWIDE. It asks the server for the agent status,
 * shows the fragment that matches it (AgentRegistrationFragment for status 0, AgentFragment for 1
 * to 5) and redraws the three-step header. Server replies arrive through PacketListener, so every
 * UI change is posted with runOnUiThread.
 */
public class AgentRegistrationActivity extends LocalizedActivity implements View.OnClickListener, PacketListener,
        AgentRegistrationFragment.ProgressListener, AgentFragment.AgentStatusListener {
    
    private ImageView backButton;
    public TextView titleView;
    public TextView cancelView;
    private TextView firstStepDescription;
    private TextView secondStepDescription;
    private TextView thirdStepDescription;
    private TextView firstStepTitle;
    private TextView secondStepTitle;
    private TextView thirdStepTitle;

    private ImageView firstStepSelector;
    private ImageView secondStepSelector;
    private ImageView thirdStepSelector;
    private ImageView paymentPendingIcon;

    private ProgressBar progressBar; //loading

    private CircleImageView firstStepImage;
    private CircleImageView secondStepImage;
    private CircleImageView thirdStepImage;
    private LinearLayout progressSection;

    private AgentRegistrationFragment statusFragment;
    private AgentFragment currentFragment;
    private CountDownTimer timeoutTimer;

    /**
     * The same array must be passed to addActionReceiveListener and to
     * removeActionReceiveListener. onReceivedMessage only reacts to 508, 509 and 517.
     */
    private int[] statusCodes = new int[]{509, 508, 510, 517};

    /**
     * The timer starts before the request is sent, so the spinner is hidden after 15 seconds even
     * if no reply ever comes.
     */
    private void requestStatus() {
        timeoutTimer.start();
        setViewVisible(progressBar, true);
        RequestSender.getRingStoreAgentStatus(AgentType.COUNTRYWIDE);
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.agent_apply_title));
    }


    private void initViews() {
        firstStepDescription = findViewById(R.id.text_view_one);
        secondStepDescription = findViewById(R.id.text_view_two);
        thirdStepDescription = findViewById(R.id.text_view_three);
        firstStepSelector = findViewById(R.id.img_view_first_item_selector);
        secondStepSelector = findViewById(R.id.img_view_second_item_selector);
        thirdStepSelector = findViewById(R.id.img_view_third_item_selector);
        paymentPendingIcon = findViewById(R.id.img_view_payment_pending_symbol);
        progressSection = findViewById(R.id.linear_progress_section);
        firstStepImage = findViewById(R.id.circleview_image_first);
        secondStepImage = findViewById(R.id.circleview_image_second);
        thirdStepImage = findViewById(R.id.circleview_image_third);
        firstStepTitle = findViewById(R.id.text_view_first);
        secondStepTitle = findViewById(R.id.text_view_second);
        thirdStepTitle = findViewById(R.id.text_view_third);
        progressBar = findViewById(R.id.agent_progressbar);
        cancelView = findViewById(R.id.txt_view_cancel);
        cancelView.setOnClickListener(this);

        // Each 5-second tick checks the connection. If it is lost, the tick hides the spinner,
        // resets the status fragment's sequence and cancels the timer, so onFinish does not run.
        timeoutTimer = new CountDownTimer(15000, 5000) {                         // 15 sec total time and interval 5 sec.
            @Override
            public void onTick(long l) {
                if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    setViewVisible(progressBar, false);
                    if (statusFragment != null) {
                        statusFragment.resetSequence();
                    }
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This only hides the spinner. Nothing is retried when no reply arrives within the
                // 15 seconds.
                setViewVisible(progressBar, false);
            }
        };
    }


    /**
     * Without a connection it only shows a toast and returns, so neither the spinner nor the timer
     * is started.
     */
    private void cancelRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        setViewVisible(progressBar, true);
        timeoutTimer.start();
        RequestSender.getCancelAgentRequest(AgentType.COUNTRYWIDE);
    }

    /**
     * The status value picks the header layout. 0 marks the first step as current, 1 to 3 mark the
     * first step done and the second current, 4 leaves the third step pending and 5 marks all
     * three steps done. Any other value changes nothing. Each branch sets only the views it names,
     * and the rest keep whatever an earlier call left.
     */
    private void updateStepUi(int step) {

        if (step == 0) {
            progressSection.setVisibility(View.VISIBLE);
            firstStepTitle.setTextColor(ContextCompat.getColor(this, R.color.ringIDColor));
            secondStepTitle.setTextColor(ContextCompat.getColor(this, R.color.rng_gray_less));
            firstStepSelector.setVisibility(View.VISIBLE);
            secondStepSelector.setVisibility(View.INVISIBLE);
            thirdStepSelector.setVisibility(View.INVISIBLE);
            firstStepImage.setImageResource(R.color.ringIDColor);
            secondStepImage.setImageResource(R.color.rng_gray_less);
            paymentPendingIcon.setVisibility(View.GONE);
            firstStepDescription.setVisibility(View.VISIBLE);
            secondStepDescription.setVisibility(View.VISIBLE);
            thirdStepDescription.setVisibility(View.VISIBLE);
        } else if (step == 1 || step == 2 || step == 3) {
            progressSection.setVisibility(View.VISIBLE);
            firstStepTitle.setTextColor(ContextCompat.getColor(this, R.color.rng_transparent));
            secondStepTitle.setTextColor(ContextCompat.getColor(this, R.color.ringIDColor));
            firstStepSelector.setVisibility(View.INVISIBLE);
            secondStepSelector.setVisibility(View.VISIBLE);
            thirdStepSelector.setVisibility(View.INVISIBLE);
            firstStepImage.setImageResource(2131233251);
            firstStepDescription.setVisibility(View.GONE);
            // Steps 1 to 3 share the layout above and differ only here. Step 2 adds the
            // payment-pending icon, and step 3 marks the second step done and hides its
            // description.
            if (step == 1) {
                secondStepImage.setImageResource(R.color.ringIDColor);
            } else if (step == 2) {
                secondStepImage.setImageResource(R.color.ringIDColor);
                paymentPendingIcon.setVisibility(View.VISIBLE);
            } else if (step == 3) {
                paymentPendingIcon.setVisibility(View.GONE);
                secondStepImage.setImageResource(2131233251);
                secondStepDescription.setVisibility(View.GONE);
            }
        } else if (step == 4) {
            progressSection.setVisibility(View.VISIBLE);
            firstStepImage.setImageResource(2131233251);
            secondStepImage.setImageResource(2131233251);
            firstStepSelector.setVisibility(View.INVISIBLE);
            secondStepSelector.setVisibility(View.VISIBLE);
            thirdStepSelector.setVisibility(View.INVISIBLE);
            thirdStepImage.setImageResource(R.color.rng_gray_less);
            firstStepDescription.setVisibility(View.GONE);
            secondStepDescription.setVisibility(View.GONE);
            thirdStepDescription.setVisibility(View.VISIBLE);
            firstStepTitle.setTextColor(ContextCompat.getColor(this, R.color.rng_transparent));
            secondStepTitle.setTextColor(ContextCompat.getColor(this, R.color.ringIDColor));
            thirdStepTitle.setTextColor(ContextCompat.getColor(this, R.color.rng_gray_less));
        } else if (step == 5) {
            progressSection.setVisibility(View.VISIBLE);
            firstStepImage.setImageResource(2131233251);
            secondStepImage.setImageResource(2131233251);
            thirdStepImage.setImageResource(2131233251);
            firstStepDescription.setVisibility(View.GONE);
            secondStepDescription.setVisibility(View.GONE);
            thirdStepDescription.setVisibility(View.GONE);
            firstStepSelector.setVisibility(View.INVISIBLE);
            secondStepSelector.setVisibility(View.INVISIBLE);
            thirdStepSelector.setVisibility(View.VISIBLE);
            firstStepTitle.setTextColor(ContextCompat.getColor(this, R.color.rng_transparent));
            secondStepTitle.setTextColor(ContextCompat.getColor(this, R.color.rng_transparent));
            thirdStepTitle.setTextColor(ContextCompat.getColor(this, R.color.ringIDColor));
        }
    }

    /**
     * This is called from onReceivedMessage, so the work is posted to the UI thread. Status 0
     * shows AgentRegistrationFragment. Statuses 1 to 5 show AgentFragment, which is kept in
     * currentFragment so onActivityResult can forward to it. Any other status leaves the
     * transaction uncommitted.
     */
    private void showStatusFragment(AgentStatus agentStatus) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    updateStepUi(agentStatus.getStatus());
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                    switch (agentStatus.getStatus()) {
                        case 0:
                            statusFragment = AgentRegistrationFragment.newInstance(agentStatus);
                            transaction.replace(R.id.root_container, statusFragment);
                            cancelView.setVisibility(View.GONE);
                            transaction.commit();
                            break;
                        case 1:
                        case 2:
                        case 3:
                            currentFragment = AgentFragment.newInstance(agentStatus);
                            transaction.replace(R.id.root_container, currentFragment);
                            cancelView.setVisibility(View.GONE);
                            transaction.commit();
                            break;
                        case 4:
                        case 5:
                            cancelView.setVisibility(View.GONE);
                            currentFragment = AgentFragment.newInstance(agentStatus);
                            transaction.replace(R.id.root_container, currentFragment);
                            cancelView.setVisibility(View.GONE);
                            transaction.commit();
                            break;
                    }
                } catch (IllegalStateException ignored) {

                } catch (NullPointerException ignored) {

                }
            }
        });
    }

    /**
     * Opens with a right-to-left transition. startWithOutAnim opens the same screen with no
     * transition.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AgentRegistrationActivity.class);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    public static void startWithOutAnim(Activity activity) {
        Intent intent = new Intent(activity, AgentRegistrationActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Safe to call from any thread because the change is posted to the UI thread. Hiding uses
     * GONE, so the view takes no space in the layout.
     */
    void setViewVisible(final View view, final boolean visible) {
        AgentRegistrationActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the last AgentFragment shown, never to
        // AgentRegistrationFragment.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
            // ok_btn closes the screen the same way the back arrow does.
            case R.id.ok_btn:
                finish();
                break;
            // A tap on root_container only hides the keyboard.
            case R.id.root_container:
                AppUtils.hideKeyboardFromWindow(this, view);
                break;
            case R.id.txt_view_cancel:
                // Only the right-hand dialog button sends the cancel request. The left one just
                // closes the dialog.
                DialogUtils.DoubleButtonListener listener = new DialogUtils.DoubleButtonListener() {
                    @Override
                    public void onRightButtonClick(View view) {
                        cancelRequest();
                    }

                    @Override
                    public void onLeftButtonClick(View view) {
                    }
                };
                DialogUtils.showDialogWithDoubleBtn(AgentRegistrationActivity.this, AgentRegistrationActivity.this.getResources().getString(R.string.cancel_request_title), AgentRegistrationActivity.this.getResources().getString(R.string.cancel_request_agent), AgentRegistrationActivity.this.getResources().getString(R.string.cancel), App.getContext().getResources().getString(R.string.yes), listener, true).show();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_registration);
        // The listener is registered before requestStatus runs, so the first status reply cannot
        // be missed. initViews must also run before requestStatus, because that method uses
        // timeoutTimer and progressBar.
        PacketQueueProcessor.getInstance().addActionReceiveListener(statusCodes, this);
        initActionBar();
        initViews();
        requestStatus();
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same array used in onCreate, so the processor stops delivering
        // packets to this destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(statusCodes, this);
        super.onDestroy();
    }

    /**
     * Called by AgentFragment when it needs the status loaded again.
     */
    @Override
    public void onLoadAgentStatus() {
        requestStatus();
    }

    @Override
    public void onLocalDataReceived(int actionID, Object success) {
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Every exception is swallowed, including the JSONException thrown by getBoolean when the
        // success key is missing. The reply is then ignored.
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                // A 508 reply stops the timer and hides the spinner. On success, a fresh status
                // request is sent and the status in this reply is shown at once. The later 509
                // reply replaces it. sts defaults to 1 when absent.
                case 508:
                    timeoutTimer.cancel();
                    setViewVisible(progressBar, false);
                    final String message = jsonObject.optString("mg");
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        requestStatus();
                        AgentStatus agentStatus = new AgentStatus();
                        agentStatus.setStatus(jsonObject.optInt("sts", 1));
                        agentStatus.setMessage(jsonObject.optString("mg"));
                        agentStatus.setBodyMessage(jsonObject.optString("bdyMsg"));
                        agentStatus.setBannerImage(jsonObject.optString("bnrImg"));
                        agentStatus.setAgentSaleRemanningTime(jsonObject.optLong("agntSelTmOut"));
                        agentStatus.setStatusDescription(jsonObject.optString("stsDesc"));

                        JSONObject product = jsonObject.optJSONObject("prdct");
                        if (product != null) {
                            ProductInfo productInfo = new ProductInfo();
                            productInfo.setProductId(product.optInt(ApiKeys.productId));
                            productInfo.setProductPrice(product.optInt(ApiKeys.productId));
                            productInfo.setProductPrice(product.optDouble(ApiKeys.price));
                            agentStatus.setProductInfo(productInfo);
                        }

                        showStatusFragment(agentStatus);
                    } else {
                        // A failed reply with an empty "mg" shows nothing at all.
                        if (!TextUtils.isEmpty(message)) {
                            AgentRegistrationActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    AppUtils.toast(AgentRegistrationActivity.this, message);
                                }

                            });
                        }
                    }
                    break;
                case 509:
                    timeoutTimer.cancel();
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        AgentStatus agentStatus = new AgentStatus();
                        // "sts" is read with getInt, so a successful reply without it throws and
                        // is dropped.
                        agentStatus.setStatus(jsonObject.getInt("sts"));
                        agentStatus.setMessage(jsonObject.optString("mg"));
                        agentStatus.setBodyMessage(jsonObject.optString("bdyMsg"));
                        agentStatus.setBannerImage(jsonObject.optString("bnrImg"));
                        agentStatus.setStatusDescription(jsonObject.optString("stsDesc"));
                        agentStatus.setCallerID(jsonObject.optLong("callerID"));
                        agentStatus.setReferrerCountMessage(jsonObject.optString("rfrCntMsg", ""));
                        agentStatus.setAgentSaleRemanningTime(jsonObject.optLong("agntSelTmOut"));
                        agentStatus.setVoterCountMessage(jsonObject.optString("vtrCntMsg", ""));
                        agentStatus.setCashAmount(jsonObject.optDouble("cashAmnt", 0));
                        agentStatus.setSecurityBalance(jsonObject.optDouble("scrtyBlnc", 0));
                        // The referral way is saved for later screens and defaults to 0 when
                        // absent.
                        PrefsManager.putInt("prefRefWay", jsonObject.optInt(ApiKeys.referralWay, 0));
                        JSONObject product = jsonObject.optJSONObject("prdct");
                        if (product != null) {
                            ProductInfo productInfo = new ProductInfo();
                            productInfo.setProductId(product.optInt(ApiKeys.productId));
                            productInfo.setProductPrice(product.optDouble(ApiKeys.price));
                            agentStatus.setProductInfo(productInfo);
                        }
                        setViewVisible(progressBar, false);
                        showStatusFragment(agentStatus);
                    } else {
                        setViewVisible(progressBar, false);
                        int reasonCode = jsonObject.optInt("rc");
                        // Only reason code 404 gets a response, a prompt to update the app. Other
                        // failures show nothing.
                        if (reasonCode == 404) {
                            AppUtils.showVersionUpdate(AgentRegistrationActivity.this, getString(R.string.update_required_for_further));
                        }
                    }
                    break;
                case 517:
                    // A 517 packet carries nothing that is read here. It only triggers a fresh
                    // status request.
                    requestStatus();
                    break;
            }
        } catch (Exception ignore) {

        }
    }

    @Override
    public void showProgress(boolean show) {
        setViewVisible(progressBar, show);
    }

    @Override
    public void startCounter(boolean start) {
        if (start) {
            timeoutTimer.start();
        } else {
            timeoutTimer.cancel();
        }
    }
}
