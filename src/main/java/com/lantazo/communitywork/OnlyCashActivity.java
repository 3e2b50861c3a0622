/*
 * Shows a community work cash wallet: its balance, the cashout conditions, the latest cashout with
 * edit, cancel and receive actions, and a paged list of past cashouts. onCreate registers this
 * activity with PacketQueueProcessor for the codes in actionCodes, and sendServerRequest then asks
 * for the wallet and the latest cashout. Each server reply arrives in onReceivedMessage, which
 * parses the JSON and posts view changes through runOnUiThread. A new cashout or an edit goes
 * through PaymentPresenter, which calls back paymentMethods; a second request then fetches blocked
 * methods, and that reply opens PaymentMethodDialog. Paging is guarded by canLoadMore,
 * receivedRecordCount and two SequenceTracker and CountDownTimer pairs that clear a pending
 * request id after 15 seconds or when the network drops.
 */
package com.lantazo.communitywork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.communitywork.adapter.CashOutConditionListAdapter;
import com.lantazo.communitywork.model.CashoutCondition;
import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.communitywork.model.TransactionRecord;
import com.lantazo.investmentnew.adapter.CashoutListAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.presentation.AgentSelectionActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.PaymentMethodDialog;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.cashout.CashoutTimerDialog;
import com.lantazo.wallet.cashout2.CashOutGateway;
import com.lantazo.wallet.cashout2.ServerCashOutGateway;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.payment2.PaymentPresenter;
import com.lantazo.wallet.payment2.PaymentView;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatLauncher;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, packet listener and PaymentView, so button taps, server replies
 * and presenter callbacks all land in this one object and share its fields.
 */
public class OnlyCashActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, PaymentView {

	private static final String LOG_TAG = ComWoWorkListActivity.class.getSimpleName();

	private ImageView backButton;
	private TextView titleText;
	private TextView balanceText, dateText, methodText, amountText, mobileText;
	private LinearLayout agentInfoHolder;
	private LinearLayout cashoutButton, transferButton, convertButton;
	private Button chatButton;
	private TextView agentNameText;
	private TextView agentIdText;
	private TextView agentInfoTitle;
	private ProfileImageView agentImage;
	private Button cancelButton, receiveButton, editButton;
	/**
	 * Maps the client packet id of each blocked-methods request to the value sent with it. The
	 * 1097 handler only checks that the key is present, so a 1097 reply whose id was never put
	 * here is dropped.
	 */
	private HashMap<String, Integer> pendingPacketIds;
	private TextView noDataText;
	private NestedScrollView scrollView;
	private RecyclerView conditionList;
	private CashOutConditionListAdapter conditionAdapter;

	private CommunityWorkProfile communityWorkInfo;
	CustomLinearLayoutManager cashoutLayoutManager;
	private RecyclerView cashoutRecyclerView;

	/**
	 * Hides the progress bar 20 seconds after sendServerRequest if no wallet reply has arrived;
	 * hideProgressBar cancels it once the 602 reply comes in.
	 */
	private CountDownTimer autoHideTimer;

	/**
	 * Gate for loadCashouts, which sets it false as soon as it sends a request. It is reopened
	 * when the scroll settles to idle, when the scroll view reaches the bottom, and right before
	 * the forced reload after a successful cashout, cancel or edit.
	 */
	boolean canLoadMore = true;
	private EndlessScrollListener endlessScrollListener;
	/**
	 * The same array is used to register and remove the packet listener and to build
	 * ServerCashOutGateway. A code in it with no case in onReceivedMessage, such as 607, falls to
	 * the default branch and is dropped there; 607 is only handled in onError.
	 */
	private int[] actionCodes = { 631, 617, 204, 618, 616, 614, 602, 1097, 607 };
	private PaymentPresenter paymentRequester;
	CashoutListAdapter cashoutAdapter;
	private ProgressBar progressBar;
	private PaymentMethodDialog paymentDialog;
	/**
	 * Filled from the 616 reply for the latest cashout and cleared after a successful 617 or 631
	 * reply; onClick and sendReceiveRequest act only when the matching flag is true.
	 */
	private boolean canEdit, canCancel, canReceive;
	/**
	 * Chooses where a picked payment method goes: true sends it to sendCancelEditRequest to change
	 * selectedCashout, false sends it to paymentRequester as a new cashout. onClick sets it before
	 * asking for methods.
	 */
	private boolean isEditMode = false;
	private boolean noMoreData = false;
	/**
	 * Offset for the next page request. It grows by the raw row count of each 618 reply,
	 * zero-amount rows included, so it follows the server's rows and not the adapter's; a refresh
	 * resets it to 0.
	 */
	private int receivedRecordCount = 0;
	/**
	 * The latest cashout built from the 616 reply. It is the target of cancel, edit, receive and
	 * the agent lookup, and the 204 reply attaches the agent profile to it.
	 */
	private TransactionRecord selectedCashout;
	private LinearLayout cashoutInfoHolder;
	/**
	 * Methods returned by the presenter; showPaymentDialog opens nothing while this is null, and
	 * tapping cashout nulls it so an old list is never reused.
	 */
	private ArrayList<CashoutMethod> paymentMethods;
	CountDownTimer loadMoreTimer;
	CountDownTimer refreshTimer;
	/**
	 * Each tracker holds the client packet id of the outstanding page request of its kind; 618
	 * replies are matched against both ids, and isPackedIdReseted tells onLoadMore whether no
	 * load-more request is pending.
	 */
	SequenceTracker loadMorePacketSequence;
	SequenceTracker refreshPacketSequence;
	/**
	 * Handed to cashoutAdapter as its backing list; onResume reads its size to decide whether the
	 * first page still has to be loaded.
	 */
	List<TransactionRecord> cashoutList;
	private LinearLayout cashoutListHolder;
	/**
	 * Holds a method with id 14 while AgentSelectionActivity runs; onActivityResult for request 13
	 * adds the chosen agent, sends it and clears it, and a new methods callback also clears it.
	 */
	private CashoutMethod pendingCashoutMethod = null;

