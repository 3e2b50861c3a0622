/*
 * Shows one image banner from a feed header item and routes a tap to the screen chosen by the
 * banner type fixed at construction. The constructor inflates the layout, binds the image and
 * header views and sets their clickability from that type. updateUI then loads a static image or
 * an animated GIF according to the item's image type and attaches a click listener.
 * handleBannerClick maps the type to a launch action, reading targets, titles and URLs from the
 * FeedBannerDto. The list stored by updateList is used only by type 1000, and type 1 first passes
 * a runtime permission check.
 */
package com.lantazo.newsfeed.banner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.lantazo.channel.ui.activity.ChannelCategoryListActivity;
import com.lantazo.channel.ui.activity.ChannelHomeActivity;
import com.lantazo.communitywork.CommunityWorkMainActivity;
import com.lantazo.discountzone.CategorizedDiscountItemListActivity;
import com.lantazo.discountzone.DiscountHomeActivity;
import com.lantazo.investmentnew.NewInvestmentHomeActivity;
import com.lantazo.live.ui.activity.LiveStreamersListActivity;
import com.lantazo.model.ConstantsHolder;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.ViralFeedsActivity;
import com.lantazo.newsfeed.celebrity.RingCelebrityMainActivity;
import com.lantazo.newsfeed.widgets.model.FeedBannerDto;
import com.lantazo.newsfeed.media.feed.RingMediaFeedActivity;
import com.lantazo.newsfeed.occasionalevents.OccationalEventsHomeActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.RingAgentHomeActivity;
import com.lantazo.ring.monetization.MemberZoneHomeActivity;
import com.lantazo.ring.morefeature.FeedHeaderItemMoreActivty;
import com.lantazo.ring.morefeature.GeneralSubCatFMActivity;
import com.lantazo.ring.nrbagent.RingNrbAgentHomeActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ring.ui.OpenImgFromURLActivity;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.presentation.CategoryWiseMarketHomeActivity;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringagent.AgentListActivity;
import com.lantazo.ringagent.R;
import com.lantazo.studio.activity.CreateVideoActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.walletgold.EventLotteryHomeActivity;

import app.chat.ChatUtils;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

public class GeneralBannerView extends FrameLayout implements BannerItemView {

    private Activity activity;
    private View rootView;
    private ImageView bannerImage;
    private View headerHolder;
    /**
     * Fixed per instance; decides clickability in bindViews, whether updateUI attaches a listener,
     * and which branch handleBannerClick takes.
     */
    private int bannerType;
    /**
     * Selects the large or small default cover drawable as the placeholder for both image loading
     * paths.
     */
    private boolean large;
    /**
     * Raw list that starts empty; updateList replaces it and type 1000 passes it on to the
     * more-items screen.
     */
    private ArrayList feedItems = new ArrayList();


    public GeneralBannerView(Activity activity, int type, boolean large) {
        super(activity);
        this.activity = activity;
        this.bannerType = type;
        this.large = large;
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflated without a parent, so the layout root's layout_ attributes are ignored and
        // addView applies default FrameLayout params.
        rootView = LayoutInflater.from(activity).inflate(R.layout.wallet_banner_layout, null);
        bindViews();
        addView(rootView);
    }

    private void bindViews() {
        bannerImage = (ImageView) rootView.findViewById(R.id.wallet_banner_img);
        headerHolder = rootView.findViewById(R.id.wallet_header_holder);
        // Type 26 is display-only: its header is made non-clickable here and updateUI never
        // attaches a listener, so taps do nothing.
        if (bannerType == 26) {
            headerHolder.setClickable(false);
        } else headerHolder.setClickable(true);

    }


