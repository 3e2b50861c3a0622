/*
 * Shows a full-screen bottom dialog listing received gold coin product logs, loaded page by page
 * over a packet channel. onViewCreated registers this fragment for the response action, builds the
 * views and requests the first page; scrolling to the end requests the next page, starting at the
 * current item count. Each request stores its packet id in the SequenceTracker, sets loading and
 * starts a timeout timer. onReceivedMessage accepts only replies carrying that id, merges new logs
 * and, once every part has arrived or an error is returned, stops the timer and calls
 * onLoadFinished. onDismiss cancels the timer and unregisters the listener.
 */
package app.live.ambassador;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.GoldCoinProductReceivedLogDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import live.home.adapter.ReceivedGoldCoinProductAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivedGoldCoinDialog extends DialogFragment implements PacketListener {

	private static final String TAG = "ReceivedGoldCoinProductDialog";

	private View rootView;
	private CustomLinearLayoutManager layoutManager;
	private ProgressBar viewersProgressBar;
	private ProgressBar loadMoreProgress;
	private ReceivedGoldCoinProductAdapter adapter;
	/**
	 * Holds the client packet id of the request in flight and the parts received for it;
	 * onLoadMore treats a reset id as no request pending.
	 */
	private SequenceTracker sequenceHelper;
	/**
	 * Transaction ids already listed, so a log repeated in a later page or reply part is dropped
	 * instead of being added twice.
	 */
	private HashMap<Long, GoldCoinProductReceivedLogDTO> logMap;
	private Activity activity;
	private CountDownTimer timer;
	/**
	 * True from requestLogs until onLoadFinished; it blocks further page requests and tells the
	 * reply handlers whether the timer's finish step still has to run.
	 */
	protected boolean loading;
	private EndlessScrollListener endlessScrollListener;
	private RecyclerView recyclerView;
	private TextView noViewersText;
	private LinearLayout topLayout;
	/**
	 * The single action code this dialog registers for and accepts in onReceivedMessage.
	 */
	protected int[] receivedActions = {4157};
	/**
	 * Set when a reply carries result code 304 and never cleared, so no further pages are
	 * requested for this dialog.
	 */
	private boolean noMoreData = false;

	public ReceivedGoldCoinDialog() {
	}

	private void initViews() {
		sequenceHelper = new SequenceTracker();
		logMap = new HashMap<Long, GoldCoinProductReceivedLogDTO>();
		recyclerView = rootView.findViewById(R.id.rv_gold_coin_sender);
		viewersProgressBar = rootView.findViewById(R.id.viewers_progressBar);
		loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
		noViewersText = rootView.findViewById(R.id.no_viewers_text);
		topLayout = (LinearLayout) rootView.findViewById(R.id.top_linear_layout);
		topLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					dismiss();
				} catch (Exception e){
					ShareHelper.printStackTrace(TAG, e);
				}
			}
		});

		adapter = new ReceivedGoldCoinProductAdapter(activity, 1);

		layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return super.supportsPredictiveItemAnimations();
			}
		};

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

		// Requests the next page with the number of items already listed as the offset: after a
		// first page of 20 items, the next request starts at 20. When offline, with a request
		// pending, past the end or while loading, it calls clearPreviousData instead.
		endlessScrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page) {
				if (NetworkUtils.isConnectedToInternet(App.getContext())
						&& sequenceHelper.isPackedIdReseted() && !noMoreData && !loading) {
					requestLogs(adapter.getItemCount());
				} else {
					clearPreviousData();
				}
			}
		};

		recyclerView.addOnScrollListener(endlessScrollListener);

		// 15 s timeout checked every 5 s. Losing the connection on a tick resets the request state
		// and cancels the timer. onFinish hides both spinners and ends the load when the time runs
		// out or the connection is lost.
		timer = new CountDownTimer(15000, 5000) {
			@Override
			public void onTick(long l) {
				if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
					endlessScrollListener.clearPreviousData();
					sequenceHelper.resetSequencesWithPacketId();
					onFinish();
					cancel();
				}
			}

			@Override
			public void onFinish() {
				viewersProgressBar.setVisibility(View.GONE);
				if (loadMoreProgress.getVisibility() == View.VISIBLE) {
					loadMoreProgress.setVisibility(View.GONE);
				}
				onLoadFinished();
			}
		};
	}

	/**
	 * When offline it only shows a toast, leaving loading false and the timer not started.
	 */
	private void requestLogs(int startlimit) {
		if (NetworkUtils.isConnectedToInternet(activity)) {
			String formatedUid = "";
			// Publishers query by the default page's formatted uid with spaces removed, or by an
			// empty uid when no page exists; everyone else queries by the formatted form of
			// getRingID.
			if(LiveStreamingHelper.getInstance().isIam_Publisher()){
				formatedUid = UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist() ?
						UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getFormatedUId().toString().replaceAll(" ", "") :
						"";
			} else {
				formatedUid = Profile.getNonProfileFormatedUidWithOutSpace(LiveStreamingHelper.getInstance().getRingID());
			}
			String packetId = MarketplacePackets.getGoldCoinSenderLog(formatedUid, startlimit, 0);
			// The returned id is recorded so onReceivedMessage accepts only replies to this
			// request.
			sequenceHelper.setPacketId(packetId);
			loading = true;
			// The footer spinner appears only when items are already listed, that is, for
			// follow-up pages.
			if (adapter != null && adapter.getItemCount() > 0) {
				loadMoreProgress.setVisibility(View.VISIBLE);
			}
			timer.start();
		} else {
			Toast.makeText(activity, R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared end step for success, error and timeout: clears loading and the request id so
	 * onLoadMore can request again, and shows the empty text when the list has no items.
	 */
	private void onLoadFinished() {
		loading = false;
		endlessScrollListener.clearPreviousData();
		sequenceHelper.resetSequencesWithPacketId();
		if (adapter.getItemCount() > 0) {
			noViewersText.setVisibility(View.GONE);
		} else {
			noViewersText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The adapter is null until initViews runs, so logs passed in earlier are ignored.
	 */
	public void addLogList(ArrayList<GoldCoinProductReceivedLogDTO> list) {
		if (adapter != null) {
			adapter.setAddItems(list);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (activity == null) {
			activity = getActivity();
		}

		// The window is configured only on first inflation; requestFeature has to run before the
		// dialog's content is set, which happens after onCreateView returns.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.received_gold_coin_dialog_layout, container, false);
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setGravity(Gravity.BOTTOM);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		}

		return rootView;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try{
			// Cancelling keeps a pending timeout from calling onLoadFinished after the dialog is
			// gone; a failure here is only logged, so unregistering still happens.
			timer.cancel();
		}catch (Exception e){
			ShareHelper.printStackTrace(TAG, e);
		}
		PacketQueueProcessor.getInstance().removeActionReceiveListener(receivedActions, this);
		super.onDismiss(dialog);
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject responseData = packet.getJsonObject();
			ShareHelper.debugLog(TAG, packet.getAction() + " data == " + packet.toString());
			// Replies to older requests no longer match the stored id and are ignored.
			if (packet.getAction() == 4157
					&& packet.getClientPacketID().equalsIgnoreCase(sequenceHelper.getPacketId())) {
				if (responseData.optBoolean(ApiKeys.SUCCESS)) {
					if (packet.getClientPacketID().equalsIgnoreCase(sequenceHelper.getPacketId())) {
						// Registers this part with the tracker;
						// checkIfAllSequenceAvailableWithPackedId later decides whether every part
						// has arrived.
						sequenceHelper.processSequenceWithPacketId(packet.getClientPacketID(),
								responseData.optString(ApiKeys.sequence, "1/1"));
					}
					JSONArray jsonArray = responseData.optJSONArray("gftLst");
					String currencyISO = "" + responseData.optString("curISO");
					// optString yields an empty string and optDouble yields NaN when these keys
					// are missing; both values go unchanged to every parsed log.
					double rateInBDT = responseData.optDouble("goldCoinRateBdt");

					final ArrayList<GoldCoinProductReceivedLogDTO> logs = new ArrayList<>();
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObj = jsonArray.optJSONObject(i);
							if (jObj != null) {
								GoldCoinProductReceivedLogDTO goldCoinProductReceivedLogDTO =
										GoldCoinProductReceivedLogDTO.parseGoldCoinProductReceivedLogDTO(jObj, currencyISO, rateInBDT);
								if (logMap != null && !logMap.containsKey(goldCoinProductReceivedLogDTO.getTransactionId())) {
									logMap.put(goldCoinProductReceivedLogDTO.getTransactionId(),
											goldCoinProductReceivedLogDTO);
									logs.add(goldCoinProductReceivedLogDTO);
								}
							}
						}
					}
					// New logs are added on every part, but the timer is finished and cancelled
					// only after the last part, so a multi-part reply keeps the timeout running
					// until it is complete.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addLogList(logs);
							if (sequenceHelper.checkIfAllSequenceAvailableWithPackedId()) {
								sequenceHelper.resetSequencesWithPacketId();
								if(loading){
									// Calling onFinish directly hides both spinners at once, and
									// cancel then stops the countdown so onFinish does not run
									// again when the 15 s run out.
									timer.onFinish();
								}
								timer.cancel();
								onLoadFinished();
							}
						}
					});
				} else {
					// rc falls back to 0 and mg to an empty string, so a failure without a message
					// shows no toast.
					final int resultCode = responseData.optInt("rc", 0);
					final String message = responseData.optString("mg");
					if (packet.getClientPacketID().equalsIgnoreCase(sequenceHelper.getPacketId())) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sequenceHelper.resetSequencesWithPacketId();
								// 304: no more logs to load
								if (resultCode == 304) {
									noMoreData = true;
								}
								if (!TextUtils.isEmpty(message)) {
									Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
								}
								if(loading){
									timer.onFinish();
								}
								timer.cancel();
								onLoadFinished();
							}
						});
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.errorLog(TAG, " " + e.toString());
		}
	}

	@Override
	public void onLocalDataReceived(int i, Object o) {

	}

	@Override
	public void onResume() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setLayout(width, height);
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		PacketQueueProcessor.getInstance().addActionReceiveListener(receivedActions, this);
		initViews();
		requestLogs(0);
	}
}