	public static void start(Context context) {
		Intent intent = new Intent(context, OnlyCashActivity.class);
		context.startActivity(intent);
	}

	/**
	 * WalletUtils.isOTPVerified returning 2 opens mobile verification with request 1001, and 1
	 * opens OTP verification with request 1002; any other value passes. If either dialog comes
	 * back cancelled or unverified, onActivityResult finishes the activity.
	 */
	private boolean checkOtpVerified() {
		int isOtpVerification = WalletUtils.isOTPVerified();
		ShareHelper.debugLog(LOG_TAG, "checkOTPVerification == " + isOtpVerification);
		if (isOtpVerification == 2) {
			WalletDialogProvider.showMobileVerificationDialog(OnlyCashActivity.this, null, 1001, true);
			return false;
		} else if (isOtpVerification == 1) {
			WalletDialogProvider.showOTPVerificationDialog(OnlyCashActivity.this, null, 1002, true);
			return false;
		}

		return true;
	}

	/**
	 * Posted to the UI thread because the 602 handler calls it from onReceivedMessage; it also
	 * cancels autoHideTimer so the timer does not fire again later.
	 */
	private void hideProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				autoHideTimer.cancel();
			}
		});
	}

	/**
	 * The presenter is built on the same gateway, which listens for the codes in actionCodes. It
	 * must exist before any click and before onDestroy calls dispose, which is why onCreate runs
	 * this step before initViews.
	 */
	private void initPaymentHelpers() {
		paymentMethodsModel = new ServerCashOutGateway(actionCodes);
		paymentRequester = new PaymentPresenter(this, (ServerCashOutGateway) paymentMethodsModel);
	}

	private ProgressDialog progressDialog;
	private CashOutGateway paymentMethodsModel;

	/**
	 * Nulls the field after dismissing so the next showProgressDialog builds a new dialog; any
	 * exception from dismissing, such as a detached window, is swallowed.
	 */
	private void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ignored) {
		}
	}

	private void initActionBar() {
		backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.actionbar_title);
		titleText.setText(R.string.earn_cash);
	}

	/**
	 * Must run before sendServerRequest, which uses progressBar and autoHideTimer. Every section
	 * starts hidden and is shown only when its server reply arrives.
	 */
	private void initViews() {

		pendingPacketIds = new HashMap<>();
		isEditMode = false;
		communityWorkInfo = new CommunityWorkProfile();
		conditionAdapter = new CashOutConditionListAdapter(this);

		scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);
		scrollView.setVisibility(View.GONE);

		conditionList = (RecyclerView) findViewById(R.id.condition_list);
		conditionList.setVisibility(View.GONE);
		conditionList.setLayoutManager(new LinearLayoutManager(this));
		// Nested scrolling is turned off on both lists so they lay out at full height and scroll
		// together with the outer NestedScrollView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			conditionList.setNestedScrollingEnabled(false);
		}
		conditionList.setAdapter(conditionAdapter);

		agentInfoHolder = (LinearLayout) findViewById(R.id.linear_order_by_holder);
		agentInfoHolder.setVisibility(View.GONE);

		agentNameText = (TextView) findViewById(R.id.order_by_name);
		agentIdText = (TextView) findViewById(R.id.order_by_ringid);
		agentImage = (ProfileImageView) findViewById(R.id.profile_img);
		chatButton = (Button) findViewById(R.id.btn_chat);

		agentInfoTitle = (TextView) findViewById(R.id.txt_contact_title);
		agentInfoTitle.setText(App.getContext().getString(R.string.agent_info));
		noDataText = (TextView) findViewById(R.id.txt_no_data);

		balanceText = (TextView) findViewById(R.id.txt_balance);
		cashoutButton = (LinearLayout) findViewById(R.id.linear_cashout);
		transferButton = (LinearLayout) findViewById(R.id.linear_transfer);
		convertButton = (LinearLayout) findViewById(R.id.linear_convert);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		convertButton.setOnClickListener(this);
		transferButton.setOnClickListener(this);
		cashoutButton.setOnClickListener(this);

		dateText = (TextView) findViewById(R.id.txt_view_date);
		methodText = (TextView) findViewById(R.id.txt_view_method);
		amountText = (TextView) findViewById(R.id.txt_view_amount);
		mobileText = (TextView) findViewById(R.id.txt_mobile_no);

		cancelButton = (Button) findViewById(R.id.btn_cancel_cashout);
		cancelButton.setVisibility(View.GONE);
		receiveButton = (Button) findViewById(R.id.btn_receive);
		receiveButton.setVisibility(View.GONE);
		editButton = (Button) findViewById(R.id.btn_edit_cashout);
		editButton.setVisibility(View.GONE);

		cashoutInfoHolder = (LinearLayout) findViewById(R.id.linear_last_cashout_info);
		cashoutInfoHolder.setVisibility(View.GONE);
		cashoutListHolder = (LinearLayout) findViewById(R.id.linear_cashout_list);
		cashoutListHolder.setVisibility(View.GONE);
		noMoreData = false;

		cashoutRecyclerView = (RecyclerView) findViewById(R.id.recycle_cashout_list);
		cashoutLayoutManager = new CustomLinearLayoutManager(OnlyCashActivity.this, LinearLayoutManager.VERTICAL, false);
		cashoutLayoutManager.setSmoothScrollbarEnabled(false);
		cashoutRecyclerView.setLayoutManager(cashoutLayoutManager);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cashoutRecyclerView.setNestedScrollingEnabled(false);
		}
		cashoutList = new ArrayList<>();
		// The cast holds because cashoutList was just created as an ArrayList.
		cashoutAdapter = new CashoutListAdapter((ArrayList<TransactionRecord>) cashoutList);
		cashoutRecyclerView.setAdapter(cashoutAdapter);

		cancelButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		receiveButton.setOnClickListener(this);

		// Runs 20000 ms in total; the 5000 ms ticks do nothing, and only onFinish matters.
		autoHideTimer = new CountDownTimer(20000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
			}
		};

		loadMorePacketSequence = new SequenceTracker();
		refreshPacketSequence = new SequenceTracker();

		// Watches a load-more request for up to 15 seconds, checking the network every 5 seconds.
		// When the device goes offline or time runs out, it clears the scroll listener's state and
		// resets the packet id so onLoadMore can send a new page request.
		loadMoreTimer = new CountDownTimer(15000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
				ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
				if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
					endlessScrollListener.clearPreviousData();
					loadMorePacketSequence.resetSequencesWithPacketId();
					cancel();
				}
			}

			@Override
			public void onFinish() {
				ShareHelper.infoLog("onFinish");
				endlessScrollListener.clearPreviousData();
				loadMorePacketSequence.resetSequencesWithPacketId();
			}
		};

		// Works like loadMoreTimer for the refresh request, but it only resets
		// refreshPacketSequence because a refresh does not use the scroll listener's state.
		refreshTimer = new CountDownTimer(15000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
				ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
				if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
					refreshPacketSequence.resetSequencesWithPacketId();
					cancel();
				}
			}

			@Override
			public void onFinish() {
				ShareHelper.infoLog("onFinish");
				refreshPacketSequence.resetSequencesWithPacketId();
			}
		};

		// onLoadMore ignores its page argument. It sends a page request only when online, when no
		// load-more id is pending and when noMoreData is false, and otherwise clears the
		// listener's state; loadCashouts still needs canLoadMore to be true.
		endlessScrollListener = new EndlessScrollListener(cashoutLayoutManager) {
			@Override
			public void onLoadMore(int page) {
				if (NetworkUtils.isConnectedToInternet(App.getContext()) && loadMorePacketSequence.isPackedIdReseted() && !noMoreData) {
					loadCashouts(2);
				} else {
					clearPreviousData();
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// An idle scroll reopens canLoadMore, so one scroll gesture can trigger at most
				// one page request.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					canLoadMore = true;
				}
			}
		};

		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Fires at the exact bottom: with a child 2400 px tall and a viewport 1600 px
				// tall, it triggers when scrollY is 800. Because the list does not scroll on its
				// own, paging is started here by calling onLoadMore directly.
				if (scrollY == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight()) && endlessScrollListener != null) {
					canLoadMore = true;
					endlessScrollListener.onLoadMore(0);
				}
			}
		});
	}

	/**
	 * Sends the blocked-methods request with value 5 and records its id so the 1097 reply is
	 * accepted. That reply's list becomes the blocked methods passed to showPaymentDialog.
	 */
	private void requestPaymentMethods() {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		String packetId = RequestSender.forCashOutMethods(5);
		pendingPacketIds.put(packetId, 5);
	}

	/**
	 * Does nothing when there is no cashout or its agent id is not positive; the reply arrives as
	 * action 204 and is handled after the switch in onReceivedMessage.
	 */
	private void requestAgentDetails() {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		if (selectedCashout != null && selectedCashout.getAgentId() > 0)
			RequestSender.sendUserDetailsRequest(selectedCashout.getAgentId());
	}

	/**
	 * Sends the picked method as the new payment data for selectedCashout with mode 2; the cancel
	 * button in onClick uses mode 1 with a null request. With no selected cashout, nothing is sent
	 * and no progress dialog appears.
	 */
	private void sendCancelEditRequest(CashoutMethod data) {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		if (selectedCashout != null) {
			showProgressDialog();
			CashOutGateway.PaymentRequest paymentRequest = new CashOutGateway.PaymentRequest();
			paymentRequest.setPaymentMethodModel(data);
			RequestSender.getCashoutCancelEdit(paymentRequest, selectedCashout.getTransactionID(), 2);
		}
	}

	// state 2 loads the next page, any other state reloads the list from the start
	final void loadCashouts(int state) {
		// canLoadMore is cleared right away, so a second trigger before the scroll settles or a
		// refresh reopens it does nothing.
		if (canLoadMore) {
			canLoadMore = false;
			if (state == 2) {
				// Pages hold 20 records and the offset is the count of records received so far,
				// e.g. 40 after two full pages.
				loadMorePacketSequence.setPacketId(RequestSender.getCashoutList(20, state, receivedRecordCount));
				loadMoreTimer.start();
			} else {
				// A refresh empties the adapter and resets the offset and noMoreData, so paging
				// starts again from record 0 and a page earlier marked as the last is no longer
				// treated as the end.
				if (cashoutAdapter != null) {
					cashoutAdapter.removeAll();
				}
				receivedRecordCount = 0;
				noMoreData = false;
				refreshPacketSequence.setPacketId(RequestSender.getCashoutList(20, state, 0));
				refreshTimer.start();
			}
		}

	}

	/**
	 * Sends the receive update only when the 616 reply allowed it through canReceive; onClick
	 * reaches this only after the user confirms the dialog.
	 */
	private void sendReceiveRequest() {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		if (selectedCashout != null && canReceive) {
			showProgressDialog();
			RequestSender.updateServiceOrderList(3, 0, "", selectedCashout.getTransactionID());
		}
	}

	/**
	 * Opens at most one dialog: it needs the method list, no dialog already open (dispose resets
	 * the field) and a known community wallet. Any exception while building it is swallowed and no
	 * dialog appears.
	 */
	private void showPaymentDialog(final ArrayList<CashoutMethod> blockedMethods) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (paymentMethods != null && paymentDialog == null && communityWorkInfo != null && communityWorkInfo.getCommunityWallet() != null) {
						paymentDialog = PaymentMethodDialog.getDialogForDropdownAmount(new PaymentMethodDialog.PaymentActionHost() {
							@Override
							public void dispose() {
								paymentDialog = null;
							}

							@Override
							public Activity getActivityContext() {
								return OnlyCashActivity.this;
							}

							@Override
							public void send(CashoutMethod data) {
								if (data != null) {
									// Type 4 matches the value passed to requestMethods in
									// onClick.
									data.setCashoutType(4);

									// Method id 14 needs an agent first, so it is parked in
									// pendingCashoutMethod and AgentSelectionActivity opens with
									// request 13; the dialog is closed now and the request is sent
									// from onActivityResult.
									if (data.getId() == 14) {
										pendingCashoutMethod = data;
										Intent openForResultIntent = new Intent(OnlyCashActivity.this, AgentSelectionActivity.class);
										startActivityForResult(openForResultIntent, 13);
										paymentDialog.onPaymentSuccess();
									} else {
										// An edit closes the dialog at once and sends the edit
										// itself, while a new cashout leaves the dialog open until
										// successPayment or onError closes it.
										if (isEditMode) {
											paymentDialog.onPaymentSuccess();
											sendCancelEditRequest(data);
										} else {
											paymentRequester.sendPaymentRequest(data);
										}
									}
								}

							}
						}, paymentMethods, blockedMethods, communityWorkInfo.getCommunityWallet(), true, false, true);
						paymentDialog.show();
					}
				} catch (Exception ignored) {
				}
			}
		});

	}

	/**
	 * Shows only one dialog at a time. The Handler cancels the dialog it created after 10 seconds;
	 * capturing shownDialog keeps an old timeout from cancelling a newer dialog.
	 */
	private void showProgressDialog() {
		if (null == progressDialog || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "", "Processing.....", true, false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
			final ProgressDialog shownDialog = progressDialog;
			Runnable progressRunnable = new Runnable() {
				@Override
				public void run() {
					if (shownDialog != null && shownDialog.isShowing()) {
						shownDialog.cancel();
					}
				}
			};
			Handler pdCanceller = new Handler();
			pdCanceller.postDelayed(progressRunnable, 10000);
		}
	}

	/**
	 * Shows the agent only after the 204 reply has attached a profile to selectedCashout, and
	 * hides the block otherwise. The chat button opens a chat only when the agent's user table id
	 * is positive.
	 */
	private void showAgentInfo() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (selectedCashout != null && selectedCashout.getAgentProfileDTO() != null) {
						agentInfoHolder.setVisibility(View.VISIBLE);
						final Profile agentProfile = selectedCashout.getAgentProfileDTO();
						ProfileImageUtils.setImageFromProfile(Glide.with(OnlyCashActivity.this), agentImage, agentProfile.getProfileImageCropWithProperCheck().trim(), agentProfile.getFirstName(),
								Profile.getProperProfileColor(agentProfile.getUserTableId(), ""), 0);
						agentNameText.setText(agentProfile.getFirstName());
						agentIdText.setText(Profile.getNonProfileFormatedUid(agentProfile.getUserIdentity()));
						chatButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (agentProfile.getUserTableId() > 0) {
									ChatLauncher.startSingleFriendChatActivity(OnlyCashActivity.this, agentProfile.getUserTableId(), agentProfile.getFirstName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), agentProfile.getProfileType());
								}
							}
						});
					} else {
						agentInfoHolder.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Appends a page of records to the adapter and makes the list section visible; with no adapter
	 * nothing happens and the section stays hidden.
	 */
	public void addSummaryList(ArrayList<TransactionRecord> summaryList) {
		if (cashoutAdapter != null) {
			cashoutAdapter.addSummaryList(summaryList);
			cashoutListHolder.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Request 13 completes a pending method with the chosen agent, sends it as an edit or a new
	 * cashout according to isEditMode, and then clears it. For verification requests 1001 and
	 * 1002, an OK result without the verified flag or a cancelled result finishes the activity; an
	 * OK result with no intent keeps it open.
	 */
	@Override
	public void onActivityResult(int requestCodes, int responseCode, Intent intent) {
		super.onActivityResult(requestCodes, responseCode, intent);
		ShareHelper.debugLog(LOG_TAG, "coin fragment onActivityResult -- " + requestCodes + " res " + responseCode);
		if (responseCode == AppCompatActivity.RESULT_OK) {
			if (requestCodes == 13) {
				Profile agentProfile = (Profile) intent.getSerializableExtra(AgentSelectionActivity.EXTRA_SELECTED_AGENT);
				if (agentProfile != null && pendingCashoutMethod != null) {
					pendingCashoutMethod.setSelectedAgentId(agentProfile.getUserTableId());

					if (isEditMode) {
						sendCancelEditRequest(pendingCashoutMethod);

					} else {
						paymentRequester.sendPaymentRequest(pendingCashoutMethod);
					}
					pendingCashoutMethod = null;
				}
			} else if (requestCodes == 1001 || requestCodes == 1002) {
				if (intent != null) {
					boolean isVerified = intent.getBooleanExtra("returnISVerified", false);
					ShareHelper.debugLog(LOG_TAG, "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + isVerified);
					if (!isVerified) {
						finish();
					}
				}
			}
		} else if (responseCode == AppCompatActivity.RESULT_CANCELED) {
			if (requestCodes == 1001 || requestCodes == 1002) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.actionbar_back_selectionIV) {
			finish();
		} else if (id == R.id.linear_cashout) {
			// Starting a new cashout drops any old method list and leaves edit mode; the presenter
			// answers through paymentMethods or onError.
			if (communityWorkInfo != null) {
				paymentMethods = null;
				showProgressDialog();
				isEditMode = false;
				paymentRequester.requestMethods(4);
			}
		} else if (id == R.id.btn_edit_cashout) {
			if (communityWorkInfo != null && canEdit) {
				showProgressDialog();
				isEditMode = true;
				paymentRequester.requestMethods(4);
			}
		} else if (id == R.id.btn_cancel_cashout) {
			if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
				Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
				return;
			}
			if (selectedCashout != null && canCancel) {
				showProgressDialog();
				RequestSender.getCashoutCancelEdit(null, selectedCashout.getTransactionID(), 1);
			}
		} else if (id == R.id.btn_receive) {
			DialogUtils.showDialogWithDoubleBtnNoTitle(OnlyCashActivity.this, App.getContext().getResources().getString(R.string.receive_confirmation_body), getResources().getString(R.string.no), getResources().getString(R.string.yes), null, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendReceiveRequest();
				}
			}, true);
		} else if (id == R.id.linear_convert) {
			DialogUtils.showDialogWithSingleBtnNoTitle(OnlyCashActivity.this, App.getContext().getString(R.string.coming_soon), getResources().getString(R.string.ok), null, true);
		} else if (id == R.id.linear_transfer) {
			DialogUtils.showDialogWithSingleBtnNoTitle(OnlyCashActivity.this, App.getContext().getString(R.string.coming_soon), getResources().getString(R.string.ok), null, true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_only_cash);

		// The listener is registered before any request is sent, so the first wallet and cashout
		// replies are not missed.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
		initActionBar();
		initPaymentHelpers();
		initViews();
		// This runs after initViews because it shows progressBar and starts autoHideTimer.
		sendServerRequest();
	}

	@Override
	public void onDestroy() {
		// Listeners are notified of code 4158 with no data before this activity removes itself
		// from the packet queue.
		PacketQueueProcessor.getInstance().notifyDataReceiveListener(4158, null);
		// Removing the listener, disposing the presenter and cancelling both timers stop late
		// replies and timer callbacks from reaching this activity after it is destroyed.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		paymentRequester.dispose();
		loadMoreTimer.cancel();
		refreshTimer.cancel();
		hideProgressBar();
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Closes the progress and payment dialogs first. A positive timer value opens
	 * CashoutTimerDialog with that value, an error for action 607 shows a dialog the user must
	 * dismiss, and any other error shows a long toast.
	 */
	@Override
	public void onError(final WalletException error) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					if (paymentDialog != null) {
						paymentDialog.onPaymentSuccess();
					}
					if (error.getTimer() > 0) {
						new CashoutTimerDialog(OnlyCashActivity.this, error.getServerMessage(), error.getTimer()).show();
					} else {
						if (error != null && error.getAction() == 607) {
							DialogUtils.showDialogWithSingleBtnNoTitle(OnlyCashActivity.this, error.getServerMessage(), getResources().getString(R.string.ok), null, false);
						} else {
							Toast.makeText(App.getContext(), error.getServerMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onLocalDataReceived(int actionType, Object object) {
	}

	/**
	 * Dispatches on the packet action. Every case returns except 204, which breaks out to the user
	 * details block below; an exception in any case is logged and the packet is dropped.
	 */
	@Override
	public void onReceivedMessage(Packet packet) {

		String ext = "";
		JSONObject jObj = null;
		try {
			jObj = packet.getJsonObject();

			int actionId = packet.getAction();
			final boolean success = jObj.optBoolean(ApiKeys.success, false);

			switch (actionId) {
			case 204:
				break;
			// Failed and successful replies both close the payment dialog. On success the latest
			// cashout and its flags are cleared, the wallet and latest cashout are fetched again,
			// and canLoadMore is forced open so loadCashouts(1) can reload the list from the
			// start.
			case 617:
				ext = jObj.optString("mg");
				dismissProgressDialog();
				if (success) {
					final String message = ext;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (paymentDialog != null) {
								paymentDialog.onPaymentSuccess();
							}
							if (!TextUtils.isEmpty(message)) {
								DialogUtils.showDialogWithSingleBtnNoTitle(OnlyCashActivity.this, message, getResources().getString(R.string.ok), null, false);
							}

							selectedCashout = null;
							canCancel = canEdit = canReceive = false;
							cashoutInfoHolder.setVisibility(View.GONE);

							sendServerRequest();

							// cashout action
							canLoadMore = true;
							loadCashouts(1);
						}
					});

				} else {
					final String message2 = ext;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (paymentDialog != null) {
								paymentDialog.onPaymentSuccess();
							}
							DialogUtils.showDialogWithSingleBtnNoTitle(OnlyCashActivity.this, message2, getResources().getString(R.string.ok), null, false);
						}
					});
				}
				return;
			case 1097: {
				// Only replies to this activity's own blocked-methods request are used. Entries
				// that CashoutMethod.parse returns null for are skipped, and a failed reply or one
				// without the list still opens the dialog with no blocked methods.
				if (pendingPacketIds != null && pendingPacketIds.containsKey(packet.getClientPacketID())) {
					if (jObj.getBoolean(ApiKeys.success) && jObj.has("cashoutPaymentMethods")) {
						JSONArray jsonArray = jObj.getJSONArray("cashoutPaymentMethods");
						ArrayList<CashoutMethod> list = new ArrayList<>();
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int index = 0; index < jsonArray.length(); index++) {
								CashoutMethod aData = CashoutMethod.parse(jsonArray.getJSONObject(index));
								if (aData != null) {
									list.add(aData);
								}
							}
						}
						showPaymentDialog(list);
					} else {
						showPaymentDialog(null);
					}
				}
				return;
			}
			case 618:
				// A 618 reply counts only if it answers the pending load-more or refresh request,
				// so replies to older requests that were reset by a timer are ignored.
				if (packet.getClientPacketID().equalsIgnoreCase(loadMorePacketSequence.getPacketId()) || packet.getClientPacketID().equalsIgnoreCase(refreshPacketSequence.getPacketId())) {
					if (jObj.optBoolean(ApiKeys.success)) {
						// The sequence field defaults to 1/1 when the reply has none, and it is
						// passed to the tracker that sent the request.
						final String sequenceData = jObj.optString(ApiKeys.sequence, "1/1");
						if (packet.getClientPacketID().equalsIgnoreCase(loadMorePacketSequence.getPacketId())) {
							loadMorePacketSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequenceData);
						} else {
							refreshPacketSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequenceData);
						}

						JSONArray jArray = jObj.getJSONArray(ApiKeys.transactionList);
						JSONObject innerObject;
						TransactionRecord aData;
						int i = 0;
						final ArrayList<TransactionRecord> summaryList = new ArrayList<>();
						if (jArray != null) {
							for (i = 0; i < jArray.length(); i++) {
								innerObject = jArray.getJSONObject(i);
								aData = new TransactionRecord();
								aData.setDetails(innerObject.optString(ApiKeys.description));

								aData.setAmount(innerObject.optDouble("amnt", 0.0));
								aData.setOperationType(innerObject.optInt(ApiKeys.operationType));
								aData.setType(innerObject.optInt(ApiKeys.transactionType, 0));
								// getString throws when crncy, phnNo or pmntMtdNm is missing, and
								// the outer catch then drops the whole page, not just that row.
								aData.setCurrency(innerObject.getString("crncy"));
								aData.setMobileNo(innerObject.getString("phnNo"));
								aData.setPaymentMethodName(innerObject.getString("pmntMtdNm"));

								// Rows with a zero amount are left out of the list but still count
								// toward the offset below.
								if (aData.getAmount() != 0) {
									if (innerObject.has(ApiKeys.transactionId)) {
										aData.setTransactionID(innerObject.optString(ApiKeys.transactionId));
									}
									aData.setTransactionTime(innerObject.optLong(ApiKeys.timestamp));
									summaryList.add(aData);
								}
							}
						}
						// The offset follows raw rows: a page of 20 rows with 3 zero-amount rows
						// adds 17 records but moves receivedRecordCount up by 20. It is updated on
						// the UI thread, like the rest of the state loadCashouts reads.
						final int received = jArray != null ? jArray.length() : 0;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								receivedRecordCount += received;
							}
						});
						// The transactionRef value is handed to SummaryUpdater along with the
						// parsed page.
						int total = jObj.optInt(ApiKeys.transactionRef);
						runOnUiThread(new SummaryUpdater(this, summaryList, total));

					} else {
						// A failed reply resets the tracker that matched and cancels its timer.
						// Result code 304 on a load-more request sets noMoreData, which stops
						// onLoadMore and the first load in onResume until a refresh clears it.
						final int resultCode = jObj.optInt("rc", 0);
						if (packet.getClientPacketID().equalsIgnoreCase(loadMorePacketSequence.getPacketId())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadMorePacketSequence.resetSequencesWithPacketId();
									loadMoreTimer.cancel();
									if (resultCode == 304) {
										noMoreData = true;
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshPacketSequence.resetSequencesWithPacketId();
									refreshTimer.cancel();
								}
							});
						}

					}
				}
				return;
			case 614:
				// Each non-null entry is parsed into a condition and the list is shown; a failed
				// reply empties the adapter and hides the list.
				if (success) {
					JSONArray jsonArray = jObj.optJSONArray("list");
					JSONObject jsonObject;
					final ArrayList<CashoutCondition> addItems = new ArrayList<>();
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.optJSONObject(i);
							if (jsonObject != null) {
								CashoutCondition conditionItem = CashoutCondition.parseCashoutCondition(jsonObject);
								addItems.add(conditionItem);
							}
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (conditionAdapter != null) {
								conditionAdapter.setAddItems(addItems);
								conditionList.setVisibility(View.VISIBLE);
							}
						}
					});

				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (conditionAdapter != null) {
								conditionAdapter.setAddItems(new ArrayList<CashoutCondition>());
								conditionList.setVisibility(View.GONE);
							}
						}
					});
				}
				return;
			// The progress bar is hidden whether or not the wallet request succeeded.
			case 602:
				hideProgressBar();
				if (success == true) {
					if (communityWorkInfo == null) {
						communityWorkInfo = new CommunityWorkProfile();
					}

					communityWorkInfo.setInfoGraphicsLink(jObj.optString(ApiKeys.infographic_img));
					communityWorkInfo.setInfo(jObj.optString(ApiKeys.info));
					communityWorkInfo.setReferarBonus(jObj.optDouble(ApiKeys.referral_bonus));
					communityWorkInfo.setInstructionText(jObj.optString(ApiKeys.instruction));
					communityWorkInfo.setInfoMsg(jObj.optString(ApiKeys.info));
					communityWorkInfo.setComWorkCurrency(jObj.optString("crncy"));
					communityWorkInfo.setCanRefer(jObj.optBoolean(ApiKeys.add_referral));

					// Only the first entry of cmntyWltLst becomes the wallet; without that array
					// the profile keeps whatever wallet it already had.
					if (jObj.has("cmntyWltLst") && jObj.getJSONArray("cmntyWltLst").length() > 0) {
						JSONObject objWallet = jObj.getJSONArray("cmntyWltLst").getJSONObject(0);
						CashWalletInfo cashWalletInfo = new CashWalletInfo();
						cashWalletInfo.setmMyCashBalance(objWallet.optLong(ApiKeys.balance));
						cashWalletInfo.setmMyCashLimit(objWallet.optLong(ApiKeys.cash_out_limit));
						cashWalletInfo.setMinCashLimit(objWallet.optLong(ApiKeys.min_cash_out_limit));
						cashWalletInfo.setmMyCashCurr(objWallet.optString(ApiKeys.currency));
						communityWorkInfo.setCommunityWallet(cashWalletInfo);
					}

					final JSONObject walletResponse = jObj;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (communityWorkInfo != null && communityWorkInfo.getCommunityWallet() != null) {
								balanceText.setText(communityWorkInfo.getCommunityWallet().getmMyCashBalance() + " " + communityWorkInfo.getComWorkCurrency());
								scrollView.setVisibility(View.VISIBLE);
								// Conditions stay hidden until the 614 reply shows them, and they
								// are requested only when the reply's show_cond flag is true.
								conditionList.setVisibility(View.GONE);
								if (walletResponse.optBoolean(ApiKeys.show_cond)) {
									RequestSender.getCommunityWorkCashoutConditions(20, 0);
								}
							} else {
								scrollView.setVisibility(View.GONE);
								noDataText.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {

					// A failed reply blanks the profile and drops the wallet, so showPaymentDialog
					// will not open and the screen shows the no data text with a zero balance.
					if (communityWorkInfo == null) {
						communityWorkInfo = new CommunityWorkProfile();
					}

					communityWorkInfo.setInfoGraphicsLink("");
					communityWorkInfo.setInfo("");
					communityWorkInfo.setReferarBonus(0.0);
					communityWorkInfo.setInstructionText("");
					communityWorkInfo.setComWorkCurrency("");
					communityWorkInfo.setCommunityWallet(null);
					ext = jObj.optString("mg");
					if (!TextUtils.isEmpty(ext)) {
						final String message = ext;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
							}
						});
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							balanceText.setText("0");
							scrollView.setVisibility(View.GONE);
							noDataText.setVisibility(View.VISIBLE);
						}
					});

				}

				return;
			case 616:
				// Cleared on the UI thread when the reply is failed or empty, so no old cashout is
				// left behind for the edit, cancel or receive buttons.
				if (success) {
					final JSONObject summary = jObj.optJSONObject("smry");
					// The flags are taken from the reply even when it carries no summary; the
					// summary is parsed here, and selectedCashout is nulled on the UI thread if it
					// was missing.
					canEdit = jObj.optBoolean("cnEdt");
					canCancel = jObj.optBoolean("cnDlt");
					canReceive = jObj.optBoolean("shwRcvBtn");
					if (summary != null) {
						selectedCashout = new TransactionRecord();
						selectedCashout.setDetails(summary.optString(ApiKeys.description));
						selectedCashout.setAmount(summary.optDouble("amnt", 0.0));
						selectedCashout.setOperationType(summary.optInt(ApiKeys.operationType));
						selectedCashout.setType(summary.optInt(ApiKeys.transactionType, 0));
						// As on the list page, missing crncy, phnNo or pmntMtdNm throws here, and
						// the catch drops the reply before any view is updated.
						selectedCashout.setCurrency(summary.getString("crncy"));
						selectedCashout.setMobileNo(summary.getString("phnNo"));
						selectedCashout.setPaymentMethodName(summary.getString("pmntMtdNm"));
						selectedCashout.setTransactionID(summary.optString(ApiKeys.transactionId));
						selectedCashout.setTransactionTime(summary.optLong(ApiKeys.timestamp));
						selectedCashout.setAgentId(summary.optLong("agentId"));
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (summary == null) {
								selectedCashout = null;
							}
							if (selectedCashout != null) {
								// The old agent block is hidden until the 204 reply for the new
								// agent id arrives and showAgentInfo fills it.
								agentInfoHolder.setVisibility(View.GONE);
								requestAgentDetails();
								// The transaction time is read as milliseconds since the epoch and
								// shown as month, day and year.
								dateText.setText("" + DateFormat.format("MMM dd, yyyy", new Date(selectedCashout.getTransactionTime())));
								amountText.setText(selectedCashout.getAmount() + " " + selectedCashout.getCurrency());
								// With no mobile number, only the payment method name is shown in
								// parentheses; otherwise the number comes first, with the name on
								// the next line.
								if (TextUtils.isEmpty(selectedCashout.getMobileNo())) {
									mobileText.setText("(" + selectedCashout.getPaymentMethodName() + ")");
								} else {
									mobileText.setText(selectedCashout.getMobileNo() + "\n(" + selectedCashout.getPaymentMethodName() + ")");
								}
								methodText.setText("" + selectedCashout.getDetails());
								cashoutInfoHolder.setVisibility(View.VISIBLE);
								// Each button's visibility follows its own flag from this reply,
								// so an action the server does not allow stays hidden.
								if (canEdit) {
									editButton.setVisibility(View.VISIBLE);
								} else {
									editButton.setVisibility(View.GONE);
								}
								if (canCancel) {
									cancelButton.setVisibility(View.VISIBLE);
								} else {
									cancelButton.setVisibility(View.GONE);
								}
								if (canReceive) {
									receiveButton.setVisibility(View.VISIBLE);
								} else {
									receiveButton.setVisibility(View.GONE);
								}
								cashoutInfoHolder.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							selectedCashout = null;
							cashoutInfoHolder.setVisibility(View.GONE);
						}
					});
				}
				return;
			case 631: {
				// Handled the same way as 617: the dialogs are closed, and on success the latest
				// cashout is cleared and both the wallet and the cashout list are reloaded.
				ext = jObj.optString("mg");
				dismissProgressDialog();
				if (success) {
					final String message = ext;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (paymentDialog != null) {
								paymentDialog.onPaymentSuccess();
							}
							if (!TextUtils.isEmpty(message)) {
								DialogUtils.showDialogWithSingleBtnNoTitle(OnlyCashActivity.this, message, getResources().getString(R.string.ok), null, false);
							}
							selectedCashout = null;
							canCancel = canEdit = canReceive = false;
							cashoutInfoHolder.setVisibility(View.GONE);
							sendServerRequest();
							canLoadMore = true;
							loadCashouts(1);
						}
					});

				} else {
					final String message2 = ext;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (paymentDialog != null) {
								paymentDialog.onPaymentSuccess();
							}
							DialogUtils.showDialogWithSingleBtnNoTitle(OnlyCashActivity.this, message2, getResources().getString(R.string.ok), null, false);
						}
					});
				}
				return;
			}
			default:
				return;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(LOG_TAG, e);
			return;
		}

		// only the user details response (action 204) reaches this point
		try {
			final boolean success = jObj.optBoolean(ApiKeys.success, false);
			if (success) {
				JSONObject userDetails = jObj.getJSONObject(ApiKeys.USER_DETAILS);
				final String name = userDetails.optString(ApiKeys.FIRST_NAME);
				final String sequence = jObj.optString(ApiKeys.sequence, "1/1");
				final long utId = userDetails.optLong("utId");
				// The page owner falls back to the agent's own user table id when the reply has no
				// pgOwnr, and the profile type defaults to 1.
				final long pageOwner = jObj.optLong("pgOwnr", utId);
				final String uid = userDetails.optString(ApiKeys.UNIQUE_USER_ID, "");
				final int profileType = jObj.optInt("pType", 1);
				final String profileImageUrl = userDetails.optString(ApiKeys.PROFILE_IMAGE);
				Profile aData = new Profile();
				aData.setUserTableId(utId);
				aData.setFirstName(name);
				aData.setImagePath(profileImageUrl);
				aData.setProfileType(profileType);
				aData.setFriendPageOwner(pageOwner);
				aData.setUserIdentity(uid);
				// selectedCashout is read once into a local so the id check and the assignment use
				// the same record. The profile is attached only when its user table id matches the
				// cashout's agent id, so a reply about another user changes nothing.
				TransactionRecord current = selectedCashout;
				if (current != null) {
					if (current.getAgentId() == aData.getUserTableId()) {
						current.setAgentProfileDTO(aData);
					}
				}

				showAgentInfo();
			} else {
				// On failure the agent block is re-evaluated, which hides it unless a profile was
				// already attached, and any server message is shown in a dialog.
				showAgentInfo();
				ext = jObj.optString("mg");
				final String message = ext;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(message)) {
							DialogUtils.showDialogWithSingleBtnNoTitle(OnlyCashActivity.this, message, getResources().getString(R.string.ok), null, false);
						}
					}
				});
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the verification check on every resume.
		checkOtpVerified();
		// Loads the first page when nothing is listed yet and the end has not been reached; the
		// offset is still 0 then, and canLoadMore starts true.
		if (cashoutList.size() == 0 && !noMoreData) {
			loadCashouts(2);
		}
	}

	@Override
	public void paymentMethods(final ArrayList<CashoutMethod> methods) {
		// A new method list drops any method still waiting for an agent choice.
		pendingCashoutMethod = null;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				// An empty list shows the not-supported toast. Otherwise the list is stored and
				// the blocked methods are requested, and their 1097 reply opens the payment
				// dialog.
				if (methods.size() > 0) {
					paymentMethods = methods;
					requestPaymentMethods();
				} else {
					Toast.makeText(App.getContext(), getResources().getString(R.string.cashout_not_supported), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Requests the wallet, whose reply is 602, and the latest cashout, whose reply is 616. Offline
	 * it only shows a toast, leaving views and the progress bar as they are.
	 */
	public void sendServerRequest() {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		WalletRequests.getCommunityWalletRequest(0);
		RequestSender.getLastCashoutList();
		// The progress bar stays up until the 602 reply or until autoHideTimer hides it after 20
		// seconds.
		progressBar.setVisibility(View.VISIBLE);
		autoHideTimer.start();
	}

	@Override
	public void showProgress() {
		showProgressDialog();
	}

	@Override
	public void successPayment(final String message) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					if (paymentDialog != null) {
						paymentDialog.onPaymentSuccess();
					}
					// When the wallet has a positive chat forward user id, only the dialogs are
					// closed, with no message and no reload; otherwise the message is shown and
					// the wallet and list are reloaded as after 617.
					if (communityWorkInfo != null && communityWorkInfo.getCommunityWallet() != null && communityWorkInfo.getCommunityWallet().getChatForwardUtid() > 0) {
						return;
					} else {
						if (!TextUtils.isEmpty(message)) {
							DialogUtils.showDialogWithSingleBtnNoTitle(OnlyCashActivity.this, message, getResources().getString(R.string.ok), null, false);
						}

						sendServerRequest();

						// cashout action
						canLoadMore = true;
						loadCashouts(1);
					}
				}
			});
		} catch (Exception ignored) {
		}
	}
}
