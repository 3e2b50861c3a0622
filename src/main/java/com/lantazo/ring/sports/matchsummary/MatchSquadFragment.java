/*
 * Shows the two teams' squads of a match in two tabs backed by TeamSquadFragment children, with a
 * banner ad below. onCreateView registers for squad replies and calls init, which reads the match
 * and sets up the views and the ad. onActivityCreated then requests the squad if none is loaded.
 * Replies may arrive off the UI thread, so onReceivedMessage parses first and then posts view
 * changes with runOnUiThread. setupSquadTabs builds the tabs once, and later replies only refresh
 * the tab names and player lists. A failure reply with code 304, or an exception before any tabs
 * exist, shows the no-squad text instead.
 */
package com.lantazo.ring.sports.matchsummary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AdSize;
import com.lantazo.adSdk.AuthServerMediationRepository;
import com.lantazo.adSdk.mediation.MediationAdView;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.ring.ShareHelper;
import com.lantazo.wallet.adapter.TabPagerAdapter;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.MatchDetailsActivity;
import com.lantazo.ring.sports.SportApiParser;
import com.lantazo.ring.sports.SportsTeam;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONObject;

public class MatchSquadFragment extends MatchBaseFragment {
    private ViewPager squadPager;
    private TabPagerAdapter squadPagerAdapter;
    private String logTag = "MatchSquadFragment";
    private TextView noSquadText, matchTypeText;
    /**
     * Replaced on each successful reply. While it is empty, onActivityCreated sends a squad
     * request.
     */
    private ArrayList<SportsTeam> squadList = new ArrayList<>();
    /**
     * Kept so that later replies update the same child fragments in place.
     */
    TeamSquadFragment homeSquadFragment, awaySquadFragment;
    private TabLayout tabLayout;
    FragmentManager childFragmentManager;
    private MediationAdView adView;
    private AuthServerMediationRepository mediationRepository;
    private AdAuthServerRepository adRepository;
    // action id of the match squad response
    private int[] squadActionIds = {707};

    /**
     * Needs at least two teams. Index 0 becomes the home tab and index 1 the away tab, and any
     * further teams are ignored.
     */
    private void setupSquadTabs(ArrayList<SportsTeam> squadList) {
        SportsTeam homeSquad = squadList.get(0);
        SportsTeam awaySquad = squadList.get(1);
        // The first reply builds the adapter, both child fragments and the custom tab views. Each
        // child gets its team's players and the match status value.
        if (squadPagerAdapter == null) {
            squadPagerAdapter = new TabPagerAdapter(activity, childFragmentManager);
            squadPagerAdapter.setTextAllCaps(true);
            homeSquadFragment = TeamSquadFragment.newInstance(homeSquad.getPlayers(), match.getStatus().value);
            squadPagerAdapter.addFragment(homeSquadFragment, homeSquad.getName());
            awaySquadFragment = TeamSquadFragment.newInstance(awaySquad.getPlayers(), match.getStatus().value);
            squadPagerAdapter.addFragment(awaySquadFragment, awaySquad.getName());
            squadPager.setAdapter(squadPagerAdapter);
            tabLayout.setupWithViewPager(squadPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(squadPagerAdapter.getTabView(i));
            }

        } else {
            // Later replies keep the same adapter and fragments. They rewrite the first two tab
            // titles and push the new players through addData.
            if (tabLayout != null) {
                for (int index = 0; index < tabLayout.getTabCount(); index++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(index);
                    if (index == 0) {
                        tab.setText(homeSquad.getName());
                    }
                    if (index == 1) {
                        tab.setText(awaySquad.getName());
                    }
                }
            }
            if (homeSquadFragment != null) {
                homeSquadFragment.addData(homeSquad.getPlayers());
            }
            if (awaySquadFragment != null) {
                awaySquadFragment.addData(awaySquad.getPlayers());
            }
        }

    }

