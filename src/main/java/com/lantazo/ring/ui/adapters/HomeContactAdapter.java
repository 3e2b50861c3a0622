/*
 * Shows at most six contact tiles: the first five entries of the shared friends list, plus a
 * "more" tile when there are more than five contacts. getItemCount returns a count that is cached
 * by calculateCount, so calculateCount must run again whenever the friends list changes.
 * getItemViewType splits positions into type 1 for contacts and type 2 for the "more" tile, and
 * onBindViewHolder fills each tile by that type. Every tile uses the same click handler, which
 * opens the add-friend screen on its third tab.
 */
package com.lantazo.ring.ui.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.AddFriendTabFragmentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.ContactItem;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HomeContactAdapter extends RecyclerView.Adapter<HomeContactAdapter.HomeContactViewHolder>{

	/**
	 * Cached size returned by getItemCount; it changes only when calculateCount runs.
	 */
	private int itemCount = 0;
	private ArrayList<ContactItem> friends;
	private LayoutInflater inflater;
	private Activity activity;
	private View.OnClickListener clickListener;

	public HomeContactAdapter(Activity activity, LayoutInflater inflater, ArrayList<ContactItem> friends) {
		this.activity = activity;
		this.inflater = inflater;
		this.friends = friends;
		calculateCount();

		// Opens the add-friend tab (index 2), switching in place when already on that screen
		clickListener = v -> {
			if(this.activity instanceof AddFriendTabFragmentActivity) {
				((AddFriendTabFragmentActivity)this.activity).changeTabSelection(2);
			} else {
				AddFriendTabFragmentActivity.startActivity(this.activity, 2);
			}
		};
	}
	
	public void calculateCount() {
		// Caps the count at six. For example, null gives 0, 3 friends give 3, 5 friends give 5,
		// and 8 friends give 6 (five contacts plus the "more" tile).
		itemCount = (friends == null?0:(friends.size()>5?6:friends.size()));
	}
	
	@Override
	public int getItemCount() {
		return itemCount;
	}

	@Override
	public void onBindViewHolder(HomeContactViewHolder holder, int position) {
		// Type 1 covers positions 0 to 4, so friends.get(position) is always within the five
		// contacts that were counted.
		if(holder.getItemViewType() == 1) {
			ContactItem contact = friends.get(position);
			holder.nameView.setText(contact.getProfile().getEllipsizedName());

			ProfileImageUtils.setImageFromProfile(Glide.with(activity), holder.imageView
			, contact.getProfile().getImagePath()
			, contact.getProfile().getFullName()
			, contact.getProfile().getProfileColor()
			, contact.getProfile().getUpdateTime());
		} else {
			holder.nameView.setText(activity.getResources().getString(R.string.more_normal));
			holder.imageView.getImageView().setImageResource(R.drawable.home_contact_circle);
			holder.imageView.getNameTV().setTextColor(AppUtils.getColor(activity, R.color.rng_black));
			// This branch is only reached at position 5, which exists only when there are more
			// than five friends, so the count is positive. For example, 8 friends show "+3".
			holder.imageView.getNameTV().setText("+" + (friends.size() - 5));
			holder.imageView.getNameTV().setTextSize(10);
			holder.imageView.getNameTV().setMaxLines(1);
			holder.imageView.getNameTV().setEllipsize(TextUtils.TruncateAt.END);
		}

		// Every tile shares the single listener built in the constructor.
		holder.container.setOnClickListener(clickListener);
	}

	@Override
	public HomeContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new HomeContactViewHolder(inflater.inflate(R.layout.recycler_item_home_contact_incoming_list, parent, false));
	}

	@Override
	public int getItemViewType(int position) {
		// Position 5 is the only position below the cap of six that returns type 2.
		return position < 5 ? 1 : 2;
	}

	/**
	 * Both view types inflate the same layout; the three views are looked up once here and reused
	 * whenever the holder is rebound.
	 */
	protected static class HomeContactViewHolder extends RecyclerView.ViewHolder {
		ProfileImageView imageView;
		TextView nameView;
		View container;

		public HomeContactViewHolder(View convertView) {
			super(convertView);
			container = convertView.findViewById(R.id.rihcil_main_CL);
			imageView = (ProfileImageView) convertView.findViewById(R.id.rihcil_PIV);
			nameView = (TextView) convertView.findViewById(R.id.rihcil_name_TV);
		}
	}
}
