/*
 * Shows a worker's community-work dashboard for one main job type, taken from the launching
 * intent. onCreate registers this screen for a fixed set of packet action codes, builds the list
 * and its adapter, and calls sendServerRequest, which sends three requests and shows a progress
 * bar guarded by a 20-second timer. Server replies reach onReceivedMessage on the packet thread,
 * which parses the JSON into shared fields (workerProfile, membershipPlans, goldCoinData,
 * earnItem) and then hands them to the adapter inside runOnUiThread. Local events in
 * onLocalDataReceived reset part of that state and request fresh data, and adapter callbacks open
 * other screens. onDestroy removes the packet listener with the same code array.
 */
package com.lantazo.communitywork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.lantazo.communitywork.adapter.CommunityWorkAdapter;
import com.lantazo.communitywork.callback.CommunityWorkListener;
import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.communitywork.model.MembershipPlan;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.OpenImgFromURLActivity;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity;
import com.lantazo.ringagent.PendingOrderListByAgentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.AgentWorkOrder;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.model.GoldWalletInfo;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.earnings.EarnItem;
import app.earnings.PaymentsActivity;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityWorkMainActivity extends LocalizedActivity implements View.OnClickListener,
		PacketListener, CommunityWorkListener {
	/**
	 * Used only as the log tag when onReceivedMessage catches an exception.
	 */
	private static final String TAG = CommunityWorkMainActivity.class.getSimpleName();
	private RecyclerView recyclerView;
	private ImageView backButton;
	private TextView titleText;
	private TextView noDataText;
	private ProgressDialog progressDialog;
	/**
	 * Shared state for the whole screen: created with the job type in setupViews, given to the
	 * adapter at construction, changed by reply handlers on the packet thread, and handed back to
	 * the adapter on the UI thread.
	 */
	private CommunityWorkProfile workerProfile;
	private SwipeRefreshLayout swipeRefreshLayout;
	private CommunityWorkAdapter adapter;
	// Server and local action codes this screen listens for
	private int[] actionCodes = new int[]{
			621, 603, 3050, 609, 604, 605, 601, 600, 602, 1049, 1097, 607, 4156, 4157, 4158, 4160
	};
	/**
	 * Created in setupViews, so sendServerRequest and hideProgress depend on setupViews having
	 * run.
	 */
	private CountDownTimer timeoutTimer;
	private ProgressBar progressBar;
	/**
	 * Each fill replaces this with a new list rather than clearing the old one.
	 */
	private ArrayList<MembershipPlan> membershipPlans = new ArrayList<>();
	/**
	 * Filled only by reply 3050 and passed to the adapter on the UI thread.
	 */
	private GoldWalletInfo goldCoinData;
	/**
	 * Set from reply 602; it is null when that reply does not ask for the work row.
	 */
	private EarnItem earnItem;
	/**
	 * Defaults to 0 when the intent has no extra; values 0 and 1 pick the title, and the value is
	 * passed to every request and child screen.
	 */
	private int mainJobType = 0;

	/**
	 * Reads the extra written by start(); it must run before setupActionBar and setupViews because
	 * both read mainJobType.
	 */
	private void loadJobTypeFromIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("extra_main_job_type")) {
			mainJobType = intent.getIntExtra("extra_main_job_type", 0);
		}
	}

	/**
	 * Posted to the UI thread because the 601 reply handler calls it from the packet thread;
	 * cancelling the timer stops a later onFinish from acting on this screen.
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

	/**
	 * Nulls the reference after dismissing, so a second call does nothing; any exception from
	 * dismiss is ignored.
	 */
	private void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Any job type other than 0 or 1 leaves the title text from the layout unchanged.
	 */
	private void setupActionBar() {
		backButton = findViewById(R.id.actionbar_back_selectionIV);
		backButton.setOnClickListener(this);
		titleText = findViewById(R.id.actionbar_title);
		if (mainJobType == 0) {
			titleText.setText(R.string.community_work_txt);
		} else if (mainJobType == 1) {
			titleText.setText(R.string.probashi_ay_txt);
		}
	}

	private void setupViews() {
		// The profile is built before the adapter at the end of this method, so the adapter
		// receives a non-null profile from the start.
		workerProfile = new CommunityWorkProfile();
		workerProfile.setComWorkMainJobType(mainJobType);
		recyclerView = findViewById(R.id.recycler_community_work_list);
		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		// Passing the same color three times gives the refresh spinner a single color.
		swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
		progressBar = findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		noDataText = findViewById(R.id.noDataView);
		noDataText.setVisibility(View.GONE);

		LinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		linearLayoutManager.setSmoothScrollbarEnabled(true);
		recyclerView.setLayoutManager(linearLayoutManager);

		// setNestedScrollingEnabled on RecyclerView is only called on API 21 and above here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			recyclerView.setNestedScrollingEnabled(true);
		}

		adapter = new CommunityWorkAdapter(this, workerProfile, this);
		recyclerView.setAdapter(adapter);
		// Hides the progress bar if no response arrives in time
		timeoutTimer = new CountDownTimer(20000, 5000) {
			@Override
			public void onTick(long l) {
			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
			}
		};
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendServerRequest();
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Called only from the 601 reply handler when an activated plan exists and status is 0; it
	 * sends the job type, member id and activated plan type, and any exception while building the
	 * request is ignored, so no request goes out.
	 */
	private void checkAdVisibility() {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			RequestSender.getComWoAdVisibilityCheck(mainJobType, workerProfile.getMembershipId(),
					workerProfile.getActivatedMembership().getMemberShipType());
		} catch (Exception ex) {
		}
	}

	/**
	 * Called after a failed 601 reply; the 600 reply handler then fills the plan list.
	 */
	private void requestMemberTypeList() {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		RequestSender.getCommunityMemberTypeList(mainJobType);
	}

	/**
	 * Entry point for other screens; the job type travels as an extra, and CLEAR_TOP closes any
	 * activities above an existing instance of this screen in the task.
	 */
	public static void start(Context context, int mainJobType) {
		Intent intent = new Intent(context, CommunityWorkMainActivity.class);
		intent.putExtra("extra_main_job_type", mainJobType);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
	}

	@Override
	public void onCashContainerClick() {
		if (workerProfile != null) {
			OnlyCashActivity.start(this);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.actionbar_back_selectionIV) {
			finish();
		}
	}

	@Override
	public void onComShopBtnClick() {
		// The shop button works only once a 601 reply has stored a positive category id for an
		// active membership.
		if (workerProfile != null && workerProfile.getComShopCatId() > 0) {
			NewMarketHomeActivity.startForMegaSale(this, workerProfile.getComShopCatId(), true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_work_main);
		// Registered before the first request is sent, so replies to that request already have a
		// listener.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		// Order matters: the job type must be known before the title and profile are set up, and
		// the views and timer must exist before sendServerRequest uses them.
		loadJobTypeFromIntent();
		setupActionBar();
		setupViews();
		sendServerRequest();
	}

	@Override
	public void onDestroy() {
		// Unregisters with the same code array passed to addActionReceiveListener in onCreate.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		hideProgress();
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onFaqBtnClick() {
		if (workerProfile != null && !TextUtils.isEmpty(workerProfile.getFaqDtlUrl())) {
			// The FAQ path is relative and is joined to the image server base URL; prefixing ""
			// turns the button text into a String and gives "null" if it is unset.
			String faqUrl = ServerUrls.getImageServerBaseUrl() + workerProfile.getFaqDtlUrl();
			OpenImgFromURLActivity.startActivity(this, "" + workerProfile.getFaqBtnTxt(), faqUrl);
		}
	}

	@Override
	public void onGoldContainerClick() {
		OnlyGoldCoinActivity.start(this);
	}

	@Override
	public void onIncomeStatementClick() {
		if (workerProfile != null) {
			IncomeStatementActivity.start(this, workerProfile, mainJobType);
		}
	}

	@Override
	public void onLocalDataReceived(int action, Object data) {
		// Runs on the caller's thread; each case that touches views or sends requests hops to the
		// UI thread first.
		switch (action) {
			case 4156:
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty plan list is pushed to the adapter before the refresh, so
							// old plans disappear until new data arrives.
							membershipPlans = new ArrayList<>();
							if (adapter != null) {
								adapter.setMembershipPlan(membershipPlans);
							}
							sendServerRequest();
						}
					});
				} catch (Exception ex) {
				}
				break;
			case 4157:
				try {
					// Marks work unavailable with an empty message and refreshes only the adapter;
					// no request is sent.
					if (workerProfile != null) {
						workerProfile.setWorkAvailable(false);
						workerProfile.setWorkNotAvailableMsg("");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (adapter != null) {
									adapter.setWorkerProfile(workerProfile);
								}
							}
						});
					}
				} catch (Exception ex) {
				}

				break;
			case 4158:
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendServerRequest();
						}
					});
				} catch (Exception ex) {
				}
				break;
			case 4160:
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (workerProfile != null) {
								// Status 2 is set and the pending agent order dropped before the
								// refresh, so the list changes before any reply arrives.
								workerProfile.setMembershipStatus(2);
								workerProfile.setAgentOrderDTO(null);
								adapter.notifyDataSetChanged();
							}
							sendServerRequest();
						}
					});
				} catch (Exception ex) {
				}
				break;
		}
	}

	@Override
	public void onMembershipPurchaseClick(MembershipPlan membershipPlan) {
		if (membershipPlan != null) {
			if (workerProfile == null || workerProfile.getActivatedMembership() == null) {
				CommunityMemberDetailsActivity.start(this, membershipPlan, false, mainJobType);
			} else {
				CommunityMemberDetailsActivity.start(this, membershipPlan, true, mainJobType);
			}
		}
	}

	@Override
	public void onMembershipStatusClick() {
		if (workerProfile != null && workerProfile.getActivatedMembership() != null) {
			ActivatedComMemDetailActivity.start(this, workerProfile);
		}
	}

	@Override
	public void onPaymentsClick() {
		PaymentsActivity.startActivity(this);
	}

	@Override
	public void onPendingOrderClick(AgentWorkOrder workOrder) {
		PendingOrderListByAgentActivity.startActivityWithData(this, workOrder);
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject data = packet.getJsonObject();
			int action = packet.getAction();
			// A reply without the success key counts as failure; any exception below is logged and
			// the rest of that packet is skipped.
			boolean success = data.optBoolean(ApiKeys.success, false);
			switch (action) {
				case 600:
					if (success) {
						JSONArray memberTypeList = data.optJSONArray(ApiKeys.memberTypeList);
						String brandParameter = data.optString(ApiKeys.brandParameter);
						// A missing or empty list leaves the previous plans in place; entries that
						// are not JSON objects are skipped, so three entries with one non-object
						// give two plans.
						if (memberTypeList != null && memberTypeList.length() > 0) {
							membershipPlans = new ArrayList<>();
							for (int i = 0; i < memberTypeList.length(); i++) {
								JSONObject memberTypeItem = memberTypeList.optJSONObject(i);
								if (memberTypeItem != null) {
									MembershipPlan membershipPlan = new MembershipPlan();
									membershipPlan.setMemberShipType(memberTypeItem.optInt(ApiKeys.typeCode));
									membershipPlan.setName(memberTypeItem.optString(ApiKeys.nameValue));
									membershipPlan.setImg(memberTypeItem.optString(ApiKeys.iconUrl));
									membershipPlan.setDetailImg(memberTypeItem.optString(ApiKeys.detailIcon));
									membershipPlan.setDescription(memberTypeItem.optString(ApiKeys.typeDescription));
									membershipPlan.setPrice(memberTypeItem.optDouble(ApiKeys.memberFee));
									membershipPlan.setBtnColor(memberTypeItem.optString(ApiKeys.buttonColor));
									membershipPlan.setCurrency(memberTypeItem.optString(ApiKeys.currencyCode));
									membershipPlan.setWeight(memberTypeItem.optInt("wgt"));
									membershipPlans.add(membershipPlan);
								}
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (workerProfile == null) {
										workerProfile = new CommunityWorkProfile();
									}
									// The brand parameter from the same reply is stored on the
									// profile, which is created here if it is null.
									workerProfile.setBrandPromoterImg(brandParameter);
									if (adapter != null) {
										adapter.setMembershipPlan(membershipPlans);
									}
								}
							});
						}
					} else {
						// The failure toast is shown only when the reply carries a non-empty "mg"
						// message.
						String msg = data.optString("mg");
						if (!TextUtils.isEmpty(msg)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					break;

				case 621:
					if (success) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A successful 621 reply triggers a full refresh of all three
								// requests.
								sendServerRequest();
							}
						});
					}
					break;
				case 3050:
					if (success) {
						goldCoinData = new GoldWalletInfo();

						JSONArray ja = data.optJSONArray("rate");
						// The rate comes only from the first array element; if reading it fails,
						// the coin value and currency stay unset.
						if (ja != null && ja.length() > 0) {
							try {
								double coinRate = ja.getJSONObject(0).getDouble("val");
								goldCoinData.setGoldCoinValue(coinRate);
								goldCoinData.setCurrency(ja.getJSONObject(0).getString("curnIso"));
							} catch (Exception ignored) {
							}
						}
						// getJSONObject throws when the information object is missing, so the
						// outer catch ends handling and the adapter keeps its old gold data.
						JSONObject goldCoinInfo = data.getJSONObject(ApiKeys.information);
						goldCoinData.setGoldCoinBalance(goldCoinInfo.optDouble(ApiKeys.totalCoin));
						goldCoinData.setTransferCharge(data.optDouble(ApiKeys.transferCharge, 10));
						CashWalletInfo cashWalletInfo = new CashWalletInfo();
						// The cash balance is the coin balance cut to a long, for example 12.75
						// coins becomes 12; the transfer charge above defaults to 10 when absent.
						cashWalletInfo.setmMyCashBalance((long) goldCoinData.getGoldCoinBalance());
						cashWalletInfo.setmMyCashLimit(goldCoinInfo.optLong(ApiKeys.maxCashOutLimit));
						cashWalletInfo.setMinCashLimit(goldCoinInfo.optLong(ApiKeys.minCashOutLimit));
						goldCoinData.setCashWallet(cashWalletInfo);

						goldCoinData.setCashOutState(goldCoinInfo.optInt(ApiKeys.chargeRate));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (goldCoinData != null && adapter != null) {
									adapter.setGoldCoinData(goldCoinData);
								}
							}
						});
					}
					break;
				case 602:
					if (success) {
						if (workerProfile == null) {
							workerProfile = new CommunityWorkProfile();
							workerProfile.setComWorkMainJobType(mainJobType);
						}
						workerProfile.setInfoGraphicsLink(data.optString(ApiKeys.infographicImage));
						workerProfile.setInfo(data.optString(ApiKeys.infoText));
						workerProfile.setReferarBonus(data.optDouble(ApiKeys.referenceBonus));
						workerProfile.setInstructionText(data.optString(ApiKeys.instruction));
						workerProfile.setInfoMsg(data.optString(ApiKeys.infoText));
						workerProfile.setComWorkCurrency(data.optString("crncy"));
						workerProfile.setCanRefer(data.optBoolean(ApiKeys.addReferral));
						EarnItem replyEarnItem = null;
						// The work row is built only when shwWrkRw is true, and always gets view
						// type 1 and type 5.
						if (data.optBoolean("shwWrkRw")) {
							replyEarnItem = new EarnItem();
							replyEarnItem.setViewType(1);
							replyEarnItem.setType(5);
							replyEarnItem.setTitle(data.optString("wrkTtl") + "");
							replyEarnItem.setDesc(data.optString("wrkDsc") + "");
							replyEarnItem.setImage(data.optString("wrkImg") + "");
							replyEarnItem.setBtnColor(data.optString("wrkBtnClr") + "");
						}
						CashWalletInfo replyWallet = null;
						// Only the first entry of the community wallet list is used.
						if (data.has("cmntyWltLst")
								&& data.getJSONArray("cmntyWltLst").length() > 0) {
							JSONObject wallet = data.getJSONArray("cmntyWltLst").getJSONObject(0);
							CashWalletInfo walletInfo = new CashWalletInfo();
							walletInfo.setmMyCashBalance(wallet.optLong(ApiKeys.balance));
							walletInfo.setmMyCashLimit(wallet.optLong(ApiKeys.cashOutLimit));
							walletInfo.setMinCashLimit(wallet.optLong(ApiKeys.minCashOutLimit));
							walletInfo.setmMyCashCurr(wallet.optString(ApiKeys.currency));
							replyWallet = walletInfo;
						}
						// Copied into final locals because the anonymous Runnable below cannot
						// capture the reassigned replyEarnItem and replyWallet.
						final EarnItem newEarnItem = replyEarnItem;
						final CashWalletInfo newWallet = replyWallet;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (newWallet != null && workerProfile != null) {
									workerProfile.setCommunityWallet(newWallet);
								}
								earnItem = newEarnItem;
								if (adapter != null) {
									adapter.setWorkerProfile(workerProfile);
									adapter.setEarnItemDTO(newEarnItem);
								}
							}
						});

					} else {
						// Clears the values the success branch fills; the toast and the adapter
						// refresh run only when the reply carries a message.
						workerProfile.setInfoGraphicsLink("");
						workerProfile.setInfo("");
						workerProfile.setReferarBonus(0);
						workerProfile.setInstructionText("");
						workerProfile.setComWorkCurrency("");
						workerProfile.setCommunityWallet(null);
						String msg = data.optString("mg");
						if (!TextUtils.isEmpty(msg)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
									if (adapter != null) {
										adapter.setWorkerProfile(workerProfile);
										adapter.setEarnItemDTO(null);
									}
								}
							});
						}
					}
					break;
				case 601:
					// Any 601 reply, success or not, ends the loading state and cancels the
					// timeout; the FAQ fields below are read in both cases.
					hideProgress();
					if (workerProfile == null) {
						workerProfile = new CommunityWorkProfile();
						workerProfile.setComWorkMainJobType(mainJobType);
					}
					workerProfile.setShouldShowFaqBtn(data.optBoolean(ApiKeys.showFaq));
					workerProfile.setFaqBtnTxt(data.optString(ApiKeys.faqButtonText));
					if (success) {
						JSONObject details = data.optJSONObject(ApiKeys.details);
						if (details != null) {
							// A pending agent order means the membership is not active yet
							if (details.optJSONObject("pndngInfo") != null) {
								// The pending order is parsed from the details object, and status
								// 1 marks the membership as pending.
								AgentWorkOrder agentOrder = AgentWorkOrder.parseAgentComWorkOrderDTO(details);
								workerProfile.setAgentOrderDTO(agentOrder);
								workerProfile.setPendingMembershipMsg(details.optString(ApiKeys.typeDescription));
								workerProfile.setMembershipStatus(1);
							} else {
								// Suspension is read from the top-level reply, not from details:
								// status 3 when suspended, 0 otherwise; the plan fields are read
								// from details.
								if (data.optBoolean(ApiKeys.isSuspended)) {
									workerProfile.setMembershipStatus(3);
								} else {
									workerProfile.setMembershipStatus(0);
								}
								workerProfile.setComShopCatId(data.optLong(ApiKeys.comShopCategoryId));
								MembershipPlan activatedMembership = new MembershipPlan();
								activatedMembership.setMemberShipType(details.optInt(ApiKeys.memberType));
								activatedMembership.setName(details.optString(ApiKeys.nameValue));
								activatedMembership.setImg(details.optString(ApiKeys.iconUrl));
								activatedMembership.setDetailImg(details.optString(ApiKeys.detailIcon));
								activatedMembership.setCurrency(details.optString(ApiKeys.currencyCode));
								activatedMembership.setSmlImgUrl(details.optString(ApiKeys.smallIcon));
								activatedMembership.setDescription(details.optString(ApiKeys.typeDescription));
								activatedMembership.setBtnColor(details.optString(ApiKeys.buttonColor));
								workerProfile.setActivatedMembership(activatedMembership);
								workerProfile.setReferCode(details.optString(ApiKeys.referenceCode));
								workerProfile.setMembershipId(details.optLong(ApiKeys.memberId));
								workerProfile.setCancelMsg(data.optString(ApiKeys.cancelMsg));
								workerProfile.setShouldShowCancelBtn(details.optBoolean(ApiKeys.showCancelButton));
								workerProfile.setCancelCellMsg(data.optString(ApiKeys.cancelCellMessage));

							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (adapter != null) {
										adapter.setWorkerProfile(workerProfile);
									}
									// The ad check runs only for an active plan with status 0, so
									// pending (1) and suspended (3) members never trigger it.
									if (workerProfile != null
											&& workerProfile.getActivatedMembership() != null
											&& workerProfile.getMembershipStatus() == 0) {
										checkAdVisibility();
									}
								}
							});
						}

					} else {
						// On failure the membership data is cleared and the plan list is
						// requested, so the adapter can offer plans to buy.
						workerProfile.setReferCode("");
						workerProfile.setActivatedMembership(null);
						workerProfile.setMembershipId(0);
						data.optString("mg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (adapter != null) {
									adapter.setWorkerProfile(workerProfile);
								}
								requestMemberTypeList();
							}
						});
					}
					break;
				case 604:
					if (workerProfile != null) {
						// The success flag is used as the work-available value, and the "mg" text
						// is stored whether or not work is available.
						workerProfile.setWorkAvailable(success);
						workerProfile.setWorkNotAvailableMsg(data.optString("mg"));
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								adapter.setWorkerProfile(workerProfile);
							}
						}
					});
					break;
				case 603:
					// A successful 603 reply turns off referral on the profile and refreshes the
					// adapter.
					if (success) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (workerProfile != null) {
									workerProfile.setCanRefer(false);
									adapter.setWorkerProfile(workerProfile);
								}
							}
						});

					}
					break;
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(TAG, ex);
		}
	}

	@Override
	public void onSummeryClick() {
		if (workerProfile != null && workerProfile.getCommunityWallet() != null) {
			ComWoSummeryActivity.start(this, workerProfile.getCommunityWallet(), mainJobType);
		}
	}

	@Override
	public void onWorkListClick() {
		if (workerProfile != null) {
			ComWoWorkListActivity.start(this, workerProfile);
		}
	}

	/**
	 * Without a network only a toast is shown, with no progress bar or timer; otherwise three
	 * requests go out together, and the bar stays up until the 601 handler calls hideProgress or
	 * the timer finishes.
	 */
	public void sendServerRequest() {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		WalletRequestSender.sendWalletInfoRequest();
		WalletRequests.getCommunityWalletRequest(mainJobType);
		RequestSender.getCommunityMemberTypeDetails(mainJobType);
		progressBar.setVisibility(View.VISIBLE);
		timeoutTimer.start();
	}
}
