/*
 * Shows a scrolling list of received gold coin product gifts, fetched page by page with requests
 * built by MarketplacePackets and answered asynchronously as action 4157 packets. loadLogs sends a
 * request, stores its client packet id in packetTracker, sets loading and starts a 15 second
 * timer. onReceivedMessage keeps only 4157 replies whose packet id matches and whose giftType is
 * 2, drops transactions already seen, and appends the rest on the UI thread. A request ends when
 * all its sequence parts arrive, when an error reply arrives or when the timer finishes, and
 * updateEmptyState then clears the request state and switches between the list and the empty text.
 * Scrolling asks for the next page at the current item count until a 304 result marks the end;
 * swipe refresh clears the list and loads again from offset 0.
 */
package com.lantazo.ringMarketPlace;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.GoldCoinProductReceivedLogDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import live.home.adapter.ReceivedGoldCoinProductAdapter;
import app.messages.Packet;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists received gold coin product gifts, loaded page by page. It listens for actionCodes from
 * onCreateView until onDestroyView, and a success on 4160 or 4162 reloads the whole list.
 */
public class WishListReceivedGiftFragment extends Fragment implements PacketListener {

    /**
     * This one array is passed both to addActionReceiveListener and to
     * removeActionReceiveListener, and only these three actions are handled in onReceivedMessage.
     */
    protected int[] actionCodes = {
            4157,
            4160,
            4162
    };
    /**
     * Set in onAttach and used as the context for the adapter, the network check in loadLogs and
     * toasts.
     */
    private Activity activity;
    private View rootView;
    private EndlessScrollListener scrollListener;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private CustomLinearLayoutManager layoutManager;
    private ReceivedGoldCoinProductAdapter adapter;
    private TextView emptyText;
    private ProgressBar viewersProgressBar, loadMoreProgress;
    /**
     * Created in setupViews and set to null in onDestroyView; every UI runnable in
     * onReceivedMessage returns early when it is null, so posted work is skipped once the view is
     * gone.
     */
    private CountDownTimer timer;
    /**
     * Holds the client packet id of the current request and its sequence state; it is reset
     * whenever a request completes, fails or times out, and onLoadMore needs that reset state
     * before it sends another page request.
     */
    private SequenceTracker packetTracker;
    /**
     * True from a sent request until updateEmptyState; it blocks overlapping page requests in
     * onLoadMore and decides whether a reply handler calls timer.onFinish.
     */
    protected boolean loading;
    /**
     * Keyed by transaction id so a row repeated across pages or sequence parts is added once;
     * replaced by an empty map whenever a load starts at offset 0.
     */
    private HashMap<Long, GoldCoinProductReceivedLogDTO> receivedLogs;
    /**
     * Set only by an error reply with result code 304 and cleared only by refreshAllItem; while
     * true, scrolling requests no more pages.
     */
    private boolean reachedEnd = false;

