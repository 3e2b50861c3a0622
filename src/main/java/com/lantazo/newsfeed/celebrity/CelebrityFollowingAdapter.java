/*
 * Shows a list of celebrity profiles in a RecyclerView, keeping each profile at most once by its
 * user table id, and handles follow, unfollow and profile-opening taps for each row. The adapter
 * holds two parallel stores: items gives display order and userMap indexes the same profiles by
 * id. Each add, remove and update method keeps both in step and then sends the matching notify
 * call. The inner view holder binds one profile per row and turns its clicks into requests sent
 * through RequestSender or into dialogs and screens built from the adapter's activity and
 * fragment.
 */
package com.lantazo.newsfeed.celebrity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.friends.RequestSender;

public class CelebrityFollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Display order of the rows; every profile here also sits in userMap under its user table id,
	 * so any change to one store must be made to the other.
	 */
	private ArrayList<CelebrityProfile> items;
	private LinkedHashMap<Long, CelebrityProfile> userMap;
	/**
	 * Returned for every position, so all rows share one view type; a value of 3 makes a card tap
	 * open the pages dialog instead of the profile screen.
	 */
	private int viewType;
	private Activity activity;

	/**
	 * Set only when the constructor is called with hasFragment true, and null otherwise.
	 */
	private Fragment fragment;

	private class FollowingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private Context context;
		private ImageView thumbView;
		private View cardView;
		private TextView nameView;
		private TextView followerCountView;
		private TextView detailsView;
		private TextView countryView;
		private View moreInfoView;
		private View followButton;
		/**
		 * The profile last bound by updateUI; it stays null until a non-null profile is bound, and
		 * each click handler does nothing while it is null.
		 */
		private CelebrityProfile profile;

		public FollowingViewHolder(View view) {
			super(view);
			context = view.getContext();
			nameView = (TextView) view.findViewById(R.id.celebrity_name);
			followerCountView = (TextView) view.findViewById(R.id.celebrity_follower_TV);
			detailsView = (TextView) view.findViewById(R.id.celebrity_details_TV);
			thumbView = (ImageView) view.findViewById(R.id.celebrity_thumbIV);
			moreInfoView = view.findViewById(R.id.moreinfo);
			countryView = (TextView) view.findViewById(R.id.celebrity_country_TV);
			cardView = view.findViewById(R.id.card_view_celebrity);
			followButton = view.findViewById(R.id.news_portal_follow_btn);

			// All three views share this holder as their listener, and onClick tells them apart by
			// view id.
			cardView.setOnClickListener(this);
			moreInfoView.setOnClickListener(this);
			followButton.setOnClickListener(this);
		}

		/**
		 * Posts to the UI thread so the confirmation can be shown from any thread; pageAction is
		 * not read.
		 */
		private void showUnfollowDialog(int pageAction, final CelebrityProfile profile) {
			try {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						View.OnClickListener cancelListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						};
						View.OnClickListener confirmListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The loading flag is set before the unfollow request (false =
								// unfollow) goes out for this profile's id.
								SettingsState.isFeedLoading = true;
								RequestSender.FOLLOW_UNFOLLOW_CELEBRITY(false, profile.getUserTableId());
							}
						};
						String msg_dialog = String
								.format(activity.getString(R.string.unfollow_celebrity), profile.getFullName());
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setTitle(activity.getResources().getString(R.string.unfollow));

						DialogUtils.showDialogWithDoubleBtn(
								activity,
								activity.getResources().getString(R.string.unfollow),
								msg_dialog,
								activity.getResources().getString(R.string.yes),
								activity.getResources().getString(R.string.cancel),
								confirmListener, cancelListener, true);
					}
				});
			} catch (Exception ex) {
				// Only failures while posting the Runnable reach this catch; exceptions thrown
				// later inside run() are not caught here.
				ShareHelper.errorLog("", "ERROR" + ex.toString());
			}
		}

		/**
		 * Builds the bottom sheet from the page menu, where only the unfollow item is handled and
		 * any other choice is ignored.
		 */
		private void showMoreMenu(final CelebrityProfile celebrityProfileDTO) {
			BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(activity);
			builder.sheet(R.menu.menu_update_page);
			builder.listener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case R.id.page_unfollow:
							showUnfollowDialog(5, celebrityProfileDTO);
							break;
					}
				}
			});
			BottomSheet bottomSheet = builder.build();
			// The edit entry of the shared menu is hidden, so only the actions handled above can
			// be picked.
			bottomSheet.getMenu().findItem(R.id.page_edit).setVisible(false);
			bottomSheet.show();
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.moreinfo:
					if (profile != null) {
						showMoreMenu(profile);
					}
					break;
				case R.id.card_view_celebrity:
					ShareHelper.errorLog("", "celebrityProfileDTO " + profile);
					if (profile != null) {
						// View type 3 needs the adapter to be built with hasFragment true, because
						// only then is fragment non-null for getFragmentManager.
						if (getItemViewType() == 3) {
							FragmentManager fragmentManager = fragment.getFragmentManager();
							// The whole item list and this row's layout position are passed, so
							// the dialog opens at the tapped profile.
							PagesProfileDialogFragment.newInstance(activity, items, getLayoutPosition()).show(fragmentManager, null);
						} else {
							ProfileLauncher.startMainProfile(activity, profile.getUserTableId(), profile.getUserIdentity(), 10);
						}
					}
					break;
				case R.id.news_portal_follow_btn:
					if (profile != null) {
						// Sends the opposite of the current follow state, so one button both
						// follows and unfollows; the list itself is not changed here.
						RequestSender.FOLLOW_UNFOLLOW_CELEBRITY(!profile.isFollower(), profile.getUserTableId());
					}
					break;
			}
		}

		/**
		 * A null profile leaves the row and its stored profile as they were; position is not used.
		 */
		public void updateUI(CelebrityProfile celebrityProfileDTO, int position) {
			if (celebrityProfileDTO != null) {
				profile = celebrityProfileDTO;
				MediaHelper.setImage(context, thumbView, celebrityProfileDTO.getImagePath(),
						R.drawable.ring_default_profile_pic);
				nameView.setText(celebrityProfileDTO.getEllipsizedName());
				// The follower count is cast to int before formatting, so counts beyond the int
				// range are not kept.
				followerCountView.setText(getFollowerCountString((int) celebrityProfileDTO.getfCount()));
				detailsView.setText(celebrityProfileDTO.getCategoryString());

				String country = CountryPicker.getCountryByShortCode("", celebrityProfileDTO.getCountry());
				// Followers see the more-info button, which leads to unfollow, and others see the
				// follow button; exactly one of the two is visible.
				if (celebrityProfileDTO.isFollower()) {
					moreInfoView.setVisibility(View.VISIBLE);
					followButton.setVisibility(View.GONE);
				} else {
					moreInfoView.setVisibility(View.GONE);
					followButton.setVisibility(View.VISIBLE);
				}
				// The country line is hidden when the short code gives an empty or null name,
				// which keeps stale text from a recycled row out of view.
				if (TextUtils.isEmpty(country)) {
					countryView.setVisibility(View.GONE);
				} else {
					countryView.setVisibility(View.VISIBLE);
					countryView.setText(country);
				}
			}
		}
	}

	/**
	 * owner must be a Fragment when hasFragment is true and an Activity otherwise, or the cast
	 * throws ClassCastException; the activity is taken from the fragment at this point.
	 */
	public CelebrityFollowingAdapter(Object owner, int viewType, boolean hasFragment) {
		if (hasFragment) {
			this.fragment = (Fragment) owner;
			activity = this.fragment.getActivity();
		} else {
			activity = (Activity) owner;
		}
		this.viewType = viewType;
		userMap = new LinkedHashMap<Long, CelebrityProfile>();
		items = new ArrayList<>();
	}

	/**
	 * Counts below 2 are written out in full with the singular word, for example 1 gives "1
	 * Follower"; larger counts go through FeedActions.coolFormat and take the plural word.
	 */
	public static String getFollowerCountString(int followerCount) {
		if (followerCount < 2) {
			return followerCount + " Follower";
		} else {
			return FeedActions.coolFormat(followerCount, 0) + " Followers";
		}
	}
	
	/**
	 * Appends the profile and notifies one insert at the end; a null profile, or one whose user
	 * table id is already present, is ignored.
	 */
	public void addItem(CelebrityProfile item) {
		if (item != null) {
			if (!userMap.containsKey(item.getUserTableId())) {
				items.add(item);
				userMap.put(item.getUserTableId(), item);
				notifyItemInserted(items.size() - 1);
			}
		}
	}
	
	/**
	 * The parameter shadows the field, so this.items is the adapter's list and items is the
	 * incoming one; each new profile is notified as a separate insert.
	 */
	public void addItems(ArrayList<CelebrityProfile> items) {
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				CelebrityProfile item = items.get(i);
				if (item != null) {
					if (!userMap.containsKey(item.getUserTableId())) {
						this.items.add(item);
						userMap.put(item.getUserTableId(), item);
						notifyItemInserted(this.items.size() - 1);
					}
				}
			}
		}
	}

	/**
	 * Nothing is notified when the adapter is already empty.
	 */
	public void clearData() {
		if (!userMap.isEmpty()) {
			items.clear();
			userMap.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		return viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder always creates a FollowingViewHolder.
		CelebrityProfile item = items.get(position);
		((FollowingViewHolder) holder).updateUI(item, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type inflates the same row layout.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_celebrity_following_single_item, parent, false);
		return new FollowingViewHolder(view);
	}

	/**
	 * The position is looked up before removal so the exact removed row can be notified; if
	 * indexOf does not find the profile even though its id is mapped, a full refresh is sent
	 * instead.
	 */
	public void removeItem(CelebrityProfile item) {
		if (item != null) {
			if (userMap.containsKey(item.getUserTableId())) {
				int position = items.indexOf(item);
				items.remove(item);
				userMap.remove(item.getUserTableId());
				if (position >= 0) {
					notifyItemRemoved(position);
				} else {
					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Replaces the entry found by indexOf at the same position and remaps its id; nothing happens
	 * if the id is unknown or the list lookup finds no match.
	 */
	public void updateItem(CelebrityProfile newItem) {
		if (newItem != null && userMap.containsKey(newItem.getUserTableId())) {
			int position = items.indexOf(newItem);
			if (position >= 0) {
				items.remove(newItem);
				items.add(position, newItem);
				userMap.put(newItem.getUserTableId(), newItem);
				notifyItemChanged(position);
			}
		}
	}
}
