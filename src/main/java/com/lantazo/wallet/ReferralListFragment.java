/*
 * Lists the user's referral members for one referral type, fetching them in pages of ten through
 * packet action 1042 and merging each reply into a map keyed by utId. A request starts when the
 * fragment becomes visible with nothing loaded, or from the scroll listener. Each request is then
 * tracked by a SequenceTracker until its reply parts arrive, fail or time out. A 15-second
 * CountDownTimer resets the tracker if replies stop or the network drops. Replies are matched by
 * client packet id and applied to the adapter on the UI thread.
 */
package com.lantazo.wallet;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.adapter.PendingReferAdapter;
import com.lantazo.wallet.model.ReferralMember;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralListFragment
extends VisibleHintFragment
implements PacketListener {
    private static String TAG = "WalletReferralListFragment";
    private PendingReferAdapter adapter;
    /**
     * The only action this fragment listens for, registered in onCreateView and removed in
     * onDestroyView.
     */
    private int[] actions = new int[]{1042};
    private EndlessScrollListener loadMoreListener;
    private TextView emptyText;
    private LinearLayoutManager layoutManager;
    /**
     * Set once a failed reply carries rc 304, after which onVisible and scroll loads stop
     * requesting. initLayout runs only once per fragment instance, so only that first run resets
     * it.
     */
    private boolean noMoreData = false;
    /**
     * Keyed by utId, so a member sent again replaces its earlier entry instead of adding a row.
     * Its size is the offset for the next page.
     */
    private HashMap<Long, ReferralMember> referrals = new HashMap<>();
    private RecyclerView recyclerView;
    /**
     * Read from the arguments in onCreateView; 0 until then.
     */
    private int referralType = 0;
    private CountDownTimer retryTimer;
    private View rootView;
    /**
     * Holds the id of the request in flight and the reply parts received. Every path that ends a
     * request (all parts in, failure reply, timer end, no network) calls
     * resetSequencesWithPacketId, and scroll loads require isPackedIdReseted.
     */
    private SequenceTracker packetTracker;
    public static String REFERRAL_TYPE_KEY;

    private void initLayout() {
        this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.referralRecyclerView);
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager((RecyclerView.LayoutManager)this.layoutManager);
        this.emptyText = (TextView)this.rootView.findViewById(R.id.no_referral_member_txt);
        this.noMoreData = false;
        this.packetTracker = new SequenceTracker();
        // Runs for 15 seconds with a tick every 5 seconds, starting when a request is sent. If it
        // finishes before all parts arrive, onFinish resets the tracker so scrolling can request
        // again. A tick that finds no network resets the tracker and stops the timer early.
        this.retryTimer = new CountDownTimer(15000, 5000){

            @Override
            public void onFinish() {
                ShareHelper.infoLog("onFinish");
                ReferralListFragment.this.loadMoreListener.clearPreviousData();
                ReferralListFragment.this.packetTracker.resetSequencesWithPacketId();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + millisUntilFinished);
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    ReferralListFragment.this.loadMoreListener.clearPreviousData();
                    ReferralListFragment.this.packetTracker.resetSequencesWithPacketId();
                    this.cancel();
                }
            }
        };
        this.loadMoreListener = new EndlessScrollListener(this.layoutManager){

            @Override
            public void onLoadMore(int page) {
                // Requests only when online, with no open request and before the end of the list;
                // otherwise the listener's state is cleared instead.
                if (NetworkUtils.isConnectedToInternet(App.getContext()) && ReferralListFragment.this.packetTracker.isPackedIdReseted() && !ReferralListFragment.this.noMoreData) {
                    ReferralListFragment.this.requestReferralList();
                    return;
                }
                this.clearPreviousData();
            }
        };
        this.recyclerView.addOnScrollListener((RecyclerView.OnScrollListener)this.loadMoreListener);
    }

    /**
     * Asks for 10 members starting at the current count; for example, with 20 distinct members
     * loaded the offset is 20. The returned packet id is stored so only its replies are accepted.
     * Offline, it shows the network toast and resets the tracker.
     */
    private void requestReferralList() {
        if (NetworkUtils.isConnectedToInternet(this.getActivity())) {
            this.packetTracker.setPacketId(WalletRequests.sendMyReferralListRequest(10, this.referrals.size(), this.referralType));
            this.retryTimer.start();
            return;
        }
        AppUtils.checkNetworkToast(this.getActivity());
        this.packetTracker.resetSequencesWithPacketId();
    }

    /**
     * Does nothing before the view exists. It creates the adapter on the first data, and after
     * that passes the same map again and redraws every row.
     */
    private void refreshAdapter() {
        if (this.recyclerView != null) {
            if (this.adapter == null) {
                this.adapter = new PendingReferAdapter(this.referrals, this.getActivity());
                this.recyclerView.setAdapter(this.adapter);
            } else {
                this.adapter.setAdapterData(this.referrals);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the type under REFERRAL_TYPE_KEY so onCreateView can read it back from the arguments.
     */
    public static ReferralListFragment newInstance(int type) {
        ReferralListFragment referralListFragment = new ReferralListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(REFERRAL_TYPE_KEY, type);
        referralListFragment.setArguments(bundle);
        return referralListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The listener is registered on every view creation. The view is built only once and
        // later calls reuse rootView.
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actions, (PacketListener)this);
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(R.layout.my_referral_activity_layout, viewGroup, false);
            this.initLayout();
        }
        // Without arguments the type keeps its previous value, 0 by default.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.referralType = arguments.getInt(REFERRAL_TYPE_KEY);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops it from resetting the tracker after the view is gone;
        // removing the listener matches the registration in onCreateView.
        try {
            this.retryTimer.cancel();
        }
        catch (Exception exception) {
            ShareHelper.printStackTrace(TAG, exception);
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actions, (PacketListener)this);
        super.onDestroyView();
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {
    }

    /**
     * Handles replies to the current request only, ignoring packets with another action or client
     * packet id. Any parse or UI error is logged and the reply is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            ShareHelper.debugLog(TAG, "<onReceived> action == " + action + " " + packet.getJsonObject().toString());
            if (action == 1042 && packet.getClientPacketID().equalsIgnoreCase(this.packetTracker.getPacketId())) {
                if (jsonObject.optBoolean(ApiKeys.success)) {
                    // A reply without a sequence counts as "1/1", a single complete part. Once
                    // every part has arrived, the tracker is reset and the timer stopped, which
                    // allows the next page. While parts are still missing, this part's members are
                    // still shown.
                    this.packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.sequence, "1/1"));
                    if (this.packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                        this.packetTracker.resetSequencesWithPacketId();
                        this.retryTimer.cancel();
                    }
                    final HashMap<Long, ReferralMember> hashMap = new HashMap<>();
                    // A missing list yields no members. Its sequence is still counted.
                    JSONArray jsonArray = jsonObject.optJSONArray(ApiKeys.referenceList);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            ReferralMember referralMember = new ReferralMember();
                            JSONObject memberJson = jsonArray.getJSONObject(i);
                            referralMember.setAccepted(memberJson.optBoolean(ApiKeys.accepted));
                            referralMember.setUtId(memberJson.optLong("utId"));
                            referralMember.setUserId(memberJson.optString(ApiKeys.uniqueUserId));
                            referralMember.setName(memberJson.optString(ApiKeys.firstName));
                            referralMember.setAddTime(memberJson.optLong(ApiKeys.addTime));
                            // A missing or empty amount is stored as "-1"; the currency below
                            // falls back to "" in the same way.
                            if (memberJson.has("amount")) {
                                String amount = memberJson.getString("amount");
                                if (TextUtils.isEmpty(amount)) {
                                    referralMember.setAmount("-1");
                                } else {
                                    referralMember.setAmount(amount);
                                }
                            } else {
                                referralMember.setAmount("-1");
                            }
                            if (memberJson.has("rbtAmnt")) {
                                referralMember.setRingBitAmount(memberJson.optDouble("rbtAmnt"));
                            }
                            if (memberJson.has("rbCurnc")) {
                                referralMember.setRingBitCurrency(memberJson.optString("rbCurnc"));
                            }
                            if (memberJson.has("curnc")) {
                                String currency = memberJson.getString("curnc");
                                if (!TextUtils.isEmpty(currency)) {
                                    referralMember.setCurrency(currency);
                                } else {
                                    referralMember.setCurrency("");
                                }
                            } else {
                                referralMember.setCurrency("");
                            }
                            referralMember.setMsg(memberJson.optString(ApiKeys.message));
                            if (memberJson.has(ApiKeys.profileImage)) {
                                // The profile image value is appended to the image server base
                                // URL.
                                referralMember.setProfileImage(ServerUrls.getImageServerBaseUrl() + memberJson.optString(ApiKeys.profileImage));
                            }
                            hashMap.put(referralMember.getUtId(), referralMember);
                        }
                    }
                    // Merges and refreshes on the UI thread. The empty text is hidden after any
                    // successful part, even one with no members.
                    this.getActivity().runOnUiThread(new Runnable(){

                        @Override
                        public void run() {
                            ReferralListFragment.this.referrals.putAll(hashMap);
                            ReferralListFragment.this.emptyText.setVisibility(8);
                            ReferralListFragment.this.refreshAdapter();
                        }
                    });
                    return;
                }
                // A failed reply closes the request: the tracker is reset and the timer stopped.
                // The no-referral message appears only if nothing has loaded yet.
                this.getActivity().runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        ReferralListFragment.this.packetTracker.resetSequencesWithPacketId();
                        if (ReferralListFragment.this.referrals.isEmpty()) {
                            ReferralListFragment.this.emptyText.setText((CharSequence)("" + App.getContext().getString(R.string.no_referral_found)));
                            ReferralListFragment.this.emptyText.setVisibility(0);
                        }
                        int responseCode = jsonObject.optInt("rc", 0);
                        ReferralListFragment.this.retryTimer.cancel();
                        // 304 means the server has no more referrals to send
                        if (responseCode == 304) {
                            ReferralListFragment.this.noMoreData = true;
                        }
                    }
                });
            }
        }
        catch (Exception exception) {
            ShareHelper.printStackTrace(TAG, exception);
        }
    }

    /**
     * Requests the first page when the fragment becomes visible with no members and before the end
     * of the list; later pages come from scrolling.
     */
    @Override
    protected void onVisible() {
        if (this.referrals.isEmpty() && !this.noMoreData) {
            this.requestReferralList();
        }
    }

    @Override
    protected void onInvisible() {
    }

    static {
        REFERRAL_TYPE_KEY = "referral_type";
    }

}
