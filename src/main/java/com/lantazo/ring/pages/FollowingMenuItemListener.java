/*
 * Handles a choice from a followed page's popup menu. The item titled exactly "Unfollow" hands the
 * page to the adapter's confirmation flow, and any other item opens category selection for that
 * page in the adapter's activity.
 */
package com.lantazo.ring.pages;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class FollowingMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final FollowingMoreInfoListener moreInfoListener;

    FollowingMenuItemListener(FollowingMoreInfoListener moreInfoListener) {
        this.moreInfoListener = moreInfoListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getTitle().equals("Unfollow")) {
            moreInfoListener.adapter.unfollowPortal(moreInfoListener.portal);
        } else {
            PagesCategorySelectionActivity.startCatagorySelectionForResult(moreInfoListener.adapter.activity, 2, moreInfoListener.portal, 25);
        }

        // Returning true tells the popup that the click was handled.
        return true;
    }
}
