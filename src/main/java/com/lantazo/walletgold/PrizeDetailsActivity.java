/*
 * Shows the prize results of one lottery draw and lets the user check a ticket code against the
 * winners. The page id, lottery id and event type come from the launching intent. With no lottery
 * id, the screen first asks for the draw list and then requests details for the first sorted draw;
 * otherwise it requests those details directly. Replies arrive through onReceivedMessage and are
 * matched against the stored packet ids before they are used. Type 41 fills priceAdapter with
 * ticket info; type 40 fills prizeAdapter and prizesByCode, which drives the search box. Choosing
 * another draw date comes back through onActivityResult and sends a new details request.
 */
package com.lantazo.walletgold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.walletgold.adapters.PrizeResultListAdapter;
import com.lantazo.walletgold.adapters.PrizeResultListAdapter2;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.walletgold.model.LotteryDraw;
import com.lantazo.walletgold.model.LotteryTicketInfo;
import com.lantazo.walletgold.model.LotteryPrize;
import com.lantazo.walletgold.model.LotteryWinner;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PrizeDetailsActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

	private ImageView backImage;
	private ImageView moreOptionImage;
	private TextView titleText;
	private TextView datePickerText;
	private TextView lotteryIdText;
	private TextView priceText;
	private TextView priceStaticText;
	private TextView eventDateStaticText;
	private RecyclerView prizeList;
	private PrizeResultListAdapter2 prizeAdapter;
	private PrizeResultListAdapter priceAdapter;
	private long lotteryPageId;
	private long lotteryId;
	private MediaPlayer resultPlayer;
	private EditText searchEditText;
	private TextWatcher searchWatcher;
	private int eventType;

	/**
	 * Winners keyed by ticket code, filled by parsePrizeDTO from details replies and read by the
	 * search watcher; every access synchronizes on the map itself because parsing and lookups can
	 * happen on different threads.
	 */
	private HashMap<String, LotteryWinner> prizesByCode = new HashMap<>();
	/**
	 * Draws keyed by id, filled from draw list replies; the map is never cleared, so later replies
	 * add to earlier entries.
	 */
	private HashMap<Long, LotteryDraw> drawsById = new HashMap<Long, LotteryDraw>();
	/**
	 * Holds the packet id of the draw list request so that only its own reply is handled in the
	 * 3208 branch.
	 */
	private SequenceTracker requestPacket = new SequenceTracker();
	private LinearLayout drawDatePickerView;
	/**
	 * Length of a winning ticket code, taken from the first key of prizesByCode; it sets the
	 * search box length and the length that triggers a lookup.
	 */
	private int ticketLength = 0;
	/**
	 * Request code that onActivityResult compares against to recognise a result from the draw date
	 * picker.
	 */
	public static int DRAW_DATE_PICKER_REQUEST = 125;
	private ProgressBar progressBar;
	private CountDownTimer loadingTimer;
	/**
	 * Id of the latest details request; any 3202 reply carrying a different client packet id is
	 * dropped, so replies to older requests are ignored.
	 */
	private String pendingPacketId = "";
	private TextView unavailableListText;
	// lottery details response, draw list response
	private int[] actionIds = {
			3202,
			3208
	};

	/**
	 * Each extra is read only when present, so a missing one leaves its field at 0; a lotteryId of
	 * 0 makes sendServerRequest take the draw list path.
	 */
	private void readLotteryExtras() {
		if (getIntent().hasExtra("LOTTERY_PAGE_ID")) {
			lotteryPageId = getIntent().getLongExtra("LOTTERY_PAGE_ID", 0);
		}

		if (getIntent().hasExtra("LOTTERY_ID")) {
			lotteryId = getIntent().getLongExtra("LOTTERY_ID", 0L);
		}

		if (getIntent().hasExtra("EVENT_TYPE")) {
			eventType = getIntent().getIntExtra("EVENT_TYPE", 0);
		}
		ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "event ID is " + lotteryId);
	}

	/**
	 * Posted to the UI thread because it is called from the packet callback; it relies on
	 * initViews having created loadingTimer, since cancel is called without a null check.
	 */
	private void stopLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}

				loadingTimer.cancel();
			}
		});
	}

	private void initActionBar() {
		backImage = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
		backImage.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.actionbar_title);
		titleText.setText(R.string.lottery_prize_details);

		moreOptionImage = (ImageView) findViewById(R.id.walletMoreOptionIV);
		moreOptionImage.setImageResource(R.drawable.header_search_icon);
		// The search icon is loaded but kept invisible, so the header button has no visible action
		// on this screen.
		moreOptionImage.setVisibility(View.INVISIBLE);

	}

	/**
	 * Without a connection it only shows a toast and sends nothing, with no retry. A page with no
	 * lottery id first fetches its draw list; the reply then triggers the details request.
	 */
	private void sendServerRequest() {
		if (!NetworkUtils.isConnectedToInternet(this)) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		if (lotteryId == 0) {
			requestPacket.setPacketId(WalletRequestSender.sendDrawListRequest(lotteryPageId, 0L, 1));
		} else {
			sendLotteryDetailsRequest(lotteryId);
		}
	}

	/**
	 * Packs the three values under the same extra keys that readLotteryExtras reads back.
	 */
	public static void startPrizeDetailsActivity(Activity activity, long lotteryPageId, long lotteryID, int eventType) {
		Intent intent = new Intent(activity, PrizeDetailsActivity.class);
		intent.putExtra("LOTTERY_PAGE_ID", lotteryPageId);
		ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "LOTTERY ID BEFORE ACTIVITY START " + lotteryID);
		intent.putExtra("LOTTERY_ID", lotteryID);
		intent.putExtra("EVENT_TYPE", eventType);
		activity.startActivity(intent);
	}

	/**
	 * Both adapters are created here but only attached to the list once a details reply of the
	 * matching event type arrives.
	 */
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		lotteryIdText = (TextView) findViewById(R.id.lottery_id);
		datePickerText = (TextView) findViewById(R.id.tv_date_picker);
		priceText = (TextView) findViewById(R.id.tv_price);
		eventDateStaticText = (TextView) findViewById(R.id.text_event_date_static);
		unavailableListText = (TextView) findViewById(R.id.txt_unavilable_list);
		unavailableListText.setVisibility(View.GONE);
		prizeList = (RecyclerView) findViewById(R.id.recycler_prize_list);
		prizeList.setHasFixedSize(true);
		priceStaticText = (TextView) findViewById(R.id.text_price_static);
		drawDatePickerView = (LinearLayout) findViewById(R.id.linear_draw_date_picker_view);

		CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
		prizeList.setLayoutManager(layoutManager);
		prizeAdapter = new PrizeResultListAdapter2(this);
		priceAdapter = new PrizeResultListAdapter(this);

		searchEditText = (EditText) findViewById(R.id.editTextLotterySerach);
		drawDatePickerView.setOnClickListener(this);


		// A 20 second limit on the spinner, with 5 second ticks that do nothing. If no reply
		// comes, onFinish hides the progress bar; a matching reply hides it earlier through
		// stopLoading.
		loadingTimer = new CountDownTimer(20000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				progressBar.setVisibility(View.GONE);
			}
		};

	}


	/**
	 * The spinner and timer start only when initViews has already run. The returned packet id
	 * replaces pendingPacketId, so only the reply to this latest request is shown.
	 */
	private void sendLotteryDetailsRequest(long lotteryId) {
		if (!NetworkUtils.isConnectedToInternet(this)) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		if (loadingTimer != null) {
			progressBar.setVisibility(View.VISIBLE);
			loadingTimer.start();
		}
		pendingPacketId = WalletRequestSender.sendLotteryDetailsRequest(lotteryPageId, lotteryId);
	}

	/**
	 * Builds a fresh dialog on every lookup. On a win, any earlier player is released before a new
	 * one is created, so repeated wins do not leave players open.
	 */
	private void showResultDialog(boolean success, String ticketNo) {
		final Dialog winningDialog = new Dialog(this);
		winningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		winningDialog.setCancelable(true);
		winningDialog.setContentView(R.layout.lottery_result_dialog);

		if (success) {
			try {
				if (resultPlayer != null) {
					resultPlayer.release();
				}
				resultPlayer = MediaPlayer.create(this, R.raw.lottery_win);
				resultPlayer.start();
			} catch (Exception ex) {
				ShareHelper.printStackTrace(PrizeDetailsActivity.class.getSimpleName(), ex);
			}

			LotteryWinner winner;
			synchronized (prizesByCode) {
				// success comes from containsKey on the same map, so the winner looked up here is
				// the one whose code was typed.
				winner = prizesByCode.get(ticketNo);
			}
			TextView textView = winningDialog.findViewById(R.id.text_dialog);
			textView.setText(winner.getPrizeName() + "");

			ImageView imageView = winningDialog.findViewById(R.id.img_dialog);
			imageView.setImageResource(R.drawable.trophy_img);
			winningDialog.show();
		} else {
			ImageView imageView = winningDialog.findViewById(R.id.img_dialog);
			imageView.setImageResource(R.drawable.sad_img);
			TextView textViewMainTitle = winningDialog.findViewById(R.id.text_dialog);
			textViewMainTitle.setVisibility(View.GONE);
			TextView textViewAdditional = winningDialog.findViewById(R.id.txt_additional);
			textViewAdditional.setText("Sorry, you lose!");
			winningDialog.show();
		}
	}

	/**
	 * Event type 41 hides the price, its label and the search box. Type 40 shows the price when it
	 * is non-empty and enables search only when status is 1. Other types only get the date and
	 * lottery id.
	 */
	private void updateHeader(String date, String price, int ticketLength, int status, String lotteryUnId) {
		ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "ticket length is " + ticketLength);
		datePickerText.setText(date + "");

		lotteryIdText.setText(getString(R.string.lottery_id) + lotteryUnId);
		if (eventType == 41) {
			priceText.setVisibility(View.GONE);
			priceStaticText.setVisibility(View.GONE);
			searchEditText.setVisibility(View.GONE);
			eventDateStaticText.setText(getString(R.string.event_date_with_space));
		} else if (eventType == 40) {
			eventDateStaticText.setText(getString(R.string.gold_coin_draw_date_txt));
			if (!TextUtils.isEmpty(price)) {
				priceText.setText("" + price);
				priceText.setVisibility(View.VISIBLE);
			}
			if (status == 1) {
				searchEditText.setVisibility(View.VISIBLE);
				// The length filter stops input at ticketLength characters, so a code can never
				// grow past the length that triggers the lookup.
				searchEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ticketLength)});
				// The previous watcher is removed first so that only one lookup runs per completed
				// code after the header is refreshed.
				if (searchWatcher != null) {
					searchEditText.removeTextChangedListener(searchWatcher);
				}
				searchWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Compares against the ticketLength parameter captured when the watcher
						// was built, not the field. Example: with length 6, typing the sixth digit
						// clears the box, hides the keyboard and shows the win or lose dialog. The
						// clearing call re-enters this method with length 0, which does not match.
						if (s.length() == ticketLength) {
							searchEditText.setText("");
							LotteryUtils.hideKeyboard(PrizeDetailsActivity.this);
							boolean won;
							synchronized (prizesByCode) {
								won = prizesByCode.containsKey(s.toString());
							}
							showResultDialog(won, s.toString());

						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				};
				searchEditText.addTextChangedListener(searchWatcher);
			} else {
				searchEditText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picker result that carries LOTTERY_ID is used; a cancel without data changes
		// nothing.
		if (requestCode == DRAW_DATE_PICKER_REQUEST && data != null && data.hasExtra("LOTTERY_ID")) {
			long lotteryIDFromDatePicker = data.getLongExtra("LOTTERY_ID", 0L);
			ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "PICKER result lotteryID Is : " + lotteryIDFromDatePicker);
			// Fresh adapters start empty, so the next details reply shows only the newly picked
			// draw. They are attached to the list when that reply arrives.
			prizeAdapter = new PrizeResultListAdapter2(this);
			priceAdapter = new PrizeResultListAdapter(this);
			pendingPacketId = WalletRequestSender.sendLotteryDetailsRequest(lotteryPageId, lotteryIDFromDatePicker);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.actionbar_back_selectionIV:
				finish();
				break;
			case R.id.linear_draw_date_picker_view:
				LoteryDrawDatePickerActivity.startDrawDatePickerActivityForResult(this, lotteryPageId);
				break;
		}
	}

	/**
	 * The listener is registered before any request goes out so that no reply can be missed. The
	 * extras and views must be set up before sendServerRequest, which reads lotteryId and uses the
	 * progress bar and timer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_details);
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		readLotteryExtras();
		initActionBar();
		initViews();
		sendServerRequest();
	}

	@Override
	protected void onDestroy() {

		// The win sound may still be playing when the screen closes, so it is stopped and released here.
		if (resultPlayer != null) {
			resultPlayer.release();
			resultPlayer = null;
		}
		try {
			if (loadingTimer != null) {
				loadingTimer.cancel();
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(PrizeDetailsActivity.class.getSimpleName(), ex);
		}
		// Unregistering stops packet callbacks from reaching this activity after it is destroyed.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
		super.onDestroy();
	}

	@Override
	public void onReceivedMessage(Packet packet) {
		// Any exception while reading a reply is only logged, so a malformed packet leaves the
		// screen as it was.
		try {
			final JSONObject response = packet.getJsonObject();
			int action = packet.getAction();
			boolean success = response.optBoolean(ApiKeys.success, false);

			switch (action) {
				// lottery details response
				case 3202: {

					if (!pendingPacketId.equals(packet.getClientPacketID())) {
						ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "packedID not matched");
						return;
					}
					// The spinner is stopped for both successful and failed replies, once the
					// packet id has matched.
					stopLoading();
					if (success) {
						if (eventType == 41) {
							final ArrayList<LotteryTicketInfo> items = LotteryUtils.parsePriceDTO(response);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "SEQ " + response.optString(ApiKeys.sequence, "1/1"));

									// Items are sorted before use, and the first one supplies the
									// header's date, state and lottery id. Price and ticket length
									// are passed empty because type 41 shows neither.
									if (items.size() > 0) {
										Collections.sort(items);
										ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "new items " + items.size());
										if (priceAdapter != null) {
											prizeList.setVisibility(View.VISIBLE);
											unavailableListText.setVisibility(View.GONE);
											priceAdapter.setAddItems(items);
											ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "adapter not null ");
											prizeList.setAdapter(priceAdapter);
											updateHeader(items.get(0).getFormatedDrawDate(), "", 0, items.get(0).getDrawState(), items.get(0).getLotteryUniqueID());
										}
									} else if (priceAdapter.getItemCount() == 0) {
										prizeList.setVisibility(View.GONE);
										unavailableListText.setVisibility(View.VISIBLE);
									}
								}
							});
						} else if (eventType == 40) {
							final ArrayList<LotteryPrize> items;
							// parsePrizeDTO both returns the list and writes winners into
							// prizesByCode, so it runs under the map's lock.
							synchronized (prizesByCode) {
								items = LotteryUtils.parsePrizeDTO(response, prizesByCode);
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "SEQ " + response.optString(ApiKeys.sequence, "1/1"));

									if (items.size() > 0) {
										Collections.sort(items);
										ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "new items " + items.size());
										if (prizeAdapter != null) {
											prizeList.setVisibility(View.VISIBLE);
											unavailableListText.setVisibility(View.GONE);
											prizeAdapter.setAddItems(items);
											prizeList.setAdapter(prizeAdapter);
											ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "adapter not null ");
											try {
												List<String> temp;
												synchronized (prizesByCode) {
													// The keys are copied under the lock so that reading
													// them cannot clash with a concurrent parse. The
													// first code's length is used for all codes; for
													// example, a code such as 482913 gives a length of
													// 6.
													temp = new ArrayList<>(prizesByCode.keySet());
												}
												if (temp.size() > 0) {
													ticketLength = temp.get(0).length();
												}
											} catch (Exception ex) {
												ShareHelper.printStackTrace(PrizeDetailsActivity.class.getSimpleName(), ex);
											}
											updateHeader(items.get(0).getFormatedDrawDate(), items.get(0).getFormatedLotteryPrice(), ticketLength, items.get(0).getDrawState(), items.get(0).getLotteryUniqueID());
										}
									} else if (prizeAdapter.getItemCount() == 0) {
										prizeList.setVisibility(View.GONE);
										unavailableListText.setVisibility(View.VISIBLE);
									}
								}
							});
						}
					} else {
						// When the request failed, the unavailable message appears only if
						// prizeAdapter has no rows.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (prizeAdapter.getItemCount() == 0) {
									prizeList.setVisibility(View.GONE);
									unavailableListText.setVisibility(View.VISIBLE);
								}
							}
						});
					}
					break;
				}

				// draw list response
				case 3208: {
					// Draw list replies that do not carry the draw list request's packet id are
					// ignored.
					if (!requestPacket.getPacketId().equals(packet.getClientPacketID())) {
						ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "RETURNED");
						return;
					}
					if (response.optBoolean(ApiKeys.success)) {
						// Parsed on the callback thread into drawsById; the map is then read on
						// the UI thread inside the posted runnable.
						LotteryUtils.parseLotteryDrawDTO(response, drawsById);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "SEQ " + response.optString(ApiKeys.sequence, "1/1"));

								try {
									ArrayList<LotteryDraw> items = new ArrayList<LotteryDraw>(drawsById.values());
									if (items.size() > 0) {
										Collections.sort(items);
										ShareHelper.debugLog(PrizeDetailsActivity.class.getSimpleName(), "new items " + items.size());
										// The first sorted draw's event type replaces the one from
										// the intent before the header is drawn. Status 0 keeps
										// the search box hidden for type 40 until the details
										// reply brings the real state.
										eventType = items.get(0).getEventType();
										updateHeader(items.get(0).getFormatedDrawDate(), null, ticketLength, 0, items.get(0).getLotteryUniqueID());
										// This second request is what finally fills the list; its
										// reply goes through the 3202 branch above.
										sendLotteryDetailsRequest(items.get(0).getLotteryID());
									} else {
										prizeList.setVisibility(View.GONE);
										unavailableListText.setVisibility(View.VISIBLE);
									}
								} catch (Exception ex) {
									ShareHelper.printStackTrace(PrizeDetailsActivity.class.getSimpleName(), ex);
								}
							}
						});
					} else {
						runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										// On a failed draw list reply the tracker's sequence state
										// is reset together with its packet id.
										requestPacket.resetSequencesWithPacketId();
										if (prizeAdapter.getItemCount() == 0) {
											prizeList.setVisibility(View.GONE);
											unavailableListText.setVisibility(View.VISIBLE);
										}
									}
								}
						);
					}
					break;
				}
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(PrizeDetailsActivity.class.getSimpleName(), ex);
		}
	}

	@Override
	public void onLocalDataReceived(int what, Object data) {

	}
}
