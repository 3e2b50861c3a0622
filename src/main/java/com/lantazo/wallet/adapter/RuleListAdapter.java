/*
 * Binds a list of rules to a RecyclerView with two row layouts chosen by each rule's type, and
 * turns row taps into invites, check-in requests, share dialogs or ad showings. The constructor
 * starts loading both a rewarded video and an interstitial ad. Their listeners call
 * notifyDataSetChanged, so the ad rows switch between a preparing label and a play or check-in
 * button. A reward comes either from the rewarded video callback or from the advertise-seen reply
 * sent after an interstitial closes, and both go through handleReward, which reports the coin
 * amount and sends the check-in request for a check-in started by ad. The click handler, the ad
 * listeners and posted runnables share the awaitingCheckIn and adAvailableForReward flags, and the
 * host must call onDestroy to detach the rewarded listener, drop the last stored runnable and
 * dispose the interstitial and repository.
 */
package com.lantazo.wallet.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AuthServerMediationRepository;
import com.lantazo.adSdk.adtypes.rewardedad.MediationRewardedVideoAd;
import com.lantazo.adSdk.adtypes.rewardedad.SDKRewardedVideoAdListener;
import com.lantazo.adSdk.adtypes.rewardedad.model.AdvertiseSeenReward;
import com.lantazo.adSdk.adtypes.rewardedad.model.LoadFailState;
import com.lantazo.adSdk.mediation.MediationInterstitialAd;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.repository.AdRepositoryCallbackAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.invite.InviteFriendsBannerActivityNew;
import com.lantazo.wallet.model.RuleDto;
import com.lantazo.wallet.request.WalletRequests;

import java.util.ArrayList;

