/*
 * Shows a full-width dialog with a horizontal carousel of news portals, one fling per page. Each
 * card shows name, country, slogan, follower count and a follow/unfollow button. newInstance
 * stores the activity, a copy of the list and the start position in static fields, and initPager
 * copies that list into an id-keyed map that backs the adapter, so newInstance must run before the
 * view is created. While the fragment exists it listens for packet actions 204 and 296: a 296
 * reply sets a portal's subscribed flag, refreshes its card, shows a toast and requests short
 * details, and a 204 reply with an npDTO updates the follower count. Sensor orientation changes
 * rebuild the pager, and onDestroyView unregisters the listener and clears the statics.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.news.portal.NewsPortalDto;
import com.lantazo.recycleviewPager.RecyclerViewPager;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.MediaHelper;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PagesProfileDialogFragment extends DialogFragment implements PacketListener, RecyclerViewPager.OnPageChangedListener {

	/**
	 * Set by newInstance and shared by every instance of this fragment, so the most recent
	 * newInstance call decides what any instance shows.
	 */
	private static Activity dialogActivity;
	private static ArrayList<NewsPortalDto> newsPortalList;
	private static int initialPosition;
	/**
	 * The packet actions registered with PacketQueueProcessor. onReceivedMessage handles exactly
	 * these two.
	 */
	private int[] actions = {296, 204};
	private LinearLayoutManager layoutManager;
	private NewsPortalAdapter adapter;
	private RecyclerViewPager recyclerViewPager;
	private OrientationEventListener orientationListener;
	private View rootView;
	/**
	 * Starts at -1 so the first sensor reading always differs from it and triggers a pager
	 * rebuild.
	 */
	int requestedOrientation = -1;
	Handler handler = new Handler();
	/**
	 * Synchronized because packet callbacks and the UI-thread runnables both read and write it.
	 * Insertion order keeps cards in list order, and a duplicate page id keeps its first position
	 * but takes the later portal object.
	 */
	private Map<Long, NewsPortalDto> pageMap = Collections.synchronizedMap(new LinkedHashMap<Long, NewsPortalDto>());


	/**
	 * Runs once from onCreateView and again on each orientation change. Puts are keyed by id, so
	 * repeated runs don't duplicate entries. Each run builds a new layout manager and adapter and
	 * adds the scroll and page listeners again.
	 */
	private View initPager(View v) {
		if (newsPortalList != null) {
			for (int position = 0; position < newsPortalList.size(); position++) {
				NewsPortalDto pageInfo = newsPortalList.get(position);
				pageMap.put(pageInfo.getPageId(), pageInfo);
			}
		}

		recyclerViewPager = (RecyclerViewPager) v.findViewById(R.id.recyclerViewPager);
		layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerViewPager.setLayoutManager(layoutManager);
		// The adapter gets a snapshot list of the map's values. It holds the same portal objects,
		// so field changes made through the map show up when a card is rebound.
		adapter = new NewsPortalAdapter(new ArrayList<NewsPortalDto>(pageMap.values()), getActivity());
		recyclerViewPager.setAdapter(adapter);
		recyclerViewPager.setHasFixedSize(true);
		recyclerViewPager.setSinglePageFling(true);

		recyclerViewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// shrinks each page by up to 10% the further it is from the centered position
				int itemCount = recyclerViewPager.getChildCount();
				int childWidth = recyclerViewPager.getChildAt(0).getWidth();
				// padding is the left offset that centers a child. Example: pager 1000 wide and
				// child 800 wide give padding 100, and a child whose left edge is at 100 gets rate
				// 0 and full scale.
				int padding = (recyclerViewPager.getWidth() - childWidth) / 2;
				for (int j = 0; j < itemCount; j++) {
					View childAt = recyclerView.getChildAt(j);
					// Left of center: a child at left -300 gets rate (100+300)/800 = 0.5, so scale
					// 0.95. A child that is entirely past one width gets rate 1, so scale 0.9.
					if (childAt.getLeft() <= padding) {
						float rate = 0;
						if (childAt.getLeft() >= padding - childAt.getWidth()) {
							rate = (padding - childAt.getLeft()) * 1f / childAt.getWidth();
						} else {
							rate = 1;
						}
						childAt.setScaleY(1 - rate * 0.1f);
						childAt.setScaleX(1 - rate * 0.1f);
					} else {
						// Right of center: a child at left 500 gets rate (1000-100-500)/800 = 0.5,
						// so scale 0.95. A child at left 900 gets rate 0, so scale 0.9.
						float rate = 0;
						if (childAt.getLeft() <= recyclerView.getWidth() - padding) {
							rate = (recyclerView.getWidth() - padding - childAt.getLeft()) * 1f / childAt.getWidth();
						}
						childAt.setScaleY(0.9f + rate * 0.1f);
						childAt.setScaleX(0.9f + rate * 0.1f);
					}
				}
			}
		});
		recyclerViewPager.addOnPageChangedListener(this);
		// initialPosition follows the current page through OnPageChanged, so a rebuild after
		// rotation returns to the page last viewed.
		recyclerViewPager.scrollToPosition(initialPosition);
		return v;
	}

	/**
	 * The list is copied, so changes the caller makes to its own list afterwards don't reach the
	 * dialog.
	 */
	public static PagesProfileDialogFragment newInstance(Activity activity, ArrayList<NewsPortalDto> newsPortals, int position) {
		dialogActivity = activity;
		newsPortalList = new ArrayList<>(newsPortals);
		initialPosition = position;
		return new PagesProfileDialogFragment();
	}

	@Override
	public void OnPageChanged(int i, int i1) {
		if (i != i1) {
			initialPosition = i1;
		}
		ShareHelper.errorLog("PagesProfileDialogFragment", "oldPosition-->" + i + " newPosition-->" + i1);
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 500);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroyView.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
		orientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_UI) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Angles 0 to 80 and from 320 up count as portrait. Anything else, including -1
				// when the device lies flat, maps to SCREEN_ORIENTATION_USER. For example, 30
				// gives portrait and 90 gives user.
				if ((orientation >= 0 && orientation <= 80) || orientation >= 320) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}

			}
		};
		orientationListener.enable();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Android requires window features to be requested before the dialog's content is set, so
		// this happens before the view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Color 0 is fully transparent, so only the inflated layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View rootView = inflater.inflate(R.layout.discover_dialog_with_pager, container, false);
		this.rootView = rootView;
		initPager(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// After the list is cleared and nulled, a later initPager call can't refill the map, which
		// keeps only the entries already in it.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
		if (newsPortalList != null) {
			newsPortalList.clear();
			newsPortalList = null;
		}
		dialogActivity = null;
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Stops the sensor listener enabled in onCreate.
		orientationListener.disable();
		super.onDestroy();
	}

	@Override
	public void onLocalDataReceived(int action, Object object) {
	}

	@Override
	public void onReceivedMessage(Packet packet) {

		ShareHelper.errorLog("PagesProfileDialogFragment", packet.getJsonObject().toString());
		JSONObject jObj = null;
		jObj = packet.getJsonObject();
		final int action = packet.getAction();
		ShareHelper.errorLog("PagesProfileDialogFragment", action + "");
		try {
			switch (action) {
				// Acts only on a successful reply for page type 25 and a page already in the map.
				// A missing success or pType key throws a JSONException, which the catch below
				// prints.
				case 204:
					boolean success = jObj.getBoolean(ApiKeys.success);
					int pageType = jObj.getInt("pType");
					if (success && pageType == 25) {
						JSONObject userDetails = jObj.getJSONObject(ApiKeys.userDetails);

						final long pageId = jObj.getLong("utId");

						if (userDetails.has("npDTO")) {
							JSONObject npDTO = userDetails.getJSONObject("npDTO");

							if (pageMap != null && pageMap.containsKey(pageId)) {
								NewsPortalDto portal = pageMap.get(pageId);
								portal.setNumberOfFollowers(npDTO.optLong("subCount"));
								// notifyItemChanged must run on the UI thread, but packet
								// callbacks may arrive on another thread.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (adapter != null) {
											adapter.updateItem(portal);
										}
									}
								});
							}
						}
					}
					break;
				case 296:
					// A 296 reply without a success key is ignored. Other missing keys throw into
					// the catch below.
					if (!jObj.has(ApiKeys.success)) {
						break;
					}
					boolean isUnsubscribed = jObj.getBoolean(ApiKeys.success);
					int profileType = jObj.getInt("pType");
					if (isUnsubscribed && profileType == 25 && jObj.has("utId")) {
						final long pageId = jObj.getLong("utId");
						final NewsPortalDto portal = pageMap.get(pageId);
						final int subscriptionType = jObj.getInt("subscType");
						ShareHelper.debugLog("PagesProfileDialogFragment", "UnFollow success " + pageMap.containsKey(pageId));
						if (pageMap.containsKey(pageId)) {
							// subscType 2 means followed and any other value means not followed.
							// Toasts are shown only for 1 and 2.
							if (subscriptionType == 2) {
								portal.setSubscribed(true);
							} else {
								portal.setSubscribed(false);
							}
							pageMap.put(portal.getPageId(), portal);
							dialogActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (newsPortalList == null) {
										return;
									}
									ShareHelper.debugLog("PagesProfileDialogFragment", "size " + newsPortalList.size() + " position " + initialPosition);
									// Only the static list is rebuilt. The adapter keeps its own
									// list, and updateItem finds the card by the same portal
									// object.
									newsPortalList = new ArrayList<NewsPortalDto>(pageMap.values());
									adapter.updateItem(portal);
									// Asks for the portal's short details with page type 25.
									RequestSender.newsPortalShortDetailsRequest(pageId, 25, 0);
									if (subscriptionType == 1) {
										Toast.makeText(dialogActivity, dialogActivity.getResources().getString(R.string.unfollow_successful), Toast.LENGTH_SHORT).show();
									}
									if (subscriptionType == 2) {
										Toast.makeText(dialogActivity, dialogActivity.getResources().getString(R.string.follow_successful), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Nothing is retained across recreation; the static fields carry the list and position
		// instead.
		setRetainInstance(false);
		Dialog dialog = getDialog();

		if (dialog != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void setRequestedOrientation(int orientation) {
		if (requestedOrientation != orientation && rootView != null) {
			requestedOrientation = orientation;
			initPager(rootView);
		}
	}

	/**
	 * Static nested class, so it holds no reference to the fragment and takes strings and images
	 * from the given activity.
	 */
	public static class NewsPortalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<NewsPortalDto> newsPortals;
		private Activity activity;

		public NewsPortalAdapter(ArrayList<NewsPortalDto> newsPortals, Activity activity) {
			this.newsPortals = newsPortals;
			this.activity = activity;
			AnimationUtils.loadAnimation(activity, R.anim.click_animation);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_portal_discover_single_item, parent, false);
			return new NewsPortalViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			final NewsPortalViewHolder viewHolder = (NewsPortalViewHolder) holder;
			final NewsPortalDto portal = newsPortals.get(position);

			String nameOfNewsPortal = portal.getNameofNewsPortal();
			viewHolder.titleView.setText("" + nameOfNewsPortal);
			String followerCount = "";
			// Counts of 0 or 1 are shown raw with the singular label. Larger counts go through
			// FeedActions.coolFormat with the plural label.
			if (portal.getNumberOfFollowers() <= 1) {
				followerCount = portal.getNumberOfFollowers() + " " + activity.getString(R.string.follower_single);
				viewHolder.followerCountView.setText(followerCount);
			} else {
				followerCount = FeedActions.coolFormat(portal.getNumberOfFollowers(), 0) + " " + activity.getString(R.string.follower_multiple);
				viewHolder.followerCountView.setText(followerCount);
			}
			// The second label uses the same threshold: plural only above 1.
			if (portal.getNumberOfFollowers() > 1) {
				viewHolder.followerCountTextView.setText(" " + activity.getString(R.string.follower_multiple));
			} else {
				viewHolder.followerCountTextView.setText(" " + activity.getString(R.string.follower_single));
			}
			viewHolder.subtitleView.setText(portal.getNewsCountry());
			String details = portal.getNpSlogan();
			viewHolder.detailsView.setText(details);
			// Holders are recycled, so the selected state is reset on every bind.
			viewHolder.followButtonLayout.setSelected(false);
			if (portal.isSubscribed()) {
				viewHolder.followTextView.setText(activity.getResources().getString(R.string.unfollow));
			} else {
				viewHolder.followTextView.setText(activity.getResources().getString(R.string.follow));
			}

			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PagesProfileActivity.startNewsportalProfileActivity(activity, 2, portal);
				}
			});

			viewHolder.followButtonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action comes from the button's current text: the unfollow label sends 1
					// and anything else sends 2. These match the subscType values that the 296
					// handler maps to its two toasts.
					if (viewHolder.followTextView.getText().toString().equals(activity.getResources().getString(R.string.unfollow))) {
						RequestSender.sendNewsportalFollowCatagoryIds("PagesProfileDialogFragment", null, null, portal.getPageId(), 1, 25);
					} else {
						RequestSender.sendNewsportalFollowCatagoryIds("PagesProfileDialogFragment", null, null, portal.getPageId(), 2, 25);
					}
				}
			});

			// The tag is the portal's news-portal id as a string.
			viewHolder.followButtonLayout.setTag("" + portal.getNewsPortalID());

			ShareHelper.debugLog("PagesProfileDialogFragment", "NewsPortal Image " + portal.getNewsImagePathWithPrefix() + " " + position + " " + newsPortals.size());
			MediaHelper.setImage(activity, viewHolder.imageView,
					portal.getNewsImagePathWithPrefix(),
					true, 25, false);
		}

		@Override
		public int getItemCount() {
			return newsPortals.size();
		}

		/**
		 * The position comes from indexOf, so the portal must be the same object held in this
		 * adapter's list, or equal to it.
		 */
		public void updateItem(NewsPortalDto portal) {
			int index = newsPortals.indexOf(portal);
			notifyItemChanged(index);
		}

		public static class NewsPortalViewHolder extends RecyclerView.ViewHolder {

			public ImageView imageView;
			public TextView titleView;
			public TextView subtitleView;
			public TextView detailsView;
			public LinearLayout followButtonLayout;
			public TextView followTextView;
			public TextView followerCountView;
			public TextView followerCountTextView;

			/**
			 * Looks up the card views by id in news_portal_discover_single_item.
			 */
			public NewsPortalViewHolder(View view) {
				super(view);
				imageView = view.findViewById(R.id.cardImage);
				followerCountView = view.findViewById(R.id.follower_count);
				followerCountTextView = view.findViewById(R.id.follower_count_text);
				titleView = view.findViewById(R.id.news_title_text);
				subtitleView = view.findViewById(R.id.news_sub_title);
				detailsView = view.findViewById(R.id.news_details);
				followButtonLayout = view.findViewById(R.id.newsFollowButton);
				followTextView = view.findViewById(R.id.follow_text);
			}
		}


	}
}
