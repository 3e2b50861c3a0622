/*
 * Shows one collapsible score card per innings of a match, fills the cards from server replies and
 * keeps them current while the match is live. onCreateView inflates the layout once and calls
 * init, which reads the match from the arguments, links innings to teams in bindScores and builds
 * a card per innings that each request their own score. Replies for actions 704, 705 and 708
 * arrive in onReceivedMessage: 704 updates an innings and its card, 705 moves the current innings
 * key and 708 refreshes the status text. inningsMap and headerMap share the innings id as key, and
 * defaultInningsId picks the card that opens expanded and the innings that polling asks for. A
 * 40-second ticker polls only while the match is live and the fragment is visible, and
 * pull-to-refresh pauses it until a reply or an error restarts it.
 */
package com.lantazo.ring.sports.matchsummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AdSize;
import com.lantazo.adSdk.AuthServerMediationRepository;
import com.lantazo.adSdk.mediation.MediationAdView;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.Innings;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.MatchDetailsActivity;
import com.lantazo.ring.sports.SportApiParser;
import com.lantazo.ring.sports.SportsTeam;
import com.lantazo.ring.sports.adapter.ScorecardAdapter;
import com.lantazo.ring.sports.model.ScoreItem;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself for the actions in messageActions each time onCreateView runs and unregisters
 * in onDestroy; its own onClick does nothing.
 */
public class ScoreboardFragment extends MatchBaseFragment implements View.OnClickListener {
	private String logTag = "ScoreboardFragment";
	private ArrayList<Innings> inningsList = new ArrayList<>();
	/**
	 * Indexes innings by id for 704 replies, which look up their "ingskey" here; if two innings
	 * share an id, the later one wins.
	 */
	private HashMap<String, Innings> inningsMap = new HashMap<>();
	private ArrayList<SportsTeam> teamList = new ArrayList<>();
	// score, match summary and match status overview actions
	protected int[] messageActions = { 704, 705, 708 };
	/**
	 * One ticker instance, so TickScheduler.removeObserver is handed the same object that start
	 * registered.
	 */
	private LiveScoreTicker liveTicker = new LiveScoreTicker();
	/**
	 * Maps each innings id to its card holder, so a 704 reply can find the card for the innings it
	 * updated.
	 */
	private HashMap<String, ScoreCardHolder> headerMap = new HashMap<>();
	private LinearLayout scoreParent;
	private TextView seriesNameTextView;
	/**
	 * True from a pull-to-refresh until the next 704 reply or error; while true, ticks leave the
	 * progress bar hidden, and the reply restarts polling.
	 */
	private boolean waitingForRefresh;
	private MediationAdView adView;
	private LinearLayout adViewLayout;
	private AdAuthServerRepository adRepository;
	private AuthServerMediationRepository mediationRepository;

	/**
	 * The match is stored as a Serializable under the activity's extra key; init reads it back
	 * through getBundleData.
	 */
	public static ScoreboardFragment newInstance(Match matchDTO) {
		ScoreboardFragment scoreboardFragment = new ScoreboardFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(MatchDetailsActivity.MATCH_DTO_EXTRA, matchDTO);
		scoreboardFragment.setArguments(bundle);
		return scoreboardFragment;
	}

	/**
	 * Replaces both lists with the match's own, then gives every innings the name and flag of each
	 * team whose id occurs inside its innings id; for example team "A" tags innings "A_1". If
	 * several teams match, the last team in the list wins.
	 */
	private void bindScores() {

		teamList = match.getTeamList();
		inningsList = match.getScores();
		if (teamList != null && inningsList != null) {
			for (int i = 0; i < teamList.size(); i++) {
				for (int j = 0; j < inningsList.size(); j++) {
					if (inningsList.get(j).getInningId().contains(teamList.get(i).getId())) {
						inningsList.get(j).setTeamName(teamList.get(i).getName());
						inningsList.get(j).setTeamFlag(teamList.get(i).getFlag());
					}
				}
			}
		}

		// With innings present, the progress bar stays visible until a card binds its items; a
		// null or empty list hides it at once and shows the no-data view instead.
		if (inningsList != null && inningsList.size() > 0) {

			for (Innings inning : inningsList) {
				inningsMap.put(inning.getInningId(), inning);
			}

			showHideNoDataView(false);

		} else {

			hideProgressBar();
			showHideNoDataView(true);
		}
	}