    /**
     * Must run after rootView is inflated and before loadLogs, which uses the tracker, timer,
     * adapter and progress bars created here.
     */
    private void setupViews() {
        packetTracker = new SequenceTracker();
        receivedLogs = new HashMap<>();

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_gold_coin_sender);
        viewersProgressBar = (ProgressBar) rootView.findViewById(R.id.viewers_progressBar);
        loadMoreProgress = (ProgressBar) rootView.findViewById(R.id.load_more_progress);
        emptyText = (TextView) rootView.findViewById(R.id.no_viewers_text);
        adapter = new ReceivedGoldCoinProductAdapter(activity, 3);
        layoutManager = new CustomLinearLayoutManager(getActivity(), CustomLinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return super.supportsPredictiveItemAnimations();
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page) {
                // Requests the next page with the adapter's item count as offset, e.g. 20 rows
                // shown gives offset 20. Offline, with a request still in flight, with the tracker
                // not reset or after the end was reached, the listener's clearPreviousData is
                // called instead.
                if (NetworkUtils.isConnectedToInternet(App.getContext()) && packetTracker.isPackedIdReseted() && !reachedEnd && !loading) {
                    loadLogs(adapter.getItemCount());
                } else {
                    clearPreviousData();
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // A 15 second timeout with a tick about every 5 seconds. Losing the connection resets
        // paging and the tracker, cancels the timer and runs onFinish at once.
        timer = new CountDownTimer(15000L, 5000L) {
            @Override
            public void onTick(long l) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    scrollListener.clearPreviousData();
                    packetTracker.resetSequencesWithPacketId();
                    cancel();
                    onFinish();
                }
            }

            @Override
            public void onFinish() {
                viewersProgressBar.setVisibility(View.GONE);
                if (loadMoreProgress.getVisibility() == View.VISIBLE) {
                    loadMoreProgress.setVisibility(View.GONE);
                }
                updateEmptyState();
            }
        };

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is turned off at once; during the reload the progress bar
                // that loadLogs shows at offset 0 stands in for it.
                refreshAllItem();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Sends one page request starting at offset. With no network it only shows a toast, leaving
     * loading, the tracker and the timer untouched.
     */
    private void loadLogs(int offset) {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            String page;
            // The default page's formatted id with spaces removed is sent when the user has a
            // page, and an empty string otherwise.
            if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                page = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getFormatedUId().toString().replaceAll(" ", "");
            } else {
                page = "";
            }
            // The returned packet id is stored so replies to other or older requests fail the id
            // check in onReceivedMessage; the last argument 2 matches the giftType of 2 that
            // replies must carry.
            packetTracker.setPacketId(MarketplacePackets.getGoldCoinSenderLog(page, offset, 2));
            loading = true;
            // Offset 0 starts a new list, so the duplicate map is emptied too; callers reloading
            // from 0 must empty the adapter first, as refreshAllItem does.
            if (offset == 0) {
                viewersProgressBar.setVisibility(View.VISIBLE);
                receivedLogs = new HashMap<>();
            }
            if (adapter != null && adapter.getItemCount() > 0) {
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
            timer.start();
        } else {
            Toast.makeText(activity, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends the current request whatever its outcome: clears loading, the scroll listener's state
     * and the tracker, then shows the list if it has rows, otherwise the empty text.
     */
    private void updateEmptyState() {
        loading = false;
        scrollListener.clearPreviousData();
        packetTracker.resetSequencesWithPacketId();
        if (adapter.getItemCount() > 0) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends without checking for duplicates; onReceivedMessage filters rows through receivedLogs
     * before calling this.
     */
    public void addLogList(ArrayList<GoldCoinProductReceivedLogDTO> list) {
        if (adapter != null) {
            adapter.setAddItems(list);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView = inflater.inflate(R.layout.wish_list_received_gift_fragment, container, false);
        setupViews();
        // The listener is registered before the first loadLogs, so the reply to that request can't
        // arrive before the fragment is listening.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        loadLogs(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops new packets; runnables already posted see timer null and
        // return without touching the views.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        try {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 4157:
                    if (packet.getClientPacketID().equalsIgnoreCase(packetTracker.getPacketId()) && jsonObject.optInt("giftType") == 2) {
                        boolean success = jsonObject.optBoolean(ApiKeys.success);
                        if (success) {
                            if (packet.getClientPacketID().equalsIgnoreCase(packetTracker.getPacketId())) {
                                // A reply without a sequence is recorded as "1/1", i.e. as one
                                // complete part.
                                packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.sequence, "1/1"));
                            }
                            final JSONArray array = jsonObject.optJSONArray("gftLst");
                            String currencyIso = "" + jsonObject.optString("curISO");
                            double goldCoinRateBdt = jsonObject.optDouble("goldCoinRateBdt");
                            final ArrayList<GoldCoinProductReceivedLogDTO> logs = new ArrayList<>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null) {
                                        GoldCoinProductReceivedLogDTO dto = GoldCoinProductReceivedLogDTO.parseGoldCoinProductReceivedLogDTO(object, currencyIso, goldCoinRateBdt);
                                        // A transaction id already in the map, e.g. repeated in a
                                        // later sequence part, is skipped so the adapter shows it
                                        // once.
                                        if (receivedLogs != null && !receivedLogs.containsKey(dto.getTransactionId())) {
                                            receivedLogs.put(dto.getTransactionId(), dto);
                                            logs.add(dto);
                                        }
                                    }
                                }
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (timer == null) {
                                        return;
                                    }
                                    addLogList(logs);
                                    // Only the reply that completes every sequence part ends the
                                    // request; earlier parts just append rows and leave the timer
                                    // running.
                                    if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                        packetTracker.resetSequencesWithPacketId();
                                        if (loading) {
                                            timer.onFinish();
                                        }
                                        timer.cancel();
                                        updateEmptyState();
                                    }
                                }
                            });
                        } else {
                            // A reply missing these keys gives result code 0 and an empty message,
                            // which shows no toast.
                            final int resultCode = jsonObject.optInt("rc", 0);
                            final String message = jsonObject.optString("mg");
                            if (packet.getClientPacketID().equalsIgnoreCase(packetTracker.getPacketId())) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (timer == null) {
                                            return;
                                        }
                                        packetTracker.resetSequencesWithPacketId();
                                        // 304 marks that no more pages exist; any other error code
                                        // only ends this request, so a later scroll can try again.
                                        if (resultCode == 304) {
                                            reachedEnd = true;
                                        }
                                        if (!TextUtils.isEmpty(message)) {
                                            Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
                                        }
                                        if (loading) {
                                            timer.onFinish();
                                        }
                                        timer.cancel();
                                        updateEmptyState();
                                    }
                                });
                            }
                        }
                    }
                    break;
                case 4160:
                case 4162:
                    // Reloads from offset 0 on any successful 4160 or 4162, whatever its packet
                    // id, unless onDestroyView has run (timer null) by the time the runnable does.
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (timer == null) {
                                    return;
                                }
                                refreshAllItem();
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog("WishListReceivedGiftFragment", " " + e.toString());
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    /**
     * Used by swipe refresh and by 4160 or 4162 replies; the adapter is emptied before loadLogs
     * checks the network, so offline the list stays empty and only a toast is shown.
     */
    public void refreshAllItem() {
        reachedEnd = false;
        adapter.removeAllItem();
        loadLogs(0);
    }
}
