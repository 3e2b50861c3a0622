/*
 * Shows a two-column grid of live streamers for one category, picked by which intent extra is
 * present: country, nearest, featured, new, popular or following. Each request goes out through
 * LiveStreamRequests, and its packet id is stored in packetSequencer. onReceivedMessage accepts
 * only replies carrying that id, merges their streamers into the shared streamers list, using
 * params to skip duplicates, and then refreshes the adapter. Nearest mode first gets a device
 * location, either the last known one or a single fresh fix, and only then makes the initial
 * request. Scrolling requests the next page, and event 6016 removes a streamer by user id.
 */
package com.lantazo.live.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;

import actions.PacketQueueProcessor;
import app.gift.LoadMoreListener;
import app.live.request.LiveStreamRequests;
import live.home.adapter.LiveSearchAdapter;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class LiveStreamersGridActivity extends BaseLiveStreamerListActivity {

	private String gridLogTag = "LiveStreamersGridActivity";
	/**
	 * Mode flags set by readExtras; the request and layout branches test them in the order
	 * country, nearest, featured, new, popular, following, so the first true flag wins.
	 */
	private boolean hasCountryFilter = false;

	private boolean nearestMode = false;
	private boolean featuredMode = false;
	private boolean newMode = false;
	private boolean popularMode = false;
	private boolean followingMode = false;

	/**
	 * Filled by the location callbacks before makeInitialRequest in nearest mode; only the nearest
	 * request reads them.
	 */
	private double latitude;
	private double longitude;

	private LocationManager locationManager;
	protected LiveSearchAdapter adapter2;

	/**
	 * The same array is registered in onCreateActivity and unregistered in onDestroy, so both
	 * calls cover the same action codes.
	 */
	private int[] actionCodes = {2010, 2009, 6016, 2005, 2008, 2013};

	private FusedLocationProviderClient locationClient;

	/**
	 * Only the presence of each extra counts, not its value; only "cnty" is later read for its
	 * contents.
	 */
	private void readExtras() {
		hasCountryFilter = getIntent().hasExtra("cnty");
		nearestMode = getIntent().hasExtra("LIVE_NEAREST_STREAMERS_MORE");
		featuredMode = getIntent().hasExtra("LIVE_FEATURED_STREAMERS_MORE");
		newMode = getIntent().hasExtra("LIVE_NEW_STREAMERS_MORE");
		popularMode = getIntent().hasExtra("LIVE_STREAMERS_POPULAR");
		followingMode = getIntent().hasExtra("LIVE_STREAMERS_FOLLOWING");
	}

	/**
	 * Returns true if either the GPS or the network provider is on, and keeps the LocationManager
	 * in a field as a side effect.
	 */
	private boolean isLocationEnabled() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
				locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private void loadLiveStreams() {
		refreshHandler();
		// The pivot is the number of streamers already loaded, so with 20 items shown the next
		// page starts at 20; the new and following requests take adapter2.getPVT() as pv instead.
		sendStreamRequest(adapter2.getPVT(), LiveUtils.maxRetryCount, streamers.size(), LiveUtils.maxChatLines);
	}

	/**
	 * Sends the request for the first matching mode and returns nothing; if no flag is set,
	 * packetId stays the empty string.
	 */
	private void sendStreamRequest(long pv, int selectedTab, int pivotId, int limit) {
		String packetId = "";

		if (hasCountryFilter) {
			packetId = LiveStreamRequests.sendNewSearchLiveStreamsRequest(null, adapter2.getCurrentCountry(), pivotId,
					limit);
		} else if (nearestMode) {
			packetId = LiveStreamRequests.sendNearestStreamsRequest(limit, pivotId, latitude, longitude);
		} else if (featuredMode) {
			packetId = LiveStreamRequests.sendFeaturedStreamsRequest(pivotId, limit);
		} else if (newMode) {
			packetId = LiveStreamRequests.sendRecentStreamsRequest(selectedTab, pv, limit);
		} else if (popularMode) {
			packetId = LiveStreamRequests.sendMostViewedStreamsRequest(pivotId, limit, false);
		} else if (followingMode) {
			packetId = LiveStreamRequests.sendFollowingStreamsRequest(selectedTab, pv, limit);
		}
		// Recording the id is what lets onReceivedMessage discard replies to any other request.
		packetSequencer.setPacketId(packetId);
	}

	@SuppressLint("MissingPermission")
	private void requestFusedLocationUpdates() {
		try {
			// Asks for exactly one high-accuracy update with zero intervals, delivered to
			// locationCallback on the calling thread's looper.
			LocationRequest mGoogleLocationRequest = new LocationRequest();
			mGoogleLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mGoogleLocationRequest.setInterval(0);
			mGoogleLocationRequest.setFastestInterval(0);
			mGoogleLocationRequest.setNumUpdates(1);
			// Replaces the client created in onCreateActivity, so onDestroy removes updates
			// through this newer client.
			locationClient = LocationServices.getFusedLocationProviderClient(this);
			locationClient.requestLocationUpdates(mGoogleLocationRequest, locationCallback, Looper.myLooper());
		} catch (Exception e) {

		}
	}

	/**
	 * Runs once per requestFusedLocationUpdates call because numUpdates is 1; it stores the fix
	 * and starts the initial request.
	 */
	private LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			Location location = locationResult.getLastLocation();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			makeInitialRequest();
		}
	};

	/**
	 * Checks permission, then providers, then asks for the cached location, falling back to a
	 * fresh fix when the cache is empty. With providers off or no client, it opens location
	 * settings and closes this screen. Without permission, it asks with request code 44, which
	 * onRequestPermissionsResult handles. It runs from initLayoutData, swipe refresh, onResume and
	 * a granted permission, and every successful lookup calls makeInitialRequest.
	 */
	@SuppressLint("MissingPermission")
	private void requestLocation() {
		if (AppUtils.checkLocationPermissions(this)) {
			if (isLocationEnabled()) {
				if (locationClient != null) {
					locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
						@Override
						public void onComplete(@NonNull Task<Location> task) {
							try {
								if (task != null && task.isSuccessful()) {
									Location location = task.getResult();
									if (location != null) {
										latitude = (float) location.getLatitude();
										longitude = (float) location.getLongitude();

										makeInitialRequest();
									} else {
										// No cached location, ask for a single fresh fix
										requestFusedLocationUpdates();
									}

								}
							} catch (RuntimeException ex) {
							}
						}
					});
				} else {
					Toast.makeText(App.getContext(), "Turn on location", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
					finish();
				}
			} else {
				Toast.makeText(App.getContext(), "Turn on location", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				finish();
			}
		} else {
			AppUtils.requestPermissions(this, 44);
		}
	}

	/**
	 * Sets the page code and title for the active mode, then builds the adapter over the same
	 * streamers list that onReceivedMessage changes, so notifyDataSetChanged is enough to show
	 * changes.
	 */
	private void initLayoutData() {
		if (hasCountryFilter) {
			currentPage = 2010;
			titleText.setText(getIntent().getStringExtra("cnty"));
		} else if (nearestMode) {
			currentPage = 2009;
			titleText.setText(getString(R.string.nearby_live));
			requestLocation();
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Refresh works only when no sequence is pending. Setting requestInProgress
					// makes the next successful reply clear the old list before adding new items.
					if (packetSequencer.isPackedIdReseted()) {
						loadingInitial = true;
						requestInProgress = true;
						swipeRefreshLayout.setRefreshing(true);
						refreshHandler();
						requestLocation();
					}
				}
			});
		} else if (featuredMode) {
			currentPage = 2051;
			titleText.setText(getString(R.string.featured_live));
		} else if (newMode) {
			currentPage = 2005;
			titleText.setText(getString(R.string.new_live));
		} else if (popularMode) {
			currentPage = 2008;
			titleText.setText(getString(R.string.popular_live));
		} else if (followingMode) {
			currentPage = 2013;
			titleText.setText(getString(R.string.following_live));
		}

		streamersRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		adapter2 = new LiveSearchAdapter(this, LiveStreamersGridActivity.this.streamers, 1, currentPage, streamersRecyclerView);
		streamersRecyclerView.setAdapter(adapter2);
		adapter2.setCurrentCountry(getIntent().getStringExtra("cnty"));
		// Requests the next page only when loadingInitial is set and no sequence is pending. While
		// one is still arriving, it shows the progress bar instead. A failed reply clears
		// loadingInitial, and refreshRunnable sets it again 30 seconds later.
		adapter2.setOnLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (loadingInitial && packetSequencer.isPackedIdReseted()) {
					loadLiveStreams();
				}
				if (!packetSequencer.isPackedIdReseted()) {
					loadingProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public static void startActivityForCountrySearch(Activity activity, String country) {
		Intent intent = new Intent(activity, LiveStreamersGridActivity.class);
		// SINGLE_TOP reuses this activity if it is already on top instead of stacking a second
		// grid.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("cnty", country);
		ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	@Override
	protected void checkNoData() {
		// The no-data text also shows while adapter2 is still null.
		if (adapter2 != null && adapter2.getItemCount() > 0) {
			noDataTextView.setVisibility(View.GONE);
		} else {
			noDataTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void makeInitialServerRequest() {
		// The first page starts from pivot 0 and pv 0.
		sendStreamRequest(0, LiveUtils.selectedTabIndex, 0, LiveUtils.refreshIntervalSeconds);
	}

	protected void notifyLiveStreamerAdapter() {
		if (adapter2 != null)
			adapter2.notifyDataSetChanged();
		// Called from UI-thread runnables in this class after the list has been changed.
		noDataFoundOnServer();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityHelper.stopAnim(LiveStreamersGridActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_back:
				ActivityHelper.stopAnim(LiveStreamersGridActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreateActivity() {
		PacketQueueProcessor.getInstance()
				.addActionReceiveListener(actionCodes, this);

		locationClient = LocationServices.getFusedLocationProviderClient(this);

		readExtras();
		initLayoutData();
		checkNoData();
		// Nearest mode waits for a location callback to make the first request.
		if (!nearestMode) makeInitialRequest();
	}

	@Override
	protected void onDestroy() {
		// Handler callbacks are cleared first so the timeout and refresh runnables cannot fire
		// after destruction; location updates and the packet listener are then removed before the
		// superclass teardown.
		swipeRefreshLayout.removeCallbacks(null);
		handler.removeCallbacksAndMessages(null);
		if (locationClient != null) {
			locationClient.removeLocationUpdates(locationCallback);
		}
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		super.onDestroy();
	}

	@Override
	public void onLocalDataReceived(int eventType, Object object) {
		// For event 6016, the first streamer whose utId matches is removed together with its
		// params entry; the break stops after one match, and the adapter is refreshed on the UI
		// thread.
		JSONObject jsonObject = (JSONObject) object;
		if (eventType == 6016) {
			try {
				long userId = jsonObject.optLong("utId");
				for (int i = 0; i < streamers.size(); i++) {
					LiveStreamingUserDTO liveUserWithStream = streamers.get(i);
					if (userId == liveUserWithStream.getUtId()) {
						params.remove(liveUserWithStream.getStreamId());
						streamers.remove(i);
						break;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyLiveStreamerAdapter();
					}
				});
			} catch (Exception e) {
				ShareHelper.printStackTrace(gridLogTag, e);
			}
		}
	}

	@Override
	public void onReceivedMessage(final Packet packet) {
		try {
			final JSONObject dataObject = packet.getJsonObject();
			final int action = packet.getAction();

			switch (action) {
				case 2005:
				case 2008:
				case 2009:
				case 2010:
				case 2013:
					// Replies to earlier or other requests are dropped, so a stale page cannot mix
					// into the list.
					if (!packetSequencer.getPacketId().equals(packet.getClientPacketID())) {
						return;
					}
					if (dataObject.optBoolean(ApiKeys.SUCCESS)) {
						final ArrayList<LiveStreamingUserDTO> liveUserWithStreamList = LiveStreamingParser
								.parseLiveUserStreamsList(dataObject);
						// The sequence key has the form part/total, for example "2/3"; a missing
						// key is treated as "1/1", a single-part reply.
						String sequenceKey = dataObject.optString(ApiKeys.SEQUENCE, "1/1");

						if (action == 2005) {
							try {
								// On the last packet of the sequence, the oldest start time becomes the pivot
								String[] sequence = sequenceKey.split("/");
								// For example, "3/3" sets the pivot and "2/3" does not. The last
								// element after sorting, by the DTO's own ordering, supplies the
								// start time; an empty list makes get throw, which the catch logs,
								// leaving the pivot unchanged.
								if (Integer.parseInt(sequence[0]) == Integer.parseInt(sequence[1])) {
									Collections.sort(liveUserWithStreamList);
									adapter2.setPVT(liveUserWithStreamList
											.get(liveUserWithStreamList.size() - 1)
											.getStartTime());
								}
							} catch (Exception e) {
								ShareHelper.printStackTrace(gridLogTag, e);
							}
						}

						// Once every part of the sequence has arrived, the sequences are reset,
						// which the refresh and load-more checks test through isPackedIdReseted.
						packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequenceKey);
						if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
							packetSequencer.resetSequencesWithPacketId();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handler.removeCallbacks(timeoutTask);
								// Only the first successful reply after a refresh replaces the
								// list; later parts and pages append to it.
								if (requestInProgress) {
									params.clear();
									streamers.clear();
									requestInProgress = false;
								}
								int searchedLiveUsersSize = liveUserWithStreamList.size();
								if (searchedLiveUsersSize > 0) {
									for (int i = 0; i < searchedLiveUsersSize; i++) {
										LiveStreamingUserDTO liveUserWithStream = liveUserWithStreamList.get(i);

										// params is keyed by stream id, so a stream repeated
										// across parts or pages is added only once.
										if (!params.containsKey(liveUserWithStream.getStreamId())) {
											streamers.add(liveUserWithStream);
											params.put(liveUserWithStream.getStreamId(), liveUserWithStream.getStreamId());
										}
									}
								}
								notifyLiveStreamerAdapter();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On failure, load-more is turned off, a pending refresh still
								// empties the list, the sequence is reset, and refreshRunnable is
								// scheduled after 30 seconds to allow paging again.
								loadingInitial = false;
								if (requestInProgress) {
									params.clear();
									streamers.clear();
									requestInProgress = false;
								}
								packetSequencer.resetSequencesWithPacketId();
								notifyLiveStreamerAdapter();
								handler.postDelayed(refreshRunnable, 30000L);
							}
						});
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(gridLogTag, e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 44 matches the permission request in requestLocation; a denial or an empty result
		// closes the screen.
		if (requestCode == 44) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				requestLocation();
			} else {
				Toast.makeText(App.getContext(), App.getContext().getString(R.string.location_permi_denied),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looks up the location again on every resume, for example after the user returns from the
		// location settings screen.
		if(nearestMode)requestLocation();
	}

	/**
	 * Only sets loadingInitial again; the next scroll-triggered onLoadMore is what actually sends
	 * a request.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			loadingInitial = true;
		}
	};
}
