/*
 * Shows a refreshable list of community work items for the profile passed in the launching intent,
 * and lets the user ask for a job on an item. On creation it subscribes to a fixed set of packet
 * action codes, builds the views and adapter, then sends a list request and, when the profile has
 * an activated membership, an availability request. Server replies reach onReceivedMessage, and
 * local events reach onLocalDataReceived; both parse there and post adapter changes through
 * runOnUiThread. A 20-second timer or a list reply hides the progress bar, and onDestroy undoes
 * the listener and receiver registrations.
 */
package com.lantazo.communitywork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.communitywork.adapter.WorkAdapter;
import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.communitywork.model.WorkItem;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComWoWorkListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
	private static final String TAG = ComWoWorkListActivity.class.getSimpleName();
	private ImageView backButton;
	private TextView titleView;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView workListView;
	private WorkAdapter adapter;
	private ProgressBar progressBar;
	private CountDownTimer timeoutTimer;
	private TextView noDataView;
	private CommunityWorkProfile profile;
	/**
	 * Action codes subscribed on PacketQueueProcessor; the same array goes to add and remove so
	 * the registration is undone exactly. Codes 604, 605 and 610 are handled in onReceivedMessage,
	 * 4157 and 4162 in onLocalDataReceived.
	 */
	private int[] requestActions = new int[]{604, 605, 610, 4157, 4162};
	/**
	 * Entry id to item for the latest list reply; cleared at the start of each successful 610
	 * parse and used only to drop repeated ids.
	 */
	private HashMap<Integer, WorkItem> workItemsById;
	private AdDownloadReceiver adReceiver;

	/**
	 * Leaves profile null when the extra is absent; request-sending code checks profile before
	 * using it.
	 */
	private void readProfileFromIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("community_worker_profile")) {
			profile = (CommunityWorkProfile) intent.getSerializableExtra("community_worker_profile");
		}
	}

	/**
	 * Posted to the UI thread because it runs from the packet callback for 610 as well as from
	 * onDestroy; cancelling the timer stops its pending onFinish.
	 */
	private void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				timeoutTimer.cancel();
			}
		});
	}

	private void bindActionBar() {
		backButton = findViewById(R.id.actionbar_back_selectionIV);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.actionbar_title);
		titleView.setText(R.string.click_here_for_work);
	}

	private void initViews() {
		workItemsById = new HashMap<>();
		workListView = findViewById(R.id.recycler_work);
		refreshLayout = findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
		progressBar = findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		noDataView = findViewById(R.id.noDataView);
		noDataView.setVisibility(View.GONE);
		LinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		linearLayoutManager.setSmoothScrollbarEnabled(true);
		workListView.setLayoutManager(linearLayoutManager);

		// Nested scrolling is enabled only on Lollipop and later.
		if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
			workListView.setNestedScrollingEnabled(true);
		}

		// The adapter starts empty and is filled by 610 replies. The callback sends a do-job
		// request with the tapped item's id, but only when profile and its activated membership
		// exist; otherwise the tap sends nothing.
		adapter = new WorkAdapter(ComWoWorkListActivity.this, new ArrayList<WorkItem>(), new WorkAdapter.CoinAmountListener() {
			@Override
			public void updatedCoinAmount(int pos, String id) {
				if (profile != null && profile.getActivatedMembership() != null) {
					RequestSender.getComWoDoJob(profile.getComWorkMainJobType(), profile.getMembershipId(), profile.getActivatedMembership().getMemberShipType(), id);
				}
			}
		});

		if (profile != null) {
			// Initial availability comes from the profile; later 604 and 4157 handling overwrite
			// it.
			adapter.setWorkAvailability(profile.isWorkAvailable(), profile.getWorkNotAvailableMsg());
		}

		adapter.setBtnVisibility(true);
		workListView.setAdapter(adapter);

		// Runs 20 seconds with 5-second ticks that do nothing; only onFinish matters, hiding the
		// progress bar if no list reply cancelled the timer first.
		timeoutTimer = new CountDownTimer(1000 * 20, 1000 * 5) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
			}
		};

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendServerRequest();
				// The swipe spinner stops at once; the separate progress bar tracks the request
				// instead.
				refreshLayout.setRefreshing(false);
			}
		});
		// Unregistered in onDestroy.
		adReceiver = new AdDownloadReceiver();
		IntentFilter intentFilter = new IntentFilter("action_ad_downloaded");
		registerReceiver(adReceiver, intentFilter);
	}

	/**
	 * Puts the profile under the same extra key that readProfileFromIntent reads back.
	 */
	public static void start(Context context, CommunityWorkProfile profile) {
		Intent intent = new Intent(context, ComWoWorkListActivity.class);
		intent.putExtra("community_worker_profile", profile);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionbar_back_selectionIV) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_wo_work_list);
		// Subscribing before the first request at the end of onCreate lets its replies reach this
		// listener.
		PacketQueueProcessor.getInstance().addActionReceiveListener(requestActions, this);
		readProfileFromIntent();
		bindActionBar();
		// Must follow readProfileFromIntent, since it reads profile, and precede
		// sendServerRequest, which needs the progress bar and timer it creates.
		initViews();
		sendServerRequest();
	}

	@Override
	public void onDestroy() {
		// Before unsubscribing, notifies listeners of action 4158 with null data; this activity
		// does not itself subscribe to 4158.
		PacketQueueProcessor.getInstance().notifyDataReceiveListener(4158, null);
		PacketQueueProcessor.getInstance().removeActionReceiveListener(requestActions, this);
		hideProgress();
		try {
			unregisterReceiver(adReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onLocalDataReceived(int action, final Object data) {
		try {
			// 4157 disables work in the adapter with an empty message, then asks the server for
			// availability again so a 604 reply can set it anew.
			if (action == 4157) {
				if (adapter != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								adapter.setWorkAvailability(false, "");
							}
						}
					});
					if (profile.getActivatedMembership() != null) {
						RequestSender.getComWoJobAvailability(profile.getComWorkMainJobType(), profile.getMembershipId(), profile.getActivatedMembership().getMemberShipType());
					}
				}
			} else if (action == 4162) {
				// 4162 sets the adapter's prepare-inter-time-ended flag on the UI thread.
				if (adapter != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								adapter.setPrepareInterTimeEnded(true);
							}
						}
					});
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onReceivedMessage(final Packet packet) {
		try {
			final JSONObject jsonObject = packet.getJsonObject();
			int action = packet.getAction();
			// A missing success key counts as failure.
			final boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);
			switch (action) {
				case 604:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								// The success flag becomes availability directly, with the "mg"
								// text, or an empty string when absent.
								adapter.setWorkAvailability(isSuccess, jsonObject.optString("mg"));
							}
						}
					});
					break;
				case 605:
					final String message = jsonObject.optString("mg");
					// A dialog appears only for a non-empty message; its button listener takes no
					// action of its own.
					if (!TextUtils.isEmpty(message)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogUtils.showDialogWithSingleBtnNoTitle(ComWoWorkListActivity.this, message, getString(R.string.ok), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (isSuccess) {
										}
									}
								}, false);
							}
						});
					}
					break;
				case 610:
					// Every 610 reply hides progress and cancels the timer, whether it succeeded
					// or not.
					hideProgress();
					if (isSuccess) {
						JSONArray array = jsonObject.optJSONArray("list");
						final ArrayList<WorkItem> items = new ArrayList<>();
						workItemsById.clear();
						// A successful reply with a missing or empty list leaves the adapter's
						// current items unchanged. Example: ids 3, 5, 3 give two items, keeping
						// the first id 3.
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								if (object != null) {
									WorkItem workItem = new WorkItem();
									workItem.setId(object.optInt(ApiKeys.entryId));
									workItem.setTitle(object.optString("ttl"));
									workItem.setImg(object.optString("img"));
									workItem.setBodyMsg(object.optString(ApiKeys.bodyMessage));
									workItem.setWeight(object.optInt("wgt"));
									workItem.setType(object.optInt(ApiKeys.workType));
									workItem.setBtnColor(object.optString(ApiKeys.buttonColor));
									workItem.setBtnTxt(object.optString("btnTxt"));
									// skip items whose id was already added
									if (!workItemsById.containsKey(workItem.getId())) {
										items.add(workItem);
										workItemsById.put(workItem.getId(), workItem);
									}
								}
							}

							// Items are built on the callback's thread and only the finished list
							// is handed to the adapter on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (adapter != null) {
										adapter.setWorkItemDTOArrayList(items);
									}
								}
							});
						}
					} else {
						// A failed reply empties the list.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (adapter != null) {
									adapter.setWorkItemDTOArrayList(new ArrayList<WorkItem>());
								}
							}
						});
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}
	}

	public void sendServerRequest() {
		// Offline, only a toast is shown and no request or progress bar starts.
		if (NetworkUtils.isConnectedToInternet(App.getContext())) {
			if (profile != null) {
				RequestSender.getCommunitWorktList(profile.getMembershipId(), profile.getComWorkMainJobType());
				if (profile.getActivatedMembership() != null) {
					RequestSender.getComWoJobAvailability(profile.getComWorkMainJobType(), profile.getMembershipId(), profile.getActivatedMembership().getMemberShipType());
				}
				// Progress is shown only when a request went out; restarting the timer on each
				// call begins a fresh 20 seconds.
				progressBar.setVisibility(View.VISIBLE);
				timeoutTimer.start();
			}
		} else {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	private class AdDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is ignored; a matching one redraws every row so newly downloaded ad
			// content can appear.
			if (intent.getAction().equals("action_ad_downloaded") && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
