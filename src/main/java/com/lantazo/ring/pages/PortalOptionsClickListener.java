/*
 * Opens the options popup when a portal row's more button is tapped. item_remove is titled
 * unfollow or follow depending on subscription, and item_edit shows only for subscribed portals.
 * The chosen item goes to PortalMenuItemClickListener, which reads this listener's adapter, item
 * and position.
 */
package com.lantazo.ring.pages;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

class PortalOptionsClickListener implements View.OnClickListener {
	/**
	 * Package-visible and final so PortalMenuItemClickListener can read the bind-time values.
	 */
	final PagesSearchAdapter adapter;
	final NewsPortalItem item;
	final int position;

	PortalOptionsClickListener(final PagesSearchAdapter adapter, final NewsPortalItem item, final int position) {
		this.adapter = adapter;
		this.item = item;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		PopupMenu popup = new PopupMenu(adapter.activity, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_unfollow_newsportal, popup.getMenu());
		Menu menu = popup.getMenu();
		MenuItem item1 = menu.findItem(R.id.item_remove);
		MenuItem item2 = menu.findItem(R.id.item_edit);
		ShareHelper.debugLog(adapter.logTag, " isSubscribed " + item.isSubscribed());
		// These titles must match the strings PortalMenuItemClickListener compares against, or a
		// choice falls through to category selection.
		if (item.isSubscribed()) {
			item1.setTitle(adapter.activity.getResources().getString(R.string.unfollow));
			item2.setVisible(true);
		}else {
			item2.setVisible(false);
			item1.setTitle(adapter.activity.getResources().getString(R.string.follow));
		}

		popup.setOnMenuItemClickListener(new PortalMenuItemClickListener(this));
		popup.show();
	}
}
