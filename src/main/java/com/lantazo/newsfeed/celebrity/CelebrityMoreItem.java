/*
 * List item that reports item type 3 through BaseItem and carries no data.
 */
package com.lantazo.newsfeed.celebrity;

import com.lantazo.live.services.model.BaseItem;

public class CelebrityMoreItem implements BaseItem {
	@Override
	public int getItemType() {
		return 3;
	}
}
