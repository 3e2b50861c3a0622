/*
 * Shows one cricket match as tabs. The match comes either from a Match passed in the launching
 * intent or, when the screen is opened from a link, from a request by the link's matchId whose
 * reply arrives as a packet with action 705. onCreate checks the login, registers for that action,
 * reads the intent, binds the toolbar and tabs, and then builds the pager. When the match must be
 * fetched, the pager is built later from the packet callback. A ten-second timer hides the loading
 * bar if no reply comes, and a no-data view covers a missing id or certain failure codes.
 */
package com.lantazo.ring.sports;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.newsfeed.adapters.TabPagerAdapter;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.SplashScreen;
import com.lantazo.ring.sports.matchsummary.MatchSquadFragment;
import com.lantazo.ring.sports.matchsummary.MatchSummaryFragment;
import com.lantazo.ring.sports.matchsummary.ScoreboardFragment;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import org.json.JSONObject;

public class MatchDetailsActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private String logTag = MatchDetailsActivity.class.getSimpleName();
    public static String MATCH_DTO_EXTRA = "match_dto";
    private Activity activity;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    private LinearLayout backButton;
    private ProgressBar loadingBar;
    private Match matchDetails;
    private Intent intent;

    /**
     * Set when the intent carries no Match extra; back handling and error recovery depend on it.
     */
    private boolean launchedFromLink;
    private String matchIdFromWeb = "";
    private CountDownTimer countDownTimer;
    private LinearLayout noDataView;
    /**
     * The same array is used to register and to unregister the packet listener.
     */
    private int actionTypes[] = new int[]{705};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_details_activity_layout);
        activity = this;

        // Without a login, the splash flow starts and onCreate returns before any listener is
        // registered or view is bound.
        if (!UserHelper.resetSettingsIfLoggedin(this)) {
            SplashScreen.startActivityIfNotLoggedIn(activity);
            finish();
            return;
        }

        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
        // In the link path this only sends the request, and the pager is built from
        // onReceivedMessage once the reply arrives.
        handleIntent();

        bindViews();
        setupViewPager();
    }

    private void handleIntent() {
        intent = getIntent();

        if (intent.hasExtra(MATCH_DTO_EXTRA)) {

            matchDetails = (Match) intent.getSerializableExtra(MATCH_DTO_EXTRA);

            ShareHelper.debugLog(logTag, matchDetails != null ? matchDetails.getId() : "matchDTO == null");

        } else {
            // Opened from a link: the match has to be fetched by its id
            launchedFromLink = true;
            // The loading bar is looked up only here, so showNoData and the timer rely on a link
            // launch having set it.
            loadingBar = findViewById(R.id.loading_bar);
            loadingBar.setVisibility(View.VISIBLE);
            String action = intent.getAction();
            Uri ScoreSummaryData = intent.getData();

            if (ScoreSummaryData != null) {
                matchIdFromWeb = ScoreSummaryData.getQueryParameter("matchId");

                // A link with no matchId, or an empty one, goes straight to the no-data view.
                if (matchIdFromWeb == null || matchIdFromWeb.length() == 0) {
                    showNoData();
                } else {
                    ShareHelper.debugLog(logTag, "ScoreSummaryData " + ScoreSummaryData + " action " + action + " matchIdFromWeb: " + matchIdFromWeb);
                    // The timer is created before the request and started after it, so the spinner
                    // is hidden ten seconds later if no reply has arrived.
                    initCountDownTimer();
                    RequestSender.getMatchSummary(logTag, matchIdFromWeb);
                    startTimer();
                }

            } else {
                showNoData();
            }
        }
    }

    private void setupViewPager() {
        if (matchDetails != null) {
            if (noDataView == null) {
                noDataView = findViewById(R.id.no_data_yet);
            }

            if (noDataView.getVisibility() == View.VISIBLE) {
                noDataView.setVisibility(View.GONE);
            }

            viewPager = findViewById(R.id.viewPager);
            pagerAdapter = new TabPagerAdapter(activity, getSupportFragmentManager(), true);

            if (matchDetails.getStatus() != null) {
                // Live and completed matches get Summary and Scoreboard tabs, and every status
                // gets Match info, so the tab count is 1 or 3.
                switch (matchDetails.getStatus()) {
                    case LIVE:
                    case COMPLETED:
                        pagerAdapter.addFragment(MatchSummaryFragment.newInstance(matchDetails), "Summary");
                        pagerAdapter.addFragment(ScoreboardFragment.newInstance(matchDetails), "Scoreboard");
                        break;
                }
            }

            pagerAdapter.addFragment(MatchSquadFragment.newInstance(matchDetails), "Match info");
            viewPager.setAdapter(pagerAdapter);

            try {
                if (pagerAdapter.getCount() == 1) {
                    RelativeLayout.LayoutParams tabLayoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();

                    tabLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    tabLayout.setLayoutParams(tabLayoutParams);

                } else if (pagerAdapter.getCount() == 3) {
                    // A limit of 2 keeps all three pages alive whichever one is shown.
                    viewPager.setOffscreenPageLimit(2);
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(logTag, e);
            }

            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Replaces each tab with the adapter's custom view for the same index; this has to
                // follow setupWithViewPager, which creates the tabs.
                tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
            }
        }
    }


    private void bindViews() {
        backButton = findViewById(R.id.toolBarBackBtn);
        backButton.setOnClickListener(this);
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.GONE);
    }

    private void showNoData() {
        if (noDataView == null) {
            noDataView = findViewById(R.id.no_data_yet);
        }
        noDataView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        stopTimer();
    }

    public static void startActivity(Activity activity, Match matchDTO) {
        final Intent intent = new Intent(activity, MatchDetailsActivity.class);
        intent.putExtra(MatchDetailsActivity.MATCH_DTO_EXTRA, matchDTO);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    protected void initCountDownTimer() {
        // Ten seconds in one-second ticks. The ticks do nothing, and the finish only hides the
        // loading bar without showing the no-data view.
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loadingBar.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolBarBackBtn) {
            if (launchedFromLink) {
                // A link launch opens the home screen before this screen finishes; onKeyDown does
                // the same for the back key.
                HomeActivity.startHomeActivity(activity);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        // Unregisters with the same action array; this also runs when onCreate returned early
        // without registering.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (launchedFromLink) {
                HomeActivity.startHomeActivity(activity);
            }
            finish();
            // Returning true consumes the back key so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {

            JSONObject jsonObject = packet.getJsonObject();

            if (packet.getAction() == 705) {
                if (jsonObject.optBoolean(ApiKeys.success)) {
                    // A reply is ignored once a match is known, whether it came from the intent or
                    // from an earlier reply.
                    if (matchDetails == null) {

                        Match parsedMatch = new Match();
                        JSONObject mtSummary = jsonObject.optJSONObject("mtSummary");
                        SportApiParser.parseMatchSummary(logTag, mtSummary, parsedMatch, true);
                        matchDetails = parsedMatch;
                        // UI work is posted with runOnUiThread so it runs on the main thread
                        // whichever thread delivers the packet.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingBar.setVisibility(View.GONE);
                                setupViewPager();
                                stopTimer();
                            }
                        });

                    }
                } else {
                    if (matchDetails == null) {
                        String errorMsg = jsonObject.optString("mg", "");
                        // A missing rc reads as 0, which matches no case below, so the screen
                        // keeps waiting.
                        final int responseCode = jsonObject.optInt("rc", 0);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (responseCode) {
                                    case 700:
                                    case 701:
                                    case 702:
                                        // Only codes 700 to 702 switch to the no-data view; other
                                        // failure codes leave the loading state until the timer
                                        // hides the bar.
                                        showNoData();
                                        break;

                                }
                            }
                        });
                    }

                }
            }

        } catch (Exception ex) {
            ShareHelper.printStackTrace(logTag, ex);
            // An error shows the no-data view only while a link-launched screen still has no
            // match.
            if (launchedFromLink && matchDetails == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoData();
                    }
                });
            }
        }
    }


    protected void startTimer() {
        // Cancelling first makes an already running timer restart the full ten seconds.
        stopTimer();
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    protected void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
