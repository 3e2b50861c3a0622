/*
 * Supplies friend suggestions for a tag auto-complete field. SuggestionFilter filters the full
 * items list into filteredItems, and filteredItems backs getCount, getItem and getView. Users
 * recorded through addToAddedList are left out of the results, and once ten or more are recorded
 * no suggestions are returned at all. A chosen suggestion is turned into a TaggedText that carries
 * the FriendTagInfo, so the text view keeps the user along with the displayed name.
 */
package com.lantazo.newsfeed.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TagSuggestionAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private ArrayList<FriendTagInfo> items, filteredItems;
	/**
	 * Holds the user table ids already tagged. performFiltering reads it to hide those users and
	 * to cap suggestions at ten tags.
	 */
	private Set<Long> addedUserIds;
	LayoutInflater inflater;

	public TagSuggestionAdapter(Context context, ArrayList<FriendTagInfo> items) {
		this.context = context;
		this.items = items;
		this.filteredItems = new ArrayList<>();
		addedUserIds = new HashSet<>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns true only when the id was not already present, following Set.add.
	 * removeFromAddedList likewise returns whether the id was present.
	 */
	public boolean addToAddedList(long userTableId) {
		return addedUserIds.add(userTableId);
	}

	public boolean removeFromAddedList(long userTableId) {
		return addedUserIds.remove(userTableId);
	}

	public void clearAddedList() {
		addedUserIds.clear();
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public FriendTagInfo getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already has its ViewHolder stored in its tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tag_auto_suggestion_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The FriendTagInfo is used through its BasicProfile type to supply the name, image crop
		// and profile color.
		BasicProfile basicProfile = getItem(position);
		holder.userName.setText(basicProfile.getFullName());
		ProfileImageUtils.setImageFromProfile(com.bumptech.glide.Glide.with(context), holder.userImage, basicProfile.getProfileImageCrop(), basicProfile.getFullName(), basicProfile.getProfileColor());

		return convertView;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private Filter filter = new SuggestionFilter();

	private class SuggestionFilter extends Filter {

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			FriendTagInfo user = (FriendTagInfo) resultValue;
			return new FeedMultiAutoCompleteTextView.TaggedText(user.getFullName(), user);
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			ArrayList<FriendTagInfo> newFilteredItems = new ArrayList<>();
			// Gives an empty list when ten or more users are tagged, when items is null, or when
			// the constraint is null or blank. Matching is a case-insensitive substring test on
			// the full name and uses the untrimmed constraint, so "ann" matches "Joanna" but "
			// ann" does not match "Anna".
			if (addedUserIds.size() < 10 && items != null && constraint != null && constraint.toString().trim().length() > 0) {
				for (int tId = 0; tId < items.size(); tId++) {
					if (items.get(tId).getFullName().toLowerCase().contains(constraint.toString().toLowerCase()) && (!addedUserIds.contains(items.get(tId).getUserTableId()))) {
						newFilteredItems.add(items.get(tId));
					}
				}
			}

			FilterResults filterResults = new FilterResults();
			filterResults.values = newFilteredItems;
			filterResults.count = newFilteredItems.size();
			return filterResults;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread after filtering and replaces the shown list. An empty result
			// invalidates the data set instead of reporting a change.
			filteredItems = (ArrayList<FriendTagInfo>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			}
			else {
				notifyDataSetInvalidated();
			}
		}

	}

	private static class ViewHolder {
		private RelativeLayout rowLayout;
		private ProfileImageView userImage;
		private TextView userName;

		public ViewHolder(View convertView) {
			// Looks up the row's views once, so getView can reuse them for every item bound to
			// this row.
			rowLayout = (RelativeLayout) convertView.findViewById(R.id.tag_auto_suggestion_item_RL1);
			userImage = (ProfileImageView) convertView.findViewById(R.id.tag_auto_suggestion_UserImage);
			userName = (TextView) convertView.findViewById(R.id.tag_auto_suggestion_item_UserName);
		}
	}
}
