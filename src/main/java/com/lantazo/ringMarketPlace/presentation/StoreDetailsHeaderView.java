/*
 * Builds the header of a store page and turns its taps into follow, unfollow, chat and rating
 * actions. It inflates a layout and shows a ShopInfo's image, name, follower count, product count,
 * rating and follow state. addItem must run before any click or updateStoreDetails, because those
 * read storeDetails. Rating results come back through the RatingCallback methods, which post their
 * toasts to the UI thread. updateStoreDetails merges fresh data into the held ShopInfo and rebinds
 * every field.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringMarketPlace.rating.RatingBase;
import com.lantazo.ringMarketPlace.rating.RatingBase.RatingRequest;
import com.lantazo.ringMarketPlace.rating.RatingReceiver;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ColorRatingBar;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;

import app.chat.ChatLauncher;
import app.friends.RequestSender;
import app.friends.UserHelper;

public class StoreDetailsHeaderView extends FrameLayout implements View.OnClickListener, RatingBase.RatingCallback {
    private AppCompatActivity activity;
    private ImageView shopImage;
    private TextView shopNameText, shopItemsText;
    private RelativeLayout followLayout;
    private LinearLayout followingLayout;
    private RatingBar ratingBar;
    private TextView ratingText, followerText;
    private TextView followerCountText;
    private ImageView followingIcon;
    private TextView chatButton;
    private ShopInfo storeDetails;

    public StoreDetailsHeaderView(AppCompatActivity activity, ViewGroup parent) {
        super(activity);
        this.activity = activity;
        inflateHeader(parent);
    }

    private void inflateHeader(ViewGroup parent) {
        // Passing parent as the root attaches the layout to parent and returns parent, so the
        // views below are looked up inside parent rather than inside this FrameLayout.
        View view = LayoutInflater.from(activity).inflate(R.layout.store_details_header_view, parent);
        bindViews(view);
    }

    private void bindViews(View view) {
        shopNameText = (TextView) view.findViewById(R.id.tv_shop_name);
        shopItemsText = (TextView) view.findViewById(R.id.tv_shop_items);
        followerCountText = (TextView) view.findViewById(R.id.tv_follower_count);
        followerText = (TextView) view.findViewById(R.id.tv_follower_text);
        shopImage = (ImageView) view.findViewById(R.id.iv_shop);
        // The image spans the real screen width at a 1.7 width-to-height ratio; for example, a
        // width of 1080 gives a height of 635.
        int screenWidth = AppUtils.ScreenInfo.getInstance(activity).realWidth;
        shopImage.getLayoutParams().width = screenWidth;
        shopImage.getLayoutParams().height = (int) (screenWidth / 1.7);

        followLayout = (RelativeLayout) view.findViewById(R.id.rl_follow);
        followLayout.setOnClickListener(this);
        followingLayout = (LinearLayout) view.findViewById(R.id.ll_following);
        chatButton = (TextView) view.findViewById(R.id.p_ring_id_free_sms);
        chatButton.setOnClickListener(this);
        followingIcon = (ImageView) view.findViewById(R.id.lpfh_following_IV);
        followingIcon.setOnClickListener(this);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_shop);
        ratingText = (TextView) view.findViewById(R.id.tv_rating);
        // The whole rating row opens the rating dialog; ratingBar itself gets no listener.
        view.findViewById(R.id.ll_rating).setOnClickListener(this);
    }

    /**
     * Opens a dialog seeded with the store's current rating. Rate sends the chosen value for this
     * shop with the current user's id and then dismisses; Cancel only dismisses.
     */
    private void showRatingDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.setTitle(activity.getString(R.string.rate_it));
        final ColorRatingBar dialogRatingBar = (ColorRatingBar) dialog.findViewById(R.id.dialog_rating_bar);
        dialogRatingBar.setRating(storeDetails.getRating());
        dialogRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rounds up to whole stars, so 3.5 becomes 4, while a whole value such as 3 stays
                // 3.
                int ceilValue = (int) Math.ceil(rating);
                dialogRatingBar.setRating(ceilValue);
            }
        });
        Button rate = (Button) dialog.findViewById(R.id.rate);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new receiver is made on each tap and reports back to this view through onError
                // or rateSuccess.
                RatingReceiver ratingReceiver = new RatingReceiver();
                ratingReceiver.setCallback(StoreDetailsHeaderView.this);
                RatingRequest ratingBar = new RatingRequest(UserHelper.getInstance(App.getContext()).getUserTableId(), dialogRatingBar.getRating(), 4032);
                ratingBar.setShopId(storeDetails.getId());
                ratingReceiver.rateIt(ratingBar);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        ShareHelper.infoLog("showDialogWithRating");
    }

    /**
     * Exactly one of the follow button and the following indicator is visible at a time.
     */
    private void updateFollowState() {
        if (storeDetails.isShopFollower()) {
            followLayout.setVisibility(View.GONE);
            followingLayout.setVisibility(View.VISIBLE);
        } else {
            followLayout.setVisibility(View.VISIBLE);
            followingLayout.setVisibility(View.GONE);
        }
    }

    private void bindStoreDetails() {
        MediaHelper.setImage(activity, shopImage, MarketUtils.getStoreCropImage(storeDetails.getShopImgWithoutPrefix()), R.drawable.default_cover_image);
        shopNameText.setText(storeDetails.getName());
        followerCountText.setText("" + storeDetails.getFollowerCount());
        // Only a count above one uses the plural label; both zero and one use the singular text.
        if(storeDetails.getFollowerCount() > 1){
            followerText.setText(activity.getString(R.string.follower_multiple));
        } else {
            followerText.setText(activity.getString(R.string.follower_single));
        }
        shopItemsText.setText(storeDetails.getProductCount() + "");
        ratingBar.setRating(storeDetails.getRating());
        // A rating of zero leaves ratingText with whatever text it already had.
        if(storeDetails.getRating()>0)ratingText.setText(storeDetails.getRatingStr());
        updateFollowState();
    }

    /**
     * A null shop is ignored, and any earlier data stays shown.
     */
    public void addItem(ShopInfo shopItem) {
        if(shopItem!=null) {
            this.storeDetails = shopItem;
            bindStoreDetails();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_follow:
            case R.id.lpfh_following_IV: {
                // Both the follow and the following taps need a network; when offline, they only
                // show a toast.
                if (!NetworkUtils.isConnectedToInternet(activity)) {
                    ShareHelper.toastShort(activity, activity.getString(R.string.check_network));
                    return;
                }
                // A non-follower is followed at once with 2 in this argument position, while the
                // unfollow confirmation below passes 1 in the same position.
                if (!storeDetails.isShopFollower()) {
                    RequestSender.sendNewsportalCategoryRequest("", null, null, storeDetails.getId(), 2, 30, 0);
                    return;
                }

                try {
                    // The cancel listener is empty; only the confirm listener sends a request.
                    View.OnClickListener dismiss = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    };
                    View.OnClickListener confirm = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RequestSender.sendNewsportalCategoryRequest("", null, null, storeDetails.getId(), 1, 30, 0);
                        }
                    };
                    String message = String.format(activity.getResources().getString(R.string.unfollow_celebrity), storeDetails.getName());
                    DialogUtils.showDialogWithDoubleBtn(activity,
                            activity.getResources().getString(R.string.unfollow),
                            message,
                            activity.getResources().getString(R.string.yes),
                            activity.getResources().getString(R.string.cancel),
                            confirm,
                            dismiss, true);
                } catch (Exception e) {
                }
            }
            break;

            case R.id.p_ring_id_free_sms: {
                // Opens a one-to-one chat that uses the shop's id and name as the other party.
                ChatLauncher.startSingleFriendChatActivity(activity, storeDetails.getId(), storeDetails.getName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), 30);
            }
            break;
            case R.id.ll_rating:
                showRatingDialog();
                break;
        }


    }

    @Override
    public void onError(final MarketException e) {
        // Toasts are posted through runOnUiThread so these callbacks work whichever thread
        // delivers them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.toastShort(activity, e.getServerMessage());
            }
        });
    }

    @Override
    public void rateSuccess(final String message, float rating) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.toastShort(activity, message);
            }
        });
    }

    public void updateStoreDetails(ShopInfo shopInfo) {
        // Merges into the existing storeDetails, so addItem must have been called first, then
        // refreshes every bound view.
        storeDetails.update(shopInfo);
        bindStoreDetails();
    }
}
