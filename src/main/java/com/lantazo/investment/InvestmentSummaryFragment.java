/*
 * Lists an investment's history page by page, fetching entries from the server and showing them
 * through InvestmentSummaryAdapter. onCreateView registers for packet action 536, and setupViews
 * builds the list, adapter, two SequenceTrackers, two 15-second timers and an endless scroll
 * listener. requestHistory sends a request, keeps its client packet id in a tracker and starts the
 * matching timer. onReceivedMessage accepts only replies whose id matches a pending tracker, turns
 * the items into Transactions and hands them to SummaryUpdateRunnable on the UI thread. A failure
 * reply, a timeout or a lost connection resets the tracker and reopens canLoad, while hasNoMore
 * stops further paging.
 */
package com.lantazo.investment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.investment.model.Investment;
import com.lantazo.investment.model.Transaction;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.walletgold.requests.WalletRequestSender;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvestmentSummaryFragment extends VisibleHintFragment implements PacketListener
{
    private static final String TAG = InvestmentSummaryFragment.class.getName();
    /**
     * This same list instance is handed to the adapter, so entries it merges show up here, and
     * requestHistory reads its size and its first and last items to page.
     */
    List<Transaction> summaryList;
    private RecyclerView recyclerView;
    InvestmentSummaryAdapter adapter;
    LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    CountDownTimer loadMoreTimer;
    CountDownTimer headerTimer;
    SequenceTracker loadMoreSequence;
    SequenceTracker headerSequence;
    /**
     * Gate against overlapping requests: requestHistory clears it, and it is set again on
     * load-more timeout, loss of connection, a load-more failure reply or when scrolling goes
     * idle.
     */
    boolean canLoad = true;
    /**
     * Set only when a load-more reply fails with result code 304, and cleared again each time
     * setupViews runs.
     */
    private boolean hasNoMore = false;
    private Investment investmentDto;

    /**
     * Action codes this fragment listens for; the same array must be passed to both add and remove
     * so the listener is unregistered cleanly.
     */
    protected int[] actions = new int[]
            {
                    536
            };

    private void setupViews(View view)
    {
        hasNoMore = false;
        recyclerView = view.findViewById(R.id.investment_summary_recycler);
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        summaryList = new ArrayList<>();
        adapter = new InvestmentSummaryAdapter(summaryList, false);
        recyclerView.setAdapter(adapter);

        loadMoreSequence = new SequenceTracker();
        headerSequence = new SequenceTracker();

        // Runs for 15000 ms and ticks about every 5000 ms, so a pending load-more is dropped
        // within about 5 seconds of going offline, or after 15 seconds with no reply.
        loadMoreTimer = new CountDownTimer(15000, 5000)
        {
            @Override
            public void onTick(long l)
            {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + l);
                if (!NetworkUtils.isConnectedToInternet(App.getContext()))
                {
                    // Clears the scroll listener's state, resets the tracker and reopens canLoad,
                    // so that a later scroll can send a fresh request; cancel stops the remaining
                    // ticks and onFinish.
                    scrollListener.clearPreviousData();
                    loadMoreSequence.resetSequencesWithPacketId();
                    canLoad = true;
                    cancel();
                }

            }

            @Override
            public void onFinish()
            {
                ShareHelper.infoLog("onFinish");
                scrollListener.clearPreviousData();
                loadMoreSequence.resetSequencesWithPacketId();
                canLoad = true;
            }
        };

        // Same timing as the load-more timer, but it resets only the header tracker and does not
        // touch canLoad or the scroll listener.
        headerTimer = new CountDownTimer(15000, 5000)
        {
            @Override
            public void onTick(long l)
            {
                ShareHelper.infoLog("onTick : millisUntilFinished = " + l);
                if (!NetworkUtils.isConnectedToInternet(App.getContext()))
                {
                    headerSequence.resetSequencesWithPacketId();
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                ShareHelper.infoLog("onFinish");
                headerSequence.resetSequencesWithPacketId();
            }
        };

        scrollListener = new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int page)
            {
                // Skips the page when offline, when a load-more request is still pending (tracker
                // not reset), or once the server has reported no more entries; clearing the
                // listener state lets a later scroll try again.
                if (!NetworkUtils.isConnectedToInternet(App.getContext()) || !loadMoreSequence.isPackedIdReseted() || hasNoMore)
                {
                    clearPreviousData();
                    return;
                }
                // Type 2 is the load-more path: it pages after the last loaded item and uses
                // loadMoreSequence.
                requestHistory(2);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Reopens loading whenever scrolling stops, regardless of whether a request is
                // still pending.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    canLoad = true;
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        if (getArguments() != null)
        {
            // The key is the Investment class name, matching what newInstance stores.
            investmentDto = (Investment) getArguments().getSerializable(Investment.class.getName());
        }
        if (investmentDto != null)
        {
            // Passed to the adapter so the header row can show the investment's value and balance.
            adapter.setInvestmentDTO(investmentDto);
        }
    }

    public static InvestmentSummaryFragment newInstance(Investment investmentDTO)
    {
        InvestmentSummaryFragment fragment = new InvestmentSummaryFragment();
        Bundle b = new Bundle();
        b.putSerializable(Investment.class.getName(), investmentDTO);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_investment_summary, container, false);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        setupViews(view);

        return view;
    }


    public void addSummaryList(ArrayList<Transaction> summaryList)
    {
        if (adapter != null) {
            adapter.addSummaryList(summaryList);
        }
    }


    @Override
    public void onDestroyView()
    {
        try
        {
            loadMoreTimer.cancel();
            headerTimer.cancel();
        }
        catch (Exception e)
        {
            ShareHelper.printStackTrace(TAG, e);
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroyView();
    }

    @Override
    public void onReceivedMessage(Packet packet)
    {
        try
        {
            JSONObject jsonObject = packet.getJsonObject();
            JSONArray array;
            // Replies are taken only for action 536 and only when the client packet id matches one
            // of the two pending requests, so late answers to requests already reset are ignored.
            if (packet.getAction() == 536 && (packet.getClientPacketID().equalsIgnoreCase(loadMoreSequence.getPacketId()) || packet.getClientPacketID().equalsIgnoreCase(headerSequence.getPacketId())))
            {
                if (jsonObject.optBoolean(ApiKeys.success))
                {
                    if (packet.getClientPacketID().equalsIgnoreCase(loadMoreSequence.getPacketId()))
                    {
                        // A reply with no sequence value is treated as a single part, "1/1".
                        loadMoreSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.sequence, "1/1"));
                    } else
                    {
                        headerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.sequence, "1/1"));
                    }
                    // getJSONArray throws JSONException when the key is missing; that exception is
                    // caught at the end and only logged, and no UI update is posted.
                    array = jsonObject.getJSONArray(ApiKeys.investmentList);
                    ArrayList<Transaction> summaryDetailsList = new ArrayList<>();
                    if (array != null)
                    {
                        for (int i = 0; i < array.length(); i++)
                        {
                            JSONObject object = array.getJSONObject(i);
                            Transaction summary = new Transaction();
                            summary.setDetails(object.optString(ApiKeys.fileName));
                            summary.setUnits(object.optInt(ApiKeys.units, 0));
                            // Entries with zero or missing units are dropped before any other
                            // field is parsed.
                            if (summary.getUnits() == 0)
                                continue;

                            if (object.has(ApiKeys.logId))
                                summary.setTransactionID(UUID.fromString(object.optString(ApiKeys.logId)));
                            // A missing timestamp becomes 0, which makes the adapter show the
                            // status description instead of a date.
                            summary.setTransactionTime(object.optLong(ApiKeys.timestamp));
                            summary.setStsDescription(object.optString("stsDsc"));
                            summary.setToOrFrom(object.optInt(ApiKeys.direction));
                            summary.setRate(object.optDouble("rate", 0.000000));
                            summaryDetailsList.add(summary);
                        }
                    }
                    int total = jsonObject.optInt(ApiKeys.transactionRef);
                    // The parsed list and the total go to SummaryUpdateRunnable, which runs on the
                    // UI thread because packets arrive off it.
                    getActivity().runOnUiThread(new SummaryUpdateRunnable(this, summaryDetailsList, total));
                } else
                {
                    // A missing result code reads as 0, which only resets the tracker and does not
                    // mark the list exhausted.
                    final int resultCode = jsonObject.optInt("rc", 0);
                    if (packet.getClientPacketID().equalsIgnoreCase(loadMoreSequence.getPacketId()))
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadMoreSequence.resetSequencesWithPacketId();
                                loadMoreTimer.cancel();
                                canLoad = true;
                                // Result code 304 marks the history as exhausted, which blocks
                                // onLoadMore and the first load in onVisible.
                                if (resultCode == 304)
                                {
                                    hasNoMore = true;
                                }
                            }
                        });
                    } else
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                headerSequence.resetSequencesWithPacketId();
                                headerTimer.cancel();
                            }
                        });
                    }
                }
            }
        } catch (JSONException e)
        {
            ShareHelper.errorLog(TAG, "onReceivedMessage Exception" + e.toString());
        }
    }

    @Override
    protected void onVisible()
    {
        // Loads the first page only when nothing is shown yet and the server has not reported the
        // end.
        if (summaryList.size() == 0 && !hasNoMore)
        {
            requestHistory(2);
        }
    }

    @Override
    protected void onInvisible()
    {

    }

    @Override
    public void onLocalDataReceived(int i, Object o)
    {

    }

    /**
     * Type 2 pages forward using the last item's transaction id and the current count as offset;
     * any other type uses the first item's id, offset 0 and the header tracker. For example, with
     * 20 items loaded, type 2 sends item 19's id, page size 20 and offset 20; with an empty list
     * the id is null.
     */
    final void requestHistory(int type)
    {
        if (canLoad)
        {
            // Cleared before sending, so repeated scroll callbacks cannot fire a second request
            // while this one is pending.
            canLoad = false;
            UUID logId = null;
            if (summaryList.size() != 0)
            {
                logId = (summaryList.get(type == 2 ? summaryList.size() - 1 : 0)).getTransactionID();
            }
            if (type == 2)
            {
                loadMoreSequence.setPacketId(WalletRequestSender.getInvestmentHistory(logId, type, 20, summaryList.size()));
                loadMoreTimer.start();
            } else
            {
                headerSequence.setPacketId(WalletRequestSender.getInvestmentHistory(logId, type, 20, 0));
                headerTimer.start();
            }
        }
    }
}
