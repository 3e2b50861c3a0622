/*
 * Shows a two-column grid of products for the request passed in its arguments, loading them page
 * by page through a BasketPresenter. The first page is fetched when the view is first created.
 * Later pages are requested when the grid is scrolled to the bottom, using the adapter's last
 * product id as the cursor, until the server reports the end. The isLoading, isRefreshing and
 * endReached flags gate those requests, and the presenter callbacks clear them. For basket
 * requests with action 4151, it also adds or removes single products when the matching basket
 * changes.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.repository.ProductRepository;
import com.lantazo.ringMarketPlace.repository.ProductRepositoryImpl;
import com.lantazo.ringMarketPlace.presentation.adapters.ProductGridAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.AutoStopProgressBar;

import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;

import java.util.ArrayList;

public class ProductListFragment extends Fragment implements ProductListView, TickObserver {
    private Activity activity;
    private View rootView;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ProductGridAdapter adapter;
    private LinearLayout loadingMoreView;
    private BasketPresenter presenter;
    private ProductRepository dataSource;
    private AutoStopProgressBar progressBar;
    private ImageView noDataImage;
    private String tag = "ProductListFragment";
    private Bundle arguments;
    private ProductListRequest request;
    private int spanCount = 2;
    private boolean isLoading;
    private boolean isRefreshing;
    /**
     * Packet actions handed to the repository when it is created.
     */
    private int[] actionIds = {4138, 4137, 4139, 4122, 4151, 4145, 4153, 4150};

    /**
     * Paging cursor for fetchProducts; it stays null, so those calls fetch the first page, while
     * loadMoreData passes the adapter's last id instead.
     */
    private String lastProductId = null;
    private int pageSize = 10;
    /**
     * Set by showErrorMessage on reason code 18 or 304 and cleared by the next refresh result;
     * while true, reaching the bottom fetches nothing.
     */
    private boolean endReached = false;

    /**
     * Reads the request that NewMarketHomeFragment stores under "i_v_obj".
     */
    private void loadArguments() {
        arguments = getArguments();
        request = (ProductListRequest) arguments.getSerializable("i_v_obj");
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.product_list_recycler_view);
        layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = rootView.findViewById(R.id.auto_progress_bar);
        noDataImage = rootView.findViewById(R.id.no_data_yet);
        setProgressIndicator(true);
        loadingMoreView = rootView.findViewById(R.id.loading_more_view);

        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ShareHelper.errorLog(tag, "Scrool: " + newState + " canScrollVertically: " + recyclerView.canScrollVertically(1));
                // True when a scroll settles with the grid unable to move further down, that is,
                // at the end of the list.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMoreData();

                }
            }
        });
    }

    /**
     * Passes the current isRefreshing so the presenter can tell a reload from a first load, always
     * with the null first-page cursor.
     */
    private void fetchProducts() {
        presenter.getProductList(isRefreshing, request, lastProductId, pageSize, 2);
    }

    /**
     * The first batch creates the adapter, attaches the spacing decoration and sets the grid's
     * adapter; adding the decoration only here keeps it from stacking. Later batches are appended,
     * after the grid is cleared when the batch answers a refresh.
     */
    private void showProducts(ArrayList<ProductDto> products) {
        if (adapter == null) {
            adapter = new ProductGridAdapter(products, activity, request.getShopOrBrandId() == -1);
            adapter.setSpecialMsg(request.getSpecialMsg());
            GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(2, AppUtils.dpToPx(100));
            recyclerView.addItemDecoration(spacingDecoration);
            recyclerView.setAdapter(adapter);
        } else {
            if (isRefreshing)
                adapter.clear();
            adapter.addNewItems(products);
        }
    }

    /**
     * Example: after a first page of 10, reaching the bottom sends the adapter's last product id
     * as the cursor and shows the footer. A second bottom scroll before the reply is ignored
     * because isLoading is still true.
     */
    private void loadMoreData() {
        if (adapter != null && !isLoading && !isRefreshing && !endReached) {
            isLoading = true;
            loadingMoreView.setVisibility(View.VISIBLE);
            presenter.getProductList(isRefreshing,
                    request,
                    adapter.getProductId(),
                    pageSize,
                    2);
            ShareHelper.debugLog(tag, "loadMoreData Called......");
        }
    }

    public static ProductListFragment newInstance() {
        return new ProductListFragment();
    }

    /**
     * Adds a product only when this list shows the same basket (ids compared ignoring case) with
     * action 4151; if no grid exists yet, it is created holding that one product.
     */
    @Override
    public void addProductSuccess(int reqAction, String basketId, ProductDetailsDto product) {
        try {
            if (request != null && !TextUtils.isEmpty(request.getBasketId()) && request.getBasketId().equalsIgnoreCase(basketId)) {
                if (request.getAction() == 4151) {
                    ShareHelper.debugLog(tag, "req basket id=" + request.getBasketId() + " basketid=" + basketId + "req action=" + request.getAction());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.addNewItem(product);
                            } else {
                                ArrayList list = new ArrayList<>();
                                list.add(product);
                                showProducts(list);
                            }

                            if (adapter.getItemCount() > 0) {
                                noDataImage.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    @Override
    public long getInterval() {
        return 10 * 1000;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set up once per fragment: later calls return the cached view without fetching again.
        // isLoading is set before the first fetch so a scroll cannot start a second request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.market_product_list_fragment, container, false);
            activity = getActivity();
            loadArguments();
            initViews();
            dataSource = new ProductRepositoryImpl(actionIds);
            presenter = new BasketPresenter((ProductRepositoryImpl) dataSource, this);
            isLoading = true;
            // With no request in the arguments, falls back to action 4138.
            if (request == null) {
                request = new ProductListRequest();
                request.setAction(4138);
            }
            fetchProducts();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TickScheduler.removeObserver(this);
        if (presenter != null)
            presenter.onDestroy();
    }

    /**
     * Clears isRefreshing and unregisters itself, so each registration acts at most once.
     */
    @Override
    public void onTick() {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRefreshing = false;
                TickScheduler.removeObserver(ProductListFragment.this);
            }
        });
    }

    /**
     * Replaces the request and fetches in refresh mode with the null cursor, so the reply clears
     * the grid before adding its products.
     */
    public void reloadWithProperData(ProductListRequest req) {
        setProgressIndicator(true);
        request = req;
        isRefreshing = true;
        fetchProducts();
    }

    /**
     * Uses the same basket and action check as addProductSuccess; the no-data image appears once
     * the last product is removed.
     */
    @Override
    public void removeProduct(String productId, String basketId) {
        try {
            if (request != null && !TextUtils.isEmpty(request.getBasketId()) && request.getBasketId().equalsIgnoreCase(basketId)) {
                if (request.getAction() == 4151) {
                    ShareHelper.debugLog(tag, "req basket id=" + request.getBasketId() + " basketid=" + basketId + "req action=" + request.getAction());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressIndicator(false);
                            if (adapter != null) {
                                adapter.removeItem(productId);
                                if (adapter.getItemCount() == 0) {
                                    noDataImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    public void setProgressIndicator(final boolean active) {
        if (active) {
            progressBar.show();
        } else {
            progressBar.hide();
        }
    }

    @Override
    public void showErrorMessage(final MarketException error) {
        if (activity == null)
            return;
        // The flags are cleared before posting so a later bottom scroll can retry, unless the code
        // below ends paging.
        isLoading = false;
        isRefreshing = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingMoreView.setVisibility(View.GONE);
                setProgressIndicator(false);
                if (error != null) {
                    // Reason code 18 or 304 ends paging; 304 also empties the grid and shows the
                    // no-data image.
                    endReached = error.getServerReasonCode() == 18 || error.getServerReasonCode() == 304;
                    if (error.getServerReasonCode() == 304) {
                        if (adapter != null && adapter.getItemCount() > 0) {
                            adapter.clearItems();
                        }
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void showProductList(final ArrayList<ProductDto> products, final int reqPageNumber) {
        if (activity == null)
            return;
        // A refresh result re-enables paging, and the returned page number is stored in the
        // request.
        isLoading = false;
        if (isRefreshing) {
            endReached = false;
        }
        request.setPageNumber(reqPageNumber);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingMoreView.setVisibility(View.GONE);
                if (noDataImage.getVisibility() == View.VISIBLE) {
                    noDataImage.setVisibility(View.GONE);
                }
                setProgressIndicator(false);
                // A null or empty batch leaves the grid unchanged, though the no-data image has
                // already been hidden above.
                if (products != null && products.size() > 0) {
                    showProducts(products);
                }
                isRefreshing = false;
            }
        });
    }


    /**
     * Adds bottom space only under the items of the last row; other items keep zero offsets
     * because RecyclerView zeroes the rect before each call.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;

        public GridSpacingDecoration(int columnCount, int marginDP) {
            spanCount = columnCount;
            spacing = marginDP;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;

            // Example with 2 columns and 5 items: position 4 is in column 0 and 4 > 2, so it gets
            // the spacing; position 3 fails both tests. With 6 items, positions 4 (4 > 3) and 5 (5
            // > 4) both get it.
            if (column == 0 && position > state.getItemCount() - spanCount - 1) {
                outRect.bottom = spacing;
            } else if (position > state.getItemCount() - (spanCount - column) - 1) {
                outRect.bottom = spacing;
            }
        }
    }
}
