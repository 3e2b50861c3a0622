/*
 * Shows a two-column grid of product categories for one shop, loaded over the packet queue and
 * filled in as response packets arrive. When the view is created, the fragment registers for its
 * action codes, reads the shop id from its arguments, builds the views, tracker and timer, and
 * sends a category request whose packet id is stored in the sequence tracker. Responses carrying
 * any other packet id are dropped. A matching response hides the progress bar and, on success, is
 * parsed against the shared loadedIds set and handed to the adapter on the UI thread.
 * Pull-to-refresh repeats the request, and onDestroy unregisters the listener.
 */
package com.lantazo.ringMarketPlace;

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

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.productCategory.presenter.ProductCategoryPresenter;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity;
import com.lantazo.ringMarketPlace.presentation.adapters.CategoryAdapter;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONObject;

public class CategoryWiseMarketHomeFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener {

    /**
     * Passed as the first argument to MarketplacePackets.forProductCategories each time a request
     * is built.
     */
    public static String fragmentTag = "CategoryWiseMarketHomeFragment";

    /**
     * Argument keys checked by readArguments; the shop id must be stored as a long under
     * shopIdExtra.
     */
    public static String shopIdExtra = "extra_shop_id";
    public static String shopNameExtra = "extra_shop_name";

    /**
     * Inflated once and then returned again on every later onCreateView call.
     */
    private View rootView;
    /**
     * Used when the arguments carry no shopIdExtra key; otherwise readArguments replaces it.
     */
    private long shopId = 343597635699L;

    private RecyclerView categoryList;
    private CategoryAdapter categoryAdapter;
    private CustomGridLayoutManager layoutManager;

    /**
     * Registered in onViewCreated and removed in onDestroy; onReceivedMessage acts only on 4121.
     */
    private int[] actionCodes = new int[]{
            4121
    };

    /**
     * Holds the packet id of the latest request; onReceivedMessage compares each response with it
     * and passes it the response's sequence string.
     */
    private SequenceTracker sequenceHelper;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView noDataText;
    /**
     * Runs for 15000 ms with a tick every 5000 ms after each request, so the spinner is not left
     * running when the connection drops.
     */
    private CountDownTimer timeoutTimer;
    /**
     * initUI sets this back to null, so a freshly built view starts a new set and shows the
     * progress bar again on its first load.
     */
    private Set<Long> loadedIds;

