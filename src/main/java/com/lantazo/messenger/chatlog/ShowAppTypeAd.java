/*
 * Shows one app-install ad as a chat log row. Building the view inflates the layout, registers for
 * local action 6030, hides the ad area and starts a load. When the loader delivers an
 * AppInstallAd, the row keeps it for taps and binds its app info. The name, description, company
 * and icon appear only for an app that has a name and is not installed. A tap shows the kept ad,
 * and each 6030 event starts a new load whose result replaces the kept ad.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.AdLoader;
import com.lantazo.adSdk.adtypes.appinstallad.AppInstallAd;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.model.AppInfo;
import com.lantazo.photolab.CustomViews.SquareImageView;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import app.chat.ChatUtils;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

public class ShowAppTypeAd extends RelativeLayout implements PacketListener {
    private SquareImageView appIconView;
    private TextView appNameView;
    private TextView descriptionView;
    private TextView companyNameView;
    private AdLoader adLoader;
    /**
     * Null until the first load completes, and clickAd ignores taps until then.
     */
    private AppInstallAd appInstallAd;

    private Activity activity;
    private RelativeLayout adViewLayout;

    private int[] actionIds = {
            6030
    };

    public ShowAppTypeAd(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The context must be an Activity, or this cast throws ClassCastException. The activity is
        // then used for inflation, ad loading and the finishing check.
        activity = (Activity) context;
        initViews();
    }

    private void initViews() {
        inflate(activity, R.layout.ads_app_item_view, this);
        // Listens for local action 6030, which triggers a fresh ad load through
        // onLocalDataReceived, until the row is detached from its window.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);

        ShowAppTypeAd.this.setOnClickListener(v -> {
            clickAd();
        });

        appIconView = findViewById(R.id.app_icon_img_view);
        appNameView = findViewById(R.id.app_name_txt);
        descriptionView = findViewById(R.id.ad_app_description);
        companyNameView = findViewById(R.id.ad_app_companyName);
        adViewLayout = findViewById(R.id.ad_view_relative);

        // Kept gone until bindAppInfo gets a usable app, so the row takes no space while the ad
        // loads or when it is hidden.
        adViewLayout.setVisibility(GONE);

        loadAd();
    }

    private void bindAppInfo(@Nullable AppInfo appInfo) {
        // Nothing to advertise when the app is unknown or already installed
        if (appInfo == null || appInfo.getAppName() == null ||
                ChatUtils.isPackageInstalled(appInfo.getAppId())) {
            adViewLayout.setVisibility(GONE);
            return;
        }

        adViewLayout.setVisibility(VISIBLE);

        appNameView.setText(appInfo.getAppName());
        descriptionView.setText(appInfo.getShortDescription());
        companyNameView.setText(appInfo.getCompanyName());
        // This target writes each Glide state (placeholder, error image, loaded drawable) straight
        // into the icon view.
        Target<GlideDrawable> loadIconIntoImage = new ViewTarget<SquareImageView, GlideDrawable>(appIconView) {

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                appIconView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                appIconView.setImageDrawable(placeholder);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                appIconView.setImageDrawable(resource.getCurrent());
            }

        };
        // Loads through the application context, caches the source image on disk, and shows the
        // white chat background drawable if the icon fails to load.
        Glide.with(App.getContext())
                .load(appInfo.getAppIcon())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.select_chat_background_white)
                .into(loadIconIntoImage);
    }

    public void clickAd() {
        if (appInstallAd != null) {
            appInstallAd.showAd();
        }
    }

    public void loadAd() {
        // A new loader is made on each call, so a reload started by action 6030 does not reuse the
        // previous one.
        adLoader = new AdLoader();
        adLoader.getAppInstallAd(activity,
                new AdAuthServerRepository(497),
                new AppInstallAd.OnAppInstallAdLoadedListener() {

                    @Override
                    public void onError(AdsException e) {

                    }

                    @Override
                    public void onAppInstallAdLoaded(AppInstallAd appInstallAd) {
                        // Replaces any earlier ad, so later taps show this one even when
                        // bindAppInfo then hides the row.
                        ShowAppTypeAd.this.appInstallAd = appInstallAd;
                        bindAppInfo(appInstallAd.getAppInfo());
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        // Listens again when a detached row is attached anew.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onReceivedMessage(Packet packet) {

    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {
        ShareHelper.debugLog("LOAD_AD", "onLocalDataReceived" + actionType);
        // Reloads only while the activity is not finishing. Any exception from starting the load
        // is dropped, leaving the current ad and row unchanged.
        if (actionType == 6030) {
            if (activity != null && !activity.isFinishing()) {
                try {
                    loadAd();
                } catch (Exception e) {
                }
            }
        }
    }
}