    @Override
    public void updateUI(int i, FeedHeaderItem feedItem) {
        final FeedBannerDto banner = feedItem.getGeneralBannerDTO();

        // Image type one loads a static image through ChatUtils with a size-matched placeholder,
        // image type two loads an animated GIF, and any other image type loads nothing and leaves
        // whatever the view held before.
        if (banner.getImageType() == ConstantsHolder.VALUE_ONE) {
            MediaHelper.startAnim(MediaHelper.AnimationType.NO_ANIM, headerHolder);
            if (large) {
                ChatUtils.setImageWithAnimWithBitmap(bannerImage, banner.getImgUrl(), R.drawable.default_cover_image);
            } else {
                ChatUtils.setImageWithAnimWithBitmap(bannerImage, banner.getImgUrl(), R.drawable.default_cover_image_small);
            }
        } else if (banner.getImageType() == ConstantsHolder.VALUE_TWO) {
            // The GIF request is built step by step on Glide's GIF builder; any exception is
            // ignored so the click listener below is still attached.
            try {
                int placeHolder = R.drawable.default_cover_image;
                if (!large)
                    placeHolder = R.drawable.default_cover_image_small;
                GifRequestBuilder<String> push = Glide.with(activity).load(banner.getImgUrl()).asGif();
                push.placeholder(placeHolder);
                push.crossFade();
                push.into(bannerImage);
            } catch (Exception e) {

            }
        }
        // The listener is set on every bind and captures the current banner, so a reused view
        // opens the item it shows now; the type comes from the field, not from the item.
        if (bannerType != 26) {
            headerHolder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerClick(banner, bannerType);
                }
            });
        }
    }

    @Override
    public void updateList(ArrayList<FeedHeaderItem> feedItems) {
        // A null list keeps the previously stored one instead of clearing it.
        if (feedItems != null)
            this.feedItems = feedItems;
    }

    // Opens the screen that belongs to the given banner type.
    private void handleBannerClick(FeedBannerDto bannerInfo, int bannertype) {
        // Each case launches one screen or sends one event; a type with no case, including 26,
        // does nothing. Several cases cast the long target id to int, which keeps only its low 32
        // bits.
        switch (bannertype) {
            case 1:
                // When the check returns false it has just requested permissions, so this tap
                // opens nothing; a later tap after granting starts the video screen.
                if (isCameraPermiTaken()) {
                    if (activity != null)
                        activity.startActivity(new Intent(activity, CreateVideoActivity.class));
                }
                break;
            case 1000:
                FeedHeaderItemMoreActivty.startFeedHeaderItemMoreActivity(activity, feedItems);
                break;
            case 8:
                // Types 8 and 45 perform the same profile launch from target id and profile type.
                ProfileLauncher.startMainProfile(activity, bannerInfo.getTargetId(), bannerInfo.getpType());
                break;
            case 9:
                Intent intent = new Intent(activity, HomeWalletActivity.class);
                // Wallet and lottery screens open through ActivityHelper with 0 and a
                // right-to-left transition rather than a plain startActivity.
                ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
            case 10:
                CategoryWiseMarketHomeActivity.start(activity, bannerInfo.getTargetId(), bannerInfo.getHeaderTitle());
                break;
            case 11:
                PageBaseActivity.startPageActivity(activity, 15);
                break;
            case 12:
                RingCelebrityMainActivity.startActivity(activity);
                break;
            case 13:
                MediaMainActivity.startMusicActivity(activity);
                break;
            case 14:
                PageBaseActivity.startPageActivity(activity, 7);
                break;
            case 15:
                RingMediaFeedActivity.startActivity(activity);
                break;
            case 16:
                // The title is concatenated to an empty string, so a null title is passed as the
                // text "null" rather than as null.
                ViralFeedsActivity.stratActivityForViralFeed("" + bannerInfo.getHeaderTitle(), bannerInfo.getTargetId(), bannerInfo.getpType(), true, activity);

                break;
            case 17:
                Intent lotteryIntent = new Intent(activity, EventLotteryHomeActivity.class);
                ActivityHelper.startAnim(activity, lotteryIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
            case 21:
                // Nothing happens without a web URL. The URL is first formatted with user data;
                // link type 2 opens it in-app with the logged-in user's information as post data,
                // 1 hands it to an external browser, and any other value opens it in-app without
                // post data.
                if (!TextUtils.isEmpty(bannerInfo.getWebUrl())) {
                    String webUrl = AppUtils.getFormatedWebURL_WithUserData(App.getContext(), bannerInfo.getWebUrl());
                    if (bannerInfo.getOpenWebLinkType() == 2) {

                        String userData = AppUtils.getLoggedUserInformation();
                        LoadUrlActivityNormal.startActivityWithPostData(activity, bannerInfo.getHeaderTitle(), webUrl, userData);

                    } else if (bannerInfo.getOpenWebLinkType() == 1) {
                        openInBrowser(webUrl);
                    } else {
                        LoadUrlActivityNormal.startActivity(activity, bannerInfo.getHeaderTitle(), webUrl);
                    }
                }
                break;
            case 22:
                RingAgentHomeActivity.start(activity);
                break;
            case 23:
                MemberZoneHomeActivity.startMemberZoneActivity(activity, bannerInfo.getHeaderTitle());
                break;
            case 24:
                // Subtype 1 opens the market in mega-sale mode with false; every other subtype
                // opens the market for the target category, and the early break keeps both
                // launches from running.
                if (bannerInfo.getType() == 1) {
                    NewMarketHomeActivity.startForMegaSale(activity, bannerInfo.getTargetId(), false);
                    break;
                }
                NewMarketHomeActivity.startWithCategory(activity, bannerInfo.getTargetId(), bannerInfo.getHeaderTitle());
                break;
            case 25:
                ProductDto productDto = new ProductDto();
                // The product id is taken from getTarget, not from the numeric target id.
                productDto.setProductId(bannerInfo.getTarget());
                MarketProductDetailsActivity.start(activity, productDto);
                break;
            case 27:
                // A positive target id opens that channel category; zero or a negative id falls
                // back to the channel home screen.
                if (bannerInfo.getTargetId() > 0L)
                    ChannelCategoryListActivity.startChannelCategoryListActivity(activity, null, bannerInfo.getHeaderTitle(), (int) bannerInfo.getTargetId());
                else
                    ChannelHomeActivity.startActivity(activity, bannerInfo.getHeaderTitle());
                break;
            case 28:
                try {
                    // Installed app: its launcher intent is started, and a null intent (no
                    // launchable activity) does nothing. Not installed: the Play Store details
                    // page for the package opens. Failures, such as no activity to handle the
                    // intent, are logged.
                    if (AppUtils.isAppInstalled(activity, bannerInfo.getAppPackageName())) {
                        Intent appPackageIntent = activity.getPackageManager().getLaunchIntentForPackage(bannerInfo.getAppPackageName());
                        if (appPackageIntent != null) {
                            activity.startActivity(appPackageIntent);
                        }
                    } else {
                        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + bannerInfo.getAppPackageName()));
                        activity.startActivity(playStoreIntent);
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("GeneralBannerView", e);
                }
                break;
            case 29:
                try {
                    // Types 29 and 42 send event 6011 through the packet queue; 29 passes -1 where
                    // 42 passes the target id.
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(6011, -1);
                } catch (Exception e) {
                    ShareHelper.printStackTrace("GeneralBannerView", e);
                }
                break;
            case 30:
                RingNrbAgentHomeActivity.start(activity);
                break;
            case 31:
                DiscountHomeActivity.start(activity);
                break;
            case 32:
                OccationalEventsHomeActivity.start(activity, bannerInfo.getHeaderTitle());
                break;
            case 33:
                LiveStreamersListActivity.startLiveStreamersListActivity(activity, bannerInfo.getHeaderTitle(), bannerInfo.getTargetId());
                break;
            case 37:
                try {
                    GeneralSubCatFMActivity.startGeneralSubCatFMActivity(activity, bannerInfo.getHeaderTitle(), (int) bannerInfo.getTargetId());
                } catch (Exception e) {
                    ShareHelper.printStackTrace("GeneralBannerView", e);
                }
                break;
            case 38:
                try {
                    PageBaseActivity.startPageActivityWithName(activity, 60, bannerInfo.getHeaderTitle());
                } catch (Exception e) {
                    ShareHelper.printStackTrace("GeneralBannerView", e);
                }
                break;
            case 39:
                try {
                    // Unlike type 38, which always uses page type 60, type 39 takes the page type
                    // from the target id.
                    PageBaseActivity.startPageActivityWithName(activity, (int) bannerInfo.getTargetId(), bannerInfo.getHeaderTitle());
                } catch (Exception e) {
                    ShareHelper.printStackTrace("GeneralBannerView", e);
                }
                break;
            case 40:
                CategorizedDiscountItemListActivity.start(activity, (int) bannerInfo.getTargetId(), null, bannerInfo.getHeaderTitle());
                break;
            case 42:
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6011, (int) bannerInfo.getTargetId());
                break;
            case 43:
                CommunityWorkMainActivity.start(activity, 0);
                break;
            case 44:
                // The target is appended directly to the image server base URL, so it must hold
                // the path relative to that base.
                String imgurl = ServerUrls.getImageServerBaseUrl() + bannerInfo.getTarget();
                OpenImgFromURLActivity.startActivity(activity, bannerInfo.getHeaderTitle(), imgurl);
                break;
            case 45:
                ProfileLauncher.startMainProfile(activity, bannerInfo.getTargetId(), bannerInfo.getpType());
                break;
            case 46:
                NewInvestmentHomeActivity.start(activity);
                break;
            case 47:
                // Type 46 opens the investment home as is, while 47 opens it with investment type
                // 2.
                NewInvestmentHomeActivity.startWithInvestmentType(activity, 2);
                break;
            case 48:
                CommunityWorkMainActivity.start(activity, 1);
                break;
            case 49:
                AgentListActivity.start(activity, bannerInfo.getHeaderTitle());
                break;
            case 50:
                // Same mega-sale launch as type 24 with subtype 1, but with true as the flag.
                NewMarketHomeActivity.startForMegaSale(activity, bannerInfo.getTargetId(), true);
                break;

        }
    }

    private void openInBrowser(String url) {
        // Empty or null URLs are skipped; a failure to start a viewer, for example when no app
        // handles the URI, is logged instead of thrown.
        if (!TextUtils.isEmpty(url)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                ShareHelper.printStackTrace("GeneralBannerView", e);
            }
        }
    }

    /**
     * Returns true without checking below API 23, where permissions are granted at install. From
     * API 23 both camera and read-storage must be granted; otherwise camera, read and write
     * storage are requested with code 123 and false is returned, so the caller must not proceed.
     */
    public boolean isCameraPermiTaken() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    123);
            return false;
        }
        return true;
    }

    /**
     * Returns the same constant 4 as DonationItemView.
     */
    public int getType() {
        return 4;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void visibilityState(boolean isVisibleOnScreen) {
    }
}
