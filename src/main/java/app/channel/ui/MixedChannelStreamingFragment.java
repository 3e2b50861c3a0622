/*
 * Shows channels in two sections, a horizontal featured list and a vertical most-viewed list,
 * filled from server packets rather than from call results. The fragment registers for three
 * action codes when its view is first built and unregisters in onDestroy. onReceivedMessage parses
 * each packet and posts the list and view changes to the UI thread. makeInitialRequest clears both
 * lists and sends the featured request, guarded by requestPending. refreshHandler clears that flag
 * and the spinners after refreshDelay if no reply arrives in time.
 */
package app.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import channel.ui.adapter.ChannelLoadMoreAdapter;
import channel.ui.adapter.FeaturedChannelAdapter;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class MixedChannelStreamingFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener {
    private RelativeLayout featuredLayout, mostViewedLayout;
    private TextView noDataView;
    private ProgressBar loadingProgress;
    private ArrayList<ChannelDTO> featuredChannels, mostViewedChannels;
    private HashSet<String> featuredChannelIds, mostViewedChannelIds;
    private FeaturedChannelAdapter featuredAdapter;
    private ChannelLoadMoreAdapter mostViewedAdapter;
    private RecyclerView featuredRecyclerView, mostViewedRecyclerView;
    private View rootView;
    private NestedScrollView scrollView;
    private String logTag = "ChannelStreamingFragmentMixed";
    /**
     * The same array is used to register and to unregister, and onReceivedMessage switches on
     * these three values.
     */
    private int[] actionCodes = new int[]{2030, 2020, 2022};
    /**
     * Milliseconds before the timeout posted by refreshHandler clears the loading state.
     */
    private int refreshDelay = 5000;
    private SwipeRefreshLayout swipeRefresh;
    private Activity activity;
    private Handler handler = new Handler();
    /**
     * invisible drops list packets while the fragment is hidden. requestPending blocks a second
     * initial request and a second bottom loader. initialRequested limits the automatic first load
     * to once. mostViewedPending is set by an initial request, is cleared only by a failed 2020
     * reply, and enables the bottom loader.
     */
    private boolean invisible = false, requestPending = false, initialRequested = false, mostViewedPending = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration, list creation and layout setup run only on the first call because the view
        // is cached; this keeps the listener from being added twice and matches the single removal
        // in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.streaming_fragment, null);
            PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
            featuredChannels = new ArrayList<>();
            mostViewedChannels = new ArrayList<>();
            featuredChannelIds = new HashSet<>();
            mostViewedChannelIds = new HashSet<>();
            initLayout();
            checkNoData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, so the timeout cannot touch views after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onInvisible() {
        // Only the flag changes and nothing is cancelled; replies to the list codes are ignored
        // until onVisible clears it.
        invisible = true;
    }

    @Override
    public void onLocalDataReceived(int location, Object extra) {

    }


    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            final JSONObject jsonObj = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 2030: {

                    // Parsing and the addAll happen inside the posted runnable, so
                    // featuredChannels changes on the UI thread together with its adapter. The id
                    // set passed to the parser is cleared with the list on each initial request.
                    if(!invisible) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ArrayList<ChannelDTO> channels = ChannelParser.parseChannelData(jsonObj, featuredChannelIds);
                                    if (channels != null && channels.size() > 0) {
                                        featuredChannels.addAll(channels);
                                    }
                                    // Called even when the reply holds no channels, so the refresh
                                    // spinner still stops and the empty view is updated.
                                    refreshFeaturedViews();
                                } catch (Exception e) {
                                    ShareHelper.printStackTrace(logTag, e);
                                }
                            }
                        });
                    }
                    break;
                }
                case 2020: {
                    if(!invisible) {
                        // optBoolean gives false when the key is missing, so such a reply takes
                        // the else branch, which ends the pending state without touching the list.
                        if (jsonObj.optBoolean(ApiKeys.success)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ArrayList<ChannelDTO> channels = ChannelParser.parseChannelData(jsonObj, mostViewedChannelIds);
                                        if (channels != null && channels.size() > 0) {
                                            mostViewedChannels.addAll(channels);
                                        }
                                        notifyMostViewedChannelAdapter();
                                    } catch (Exception e) {
                                        ShareHelper.printStackTrace(logTag, e);
                                    }
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing mostViewedPending also turns off the bottom loader
                                    // in the scroll listener.
                                    mostViewedPending = false;
                                    requestPending = false;
                                    loadingProgress.setVisibility(View.GONE);
                                    if (swipeRefresh != null)
                                        swipeRefresh.setRefreshing(false);
                                }
                            });
                        }
                    }
                    break;
                }
                case 2022: {
                    try {
                        // Unlike the list codes, this code is handled even while invisible.
                        // getBoolean throws when success is not a boolean value, and the catch
                        // below logs it.
                        if(jsonObj.has(ApiKeys.success) && mostViewedChannels != null){
                            if(jsonObj.getBoolean(ApiKeys.success)){
                                if(jsonObj.has("chnlId")){
                                    String chnlId = jsonObj.optString("chnlId");
                                    int subscriptionValue = jsonObj.optInt("subVal");
                                    // Every entry whose id matches chnlId, ignoring case, is
                                    // updated. subVal 2 sets the subscription time to 0 and subVal
                                    // 1 sets it to the current time in milliseconds. Any other
                                    // value, including 0 from a missing key, leaves it unchanged.
                                    for(int i = 0; i< mostViewedChannels.size(); i++){
                                        if(mostViewedChannels.get(i).getChannelId().equalsIgnoreCase(chnlId)){
                                            if(subscriptionValue == 2){
                                                mostViewedChannels.get(i).setSubscriptionTime(0);
                                            } else if(subscriptionValue == 1){
                                                mostViewedChannels.get(i).setSubscriptionTime(System.currentTimeMillis());
                                            }
                                        }
                                    }
                                }
                                // The adapter is refreshed after any successful reply, even when
                                // chnlId is absent and nothing changed.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(mostViewedAdapter != null){
                                            mostViewedAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                // A failed reply shows its msg text as a short toast; a reply
                                // without msg shows nothing.
                                if(jsonObj.has("msg")){
                                    final String msg = jsonObj.getString("msg");
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, ""+msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    } catch(Exception e){
                        ShareHelper.printStackTrace(logTag, e);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Both adapters wrap the fragment's own lists, so later addAll and clear calls on those lists
     * change what the adapters show once they are notified.
     */
    private void initLayout() {
        loadingProgress = rootView.findViewById(R.id.live_data_loading);
        noDataView = rootView.findViewById(R.id.noDataViewLSF);
        scrollView = rootView.findViewById(R.id.fragment_scrollview);
        featuredLayout = rootView.findViewById(R.id.featured_layout);
        mostViewedLayout = rootView.findViewById(R.id.most_viewed_layout);

        featuredRecyclerView = rootView.findViewById(R.id.featured_rv);
        featuredAdapter = new FeaturedChannelAdapter(activity, featuredChannels, true);
        featuredRecyclerView.setNestedScrollingEnabled(false);
        featuredRecyclerView.setHasFixedSize(true);
        featuredRecyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        featuredRecyclerView.setAdapter(featuredAdapter);

        mostViewedRecyclerView = rootView.findViewById(R.id.most_viewed_rv);
        mostViewedAdapter = new ChannelLoadMoreAdapter(activity, mostViewedChannels,
                0, mostViewedRecyclerView);

        mostViewedRecyclerView.setNestedScrollingEnabled(false);
        mostViewedRecyclerView.setHasFixedSize(true);
        mostViewedRecyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        mostViewedRecyclerView.setAdapter(mostViewedAdapter);

        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeInitialRequest();
            }
        });

        // show the loader once the list is scrolled to its very bottom
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Any scrolled position counts here; there is no comparison with the previous
                // scroll position.
                if (scrollView.getScrollY() > 0) {
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                    // diff is 0 only when the bottom of the content lines up exactly with the
                    // bottom of the visible area, e.g. content bottom 3000, height 1000, scrollY
                    // 2000.
                    if (diff == 0) {
                        // This branch shows the loader and arms the timeout but sends no request.
                        // The loader is hidden again by notifyMostViewedChannelAdapter, a failed
                        // 2020 reply, or the timeout.
                        if (!requestPending && mostViewedPending) {
                            requestPending = true;
                            loadingProgress.setVisibility(View.VISIBLE);
                            refreshHandler();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs after each featured reply; it stops the refresh spinner but leaves requestPending set.
     */
    private void refreshFeaturedViews() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        if (featuredChannels.size() > 0) {
            featuredLayout.setVisibility(View.VISIBLE);
        } else {
            featuredLayout.setVisibility(View.GONE);
        }

        if (featuredAdapter != null)
            featuredAdapter.notifyDataSetChanged();

        checkNoData();
    }

    /**
     * The empty-state view is hidden as soon as either section has at least one item; noDataView
     * must already be set by initLayout.
     */
    public void checkNoData() {
        if ((mostViewedAdapter != null && mostViewedAdapter.getItemCount() > 0) ||
                (featuredAdapter != null && featuredAdapter.getItemCount() > 0)) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While requestPending is true, repeated refresh gestures do nothing. The flag is cleared by a
     * most-viewed reply, a failed reply or the timeout.
     */
    private void makeInitialRequest() {
        if (!requestPending) {
            ShareHelper.debugLog(logTag, "Initial Requesting...");
            makeInitServerRequest();
            swipeRefresh.setRefreshing(true);
            refreshHandler();
            requestPending = true;
            mostViewedPending = true;
        }
    }

    /**
     * Lists and their id sets are cleared together and both adapters are notified before the
     * request goes out, so old rows disappear at once. Only the featured request is sent from
     * here.
     */
    private void makeInitServerRequest() {
        featuredChannels.clear();
        mostViewedChannels.clear();
        featuredChannelIds.clear();
        mostViewedChannelIds.clear();
        featuredAdapter.notifyDataSetChanged();
        mostViewedAdapter.notifyDataSetChanged();

        ChannelRequests.getFeaturedChannelListForCassandra(null, LiveUtils.featuredChannelAction);

    }

    /**
     * Clears requestPending so a new initial request can be made and hides the bottom loader;
     * mostViewedPending is left as it is.
     */
    private void notifyMostViewedChannelAdapter() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        if (mostViewedChannels.size() > 0) {
            mostViewedLayout.setVisibility(View.VISIBLE);
        } else {
            mostViewedLayout.setVisibility(View.GONE);
        }

        if (mostViewedAdapter != null) {
            mostViewedAdapter.notifyDataSetChanged();
        }

        requestPending = false;
        loadingProgress.setVisibility(View.GONE);
        checkNoData();
    }

    /**
     * Each call drops the earlier queued runnable and posts a new one, which resets the pending
     * state 5 s after this call.
     */
    private void refreshHandler() {
        // Passing null drops everything posted to this handler, not only the previous timeout.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingProgress.setVisibility(View.GONE);
                    requestPending = false;
                    swipeRefresh.setRefreshing(false);
                }
            }, refreshDelay);
        }
    }

    @Override
    protected void onVisible() {
        // invisible is cleared each time the fragment is shown, but the first load is sent only
        // the first time.
        invisible = false;
        if(!initialRequested) {
            initialRequested = true;
            makeInitialRequest();
        }
    }



    @Override
    public void onClick(View v) {
    }

}