    /**
     * Hides the spinner and stops the timeout. onFinish is called directly and repeats the hide;
     * cancel stops further ticks. Exceptions are swallowed, for example when onDestroy runs before
     * initUI has set progressBar.
     */
    private void hideProgress() {
        try {
            progressBar.setVisibility(View.GONE);
            if (timeoutTimer != null) {
                timeoutTimer.onFinish();
                timeoutTimer.cancel();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Replaces shopId only when its key is present; if the stored value is not a long,
     * Bundle.getLong returns the default 0.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                if (bundle != null && bundle.containsKey(shopIdExtra)) {
                    shopId = bundle.getLong(shopIdExtra, 0);
                }
                if (bundle != null && bundle.containsKey(shopNameExtra)) {
                    String shopName = bundle.getString(shopNameExtra);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Looks views up in rootView, so it must run after onCreateView. It also creates a new tracker
     * and timer and clears loadedIds, so the next requestCategories is treated as a first load.
     */
    private void initUI() {
        sequenceHelper = new SequenceTracker();
        loadedIds = null;

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor,
                R.color.ringIDColor);
        progressBar = (ProgressBar) rootView.findViewById(com.facebook.ads.R.id.progressBar);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        categoryList = rootView.findViewById(R.id.recycleview_category_list);
        categoryList.setNestedScrollingEnabled(true);
        // Two columns, vertical orientation, not reversed.
        layoutManager = new CustomGridLayoutManager(getActivity(), 2,
                LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(getActivity(),
                new CategoryAdapter.OnCategorySelectListener() {
                    @Override
                    public void onSelectItem(CategoryItem item) {
                        // Tapping a category opens the market home screen for that category's id
                        // and name.
                        NewMarketHomeActivity.startWithCategory(getActivity(), item.getId(), item.getName());
                    }
                }
        );
        categoryList.setAdapter(categoryAdapter);

        timeoutTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long l) {
                // When offline, clears the pending sequence state, hides the spinner and cancels,
                // so onFinish is never reached.
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    sequenceHelper.resetSequencesWithPacketId();
                    progressBar.setVisibility(View.GONE);
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reached after 15 seconds if no response has called hideProgress, and also called
                // directly by hideProgress.
                progressBar.setVisibility(View.GONE);
            }
        };

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Posts action 4153 with no data to local listeners before requesting
                        // again.
                        PacketQueueProcessor.getInstance().notifyDataReceiveListener(
                                4153, null);
                        requestCategories();
                        // The refresh indicator is cleared at once, without waiting for the
                        // response. Later loads show no progress bar because loadedIds already
                        // exists.
                        refreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    /**
     * Sends one category request for shopId and records its packet id, so only replies to it are
     * accepted. When offline it shows a toast and sends nothing, and the tracker and timer keep
     * their old state.
     */
    private void requestCategories() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        CategoryPresenter.CategoryRequest request = new CategoryPresenter.CategoryRequest();
        request.setOwnerId(null);
        request.setShopId(shopId);
        // Created on the first request after the view is set up, then handed to every parse, so it
        // lives across refreshes. The progress bar shows only on that first load. A concurrent set is used
        // because parsing runs in the packet callback.
        if (this.loadedIds == null) {
            this.loadedIds = new ConcurrentSkipListSet<Long>();
            progressBar.setVisibility(View.VISIBLE);
        }
        // Overwrites the previous packet id, so replies still arriving for an earlier request are
        // ignored from here on.
        sequenceHelper.setPacketId(MarketplacePackets.forProductCategories(fragmentTag, request));
        timeoutTimer.start();
    }

    /**
     * Creates a fragment with no arguments; shopId keeps its default unless arguments are set
     * before the view is created.
     */
    public static CategoryWiseMarketHomeFragment newInstance() {
        return new CategoryWiseMarketHomeFragment();
    }

    @Override
    public void onClick(View v) {
        try {
            v.getId();
        } catch (Exception ignore) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent; the fragment framework attaches the returned view to its
            // container.
            rootView = inflater.inflate(R.layout.ring_store_home_fragment, null, false);
        }
        return rootView;

    }

    /**
     * Stops the spinner and timer, then unregisters from the packet queue so no further packets
     * reach this fragment. Failures are ignored so that super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            hideProgress();
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object obj) {
    }

    /**
     * Packets may arrive off the UI thread, so every view change is posted with runOnUiThread. A
     * 4121 response with no sequence field is treated as a single part, "1/1". Any exception, such
     * as getActivity returning null after the fragment is detached, is logged and dropped.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            switch (action) {
                case 4121:
                    if (!sequenceHelper.getPacketId().equals(packet.getClientPacketID())) {
                        return;
                    }
                    String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                    sequenceHelper.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                    // The spinner is hidden on the first matching part, not after all parts have
                    // arrived.
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            }
                    );

                    // Clears the tracker's state for this packet id once every part of the
                    // sequence has been processed.
                    if (sequenceHelper.checkIfAllSequenceAvailableWithPackedId()) {
                        sequenceHelper.resetSequencesWithPacketId();
                    }
                    try {
                        // A missing sucs key counts as failure and shows the no-data text.
                        if (jsonObject.optBoolean("sucs")) {

                            // The same loadedIds set is passed for every part and every refresh of
                            // this view.
                            final ArrayList<CategoryItem> items =
                                    ProductCategoryPresenter.parseProdCat(
                                            jsonObject,
                                            false,
                                            this.loadedIds
                                    );
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            noDataText.setVisibility(View.GONE);
                                            categoryAdapter.addItems(items);
                                        }
                                    }
                            );
                        } else {
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            noDataText.setVisibility(View.VISIBLE);
                                        }
                                    }
                            );
                        }
                    } catch (Exception ex) {
                        // A parse error is logged and shown as no data, in the same way as an
                        // unsuccessful response.
                        ShareHelper.printStackTrace("", ex);
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        noDataText.setVisibility(View.VISIBLE);
                                    }
                                }
                        );
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("", e);
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onVisible() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. The listener is registered before the request is sent so the reply cannot
        // be missed. Arguments are read before shopId is used. initUI creates the views, tracker
        // and timer that requestCategories needs.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        readArguments();
        initUI();
        requestCategories();
    }
}
