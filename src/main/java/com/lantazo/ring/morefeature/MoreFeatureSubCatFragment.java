/*
 * Loads a sectioned item list for one subcategory and shows it in a vertical RecyclerView through
 * MoreFeatureAdapter. The subcategory id comes from the "extraType" argument, read in
 * onCreateView, which runs before onViewCreated sends the first request. loadData sends a request
 * with action 403, the type id and a zero value, and remembers the returned packet id.
 * onReceivedMessage accepts only the reply whose client packet id matches that id, then builds up
 * to three sections from the JSON and passes them to the adapter on the UI thread. A progress bar
 * and a 20-second timer cover the time the request is outstanding.
 */
package com.lantazo.ring.morefeature;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.live.services.model.HodgePodgeItem;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.morefeature.adapter.MoreFeatureAdapter;
import com.lantazo.ring.morefeature.model.MoreFeatureSection;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MoreFeatureSubCatFragment extends Fragment implements View.OnClickListener, PacketListener {
    public String logTag = "InfoTabFragment";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MoreFeatureAdapter adapter;
    private ProgressBar progressBar;
    private TextView noDataView;
    private CountDownTimer timeoutTimer;
    private Activity activity;
    private View rootView;
    private int[] actionIds = {403};
    /**
     * Starts empty and is overwritten by each sent request. If loadData returns early while
     * offline, the previous id stays, so a late reply to the earlier request is still accepted.
     */
    private String pendingRequestId = "";
    /**
     * Stays 0 when the argument is missing or reading it throws.
     */
    private long typeId;

    public MoreFeatureSubCatFragment() {
    }

    /**
     * Called on every onCreateView; any exception while reading the bundle is swallowed and typeId
     * keeps its current value.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                if (bundle.containsKey("extraType")) {
                    typeId = bundle.getLong("extraType");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancels the timer so its onFinish cannot hide a spinner later. The work is posted to the UI
     * thread because it is called from the packet callback.
     */
    private void hideProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                timeoutTimer.cancel();
            }
        });
    }

    private void loadData() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The returned id replaces the pending one, so after a refresh a reply to the older
        // request no longer matches and is dropped.
        pendingRequestId = RequestSender.moreFeatureRequestWithSubCat(logTag, 403, typeId, 0L);
        progressBar.setVisibility(View.VISIBLE);
        timeoutTimer.start();
    }

    private void initUI() {
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_more_list);
        noDataView = (TextView) rootView.findViewById(R.id.noDataView);
        noDataView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        adapter = new MoreFeatureAdapter(activity);
        recyclerView.setAdapter(adapter);
        // 20000 ms in total with 5000 ms ticks. The ticks do nothing, and onFinish hides the
        // spinner when no matching reply has arrived by then.
        timeoutTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

        // The swipe indicator is cleared at once, leaving the progress bar to show the outstanding
        // request.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is kept for the runOnUiThread calls made from packet callbacks.
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated only once, with no parent and without attaching; later calls reuse the
            // cached view.
            rootView = inflater.inflate(R.layout.fragment_more_feature_screen, null, false);
        }

        // Runs before onViewCreated, so typeId is set when loadData sends the first request.
        readArguments();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception while unregistering is ignored.
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        } catch (Exception e) {

        }

    }


    @Override
    public void onLocalDataReceived(int key, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject object = packet.getJsonObject();
            int action = packet.getAction();
            boolean success = object.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 403:
                    // The check runs before hideProgress, so a reply that does not match leaves
                    // the spinner and timer running. A null client packet id never matches because
                    // equalsIgnoreCase returns false for null.
                    if (!pendingRequestId.equalsIgnoreCase(packet.getClientPacketID())) {
                        return;
                    }
                    hideProgress();

                    try {
                        if (success) {
                            final ArrayList<MoreFeatureSection> finalList = new ArrayList<>();
                            // Present keys become sections in the fixed order featured, rect,
                            // circle, with view types 5, 1 and 0. For example, a reply holding
                            // only "featured" gives one section of type 5.
                            if (object.has("featured")) {
                                Map<Integer, HodgePodgeItem> tempMap = HodgePodgeItem.convertJsonToData(object, "featured", 4).getHodgePodgeItemMap();
                                ArrayList<HodgePodgeItem> tempList = new ArrayList<>(tempMap.values());

                                final MoreFeatureSection item = new MoreFeatureSection();
                                item.setViewType(5);
                                item.setHodgePodgeItemArrayList(tempList);
                                finalList.add(item);
                            }

                            if (object.has("rect")) {
                                Map<Integer, HodgePodgeItem> tempMap = HodgePodgeItem.convertJsonToData(object, "rect", 3).getHodgePodgeItemMap();
                                ArrayList<HodgePodgeItem> tempList = new ArrayList<>(tempMap.values());

                                final MoreFeatureSection item = new MoreFeatureSection();
                                item.setViewType(1);
                                item.setHodgePodgeItemArrayList(tempList);
                                finalList.add(item);
                            }

                            if (object.has("circle")) {
                                Map<Integer, HodgePodgeItem> tempMap = HodgePodgeItem.convertJsonToData(object, "circle", 2).getHodgePodgeItemMap();
                                ArrayList<HodgePodgeItem> tempList = new ArrayList<>(tempMap.values());

                                final MoreFeatureSection item = new MoreFeatureSection();
                                item.setViewType(0);
                                item.setHodgePodgeItemArrayList(tempList);
                                finalList.add(item);
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A successful reply without any of the three keys gives an
                                    // empty list, so the no-data view replaces the list.
                                    if (adapter != null && finalList.size() > 0) {
                                        adapter.setAddItems(finalList);
                                        noDataView.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        noDataView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } else {
                            // On failure, results already shown stay; the no-data view appears
                            // only when the adapter is empty.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter.getItemCount() == 0) {
                                        noDataView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Parsing errors are logged here; errors in reading the packet fall
                        // through to the outer catch.
                        ShareHelper.errorLog(logTag, e.toString());
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is also registered in onViewCreated, so it is in place before the first
        // request.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes before loadData so the reply to the first request can be received.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initUI();
        loadData();
    }

}
