/*
 * Renders one donation page as a banner inside a FrameLayout. The constructor inflates the layout
 * once and caches its child views, and each updateUI call fills them from the item's
 * DonationPageDTO. The banner image, collected amount and contributor count come from that data.
 * The donate button opens the page's profile, and tapping the header opens the page's stream list.
 * The list and visibility callbacks do nothing.
 */
package com.lantazo.newsfeed.banner;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.live.services.model.DonationPageDTO;
import com.lantazo.live.ui.activity.DonationPageStreamListActivity;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

/**
 * Shows a Donation page banner.
 */

public class DonationItemView extends FrameLayout implements BannerItemView {

    /**
     * Host activity, used for inflation, string resources and as the context for every screen
     * launched from the click handlers.
     */
    private Activity activity;
    private ImageView bannerImage;
    private Button donateButton;
    private View headerHolder;
    private View rootView;
    private TextView collectedText;
    private TextView donorCountText;
    private View headerAnimView;

    public DonationItemView(Activity activity) {
        super(activity);
        this.activity = activity;
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflated without a parent, so the layout root's layout_ attributes are not applied;
        // addView then gives it default FrameLayout params.
        rootView = LayoutInflater.from(activity).inflate(R.layout.donation_base_item_new, null);
        bindViews();
        addView(rootView);

    }

    private void bindViews() {
        headerHolder = rootView.findViewById(R.id.donate_header_holder);
        bannerImage = (ImageView) rootView.findViewById(R.id.donate_banner_img);
        donateButton = (Button) rootView.findViewById(R.id.btn_donate_now);
        // Looked up by the same id as headerHolder, so the no-animation call and the click
        // listener both act on one header view.
        headerAnimView = rootView.findViewById(R.id.donate_header_holder);
        donorCountText = (TextView) rootView.findViewById(R.id.total_donor_txt);
        collectedText = (TextView) rootView.findViewById(R.id.total_collected_txt);
    }

    @Override
    public void updateUI(int i, FeedHeaderItem feedItem) {
        // Captured by both listeners below; since updateUI sets them again on every bind, a reused
        // view always acts on the item it last displayed.
        final DonationPageDTO donationPage = feedItem.getDonationPageDTO();

        donateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileLauncher.startMainProfile(activity, donationPage.getUtId(), donationPage.getProfileType());

            }
        });

        // The collected line shows only when the amount is positive and the two-fraction-digit
        // conversion returns a non-empty string; an amount of 0 hides it without formatting.
        if (donationPage.getDonationAmount() > 0) {
            String amount = AppUtils.nDigitFractionConversion(donationPage.getDonationAmount(), 2);
            if (TextUtils.isEmpty(amount)) {
                collectedText.setVisibility(View.GONE);
            } else {
                collectedText.setVisibility(View.VISIBLE);
                // The formatted resource is parsed as HTML so markup inside the string resource is
                // rendered, with the amount and currency passed as format arguments.
                collectedText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.donation_amount_msg), amount, donationPage.getCurrency())));
            }
        } else collectedText.setVisibility(View.GONE);
        // Same rule for contributors: a count of 12 becomes the string "12" inside the message,
        // while 0 hides the line.
        if (donationPage.getContributorCount() > 0) {
            donorCountText.setVisibility(View.VISIBLE);
            donorCountText.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.contributor_count_msg),
                    String.valueOf(donationPage.getContributorCount()))));
        } else donorCountText.setVisibility(View.GONE);
        // The header is shown with no animation, then the banner image loads with an alpha fade-in
        // over the blue color placeholder.
        MediaHelper.startAnim(MediaHelper.AnimationType.NO_ANIM, headerAnimView);
        MediaHelper.setImageWithAnimWithBitmap(App.getContext(), bannerImage,
                donationPage.getBannerImageUrl(), R.color.ringID_schedule_color_blue,
                MediaHelper.AnimationType.ALPHA_IN);
        headerHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DonationPageStreamListActivity.startDonationPageStreamListActivity(activity, donationPage);
            }
        });

    }

    /**
     * The list is ignored; this banner shows only the item passed to updateUI.
     */
    @Override
    public void updateList(ArrayList<FeedHeaderItem> feedItem) {

    }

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
