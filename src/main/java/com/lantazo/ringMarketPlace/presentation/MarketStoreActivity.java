/*
 * Shows a store page from a ShopInfo carried in the launching intent: a header, a category strip
 * and a product list fragment for the chosen category. onCreate reads the ShopInfo, creates
 * StoreDetailsPresenter and finishes at once if there is no shop. initViews then sets up the
 * toolbar and header, requests store details and builds the category list. The presenter reports
 * back through showStoreDetails, showProductList and showError, which post their view changes with
 * runOnUiThread. startActivity finishes any instance recorded in the static activeInstance before
 * launching a new one.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.MarketBrandPage;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.barcode.ProductWrapper;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryView;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;

public class MarketStoreActivity extends LocalizedActivity implements StoreDetailsView, CategoryView.ItemChangeListener {
    private String logTag = "MarketStoreActivity";
    /**
     * The extra key written by startActivity and read back by readShopInfoFromIntent.
     */
    public static String shopInfoExtra = "shop_info";
    private Toolbar toolbar;
    private TextView titleView;
    private ImageView backButton;
    private StoreDetailsPresenter detailsPresenter;
    private ShopInfo shopInfo;
    private ImageView noDataView;
    private FrameLayout loadMoreView;
    private LinearLayout categoryHolder;
    private CategoryView categoryPresenter;
    private FrameLayout headerLayout;
    private StoreDetailsHeaderView headerPresenter;
    /**
     * Holds the product id of the last entry in the most recent non-empty product list.
     */
    private String lastProductId;
    /**
     * Static and shared by all instances. It is set in onCreate and cleared in onDestroy only if
     * it still points at this instance, so an older instance being destroyed late does not clear a
     * newer one.
     */
    private static AppCompatActivity activeInstance;

    private void addCategoryList(long shopId) {
        ShareHelper.debugLog(logTag, "addCategoryList");
        if (categoryPresenter == null) {
            CategoryPresenter.CategoryRequest request = new CategoryPresenter.CategoryRequest();
            request.setShopId(shopId);
            // Always passes false for the shop-only flag.
            categoryPresenter = new CategoryView(this, categoryHolder, request, false);
            categoryPresenter.setItemChangeListener(this);
        }
    }

    /**
     * Always sends action 4122 with only the category id; no shop id is added to the request.
     */
    private void showCategoryFragment(long categoryId) {
        Fragment fragment = ProductListFragment.newInstance();
        Bundle bundle = new Bundle();

        ProductListRequest request = new ProductListRequest();
        request.setCategoryId(categoryId);
        int action = 4122;
        request.setAction(action);
        bundle.putSerializable("i_v_obj", request);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.category_item_holder, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Gives the header the ShopInfo from the intent, so the name and product count from
     * startActivity appear before the full details arrive.
     */
    private void addHeaderItem() {
        ProductWrapper wrapper = new ProductWrapper();
        wrapper.setStoreDetails(shopInfo);
        wrapper.setItemType(0);
        headerPresenter.addItem(shopInfo);
    }

    /**
     * Same expanded and collapsed toolbar styles as the basket screen, keyed on the title colour.
     */
    private void updateToolbarStyle(boolean iterateNormal) {
        if (iterateNormal) {
            toolbar.setAlpha(1.0f);
            toolbar.setBackgroundColor(getResources().getColor(R.color.rng_black_tranparent_20));
            titleView.setTextColor(getResources().getColor(R.color.rng_white));
            backButton.setImageResource(2131230953);
        } else {
            if (titleView.getCurrentTextColor() != getResources().getColor(R.color.rng_black)) {
                toolbar.setAlpha(1.0f);
                titleView.setTextColor(getResources().getColor(R.color.rng_black));
                toolbar.setBackgroundColor(getResources().getColor(R.color.rng_white));
                backButton.setImageResource(2131230949);
            }
        }
    }

    /**
     * If the extra is missing, shopInfo stays null and onCreate finishes the activity.
     */
    private void readShopInfoFromIntent() {
        if (getIntent().hasExtra(shopInfoExtra)) {
            shopInfo = (ShopInfo) getIntent().getSerializableExtra(shopInfoExtra);
        }
    }

    private void setupCollapsingToolbar() {
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(shopInfo.getName());
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true);
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.white));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(android.R.color.black));
        // Caches the scroll range on the first callback. A sum of 0 means fully collapsed; the
        // first offset after that restores the normal style.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    updateToolbarStyle(false);
                    isShow = true;
                } else if (isShow) {
                    updateToolbarStyle(true);
                    isShow = false;
                }
            }
        });
    }

    private void initPresenter() {
        detailsPresenter = new StoreDetailsPresenter(this);
    }

    private void initViews() {
        toolbar = findViewById(R.id.storeDetails_tool_bar);
        titleView = findViewById(R.id.tool_bar_title);
        backButton = findViewById(R.id.actionbar_back_selection_img);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupCollapsingToolbar();

        categoryHolder = findViewById(R.id.category_holder);
        noDataView = findViewById(R.id.no_data_yet);
        noDataView.setVisibility(View.GONE);
        loadMoreView = findViewById(R.id.load_more);
        headerLayout = findViewById(R.id.header_layout);
        // The header view must exist before addHeaderItem and before any showStoreDetails callback
        // uses headerPresenter.
        headerPresenter = new StoreDetailsHeaderView(this, headerLayout);
        addHeaderItem();

        // This request is sent for any id, including -1, while the category list below is built
        // only for a real id.
        detailsPresenter.getStoreDetails(shopInfo.getId());

        if(shopInfo.getId()!=-1) {
            addCategoryList(shopInfo.getId());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_store_details_activity);
        activeInstance = this;
        readShopInfoFromIntent();
        // The presenter is created before the null check, so onDestroy can dispose it even after
        // the early finish.
        initPresenter();
        if (shopInfo == null) {
            finish();
            return;
        }
        initViews();
    }

    /**
     * Does nothing for a null activity. A null brandPage produces an intent without the extra, so
     * the new screen finishes at once. The brand's item count is copied into the product count.
     */
    public static void startActivity(final Activity activity, final MarketBrandPage brandPage) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, MarketStoreActivity.class);
        if(brandPage!=null) {
            ShopInfo shopInfo = new ShopInfo();
            shopInfo.setId(brandPage.getId());
            shopInfo.setName(brandPage.getName());
            shopInfo.setProductCount(brandPage.getItemCount());
            intent.putExtra(shopInfoExtra, shopInfo);
        }
        // Finishing the previous instance keeps only one store screen in the back stack.
        if(activeInstance!=null){
            activeInstance.finish();
        }
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detailsPresenter.dispose();
        if (activeInstance == this) {
            activeInstance = null;
        }
        ShareHelper.errorLog(logTag, "onDestroy called");
    }

    @Override
    public void onItemChange(CategoryItem item) {
        if (item != null) {
            showCategoryFragment(item.getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Always hides the load-more view. Only action 4122 with reason code 304 shows the no-data
     * image.
     */
    @Override
    public void showError(final MarketException error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMoreView.setVisibility(View.GONE);
                if (error != null && error.getServerAction() == 4122) {
                    if (error.getServerReasonCode() == 304) {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void showProductList(final ArrayList<ProductWrapper> productWrapperList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMoreView.setVisibility(View.GONE);
                // The last wrapper is assumed to carry a product DTO.
                if(productWrapperList!=null && productWrapperList.size()>0) {
                    lastProductId = productWrapperList.get(productWrapperList.size() - 1).getProductDto().getProductId();
                }
            }
        });
    }

    /**
     * Merges the fetched data into the existing ShopInfo, then refreshes the title and header on
     * the main thread. It is ignored if no ShopInfo is held.
     */
    @Override
    public void showStoreDetails(final ShopInfo shop) {
        if (shopInfo != null) {
            shopInfo.update(shop);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(shopInfo.getName());
                    headerPresenter.updateStoreDetails(shopInfo);
                }
            });
        }
    }
}
