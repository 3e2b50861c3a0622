/*
 * Shows one paged grid of marketplace items, either celebrity baskets or brand pages depending on
 * the action argument, and loads more as the user scrolls. onCreateView builds the views once,
 * creates a ShowMoreRepositoryImpl for the four listing actions plus a MoreListPresenter, and
 * requests the first page. Results and errors come back through showMoreList and showErrorMessage,
 * which apply UI changes inside runOnUiThread. The loading, refreshing and hasError flags gate
 * loadMoreData, so a new page is asked for only when none is pending and paging has not been
 * stopped by an error. The last item of each page supplies the id sent with the next request.
 */
package com.lantazo.ringMarketPlace.homeMore.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringMarketPlace.barcode.MarketBrandPage;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.homeMore.data.ShowMoreRepository;
import com.lantazo.ringMarketPlace.homeMore.data.ShowMoreRepositoryImpl;
import com.lantazo.ringMarketPlace.presentation.adapters.HomeItemAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AutoStopProgressBar;

import java.util.ArrayList;

public class ProductListFragment extends Fragment implements HomeMoreView, TickObserver {

    private String TAG = "MarketCelebrityBasketListFragment";
    private Activity activity;
    private int spanCount = 2;
    private View rootView;
    /**
     * Actions the repository listens for. This list has to cover every action that requestPage can
     * send.
     */
    private int[] categoryIds = new int[]{4054, 4136, 4135, 4154};

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HomeItemAdapter adapter;
    private ImageView noDataView;
    /**
     * Cursor for celebrity basket paging. It is null before the first page.
     */
    private String lastId = null;
    /**
     * Cursor for store and brand paging. It is 0 before the first page.
     */
    private long lastStoreId = 0;
    private long basketId = 0;
    private int pageSize = 10;
    private AutoStopProgressBar progressBar;
    private int visibleThreshold = 2;
    private MoreListPresenter presenter;
    private ShowMoreRepository repository;

    /**
     * Blocks loadMoreData after reason code 18 or 304. It is cleared by a non-blocking error, or
     * when a list arrives while refreshing.
     */
    private boolean hasError = false;

    private LinearLayout loadingMoreView;
    private long interval = 10000;
    private boolean loading;

    private boolean refreshing;

    private int action = 0;

    private Bundle arguments;

    private void readArguments() {
        // newInstance sets no arguments, so this relies on the host having set them, as
        // MarketHomeMoreActivity.showFragment does. With null arguments the containsKey call
        // throws.
        arguments = getArguments();
        if (arguments.containsKey(MarketHomeMoreActivity.EXTRA_ACTION)) {
            action = arguments.getInt(MarketHomeMoreActivity.EXTRA_ACTION);
        }
    }

    private void setupViews() {
        recyclerView = rootView.findViewById(R.id.product_list_recycler_view);
        layoutManager = new CustomGridLayoutManager(activity, spanCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = rootView.findViewById(R.id.auto_progress_bar);
        noDataView = rootView.findViewById(R.id.no_data_yet);
        loadingMoreView = rootView.findViewById(R.id.loading_more_view);

        // The spinner stays up until the first reply or error hides it.
        setProgressIndicator(true);

        // Each scroll-triggered load goes through the guards in loadMoreData. The page number the
        // listener supplies is ignored, because paging follows lastId or lastStoreId.
        recyclerView.addOnScrollListener(new EndlessScrollListener(visibleThreshold, layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                loadMoreData();
            }
        });
    }

    private void requestPage() {
        // Action 0, or any other unlisted value, sends nothing, so the spinner shown in setupViews
        // stays visible.
        switch (action) {
            case 4054:
                presenter.getCelebrityBasketList(basketId, lastId, pageSize, 2);
                break;

            case 4135:
                presenter.getStoreList(lastStoreId, pageSize, 2);
                break;

            case 4136:
                presenter.getNewBrandList(lastStoreId, pageSize, 2);
                break;

            case 4154:
                presenter.getCelebrityStoreList(lastStoreId, pageSize, 2);
                break;
        }
    }

