/*
 * Maps a banner type code to a new BannerItemView for the given activity. Most listed codes
 * produce a GeneralBannerView, including 1000, the type addData gives its appended extra item.
 * Codes 2, 4, 5, 6 and 7 each produce a dedicated view built from the activity alone.
 */
package com.lantazo.newsfeed.slider;

import android.app.Activity;

import com.lantazo.newsfeed.banner.BannerItemView;
import com.lantazo.newsfeed.banner.CelebrityLiveItem;
import com.lantazo.newsfeed.banner.ChannelLiveItem;
import com.lantazo.newsfeed.banner.DonationItemView;
import com.lantazo.newsfeed.banner.GeneralBannerView;
import com.lantazo.newsfeed.banner.RingbitSliderItem;
import com.lantazo.newsfeed.banner.SportsMatchView;

public class ViewFactory {

    /**
     * Unlisted codes, such as 3 or 18, return null, so callers must handle it. isPager and the
     * code itself reach only GeneralBannerView.
     */
    public static BannerItemView getProperView(Activity activity, int viewType, boolean isPager){

        switch (viewType){

            case 1:
            case 1000:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 37:
            case 38:
            case 39:
            case 40:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                return new GeneralBannerView(activity, viewType, isPager);

            case 2:
                return new CelebrityLiveItem(activity);

            case 4:
                return new DonationItemView(activity);

            case 5:
                return new ChannelLiveItem(activity);

            case 6:
                return new RingbitSliderItem(activity);

            case 7:
                return new SportsMatchView(activity);

            default:
                return null;
        }

    }

}
