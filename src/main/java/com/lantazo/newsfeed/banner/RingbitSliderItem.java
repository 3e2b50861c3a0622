/*
 * Shows a currency promotion built from a FeedHeaderItem's NotificationItem as a banner card with
 * a name, a description and three optional parts: a discount column, a watch button and an order
 * button. Each optional part is shown and bound only when its object exists, and is hidden
 * otherwise so a reused card drops stale content. Taps on the card are routed by the body
 * MessageAction's type to a web page, a profile, a live stream, a channel stream or the Ringbit
 * screen. This card has no timer, so visibilityState and updateList do nothing.
 */
package com.lantazo.newsfeed.banner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.model.MessageAction;
import com.lantazo.model.NotificationItem;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.activity.RingbitActivity;

import java.util.ArrayList;

public class RingbitSliderItem extends FrameLayout implements BannerItemView {
    private Activity activity;
    private View rootView;
    private ImageView currencyIcon;
    private TextView currencyName, currencyDesc, watchButtonText;
    private View watchLayout;

    private View orderLayout, discountColumn;
    private Button orderButton;
    private TextView discountText;
    private TextView discountMessage;

    public RingbitSliderItem(Activity activity) {
        super(activity);
        this.activity = activity;
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflated with no parent and then added as the only child of this FrameLayout.
        rootView = LayoutInflater.from(activity).inflate(R.layout.ringbit_home_panel_slider, null);
        bindViews();
        addView(rootView);
    }

    private void bindViews() {
        currencyIcon = rootView.findViewById(R.id.currencyIcon);
        currencyName = rootView.findViewById(R.id.currencyName);
        currencyDesc = rootView.findViewById(R.id.currencyDesc);
        watchButtonText = rootView.findViewById(R.id.watch_btn_TV);
        watchLayout = rootView.findViewById(R.id.watchRingbitRL);
        orderLayout = rootView.findViewById(R.id.orderNowLL);
        orderButton = rootView.findViewById(R.id.orderBtn);
        discountColumn = rootView.findViewById(R.id.discountColumn);
        discountText = rootView.findViewById(R.id.discountTxt);
        discountMessage = rootView.findViewById(R.id.discountMsg);
    }

    public int getType() {
        // Fixed code for this card kind, alongside the 2 and 6 used by the sibling banner items.
        return 7;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void updateList(ArrayList<FeedHeaderItem> items) {

    }

    @Override
    public void visibilityState(boolean isVisible) {
    }

    @Override
    public void updateUI(int position, FeedHeaderItem item) {
        final NotificationItem currency = item.getCurrencyDTO();
        currencyName.setText(currency.getName());
        currencyDesc.setText(currency.getTitle());
        // The body type decides the card tap: 1 opens a web page titled with the ringbit string
        // plus ".org"; 2 opens a profile, using the overload without a type when the profile type
        // is 0; 3 and 4 open live and channel viewers with the body value as stream id; 5 opens
        // the Ringbit screen with an empty ref. A null body or any other type does nothing.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageAction bodyType = currency.getBodyType();
                if (bodyType != null) {
                    if (bodyType.getType() == 1) {
                        LoadUrlActivityNormal.startActivity(activity, activity.getResources().getString(R.string.ringbit) + ".org", "http://coin-portal.example/");

                    } else if (bodyType.getType() == 2) {
                        if (currency.getProfileType() == 0) {
                            ProfileLauncher.startMainProfile(activity, currency.getUtId());
                        } else {
                            ProfileLauncher.startMainProfile(activity, currency.getUtId(), currency.getProfileType());
                        }


                    } else if (bodyType.getType() == 3) {
                        // The live viewer receives a minimal DTO holding only the stream id and
                        // the display name.
                        LiveStreamingUserDTO user = new LiveStreamingUserDTO();
                        user.setStreamId(bodyType.getValue());
                        user.setName(currency.getName());
                        LiveViewerActivity.startLiveStreamingViewerActivity(
                                activity, new StreamViewingParams(user), null);
                    } else if (bodyType.getType() == 4) {
                        ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, bodyType.getValue(), 0, 0);
                    } else if (bodyType.getType() == 5) {
                        RingbitActivity.startRingbitActivityWithRef(activity, "");
                    }
                }
            }
        });

        // The discount column appears only when a promo exists, showing its value and message.
        if (currency.getPromo() != null) {
            discountColumn.setVisibility(VISIBLE);
            discountText.setText(currency.getPromo().getValue());
            discountMessage.setText(currency.getPromo().getMsg());
        } else {
            discountColumn.setVisibility(GONE);
        }
        if (currency.getViewBtn() != null) {
            // Captured as final so the listener uses the button from this bind, even if the
            // currency's getter is not called again.
            final MessageAction viewBtn = currency.getViewBtn();
            watchLayout.setVisibility(View.VISIBLE);
            watchButtonText.setText(currency.getViewBtn().getTxt());
            watchLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // VALUE_TWO opens the live viewer. VALUE_THREE opens the channel viewer, but
                    // only for a non-empty stream id. VALUE_ONE and any other type leave the tap
                    // with no effect.
                    if (viewBtn.getType() == NotificationItem.VALUE_TWO) {
                        LiveStreamingUserDTO user = new LiveStreamingUserDTO();
                        user.setStreamId(viewBtn.getStrmId());
                        user.setName(currency.getName());
                        LiveViewerActivity.startLiveStreamingViewerActivity(
                                activity, new StreamViewingParams(user), null);
                    } else if (viewBtn.getType() == NotificationItem.VALUE_THREE) {
                        if (viewBtn.getStrmId() != null && viewBtn.getStrmId().length() > 0) {
                            ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, viewBtn.getStrmId(), 0, 0);
                        }
                    } else if (viewBtn.getType() == NotificationItem.VALUE_ONE) {
                        //do Nothing
                    }
                }
            });


        } else {
            watchLayout.setVisibility(View.GONE);
        }
        // Only the button text comes from the action object. Tapping always opens the Ringbit
        // screen with an empty ref, whatever the action contains.
        if (currency.getActionBtn() != null) {
            orderLayout.setVisibility(View.VISIBLE);
            orderButton.setText(currency.getActionBtn().getTxt());
            orderButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RingbitActivity.startRingbitActivityWithRef(activity, "");
                }
            });
        } else {
            orderLayout.setVisibility(View.GONE);
        }
    }
}
