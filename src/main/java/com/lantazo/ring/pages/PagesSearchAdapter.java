/*
 * A RecyclerView adapter for news-portal rows, using one view type fixed at construction. Each row
 * shows the portal's name, follower count, optional news type and image. Tapping the image opens
 * the portal profile. The more button opens a popup through PortalOptionsClickListener, which can
 * lead back to showUnfollowDialog. notifyList replaces the list, updateItem refreshes one row, and
 * both post their change notification to the UI thread.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.RequestSender;
import com.lantazo.ring.news.portal.NewsPortalDto;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

public class PagesSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Package-visible so PortalOptionsClickListener and PortalMenuItemClickListener can reach it,
	 * along with logTag.
	 */
	Activity activity;
	private ArrayList<NewsPortalItem> items;
	private int viewType;
	String logTag = "PagesSearchAdapter";

	public PagesSearchAdapter(Activity activity, ArrayList<NewsPortalItem> items, int viewType) {
		this.activity = activity;
		this.items = items;
		this.viewType = viewType;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Builds and shows the dialog on the UI thread. Only the confirm button sends the request,
	 * passing the portal's page id with 1.
	 */
	final void showUnfollowDialog(final NewsPortalDto portal, final int position) {
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View.OnClickListener bottomLeftClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					};

					View.OnClickListener bottomRightClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RequestSender.sendNewsportalFollowCatagoryIds(logTag, null, null,
									portal.getPageId(), 1, 25);

						}
					};

					// The portal title is put into the unfollow_portal format string.
					String alertMsg = String.format(activity.getResources().getString(R.string.unfollow_portal),
							portal.getNewsTitle());
					AlertDialog.Builder alert = new AlertDialog.Builder(activity)
							.setTitle(activity.getResources().getString(R.string.unfollow));

					DialogUtils.showDialogWithDoubleBtn(activity,
							activity.getResources().getString(R.string.unfollow), alertMsg,
							activity.getResources().getString(R.string.yes),
							activity.getResources().getString(R.string.cancel),
							bottomRightClickListener, bottomLeftClickListener, true);

				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Values below 1000 are returned as plain digits, negatives included. Larger values are cut to
	 * whole thousands: 1000 gives "1K", 1500 gives "1K+" and 25000 gives "25K".
	 */
	public static String getFormattedCountString(long l) {
		if (l < 2)
			return l + "";

		if (l < 1000)
			return l + "";
		else {
			long begin = l / 1000;
			if (l % 1000 == 0) {
				return begin + "K";
			}
			return begin + "K+";

		}
	}

	/**
	 * items is the same list object the caller passed in, so the caller's list is emptied too.
	 */
	public void clearAll() {
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		// items must not be null.
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Every row gets the type given at construction. onCreateViewHolder builds a holder only
		// for type 2 and returns null for anything else.
		return viewType;
	}

	/**
	 * The reference is replaced at once on the calling thread, while the change notification runs
	 * later on the UI thread.
	 */
	public void notifyList(ArrayList<NewsPortalItem> items) {
		this.items = items;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PagesSearchAdapter.this.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The cast relies on the holder having come from onCreateViewHolder.
		PortalViewHolder viewHolder = (PortalViewHolder) holder;
		final NewsPortalItem item = items.get(position);

		viewHolder.name.setText(item.getNameofNewsPortal());

		// Counts above 1 use the plural label and the K formatting. A count of 0 or 1 uses the
		// singular label with the raw number.
		if (item.getNumberOfFollowers() > 1) {
			viewHolder.followerCount
					.setText(getFormattedCountString(item.getNumberOfFollowers()) + " " +
							activity.getString(R.string.follower_multiple));
		} else {
			viewHolder.followerCount.setText(item.getNumberOfFollowers() + " " +
					activity.getString(R.string.follower_single));
		}

		viewHolder.slogan.setVisibility(View.GONE);
		if (TextUtils.isEmpty(item.getNewsType())) {
			viewHolder.newsType.setVisibility(View.GONE);
		} else {
			viewHolder.newsType.setVisibility(View.VISIBLE);
			viewHolder.newsType.setText(item.getNewsType());
		}

		MediaHelper.setImage(activity, viewHolder.image,
				item.getNewsImagePathWithPrefix(), R.drawable.ic_default_page);

		// A new listener is made on each bind, holding the item and position as they are at bind
		// time.
		viewHolder.moreButton.setOnClickListener(new PortalOptionsClickListener(this, item, position));

		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PagesProfileActivity.startNewsportalProfileActivity(activity, 1, item);

			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view;
		switch (viewType) {
		case 2:
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.news_portal_search_single_item, viewGroup, false);
			return new PortalViewHolder(view);
		}
		return null;
	}

	public class PortalViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView name;
		TextView followerCount;
		ImageView moreButton;
		TextView slogan, newsType;

		public PortalViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.img_newPortal);
			name = (TextView) view.findViewById(R.id.nameofNewsPortal);
			followerCount = (TextView) view.findViewById(R.id.numberoffollower);
			moreButton = (ImageView) view.findViewById(R.id.moreinfo);
			slogan = (TextView) view.findViewById(R.id.news_portal_slogan);
			newsType = (TextView) view.findViewById(R.id.news_type);

		}
	}

	public void updateItem(NewsPortalItem item) {
		// The item must already be in the list, found by equals. For an absent item indexOf gives
		// -1 and the add at -1 throws. A present item is put back at its own index, for example 3,
		// and row 3 is redrawn.
		final int position = items.indexOf(item);
		items.remove(item);
		items.add(position, item);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PagesSearchAdapter.this.notifyItemChanged(position);
			}
		});
	}
}