	private void requestCurrentScore() {
		// If the current key has no entry in inningsMap, null is passed on to
		// sendScoreRequestToServer.
		Innings inning = inningsMap.get(defaultInningsId);
		sendScoreRequestToServer(inning);
	}

	private void startUpdatingLiveScore() {
		// Only a live match starts the ticker; onVisible calls this on every return to view.
		if (match != null && match.getStatus() == Match.MatchStatus.LIVE) {
			TickScheduler.start(liveTicker);
		}
	}

	/**
	 * Polling observer driven by TickScheduler. The interval is in milliseconds, so one tick every
	 * 40 seconds.
	 */
	private class LiveScoreTicker implements TickObserver {
		@Override
		public long getInterval() {
			return 40000;
		}

		@Override
		public void onTick() {
			if (activity == null) return;
			// The work is posted to the UI thread because it touches views; the conditions are
			// checked again inside, since the fragment may leave view or lose its activity before
			// the runnable runs.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity != null && match != null && NetworkUtils.isConnectedToInternet(activity) && isResumedAndVisible()) {
						// A match in play is asked for the current score; a live match that is not
						// in play is only asked for its status overview, which comes back as
						// action 708.
						if (isMatchInPlay()) {
							if (progressBar != null && !waitingForRefresh) progressBar.setVisibility(View.VISIBLE);
							requestCurrentScore();
						} else
							RequestSender.getMatchStatusOverView(logTag, (match != null ? match.getId() : ""));

					}
				}
			});

		}
	}

	/**
	 * Gives accordion behaviour: every card but currentInningsKey collapses, and then every card
	 * redraws. For example, with A expanded, clicking B sets B expanded and this call collapses A.
	 */
	private void refreshHeaderStates(String currentInningsKey) {
		for (Map.Entry<String, ScoreCardHolder> entry : headerMap.entrySet()) {
			String inningsId = entry.getKey();
			ScoreCardHolder holder = entry.getValue();
			if (!inningsId.equals(currentInningsKey)) {
				holder.expanded = false;
			}
			holder.setTitleBar(holder);
		}
	}

	private void updateUI(ScoreCardHolder holder, final Innings inning, boolean animate) {
		holder.updateUI(inning, animate);
	}

	/**
	 * create a scorecard header view and inflate it in linearlayout status
	 * of score will be loaded here also
	 */
	private void buildInningsHeaders() {
		// Clears the container first so a rebuild does not leave duplicate cards. Each card sends
		// its own score request, so three innings make three requests.
		if (inningsList != null) {
			scoreParent.removeAllViews();
			for (int index = 0; index < inningsList.size(); index++) {

				Innings inningsDTO = inningsList.get(index);

				View scoreCard = LayoutInflater.from(activity).inflate(R.layout.score_card_header, scoreParent, false);
				ScoreCardHolder scoreCardHolder = new ScoreCardHolder(scoreCard);
				headerMap.put(inningsDTO.getInningId(), scoreCardHolder);

				updateUI(scoreCardHolder, inningsDTO, true);
				sendScoreRequestToServer(inningsDTO);
				// onClick in the holder reads this tag to know which innings its card shows.
				scoreCard.setTag(inningsDTO.getInningId());

				scoreParent.addView(scoreCard);
			}
		}
	}

	/**
	 * Views and expanded state of one innings card. expanded starts true, but the first updateUI
	 * call with animate set decides the real starting state.
	 */
	private class ScoreCardHolder implements View.OnClickListener {

		private View rootView;
		private RelativeLayout titleHeader;
		private TextView teamName;
		private ImageView navigArrow;
		private RecyclerView scoreRecyclerView;
		private ScorecardAdapter scoreCardAdapter;
		private TextView scoreText;
		private LinearLayoutManager linearLayoutManager;
		private boolean expanded = true;

		public ScoreCardHolder(View view) {
			rootView = view;
			titleHeader = view.findViewById(R.id.titleHeader);
			teamName = view.findViewById(R.id.scoreCardTeamName);
			scoreText = view.findViewById(R.id.scoreCardScoreText);
			navigArrow = view.findViewById(R.id.navigationArrow);
			scoreRecyclerView = view.findViewById(R.id.scoreCardRecycler);
			// Lets the outer scroll view do the scrolling, so the list inside the card does not
			// scroll on its own.
			scoreRecyclerView.setNestedScrollingEnabled(false);
			linearLayoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			scoreRecyclerView.setLayoutManager(linearLayoutManager);
			titleHeader.setOnClickListener(this);
		}

		/**
		 * Creates the adapter on first use and afterwards hands it the new list. A null list is
		 * only logged, and the progress bar is hidden in both cases.
		 */
		private void bindItems(Innings innings) {
			ArrayList<ScoreItem> scoreBoardItems = innings.getScoreBoardItems();
			if (scoreBoardItems != null) {
				if (scoreCardAdapter == null) {
					scoreCardAdapter = new ScorecardAdapter(activity,scoreBoardItems);
					scoreRecyclerView.setAdapter(scoreCardAdapter);
				} else
					scoreCardAdapter.notifyAdapter(scoreBoardItems);
			} else {
				ShareHelper.debugLog(logTag, "scoreBoardItems.size() == null");

			}
			hideProgressBar();

		}

		@Override
		public void onClick(View view) {
			// Only the header row has this listener, so the branch below is the only case reached.
			int pos = view.getId();
			switch (pos) {
				case R.id.titleHeader:
					if (expanded) {
						expanded = false;
					} else {
						expanded = true;
					}
					// The toggle must come first: refreshHeaderStates keeps this card's new state
					// and collapses all others.
					refreshHeaderStates((String) rootView.getTag());
					break;
			}
		}

		/**
		 * Every call passes the holder itself, so the header, arrow and list it changes all belong
		 * to the same card. The four resource fields must already be set by init.
		 */
		public void setTitleBar(ScoreCardHolder holder) {
			if (holder.expanded) {
				holder.titleHeader.setBackgroundResource(firstInningsIndex);
				holder.navigArrow.setImageResource(firstTeamIndex);
				expandOrCollapse(scoreRecyclerView, true, 0);
			} else {
				holder.titleHeader.setBackgroundResource(secondInningsIndex);
				holder.navigArrow.setImageResource(secondTeamIndex);
				expandOrCollapse(scoreRecyclerView, false, 0);
			}
		}

		public void updateUI(Innings innings, boolean animate) {
			ShareHelper.debugLog(logTag, "updateUI Called...");
			// A missing team name leaves the previous text in place, so a 704 update does not
			// blank the title.
			if (innings.getTeamName() != null) {
				teamName.setText(innings.getTeamName() + getInningsSuffix(innings));
			}

			scoreText.setText(getScoreText(innings.getTeamRun(), innings.getTeamWicket(), innings.getTeamOver()));

			// animate is true only on the first build, where the card opens only if it shows
			// defaultInningsId. Replies pass false, so they keep whatever state the user chose.
			if (animate) {
				if (defaultInningsId.equals(innings.getInningId())) {
					expanded = true;
					setTitleBar(this);
				} else {
					expanded = false;
					setTitleBar(this);
				}
			}
			bindItems(innings);
			setScrollPositionUp();
		}
	}

	protected void init() {
		getBundleData(logTag);
		// Must be read before buildInningsHeaders, because updateUI compares every innings against
		// this key to choose the open card.
		defaultInningsId = match.getCurrentInningsKey();

		dataLayout = (LinearLayout) rootView.findViewById(R.id.noDataPanel);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.scoreListHolder);
		progressBar = (ProgressBar) rootView.findViewById(R.id.loadingBar);
		// Shown before bindScores, which hides it again when there is no innings data.
		progressBar.setVisibility(View.VISIBLE);
		bindScores();
		// These four resources must be set before buildInningsHeaders, because setTitleBar reads
		// them while the cards are built.
		firstInningsIndex = R.drawable.drawable_scoreboaed_selected_custom;
		secondInningsIndex = R.drawable.drawable_scoreboard_deselected;
		firstTeamIndex = 2131233403;
		secondTeamIndex = 2131231621;
		scoreParent = (LinearLayout) rootView.findViewById(R.id.scoreParentView);
		seriesNameTextView = (TextView) rootView.findViewById(R.id.cricketSeriesName);
		seriesNameTextView.setText(match.getTitle());
		statusText = (TextView) rootView.findViewById(R.id.playingStatus);
		setMatchStatusOverview(statusText);

		scrollView = rootView.findViewById(R.id.nestedScrollView);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

		swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

		// Only a live match in play with a connection makes a request; the ticker is removed first
		// so a tick cannot overlap the manual request. In every other case the spinner stops at
		// once.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefresh.setRefreshing(true);
				switch (match.getStatus()) {
					case LIVE:
						if (isMatchInPlay() && NetworkUtils.isConnectedToInternet(activity)) {
							waitingForRefresh = true;
							TickScheduler.removeObserver(liveTicker);
							requestCurrentScore();
						} else {
							swipeRefresh.setRefreshing(false);
						}
						break;
					default:
						swipeRefresh.setRefreshing(false);
						break;
				}
			}
		});
		buildInningsHeaders();

		adViewLayout = rootView.findViewById(R.id.scoreboard_adview_layout);
		adView = rootView.findViewById(R.id.scoreboard_adview);
		adView.setAdType(12);
		// The ad container is shown only once an ad loads and is hidden if loading fails; the
		// other callbacks do nothing.
		adView.setAdEventListener(new AdEventListener() {
			@Override
			public void onAdLoaded() {
				ShareHelper.debugLog(logTag, "ad loaded successfully");
				adView.setVisibility(View.VISIBLE);
				adViewLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(AdsException adsException) {
				ShareHelper.debugLog(logTag, "ad load failed");
				adView.setVisibility(View.GONE);
				adViewLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onLeavingApplication() {

			}
		});

		adRepository = new AdAuthServerRepository(497);
		mediationRepository = new AuthServerMediationRepository();
		ShareHelper.debugLog(logTag, "setupbottom called");
		adView.setAdRepository(adRepository);
		adView.setMediationRepository(mediationRepository);
		adView.setAdSize(AdSize.SMART_BANNER);

		// Started only after the repositories, size and listener are set.
		adView.runAd();
	}

	@Override
	public void onClick(View v) {
		int pos = v.getId();
		switch (pos) {

			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept when the view is recreated, so init runs only once per fragment
		// instance.
		if (activity == null)
			activity = getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.score_board_main_layout, null);
			init();
		}
		PacketQueueProcessor.getInstance().addActionReceiveListener(messageActions, this);
		return rootView;

	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.dispose();
		super.onDestroy();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(messageActions, this);
		// Stops polling as well, so the ticker does not keep firing for a destroyed fragment.
		TickScheduler.removeObserver(liveTicker);
	}

	@Override
	protected void onInvisible() {
		// Pauses polling while hidden; onVisible restarts it for a live match.
		TickScheduler.removeObserver(liveTicker);
	}

	@Override
	protected void onVisible() {
		startUpdatingLiveScore();
		setScrollPositionUp();
	}

	@Override
	public void onLocalDataReceived(int from, Object data) {
	}

	/**
	 * Runs for every action in messageActions. Any exception, such as a 704 reply without an
	 * "mtIngs" object, is caught; the progress bar is then hidden and a pending pull-to-refresh
	 * ends with live polling restarted.
	 */
	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject jsonObject = packet.getJsonObject();
			switch (packet.getAction()) {
				case 704:
					if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
						String matchId = jsonObject.optString("matchID", "");
						// A reply for another match is ignored; optString with a default never
						// returns null here.
						if (matchId == null || !match.getId().equals(matchId)) {
							return;
						}
						ShareHelper.debugLog(logTag, "matchId: " + matchId + " matchDTO.getId(): " + match.getId());
						JSONObject jsonObjectMTScoreboard = jsonObject.getJSONObject("mtIngs");
						int runs = jsonObjectMTScoreboard.optInt("runs", 0);
						int wickets = jsonObjectMTScoreboard.optInt("wickets", 0);
						int overs = jsonObjectMTScoreboard.optInt("overs", 0);
						String inningKey = jsonObjectMTScoreboard.optString("ingskey", "");
						// A key that matches no known innings is dropped without any UI change.
						Innings innings = inningsMap.get(inningKey);
						if (innings != null) {
							innings.setTeamRun(runs);
							innings.setTeamWicket(wickets);
							innings.setTeamOver(overs);
							innings.setInningId(inningKey);
							ShareHelper.debugLog(logTag, "mCurrentInningsKey: " + defaultInningsId + " inningKey: " + inningKey);
							JSONObject object = jsonObject.optJSONObject("mtIngs");
							// Items are parsed on the calling thread, and only the view update is
							// posted to the UI thread.
							innings.setScoreBoardItems(SportApiParser.getScoreBoardItems(logTag, object));
							final ScoreCardHolder holder = headerMap.get(innings.getInningId());
							if (holder != null) {
								final Innings curInn = innings;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// A parsed list that is empty shows the no-data view even
										// though the card still updates.
										if (curInn.getScoreBoardItems() != null && curInn.getScoreBoardItems().size() != 0) {
											showHideNoDataView(false);
										} else {
											showHideNoDataView(true);
										}
										hideProgressBar();
										updateUI(holder, curInn, false);
										// Ends a pull-to-refresh: polling starts again because the
										// refresh listener removed the ticker.
										if (waitingForRefresh) {
											startUpdatingLiveScore();
											waitingForRefresh = false;
										}
									}
								});
							}
						}
					} else {
						// A failed score reply stops polling, which stays off until
						// startUpdatingLiveScore runs again, for example in onVisible.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showHideNoDataView(true);
								hideProgressBar();
								TickScheduler.removeObserver(liveTicker);
							}
						});
					}
					break;
				case 705:
					if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
						String matchId = jsonObject.optString("matchID", "");
						if (matchId == null || !match.getId().equals(matchId)) {
							return;
						}
						ShareHelper.debugLog(logTag, "matchId: " + matchId + " matchDTO.getId(): " + match.getId());
						JSONObject jsonObjectMTSummary = jsonObject.optJSONObject("mtSummary");
						// Only a non-empty key replaces defaultInningsId, and nothing is redrawn
						// here. The new key decides which innings the next tick asks for.
						String inningKey = jsonObjectMTSummary.optString("crntIngskey", "");
						ShareHelper.debugLog(logTag, "inningsKey: " + inningKey + " mCurrentInningsKey: " + defaultInningsId);
						if (inningKey != null && inningKey.length() != 0) {
							defaultInningsId = inningKey;
						}
						if (match != null)
							match.setCurrentInningsKey(defaultInningsId);
					}
					break;
				case 708:
					// Unlike 704 and 705, this reply is applied to the match without checking the
					// success flag or the match id.
					SportApiParser.parseMatchStatusOverview(logTag, jsonObject, match);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setMatchStatusOverview(statusText);
						}
					});
					break;
			}
		} catch (Exception ignored) {
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressBar();
						if (waitingForRefresh) {
							startUpdatingLiveScore();
							waitingForRefresh = false;
						}
					}
				});
			}
		}
	}
}
