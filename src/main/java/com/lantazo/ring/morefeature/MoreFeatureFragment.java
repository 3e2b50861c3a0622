/*
 * Loads a sectioned list of items from the server and shows it in a vertical RecyclerView through
 * MoreFeatureAdapter. onViewCreated registers the packet listener, builds the views and sends the
 * first request. Pull-to-refresh sends it again. The reply comes in through onReceivedMessage,
 * which turns up to three JSON keys into sections and hands them to the adapter on the UI thread.
 * A progress bar is shown while a request is outstanding and is hidden by the reply or by a
 * 20-second timer. The fragment's visibility callbacks pass a status flag to the adapter.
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
import com.lantazo.ringme.VisibleHintFragment;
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

public class MoreFeatureFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener {
    public String logTag = "MoreFeatureFragment";
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private MoreFeatureAdapter adapter;
    private ProgressBar progressBar;
    private TextView noDataView;
    /**
     * Created in initUI, so requestData and hideProgress depend on initUI having run first.
     */
    private CountDownTimer timeoutTimer;
    /**
     * Cached in onAttach and used to post UI work from onReceivedMessage through runOnUiThread.
     */
    private Activity activity;
    /**
     * Kept across view recreation. onCreateView inflates only once and returns the same view
     * afterwards.
     */
    private View rootView;
    private int[] actionIds = {49};

    public MoreFeatureFragment() {
    }

    /**
     * When offline it shows a toast and returns before the spinner or timer starts. Otherwise it
     * sends the request and starts the timeout.
     */
    private void requestData() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestSender.moreFeatureRequest(logTag, 49);
        progressBar.setVisibility(View.VISIBLE);
        timeoutTimer.start();
    }

    /**
     * Cancelling the timer here stops its onFinish from running later. The work is posted to the
     * UI thread because the caller is the packet callback.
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
        // Runs 20000 ms in total with ticks every 5000 ms. The ticks are ignored, so the only
        // effect is hiding the spinner when no reply arrives within 20 seconds.
        timeoutTimer = new CountDownTimer(20000, 5000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

        // The swipe indicator is stopped right after the request is sent; the progress bar is the
        // indicator that tracks the request.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is stored for runOnUiThread calls made later from packet callbacks.
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with no parent and without attaching, because the fragment manager adds the
            // returned view itself.
            rootView = inflater.inflate(R.layout.fragment_more_feature_screen, null, false);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is swallowed so that teardown goes on.
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        } catch (Exception e) {

        }

    }

    @Override
    public void onLocalDataReceived(int key, Object object) {

    }

    /**
     * The success flag defaults to false when the key is missing. The outer catch covers failures
     * in reading the packet itself, such as getJsonObject or optBoolean throwing.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject object = packet.getJsonObject();
            int action = packet.getAction();
            boolean success = object.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 49:
                    // The spinner is hidden before parsing, so it also goes away on a failed or
                    // unparsable reply.
                    hideProgress();

                    try {
                        if (success) {
                            final ArrayList<MoreFeatureSection> finalList = new ArrayList<>();
                            // Each key that is present becomes one section, always in the order
                            // featured, rect, circle, whatever order the JSON has. For example, a
                            // reply with only "rect" and "circle" gives two sections with view
                            // types 1 then 0. Within a section, the item order is the iteration
                            // order of the returned map's values.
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
                                    // A reply that succeeds but has none of the three keys leaves
                                    // finalList empty, so the no-data view is shown and the list
                                    // is hidden.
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
                            // On a failed reply the no-data view appears only if the adapter holds
                            // nothing, so results already shown stay visible.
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
                        // Parsing errors are logged here and the switch still breaks normally.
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
        // request is sent.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initUI();
        requestData();

    }

    @Override
    protected void onInvisible() {
        // Passes true when the fragment becomes hidden and false when it becomes visible.
        if (adapter != null) {
            adapter.setActivitystatus(true);
        }
    }

    @Override
    protected void onVisible() {
        if (adapter != null) {
            adapter.setActivitystatus(false);
        }
    }
}
