/*
 * Shows the marketplace home screen as one RecyclerView fed by MarketHomePresenter: a top
 * navigation row, a feature list, and further products paged in while scrolling. Views, presenter
 * and repositories are built once, on the first onCreateView, and each time the tab becomes
 * visible onVisible requests whatever has not loaded yet plus the cart count. Presenter callbacks
 * post their view work through runOnUiThread. The isLoading, moreLoading and noMoreData flags gate
 * new requests, and a TickScheduler observer acts as a timeout that clears the loading state if no
 * response stops it first.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.homeMore.data.ShowMoreRepository;
import com.lantazo.ringMarketPlace.homeMore.data.ShowMoreRepositoryImpl;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketHomeItem;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.repository.ProductRepository;
import com.lantazo.ringMarketPlace.repository.ProductRepositoryImpl;
import com.lantazo.ringMarketPlace.cart.repository.CartRepository;
import com.lantazo.ringMarketPlace.cart.repository.CartRepositoryImpl;
import com.lantazo.ringMarketPlace.presentation.adapters.HomeFeatureListAdapter;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import app.friends.UserHelper;

import java.util.ArrayList;

public class MarketHomeFragment extends VisibleHintFragment implements MarketHomeView, CartRepository.CartCountCallback, TickObserver {
    private HomeFeatureListAdapter adapter;
    private Activity activity;
    private RecyclerView recyclerView;
    private View rootView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int lastVisibleItem, totalItemCount;
    private LinearLayout loadingMoreView;
    private ImageView noDataView;
    private String logTag = "MarketHomeFragment";
    private boolean noMoreData = false, isLoading = false, refreshRequested;
    /**
     * How close to the end the last visible position must be to load more: with 20 items,
     * positions 18 and 19 qualify (20 <= 18 + 2), position 17 does not.
     */
    private int loadMoreThreshold = 2;
    /**
     * Returned from getInterval as this observer's tick period.
     */
    private long intervalMillis = 10000;
    private int pageSize = 10;
    private boolean topNavigationLoaded, featureListLoaded, moreLoading, productListPending;
    private MarketHomePresenter presenter;
    private ProductRepository productRepository;
    /**
     * Action codes handed to ProductRepositoryImpl; the show-more and cart repositories get their
     * own arrays.
     */
    private int[] serverActionCodes = new int[]{
            4120, 4046
    };
    private ShowMoreRepository showMoreRepository;
    private CartRepository cartRepository;

    /**
     * Sends a page request only when no load is running, paging is not marked finished and the
     * list is near its end. moreLoading is set and the timeout started before the request, so
     * further scroll events cannot send a duplicate, and onTick clears the state if no answer
     * comes.
     */
    private void loadMoreData() {
        totalItemCount = layoutManager.getItemCount();
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (adapter != null && presenter != null) {
            if (!moreLoading && !isLoading && !noMoreData && (totalItemCount <= (lastVisibleItem + loadMoreThreshold))) {
                loadingMoreView.setVisibility(View.VISIBLE);
                moreLoading = true;
                TickScheduler.start(this);
                presenter.getMoreProduct(pageSize, 2);
                ShareHelper.debugLog(HomeFeatureListAdapter.TAG, "loadMoreData called.....");
            }
        }
    }

    public static MarketHomeFragment newInstance() {
        return new MarketHomeFragment();
    }

    /**
     * A missing adapter is built from items; in both cases a non-null homeItem is then passed to
     * addTopNavigationItems and the refresh state is cleared.
     */
    private void applyTopNavigation(ArrayList<MarketHomeItem> items, MarketHomeItem homeItem) {
        if (adapter == null) {
            adapter = new HomeFeatureListAdapter(items, activity, this);
            recyclerView.setAdapter(adapter);
        }
        if (homeItem != null) {
            adapter.addTopNavigationItems(homeItem);
        }
        finishLoading();
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.market_feature_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        noDataView = rootView.findViewById(R.id.no_data_yet);
        progressBar = rootView.findViewById(com.facebook.R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        loadingMoreView = rootView.findViewById(R.id.loading_more_view);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                loadingMoreView.setVisibility(View.GONE);
                // A refresh goes out only with a connection and no load already running; it
                // reloads navigation and features, clears noMoreData so paging can resume, and
                // restarts the timeout. Otherwise the spinner is stopped at once.
                if (NetworkUtils.isConnectedToInternet(activity) && !isLoading) {
                    presenter.getTopNavigationList();
                    presenter.getFeatureList(true);
                    noMoreData = false;
                    isLoading = true;
                    refreshRequested = true;
                    // Removing before starting restarts the timeout for this refresh.
                    TickScheduler.removeObserver(MarketHomeFragment.this);
                    TickScheduler.start(MarketHomeFragment.this);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll position as a percentage of the scrollable distance: offset 150 with
                // range 1300 and extent 1000 gives 150 * 100 / 300 = 50. Anything from 0.3 up
                // calls loadMoreData, which still applies its own near-end check.
                float maxItem = recyclerView.computeVerticalScrollExtent();
                float currentPos = recyclerView.computeVerticalScrollOffset();
                float scrollRange = recyclerView.computeVerticalScrollRange();
                float percentage = (currentPos * 100) / (scrollRange - maxItem);
                ShareHelper.debugLog(logTag, "PERCENT SCROLL " + percentage);
                if (percentage >= 0.3) {
                    if (!moreLoading) {
                        loadMoreData();
                    }
                }
            }
        });
    }

    /**
     * Builds a new CartRepositoryImpl on each call and asks for the current user's cart item
     * count, which arrives in onCartCount.
     */
    private void loadUserCartCount() {
        cartRepository = new CartRepositoryImpl(new int[]{4140});
        cartRepository.getUserCartItemCount(UserHelper.getInstance(App.getContext()).getUserTableId(), this);
    }

    private void addFeatureItems(ArrayList<MarketHomeItem> productList) {
        if (adapter == null) {
            adapter = new HomeFeatureListAdapter(productList, activity, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.addItems(productList);
        }
        finishLoading();
    }

    /**
     * Hides the no-data image when the adapter exists and its count differs from itemCount,
     * otherwise shows it. Callers pass 1 once navigation has loaded, so an adapter holding only
     * that one item still shows the image.
     */
    private void updateEmptyView(int itemCount) {
        if (adapter != null && adapter.getItemCount() != itemCount) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    private void finishLoading() {
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
    }

    @Override
    public long getInterval() {
        return this.intervalMillis;
    }

    @Override
    public void onCartCount(int cartCount) {
        // The count itself is not used; only the request is released.
        cartRepository.dispose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MarketplacePackets.getMarketplaceUserType();
        // rootView is kept and returned on later calls, so the presenter, repositories and
        // listeners are created only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.market_home_fragment, null, false);
            activity = getActivity();
            productRepository = new ProductRepositoryImpl(serverActionCodes);
            presenter = new MarketHomePresenter(productRepository, this);
            showMoreRepository = new ShowMoreRepositoryImpl(new int[]{4135, 4139});
            presenter.setShowMoreRepository(showMoreRepository);
            initViews();
        }
        return rootView;
    }

    /**
     * Stops the timeout and lets the presenter dispose its repositories.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TickScheduler.removeObserver(this);
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public boolean onSelectedTabClicked() {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        return true;
    }

    /**
     * Timeout handler: if no response removed this observer within the interval, it resets the
     * loading flags, hides both spinners and unregisters itself so the next request can be sent.
     */
    @Override
    public void onTick() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoading) {
                    isLoading = false;
                    noMoreData = false;
                }
                moreLoading = false;
                loadingMoreView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                TickScheduler.removeObserver(MarketHomeFragment.this);
            }
        });
    }

    @Override
    protected void onInvisible() {

    }

    /**
     * With items already shown, only the parts whose loaded flag is still false are requested
     * again; with no adapter or an empty one, both lists are requested. Each path also tries
     * loadMoreData, then hides the no-data image and asks for the cart count.
     */
    @Override
    protected void onVisible() {
        if (adapter != null && adapter.getItemCount() != 0) {
            if (!featureListLoaded && !topNavigationLoaded) {
                presenter.getTopNavigationList();
                presenter.getFeatureList(false);
                setProgressIndicator(true);
                loadMoreData();
            } else if (!topNavigationLoaded) {
                presenter.getTopNavigationList();
                loadMoreData();
            } else if (!featureListLoaded) {
                presenter.getFeatureList(false);
                setProgressIndicator(true);
                loadMoreData();
            }
        } else {
            presenter.getTopNavigationList();
            presenter.getFeatureList(false);
            setProgressIndicator(true);
            loadMoreData();
        }
        noDataView.setVisibility(View.GONE);
        loadUserCartCount();
    }

    public void setProgressIndicator(boolean state) {
        if (state) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the timeout, then on the UI thread clears the progress state and updates the empty
     * image. For the two show-more action codes, reason code 18 or 304 marks paging as finished so
     * loadMoreData stops asking; any other reason leaves paging open for the next scroll.
     */
    @Override
    public void showErrorMessage(MarketException ex) {
        TickScheduler.removeObserver(this);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressIndicator(false);
                isLoading = false;
                if (topNavigationLoaded) {
                    updateEmptyView(1);
                } else {
                    updateEmptyView(0);
                }
                if (ex != null) {
                    switch (ex.getServerAction()) {
                        case 4135:
                            moreLoading = false;
                            noMoreData = ex.getServerReasonCode() == 18 || ex.getServerReasonCode() == 304;
                            loadingMoreView.setVisibility(View.GONE);
                            break;
                        case 4139:
                            productListPending = false;
                            moreLoading = false;
                            noMoreData = ex.getServerReasonCode() == 18 || ex.getServerReasonCode() == 304;
                            loadingMoreView.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Marks the feature list as loaded so onVisible will not request it again, then adds the
     * items, building the adapter if needed.
     */
    @Override
    public void showFeatureList(ArrayList<MarketHomeItem> homeItems) {
        if (activity == null) {
            return;
        }
        if (isLoading) {
            noMoreData = false;
        }
        featureListLoaded = true;
        TickScheduler.removeObserver(this);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                ShareHelper.debugLog(logTag, "productList.size()>>>:" + homeItems.size());
                addFeatureItems(homeItems);
            }
        });
    }

    /**
     * A null list returns before the timeout is stopped, leaving onTick to clear moreLoading.
     * Otherwise the loader is hidden and moreLoading cleared even for an empty list, and only a
     * non-empty list reaches the adapter.
     */
    @Override
    public void showMore(ArrayList<MarketItem> productList) {
        if (activity == null || productList == null) {
            return;
        }
        TickScheduler.removeObserver(this);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingMoreView.setVisibility(View.GONE);
                moreLoading = false;
                if (adapter == null || productList == null || productList.size() <= 0) {
                    return;
                }
                adapter.addNewProduct(productList);
            }
        });
    }

    /**
     * The single navigation item is wrapped in a one-element list in case the adapter still has to
     * be built from it.
     */
    @Override
    public void showTopNavigationList(MarketHomeItem homeItem) {
        if (activity == null) {
            return;
        }
        topNavigationLoaded = true;
        isLoading = false;
        TickScheduler.removeObserver(this);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MarketHomeItem> items = new ArrayList<>();
                items.add(homeItem);
                applyTopNavigation(items, homeItem);
                ShareHelper.debugLog(logTag, "showTopNavigationList.size()>>>:" + homeItem.getNavigationDTOS().size());
            }
        });
    }
}
