/*
 * Builds a scrolling category list inside a FrameLayout, attaches it to the given parent and
 * requests the first page at once through CategoryPresenter. The presenter answers through
 * onSuccess and onError, which post to the UI thread, append the results to the adapter and report
 * the starting selection to ItemChangeListener. After that, taps arrive through onSelectItem. A
 * positive category id in the request adds a synthetic selected top row for that id. Reaching the
 * end of the list sets the request's start offset and loads the next page, and the presenter is
 * disposed when the view is detached. The item listener must be set before the first result
 * arrives, because both callbacks use it without a null check.
 */
package com.lantazo.ringMarketPlace.productCategory.presentation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.productCategory.presenter.ProductCategoryContract;
import com.lantazo.ringMarketPlace.productCategory.presenter.ProductCategoryPresenter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;

public class CategoryView extends FrameLayout implements CategoryListener, CategoryAdapter.ItemClickListener {
    private Activity activity;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private ProductCategoryContract dataSource;
    private CategoryPresenter presenter;
    private int[] typeIds = {4121};
    /**
     * Holds the start offset of the last request sent, which loadPage compares against to skip
     * repeats.
     */
    private int lastPage;
    private CategoryPresenter.CategoryRequest request;
    private ItemChangeListener itemChangeListener;
    private boolean autoLoad;

    /**
     * Fields are assigned before initPresenter because it reads autoLoad. The list is built before
     * loadPage, so the adapter exists when results arrive.
     */
    public CategoryView(Activity activity, ViewGroup parent, CategoryPresenter.CategoryRequest request, boolean autoLoad) {
        super(activity);
        this.activity = activity;
        this.request = request;
        this.autoLoad = autoLoad;
        initPresenter();
        attachToParent(parent);
        loadPage();
    }

    private void attachToParent(ViewGroup parent) {
        View rootView = activity.getLayoutInflater().inflate(R.layout.product_category_recycleview, null, false);
        setupList(rootView);
        addView(rootView);
        parent.addView(this);
    }

    private void initPresenter() {
        // ProductCategoryPresenter serves as the data source that CategoryPresenter fetches
        // categories from.
        dataSource = new ProductCategoryPresenter(typeIds, autoLoad);
        presenter = new CategoryPresenter(this, dataSource);
    }

    private void setupList(View rootView) {
        recyclerView = rootView.findViewById(R.id.prod_cat_recycleview);
        adapter = new CategoryAdapter(activity);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // The top row carries the requested category id under a localized name and starts
        // selected, so addItems sets selectedPosition to 0.
        if (request.getCatId() > 0) {
            ArrayList<CategoryItem> items = new ArrayList<>();
            CategoryItem item = new CategoryItem();
            item.setId(request.getCatId());
            item.setName(activity.getString(R.string.top));
            item.setSelected(true);
            items.add(item);
            adapter.addItems(items);
        } else {
            // Without a top row, row 0 is a normal category, so the star icon and tinting are
            // turned off.
            adapter.setSelectionFilter(false);
        }

        // The next offset is the adapter's item count, less the synthetic row when present. For
        // example, top row plus 8 loaded items gives an offset of 8.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (adapter != null) {
                    request.setSt(request.getCatId() > 0 ? adapter.getItemCount() - 1 : adapter.getItemCount());
                }
                loadPage();
            }
        });
    }

    private void loadPage() {
        // Avoid requesting the same start offset twice
        if (request.getSt() == 0 || lastPage != request.getSt()) {
            lastPage = request.getSt();
            presenter.requestForCategory(request);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The presenter is released as soon as the view leaves the window.
        presenter.dispose();
        ShareHelper.errorLog("", "OnDetached Cat");
    }

    @Override
    public void onError(final MarketException error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only server reason code 304 is passed on, as a null item. Any other error is
                // dropped.
                if (error.getServerReasonCode() == 304) {
                    itemChangeListener.onItemChange(null);
                }
            }
        });
    }

    @Override
    public void onSuccess(final ArrayList<CategoryItem> items) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the first page with a top row, the adapter holds only that row, so it is
                // reported as the starting selection. Without a top row, the first loaded item is
                // flagged and reported instead. An empty first page reports nothing.
                if (request.getCatId() > 0 && adapter.getItemCount() == 1) {
                    CategoryItem item = adapter.getItems().get(0);
                    itemChangeListener.onItemChange(item);
                } else if (adapter.getItemCount() == 0) {
                    if (items.size() > 0) {
                        items.get(0).setSelected(true);
                        itemChangeListener.onItemChange(items.get(0));
                    }

                }
                // Appending after the flag is set lets addItems record index 0 as the selected
                // position.
                adapter.addItems(items);
                try {
                    // The list gets a 5dp top margin once it has rows and no margin while it is
                    // empty. Any exception, such as the layout params not being RelativeLayout
                    // ones, leaves the margins as they were.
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

    @Override
    public void onSelectItem(CategoryItem item) {
        // A tap in the adapter is forwarded unchanged to the screen's listener.
        itemChangeListener.onItemChange(item);
    }

    public void setItemChangeListener(ItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
    }

    /**
     * The item may be null when the server answers with reason code 304.
     */
    public interface ItemChangeListener {
        void onItemChange(CategoryItem item);
    }
}
