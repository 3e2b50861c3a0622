/*
 * Lets the user choose a quantity and, for configurable products, attribute options for the one
 * product passed in the intent. Depending on the activity-type extra, it then adds the product to
 * the cart, adds it to a wish list or goes to shipping for a direct purchase. onCreate reads the
 * intent, builds the views and adapter, and then creates the helpers: CartPresenter over
 * CartRepositoryImpl for cart, option and quantity calls, and MarketProductPresenter over
 * ProductRepositoryImpl and a BasketReceiver for details, baskets and wish lists. Results come
 * back through the callback methods, most of which post to the main thread to update the adapter,
 * the progress bar, product and cartItem. The call order matters: loadIntentData fills product and
 * activityType before initViews reads them, and initViews finds progressBar before initHelpers
 * shows it.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.buy.presentation.MarketPackageShippingActivity;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.CartItem;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductAttribute;
import com.lantazo.ringMarketPlace.barcode.ProductAttributesDto;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.cart.repository.CartRepositoryImpl;
import com.lantazo.ringMarketPlace.productDetail.adapter.BasketCallback;
import com.lantazo.ringMarketPlace.productDetail.adapter.MarketProductPresenter;
import com.lantazo.ringMarketPlace.basket.BasketManager;
import com.lantazo.ringMarketPlace.basket.BasketReceiver;
import com.lantazo.ringMarketPlace.basket.ProductRepository;
import com.lantazo.ringMarketPlace.basket.ProductRepositoryImpl;
import com.lantazo.ringMarketPlace.presentation.adapters.ProductDetailsAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductAddToCartActivity extends LocalizedActivity implements View.OnClickListener, ProductCallback, BasketCallback, ProductDetailsAdapter.OnProductSelectedListener {


    /**
     * The intent's product; callbacks later store its basket id and wish list id on it, and the
     * wish list branch reads the id from here.
     */
    private ProductDetailsDto product;
    /**
     * Set when Continue is pressed in wish-list mode before any wish list id is known;
     * onSuccessCreateWishList then adds the selected product and clears it.
     */
    private boolean pendingWishListAdd = false;
    /**
     * Starts at quantity 1 for the intent product and the user's table id; updateCartItem replaces
     * it with the item the presenter returns.
     */
    private CartItem cartItem;
    private ProgressBar progressBar;
    private int userId;
    /**
     * Add-to-cart is also the default when the intent has no type extra; any type other than 1 or
     * 3 takes the direct-purchase path in proceedWithProduct.
     */
    public static int TYPE_ADD_TO_CART = 1;
    public static int TYPE_BUY_NOW = 2;
    public static int TYPE_WISH_LIST = 3;
    public static String EXTRA_ACTIVITY_TYPE = "activity_type";
    private int activityType;
    private TextView continueButton;
    private CartPresenter cartManager;
    private CartRepositoryImpl productCartModel;
    private ProductRepository productDataSource;
    private BasketManager basketRepository;
    private MarketProductPresenter basketService;
    private RecyclerView productDetailsRecycler;
    private ProductDetailsAdapter productAdapter;
    private RecyclerView.LayoutManager layoutManager;
    // server actions handled by the cart and product repositories
    private int[] serverActionCodes = {4125, 4126, 4163, 4123};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_to_cart_single_item);
        if (userId == 0) {
            userId = AppUtils.ScreenInfo.getInstance(this).realWidth;
        }
        loadIntentData();
        initViews();
        initHelpers();

    }

    /**
     * The intent must carry a ProductDetailsDto under its class name, because its product id is
     * read right away.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            product = (ProductDetailsDto) intent.getSerializableExtra(ProductDetailsDto.class.getName());
            cartItem = new CartItem();
            cartItem.setProductId(product.getProductId());
            cartItem.setUtid(UserHelper.getInstance(ProductAddToCartActivity.this).getUserTableId());
            cartItem.setQuantity(1);
            activityType = intent.getIntExtra(EXTRA_ACTIVITY_TYPE, TYPE_ADD_TO_CART);
        }
    }

    // entries of the stock array have the form "reasonCode=message"
    private String getStockMessage(String id) {
        String[] stockMessages = getResources().getStringArray(R.array.product_stock_array);
        HashMap<String, String> stockMeesageMap = new HashMap<>();
        for (int i = 0; i < stockMessages.length; i++) {
            // Only the text before and after the first "=" is kept, so "12=Sold out" maps "12" to
            // "Sold out", and an entry without "=" is skipped.
            String splittedString[] = stockMessages[i].split("=");
            if (splittedString.length > 1) {
                stockMeesageMap.put(splittedString[0], splittedString[1]);
            }
        }
        // Returns an empty string when the code has no entry, and onError then falls back to the
        // server's own message.
        String message = "";
        if (!stockMeesageMap.isEmpty()) {
            if (!TextUtils.isEmpty(stockMeesageMap.get(id)))
                message = stockMeesageMap.get(id);
        }
        return message;
    }

    /**
     * Returns true only when the product is in stock and either the stock limit is 0 or below,
     * which counts as no limit, or the quantity is within it; with a limit of 5 and a quantity of
     * 6 it shows the limit dialog and returns false.
     */
    private boolean checkStock(ProductDetailsDto productDetails) {
        if (!productDetails.isInStcok()) {
            DialogUtils.showDialogWithSingleBtnNoTitle(this, getString(R.string.product_stock_over_msg), getResources().getString(R.string.ok), null, false);

        } else if (productDetails.getStockLimit() <= 0 || cartItem.getQuantity() <= productDetails.getStockLimit()) {
            return true;
        } else {
            DialogUtils.showDialogWithSingleBtnNoTitle(this, String.format(getString(R.string.product_stock_limit_over_msg), productDetails.getStockLimit()), getResources().getString(R.string.ok), null, false);

        }
        return false;
    }

    private void initHelpers() {
        productCartModel = new CartRepositoryImpl(serverActionCodes);
        cartManager = new CartPresenter(this, productCartModel);
        // Configurable products request their option list for every attribute id, and
        // showAttributeList receives the answer; with null options no request is made and no
        // spinner is shown.
        if (product.isConfigurable()) {
            ArrayList<Integer> attributeId = new ArrayList<>();
            if (product.getProductOptions() != null) {
                for (int i = 0; i < product.getProductOptions().size(); i++) {
                    attributeId.add(product.getProductOptions().get(i).getAttributeId());
                }
                cartManager.getOptionList(product.getProductId(), attributeId);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        productDataSource = new ProductRepositoryImpl(serverActionCodes);
        basketRepository = new BasketReceiver();
        basketService = new MarketProductPresenter(productDataSource, this);
        basketService.setBasketRepository(basketRepository);
        // In wish-list mode with no known wish list id, the user's baskets are fetched so that
        // userBasket can fill in the ids; the id sent is the default page's user table id, or 0
        // when no page exists.
        if (activityType == TYPE_WISH_LIST && TextUtils.isEmpty(product.getWishListId())) {
            long id = UserHelper.getInstance(this).getPageHelper().isAnyPageExist() ? UserHelper.getInstance(this).getPageHelper().getDefaultPage().getUserTableId() : 0;
            basketService.requestForUserBasket(id);
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        productDetailsRecycler = (RecyclerView) findViewById(R.id.product_details_recycler);
        continueButton = (TextView) findViewById(R.id.continue_btn);
        continueButton.setOnClickListener(this);
        if (activityType == TYPE_WISH_LIST)
            continueButton.setText(R.string.add_to_wish_list);
        productAdapter = new ProductDetailsAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        productDetailsRecycler.setAdapter(productAdapter);
        productDetailsRecycler.setLayoutManager(layoutManager);
        productAdapter.setViewClickListener(this);
        productAdapter.setSelectionChangeListener(this);
        // The adapter first shows the intent product; a selected variant's details are added later
        // through onSuccess.
        productAdapter.addProductDetail(product);

    }

    /**
     * Runs the stock check and then dispatches on activityType, so the same button adds to cart,
     * adds to a wish list or starts checkout.
     */
    private void proceedWithProduct(ProductDetailsDto productDetails) {
        if (checkStock(productDetails)) {
            if (activityType == TYPE_ADD_TO_CART) {
                // productDetails may be a selected variant rather than the intent product, so its
                // id replaces the one set in loadIntentData.
                cartItem.setProductId(productDetails.getProductId());
                cartManager.addToCart(cartItem);
                progressBar.setVisibility(View.VISIBLE);

            } else if (activityType == TYPE_WISH_LIST) {
                // The wish list id is checked on the intent product, because userBasket and
                // onSuccessCreateWishList store it there.
                if (TextUtils.isEmpty(product.getWishListId())) {
                    pendingWishListAdd = true;
                    requestForCreateWishList();
                } else {
                    basketService.addProductToWishList(UserHelper.getInstance(ProductAddToCartActivity.this).getPageHelper().getUserPageId(), productDetails.getProductId(), productDetails.getWishListId());
                }
            } else {
                // The direct-purchase path builds a one-item list of the cart-model CartItem and
                // hands it to the shipping screen instead of calling the cart server.
                com.lantazo.ringMarketPlace.cart.model.CartItem marketShoppingCartEntity = new com.lantazo.ringMarketPlace.cart.model.CartItem();
                marketShoppingCartEntity.setProductName(productDetails.getProductName());
                marketShoppingCartEntity.setQuantity(cartItem.getQuantity());
                marketShoppingCartEntity.setProductId(productDetails.getProductId());
                marketShoppingCartEntity.setShopId(productDetails.getShopInfo().getId());
                marketShoppingCartEntity.setShopName(productDetails.getShopInfo().getName());
                marketShoppingCartEntity.setDiscount(productDetails.getDiscount());
                marketShoppingCartEntity.setDiscountUnit(productDetails.getDiscountUnit().getValue());
                marketShoppingCartEntity.setOldPrice(productDetails.getOldPrice());
                marketShoppingCartEntity.setCurrency(productDetails.getCurrency());
                marketShoppingCartEntity.setSellerId(productDetails.getSellerId());
                marketShoppingCartEntity.setItemId(productDetails.getItemId());
                String productImage = productAdapter.getSelectedProductImage();
                // The adapter's selected variant image is preferred; without one, the intent
                // product's image is used.
                if (TextUtils.isEmpty(productImage)) {
                    marketShoppingCartEntity.setImgUrl(product.getImageUrlWithoutPrefix());

                } else {
                    marketShoppingCartEntity.setImgUrl(productImage);
                }
                marketShoppingCartEntity.setAttributes(productDetails.getAttributes());
                ArrayList<com.lantazo.ringMarketPlace.cart.model.CartItem> list = new ArrayList<>();
                list.add(marketShoppingCartEntity);
                MarketPackageShippingActivity.startActivity(this, false, list, 0, MarketPackageShippingActivity.defaultAddressFor);
            }
        }
    }

    /**
     * Edits the quantity locally without a server call: unparsable input or 0 keeps the old value,
     * the same value does nothing, and any other value updates cartItem and the adapter.
     */
    private void showQuantityDialog() {

        DialogUtils.showDialogWithInputAndSingleBtn(this,
                                                    "Enter Quantity",
                                                    "Please input quantity",
                                                    cartItem.getQuantity() + "",
                                                    InputType.TYPE_CLASS_NUMBER,
                                                    getResources().getString(R.string.Ok),
                                                    new DialogUtils.InputListener() {
                                                        @Override
                                                        public void onInputSubmitted(String input) {
                                                            int value = 0;
                                                            try {
                                                                value = Integer.parseInt(input);
                                                            } catch (Exception e) {
                                                                // invalid input leaves the quantity unchanged
                                                            }
                                                            if (value != 0 && value != cartItem.getQuantity()) {
                                                                cartItem.setQuantity(value);
                                                                productAdapter.updateCartCount(value);
                                                            }
                                                        }
                                                    }, true
        );
    }

    private void changeQuantity(boolean add) {
        // The presenter changes the count, and its result comes back through updateCartItem.
        cartManager.updateCount(cartItem, add, false);
    }

    /**
     * Creates a wish list of basket type 1 named after the default page's first name; with no user
     * page id nothing is sent and pendingWishListAdd stays set.
     */
    private void requestForCreateWishList() {
        MarketCelebrityBasket marketCelebrityBasket = new MarketCelebrityBasket();
        marketCelebrityBasket.setCreateTime(System.currentTimeMillis());
        if (UserHelper.getInstance(this).getPageHelper().getUserPageId() > 0) {
            Profile profile = UserHelper.getInstance(this).getPageHelper().getDefaultPage();
            marketCelebrityBasket.setUtId(profile.getUserTableId());
            marketCelebrityBasket.setName(profile.getFirstName() + "'s Wish List");
            marketCelebrityBasket.setUserType(profile.getProfileType());
            marketCelebrityBasket.setImgUrl(profile.getImagePathWithOutPrefix());
            marketCelebrityBasket.setBasketType(1);
            basketService.createWishList(marketCelebrityBasket);
        }
    }

    /**
     * The confirmation dialog's button closes this screen.
     */
    private void showDialog() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductAddToCartActivity.this.finish();
            }
        };

        DialogUtils.showDialogWithSingleBtnNoTitle(this, getResources().getString(R.string.added_to_cart), getResources().getString(R.string.ok), clickListener, true);
    }

    public static void start(Context context, ProductDetailsDto productDetailsDto, int type) {
        Intent intent = new Intent(context, ProductAddToCartActivity.class);
        intent.putExtra(ProductDetailsDto.class.getName(), productDetailsDto);
        intent.putExtra(EXTRA_ACTIVITY_TYPE, type);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.continue_btn:
                // A non-configurable product is used as is; a configurable one needs all options
                // selected, no details fetch in progress and a resolved variant, checked in that
                // order, and each failure shows a message and stops.
                if (!product.isConfigurable()) {
                    proceedWithProduct(product);

                } else {
                    ProductDetailsDto productDetails = productAdapter.getSelectedProductDetails();
                    if (!productAdapter.isAllOptionSelected()) {
                        DialogUtils.showDialogWithSingleBtn(this, null, getString(R.string.select_all_attribute_options_msg), getString(R.string.ok), null, true);
                        return;
                    }
                    if (productAdapter.isDataLoading()) {
                        Toast.makeText(this, getString(R.string.data_fetching), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (productDetails == null) {
                        Toast.makeText(this, getString(R.string.product_options_not_available_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    proceedWithProduct(productDetails);


                }

                break;
            case R.id.item_count_minus:
                changeQuantity(false);
                break;
            case R.id.item_count_plus:
                changeQuantity(true);
                break;
            case R.id.item_count:
                showQuantityDialog();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cart presenter when the screen goes away.
        cartManager.dispose();
    }

    @Override
    public void onError(final MarketException error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                if (error != null) {
                    // Only server actions 4125 and 4126 produce a toast, using the local stock
                    // message for the reason code if there is one; any other error only hides the
                    // progress bar.
                    if (error.getServerAction() == 4125 || error.getServerAction() == 4126) {
                        String message = getStockMessage(error.getServerReasonCode() + "");
                        message = TextUtils.isEmpty(message) ? error.getErrorMessage() : message;
                        Toast.makeText(ProductAddToCartActivity.this, message, Toast.LENGTH_SHORT).show();

                    }

                }
            }
        });
    }

    @Override
    public void onSuccess(final ProductDetailsDto productDetails) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                productAdapter.addProductDetail(productDetails);
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onProductSelected(String productId) {
        // Clearing the selected details and marking the adapter as loading blocks Continue until
        // onSuccess(ProductDetailsDto) delivers the variant.
        progressBar.setVisibility(View.VISIBLE);
        productAdapter.setDataLoading(true);
        productAdapter.setSelectedProductDetails(null);
        // Uses the same id rule as initHelpers: the default page's user table id, or 0 when no
        // page exists.
        long id = UserHelper.getInstance(this).getPageHelper().isAnyPageExist() ? UserHelper.getInstance(this).getPageHelper().getDefaultPage().getUserTableId() : 0;
        basketService.requestForDetails(productId, id, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                // Shows the added-to-cart dialog, whose button finishes the activity.
                showDialog();
            }
        });

    }

    @Override
    public void onSuccessAddProduct(String cartItemId, int quantity, String sellerId) {
        finish();
    }

    @Override
    public void onSuccessCreateWishList(final MarketCelebrityBasket marketCelebrityBasket) {
        // The new wish list is also stored in the shared MarketUtils field; the product update is
        // posted to the main thread, but the pending add below takes the id straight from the
        // callback argument.
        MarketUtils.pendingProfile = marketCelebrityBasket;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                product.setWishListId(marketCelebrityBasket.getId());
            }
        });
        if (pendingWishListAdd) {
            basketService.addProductToWishList(UserHelper.getInstance(App.getContext()).getPageHelper().getUserPageId(), productAdapter.getSelectedProductDetails().getProductId(), marketCelebrityBasket.getId());
            pendingWishListAdd = false;
        }

    }

    @Override
    public void onSuccessCreateBasket(MarketCelebrityBasket marketCelebrityBasket) {

    }

    @Override
    public void onSuccessRemoveProduct(String cartItemId, int quantity, String sellerId) {
        finish();
    }

    @Override
    public void showAttributeList(final ArrayList<ProductAttribute> attributes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                productAdapter.addProductAttributes(attributes);
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void storeVirtualProducts(ArrayList<ProductAttributesDto> list) {
        productAdapter.addVirtualProducts(list);

    }

    @Override
    public void updateCartItem(final CartItem item, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty message means success: the adapter gets cartItem's quantity before
                // cartItem is replaced by item, while a non-empty message is only toasted and
                // cartItem is kept.
                if (TextUtils.isEmpty(message)) {
                    productAdapter.updateCartCount(cartItem.getQuantity());
                    cartItem = item;

                } else {
                    Toast.makeText(ProductAddToCartActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void userBasket(final ArrayList<MarketCelebrityBasket> marketCelebrityBaskets, long userId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Basket type 0 sets the product's basket id and MarketUtils.selectedProfile, and
                // type 1 sets the wish list id and MarketUtils.pendingProfile; later baskets of
                // the same type overwrite earlier ones, and other types are ignored.
                if (marketCelebrityBaskets != null) {
                    for (int i = 0; i < marketCelebrityBaskets.size(); i++) {
                        MarketCelebrityBasket marketCelebrityBasket = marketCelebrityBaskets.get(i);
                        // basket type 0 is the cart, 1 the wish list
                        if (marketCelebrityBasket.getBasketType() == 0 && product != null) {
                            product.setBasketId(marketCelebrityBasket.getId());
                            MarketUtils.selectedProfile = marketCelebrityBasket;

                        } else if (marketCelebrityBasket.getBasketType() == 1 && product != null) {
                            product.setWishListId(marketCelebrityBasket.getId());
                            MarketUtils.pendingProfile = marketCelebrityBasket;
                        }
                    }
                }
            }
        });


    }
}