public class RuleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String logTag = "RuleListRecyclerAdapter";

    //References
    private Activity activity;
    /**
     * Stored as passed in. getItemCount treats null as empty, but getItemViewType and
     * onBindViewHolder index it directly.
     */
    private ArrayList<RuleDto> rules;
    /**
     * Bound to the main looper. Toasts and listener calls from ad callbacks are wrapped in
     * runnables posted here.
     */
    private Handler mainHandler;
    /**
     * May be null; every call through it is null-checked.
     */
    private CoinAmountListener coinAmountListener;

    private MediationRewardedVideoAd rewardedVideoAd;
    /**
     * Id returned when the listener is registered, needed both to show the video and to remove the
     * listener in onDestroy.
     */
    private String rewardedListenerId;
    /**
     * Reports interstitial views of at least 5 s and delivers the reply to AdRepositoryCallback.
     */
    private AdAuthServerRepository adRepository;
    private MediationInterstitialAd interstitialAd;
    /**
     * Holds only the most recently posted runnable, so onDestroy can cancel that one alone.
     */
    private Runnable pendingRunnable;
    /**
     * Set when an interstitial opens and compared with the close time to enforce the 5 s minimum
     * view.
     */
    private long lastAdOpenTime;
    /**
     * Set when an ad is started from the check-in-by-ad row (item id 4). The next reward or reward
     * failure clears it and sends the check-in request. A too-short interstitial view clears it
     * without a request.
     */
    private boolean awaitingCheckIn = false;
    /**
     * Gates the item-4 row. It is false from the moment an ad is shown from that row, or a
     * rewarded video finishes, until handleReward's delayed reset runs or a failed or too-short
     * check-in view resets it.
     */
    private boolean adAvailableForReward = true;

    /**
     * The list is kept by reference. Both ads begin loading here, and until a load callback
     * triggers a rebind, the ad rows show the preparing label.
     */
    public RuleListAdapter(ArrayList<RuleDto> items, Activity activity, CoinAmountListener coinAmountListener) {
        this.activity = activity;
        rules = items;
        mainHandler = new Handler(Looper.getMainLooper());
        this.coinAmountListener = coinAmountListener;
        setupRewardedVideoAd();
        setupInterstitialAd();
    }

    /**
     * Gives the reward to the UI and schedules re-enabling of the item-4 row. For example, with
     * coin amount 20 and a next interval of 30000 ms, the listener gets 20 on the main thread, and
     * 30 s later the flag is set back to true and all rows rebind.
     */
    private void handleReward(final AdvertiseSeenReward item) {
        ShareHelper.debugLog(logTag, "doOnRewardTask : coinAmount = " + item.getCoinAmount());
        // A check-in by ad skips the success dialog; only the coin amount is reported and the
        // check-in request is sent.
        if (awaitingCheckIn) {
            awaitingCheckIn = false;
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (coinAmountListener != null) {
                        coinAmountListener.updatedCoinAmount(item.getCoinAmount());
                    }
                }
            };
            mainHandler.post(pendingRunnable);
            // Sent right away on the calling thread, not inside the posted runnable, with the same
            // arguments failCheckIn uses.
            WalletRequests.sendCheckInRequest(1, 4);
        } else {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (coinAmountListener != null) {
                        coinAmountListener.updatedCoinAmount(item.getCoinAmount());
                    }
                    WalletUtils.showAdEarnCoinSuccessDialog(activity, item.getCoinAmount());
                }
            };
            mainHandler.post(pendingRunnable);
        }

        //make ad available again
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adAvailableForReward = true;
                notifyDataSetChanged();
            }
        }, item.getNextAdsTimeInterval());
    }

    /**
     * On the UI thread, after an ad view that earned nothing: a pending check-in toasts m, re-enables
     * the item-4 row and still sends the check-in request. False when no check-in was pending.
     */
    private boolean failCheckIn(String m) {
        // Returning false lets onRewardedFailed show the message itself.
        // AdRepositoryCallback.onError ignores the result, so it shows nothing when no check-in is
        // pending.
        if (!awaitingCheckIn) return false;
        awaitingCheckIn = false;
        adAvailableForReward = true;
        Toast.makeText(activity.getApplicationContext(), m, Toast.LENGTH_LONG).show();
        // The check-in request is sent even though the ad view earned no reward.
        WalletRequests.sendCheckInRequest(1, 4);
        notifyDataSetChanged();
        return true;
    }

    /**
     * The interstitial uses ad type 14, the same type later passed to sendAdvertiseSeen. The
     * callback is attached before any view can be reported.
     */
    private void setupInterstitialAd() {
        adRepository = new AdAuthServerRepository(1080);
        adRepository.setAdRepositoryCallback(new AdRepositoryCallback());
        interstitialAd = new MediationInterstitialAd(activity);
        interstitialAd.setAdType(14);
        interstitialAd.setMediationRepository(new AuthServerMediationRepository());
        interstitialAd.setAdEventListener(new InterstitialAdListener());
        interstitialAd.load();
    }

    private class InterstitialAdListener implements AdEventListener {
        @Override
        public void onAdLoaded() {
            ShareHelper.debugLog(logTag, "Interstitial Ad loaded");
            // Moved to the UI thread because RecyclerView expects adapter notifications on the
            // main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(AdsException e) {
            ShareHelper.debugLog(logTag, "Interstitial Ad load failed");
        }

        @Override
        public void onAdOpened() {
            ShareHelper.debugLog(logTag, "Interstitial Ad opened");
            lastAdOpenTime = System.currentTimeMillis();
        }

        @Override
        public void onAdClosed() {
            ShareHelper.debugLog(logTag, "Interstitial Ad closed");
            // Example: closed 7000 ms after opening, 7000 >= 5000, so the view is reported. Closed
            // after 3000 ms, the user gets a toast and, if a check-in was pending, the row is
            // re-enabled without sending any check-in request.
            if ((System.currentTimeMillis() - lastAdOpenTime) >= 5 * 1000) {
                // The reply arrives in AdRepositoryCallback, which calls handleReward on success
                // or failCheckIn on error.
                adRepository.sendAdvertiseSeen(14, interstitialAd.getAdId(), 5, "");
            } else {
                ShareHelper.toastShort(App.getContext(), activity.getResources().getString(R.string.watched_ad_min_time));
                if (awaitingCheckIn) {
                    awaitingCheckIn = false;
                    adAvailableForReward = true;
                }
            }
            // Rebinds so the ad rows reflect the flags and the ads' loaded state.
            notifyDataSetChanged();
        }

        @Override
        public void onLeavingApplication() {

        }
    }

    private void setupRewardedVideoAd() {
        // Obtained through a static accessor taking the activity rather than constructed, so the
        // listener is added by id and must be removed by id.
        rewardedVideoAd = MediationRewardedVideoAd.getMediationRewardedVideoAdInstance(activity);
        rewardedListenerId = rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoListener());
        rewardedVideoAd.setRewardedVideoType(11);
        rewardedVideoAd.loadAd();
    }

    private class RewardedVideoListener implements SDKRewardedVideoAdListener {
        @Override
        public void onRewardedVideoAdLoaded() {
            ShareHelper.debugLog(logTag, "onRewardedVideoAdLoaded");
            notifyDataSetChanged();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(LoadFailState loadFailState) {
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            ShareHelper.debugLog(logTag, "onRewardedVideoAdClosed");
            // Starts loading the next video at once; rows fall back to the interstitial or the
            // preparing label until it loads.
            rewardedVideoAd.loadAd();
            notifyDataSetChanged();
        }

        @Override
        public void onRewardedVideoAdDisplayCompleted() {
            ShareHelper.debugLog(logTag, "onRewardedVideoAdCompleted");
            // Disables the item-4 row after any completed rewarded video, including one started
            // from the item-6 row, until handleReward's delayed reset runs.
            adAvailableForReward = false;
            notifyDataSetChanged();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewarded(final AdvertiseSeenReward item, String callback) {
            ShareHelper.debugLog(logTag, "RewardedVideoAdListener : onRewarded : coinAmount = " + item.getCoinAmount());
            // Logs an analytics event with the ad title and coin amount before the reward is
            // applied.
            FirebaseAnalyticsHelper.getInstance().sendAdViewEarnCoinEvent(rewardedVideoAd.getAdTitle(), item.getCoinAmount());
            handleReward(item);
        }

        @Override
        public void onRewardedFailed(AdsException exception) {
            // The message is captured before posting so the runnable can toast it on the main
            // thread.
            final String m = exception.getMessage();
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // The message is toasted exactly once, either by failCheckIn for a pending
                    // check-in or here otherwise.
                    if (!failCheckIn(m)) {
                        Toast.makeText(activity.getApplicationContext(), m, Toast.LENGTH_LONG).show();
                    }
                }
            };
            mainHandler.post(pendingRunnable);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The rule type doubles as the view type: 1 for regular rules, 2 for star rules.
        return rules.get(position).getRuleType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (rules == null) ? 0 : rules.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String buttonText;

        int layoutType = getItemViewType(position);
        switch (layoutType) {
            case 1: // regular user rule
                final RuleDto rule = rules.get(position);
                ShareHelper.debugLog(logTag, "WalletConstant.RULE_TYPE_REGULAR_USER " + rule.getRuleName());

                final RuleViewHolder vh = (RuleViewHolder) holder;
                if (position == 0) {
                    vh.divider.setVisibility(View.INVISIBLE);
                } else {
                    vh.divider.setVisibility(View.INVISIBLE);
                }

                vh.title.setText(rule.getRuleName().trim());
                String descTxt = rule.getRuleDescription().trim();

                // A blank or whitespace-only description is hidden with GONE, so it takes no space
                // in the row.
                if (descTxt.length() > 0) {
                    vh.description.setVisibility(View.VISIBLE);
                    vh.description.setText(descTxt);
                } else {
                    vh.description.setVisibility(View.GONE);
                }

                // Label priority for item 6: a loaded rewarded video or a loaded interstitial
                // shows the play button, and if neither is loaded, the preparing label shows with
                // no icon or padding.
                if (rule.getRuleItemId() == 6) { // watch ad
                    if (rewardedVideoAd == null || !rewardedVideoAd.isLoaded()) {
                        if (interstitialAd == null || !interstitialAd.isLoaded()) {
                            buttonText = activity.getString(R.string.preparing_ad);
                            vh.button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            vh.button.setPadding(0, 0, 0, 0);
                        } else {
                            buttonText = activity.getString(R.string.watch_ad);
                            vh.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_circle_filled_24px, 0, 0, 0);
                            vh.button.setPadding(10, 0, 0, 0);
                        }
                    } else {
                        buttonText = activity.getString(R.string.watch_ad);
                        vh.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_circle_filled_24px, 0, 0, 0);
                        vh.button.setPadding(10, 0, 0, 0);
                    }
                } else if (rule.getRuleItemId() == 1) { // invite
                    buttonText = activity.getString(R.string.invite);
                    vh.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_invite_24px, 0, 0, 0);
                    vh.button.setPadding(10, 0, 0, 0);
                } else if (rule.getRuleItemId() == 2) { // check-in
                    buttonText = activity.getString(R.string.check_in);
                    vh.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_score_24px, 0, 0, 0);
                    vh.button.setPadding(10, 0, 0, 0);
                }  else if (rule.getRuleItemId() == 4) { // check-in by watching an ad
                    // Item 4 follows the same priority, but only while adAvailableForReward is
                    // true; otherwise it shows the preparing label even when an ad is loaded.
                    if (adAvailableForReward) {
                        if (rewardedVideoAd == null || !rewardedVideoAd.isLoaded()) {
                            if (interstitialAd == null || !interstitialAd.isLoaded()) {
                                buttonText = activity.getString(R.string.preparing_ad);
                                vh.button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                vh.button.setPadding(0, 0, 0, 0);
                            } else {
                                buttonText = activity.getString(R.string.check_in);
                                vh.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_score_24px, 0, 0, 0);
                                vh.button.setPadding(10, 0, 0, 0);
                            }
                        } else {
                            buttonText = activity.getString(R.string.check_in);
                            vh.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_score_24px, 0, 0, 0);
                            vh.button.setPadding(10, 0, 0, 0);
                        }
                    } else {
                        buttonText = activity.getString(R.string.preparing_ad);
                        vh.button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        vh.button.setPadding(0, 0, 0, 0);
                    }
                } else {
                    // Other item ids show the reward amount, e.g. quantity 5 and its currency code
                    // give "5 " followed by the code.
                    buttonText = rule.getQuantity() + " " + rule.getRuleCurr();
                }
                vh.button.setText(buttonText);

                // Both the background and the logo come from resource ids carried by the rule.
                vh.button.setBackgroundResource(rule.getColor());
                vh.logo.setImageResource(rule.getDrawable());

                vh.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int callback = rule.getRuleItemId();
                        switch (callback) {
                            case 1:
                                activity.startActivity(new Intent(activity, InviteFriendsBannerActivityNew.class));
                                break;
                            case 6:
                                // Checked before choosing an ad, so an offline tap shows a toast
                                // and does nothing else.
                                if (!NetworkUtils.isConnectedToInternet(activity)) {
                                    Toast.makeText(activity, activity.getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // A rewarded video is preferred over the interstitial; if neither
                                // is loaded, the tap is ignored.
                                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                    rewardedVideoAd.showRewardedVideo(rewardedListenerId);
                                } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                                break;
                            case 2:
                                if (!NetworkUtils.isConnectedToInternet(activity)) {
                                    Toast.makeText(activity, activity.getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Sends the rule's type as the first argument, while the ad-based
                                // check-in always sends 1.
                                WalletRequests.sendCheckInRequest(rule.getRuleType(), 2);
                                break;
                            case 3:
                                WalletUtils.showMediaShareDialog(activity);
                                break;
                            case 4:
                                if (!NetworkUtils.isConnectedToInternet(activity)) {
                                    Toast.makeText(activity, activity.getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Both flags are set before show so that a second tap does nothing
                                // and the reward or failure callbacks find the check-in pending.
                                // With no ad loaded, neither flag changes.
                                if (adAvailableForReward) {
                                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                        adAvailableForReward = false;
                                        awaitingCheckIn = true;
                                        rewardedVideoAd.showRewardedVideo(rewardedListenerId);
                                    } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                                        awaitingCheckIn = true;
                                        adAvailableForReward = false;
                                        interstitialAd.show();
                                    }
                                }
                                break;
                        }
                    }
                });
                break;

            // Star rows always show quantity and currency, offer no ad actions, and handle item 1
            // with a dialog instead of opening an activity.
            case 2: // star user rule
                ShareHelper.debugLog(logTag, "WalletConstant.RULE_TYPE_STAR_USER ");

                final StarRuleViewHolder vhS = (StarRuleViewHolder) holder;
                // Star rows hide the divider only above the first row.
                if (position == 0) {
                    vhS.divider.setVisibility(View.INVISIBLE);
                } else {
                    vhS.divider.setVisibility(View.VISIBLE);
                }
                final RuleDto ruleS = rules.get(position);

                vhS.title.setText(ruleS.getRuleName().trim());
                String descTxtS = ruleS.getRuleDescription().trim();

                ShareHelper.debugLog(logTag, "star descTxt len " + descTxtS.length());

                if (descTxtS.length() > 0) {
                    vhS.description.setVisibility(View.VISIBLE);
                    vhS.description.setText(descTxtS);
                } else {
                    vhS.description.setVisibility(View.GONE);
                }
                buttonText = ruleS.getQuantity() + " " + ruleS.getRuleCurr();
                vhS.button.setText(buttonText);
                vhS.logo.setImageResource(ruleS.getDrawable());

                vhS.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int callback = ruleS.getRuleItemId();
                        switch (callback) {
                            case 1:
                                WalletUtils.showInviteFriendDialog(activity);
                                break;
                            case 2:
                                if (!NetworkUtils.isConnectedToInternet(activity)) {
                                    Toast.makeText(activity, activity.getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                WalletRequests.sendCheckInRequest(ruleS.getRuleType(), 2);
                                break;
                            case 3:
                                WalletUtils.showMediaShareDialog(activity);
                                break;
                        }
                    }
                });

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new RuleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rule_list_item, parent, false));
            case 2:
                return new StarRuleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.star_rule_list_item, parent, false));
            // Unknown view types fall back to the regular layout.
            default:
                return new RuleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rule_list_item, parent, false));
        }
    }

    /**
     * The host must call this when it is done with the adapter. Removing the listener by id keeps
     * the rewarded instance from calling back into this adapter, but only the runnable last stored
     * in pendingRunnable is cancelled.
     */
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.removeRewardedVideoAdListener(rewardedListenerId);
        }
        if (pendingRunnable != null && mainHandler != null) {
            mainHandler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }

        if (interstitialAd != null) {
            interstitialAd.dispose();
        }

        if (adRepository != null) {
            adRepository.dispose();
        }
    }

    //----------------------------------- RuleViewHolder ------------------------------------------

    private static class RuleViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView description;
        private Button button;
        private ImageView logo;
        private View divider;
        private RelativeLayout rowLayout;

        /**
         * Looks each view up once per holder so binding does not repeat findViewById.
         */
        public RuleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.rule_item_title);
            button = (Button) view.findViewById(R.id.rule_item_btn);
            logo = (ImageView) view.findViewById(R.id.rule_item_logo);
            description = (TextView) view.findViewById(R.id.rule_item_description);
            divider = view.findViewById(R.id.line_grey);
            rowLayout = (RelativeLayout) view.findViewById(R.id.relative_row);
        }
    }

    //----------------------------------- StarRuleViewHolder ------------------------------------------

    private static class StarRuleViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView description;
        private Button button;
        private ImageView logo;
        private View divider;
        private RelativeLayout rowLayout;

        /**
         * Uses the same view ids as the regular holder, so both layouts must define them.
         */
        public StarRuleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.rule_item_title);
            button = (Button) view.findViewById(R.id.rule_item_btn);
            logo = (ImageView) view.findViewById(R.id.rule_item_logo);
            description = (TextView) view.findViewById(R.id.rule_item_description);
            divider = view.findViewById(R.id.line_grey);
            rowLayout = (RelativeLayout) view.findViewById(R.id.relative_row);
        }
    }

    /**
     * Called with the awarded coin amount from a runnable posted to the main thread.
     */
    public interface CoinAmountListener {
        void updatedCoinAmount(int amount);
    }

    /**
     * Receives the advertise-seen reply for interstitial views reported in onAdClosed. Errors are
     * logged, and an error for a check-in view also toasts and sends the check-in request.
     */
    public class AdRepositoryCallback extends AdRepositoryCallbackAdapter {
        @Override
        public void onAdvertiseSeen(AdvertiseSeenReward item, String callback) {
            ShareHelper.debugLog(logTag, "onAdvertiseSeen");
            FirebaseAnalyticsHelper.getInstance().sendAdViewEarnCoinEvent(rewardedVideoAd.getAdTitle(), item.getCoinAmount());
            handleReward(item);
        }

        @Override
        public void onError(AdsException e) {
            ShareHelper.debugLog(logTag, "AdsException>>>" + e.getMessage());
            final String m = e.getMessage();
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    failCheckIn(m);
                }
            };
            mainHandler.post(pendingRunnable);
        }
    }

}
