/*
 * Shows a live summary of one cricket match: team names, scores and flags, the run and wicket
 * totals for the last 1, 5 and 10 overs, the two current batsmen and bowlers, the recent overs
 * ball by ball, and a bottom banner ad. onCreateView registers the fragment for packet actions 705
 * and 708 and sends a summary request. Each reply is parsed into the shared `match` object, and
 * the view updates are posted to the UI thread. While the fragment is visible and the match status
 * is LIVE, a LiveTicker registered with TickScheduler asks for fresh data every 40 seconds. A
 * swipe refresh removes that ticker, sends one request at once, and the next reply or failure puts
 * the ticker back.
 */
package com.lantazo.ring.sports.matchsummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AdSize;
import com.lantazo.adSdk.AuthServerMediationRepository;
import com.lantazo.adSdk.mediation.MediationAdView;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.BallByBallInfoItem;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.MatchDetailsActivity;
import com.lantazo.ring.sports.Over;
import com.lantazo.ring.sports.SportApiParser;
import com.lantazo.ring.sports.SportsTeam;
import com.lantazo.ring.sports.scorecard.Batsman;
import com.lantazo.ring.sports.scorecard.Bowler;
import com.lantazo.ring.sports.scorecard.BowlingFigures;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;

import app.friends.RequestSender;
import app.friends.UserHelper;

import app.messages.Packet;

