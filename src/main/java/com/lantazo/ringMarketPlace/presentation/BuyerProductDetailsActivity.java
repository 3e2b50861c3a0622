/*
 * Shows a buyer's profile and a list of scanned products, both taken from the launching intent,
 * and lets an agent confirm the order or back out. Confirming sends the product IDs and the
 * buyer's user table id through MarketplacePackets. The screen listens for packet action 4144 from
 * creation until destruction; when that packet arrives it shows the server message and closes.
 * Cancel and the action-bar back button simply finish.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.presentation.adapters.ScannedProductAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;

import app.messages.Packet;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuyerProductDetailsActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    private TextView titleView;
    private ImageView backButton;

    private ProfileImageView profileImageView;
    private TextView nameView;
    private TextView ringIdView;
    private TextView cancelButton;
    private TextView confirmButton;

    private ScannedProductAdapter productAdapter;
    private RecyclerView productList;
    private RecyclerView.LayoutManager layoutManager;

    private ConstraintLayout buyerInfoLayout;

    private ArrayList<ProductDto> products;
    private Profile buyerProfile;
    /**
     * Logging tag used when handling an incoming packet fails.
     */
    private String TAG = BuyerProductDetailsActivity.class.getName();
    public static String EXTRA_PRODUCT_LIST = "product_list";
    public static String EXTRA_BUYER_INFO = "buyer_info";

    /**
     * The only action this screen listens for. The same array is passed to both add and remove so
     * the listener is detached on destroy.
     */
    private int[] actions = {
            4144
    };

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(getString(R.string.product_buyer_details));
    }

    /**
     * Must run after setContentView. The adapter is only filled when the product extra is present.
     * The buyer section becomes visible only when a profile was passed, and the ring-ID line is
     * set only when the formatted identity is non-null.
     */
    private void initViews() {
        buyerInfoLayout = findViewById(R.id.buyer_info_layout);
        profileImageView = findViewById(R.id.profileImage);
        nameView = findViewById(R.id.profile_full_name);
        ringIdView = findViewById(R.id.ring_id);
        cancelButton = findViewById(R.id.cancel_btn);
        confirmButton = findViewById(R.id.confirm_btn);
        productList = findViewById(R.id.scanned_list_recycler);
        productAdapter = new ScannedProductAdapter(false);
        layoutManager = new LinearLayoutManager(this);
        productList.setAdapter(productAdapter);
        productList.setLayoutManager(layoutManager);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        products = (ArrayList<ProductDto>) getIntent().getSerializableExtra(EXTRA_PRODUCT_LIST);
        if (products != null) {
            productAdapter.addProducts(products);
        }

        buyerProfile = (Profile) getIntent().getSerializableExtra(EXTRA_BUYER_INFO);
        if (buyerProfile != null) {
            buyerInfoLayout.setVisibility(View.VISIBLE);
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), profileImageView,
                    buyerProfile.getImagePath(), buyerProfile.getFullName(), buyerProfile.getProfileColor(), buyerProfile.getUpdateTime());
            String ringId = Profile.getNonProfileFormatedUid(buyerProfile.getUserIdentity());
            nameView.setText(buyerProfile.getFullName());
            if (ringId != null) {
                ringIdView.setText(getString(R.string.profileIDWithRingId, ringId));
            }
        }
    }

    /**
     * Request code 0 is passed to the launch helper, and the list and profile travel as
     * serializable extras.
     */
    public static void startActivity(Activity context, ArrayList<ProductDto> productList, Profile buyerInfo) {
        Intent intent = new Intent(context, BuyerProductDetailsActivity.class);
        intent.putExtra(EXTRA_PRODUCT_LIST, productList);
        intent.putExtra(EXTRA_BUYER_INFO, buyerInfo);
        ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onClick(View v) {
        // The back icon and the cancel button share the same path and simply close the screen.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.confirm_btn:
                ArrayList<String> productIdList = new ArrayList<>();
                // A null product list is treated as empty, which leads to the no-product toast
                // instead of a send.
                for (ProductDto product : products != null ? products : new ArrayList<ProductDto>()) {
                    productIdList.add(product.getProductId());
                }
                if (productIdList.size() > 0) {
                    // Sends 0 as the buyer id when no profile was passed. The screen stays open
                    // until the 4144 reply arrives.
                    MarketplacePackets.agentOrderTracking(buyerProfile == null ? 0L : buyerProfile.getUserTableId(), productIdList);
                } else {
                    Toast.makeText(BuyerProductDetailsActivity.this, R.string.no_product_buy, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_product_details);
        // Registered before the views are built and removed in onDestroy, so replies are received
        // for the whole life of the screen.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        setupActionBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);

    }

    @Override
    public void onLocalDataReceived(int which, Object obj) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject jsonObject = packet.getJsonObject();
        if (packet.getAction() == 4144) {
            try {
                // optString does not throw when the "mg" key is missing.
                String message = jsonObject.optString("mg");

                // Packet callbacks may run off the UI thread, so the toast and finish are posted
                // to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BuyerProductDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        }
    }
}
