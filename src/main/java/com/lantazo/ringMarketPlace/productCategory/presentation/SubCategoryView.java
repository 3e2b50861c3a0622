/*
 * Hosts a grid of sub-categories as a FrameLayout that adds itself to the given parent and
 * requests the first page from its constructor. Paging works as in CategoryView: each
 * scroll-triggered load starts at the current item count, and repeat requests for the same offset
 * are dropped. A progress bar is shown for each request sent and hidden on the UI thread when a
 * page or an error comes back. Every cell opens a deeper category screen, and there is no
 * selection state.
 */
package com.lantazo.ringMarketPlace.productCategory.presentation;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.productCategory.presenter.ProductCategoryContract;
import com.lantazo.ringMarketPlace.productCategory.presenter.ProductCategoryPresenter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.AutoStopProgressBar;

import java.util.ArrayList;

public class SubCategoryView extends FrameLayout implements CategoryListener {
    private Activity activity;
    private RecyclerView recyclerView;
    private SubCategoryAdapter adapter;
    private ProductCategoryContract dataSource;
    private CategoryPresenter presenter;
    private int[] typeIds = {4121};
    private AutoStopProgressBar progressBar;
    private int lastPage = 0;
    private CategoryPresenter.CategoryRequest request;

    public SubCategoryView(Activity activity, ViewGroup parent, CategoryPresenter.CategoryRequest request) {
        super(activity);
        this.activity = activity;
        this.request = request;
        initPresenter();
        attachToParent(parent);
        loadPage();
    }

    private void attachToParent(ViewGroup parent) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.product_category_recycleview, null, false);
        // The progress bar must be found here, before the constructor's loadPage call shows it.
        progressBar = rootView.findViewById(com.facebook.R.id.progress_bar);
        setupList(rootView);
        addView(rootView);
        parent.addView(this);
    }

    private void initPresenter() {
        // Unlike CategoryView, the data source always gets true as its second argument.
        dataSource = new ProductCategoryPresenter(typeIds, true);
        presenter = new CategoryPresenter(this, dataSource);
    }

    private void setupList(View rootView) {
        recyclerView = rootView.findViewById(R.id.prod_cat_recycleview);
        adapter = new SubCategoryAdapter(activity, request.getBasketId(), request.getShopId());
        // Two columns by default, and three on xxhigh or higher density screens or whenever the
        // host is MarketCategoryOrProductListActivity. The adapter and the grid layout manager get
        // the same count, so cell sizing matches the columns.
        int span = 2;
        int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi >= DisplayMetrics.DENSITY_XXHIGH || activity instanceof MarketCategoryOrProductListActivity) {
            span = 3;
        }
        adapter.setSpan(span);

        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(activity, span);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (adapter != null) {
                    // E.g. 9 loaded cells give a next start of 9; when the adapter is null no load
                    // is attempted.
                    request.setSt(adapter.getItemCount());
                    loadPage();
                }
            }
        });
    }

    private void loadPage() {
        // Avoid requesting the same start offset twice
        if (request.getSt() == 0 || lastPage != request.getSt()) {
            // Offset 0 is always sent, because lastPage also starts at 0 and the repeat check
            // alone would block the first page.
            lastPage = request.getSt();
            progressBar.show();
            presenter.requestForCategory(request);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.dispose();
        ShareHelper.errorLog("", "OnDetached Sub");
    }

    @Override
    public void onError(MarketException error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An error only stops the spinner; nothing is shown and no retry is made.
                progressBar.hide();
            }
        });
    }

    @Override
    public void onSuccess(final ArrayList<CategoryItem> items) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.hide();
                adapter.addItems(items);
                try {
                    // Top margin is 0 while the grid is empty and 5dp once it has cells; any
                    // exception here, such as params that are not RelativeLayout params, is
                    // swallowed.
                    if (adapter.getItemCount() < 1) {
                        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        parms.setMargins(0, 0, 0, 0);
                        recyclerView.setLayoutParams(parms);
                    } else {
                        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        parms.setMargins(0, AppUtils.dpToPx(5), 0, 0);
                        recyclerView.setLayoutParams(parms);
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
