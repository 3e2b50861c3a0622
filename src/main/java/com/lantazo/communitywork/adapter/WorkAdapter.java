/*
 * Lists ways to earn coins, mostly by watching ads, and runs the ad flow behind them. The
 * constructor starts loading a rewarded video ad and an interstitial ad. Tapping a type 1 row
 * shows the rewarded video if it is loaded, otherwise the interstitial, but only while ads are
 * allowed and work is available. A reward then arrives either from the rewarded ad's onRewarded
 * or, for an interstitial kept open at least five seconds, from the server through
 * ServerAdCallback; both paths end in grantReward, which updates the CoinAmountListener and
 * re-enables ads after the interval the reward carries. The flags canShowAd, rewardPending,
 * btnVisible and workAvailable are shared by the click handler, the ad callbacks and the public
 * setters, and each change is followed by notifyDataSetChanged so the buttons re-render.
 */
package com.lantazo.communitywork.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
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
import com.lantazo.communitywork.model.WorkItem;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketQueueProcessor;
import app.suggested.SuggestedAppsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the caller as is in the constructor and replaced by setWorkItemDTOArrayList; no
     * copy is made.
     */
    private List<WorkItem> workItems;
    private Activity activity;
    /**
     * Bound to the main looper, so runnables posted from ad callbacks run on the UI thread.
     */
    private Handler handler;
    /**
     * Holds the most recent runnable posted for reward or failure feedback.
     */
    private Runnable pendingRunnable;

    /**
     * When false, action buttons are hidden and row taps do nothing.
     */
    private boolean btnVisible;
    /**
     * When false, tapping an ad row shows workAvailabilityMessage instead of an ad, and only if
     * that message is non-empty.
     */
    private boolean workAvailable;
    private MediationRewardedVideoAd rewardedVideoAd;
    private MediationInterstitialAd interstitialAd;
    private CoinAmountListener coinAmountListener;

    private String logTag = "ComWoWorkAdapter";
    /**
     * Id returned when the listener is registered; it must be passed back to showRewardedVideo.
     */
    private String rewardListenerId;
    /**
     * True from the tap that shows an ad until its reward or failure is handled; it decides
     * whether a check-in request is sent and whether the success dialog is skipped.
     */
    private boolean rewardPending = false;
    /**
     * Gate for showing ads: cleared when an ad starts or completes, set again after the reward
     * interval, after an error, after an interstitial closed too early, or by
     * setPrepareInterTimeEnded.
     */
    private boolean canShowAd = true;
    private String workAvailabilityMessage = "";
    private AdAuthServerRepository adRepository;
    /**
     * When the interstitial opened, used by onAdClosed to apply the five-second rule.
     */
    private long adShownTime;

    public WorkAdapter(Activity activity, ArrayList<WorkItem> workItems, CoinAmountListener coinAmountListener) {

        this.activity = activity;
        this.workItems = workItems;
        this.workAvailable = true;
        this.btnVisible = true;
        handler = new Handler(Looper.getMainLooper());
        this.coinAmountListener = coinAmountListener;
        // Both ads begin loading at construction, so the adapter must be built with a live
        // activity.
        setupRewardedVideoAd();
        setupInterstitialAd();
    }

    /**
     * Delivers a reward that came from an ad shown by this adapter's own tap (rewardPending set)
     * by updating the listener and sending a check-in request with no dialog; a reward without a
     * pending tap updates the listener and also shows the success dialog. In both cases ads are
     * re-enabled later.
     */
    private void grantReward(AdvertiseSeenReward reward, String title) {

        if (rewardPending) {

            rewardPending = false;
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (coinAmountListener != null) {
                        coinAmountListener.updatedCoinAmount(reward.getCoinAmount(), title);
                    }
                }
            };

            // Posting through the main-looper handler keeps the listener call on the UI thread
            // whatever thread delivered the reward.
            handler.post(pendingRunnable);
            WalletRequests.sendCheckInRequest(1, 4);
        } else {

            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (coinAmountListener != null) {
                        coinAmountListener.updatedCoinAmount(reward.getCoinAmount(), title);
                    }
                    WalletUtils.showAdEarnCoinSuccessDialog(activity, reward.getCoinAmount());
                }
            };

            handler.post(pendingRunnable);
        }

        // Re-enables ads after the reward's interval in milliseconds, e.g. an interval of 30000
        // makes the button usable again 30 seconds later.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canShowAd = true;
                notifyDataSetChanged();
            }
        }, reward.getNextAdsTimeInterval());
    }

    /**
     * The repository reports interstitial views to the server, and its ServerAdCallback receives
     * the resulting reward or error; the ad starts loading immediately.
     */
    private void setupInterstitialAd() {

        adRepository = new AdAuthServerRepository(1080);
        adRepository.setAdRepositoryCallback(new ServerAdCallback());

        interstitialAd = new MediationInterstitialAd(activity);
        interstitialAd.setAdType(14);
        interstitialAd.setMediationRepository(new AuthServerMediationRepository());
        interstitialAd.setAdEventListener(new InterstitialAdListener());
        interstitialAd.load();
    }

    private void setupRewardedVideoAd() {

        rewardedVideoAd = MediationRewardedVideoAd.getMediationRewardedVideoAdInstance(activity);
        // Registering the listener returns the id needed later to show this ad.
        rewardListenerId = rewardedVideoAd.setRewardedVideoAdListener(new RewardedAdListener());
        rewardedVideoAd.setRewardedVideoType(11);
        rewardedVideoAd.loadAd();
    }

    @Override
    public int getItemCount() {
        // There is no header offset: each work item is exactly one row.
        return workItems.size();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final WorkItem item = workItems.get(position);
        if (holder instanceof HeaderViewHolder) {

            ((HeaderViewHolder) holder).titleView.setText(item.getTitle());
        } else if (holder instanceof WorkViewHolder) {

            ((WorkViewHolder) holder).titleView.setText(item.getTitle());
            ((WorkViewHolder) holder).titleView.setVisibility(View.VISIBLE);

            ((WorkViewHolder) holder).bodyView.setText(Html.fromHtml(item.getBodyMsg()));
            ((WorkViewHolder) holder).bodyView.setVisibility(View.VISIBLE);

            if (btnVisible) {
                ((WorkViewHolder) holder).actionButton.setVisibility(View.VISIBLE);
                ((WorkViewHolder) holder).actionButton.setText(item.getBtnTxt());
            } else {
                ((WorkViewHolder) holder).actionButton.setVisibility(View.GONE);
            }

            // The colour string must be one Color.parseColor accepts, such as "#FF5722", and the
            // button background must be a GradientDrawable; mutate() keeps the new colour from
            // spreading to other views sharing the same drawable state.
            if (item.getBtnColor() != null && item.getBtnColor().length() > 0) {
                Drawable background = ((WorkViewHolder) holder).actionButton.getBackground();
                GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
                gradientDrawable.setColor(Color.parseColor(item.getBtnColor()));
            }

            // Image paths are relative to the image server base URL; Glide keeps the downloaded
            // source on disk, and rows without an image get a fixed drawable.
            if (item.getImg() != null && item.getImg().length() > 0) {

                String bannerImageUrl = ServerUrls.getImageServerBaseUrl() + item.getImg();
                com.bumptech.glide.DrawableRequestBuilder imageRequest = com.bumptech.glide.Glide.with(App.getContext()).load(bannerImageUrl);
                imageRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                imageRequest.into(((WorkViewHolder) holder).imageView);
            } else {
                ((WorkViewHolder) holder).imageView.setImageResource(2131230929);
            }

            // Ad rows show their real button text only when ads are allowed and one of the two ads
            // is loaded, checked in the same order as the click handler; otherwise they show the
            // preparing text.
            if (item.getType() == 1) {

                if (canShowAd) {
                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                        ((WorkViewHolder) holder).actionButton.setText(item.getBtnTxt());
                    } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                        ((WorkViewHolder) holder).actionButton.setText(item.getBtnTxt());
                    } else {
                        ((WorkViewHolder) holder).actionButton.setText(activity.getString(R.string.preparing_ad));
                    }
                } else {
                    ((WorkViewHolder) holder).actionButton.setText(activity.getString(R.string.preparing_ad));
                }
            }

            ((WorkViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!btnVisible) {
                        return;
                    }
                    // Type 1 plays an ad, type 2 opens suggested apps, and any other type shows a
                    // coming-soon dialog.
                    switch (item.getType()) {
                        case 1:
                            // Without a connection the tap only shows a toast, leaving the flags
                            // unchanged.
                            if (!NetworkUtils.isConnectedToInternet(activity)) {
                                Toast.makeText(activity, activity.getString(R.string.check_network_and_retry_later), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (canShowAd && rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                if (workAvailable) {
                                    // Clearing canShowAd before showing stops a second tap from
                                    // starting another ad, and rewardPending marks that the reward
                                    // belongs to this tap.
                                    canShowAd = false;
                                    rewardPending = true;
                                    rewardedVideoAd.showRewardedVideo(rewardListenerId);
                                    // Sends event 4157 with no payload to the packet queue's
                                    // listeners once an ad has been started.
                                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(4157, null);
                                } else {
                                    if (!TextUtils.isEmpty(workAvailabilityMessage)) {
                                        DialogUtils.showDialogWithSingleBtnNoTitle(activity, workAvailabilityMessage, activity.getResources().getString(R.string.ok), null, true);
                                    }
                                }
                            } else {
                                // The interstitial is only a fallback; when neither ad is loaded
                                // the tap does nothing and the button keeps its preparing text.
                                if (canShowAd && interstitialAd != null && interstitialAd.isLoaded()) {
                                    if (workAvailable) {
                                        rewardPending = true;
                                        canShowAd = false;
                                        interstitialAd.show();
                                        PacketQueueProcessor.getInstance().notifyDataReceiveListener(4157, null);
                                    } else {
                                        if (!TextUtils.isEmpty(workAvailabilityMessage)) {
                                            DialogUtils.showDialogWithSingleBtnNoTitle(activity, workAvailabilityMessage, activity.getResources().getString(R.string.ok), null, true);
                                        }
                                    }
                                }
                            }
                            break;
                        case 2:
                            SuggestedAppsActivity.start(activity);
                            break;
                        default:
                            DialogUtils.showDialogWithSingleBtnNoTitle(activity, App.getContext().getString(R.string.coming_soon), activity.getResources().getString(R.string.ok), null, true);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only view type 1 is inflated, and getItemViewType returns 1 for every position, so every
        // row uses earn_item_row; inflating with the parent but without attaching gives the row
        // correct layout params.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.earn_item_row, parent, false);
                viewHolder = new WorkViewHolder(view);
                break;
        }
        return viewHolder;
    }

    public void setBtnVisibility(boolean visibility) {
        this.btnVisible = visibility;
        notifyDataSetChanged();
    }

    /**
     * Lets the caller reopen or close the ad gate directly, e.g. when an external wait ends.
     */
    public void setPrepareInterTimeEnded(boolean interEnded) {

        canShowAd = interEnded;
        notifyDataSetChanged();
    }

    public void setWorkAvailability(boolean availability, String message) {

        workAvailable = availability;
        workAvailabilityMessage = message;
        notifyDataSetChanged();
    }

    /**
     * Sorts the caller's list in place and keeps that same list, so later changes made through the
     * caller's reference show up here after a rebind.
     */
    public void setWorkItemDTOArrayList(ArrayList<WorkItem> workItemArrayList) {

        Collections.sort(workItemArrayList);
        this.workItems = workItemArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Called on the UI thread with the coins earned and the message that came with the reward.
     */
    public interface CoinAmountListener {
        public void updatedCoinAmount(int coinAmount, String title);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        protected HeaderViewHolder() {
            super(null);
        }
    }

    class WorkViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView bodyView;
        public ImageView imageView;
        public TextView actionButton;
        /**
         * Refers to the same view as the inherited itemView; the click listener is set on it so
         * the whole row is tappable.
         */
        public final View itemView;

        WorkViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.earn_title);
            bodyView = itemView.findViewById(R.id.earn_desc);
            actionButton = itemView.findViewById(R.id.earn_btn);
            imageView = itemView.findViewById(R.id.earn_image);
        }
    }

    private class InterstitialAdListener implements AdEventListener {
        @Override
        public void onAdLoaded() {
            ShareHelper.debugLog(logTag, "Interstitial Ad loaded");
            // The refresh is moved to the UI thread so ad rows can switch from the preparing text
            // to their real button text.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onAdFailedToLoad(AdsException adExceptionCode) {
            ShareHelper.debugLog(logTag, "Interstitial Ad load failed");
        }

        @Override
        public void onAdOpened() {
            ShareHelper.debugLog(logTag, "Interstitial Ad opened");
            adShownTime = System.currentTimeMillis();
        }

        @Override
        public void onAdClosed() {
            ShareHelper.debugLog(logTag, "Interstitial Ad closed");

            // the ad only counts as seen if it stayed open for at least five seconds
            if (System.currentTimeMillis() - adShownTime >= 5000L) {
                adRepository.sendAdvertiseSeen(14, interstitialAd.getAdId(), 5, "");
            } else {
                ShareHelper.toastShort(App.getContext(), activity.getResources().getString(R.string.watched_ad_min_time));
                rewardPending = false;
                canShowAd = true;
            }

            // A new interstitial is loaded after each close so the next tap has one ready.
            interstitialAd.load();
            notifyDataSetChanged();
        }

        @Override
        public void onLeavingApplication() {

        }
    }

    /**
     * Receives the server's answer to sendAdvertiseSeen after an interstitial has been watched
     * long enough.
     */
    public class ServerAdCallback extends AdRepositoryCallbackAdapter {

        @Override
        public void onAdvertiseSeen(AdvertiseSeenReward advertiseSeenReward, String msg) {
            ShareHelper.debugLog(logTag, "onAdvertiseSeen");

            FirebaseAnalyticsHelper.getInstance().sendAdViewEarnCoinEvent(rewardedVideoAd.getAdTitle(), advertiseSeenReward.getCoinAmount());
            // Analytics are logged first, then the reward goes through the same grantReward path
            // as a rewarded video.
            grantReward(advertiseSeenReward, msg);
        }

        @Override
        public void onError(AdsException adsException) {
            ShareHelper.debugLog(logTag, "AdsException>>>" + adsException.getMessage());
            final String msg = adsException.getMessage();
            // Resets the flags on the main thread so the user can try again, and shows the
            // server's error text.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rewardPending = false;
                    canShowAd = true;
                    Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    notifyDataSetChanged();
                }
            });
        }
    }

    private class RewardedAdListener implements SDKRewardedVideoAdListener {

        @Override
        public void onRewardedVideoAdLoaded() {
            ShareHelper.debugLog(logTag, "onRewardedVideoAdLoaded");
            notifyDataSetChanged();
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
            // Starts loading the next rewarded ad as soon as this one closes.
            rewardedVideoAd.loadAd();
            notifyDataSetChanged();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(LoadFailState loadFailState) {

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdDisplayCompleted() {
            ShareHelper.debugLog(logTag, "onRewardedVideoAdCompleted");
            // Keeps ads blocked after a completed video until grantReward's delayed reset reopens
            // them.
            canShowAd = false;
            notifyDataSetChanged();
        }

        @Override
        public void onRewarded(AdvertiseSeenReward advertiseSeenReward, String msg) {
            FirebaseAnalyticsHelper.getInstance().sendAdViewEarnCoinEvent(rewardedVideoAd.getAdTitle(), advertiseSeenReward.getCoinAmount());
            grantReward(advertiseSeenReward, msg);
        }

        @Override
        public void onRewardedFailed(final AdsException adsException) {

            // rewardPending is read inside the runnable, i.e. on the UI thread when it runs: a
            // failure following this adapter's tap clears the flag and sends a check-in request,
            // while any other failure only shows the message.
            final String msg = adsException.getMessage();
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (rewardPending) {
                        rewardPending = false;
                        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        WalletRequests.sendCheckInRequest(1, 4);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            };

            handler.post(pendingRunnable);
        }
    }
}
