/*
 * Shows the benefits of the member's current membership type in a three-column grid and keeps its
 * member header in step with server packets. onCreate registers for six action codes. onCreateView
 * reads the header from the arguments, builds the grid and a 15-second loading timer, then
 * requests the monetization list. Packet 512 fills a type-keyed map, picks the entry and offer
 * that match the header, and hands the benefits to the adapter. Packets 513 and 603 update status
 * and referrer, 1067 passes payment methods, and 526 only hides the spinner; UI changes are posted
 * with runOnUiThread.
 */
package com.lantazo.ring.monetization.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.monetization.adapters.MembershipBenefitsAdapter;
import com.lantazo.ring.monetization.dto.Benefit;
import com.lantazo.ring.monetization.dto.MemberHeader;
import com.lantazo.ring.monetization.dto.Monetization;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PurchaseTypeFragment extends Fragment implements PacketListener {

	private Activity activity;
	private View rootView;
	private String clientPacketId = "";

	private RecyclerView recyclerView;
	private RelativeLayout loadingScreen;
	private GridLayoutManager layoutManager;

	private ProgressBar progressBar;
	/**
	 * Parsed entries keyed by type. It is recreated before each request because the parser skips
	 * types already present.
	 */
	private HashMap<Integer, Monetization> monetizationMap;
	private SequenceTracker sequenceManager;

	// server and local actions this fragment listens to
	private int[] actionCodes = new int[] { 526, 512, 513, 4152, 603, 1067 };
	private MemberHeader memberHeader;

	/**
	 * Runs 15 s with a tick every 5 s. The same instance is restarted by startLoading,
	 * loadPurchaseTypes and action 4152.
	 */
	private CountDownTimer loadingTimer;

	private PaymentCompleteListener paymentCompleteListenter;

	private MembershipBenefitsAdapter adapter;

	/**
	 * Calls onFinish directly to hide both loading views at once, then cancels the countdown. Any
	 * exception, such as views not yet bound, is swallowed.
	 */
	private void hideLoading() {
		try {
			progressBar.setVisibility(View.GONE);
			if (loadingTimer != null) {
				loadingTimer.onFinish();
				loadingTimer.cancel();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * The header comes only from the serialized "memberHeaderDTO" argument; without that argument,
	 * memberHeader stays null.
	 */
	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				if (bundle.containsKey("memberHeaderDTO")) {
					memberHeader = (MemberHeader) bundle.getSerializable("memberHeaderDTO");
				}

			} catch (Exception e) {
			}
		}
		bundle = null;
	}

	private void initViews() {
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview_memberzone_list);
		loadingScreen = (RelativeLayout) rootView.findViewById(R.id.relative_loading_screen);
		loadingScreen.setVisibility(View.GONE);

		// The grid's three columns match the column count of 3 passed to the adapter below.
		layoutManager = new GridLayoutManager(getActivity(), 3);
		recyclerView.setLayoutManager(layoutManager);

		// The adapter starts with an empty benefit list, which action 512 later fills.
		ArrayList<Benefit> benefits = new ArrayList<Benefit>();

		sequenceManager = new SequenceTracker();

		progressBar = (ProgressBar) rootView.findViewById(R.id.viewers_progressBar);
		// On each tick, a lost connection resets the tracker's pending sequences, hides both
		// loading views and stops the timer early. Otherwise onFinish hides them after 15 s.
		loadingTimer = new CountDownTimer(15000, 5000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
					sequenceManager.resetSequencesWithPacketId();
					progressBar.setVisibility(View.GONE);
					loadingScreen.setVisibility(View.GONE);
					cancel();
				}
			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
				loadingScreen.setVisibility(View.GONE);
			}
		};

		adapter = new MembershipBenefitsAdapter(getActivity(), benefits, layoutManager, 3);
		// readArguments must run before this so the adapter receives the parsed header rather than
		// null.
		adapter.setMemberHeaderDTO(memberHeader);
		recyclerView.setAdapter(adapter);

		// A listener set before the views exist is forwarded here. One set afterwards reaches the
		// adapter directly through setPaymentCompleteListenter, so either order works.
		if (paymentCompleteListenter != null) {
			adapter.setPaymentCompleteListenter(paymentCompleteListenter);
		}
	}

	/**
	 * Shows the spinner and starts the timeout without sending any request. With no network it
	 * only shows a toast.
	 */
	private void startLoading() {
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		if (loadingTimer != null) {
			loadingTimer.start();
		}
	}

	private void loadPurchaseTypes() {

		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		// A fresh map is needed because parseMonetaizationDTO ignores types already present, so
		// entries from an earlier response would block the new ones.
		monetizationMap = new HashMap<>();
		progressBar.setVisibility(View.VISIBLE);
		if (loadingTimer != null) {
			loadingTimer.start();
		}

		RequestSender.getMonetizationDetails("MemberPurchaseTypeSelectionFragment");
	}

	public static PurchaseTypeFragment newInstance() {

		PurchaseTypeFragment fragment = new PurchaseTypeFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once per fragment creation and removed in onDestroyView.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
		super.onViewCreated(rootView, savedInstance);
		rootView = inflater.inflate(R.layout.layout_memberzone_purchase_types, parent, false);

		// Order matters: arguments before views so the adapter gets the header, and views before
		// loading because loading uses progressBar and loadingTimer.
		readArguments();
		initViews();
		loadPurchaseTypes();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Cancelling and clearing the timer stops pending ticks from touching views that are being
		// torn down.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
		try {
			if (loadingTimer != null) {
				loadingTimer.cancel();
			}
			loadingTimer = null;
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	@Override
	public void onLocalDataReceived(int localAction, Object arg1) {
		try {
			switch (localAction) {
			// Action 4152 shows the full loading screen and restarts the 15 s timeout on the UI
			// thread.
			case 4152:
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingScreen.setVisibility(View.VISIBLE);
							loadingTimer.start();
						}
					});
				} catch (Exception e) {
				}
				break;
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onReceivedMessage(final Packet packet) {
		// Any exception that escapes a case, such as getActivity() returning null after detach, is
		// caught and logged at the end.
		try {
			JSONObject receivedJson = packet.getJsonObject();
			int action = packet.getAction();
			switch (action) {
			case 1067:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
				// Loading is hidden for every 1067 packet. Only one whose client packet id matches
				// clientPacketId, ignoring case, goes on to update the header.
				if (!clientPacketId.equalsIgnoreCase(packet.getClientPacketID())) {
					return;
				}
				if (receivedJson.optBoolean("sucs")) {
					// Parsing runs on the receiving thread; only the header and adapter updates
					// are posted to the UI thread.
					final ArrayList<PaymentGateway> paymentMethodList = new WalletCoinParser().parsePaymentMethodList(receivedJson);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							memberHeader.setPaymentMethodList(paymentMethodList);
							adapter.setMemberHeaderDTO(memberHeader);
						}
					});
				}
				return;
			case 512:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
				try {
					if (receivedJson.optBoolean("sucs")) {
						// The returned list is ignored; the new entries are read back through
						// monetizationMap, keyed by type.
						Monetization.parseMonetaizationDTO(receivedJson, monetizationMap, "mmbrLst");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Monetization monetization = monetizationMap.get(memberHeader.getMemberType());
								memberHeader.setMonetizationDTO(monetization);
								// Scans the weight-sorted offers of the matching entry. Each offer
								// whose type equals the header's offer type overwrites the
								// selected product, so the last match wins. Example: offer type 2
								// with offers of types [1, 2, 2] selects the third offer's
								// product. An offer type of 0 skips the scan and keeps any product
								// already set.
								if (memberHeader.getOfferType() > 0 && monetization.getOfferList() != null) {
									for (int i = 0; i < monetization.getOfferList().size(); i++) {
										if (memberHeader.getOfferType() == monetization.getOfferList().get(i).getType()) {
											memberHeader.setSelectedProductInfo(monetization.getOfferList().get(i).getProductInfo());
										}
									}
								}
								adapter.setMemberHeaderDTO(memberHeader);
								adapter.setBenefitListData(monetizationMap.get(memberHeader.getMemberType()).getBenefitsList());
								// Status 1 restarts the spinner and timeout once the benefits are
								// shown.
								if (memberHeader.getStatus() == 1) {
									startLoading();
								}
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				} catch (Exception e) {
				}
				break;

			case 603:
				// On success the referrer becomes 1, applied only when both header and adapter
				// exist.
				if (receivedJson.optBoolean("sucs")) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (memberHeader != null && adapter != null) {
								memberHeader.setReferBy(1);
								adapter.setMemberHeaderDTO(memberHeader);
							}
						}
					});
				}
				// Prefixing "" keeps message non-null. An empty "mg" ends the case without a
				// dialog.
				final String message = "" + receivedJson.optString("mg");
				if (TextUtils.isEmpty(message)) {
					break;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							DialogUtils.showDialogWithSingleBtnNoTitle(getActivity(), message, getString(R.string.ok), null, true);
						} catch (Exception e) {
						}

					}
				});

				break;

			// Action 526 carries no data used here; it only hides the spinner.
			case 526:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
				break;

			case 513:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoading();
					}
				});
				try {
					// The message is shown as a dialog when it is non-empty and the
					// ApiKeys.success flag is false, and as a toast when "sucs" is true.
					String failureMessage = receivedJson.optString("mg") + "";
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(failureMessage) && !receivedJson.optBoolean(ApiKeys.success)) {
								DialogUtils.showDialogWithSingleBtnNoTitle(getActivity(), failureMessage, getString(R.string.ok), null,
										true);
							}
							if (receivedJson.optBoolean("sucs")) {
								if (!TextUtils.isEmpty(failureMessage))
									Toast.makeText(App.getContext(), failureMessage, Toast.LENGTH_SHORT).show();
								// A successful response replaces the header's type, status, status
								// text and offer type, then pushes the header to the adapter and
								// restarts loading. The selected product and monetization entry
								// are left unchanged.
								int memberTypeID = receivedJson.optInt("mmbrTyp");
								int status = receivedJson.optInt("mmbrSts");
								String statustext = receivedJson.optString("stsMsg") + "";
								int offerType = receivedJson.optInt(ApiKeys.offerType);
								memberHeader.setOfferType(offerType);
								memberHeader.setMemberType(memberTypeID);
								memberHeader.setStatus(status);
								memberHeader.setStatusText(statustext);
								adapter.setMemberHeaderDTO(memberHeader);
								startLoading();
							}
						}
					});
				} catch (Exception e) {
				}

				break;

			}
		} catch (Exception e) {
			ShareHelper.errorLog("MemberPurchaseTypeSelectionFragment", " " + e.toString());
		}
	}

	/**
	 * Stores the listener and forwards it when the adapter already exists; initViews covers the
	 * case where the adapter is built later.
	 */
	public void setPaymentCompleteListenter(PaymentCompleteListener paymentCompleteListener) {
		this.paymentCompleteListenter = paymentCompleteListener;
		if (adapter != null) {
			adapter.setPaymentCompleteListenter(paymentCompleteListenter);
		}
	}

}
