/*
 * Opens a popup menu anchored to the tapped row button and fills it from the unfollow menu
 * resource. It passes itself to the item listener, so the chosen action reaches this row's page
 * and the adapter that bound it.
 */
package com.lantazo.ring.pages;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lantazo.ringagent.R;
import com.lantazo.ring.news.portal.NewsPortalDto;

class FollowingMoreInfoListener implements View.OnClickListener {

    final PagesFollowingAdapter adapter;
    final NewsPortalDto portal;

    FollowingMoreInfoListener(PagesFollowingAdapter adapter, final NewsPortalDto portal) {
        this.adapter = adapter;
        this.portal = portal;
    }

    @Override
    public void onClick(View view) {
        PopupMenu headerPopup = new PopupMenu(adapter.context, view);
        headerPopup.getMenuInflater().inflate(R.menu.menu_unfollow_newsportal, headerPopup.getMenu());
        headerPopup.setOnMenuItemClickListener(new FollowingMenuItemListener(this));
        headerPopup.show();
    }
}