import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MatchSummaryFragment extends MatchBaseFragment implements View.OnClickListener {

    private TextView seriesName, firstTeamName, firstTeamScore, secondTeamName, secondTeamScore, remainingMinOver, lastOverSummary, lastFiveOverSummary, lastTenOverSummary;

    private TextView firstBatsmanName, firstBatsmanRuns, firstBatsmanFours, firstBatsmanSixes, firstBatsmanStrikeRate;

    private TextView secondBatsmanName, secondBatsmanRuns, secondBatsmanFours, secondBatsmanSixes, secondBatsmanStrikeRate;

    private TextView firstBowlerName, firstBowlerOvers, firstBowlerMaidens, firstBowlerRuns, firstBowlerWickets, firstBowlerEconomy;

    private TextView secondBowlerName, secondBowlerOvers, secondBowlerMaidens, secondBowlerRuns, secondBowlerWickets, secondBowlerEconomy;

    private TextView statusMessageView;

    private FloatingActionButton shareButton;

    private BallByBallInfoItem ballByBallView;

    private LinearLayout battingHolder, bowlingHolder, firstBatsmanHolder, secondBatsmanHolder, firstBowlerHolder, secondBowlerHolder;

    private LinearLayout adLayout;

    private MediationAdView adView;

    private AdAuthServerRepository adRepository;

    private AuthServerMediationRepository mediationRepository;

    private ImageView firstTeamLogo, secondTeamLogo;

    private View ballInfoDivider;

    /**
     * Set only by a swipe refresh that sent a request. Cleared by the next 705 reply, whether it
     * succeeds or fails, or by an exception while handling a packet, and that clearing step
     * restarts the ticker. A 708 reply leaves it unchanged.
     */
    private boolean refreshRequested;

    private String logTag = "MatchSummaryFragment";

    /**
     * A single instance, so every TickScheduler.start and removeObserver call in this class refers
     * to the same observer.
     */
    private LiveTicker liveTicker = new LiveTicker();

    /**
     * The packet actions this fragment listens to. onReceivedMessage treats 705 as a full summary
     * and 708 as a status overview only.
     */
    private int summaryActionIds[] = new int[]{705, 708};

    /**
     * Keyed by over count. updateMatchHeader reads keys 1, 5 and 10, and the map is replaced by
     * the match's map on each header update.
     */
    private HashMap<Integer, BowlingFigures> recentOverSummaries = new HashMap<>();

    /**
     * The match travels as a Serializable argument under MATCH_DTO_EXTRA. init calls getBundleData
     * before it reads `match`, and from that point on `match` must not be null.
     */
    public static MatchSummaryFragment newInstance(Match matchDTO) {
        MatchSummaryFragment fragment = new MatchSummaryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MatchDetailsActivity.MATCH_DTO_EXTRA, matchDTO);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns an empty string when no figures exist for that span, which blanks the label.
     * Otherwise it appends runs and wickets to the key: key "Last over R-" with 8 runs and 1
     * wicket gives "Last over R-8 W-1".
     */
    private String formatOverScore(String key, BowlingFigures dto) {
        if (dto == null) {
            ShareHelper.debugLog(logTag, "dto == null");
            return "";
        }

        ShareHelper.debugLog(logTag, "dto.getWicket():" + dto.getWicket());

        return key + dto.getRuns() + " W-" + dto.getWicket();
    }

    /**
     * The reply comes back later as action 705 in onReceivedMessage, and that handler hides the
     * progress bar again. If the match is null, an empty id is sent.
     */
    private void requestSummary() {

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        RequestSender.getMatchSummary(logTag, match != null ? match.getId() : "");
    }

    /**
     * The flag means "no data": true hides the share button and false shows it.
     */
    private void setShareButtonVisible(boolean isNODataView) {

        if (isNODataView) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the LIVE status registers the ticker; every other status leaves it unregistered. Called
     * from onVisible and after a manual refresh has been answered.
     */
    private void startLiveTicker() {

        if (match != null) {
            ShareHelper.debugLog(logTag, "matchDTO.getStatus(): " + match.getStatus());

            switch (match.getStatus()) {
                case LIVE:
                    TickScheduler.start(liveTicker);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Fills at most two batsman rows from the first two list entries and ignores any further
     * entries. The striker's name gets a trailing "*", and runs show with balls faced, so 34 runs
     * off 20 balls reads "34(20)". A null or empty list hides the whole batting block.
     */
    private void updateBatsmen() {
        final ArrayList<Batsman> battingDTOS = match.getCurrentBatsManList();

        if (battingDTOS == null || battingDTOS.size() == 0) {
            battingHolder.setVisibility(View.GONE);
        } else {
            battingHolder.setVisibility(View.VISIBLE);

            if (battingDTOS.size() > 1) {
                Batsman batsman1 = battingDTOS.get(0);
                Batsman batsman2 = battingDTOS.get(1);
                secondBatsmanHolder.setVisibility(View.VISIBLE);

                firstBatsmanName.setText(batsman1.getName() + (batsman1.isStriker() ? "*" : ""));
                firstBatsmanRuns.setText(batsman1.getRun() + "(" + batsman1.getBallPlayed() + ")");
                firstBatsmanFours.setText("" + batsman1.getFourCount());
                firstBatsmanSixes.setText("" + batsman1.getSixCount());
                firstBatsmanStrikeRate.setText("" + batsman1.getStrikeRate());

                secondBatsmanName.setText(batsman2.getName() + (batsman2.isStriker() ? "*" : ""));
                secondBatsmanRuns.setText(batsman2.getRun() + "(" + batsman2.getBallPlayed() + ")");
                secondBatsmanFours.setText("" + batsman2.getFourCount());
                secondBatsmanSixes.setText("" + batsman2.getSixCount());
                secondBatsmanStrikeRate.setText("" + batsman2.getStrikeRate());
            } else {
                secondBatsmanHolder.setVisibility(View.GONE);

                Batsman batsman1 = battingDTOS.get(0);

                firstBatsmanName.setText(batsman1.getName() + (batsman1.isStriker() ? "*" : ""));
                firstBatsmanRuns.setText(batsman1.getRun() + "(" + batsman1.getBallPlayed() + ")");
                firstBatsmanFours.setText("" + batsman1.getFourCount());
                firstBatsmanSixes.setText("" + batsman1.getSixCount());
                firstBatsmanStrikeRate.setText("" + batsman1.getStrikeRate());
            }

        }
    }

    /**
     * Follows the same layout rules as updateBatsmen: up to two bowler rows, "*" after the name of
     * the bowler who is bowling, and the whole block hidden when the list is null or empty.
     */
    private void updateBowlers() {

        final ArrayList<Bowler> bowlerDTOS = match.getCurrentBowlerList();

        if (bowlerDTOS == null || bowlerDTOS.size() == 0) {
            bowlingHolder.setVisibility(View.GONE);
        } else {
            bowlingHolder.setVisibility(View.VISIBLE);

            if (bowlerDTOS.size() > 1) {

                secondBowlerHolder.setVisibility(View.VISIBLE);

                Bowler bowlerDTO1 = bowlerDTOS.get(0);
                Bowler bowlerDTO2 = bowlerDTOS.get(1);

                firstBowlerName.setText(bowlerDTO1.getName() + (bowlerDTO1.isBowling() ? "*" : ""));
                firstBowlerOvers.setText(bowlerDTO1.getOverCount());
                firstBowlerMaidens.setText("" + bowlerDTO1.getMaiden());
                firstBowlerRuns.setText("" + bowlerDTO1.getRuns());
                firstBowlerWickets.setText("" + bowlerDTO1.getWickets());
                firstBowlerEconomy.setText("" + bowlerDTO1.getEconomy());

                secondBowlerName.setText(bowlerDTO2.getName() + (bowlerDTO2.isBowling() ? "*" : ""));
                secondBowlerOvers.setText(bowlerDTO2.getOverCount());
                secondBowlerMaidens.setText("" + bowlerDTO2.getMaiden());
                secondBowlerRuns.setText("" + bowlerDTO2.getRuns());
                secondBowlerWickets.setText("" + bowlerDTO2.getWickets());
                secondBowlerEconomy.setText("" + bowlerDTO2.getEconomy());

            } else {

                secondBowlerHolder.setVisibility(View.GONE);

                Bowler bowlerDTO1 = bowlerDTOS.get(0);

                firstBowlerName.setText(bowlerDTO1.getName() + (bowlerDTO1.isBowling() ? "*" : ""));
                firstBowlerOvers.setText(bowlerDTO1.getOverCount());
                firstBowlerMaidens.setText("" + bowlerDTO1.getMaiden());
                firstBowlerRuns.setText("" + bowlerDTO1.getRuns());
                firstBowlerWickets.setText("" + bowlerDTO1.getWickets());
                firstBowlerEconomy.setText("" + bowlerDTO1.getEconomy());
            }
        }

    }

    /**
     * Shows the team that batted first in the first row. The other row uses the opposite list
     * position and the opposite team key, so each score lines up with the team whose score it is.
     */
    private void updateMatchHeader() {

        seriesName.setText(match.getTitle());
        if (match.getType() == Match.MatchType.TEST) {
            remainingMinOver.setVisibility(View.VISIBLE);
        }

        if (match.getStatusMsg() != null && match.getStatusMsg().length() > 0) {
            statusMessageView.setVisibility(View.VISIBLE);
            statusMessageView.setText(match.getStatusMsg());
        } else {
            statusMessageView.setVisibility(View.GONE);
        }

        ArrayList<SportsTeam> teamDTOS = match.getTeamList();
        int firstBatingTeamIndex = findFirstBatingTeamPosition(teamDTOS);
        // The second position is the other of 0 and 1: a first position of 0 gives 1, and 1 gives
        // 0. When no first batting team is found (-1), it also gives 1.
        int secondBattingTeamIndex = firstBatingTeamIndex == 1 ? 0 : 1;

        String scoreText = "";
        // -1 means no first batting team was found, so the first row is left unchanged.
        if (firstBatingTeamIndex != -1) {
            firstTeamName.setText(teamDTOS.get(firstBatingTeamIndex).getShortName());

            String teamKey = match.getFirstBattingTeamKey();
            scoreText += "" + getScoreTextOfATeam(teamKey, match.getType());
            firstTeamScore.setText(scoreText);

            MediaHelper.setImageWithAnim(activity, firstTeamLogo, teamDTOS.get(firstBatingTeamIndex).getFlagWithPrefix(), R.drawable.sports_default_flag,
                    MediaHelper.AnimationType.NO_ANIM);
        }

        // Protects against a null team list or a list with too few entries before the second
        // team's row is filled.
        if (teamDTOS != null && teamDTOS.size() > secondBattingTeamIndex) {

            secondTeamName.setText(teamDTOS.get(secondBattingTeamIndex).getShortName());
            // The second team's key is "b" when the first batting key is "a". Any other value,
            // null included, gives "a".
            String teamKey = "a".equals(match.getFirstBattingTeamKey()) ? "b" : "a";
            scoreText = "" + getScoreTextOfATeam(teamKey, match.getType());
            secondTeamScore.setText(scoreText);

            MediaHelper.setImageWithAnim(activity, secondTeamLogo, teamDTOS.get(secondBattingTeamIndex).getFlagWithPrefix(), R.drawable.sports_default_flag,
                    MediaHelper.AnimationType.NO_ANIM);
        }

        // Keys 1, 5 or 10 that are missing from the map yield null, which formatOverScore turns
        // into an empty label.
        recentOverSummaries = match.getRecentOverSummaries();

        lastOverSummary.setText(formatOverScore("Last over R-", recentOverSummaries.get(1)));
        lastFiveOverSummary.setText(formatOverScore("Last 5 overs R-", recentOverSummaries.get(5)));
        lastTenOverSummary.setText(formatOverScore("Last 10 overs R-", recentOverSummaries.get(10)));
    }

    /**
     * A null or empty list hides the ball-by-ball strip together with its divider. Otherwise the
     * overs are handed to addData and both views are shown.
     */
    private void updateRecentOvers(ArrayList<Over> newOvers) {

        if (newOvers == null || newOvers.size() <= 0) {
            ballByBallView.setVisibility(View.GONE);
            ballInfoDivider.setVisibility(View.GONE);
        } else {
            ballByBallView.setVisibility(View.VISIBLE);
            ballInfoDivider.setVisibility(View.VISIBLE);
            ballByBallView.addData(newOvers);
        }
    }

    /**
     * Runs only once, the first time onCreateView inflates rootView. It binds every view, sets up
     * swipe refresh and starts loading the bottom ad. `match` must be set by getBundleData,
     * because its summary map is dereferenced right away.
     */
    protected void init() {

        getBundleData(logTag);

        recentOverSummaries = match.getRecentOverSummaries();
        ShareHelper.debugLog(logTag, "recentSummaryMap.size(): " + recentOverSummaries.size());

        noDataLayout = rootView.findViewById(R.id.mainViewPanel);
        noDataLayout.setVisibility(View.GONE);
        dataLayout = rootView.findViewById(R.id.noDataPanel);

        progressBar = rootView.findViewById(R.id.loadingBar);
        // Stays visible until the first reply or error calls hideProgressBar.
        progressBar.setVisibility(View.VISIBLE);

        shareButton = rootView.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);

        seriesName = rootView.findViewById(R.id.cricketSeriesName);

        firstTeamName = rootView.findViewById(R.id.firstTeamName);
        firstTeamScore = rootView.findViewById(R.id.firstTeamScore);

        secondTeamName = rootView.findViewById(R.id.secondTeamName);
        secondTeamScore = rootView.findViewById(R.id.secondTeamScore);

        remainingMinOver = rootView.findViewById(R.id.remainingMinOver);
        remainingMinOver.setVisibility(View.GONE);

        lastOverSummary = rootView.findViewById(R.id.lastOverRunWicket);
        lastFiveOverSummary = rootView.findViewById(R.id.lastFiveOverRunWicket);
        lastTenOverSummary = rootView.findViewById(R.id.lastFifteenOverRunWicket);

        firstTeamLogo = rootView.findViewById(R.id.firstTeamLogo);
        secondTeamLogo = rootView.findViewById(R.id.secondTeamLogo);

        battingHolder = rootView.findViewById(R.id.battingHolder);
        bowlingHolder = rootView.findViewById(R.id.bowlingHolder);

        firstBatsmanHolder = rootView.findViewById(R.id.firstBatsManViewHolder);
        firstBatsmanName = firstBatsmanHolder.findViewById(R.id.firstBatsManName);
        firstBatsmanRuns = firstBatsmanHolder.findViewById(R.id.totalRunCount);
        firstBatsmanFours = firstBatsmanHolder.findViewById(R.id.fourCount);
        firstBatsmanSixes = firstBatsmanHolder.findViewById(R.id.sixCount);
        firstBatsmanStrikeRate = firstBatsmanHolder.findViewById(R.id.sRate);

        secondBatsmanHolder = rootView.findViewById(R.id.secondBatsManViewHolder);
        // Both batsman rows use the same child ids, so each lookup is limited to its own holder to
        // get separate views.
        secondBatsmanName = secondBatsmanHolder.findViewById(R.id.firstBatsManName);
        secondBatsmanRuns = secondBatsmanHolder.findViewById(R.id.totalRunCount);
        secondBatsmanFours = secondBatsmanHolder.findViewById(R.id.fourCount);
        secondBatsmanSixes = secondBatsmanHolder.findViewById(R.id.sixCount);
        secondBatsmanStrikeRate = secondBatsmanHolder.findViewById(R.id.sRate);

        firstBowlerHolder = rootView.findViewById(R.id.firstBowlerViewHolder);
        firstBowlerName = firstBowlerHolder.findViewById(R.id.firstBowlerName);
        firstBowlerOvers = firstBowlerHolder.findViewById(R.id.over);
        firstBowlerMaidens = firstBowlerHolder.findViewById(R.id.maidenOver);
        firstBowlerRuns = firstBowlerHolder.findViewById(R.id.runs);
        firstBowlerWickets = firstBowlerHolder.findViewById(R.id.wicket);
        firstBowlerEconomy = firstBowlerHolder.findViewById(R.id.econRate);

        secondBowlerHolder = rootView.findViewById(R.id.secondBowlerViewHolder);
        // Both bowler rows use the same child ids, so each lookup is limited to its own holder.
        secondBowlerName = secondBowlerHolder.findViewById(R.id.firstBowlerName);
        secondBowlerOvers = secondBowlerHolder.findViewById(R.id.over);
        secondBowlerMaidens = secondBowlerHolder.findViewById(R.id.maidenOver);
        secondBowlerRuns = secondBowlerHolder.findViewById(R.id.runs);
        secondBowlerWickets = secondBowlerHolder.findViewById(R.id.wicket);
        secondBowlerEconomy = secondBowlerHolder.findViewById(R.id.econRate);

        statusMessageView = rootView.findViewById(R.id.statusMessage);

        statusText = rootView.findViewById(R.id.playingStatus);
        // Shows the status known from the bundled match before any reply arrives.
        setMatchStatusOverview(statusText);

        ballByBallView = rootView.findViewById(R.id.recentOvers);
        ballByBallView.setActivity(activity);

        ballInfoDivider = rootView.findViewById(R.id.ballInfoDivider);

        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        // Fetches only when the match is LIVE, is in play and the device is online. In every other
        // case the spinner is stopped at once. The ticker is removed so that no periodic request
        // runs alongside the manual one. refreshRequested makes the reply restart it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);

                switch (match.getStatus()) {
                    case LIVE:
                        if (isMatchInPlay()) {
                            if (NetworkUtils.isConnectedToInternet(activity)) {
                                refreshRequested = true;
                                TickScheduler.removeObserver(liveTicker);
                                RequestSender.getMatchSummary(logTag, match != null ? match.getId() : "");
                            } else {
                                swipeRefresh.setRefreshing(false);
                            }
                        } else {
                            swipeRefresh.setRefreshing(false);
                        }
                        break;
                    default:
                        swipeRefresh.setRefreshing(false);
                }
            }
        });

        adLayout = rootView.findViewById(R.id.summary_adview_layout);

        adView = rootView.findViewById(R.id.summary_adview);
        adView.setAdType(12);
        // The ad container starts out unchanged and is shown only after a successful load. A
        // failed load hides both the ad view and its container.
        adView.setAdEventListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {
                ShareHelper.debugLog(logTag, "ad loaded successfully");
                adView.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(AdsException adsException) {
                ShareHelper.debugLog(logTag, "ad load failed");
                adView.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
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

        // The repository, mediation source and size are all set before runAd is called.
        adRepository = new AdAuthServerRepository(497);
        mediationRepository = new AuthServerMediationRepository();
        // setup bottom ad
        ShareHelper.debugLog(logTag, "setupbottom called");

        adView.setAdRepository(adRepository);
        adView.setMediationRepository(mediationRepository);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.runAd();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.share_btn) {
            String hyperLinkUrl = ServerUrls.getWebUrl() + "/sportsProfile?matchId=" + match.getId() + "&utId=" + UserHelper.getInstance(activity).getUserTableId();
            showShareMenu(shareButton, "", hyperLinkUrl, activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (activity == null) {
            activity = getActivity();
        }

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.cricinfo_summary, null);

            init();
        }

        // Registers for both summary actions; the matching removal happens in onDestroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(summaryActionIds, this);
        requestSummary();

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.dispose();
        }

        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(summaryActionIds, this);
        TickScheduler.removeObserver(liveTicker);
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {

    }

    @Override
    protected void onInvisible() {
        TickScheduler.removeObserver(liveTicker);
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        ShareHelper.debugLog(logTag, packet.getJsonObject().toString());

        try {
            int action = packet.getAction();
            JSONObject object = packet.getJsonObject();

            switch (action) {

                // Full summary reply. On success the match is updated and every section is
                // redrawn; when success is false, only the no-data state is shown.
                case 705:
                    boolean success = object.optBoolean(ApiKeys.success);

                    if (success) {

                        JSONObject livePlaying = object.optJSONObject("mtSummary");

                        if (match == null) {
                            match = new Match();
                        }

                        String matchId = object.optString("matchID", "");

                        // Replies for any match other than the one shown are dropped without
                        // touching the views.
                        if (matchId == null || !match.getId().equals(matchId)) {
                            return;
                        }

                        ShareHelper.debugLog(logTag, "matchId: " + matchId + " matchDTO.getId(): " + match.getId());

                        // Writes the parsed summary into the shared match object, which all the
                        // update methods read from.
                        SportApiParser.parseMatchSummary(logTag, livePlaying, match, false);

                        // The recent overs are read here, before the UI work is posted, and passed
                        // on to updateRecentOvers.
                        final ArrayList<Over> recentOvers = match.getRecentOverList();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The data and no-data states depend only on whether the match has
                                // a non-empty score list.
                                if (match.getScores() != null && match.getScores().size() > 0) {
                                    showHideNoDataView(false);
                                    setShareButtonVisible(false);
                                } else {
                                    showHideNoDataView(true);
                                    setShareButtonVisible(true);
                                }

                                updateMatchHeader();
                                updateBatsmen();
                                updateBowlers();
                                updateRecentOvers(recentOvers);

                                setMatchStatusOverview(statusText);

                                hideProgressBar();

                                // The ticker is restarted only after a manual refresh, because
                                // only the refresh removed it.
                                if (refreshRequested) {
                                    refreshRequested = false;

                                    startLiveTicker();
                                }

                            }
                        });

                    } else {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showHideNoDataView(true);
                                setShareButtonVisible(true);
                                hideProgressBar();

                                if (refreshRequested) {
                                    refreshRequested = false;

                                    startLiveTicker();
                                }

                            }
                        });
                    }
                    break;

                // Status-only reply: the status fields of the match are parsed, only the status
                // text is redrawn, and the progress bar and refresh flag are left alone.
                case 708:

                    SportApiParser.parseMatchStatusOverview(logTag, object, match);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMatchStatusOverview(statusText);
                        }
                    });

                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            ShareHelper.debugLog(logTag, e.toString());
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        if (refreshRequested) {
                            refreshRequested = false;

                            startLiveTicker();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onVisible() {
        startLiveTicker();
    }

    /**
     * Fires every 40000 ms, which is 40 seconds, while it is registered with TickScheduler.
     */
    private class LiveTicker implements TickObserver {
        @Override
        public long getInterval() {
            return 40000;
        }

        @Override
        public void onTick() {

            // get current matches summary
            if (activity == null) {
                return;
            }

            // The state checks and the request run on the UI thread, which requestSummary needs
            // because it changes the progress bar.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the tick when no match is loaded or the fragment is not both resumed
                    // and visible. The observer stays registered.
                    if (match == null || !isResumedAndVisible()) {
                        return;
                    }

                    // A match in play gets a full summary request, which shows the progress bar.
                    // Otherwise only the lighter status overview (action 708) is requested.
                    if (isMatchInPlay()) {
                        requestSummary();
                    } else {
                        RequestSender.getMatchStatusOverView(logTag, match != null ? match.getId() : "");
                    }

                }
            });

        }
    }
}
