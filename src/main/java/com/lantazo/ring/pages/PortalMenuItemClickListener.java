/*
 * Acts on a choice from the portal options popup by comparing the item's title with localized
 * strings. Unfollow opens the adapter's confirm dialog, follow sends a request with 2 right away,
 * and any other title opens category selection. Every branch returns true, marking the click as
 * handled.
 */
package com.lantazo.ring.pages;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.friends.RequestSender;
import com.lantazo.ringagent.R;

class PortalMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

	final PortalOptionsClickListener optionsListener;

	PortalMenuItemClickListener(PortalOptionsClickListener optionsListener) {
		this.optionsListener = optionsListener;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Matching is by displayed title, so it follows the titles PortalOptionsClickListener sets
		// on the menu.
		if (item.getTitle().equals(optionsListener.adapter.activity.getResources().getString(R.string.unfollow))) {
			optionsListener.adapter.showUnfollowDialog(optionsListener.item, optionsListener.position);
		} else if (item.getTitle().equals(optionsListener.adapter.activity.getResources().getString(R.string.follow))) {
			RequestSender.sendNewsportalFollowCatagoryIds(optionsListener.adapter.logTag, null, null,
					optionsListener.item.getPageId(), 2, 25);

		} else {
			PagesCategorySelectionActivity.startCatagorySelectionForResult
					(optionsListener.adapter.activity, 2, optionsListener.item, 25);


		}
		return true;
	}
}
