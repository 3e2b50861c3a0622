/*
 * Runs a product search screen that starts with a query and a shop or brand id taken from its
 * launch intent. onCreate reads these first, so the search box is filled with the query and the
 * ProductListFragment's first request carries both values. Submitting a non-empty query stores it,
 * rebuilds the request and tells the existing fragment to reload. Use start to launch it, because
 * it writes the same intent keys this class reads.
 */
package com.lantazo.ringMarketPlace.search.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.presentation.CategoryWiseMarketHomeActivity;
import com.lantazo.ringMarketPlace.presentation.ProductListFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;

public class MarketProductSearchActivity extends LocalizedActivity
{
    private ProductListFragment  productListFragment;
    /**
     * Starts empty, is replaced by the intent's query, and is then updated by each non-empty
     * submit.
     */
    private String  searchText = "";
    /**
     * Stays 0 when the intent has no shop id extra.
     */
    private long shopOrBrandId;

    private SearchView searchView;

    private void showProductList()
    {
        productListFragment = ProductListFragment.newInstance();
        Bundle bundle = new Bundle();
        // for initial Request
        ProductListRequest request = buildSearchRequest();
        // The fragment reads its first request from its arguments under this key.
        bundle.putSerializable("i_v_obj", request);
        productListFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        tx.replace(R.id.productList_holder, productListFragment);
        // Allows the commit even after the activity has saved its state; in that case the change
        // may not be restored.
        tx.commitAllowingStateLoss();
    }

    private void onSearchSubmitted(String search)
    {
        // An empty submit leaves the previous query and its results in place.
        if (!TextUtils.isEmpty(search))
        {
            searchText = search;
            // Null only before showProductList has run in onCreate.
            if (productListFragment != null)
            {
                productListFragment.reloadWithProperData(buildSearchRequest());
            }
        }
    }

    private void readIntentExtras()
    {
        // The key is this class's name, matching what start writes.
        searchText = getIntent().getStringExtra(MarketProductSearchActivity.class.getName());
        try
        {
            if (getIntent().hasExtra(CategoryWiseMarketHomeActivity.EXTRA_SHOP_ID))
            {
                shopOrBrandId = getIntent().getLongExtra(CategoryWiseMarketHomeActivity.EXTRA_SHOP_ID, 0);
            }
        }
        catch (Exception ex)
        {
        }
    }

    private void setupSearchView()
    {
        EditText editBox = (EditText) searchView.findViewById(com.facebook.R.id.search_src_text);
        // Opens the SearchView as an editable field instead of a collapsed icon.
        searchView.onActionViewExpanded();
        ImageView  searchBtn = (ImageView) searchView.findViewById(com.facebook.R.id.search_button);
        ImageView closeBtn = (ImageView) searchView.findViewById(com.facebook.R.id.search_close_btn);
        searchBtn.setVisibility(View.GONE);
        editBox.setText(searchText);
        // Puts the cursor after the prefilled query.
        editBox.setSelection(searchText.length());
        editBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeBtn.setVisibility(View.VISIBLE);
                editBox.setCursorVisible(true);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                onSearchSubmitted(query);
                // Returning false lets SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text does not reload the list; only a submit does.
                editBox.setText("");
                editBox.setCursorVisible(false);
                AppUtils.hideKeyboardFromWindow(MarketProductSearchActivity.this,searchView);
            }
        });
    }

    private void initViews()
    {
        searchView = (SearchView) findViewById(R.id.search_view);
        setupSearchView();
        findViewById(R.id.product_all_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    private ProductListRequest buildSearchRequest()
    {
        ProductListRequest request = new ProductListRequest();
        request.setSearchedItem(searchText);
        request.setAction(4145);
        request.setShopOrBrandId(shopOrBrandId);
        return request;
    }

    public static void start(AppCompatActivity activity, String searchText, long shopOrBrandId){
        Intent intent = new Intent(activity, MarketProductSearchActivity.class);
        intent.putExtra(MarketProductSearchActivity.class.getName(), searchText);
        intent.putExtra(CategoryWiseMarketHomeActivity.EXTRA_SHOP_ID, shopOrBrandId);
        ActivityHelper.startAnim(activity, intent, 0,ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_search_main_layout);
        // Extras must be read first, because setupSearchView uses searchText and showProductList
        // builds its request from both values.
        readIntentExtras();
        initViews();
        showProductList();
    }
}
