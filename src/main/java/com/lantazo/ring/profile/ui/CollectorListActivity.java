/*
 * Shows a paged list of profiles belonging to one profile, as collectors when the list type is 0
 * or as contributors when it is 1, ranked by balance. setupScreen builds the list, a 15-second
 * timer, a sequence tracker and an endless scroll listener, then sends the first fetch. Later
 * fetches are sent when scrolling reaches the end and no earlier request is still open. Responses
 * arrive as 1077 or 1083 packets, are parsed on the receiving thread and then handed to
 * appendProfiles on the UI thread. appendProfiles waits for every sequence part, then adds a
 * sorted batch to the adapter and moves the pivot for the next page.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.contactrequests.CollectorAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectorListActivity extends BaseToolbarActivity implements PacketListener {

    /**
     * Orders profiles by balance, highest first: balances 5 and 3 give -1, so 5 comes first; equal
     * balances give 0, and Collections.sort keeps their arrival order.
     */
    public static class BalanceComparator implements Comparator<Profile> {
        @Override
        public int compare(Profile o1, Profile o2) {
            return (o1.getBalance() > o2.getBalance() ? -1 : (o1.getBalance() < o2.getBalance() ? 1 : 0));
        }
    }

    private Profile profile;
    /**
     * Every profile accepted on any page, in arrival order; its last entry gives the fallback
     * pivot in appendProfiles.
     */
    private ArrayList<Profile> profiles;
    /**
     * Profiles from the parts of the current response that have not yet been passed to the
     * adapter.
     */
    private ArrayList<Profile> pendingProfiles;
    /**
     * Never cleared in this class, so it covers the whole lifetime of the screen.
     */
    private TreeSet<Long> seenUserIds;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CollectorAdapter adapter;
    private EndlessScrollListener scrollListener;
    private CountDownTimer timer;
    private SequenceTracker packetSequencer;
    private TextView titleView;
    private Toolbar toolbar;
    private Profile roleProfile;

    private String logTag = "CollectorListActivity";
    private int listType = 0;//0 collector, 1 contributors;
    /**
     * Stays 0 when the shown profile is the current user, otherwise holds that profile's id. It is
     * sent with each request and must equal the response's "dnPgId".
     */
    private long userTableId = 0;
    /**
     * Paging cursor sent with the next request: 0 for the first page, then moved in appendProfiles
     * after each complete response.
     */
    private long pivotId = 0;

    /**
     * The two actions this listener registers for, which match the switch cases in
     * onReceivedMessage.
     */
    private int[] actionIds = {1077, 1083};

    /**
     * Lets onResume skip the first resume, because onCreate has already registered the listener.
     */
    private boolean resumed = false;

    private void setupScreen() {
        // Expects the extras written by startActivity; "extWordId" becomes the list type.
        Bundle bundle = getIntent().getExtras();
        profile = (Profile) bundle.getSerializable("extProfile");
        listType = bundle.getInt("extWordId", 0);
        if (UserHelper.getInstance(getApplicationContext()).isMySelf(profile.getUserTableId())) {
            userTableId = 0;
        } else {
            userTableId = profile.getUserTableId();
        }
        if (getIntent().hasExtra("extRoleProfile")) {
            roleProfile = (Profile) getIntent().getSerializableExtra("extRoleProfile");
        }

        // Without a role profile from the caller, the current user's profile is used to filter
        // responses.
        if (roleProfile == null) {
            roleProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
        }
        ShareHelper.errorLog(logTag, "User table id: " + profile.getUserTableId() + " roleProfile.getUserTableId() " + roleProfile.getUserTableId());
        toolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);
        titleView = toolbar.findViewById(R.id.actionbar_title);
        profiles = new ArrayList<>();
        seenUserIds = new TreeSet<>();
        pendingProfiles = new ArrayList<>();


        recyclerView = (RecyclerView) findViewById(R.id.a_clctr_l_collectorList);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        adapter = new CollectorAdapter(this, profile.getDonationPageCoinType());
        recyclerView.setAdapter(adapter);

        packetSequencer = new SequenceTracker();

        // Ticks about every 5 seconds and finishes after 15. Whether it is cancelled or finishes,
        // the tracker is reset, and onLoadMore sends again only after that reset.
        timer = new CountDownTimer(15000L, 5000L) {
            @Override
            public void onTick(long l) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + l);
                // Gives up on the open request as soon as the device goes offline, so a later
                // scroll can retry.
                if (!NetworkUtils.isConnectedToInternet(CollectorListActivity.this.getApplicationContext())) {
                    scrollListener.clearPreviousData();
                    packetSequencer.resetSequencesWithPacketId();
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                // Reached when not every part arrived within 15 seconds; without this reset,
                // onLoadMore would never send another request.
                scrollListener.clearPreviousData();
                packetSequencer.resetSequencesWithPacketId();
            }
        };
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Sends nothing while offline or while the previous request still has a packet id
                // set; only the listener's previous data is cleared.
                if (!NetworkUtils.isConnectedToInternet(App.getContext()) || !packetSequencer.isPackedIdReseted()) {
                    clearPreviousData();
                } else {
                    sendFetchRequest();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Comes last because it starts the timer, whose callbacks read scrollListener and
        // packetSequencer.
        sendFetchRequest();
    }

    private void setupActionBar() {
        String title = getString(R.string.actvt_clctrLst_ttl);
        if (listType == 1) {
            title = getString(R.string.actvt_cntrbtrLst_ttl);
        }
        titleView.setText(title);
        LinearLayout layout = toolbar.findViewById(R.id.actionbar_back_selection_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendFetchRequest() {
        ShareHelper.infoLog("sendProperRequest : pivotId = " + pivotId);
        // Drops parts left from an earlier request that never completed, so they are not merged
        // into the new batch.
        pendingProfiles.clear();
        if (listType == 0) {
            packetSequencer.setPacketId(RequestSender.sendCollectorListFetchRequest(userTableId, pivotId));
        } else {
            packetSequencer.setPacketId(RequestSender.sendContributorListFetchRequest(userTableId, pivotId));
        }
        timer.start();
    }

    private void initUi() {
        ProfileMenuHelper.changeReflectionColor(getApplicationContext());
        setupActionBar();
    }

    /**
     * A response can arrive in several sequence parts. Each part is recorded together with its
     * append, but the adapter only receives the batch once every part for the current packet id
     * is present. The whole batch is then sorted together by balance. A user id already seen on
     * any earlier part or page is dropped.
     */
    private synchronized void appendProfiles(ArrayList<Profile> profiles) {
        // Read before this part is added. With earlier balances 900 and 500 it is 500; with an
        // empty list it is 0.
        long lastBalance = (this.profiles.size() > 0 ? this.profiles.get(this.profiles.size() - 1).getBalance() : 0);
        for (Profile profile1 : profiles) {
            if (!seenUserIds.contains(profile1.getUserTableId())) {
                pendingProfiles.add(profile1);
                this.profiles.add(profile1);
                seenUserIds.add(profile1.getUserTableId());
            }
        }
        // Until the tracker reports all parts, profiles only build up in pendingProfiles and the
        // adapter is left untouched.
        if (!packetSequencer.checkIfAllSequenceAvailableWithPackedId()) return;
        ArrayList<Profile> appendingList = new ArrayList<>();
        appendingList.addAll(pendingProfiles);
        // The tracker's pivot from the response is used, with the last balance of the earlier
        // pages as the fallback.
        pivotId = packetSequencer.getPivotLongWithFallBack(lastBalance);
        pendingProfiles.clear();
        // Resetting the packet id is what lets onLoadMore send the next page.
        packetSequencer.resetSequencesWithPacketId();
        timer.cancel();
        scrollListener.clearPreviousData();
        // Only this batch is sorted, so the adapter shows page after page, each ordered by
        // balance.
        Collections.sort(appendingList, new BalanceComparator());
        adapter.addDataWithNotify(appendingList);
    }

    /**
     * wordId is read back as the list type (0 collectors, 1 contributors); roleProfile may be
     * null.
     */
    public static void startActivity(Activity activity, Profile profile, int wordId, Profile roleProfile) {
        Intent intent = new Intent(activity, CollectorListActivity.class);
        intent.putExtra("extProfile", profile);
        intent.putExtra("extWordId", wordId);
        if (roleProfile != null) {
            intent.putExtra("extRoleProfile", roleProfile);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collector_list);
        // Registered before setupScreen sends the first request, so a response to it cannot arrive
        // before the listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        resumed = false;
        setupScreen();
        initUi();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks do not run against a destroyed activity.
        timer.cancel();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject packetData = packet.getJsonObject();
            switch (packet.getAction()) {
                case 1077:
                    // The role profile's user id decides whether this response is handled at all.
                    if (!UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), packetData)) {
                        break;
                    }
                    // A response is used only if its action matches the list type, it names the
                    // same page (a missing "dnPgId" counts as 0 and matches the user's own list)
                    // and it reports success.
                    if (listType == 0 && packetData.optLong("dnPgId", 0) == userTableId && packetData.getBoolean(ApiKeys.success)) {
                        ArrayList<Profile> profiles = new ArrayList<>();
                        JSONArray jsonArray = packetData.getJSONArray("allContributors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Profile profile = new Profile();
                            // getLong throws when "utId" is missing, which drops the whole packet
                            // through the catch below.
                            profile.setUserTableId(jsonObject.getLong("utId"));
                            profile.setUserIdentity(jsonObject.optString(ApiKeys.USER_IDENTITY, ""));
                            profile.setFirstName(jsonObject.optString(ApiKeys.FIRST_NAME, ""));
                            profile.setImagePath(jsonObject.optString(ApiKeys.IMAGE_PATH, ""));
                            profile.setProfileType(jsonObject.optInt("pType", 1));
                            profile.setBalance(jsonObject.optLong("quantity", 0));
                            profile.setDonationEquivalentPrice(jsonObject.optDouble("ttlCsh", 0));
                            profile.setDonationPriceCurrency(jsonObject.optString(ApiKeys.CRNT_ISO));
                            profile.setRank(jsonObject.optInt("rnk", 0));
                            profile.setStar(jsonObject.optInt("star", 0));
                            profiles.add(profile);
                        }
                        // A response without a sequence is treated as a single part.
                        String sequence = packetData.optString(ApiKeys.SEQUENCE, "1/1");
                        // This local is the response's pivot and shadows the field; the field
                        // changes only in appendProfiles.
                        long pivotId = packetData.optLong("pvtid", 0);
                        // Parsing stays on the receiving thread. Recording the part and appending
                        // are posted to the UI thread together, so each append sees only the
                        // parts already appended, and it touches the adapter, timer and scroll
                        // listener.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence, pivotId);
                                appendProfiles(profiles);
                            }
                        });
                    }
                    break;
                // Same parsing as 1077, accepted only for the contributor list.
                case 1083:
                    if (!UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), packetData)) {
                        break;
                    }
                    if (listType == 1 && packetData.optLong("dnPgId", 0) == userTableId && packetData.getBoolean(ApiKeys.success)) {
                        ArrayList<Profile> profiles = new ArrayList<>();
                        JSONArray jsonArray = packetData.getJSONArray("allContributors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Profile profile = new Profile();
                            profile.setUserTableId(jsonObject.getLong("utId"));
                            profile.setUserIdentity(jsonObject.optString(ApiKeys.USER_IDENTITY, ""));
                            profile.setFirstName(jsonObject.optString(ApiKeys.FIRST_NAME, ""));
                            profile.setImagePath(jsonObject.optString(ApiKeys.IMAGE_PATH, ""));
                            profile.setProfileType(jsonObject.optInt("pType", 1));
                            profile.setBalance(jsonObject.optLong("quantity", 0));
                            profile.setDonationEquivalentPrice(jsonObject.optDouble("ttlCsh", 0));
                            profile.setDonationPriceCurrency(jsonObject.optString(ApiKeys.CRNT_ISO));
                            profile.setRank(jsonObject.optInt("rnk", 0));
                            profile.setStar(jsonObject.optInt("star", 0));
                            profiles.add(profile);
                        }
                        String sequence = packetData.optString(ApiKeys.SEQUENCE, "1/1");
                        long pivotId = packetData.optLong("pvtid", 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence, pivotId);
                                appendProfiles(profiles);
                            }
                        });
                    }
                    break;
            }

        } catch (Exception ex) {
            // A parse error drops the packet; if that leaves parts missing, the timer's reset lets
            // scrolling request the page again.
            ShareHelper.errorLog(logTag, "Exception: " + ex.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the listener again on every resume after the first.
        if (resumed) {
            PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        }
        resumed = true;
    }

    /**
     * Local data notifications are ignored.
     */
    @Override
    public void onLocalDataReceived(int actionType, Object object) {

    }
}
