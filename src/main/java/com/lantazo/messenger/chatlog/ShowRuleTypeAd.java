/*
 * Shows a coin-earning rule row whose button plays a rewarded video ad and credits the reward.
 * Construction inflates the row, registers for actions 1045 and 6031, hides the row and requests
 * the earning rule list. A successful 1045 reply is parsed into a RuleDto, and while no ad exists
 * yet the row is bound and the rewarded ad starts loading. The ad listener rebinds the row on
 * load, close and completion, so the button label follows the ad state. A reward is shown through
 * a main-looper handler, and releaseAd drops the listener, the ad and any reward not yet shown.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.adSdk.adtypes.rewardedad.MediationRewardedVideoAd;
import com.lantazo.adSdk.adtypes.rewardedad.SDKRewardedVideoAdListener;
import com.lantazo.adSdk.adtypes.rewardedad.model.AdvertiseSeenReward;
import com.lantazo.adSdk.adtypes.rewardedad.model.LoadFailState;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.model.RuleDto;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.WalletUtils;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONObject;

public class ShowRuleTypeAd extends RelativeLayout implements PacketListener {
    private TextView titleView;
    private TextView descriptionView;
    private ImageView logoView;
    private Button actionButton;
    private RelativeLayout rowLayout;
    /**
     * Replaced by each successful 1045 reply. bindRule and the button tap read the current value
     * each time they run.
     */
    private RuleDto rule;

    private Activity activity;
    private String logTag = "ShowRuleTypeAd";
    private int[] actionIds = {
            1045,
            6031
    };

    public ShowRuleTypeAd(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        activity = (Activity) context;
        initViews();
    }

    private void initViews() {
        inflate(activity, R.layout.rule_list_log_item, this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        if(rule == null) {
            WalletRequests.sendCoinEarningRuleListRequest();
        }
        titleView = findViewById(R.id.rule_item_title);
        actionButton = findViewById(R.id.rule_item_btn);
        logoView = findViewById(R.id.rule_item_logo);
        descriptionView = findViewById(R.id.rule_item_description);
        // The divider is hidden, and the row stays gone until a rule arrives.
        findViewById(R.id.line_grey).setVisibility(GONE);
        rowLayout = findViewById(R.id.relative_row);
        rowLayout.setVisibility(GONE);
    }

    private MediationRewardedVideoAd rewardedVideoAd;
    /**
     * Returned when the listener is attached and passed back when the video is shown.
     */
    private String rewardedPlacement;

    private Handler handler;
    /**
     * Kept so releaseAd can cancel a reward runnable that is posted but has not yet run.
     */
    private Runnable pendingReward;

    private void loadRewardedAd() {
        // Gets the mediation ad for this activity, attaches the listener and sets video type 11
        // before starting the load.
        rewardedVideoAd = MediationRewardedVideoAd.getMediationRewardedVideoAdInstance(activity);
        rewardedPlacement = rewardedVideoAd.setRewardedVideoAdListener(new RewardedAdListener());
        rewardedVideoAd.setRewardedVideoType(11);
        rewardedVideoAd.loadAd();

        // The handler runs reward runnables on the main looper. onRewarded posts only when the
        // handler exists.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private void showAd() {
        if (rewardedVideoAd != null) {
            // Taps before the video has loaded do nothing; in that state the button shows the
            // preparing label.
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.showRewardedVideo(rewardedPlacement);
            }
        }
    }

    private void releaseAd() {
        // Unregistering first stops later 1045 and 6031 events from reaching this row while its ad
        // is disposed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        if (rewardedVideoAd != null) {
            rewardedVideoAd.dispose();
        }
        if (pendingReward != null) {
            if (handler != null) {
                // Removing the runnable stops a reward dialog that was posted but has not run yet.
                handler.removeCallbacks(pendingReward);
            }
            pendingReward = null;
        }
    }

    /**
     * Does nothing without a rule; the rule needs a non-null name and description, since both are
     * trimmed. It is called again on each ad state change so that the button label follows isLoaded.
     */
    private void bindRule() {
        if (rule == null) {
            return;
        }
        rowLayout.setVisibility(VISIBLE);
        titleView.setText(rule.getRuleName().trim());
        String description = rule.getRuleDescription().trim();
        String btnText;
        if (description.length() > 0) {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(description);
        } else {
            descriptionView.setVisibility(GONE);
        }
        // A loaded ad gives the watch label with a left icon and 10 px left padding. Otherwise the
        // button shows the preparing label with no icon and zero padding.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            btnText=activity.getString(R.string.watch_ad);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(2131233531,0,0,0);
            actionButton.setPadding(10,0,0,0);

        } else {
            btnText=activity.getString(R.string.preparing_ad);
            actionButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            actionButton.setPadding(0,0,0,0);
        }
        actionButton.setText(btnText);
        // The rule supplies the resource ids for the button background and the logo.
        actionButton.setBackgroundResource(rule.getColor());
        logoView.setImageResource(rule.getDrawable());
        rowLayout.setOnClickListener(v -> {
            HomeWalletActivity.startActivity(activity);
        });
        actionButton.setOnClickListener(v -> {
            // Only rule item id 6 plays a video, and for other rules the button does nothing. A
            // tap on the row itself opens the wallet.
            if (rule.getRuleItemId() == 6) {
                // Without a connection, a long toast asks the user to retry later and no ad is
                // shown.
                if (!NetworkUtils.isConnectedToInternet( activity)) {
                    Toast.makeText(activity,activity.getString(R.string.check_network_and_retry_later),Toast.LENGTH_LONG).show();
                    return;
                }
                showAd();
            }
        });
    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {
        // Releases whether or not a rule has been received.
        if (actionType == 6032) {

            if (activity != null && !activity.isFinishing()) {
                try {
                    releaseAd();
                } catch (Exception ignored) {
                }
            }

        } else if (actionType == 6031) {
            // 6031 redraws the row only once both a rule and an ad exist, so the button label
            // catches up with the ad's loaded state.
            if (activity != null && !activity.isFinishing()) {
                try {
                    if (rule != null) {
                        ShareHelper.debugLog(logTag, "reset");
                        if (rewardedVideoAd != null) {
                            bindRule();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        JSONObject jsonObject = packet.getJsonObject();
        // Replies without the success flag are ignored, which leaves the previous rule in place.
        if (packet.getAction() == 1045 && jsonObject.optBoolean(ApiKeys.SUCCESS)) {
            // The parser may return null, and the UI step below then hides the row.
            rule = new WalletCoinParser().parseAdsRule(jsonObject);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (rule == null) {
                            if (rowLayout != null) {
                                rowLayout.setVisibility(GONE);
                            }
                            return;
                        }
                        if (rowLayout != null) {
                            rowLayout.setVisibility(VISIBLE);
                        }
                        // The rewarded ad is set up only once
                        if (rewardedVideoAd == null) {

                            // No ad exists yet, so this first bind shows the preparing label. The
                            // load later rebinds through onRewardedVideoAdLoaded.
                            bindRule();
                            loadRewardedAd();
                        }

                    } catch (Exception ex) {
                        // Errors while binding are logged instead of escaping the UI-thread
                        // runnable.
                        ShareHelper.printStackTrace(logTag, ex);
                    }
                }
            });
        }
    }

    private class RewardedAdListener implements SDKRewardedVideoAdListener {

        @Override
        public void onRewarded(AdvertiseSeenReward reward, String placement) {
            ShareHelper.debugLog(logTag, "onRewarded");
            // The dialog and the HomeActivity coin total both use the reward's coin amount. The
            // runnable is stored so releaseAd can cancel it.
            pendingReward = new Runnable() {
                @Override
                public void run() {
                    if (activity == null) return;
                    WalletUtils.showAdEarnCoinSuccessDialog(activity, reward.getCoinAmount());
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).updateTotalCoin(reward.getCoinAmount());
                    }
                }
            };
            // The analytics event is sent at once, before the dialog runnable is posted.
            FirebaseAnalyticsHelper.getInstance().sendAdViewEarnCoinEvent(rewardedVideoAd.getAdTitle(), reward.getCoinAmount());
            if (handler != null) {
                handler.post(pendingReward);
            }
        }

        @Override
        public void onRewardedFailed(AdsException e) {
            ShareHelper.debugLog(logTag, "onRewardedFailed");
        }

        @Override
        public void onRewardedVideoStarted() {
            ShareHelper.debugLog(logTag, "onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            ShareHelper.debugLog(logTag, "onRewardedVideoAdLoaded");
            // Rebinding here switches the button from the preparing label to the watch label.
            bindRule();
        }

        @Override
        public void onRewardedVideoAdOpened() {
            ShareHelper.debugLog(logTag, "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            ShareHelper.debugLog(logTag, "onRewardedVideoAdClosed");
            // Rebinding after the video lets the label follow whatever isLoaded reports now.
            bindRule();
        }

        @Override
        public void onRewardedVideoAdDisplayCompleted() {
            ShareHelper.debugLog(logTag, "onRewardedVideoAd completed");
            // The same rebind runs when playback completes, so the label also updates when the
            // video ends without closing.
            bindRule();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(LoadFailState state) {

        }
    }
}