    private void appendItems(ArrayList<MarketItem> items) {
        if (adapter == null) {
            // The first page creates the adapter with its items. Until then, loadMoreData does
            // nothing.
            adapter = new HomeItemAdapter(items, activity, HomeItemAdapter.STYLE_LARGE);
            recyclerView.setAdapter(adapter);
        } else {
            // During a refresh, the old rows are dropped before the new page is added.
            if (refreshing) {
                adapter.clear();
            }
            adapter.addNewItems(items);
        }

        // Remember the last item so the next page continues after it
        switch (action) {
            case 4054:
                if(items != null && items.size() > 0){
                    // The cast follows the action: 4054 pages hold MarketCelebrityBasket items,
                    // and 4135, 4136 and 4154 pages hold MarketBrandPage items. For example, a
                    // page of 10 baskets sets lastId to the id of the tenth.
                    MarketCelebrityBasket basket = (MarketCelebrityBasket) items.get(items.size() - 1);
                    if(basket != null){
                        lastId = basket.getId();
                    }
                }
                break;

            case 4135:
            case 4136:
            case 4154:
                if(items != null && items.size() > 0){
                    MarketBrandPage brandPage = (MarketBrandPage) items.get(items.size() - 1);
                    if(brandPage != null){
                        lastStoreId = brandPage.getId();
                    }
                }
                break;
        }

        // Cleared after every append, so only the first page after a refresh replaces the list.
        refreshing = false;
    }

    private void loadMoreData() {
        if (adapter != null) {
            if (!loading && !refreshing && !hasError) {
                loading = true;
                // The bottom loading row is shown only when the adapter reports isLoadingMore for
                // this page size.
                if (adapter.isLoadingMore(pageSize)) {
                    loadingMoreView.setVisibility(View.VISIBLE);
                }
                requestPage();
                ShareHelper.debugLog(TAG, "loadMoreData Called......");
            }
        }
    }

    public static ProductListFragment newInstance() {
        return new ProductListFragment();
    }

    @Override
    public long getInterval() {
        return interval;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is re-created, so setup and the first request run only
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.market_product_list_fragment, container, false);
            activity = getActivity();
            readArguments();
            setupViews();

            repository = new ShowMoreRepositoryImpl(categoryIds);
            presenter = new MoreListPresenter(repository, this);
            requestPage();
            // Marks the first request as pending, so a scroll before it is answered cannot send
            // another one.
            loading = true;
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TickScheduler.removeObserver(this);
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onTick() {
        if (activity == null) {
            return;
        }

        // Both changes run on the UI thread, which is where the flag is read in loadMoreData and
        // appendItems.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                TickScheduler.removeObserver(ProductListFragment.this);
            }
        });
    }

    public void setProgressIndicator(boolean active) {
        if (active) {
            progressBar.show();
        } else {
            progressBar.hide();
        }
    }

    @Override
    public void showErrorMessage(final MarketException error) {
        if (activity == null) {
            return;
        }

        // The flags are reset on the calling thread before the UI work is posted, so the next
        // scroll can retry straight away.
        loading = false;
        refreshing = false;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressIndicator(false);
                loadingMoreView.setVisibility(View.GONE);

                if (error != null) {
                    // Worked example: code 18 or 304 sets hasError and stops paging, while any
                    // other code sets it to false. A null error leaves the flag unchanged.
                    hasError = (error.getServerReasonCode() == 18) || (error.getServerReasonCode() == 304);
                }

                // The empty-state image appears only when no rows are shown, so an error on a
                // later page keeps the existing list visible.
                if (adapter == null || adapter.getItemCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }

                TickScheduler.removeObserver(ProductListFragment.this);
            }
        });
    }


    @Override
    public void showMoreList(final ArrayList<MarketItem> items) {
        if (activity == null) {
            return;
        }

        loading = false;
        if (refreshing) {
            hasError = false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingMoreView.setVisibility(View.GONE);
                setProgressIndicator(false);
                // An empty page appends nothing and leaves the cursor unchanged. Since loading was
                // reset above, the next scroll sends the same request again.
                if (items != null && items.size() > 0) {
                    appendItems(items);
                }
                TickScheduler.removeObserver(ProductListFragment.this);
            }
        });
    }
}
