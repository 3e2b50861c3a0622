/*
 * Shows a wallet earning banner row that opens the wallet screen when tapped. Construction
 * inflates the layout, registers for server action 1026, sends a wallet info request and hides the
 * banner area. The first 1026 reply that parses becomes a CashWalletInfo, which is bound on the UI
 * thread. Once that info exists, later replies are ignored.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.request.WalletRequests;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import org.json.JSONObject;

public class ShowEarnTypeAd extends RelativeLayout implements PacketListener {
    private ImageView bannerView;
    private TextView headerTextView;
    private Activity activity;
    private RelativeLayout adViewLayout;
    /**
     * Set by the first 1026 packet that parses. Until then, each such packet is parsed again.
     */
    private CashWalletInfo bannerInfo;

    private int[] actionIds = {
            1026
    };

    public ShowEarnTypeAd(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        activity = (Activity) context;
        initViews();
    }

    private void initViews() {
        inflate(activity, R.layout.earn_type_ads_item_view, this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        // The field starts null, so each newly built row sends one request here.
        if (bannerInfo == null) {
            WalletRequests.sendWalletInfoRequest();
        }
        bannerView = findViewById(R.id.iv_banner);
        headerTextView = findViewById(R.id.tv_header);
        adViewLayout = findViewById(R.id.ad_view_relative);
        adViewLayout.setVisibility(GONE);
    }

    private void bindBanner(@Nullable CashWalletInfo cashWalletInfo) {
        // optString yields "" for a missing "img". A reply without an image therefore hides the
        // row here instead of loading the bare base URL.
        if (cashWalletInfo == null || cashWalletInfo.getHeaderImageUrl() == null ||
                cashWalletInfo.getHeaderImageUrl().length() == 0) {
            adViewLayout.setVisibility(GONE);
            return;
        }
        adViewLayout.setVisibility(VISIBLE);
        // A null header becomes empty text; any other header is shown trimmed.
        headerTextView.setText(cashWalletInfo.getHeaderText() != null ? cashWalletInfo.getHeaderText().trim() : "");
        Target<GlideDrawable> loadIconIntoImage = new ViewTarget<ImageView, GlideDrawable>(bannerView) {

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                bannerView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                bannerView.setImageDrawable(placeholder);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                bannerView.setImageDrawable(resource.getCurrent());
            }

        };
        // The image value from the reply is appended to the image server base URL.
        String url = ServerUrls.getImageServerBaseUrl() + cashWalletInfo.getHeaderImageUrl();
        Glide.with(App.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.select_chat_background_white)
                .into(loadIconIntoImage);
        // The tap handler is set only once a banner is bound. Before that, the row has no handler
        // that opens the wallet.
        setOnClickListener(view -> {
            HomeWalletActivity.startActivity(activity);
        });
    }

    public void loadAd(CashWalletInfo cashWalletInfo) {
        bindBanner(cashWalletInfo);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // The banner is fetched only once
        if (bannerInfo != null) {
            return;
        }

        // Read before the action check; packets of other actions have no effect.
        JSONObject jsonObject = packet.getJsonObject();
        if (packet.getAction() == 1026) {
            try {

                if (activity != null && !activity.isFinishing()) {
                    // getJSONObject throws when "banner" or "coin" is missing. The catch below
                    // drops the error and bannerInfo stays null, so the next 1026 reply is tried.
                    JSONObject coinObject = jsonObject.getJSONObject("banner")
                            .getJSONObject("coin");
                    bannerInfo = new CashWalletInfo();
                    bannerInfo.setHeaderImageUrl(coinObject.optString("img"));
                    bannerInfo.setHeaderText(coinObject.optString("header"));
                    bannerInfo.setHeaderBody(coinObject.optString("body"));
                    // Binding touches views, so it is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAd(bannerInfo);
                        }
                    });
                }

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {
        // Local actions are only logged; the banner changes only through server replies.
        ShareHelper.debugLog("LOAD_AD", "onLocalDataReceived" + actionType);
    }

}
