/*
 * Shows a product list screen for one marketplace navigation item. The static launcher checks
 * connectivity first. If online, it puts the item into the intent and starts this screen for a
 * result; if offline, it only shows a no-internet toast. onCreate reads the item back, sets the
 * action-bar title from it, and adds a product list fragment whose arguments carry a request built
 * from the item's server action. The item must be loaded before the views and the fragment are set
 * up, since both read it.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.ringMarketPlace.barcode.MarketNavigationItem;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

public class ProductListActivity extends LocalizedActivity implements View.OnClickListener {
    /**
     * Passed to startActivityForResult, so the calling activity can tell this screen's result
     * apart in onActivityResult.
     */
    public static int REQUEST_CODE = 5;
    private ImageView searchButton, backButton;
    private TextView titleView;
    private Intent intent;
    /**
     * startActivity stores the navigation item under this key, and loadProductInfo reads it back
     * under the same key.
     */
    public static String EXTRA_KEY = "top_n_dto";
    private MarketNavigationItem productInfo;

    /**
     * productInfo stays null when the extra is absent, as happens when startActivity received a
     * null item. The title and the request action are then skipped.
     */
    private void loadProductInfo() {
        if (intent == null) {
            intent = getIntent();
        }
        if (intent.hasExtra(EXTRA_KEY)) {
            productInfo = (MarketNavigationItem) intent.getSerializableExtra(EXTRA_KEY);
        }
    }

    /**
     * The request carries only productInfo's server action, and no action when productInfo is
     * null.
     */
    private void showFragment(@NonNull Fragment fragment) {
        Bundle bundle = new Bundle();
        ProductListRequest productListRequest = new ProductListRequest();
        if (productInfo != null) {
            productListRequest.setAction(productInfo.getServerAction());
        }
        bundle.putSerializable("i_v_obj", productListRequest);
        fragment.setArguments(bundle);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(R.id.content_frame,
                fragment);
        tx.commit();
    }

    private void setupViews() {
        backButton = findViewById(R.id.actionbar_back_selection_img);
        backButton.setOnClickListener(this);
        searchButton = findViewById(R.id.action_bar_search_img);
        searchButton.setOnClickListener(this);
        searchButton.setVisibility(View.GONE);
        titleView = findViewById(R.id.actionbar_title);
        if (productInfo != null) {
            titleView.setText(productInfo.getTitle());
        }
    }

    public static void startActivity(Activity activity, MarketNavigationItem item) {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, ProductListActivity.class);
            if (item != null) {
                intent.putExtra(EXTRA_KEY, item);
            }
            // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
            // second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button acts. Every other id, including the hidden search button, falls
        // through to default and does nothing.
        switch (v.getId()) {
            case R.id.actionbar_back_selection_img:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_place_product_list_activity);
        loadProductInfo();
        setupViews();
        showFragment(ProductListFragment.newInstance());
    }
}
