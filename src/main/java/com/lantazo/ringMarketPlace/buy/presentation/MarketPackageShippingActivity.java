package com.lantazo.ringMarketPlace.buy.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.OrderSummary;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.shipping.PackageShippingRepoImpl;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.shipping.model.ShippingCharges;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.adapter.CartListAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checkout for a list of cart items: the items under their shop headers, the delivery address and
 * the totals. Placing the order asks BuyPresenter for an order id and then opens
 * MarketPaymentActivity for it. Items opened with addressForStore are wish-list gifts that are
 * already paid for, so they are only requested for delivery to the chosen address.
 */
public class MarketPackageShippingActivity extends LocalizedActivity implements View.OnClickListener, ShippingView {

    /**
     * Extra key under which a ShippingAddress travels between the address screens and this one.
     */
    public static String addressDtoExtra = "extra_shipping_address_dto";
    /**
     * The items are ordered and then paid.
     */
    public static int defaultAddressFor = 0;
    /**
     * The items are wish-list gifts held by the store; their delivery is requested without payment.
     */
    public static int addressForStore = 1;

    private static String TAG = "MarketPackageShippingActivity";
    private static String EXTRA_FROM_CART = "extra_from_cart";
    private static String EXTRA_ITEMS = "extra_cart_items";
    private static String EXTRA_SHIPPING_METHOD = "extra_shipping_method";
    private static String EXTRA_ADDRESS_FOR = "extra_address_for";
    private static final int REQUEST_CODE_ADDRESS = 1103;

    // 4142 order id, 4162 wish-list product delivery, 4126 cart quantity update, 4175 shipping charges
    private int[] actionIds = {4142, 4162, 4126, 4175};

    private boolean fromCart;
    /**
     * 1 is flat rate; any other value is free shipping (MarketUtils.prepareInstantBuyJsonObject).
     */
    private int shippingMethod;
    private int addressFor;
    private ArrayList<CartItem> items;
    private ShippingAddress shippingAddress;
    /**
     * Charges by region name ("dhaka", "others", "ring") from the 4175 reply.
     */
    private HashMap<String, Integer> chargesByRegion = new HashMap<>();
    /**
     * Set once the order id (or the gift delivery) is confirmed, so that later sequence parts of
     * the same reply do not open the payment screen again.
     */
    private boolean orderDone = false;

    private BuyPresenter presenter;
    private CartListAdapter adapter;
    private TextView contactNameText;
    private TextView addressText;
    private TextView subTotalText;
    private TextView shippingChargeText;
    private TextView totalPriceText;
    private Button placeOrderButton;
    private ProgressBar progressBar;

