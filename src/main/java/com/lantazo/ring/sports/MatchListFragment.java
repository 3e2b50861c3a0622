/*
 * Shows the match list screen: a RecyclerView of matches, pull-to-refresh, a banner ad and a
 * no-matches message. onCreateView builds the views, then registers for four packet actions and
 * requests the list, whose reply comes back as action 702. Each reply is matched to the request by
 * packetId and merged into matchesById, one shared Match per id, which the adapter also displays.
 * Actions 716, 717 and 718 change matches already in the map in place. Every view change is posted
 * with runOnUiThread, and onDestroyView disposes the ad and unregisters the listener.
 */
package com.lantazo.ring.sports;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.scorecard.TossDecision;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

public class MatchListFragment extends VisibleHintFragment implements PacketListener {
    private MediationAdView adView;
    private AdAuthServerRepository adRepository;
    private AuthServerMediationRepository mediationRepository;
    /**
     * Actions this fragment registers for and handles in onReceivedMessage; the same array is
     * passed when registering and unregistering.
     */
    private int[] actionCodes = {702, 716, 717, 718};
    private String tag = "MatchListFragment";
    private LinearLayoutManager layoutManager;
    private TextView noMatchesText;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Client id of the latest list request; a 702 reply carrying any other id is ignored.
     */
    private String packetId;

    private Activity activity;
    /**
     * Insertion order matches the order matches were added to the adapter, and entries are updated
     * in place rather than replaced.
     */
    private LinkedHashMap<String, Match> matchesById;
    private SportsSliderAdapter adapter;

    public MatchListFragment() {

    }

    private void initMatchMap() {
        matchesById = new LinkedHashMap<>();
    }

    private void initViews(View view) {
        noMatchesText = view.findViewById(R.id.no_matches_Txt);
        progressBar = view.findViewById(R.id.loadingBar);
        refreshLayout = view.findViewById(R.id.swipe_layout);
        recyclerView = view.findViewById(R.id.matchListRecycleView);

        // Uses getActivity() directly, while the adapter takes the activity field, so onCreateView
        // must set that field before calling this method.
        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new SportsSliderAdapter(activity);
        adapter.shouldShowOverUpdate(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline no request is sent and the spinner is stopped at once, so it does
                // not keep spinning.
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    refreshLayout.setRefreshing(true);
                    requestMatchList();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        loadAdView(view);
    }

    private void loadAdView(View view) {
        adView = view.findViewById(R.id.match_adview);
        adView.setAdType(12);
        adView.setAdEventListener(new AdEventListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(AdsException e) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onLeavingApplication() {
            }
        });

        adRepository = new AdAuthServerRepository(497);
        mediationRepository = new AuthServerMediationRepository();
        adView.setAdRepository(adRepository);
        adView.setMediationRepository(mediationRepository);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.runAd();

    }

