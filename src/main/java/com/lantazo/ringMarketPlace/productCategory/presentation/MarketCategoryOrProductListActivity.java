/*
 * Opened through start with a category and an optional basket id or shop id passed as intent
 * extras. onCreate reads these back, titles the toolbar with the category name, and then fills the
 * holder. A category that has further levels gets a SubCategoryView, and any other category gets a
 * ProductListFragment driven by a ProductListRequest. loadExtras must run before setupViews and
 * loadContent because both of them read category.
 */
package com.lantazo.ringMarketPlace.productCategory.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.presentation.ProductListFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class MarketCategoryOrProductListActivity extends LocalizedActivity {
    private CategoryItem category;
    private LinearLayout categoryHolder;
    private String basketId;
    /**
     * -1 means no shop. start omits the extra in that case, and loadExtras uses the same value as
     * its default.
     */
    private long shopId;

    private void loadExtras() {
        // A category must be passed, since the title and the content both dereference it.
        category = (CategoryItem) getIntent().getSerializableExtra(CategoryItem.class.getName());
        basketId = getIntent().getStringExtra("basketId");
        shopId = getIntent().getLongExtra("shopId", -1);
    }

    private void addFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        ProductListRequest request = new ProductListRequest();
        // The basket id takes precedence over the shop id. With a basket, the action changes and
        // the basket id is set. Otherwise a shop id is set if present. With neither, only the
        // default action and the category id are sent.
        int action = 4122;
        if (!TextUtils.isEmpty(basketId)) {
            action = 4151;
            request.setBasketId(basketId);
        } else if (shopId != -1) {
            request.setShopOrBrandId(shopId);
        }
        request.setAction(action);
        request.setCategoryId(category.getId());
        bundle.putSerializable("i_v_obj", request);
        // Arguments are attached before the transaction adds the fragment.
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.category_or_product_holder, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Extras are added only when present, so loadExtras falls back to null for the basket id and
     * -1 for the shop id.
     */
    public static void start(Activity activity, CategoryItem item, String basketId, long shopId) {
        Intent intent = new Intent(activity, MarketCategoryOrProductListActivity.class);
        intent.putExtra(CategoryItem.class.getName(), item);
        if (!TextUtils.isEmpty(basketId)) {
            intent.putExtra("basketId", basketId);
        }
        if (shopId != -1) {
            intent.putExtra("shopId", shopId);
        }
        activity.startActivity(intent);
    }

    private void setupViews() {
        categoryHolder = findViewById(R.id.category_or_product_holder);
        ImageView btBack = findViewById(R.id.toolbar_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tool_bar_title);
        tvTitle.setText(category.getName());
    }

    private void loadContent() {
        if (category.isHasNext()) {
            CategoryPresenter.CategoryRequest request = new CategoryPresenter.CategoryRequest();
            // Basket and shop values are passed even when absent, as null and -1.
            request.setBasketId(basketId);
            request.setShopId(shopId);
            request.setCatId(category.getId());

            // The new view attaches itself to the holder in its constructor, so no reference is
            // kept here.
            new SubCategoryView(this, categoryHolder, request);
        } else if (getSupportFragmentManager().findFragmentById(R.id.category_or_product_holder) == null) {
            // After a recreation the restored product list stays and no second one is added.
            ProductListFragment fragment = ProductListFragment.newInstance();
            addFragment(fragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that setupViews can find the toolbar views.
        setContentView(R.layout.category_or_product_list_activity_main);
        loadExtras();
        setupViews();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