    /**
     * Offline, only a toast is shown and nothing starts. shippingMethod is sent with the order as
     * the shipment method; addressFor is defaultAddressFor or addressForStore.
     */
    public static void startActivity(Activity activity, boolean fromCart, ArrayList<CartItem> items, int shippingMethod, int addressFor) {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, MarketPackageShippingActivity.class);
            intent.putExtra(EXTRA_FROM_CART, fromCart);
            intent.putExtra(EXTRA_ITEMS, items != null ? items : new ArrayList<CartItem>());
            intent.putExtra(EXTRA_SHIPPING_METHOD, shippingMethod);
            intent.putExtra(EXTRA_ADDRESS_FOR, addressFor);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_package_shipping_activity);
        readIntentExtras();
        setupActionBar();
        bindViews();
        presenter = new BuyPresenter(this, new PackageShippingRepoImpl(actionIds));
        showAddress();
        updateTotals();
        presenter.getShippingCharges();
    }

    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        Intent intent = getIntent();
        fromCart = intent.getBooleanExtra(EXTRA_FROM_CART, false);
        shippingMethod = intent.getIntExtra(EXTRA_SHIPPING_METHOD, 0);
        addressFor = intent.getIntExtra(EXTRA_ADDRESS_FOR, defaultAddressFor);
        items = (ArrayList<CartItem>) intent.getSerializableExtra(EXTRA_ITEMS);
        if (items == null) {
            items = new ArrayList<>();
        }
        if (intent.hasExtra(addressDtoExtra)) {
            shippingAddress = (ShippingAddress) intent.getSerializableExtra(addressDtoExtra);
        }
    }

    private void setupActionBar() {
        ImageView backButton = findViewById(R.id.actionbar_back_selection_img);
        backButton.setOnClickListener(this);
        findViewById(R.id.action_bar_search_img).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.set_delivery_address);
    }

    private void bindViews() {
        contactNameText = findViewById(R.id.shipping_contact_name);
        addressText = findViewById(R.id.shipping_address_text);
        subTotalText = findViewById(R.id.sub_total_price);
        shippingChargeText = findViewById(R.id.shipping_charge_price);
        totalPriceText = findViewById(R.id.cart_total_price);
        placeOrderButton = findViewById(R.id.place_order_btn);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.change_address_btn).setOnClickListener(this);
        findViewById(R.id.shipping_address_holder).setOnClickListener(this);
        placeOrderButton.setOnClickListener(this);

        // No checkboxes here: every item is bought. Quantity changes of cart items are saved to
        // the cart first (4126); those of other items are applied at once.
        adapter = new CartListAdapter(items, this, false, this, fromCart);
        RecyclerView recyclerView = findViewById(R.id.shipping_item_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void showAddress() {
        if (shippingAddress == null) {
            contactNameText.setText(R.string.set_delivery_address);
            addressText.setText("");
            return;
        }
        String contact = shippingAddress.getContactName() != null ? shippingAddress.getContactName() : "";
        if (!TextUtils.isEmpty(shippingAddress.getMobile())) {
            contact += " (" + (shippingAddress.getDialingCode() != null ? shippingAddress.getDialingCode() : "") + shippingAddress.getMobile() + ")";
        }
        contactNameText.setText(contact);
        StringBuilder line = new StringBuilder();
        for (String part : new String[]{shippingAddress.getApartment(), shippingAddress.getStreet(), shippingAddress.getCity(),
                shippingAddress.getPostCode(), shippingAddress.getCountry()}) {
            if (!TextUtils.isEmpty(part)) {
                if (line.length() > 0) {
                    line.append(", ");
                }
                line.append(part);
            }
        }
        addressText.setText(line.toString());
    }

    /**
     * Free shipping costs nothing. Flat rate uses the 4175 charge of the address's region: "dhaka"
     * for a Dhaka city, "others" otherwise (0 until the charges arrive).
     */
    private double currentShippingCharge() {
        if (shippingMethod != 1 || shippingAddress == null) {
            return 0;
        }
        Integer charge = chargesByRegion.get(deliveryRegion(shippingAddress));
        return charge != null ? charge : 0;
    }

    private String deliveryRegion(ShippingAddress address) {
        return "dhaka".equalsIgnoreCase(address.getCity() != null ? address.getCity().trim() : "") ? "dhaka" : "others";
    }

    private void updateTotals() {
        adapter.setSetShippingCharge(currentShippingCharge());
        subTotalText.setText(adapter.getSubTotalPrice());
        shippingChargeText.setText(adapter.getFormatedShippingPrice());
        totalPriceText.setText(adapter.getPrice());
        placeOrderButton.setEnabled(progressBar.getVisibility() != View.VISIBLE && adapter.getCartItemList().size() > 0);
    }

    private double totalAmount() {
        double total = currentShippingCharge();
        for (CartItem each : adapter.getCartItemList()) {
            total += each.getNewPrice() * each.getQuantity();
        }
        return total;
    }

    private void placeOrder() {
        if (shippingAddress == null) {
            Toast.makeText(this, getString(R.string.set_delivery_address), Toast.LENGTH_SHORT).show();
            MarketShippingAddressActivity.startActivity(this, REQUEST_CODE_ADDRESS, null);
            return;
        }
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The order body reads the method, region and charge from the address object.
        shippingAddress.setShippingMethod(shippingMethod == 1 ? "flatrate" : "freeshipping");
        shippingAddress.setDeliveryRegion(deliveryRegion(shippingAddress));
        shippingAddress.setShipppingCharge(currentShippingCharge());

        long userTableId = UserHelper.getInstance(App.getContext()).getUserTableId();
        ArrayList<CartItem> products = adapter.getCartItemList();
        setProgress(true);
        if (addressFor == addressForStore) {
            presenter.getProductFromWishList(products, userTableId, shippingAddress, shippingMethod);
        } else {
            // Cart orders also name the cart item ids, so the server can take them out of the cart.
            presenter.getOrderId(userTableId, fromCart ? adapter.getSelectedItemIds() : null, shippingAddress, shippingMethod, products);
        }
    }

    private void setProgress(boolean active) {
        progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
        placeOrderButton.setEnabled(!active);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.actionbar_back_selection_img) {
            finish();
        } else if (id == R.id.change_address_btn || id == R.id.shipping_address_holder) {
            MarketShippingAddressActivity.startActivity(this, REQUEST_CODE_ADDRESS, shippingAddress);
        } else if (id == R.id.place_order_btn) {
            placeOrder();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK && data != null && data.hasExtra(addressDtoExtra)) {
            shippingAddress = (ShippingAddress) data.getSerializableExtra(addressDtoExtra);
            showAddress();
            updateTotals();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onReceivedShippingAddress(final ShippingAddress address) {
        if (address == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shippingAddress = address;
                showAddress();
                updateTotals();
            }
        });
    }

    @Override
    public void onReceivedStoreAddress(ShippingAddress storeAddress) {
        onReceivedShippingAddress(storeAddress);
    }

    @Override
    public void onReceivedShippingCharges(final ShippingCharges shippingCharges) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chargesByRegion.put(shippingCharges.getName(), shippingCharges.getCharges());
                updateTotals();
            }
        });
    }

    @Override
    public void onOrderIdReceived(final boolean success, final String orderId, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgress(false);
                if (orderDone) {
                    return;
                }
                if (success && !TextUtils.isEmpty(orderId)) {
                    orderDone = true;
                    OrderSummary summary = new OrderSummary();
                    summary.setOrderId(orderId);
                    summary.setAmount((float) totalAmount());
                    MarketPaymentActivity.startActivity(MarketPackageShippingActivity.this, summary);
                    finish();
                } else if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(MarketPackageShippingActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onGetProductReceived(final boolean success, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgress(false);
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(MarketPackageShippingActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                if (success && !orderDone) {
                    orderDone = true;
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    public void notifyShippingItem(final int productId, final CartItem cartItem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0 comes from a change already applied in the adapter; only the totals change.
                if (productId != 0) {
                    adapter.notifySingleItem(productId, cartItem);
                }
                updateTotals();
            }
        });
    }

    @Override
    public void updateShippingItem(CartItem cartItem) {
        presenter.updateShippingItem(cartItem);
    }

    @Override
    public void showErrorMessage(final MarketException exception) {
        ShareHelper.errorLog(TAG, "error " + exception.getServerAction() + " rc " + exception.getServerReasonCode());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgress(false);
                if (!TextUtils.isEmpty(exception.getErrorMessage())) {
                    Toast.makeText(MarketPackageShippingActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