    private void requestMatchList() {
        // The progress bar appears only for a request not started by pull-to-refresh and only when
        // online, so the two loading indicators never both start. The request is sent whatever the
        // connectivity.
        if (!refreshLayout.isRefreshing()) {
            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        // The returned id is stored so onReceivedMessage can tell the reply to this request from
        // others.
        packetId = RequestSender.forMatchList(tag, 0);
    }

    private void handleMatchList(JSONObject jsonObject) {
        try {
            ArrayList<Match> matchList = SportApiParser.parseMatchListJson(tag, jsonObject);
            for (int i = 0; i < matchList.size(); i++) {
                final Match match = matchList.get(i);

                // A new id is added to the map and then appended to the adapter, so both keep the
                // order in which the parser returned matches.
                if (!matchesById.containsKey(match.getId())) {
                    matchesById.put(match.getId(), match);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null && match != null) {
                                adapter.addItem(match);
                            }
                        }
                    });
                } else {
                    final Match existing = matchesById.get(match.getId());
                    // The stored object is updated rather than replaced, so the adapter, which
                    // holds that same object, shows the new data. Putting it back under the same
                    // key keeps its place in the LinkedHashMap.
                    existing.updateMatch(match);
                    matchesById.put(existing.getId(), existing);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.updateItem(existing);
                            }
                        }
                    });
                }

            }

            // Posted after the per-match runnables, so the loaders are hidden only after every add
            // or update has run; an empty list still hides the no-matches text.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }

                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }

                    noMatchesText.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            // A parse failure stops any spinner or progress bar.
            ShareHelper.printStackTrace(tag, e);
            // Clears both loaders outright, without first checking whether they are showing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns a new, unrelated instance; this fragment's state is not shared.
     */
    public MatchListFragment getFragment() {
        return new MatchListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.match_list_fragment, container, false);
        // The activity is captured first because initViews and every runOnUiThread call use it.
        activity = getActivity();
        // A fresh map on each view creation, matching the fresh adapter that initViews builds.
        initMatchMap();
        initViews(view);

        // Registered only after views and map exist, since handlers touch both; the request
        // follows so its reply finds the listener in place.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        requestMatchList();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.dispose();
        }
        super.onDestroyView();
        // Removes exactly the registrations added in onCreateView.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet p) {
        final JSONObject jsonObject;
        int action;
        try {
            jsonObject = p.getJsonObject();
            action = p.getAction();
            switch (action) {
                case 702:
                    // Only the reply to the latest request is handled; replies to older requests
                    // are dropped.
                    if (!TextUtils.isEmpty(packetId)
                            && packetId.equals(p.getClientPacketID())) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            handleMatchList(jsonObject);

                        } else if (jsonObject.optInt("rc") == 304) {
                            matchesById.clear();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (refreshLayout.isRefreshing()) {
                                        refreshLayout.setRefreshing(false);
                                    }
                                    progressBar.setVisibility(View.GONE);

                                    if (adapter != null && adapter.getItemCount() > 0) {
                                        adapter.clearItems();
                                    }
                                    noMatchesText.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    break;
                case 716:
                    // Each case has its own try, so a bad payload stops only the remaining entries
                    // of that packet, not other packets.
                    try {
                        if (jsonObject.getBoolean(ApiKeys.success)) {

                            JSONArray jarray = jsonObject.getJSONArray("mtUpdates");
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jb = jarray.getJSONObject(i);
                                String matchId = jb.optString("matchID");
                                // Updates only matches already listed; ids the list has not loaded
                                // are skipped.
                                if (matchesById.containsKey(matchId)) {
                                    final Match match = matchesById.get(matchId);
                                    // The parser changes the shared Match in place, so posting
                                    // updateItem with the same object refreshes its row.
                                    SportApiParser.parseUpdateMatch(tag, match, jb);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.updateItem(match);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(tag, e);
                    }
                    break;
                case 717:
                    try {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            JSONArray array = jsonObject.getJSONArray("sttsList");

                            if (array != null && array.length() > 0) {
                                for (int a = 0; a < array.length(); a++) {
                                    JSONObject jsonObj = array.getJSONObject(a);
                                    // getString throws on a missing id, which ends the loop for
                                    // the remaining entries through the catch below.
                                    String matchId = jsonObj.getString("matchID");

                                    if (!TextUtils.isEmpty(matchId)) {
                                        if (matchesById.containsKey(matchId)) {
                                            final Match match = matchesById.get(matchId);
                                            SportApiParser.parseUpdateMatchStatus(match, jsonObj);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.updateItem(match);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(tag, e);
                    }
                    break;
                case 718:
                    try {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            String matchId = jsonObject.getString("matchID");
                            if (!TextUtils.isEmpty(matchId)) {
                                if (matchesById.containsKey(matchId)) {
                                    final Match match = matchesById.get(matchId);
                                    TossDecision tossDecision = SportApiParser.parseTossInfo(jsonObject);
                                    // The toss is set only once, the same rule updateMatch
                                    // follows, so the first toss received is kept.
                                    if (tossDecision != null && match.getTossInfo() == null) {
                                        match.setTossInfo(tossDecision);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null) {
                                                    adapter.updateItem(match);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(tag, e);
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    @Override
    protected void onVisible() {

    }

    /**
     * Orders by sort rank ascending, then start time ascending: a live match (rank 1) comes before
     * an upcoming one (rank 2) whatever its start time, and two upcoming matches starting at 100
     * and 200 are ordered 100 first. Equal rank and time gives 0.
     */
    public static class MatchOrderComparator implements Comparator<Match> {
        @Override
        public int compare(Match match1, Match match2) {
            if (match2.getStatusForSorting() < match1.getStatusForSorting()) {
                return 1;
            } else {
                if (match2.getStatusForSorting() > match1.getStatusForSorting()) {
                    return -1;
                } else {
                    if (match2.getStartTime() < match1.getStartTime()) {
                        return 1;
                    } else {
                        if (match2.getStartTime() > match1.getStartTime()) {
                            return -1;
                        } else return 0;
                    }
                }
            }
        }
    }
}
