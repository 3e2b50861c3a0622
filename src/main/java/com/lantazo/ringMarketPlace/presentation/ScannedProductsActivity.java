/*
 * Collects a list of scanned products before the buyer step. The first product arrives in the
 * launching intent, and each later one comes back through onActivityResult; both are added to
 * ScannedProductAdapter. From here the user can scan more in AGENT_PRODUCTS mode, skip straight to
 * BuyerProductDetailsActivity with the collected list, or scan the buyer with the list carried
 * along. A successful result for MarketUtils.defaultRequestCode closes this screen.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.presentation.adapters.ScannedProductAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import app.messages.Packet;

public class ScannedProductsActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private ImageView backButton;
    private TextView titleView;
    private ConstraintLayout addMoreLayout;
    /**
     * Key for a single ProductDto, used both in the launch intent and in result data that comes
     * back with request code 1001.
     */
    public static String EXTRA_KEY = "product_info";
    private RecyclerView recyclerView;
    private ScannedProductAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView skipButton, buyerButton;

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.scanned_products));
    }

    private void setupList() {
        addMoreLayout = findViewById(R.id.add_more_products);
        skipButton = findViewById(R.id.skip_scan);
        buyerButton = findViewById(R.id.scan_buyer);
        recyclerView = findViewById(R.id.scanned_list_recycler);
        adapter = new ScannedProductAdapter(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        addMoreLayout.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        buyerButton.setOnClickListener(this);
        // A launch without the extra yields null, and the list simply starts empty.
        ProductDto dto = (ProductDto) getIntent().getSerializableExtra(EXTRA_KEY);
        if (dto != null) {
            adapter.addProduct(dto);
        }
    }

    public static void startActivity(Activity activity, ProductDto dto) {
        Intent intent = new Intent(activity, ScannedProductsActivity.class);
        intent.putExtra(EXTRA_KEY, dto);
        // Starts through ActivityHelper with request code 0 and a right-to-left transition.
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                ProductDto productDto = (ProductDto) data.getSerializableExtra(ScannedProductsActivity.EXTRA_KEY);
                if (productDto != null) {
                    adapter.addProduct(productDto);
                }
            } else if (requestCode == MarketUtils.defaultRequestCode) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.add_more_products:
                // Scanning more products uses the AGENT_PRODUCTS mode with the flag set to true.
                BarcodeScanningActivity.start(this, ProductScreenType.AGENT_PRODUCTS, true);
                break;
            case R.id.skip_scan:
                // Skipping hands the current list to the details screen with no buyer and closes
                // this screen, so back does not return here.
                BuyerProductDetailsActivity.startActivity(this, adapter.getProductList(), null);
                finish();
                break;
            case R.id.scan_buyer:
                // Unlike skip, this keeps the screen open while passing the current list to the
                // BUYER scan.
                BarcodeScanningActivity.start(this, ProductScreenType.BUYER, adapter.getProductList());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_products);
        setupActionBar();
        setupList();
    }

    @Override
    public void onLocalDataReceived(int action, Object obj) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {

    }
}