    /**
     * The match is serialized into the arguments under the key that getBundleData reads back.
     */
    public static MatchSquadFragment newInstance(Match match) {

        MatchSquadFragment fragment = new MatchSquadFragment();
        Bundle args = new Bundle();
        args.putSerializable(MatchDetailsActivity.MATCH_DTO_EXTRA, match);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onVisible() {
    }

    @Override
    protected void onInvisible() {

    }

    /**
     * Needs rootView inflated and a match present, because getTypeStr is called on it right away.
     */
    protected void init() {
        getBundleData(logTag);
        if (rootView != null) {
            noSquadText = rootView.findViewById(R.id.no_squad_list);
            squadPager = rootView.findViewById(R.id.squadViewPager);
            tabLayout = rootView.findViewById(R.id.tabLayout);
            matchTypeText = rootView.findViewById(R.id.matchType);
            matchTypeText.setText(match.getTypeStr());
        }

        adView = rootView.findViewById(R.id.squad_adview);
        adView.setAdType(12);
        // The ad view is shown only once an ad has loaded and is hidden on failure, so an empty ad
        // slot takes no space.
        adView.setAdEventListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {
                ShareHelper.debugLog(logTag, "ad loaded successfully");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(AdsException mExp) {
                ShareHelper.debugLog(logTag, "ad load failed");
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onLeavingApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        adRepository = new AdAuthServerRepository(497);
        mediationRepository = new AuthServerMediationRepository();
        ShareHelper.debugLog(logTag, "setupbottom called");

        // Both repositories and the size are set before runAd starts loading.
        adView.setAdRepository(adRepository);
        adView.setMediationRepository(mediationRepository);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.runAd();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A request is sent only while nothing is loaded, so recreating the view after a reply
        // does not send it again. A missing match sends an empty id.
        if (squadList != null && squadList.size() == 0) {
            RequestSender.getMatchSquad(logTag, match != null ? match.getId() : "");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment for the squad action each time the view is created.
        PacketQueueProcessor.getInstance().addActionReceiveListener(squadActionIds, this);
        rootView = inflater.inflate(R.layout.squad_parent_layout, null);
        activity = getActivity();
        // The child fragment manager ties the squad pages to this fragment's lifecycle.
        childFragmentManager = getChildFragmentManager();
        init();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The ad view is disposed on destroy so it stops its ad work.
        if (adView != null) {
            adView.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            // Other actions are ignored.
            if (packet.getAction() == 707) {
                if (jsonObject.getBoolean(ApiKeys.success)) {
                    squadList.clear();
                    squadList = SportApiParser.parseSquad(logTag, jsonObject);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            squadPager.setVisibility(View.VISIBLE);
                            tabLayout.setVisibility(View.VISIBLE);
                            if (noSquadText.getVisibility() == View.VISIBLE)
                                noSquadText.setVisibility(View.GONE);
                            // Two or more teams build or refresh the tabs, and an empty list shows
                            // the no-squad text. A single team matches neither branch, so the
                            // views stay as they were just set.
                            if (squadList != null && squadList.size() > 1) {
                                setupSquadTabs(squadList);
                            } else if (squadList.size() == 0) {
                                noSquadText.setVisibility(View.VISIBLE);
                                squadPager.setVisibility(View.GONE);
                                tabLayout.setVisibility(View.GONE);
                            }
                        }
                    });

                } else {
                    // The reply code is read on the receiving thread. Only 304 changes the views,
                    // and any other code leaves the current screen as it is.
                    int rc = jsonObject.getInt("rc");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 304: no squad data available
                            if (rc == 304) {
                                noSquadText.setVisibility(View.VISIBLE);
                                squadPager.setVisibility(View.GONE);
                                tabLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Any exception, such as a missing JSON field, shows the no-squad text only when the
            // tabs were never built, so squads already on screen stay visible.
            ShareHelper.debugLog(logTag, "squad reply failed: " + e.getMessage());
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (squadPagerAdapter == null && noSquadText != null) {
                            noSquadText.setVisibility(View.VISIBLE);
                            squadPager.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onLocalDataReceived(int key, Object obj) {
    }
}
