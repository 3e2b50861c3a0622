/*
 * Shows the worker's current membership plan and the upgrade plans the server offers, in a list,
 * and opens a details screen when a plan's purchase button is tapped. start() puts the profile
 * into the intent, and onCreate reads it back. onCreate then registers for packet actions 606 and
 * 4156, builds the views and sends the upgrade-list request. A 606 reply rebuilds the memberships
 * list, starting with the active plan and adding each parsed plan that has a price map, then gives
 * it to the adapter on the UI thread. Local action 4156 closes the screen, swipe-to-refresh sends
 * the request again, and a 20-second timer hides the spinner if no reply arrives.
 */
package com.lantazo.communitywork;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.communitywork.adapter.MembershipPlanAdapter;
import com.lantazo.communitywork.callback.CommunityWorkListener;
import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.communitywork.model.MembershipPlan;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.AgentWorkOrder;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComWoMemberTypeListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
	private static final String TAG = ComWoMemberTypeListActivity.class.getSimpleName();
	private ImageView backButton;
	private TextView titleView;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView memberListView;
	private MembershipPlanAdapter adapter;
	private ProgressBar progressBar;
	private CountDownTimer timeoutTimer;
	private TextView noDataView;
	private CommunityWorkProfile profile;
	/**
	 * The same array is passed when registering and when unregistering, so both calls cover the
	 * same codes. 606 is handled in onReceivedMessage and 4156 in onLocalDataReceived.
	 */
	private int[] requestActions = new int[]{606, 4156};
	/**
	 * addActivatedMembership replaces this with a new list, the 606 handler adds to it, and it is
	 * passed to adapter.addData.
	 */
	private ArrayList<MembershipPlan> memberships = new ArrayList<>();

	/**
	 * If the extra is absent, profile stays null.
	 */
	private void readProfileFromIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("community_worker_profile")) {
			profile = (CommunityWorkProfile) intent.getSerializableExtra("community_worker_profile");
		}
	}

	/**
	 * Posted through runOnUiThread so it can be called from the packet callback as well as from
	 * onDestroy. The timer is created in initViews, so initViews must have run before this is
	 * called.
	 */
	private void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				// Cancelling stops the pending onFinish, so a finished request is not followed 20
				// s later by a second hide.
				timeoutTimer.cancel();
			}
		});
	}

	private void bindActionBar() {
		backButton = findViewById(R.id.actionbar_back_selectionIV);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.actionbar_title);
		titleView.setText(R.string.membership_txt);
	}

	private void initViews() {
		memberListView = findViewById(R.id.recycler_community_member_list);
		refreshLayout = findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
		progressBar = findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		noDataView = findViewById(R.id.noDataView);
		noDataView.setVisibility(View.GONE);
		LinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		linearLayoutManager.setSmoothScrollbarEnabled(true);
		memberListView.setLayoutManager(linearLayoutManager);

		// Restricts the call to API 21 (Lollipop) and later.
		if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
			memberListView.setNestedScrollingEnabled(true);
		}

		// Only the purchase callback does anything. It opens CommunityMemberDetailsActivity with
		// the tapped plan, true and the profile's main job type, and does nothing if the plan or
		// the profile is null.
		adapter = new MembershipPlanAdapter(ComWoMemberTypeListActivity.this, new CommunityWorkListener() {
			@Override
			public void onMembershipPurchaseClick(MembershipPlan plan) {
				if (plan != null && profile != null) {
					CommunityMemberDetailsActivity.start(ComWoMemberTypeListActivity.this, plan, true, profile.getComWorkMainJobType());
				}
			}

			@Override
			public void onCashContainerClick() {
			}

			@Override
			public void onComShopBtnClick() {
			}

			@Override
			public void onFaqBtnClick() {
			}

			@Override
			public void onGoldContainerClick() {
			}

			@Override
			public void onIncomeStatementClick() {
			}

			@Override
			public void onMembershipStatusClick() {
			}

			@Override
			public void onPaymentsClick() {
			}

			@Override
			public void onPendingOrderClick(AgentWorkOrder order) {
			}

			@Override
			public void onSummeryClick() {
			}

			@Override
			public void onWorkListClick() {
			}
		});
		memberListView.setAdapter(adapter);
		// Seeds the list with the active plan so the screen has a row before the server replies.
		addActivatedMembership();
		if (adapter != null) {
			adapter.addData(memberships);
		}

		// Runs for 20000 ms and ticks every 5000 ms, but ticks do nothing. Only onFinish matters:
		// it hides the spinner if no 606 reply has cancelled the timer.
		timeoutTimer = new CountDownTimer(1000 * 20, 1000 * 5) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
			}
		};

		// The swipe indicator is cleared right away, and the progress bar shows the pending
		// request instead.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendServerRequest();
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Starts a new list that holds only the active plan, flagged as already purchased, or stays
	 * empty if there is none. The 606 handler calls this before adding server plans, so repeated
	 * replies do not pile up old entries. profile must be non-null.
	 */
	private void addActivatedMembership() {
		memberships = new ArrayList<>();
		if (profile.getActivatedMembership() != null) {
			MembershipPlan plan = profile.getActivatedMembership();
			plan.setAlreadyPurchased(true);
			memberships.add(plan);
		}
	}

	/**
	 * The extra key must match the one readProfileFromIntent looks up.
	 */
	public static void start(Context context, CommunityWorkProfile profile) {
		Intent intent = new Intent(context, ComWoMemberTypeListActivity.class);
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
		setContentView(R.layout.activity_com_wo_member_type_list);
		// Registration happens before sendServerRequest, so a fast reply is not missed.
		PacketQueueProcessor.getInstance().addActionReceiveListener(requestActions, this);
		readProfileFromIntent();
		bindActionBar();
		initViews();
		addActivatedMembership();
		sendServerRequest();
	}

	@Override
	public void onDestroy() {
		// Unregisters with the same action array, then cancels the timer through hideProgress.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(requestActions, this);
		hideProgress();
		super.onDestroy();
	}

	@Override
	public void onLocalDataReceived(int action, final Object data) {
		try {
			// Local action 4156 closes this screen, and finish is posted to the UI thread.
			if (action == 4156) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onReceivedMessage(final Packet packet) {
		try {
			final JSONObject jsonObject = packet.getJsonObject();
			int action = packet.getAction();
			// A missing success flag counts as failure.
			final boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);
			switch (action) {
				case 606:
					// The spinner is hidden for every 606 reply, whether it succeeded or not.
					hideProgress();
					if (isSuccess) {
						final JSONArray array = jsonObject.optJSONArray(ApiKeys.memberTypeList);
						// A missing or empty list leaves the current memberships and the adapter
						// unchanged.
						if (array != null && array.length() > 0) {
							addActivatedMembership();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								if (object != null) {
									MembershipPlan plan = new MembershipPlan();
									plan.setMemberShipType(object.optInt(ApiKeys.typeCode));
									plan.setName(object.optString(ApiKeys.nameValue));
									plan.setImg(object.optString(ApiKeys.iconUrl));
									plan.setDetailImg(object.optString(ApiKeys.detailIcon));
									plan.setDescription(object.optString(ApiKeys.typeDescription));
									plan.setBtnColor(object.optString(ApiKeys.buttonColor));
									plan.setCurrency(object.optString(ApiKeys.currencyCode));
									// optInt gives 0 when "wgt" is missing.
									plan.setWeight(object.optInt("wgt"));
									JSONObject priceMap = object.optJSONObject(ApiKeys.upgradeMap);
									// Plans with no price map are dropped. The price key is the
									// type code as a string: typeCode 3 reads key "3". If that key
									// is missing, optDouble returns NaN.
									if (priceMap != null) {
										// prices are keyed by the membership type
										plan.setPrice(priceMap.optDouble("" + plan.getMemberShipType()));
										memberships.add(plan);
									}
								}
							}
							// The adapter is changed only on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (adapter != null) {
										adapter.addData(memberships);
									}
								}
							});
						}
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}
	}

	/**
	 * A request goes out only when the device is online and the profile has an active membership,
	 * and only then do the spinner and timer start. Offline, a toast is shown instead.
	 */
	public void sendServerRequest() {
		if (NetworkUtils.isConnectedToInternet(App.getContext())) {
			if (profile.getActivatedMembership() != null) {
				RequestSender.getCommunityMemberUpdateTypeList(profile.getMembershipId(), profile.getComWorkMainJobType());
				progressBar.setVisibility(View.VISIBLE);
				timeoutTimer.start();
			}
		} else {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}
}
