/*
 * Contract for a feed banner view: bind one header item, optionally receive a whole item list, and
 * expose the view to attach.
 */
package com.lantazo.newsfeed.banner;

import android.view.View;

import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.widgets.VisibilityListener;

import java.util.ArrayList;

public interface BannerItemView extends VisibilityListener {

    void updateUI(int i, FeedHeaderItem feedItem);

    void updateList(ArrayList<FeedHeaderItem> feedItems);

    View getView();

}
