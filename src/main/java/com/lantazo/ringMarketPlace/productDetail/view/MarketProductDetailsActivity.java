/*
 * Shows one marketplace product: a two-column list holding a details row, a recommendation header
 * and paged recommended items, plus buttons for cart, buy, store and seller. onCreate reads the
 * product from the intent, wires the repositories and presenter, builds the list from the intent
 * data, then asks for full details; replies come back through the callbacks this class implements,
 * and view changes are posted through runOnUiThread. Basket and wish list ids are shared with
 * other screens through the static MarketUtils.selectedProfile and MarketUtils.pendingProfile.
 * Buying runs requestPaymentMethodList, then onPaymentMethodListSuccess, then the gateway dialog,
 * then PaymentSelectionListener, which takes one of three routes: agent selection, an external
 * payment screen, or a confirm dialog that buys directly.
 */
package com.lantazo.ringMarketPlace.productDetail.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListItem;
import com.lantazo.ringMarketPlace.cart.repository.CartRepository;
import com.lantazo.ringMarketPlace.cart.repository.CartRepositoryImpl;
import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
import com.lantazo.ringMarketPlace.myorder.OrderDetailsActivity;
import com.lantazo.ringMarketPlace.presentation.AgentSelectionActivity;
import com.lantazo.ringMarketPlace.productDetail.adapter.BasketCallback;
import com.lantazo.ringMarketPlace.productDetail.adapter.MarketProductPresenter;
import com.lantazo.ringMarketPlace.productDetail.adapter.ProductDetailAdapter;
import com.lantazo.ringMarketPlace.productDetail.adapter.ProductNavigationHandler;
import com.lantazo.ringMarketPlace.productDetail.adapter.ProductNavigator;
import com.lantazo.ringMarketPlace.productDetail.adapter.RecommendationCallback;
import com.lantazo.ringMarketPlace.basket.BasketManager;
import com.lantazo.ringMarketPlace.basket.BasketReceiver;
import com.lantazo.ringMarketPlace.basket.ProductRepository;
import com.lantazo.ringMarketPlace.basket.ProductRepositoryImpl;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.AutoStopProgressBar;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.billing.WalletDialogs;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.payment.PaymentSdkLauncher;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.transaction.TransactionType;

import actions.PacketQueueProcessor;
import app.friends.UserHelper;

import java.util.ArrayList;

/**
 * Clicks from the floating buttons, the toolbar and the adapter all reach onClick. Server replies
 * for details, basket, wish list, recommendations, cart count and payment methods arrive through
 * the implemented callbacks.
 */
public class MarketProductDetailsActivity extends LocalizedActivity implements BasketCallback, RecommendationCallback, View.OnClickListener, CartRepository.CartCountCallback, ProductRepository.PaymentMethodsCallback {
    /**
     * Holds the most recently created instance. Both start methods finish it before launching a
     * new one, so only one details screen stays open at a time. onDestroy clears it only while it
     * still points at the instance being destroyed, so a newer screen's reference is kept.
     */
    private static AppCompatActivity currentActivity;
    MarketProductPresenter detailsPresenter;
    /**
     * First built in buildItems from the intent product, then replaced by the server copy in
     * onSuccess. The same object is handed to the adapter and to the navigation handler on every
     * click.
     */
    ProductDetailsDto productDetails;
    /**
     * Reset to null each time the gateway dialog opens and set by PaymentSelectionListener.
     * onActivityResult buys only when it is set, and onSuccessDialogOnOrderIdReceived reads its
     * gateway type.
     */
    PaymentGateway selectedPaymentGateway;
    /**
     * Reset to false in showCashoutTypes and set to true only when the cashback balance gateway is
     * picked. It is then passed as the first argument of buyProductWithPayment in the
     * confirm-dialog route.
     */
    boolean useCashbackBalance;
    private String TAG = "MarketProductDetailsActivity";
    private Toolbar toolbar;
    /**
     * The product passed in the intent. When the screen is opened by SKU, only its product id is
     * filled.
     */
    private ProductDto productRequest;
    private BasketManager basketRepository;
    private CartRepositoryImpl cartCountPresenter;
    private ImageView backButton, cartIcon;
    private TextView toolbarTitle;
    private FrameLayout floatingButtonHolder;
    private RecyclerView detailsRecycler;
    private ProductDetailAdapter detailsAdapter;
    private AutoStopProgressBar fullProgressBar, defaultProgressBar;
    private TextView addToCartButton, buyButton;
    private ProductNavigator navigationHandler;
    private int actionBarHeight;
    /**
     * Starts true and becomes false only when syncBasketAndWishList runs with no default page.
     * onResume repeats the sync only in that false state.
     */
    private boolean basketSyncPending = true;
    private TextView cartItemCountView;
    /**
     * Page number sent with each recommendation request. recommendedItems overwrites it with the
     * page the reply reports. The load-more spinner is shown only when it is not 1.
     */
    private int recommendedPage = 1;
    private FrameLayout cartHolder, loadMoreLayout;
    private ProductRepository paymentManager;


    /**
     * When true, onSuccessCreateBasket or onSuccessCreateWishList adds the current product to the
     * newly created container and then clears the flag.
     */
    public boolean addToWishListPending = false, addToBasketPending = false;
    /**
     * Passed as-is to ProductRepositoryImpl in initPresenters.
     */
    private int[] serverActions = {570, 540, 4197, 4123, 4155, 4134, 1067, 4185, 4204, 4142};

    /**
     * Creates the cart repository lazily, with its own action list, on the first onResume.
     * onDestroy disposes it. The count comes back through onCartCount.
     */
    private void updateCartCount() {
        if (cartCountPresenter == null) {
            cartCountPresenter = new CartRepositoryImpl(new int[]{4140, 4163});
        }
        // Counts the cart of the signed-in user's own table id, not the default page id used for
        // baskets.
        cartCountPresenter.getUserCartItemCount(UserHelper.getInstance(this).getUserTableId(), this);
    }

    /**
     * The full-screen bar stays up until onSuccess hides it. The request uses the intent product's
     * id, so a SKU-only start still loads full details.
     */
    private void fetchProductDetails() {
        showProgressBar(true);
        detailsPresenter.requestForDetails(productRequest.getProductId(), getDefaultUserTableId(), true);
    }

    private void fetchRecommendedItems() {
        // Sends the page stored by the last recommendedItems reply, so each load-more asks for the
        // page the server last reported.
        detailsPresenter.requestForRecommendedItems(productRequest.getProductId(), recommendedPage);
    }

    /**
     * Fills basket and wish list ids on productDetails. Example with default page id 42:
     * selectedProfile has utId 42 and pendingProfile is null, so the basket id is copied from the
     * cache and no request is sent. If selectedProfile has utId 7, or both caches are null,
     * requestForUserBasket(42) is sent and userBasket handles the reply. With no page (id 0),
     * nothing is requested.
     */
    private void syncBasketAndWishList() {
        long defaultUserTableId = getDefaultUserTableId();
        if (defaultUserTableId > 0) {
            // Reuse the cached basket and wish list only when none of them belongs to another page
            if (MarketUtils.selectedProfile != null || MarketUtils.pendingProfile != null) {
                // Both caches must be either null or owned by the default page. One foreign cache
                // is enough to force a fresh server lookup.
                if ((MarketUtils.selectedProfile == null || MarketUtils.selectedProfile.getUtId() == defaultUserTableId)
                        && (MarketUtils.pendingProfile == null || MarketUtils.pendingProfile.getUtId() == defaultUserTableId)) {
                    if (MarketUtils.selectedProfile != null && MarketUtils.selectedProfile.getUtId() == defaultUserTableId) {
                        this.productDetails.setBasketId(MarketUtils.selectedProfile.getId());
                    }
                    if (MarketUtils.pendingProfile != null && MarketUtils.pendingProfile.getUtId() == defaultUserTableId) {
                        this.productDetails.setWishListId(MarketUtils.pendingProfile.getId());
                    }
                    // Returning here skips the server request, so the cached ids stand until a
                    // later lookup replaces them.
                    return;
                }
            }
            // The reply goes to userBasket, which drops it unless its utId still equals the
            // default page id.
            this.detailsPresenter.requestForUserBasket(defaultUserTableId);
            return;
        }
        // Only the no-page case reaches this line. This lets onResume try the sync again later.
        this.basketSyncPending = false;
    }
    /**
     * Re-evaluates buy and cart availability from the server details. Stock quantity and the
     * in-stock flag come from the reply, while the status still comes from the intent product. All
     * three must pass, for example stock 3, in stock and status 1. Otherwise both buttons are
     * disabled and drawn at half opacity. Any exception inside is swallowed and the buttons keep
     * their previous state.
     */
    private void updateBuyButtons(ProductDetailsDto productDetailsDto) {
        try {
            if (
                    productDetailsDto.getStockQuantity() > 0 &&
                            productDetailsDto.isInStcok() &&
                            productRequest.getProductStatus() == 1
                    ) {
                addToCartButton.setEnabled(true);
                buyButton.setEnabled(true);
                addToCartButton.setAlpha((float)1.0);
                buyButton.setAlpha((float)1.0);
            } else {
                addToCartButton.setEnabled(false);
                buyButton.setEnabled(false);
                addToCartButton.setAlpha((float)0.5);
                buyButton.setAlpha((float)0.5);
            }
        } catch (Exception ex) {}
    }
    /**
     * Copies the intent product into the fresh details object so the details row can render before
     * the server reply arrives. onSuccess later replaces the whole object.
     */
    private void fillDetailsFromProduct() {
        productDetails.setProductName(productRequest.getProductName());
        productDetails.setProductId(productRequest.getProductId());
        productDetails.setImgUrl(productRequest.getImageUrlWithoutPrefix());
        productDetails.setDiscount(productRequest.getDiscount());
        productDetails.setDiscountUnit(productRequest.getDiscountUnit().getValue());
        productDetails.setOldPrice(productRequest.getOldPrice());
        productDetails.setCurrency(productRequest.getCurrency());
        productDetails.setDiscount(productRequest.getDiscount());
        productDetails.setStockLimit(productRequest.getStockLimit());
        productDetails.setInStcok(productRequest.isInStcok());
        productDetails.setPreviousPrice(productRequest.getPreviousPrice());
        productDetails.setCashbackAmount(productRequest.getCashbackAmount());

        // Shop info is copied only when absent, so a value already on the details object is kept.
        if (productDetails.getShopInfo() == null) {
            productDetails.setShopInfo(productRequest.getShopInfo());
        }
    }

    /**
     * Passing buttonHolder as root attaches the inflated layout and returns the holder itself, so
     * the lookups below search inside the holder. Each button sends its clicks to this activity,
     * which forwards them to navigationHandler.
     */
    private void setupNavigationButtons(ViewGroup buttonHolder) {

        View navigationHolder = LayoutInflater.from(this).inflate(R.layout.market_details_navigation_btn_holder, buttonHolder);
        TextView contactSeller = navigationHolder.findViewById(R.id.contact_seller);
        contactSeller.setOnClickListener(this);

        // Contact seller is hidden when the shop id matches one of the user's own pages.
        if (productRequest.getShopInfo() != null) {
            if (UserHelper.getInstance(this).getPageHelper().isMyPage(productRequest.getShopInfo().getId())) {
                contactSeller.setVisibility(View.GONE);
            }
        }
        TextView gotoStore = navigationHolder.findViewById(R.id.goto_store);
        gotoStore.setOnClickListener(this);
        addToCartButton = navigationHolder.findViewById(R.id.add_to_cart);
        addToCartButton.setOnClickListener(this);
        buyButton = navigationHolder.findViewById(R.id.product_buy);
        buyButton.setOnClickListener(this);
        // The initial state uses the intent product's stock limit, because server details have not
        // loaded yet. updateBuyButtons overrides it in onSuccess.
        if (productRequest.getStockLimit() > 0 && productRequest.isInStcok() && productRequest.getProductStatus() == 1) {
            addToCartButton.setEnabled(true);
            buyButton.setEnabled(true);
            addToCartButton.setAlpha((float)1.0);
            buyButton.setAlpha((float)1.0);
        } else {
            addToCartButton.setEnabled(false);
            buyButton.setEnabled(false);
            addToCartButton.setAlpha((float)0.5);
            buyButton.setAlpha((float)0.5);
        }
    }

    /**
     * Position 0 means the details row is at the top: the toolbar is transparent with white title
     * and icons. Any other position, including -1 when nothing is visible, switches to a white
     * background with black title and icons. The title colour check makes the switch run once
     * rather than on every scroll event.
     */
    private void applyToolbarStyle(int firstVisibleItem) {

        if (firstVisibleItem == 0) {
            this.toolbar.setAlpha(1.0f);
            this.toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
            this.toolbarTitle.setTextColor(getResources().getColor(R.color.rng_white));
            this.cartIcon.setImageResource(R.drawable.market_details_white_cart);
            this.backButton.setImageResource(R.drawable.market_details_white_back);
        } else if (toolbarTitle.getCurrentTextColor() != getResources().getColor(R.color.rng_black)) {
            this.toolbar.setAlpha(1.0f);
            this.toolbarTitle.setTextColor(getResources().getColor(R.color.rng_black));
            this.toolbar.setBackgroundColor(getResources().getColor(R.color.rng_white));
            this.cartIcon.setImageResource(R.drawable.market_details_black_cart);
            this.backButton.setImageResource(R.drawable.market_details_black_back);
        }
    }

    /**
     * Reads the extra under the class-name key that both start methods write. Without an intent,
     * productRequest stays null.
     */
    private void readIntentProduct() {

        if (getIntent() != null) {
            productRequest = (ProductDto) getIntent().getSerializableExtra(ProductDto.class.getName());
        }
    }

    /**
     * Resolves the theme's actionBarSize attribute in pixels. It gives -1 when the attribute is
     * missing, and the TypedArray is recycled after the read.
     */
    private int getActionBarHeight() {
        TypedArray ta = obtainStyledAttributes(new int[]{com.facebook.R.attr.actionBarSize});
        actionBarHeight = ta.getDimensionPixelSize(0, -1);
        ta.recycle();
        return actionBarHeight;
    }

    /**
     * If the top activity is already a details screen, the calling activity is finished so the new
     * one replaces it rather than stacking. Any exception from the lookup, such as a null class
     * name reaching equalsIgnoreCase, is only logged. The product travels under the class-name key
     * and opens with a right-to-left transition.
     */
    public static void start(Activity context, ProductDto product) {
        String localClassName = AndroidAppUtils.getCurrentTopActivity(context);
        try {
            if (localClassName.equalsIgnoreCase(MarketProductDetailsActivity.class.getName())) {
                context.finish();
            }
        } catch (Exception e) {
            ShareHelper.errorLog("", "activity ERROR " + e.toString());
        }
        // Only one details screen is kept open at a time
        if (currentActivity != null)
            currentActivity.finish();
        Intent intent = new Intent(context, MarketProductDetailsActivity.class);
        intent.putExtra(ProductDto.class.getName(), product);
        ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Builds a ProductDto with only the product id set to the SKU. The details row therefore
     * starts mostly empty until onSuccess fills it. The launch steps match start.
     */
    public static void startProductDetailWithSKU(Activity context, String productSKU) {

        ProductDto product = new ProductDto();
        product.setProductId(productSKU);

        String localClassName = AndroidAppUtils.getCurrentTopActivity(context);
        try {
            if (localClassName.equalsIgnoreCase(MarketProductDetailsActivity.class.getName())) {
                context.finish();
            }
        } catch (Exception e) {
            ShareHelper.errorLog("", "activity ERROR " + e.toString());
        }
        if (currentActivity != null)
            currentActivity.finish();
        Intent intent = new Intent(context, MarketProductDetailsActivity.class);
        intent.putExtra(ProductDto.class.getName(), product);
        ActivityHelper.startAnim(context, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Returns 0 when the user has no page. Callers treat a value above 0 as a usable page id for
     * baskets and wish lists.
     */
    private long getDefaultUserTableId() {
        if (UserHelper.getInstance(this).getPageHelper().isAnyPageExist())
            return UserHelper.getInstance(this).getPageHelper().getDefaultPage().getUserTableId();
        return 0;
    }

    /**
     * Despite the parameter name, true hides the floating buttons. false shows them only when the
     * details have an order row and the holder is currently gone, so repeated scroll events do not
     * toggle it.
     */
    private void updateFloatingButton(boolean visible) {

        if (!visible) {
            if (productDetails.isOrderRowAvailable() && floatingButtonHolder.getVisibility() == View.GONE) {
                floatingButtonHolder.setVisibility(View.VISIBLE);
            }
        } else {
            floatingButtonHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after bindToolbarViews, because it registers the click listener on cartHolder,
     * which that method binds. Cart holder clicks reach onClick like the other buttons.
     */
    private void bindToolbar() {

        toolbar = findViewById(R.id.productDetails_tool_bar);
        backButton = toolbar.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(this);

        LinearLayout rateIt = findViewById(R.id.rate_it);

        cartHolder.setOnClickListener(this);
        actionBarHeight = getActionBarHeight();
    }

    /**
     * Wires the object graph once. The payment repository gets the action list and a completion
     * listener, the presenter reports back to this activity and gets the basket receiver, and the
     * navigation handler gets both. fetchProductDetails in onCreate relies on this having run.
     */
    private void initPresenters() {
        paymentManager = new ProductRepositoryImpl(serverActions);
        paymentManager.setPaymentCompletedCallback(new PaymentCompletedCallback());
        basketRepository = new BasketReceiver();

        detailsPresenter = new MarketProductPresenter(paymentManager, this);
        detailsPresenter.setBasketRepository(basketRepository);

        navigationHandler = new ProductNavigationHandler(this, detailsPresenter);
    }

    /**
     * Binds the list views, creates two overlay progress bars in the recycler's parent, and sets
     * up a two-column grid with full-width rows. It also seeds the list and attaches paging and
     * toolbar styling to scrolling.
     */
    private void initRecycler() {

        loadMoreLayout = findViewById(R.id.load_more);
        detailsRecycler = findViewById(R.id.details_recyclerView);
        floatingButtonHolder = findViewById(R.id.floating_button_FL);


        setupNavigationButtons(this.floatingButtonHolder);


        // For each bar, the three static calls run in this order, and the value returned by
        // setHideListener is kept as that bar. The first bar uses the details-loading layout, the
        // second the generic progress layout.
        AutoStopProgressBar.generate(this);
        AutoStopProgressBar.addCustomProgressLayout(R.layout.fetchin_details_progress, (ViewGroup) this.detailsRecycler.getParent());
        fullProgressBar = AutoStopProgressBar.setHideListener(new AutoStopProgressBar.HideListener() {
            @Override
            public void hide() {
            }
        });

        AutoStopProgressBar.generate(this);
        AutoStopProgressBar.addCustomProgressLayout(R.layout.progress_layout, (ViewGroup) this.detailsRecycler.getParent());
        defaultProgressBar = AutoStopProgressBar.setHideListener(new AutoStopProgressBar.HideListener() {
            @Override
            public void hide() {
            }
        });

        // The action bar starts hidden. Only purchase and basket actions show it.
        showDefaultProgressBar(false);

        final CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, 2);
        detailsRecycler.setLayoutManager(layoutManager);
        detailsAdapter = new ProductDetailAdapter(this);
        detailsRecycler.setAdapter(detailsAdapter);
        // Clicks inside list items also reach onClick and go to navigationHandler.
        detailsAdapter.setViewClickListener(this);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = detailsAdapter.getItemViewType(position);
                // View types 0, 2 and 4 span the full row
                if (type == 0
                        || type == 2
                        || type == 4)
                    return 2;
                else
                    return 1;
            }
        });

        // The seed list is the details row (type 0) and the recommendation header (type 2). Both
        // span two columns, and recommended items are appended after them.
        detailsAdapter.addItems(buildItems());

        detailsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Before any recommendation page has come back, the page is still 1, so the
                // spinner stays hidden on the first automatic load.
                if (recommendedPage != 1) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                }
                fetchRecommendedItems();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: scrolling down so row 3 is first visible gives a dark toolbar and shows
                // the floating buttons if an order row exists. Scrolling back to row 0 restores
                // the transparent toolbar and hides them. A value of -1 matches neither floating
                // branch.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                applyToolbarStyle(firstVisibleItem);

                if (firstVisibleItem >= 1) {
                    updateFloatingButton(false);
                } else if (firstVisibleItem == 0) {
                    updateFloatingButton(true);
                }
            }
        });
    }

    /**
     * Must run before initRecycler and bindToolbar, because both use the views bound here.
     */
    private void bindToolbarViews() {

        toolbarTitle = findViewById(R.id.tool_bar_title);
        cartIcon = findViewById(R.id.toolbar_cart);
        cartItemCountView = findViewById(R.id.cartItemCount);
        cartHolder = findViewById(R.id.cart_holder);
    }

    /**
     * Also assigns the productDetails field as a side effect, so the details row and the activity
     * share one object until onSuccess replaces it.
     */
    private ArrayList<ProductListItem> buildItems() {

        ArrayList<ProductListItem> list = new ArrayList<>();

        ProductListItem detailItem = new ProductListItem();
        detailItem.setItemType(0);
        productDetails = new ProductDetailsDto();
        fillDetailsFromProduct();
        detailItem.setProductDetails(productDetails);
        list.add(detailItem);

        ProductListItem itemHeaderItem = new ProductListItem();
        itemHeaderItem.setItemType(2);
        itemHeaderItem.setName(getResources().getString(R.string.recommendation_txt));
        list.add(itemHeaderItem);


        return list;
    }

    /**
     * Handles the agent picker started with request code 13 from PaymentSelectionListener. On
     * success it buys through the chosen gateway, passing the agent's user table id. A cancel is
     * only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Agent selection result
        if (requestCode == 13) {

            if (resultCode == Activity.RESULT_OK) {
                Profile selectedAgent = (Profile) data.getSerializableExtra(AgentSelectionActivity.EXTRA_SELECTED_AGENT);
                ShareHelper.debugLog(TAG, "selected agent id " + selectedAgent.getUserTableId());
                if (selectedPaymentGateway != null) {
                    // Shipping details are built from the signed-in profile with free shipping.
                    // The same steps repeat in each purchase route.
                    ShippingAddress details = new ShippingAddress();
                    Profile currentUserProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
                    details.setContactName("" + currentUserProfile.getFullName());
                    details.setShippingMethod("freeshipping");
                    details.setMobile("" + currentUserProfile.getMobilePhone());
                    details.setDialingCode("" + currentUserProfile.getMobileDialingCode());
                    showDefaultProgressBar(true);
                    // The special-discount flag of the current details is passed here, whereas the
                    // confirm-dialog route passes useCashbackBalance.
                    detailsPresenter.buyProductWithPayment(productDetails.isSpecialDiscount(), new ProductRepository.PurchaseCallback() {
                        @Override
                        public void onOrderIdReceived(boolean dialogShow, String orderId, String message) {

                        }

                        @Override
                        public void megaSaleBuySuccess(final String message, String productId) {
                            // Replies for another product id are dropped, with ids compared
                            // case-insensitively, so a late reply cannot update this screen's
                            // dialog.
                            if (!productDetails.getProductId().equalsIgnoreCase("" + productId)) {
                                return;
                            }
                            showDefaultProgressBar(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(message)) {
                                        DialogUtils.showDialogWithSingleBtnNoTitle(MarketProductDetailsActivity.this, message, getResources().getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Pressing OK after a successful purchase opens the
                                                // order list.
                                                MyOrdersActivity.start(MarketProductDetailsActivity.this);
                                            }
                                        }, false);
                                    }
                                }
                            });
                        }

                        @Override
                        public void megaSaleBuyFail(final String message, String productId) {
                            if (!productDetails.getProductId().equalsIgnoreCase("" + productId)) {
                                return;
                            }
                            showDefaultProgressBar(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(message)) {
                                        DialogUtils.showDialogWithSingleBtnNoTitle(MarketProductDetailsActivity.this, message, getResources().getString(R.string.ok), null, false);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final MarketException e) {
                            // Hides the action bar first, then shows the server message only when
                            // it is non-empty.
                            showDefaultProgressBar(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(e.getErrorMessage())) {
                                        DialogUtils.showDialogWithSingleBtnNoTitle(MarketProductDetailsActivity.this, e.getErrorMessage(), getResources().getString(R.string.ok), null, false);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCashbackPaymentOrder(MarketOrder orderDto, String message) {

                        }

                        @Override
                        public void onCashbackPaymentFail(String message) {

                        }
                    }, productDetails, details, selectedPaymentGateway, selectedAgent.getUserTableId());
                }
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                ShareHelper.debugLog(TAG, "result canceled");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the left-to-right exit animation to mirror the entry transition used by start.
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    @Override
    public void onCartCount(final int count) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    productDetails.setCartItemCount(count);
                    cartItemCountView.setVisibility(View.VISIBLE);
                    cartItemCountView.setText("" + count);
                } else {
                    cartItemCountView.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View button) {

        // Every click is resolved by the navigation handler using the clicked view and the current
        // details object.
        navigationHandler.navigateTo(productDetails, button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The product must be read before buildItems and the navigation buttons
        // use it, and the toolbar views must be bound before bindToolbar touches cartHolder. The
        // details fetch runs last, once the adapter exists to receive them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_product_details_main_new);
        currentActivity = this;
        readIntentProduct();
        initPresenters();
        bindToolbarViews();
        initRecycler();
        bindToolbar();
        fetchProductDetails();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released and the field nulled. The cart repository is disposed, since
        // it is created in onResume.
        detailsPresenter.onDestroy();
        cartCountPresenter.dispose();
        detailsPresenter = null;
        cartCountPresenter = null;
        // The static reference is cleared only when no newer screen has replaced it.
        if (currentActivity == this)
            currentActivity = null;
        if (detailsAdapter != null) {
            detailsAdapter.onDestroyCalled();
        }
        ShareHelper.errorLog(TAG, "onDestroy marketDetails");
    }

    @Override
    public void onError(final MarketException e) {
        showDefaultProgressBar(false);
        if (e.getServerAction() == 4070 && e.getServerReasonCode() == 304) {
            requestForCreateBasket();
        }

        if (e.getServerAction() == 4134) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadMoreLayout.setVisibility(View.GONE);
                }
            });
        }

        if (e.getServerAction() == 4153
                || e.getServerAction() == 4150
                || e.getServerAction() == 1067
                || e.getServerAction() == 4197
                || e.getServerAction() == 4185) {
            if (!TextUtils.isEmpty(e.getErrorMessage())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showDialogWithSingleBtnNoTitle(MarketProductDetailsActivity.this, e.getErrorMessage(), getResources().getString(R.string.ok), null, false);
                    }
                });
            }
        }
    }

    @Override
    public void onPaymentMethodListSuccess(final ArrayList<PaymentGateway> paymentGateways, final long balance, final String currency, final int balanceType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCashoutTypes(paymentGateways, balance, currency, balanceType);
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs only after buildItems has created the details. The basket sync repeats only in the
        // no-page state, while the cart badge refreshes on every resume.
        super.onResume();
        if (productDetails != null) {
            if (!basketSyncPending) {
                syncBasketAndWishList();
            }
            updateCartCount();
        }
    }

    @Override
    public void onSuccess(final ProductDetailsDto details) {
        productDetails = details;
        updateBuyButtons(details);


        syncBasketAndWishList();


        showProgressBar(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                detailsAdapter.updateDetailsItem(productDetails);
            }
        });
    }

    @Override
    public void onSuccessAddProduct(final String message, final int type, final String productId) {
        showDefaultProgressBar(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (productDetails != null && type == 0) {
                    productDetails.setAddedToBasket(true);
                    detailsAdapter.updateDetailsItem(productDetails);
                } else if (productDetails != null && type == 1) {
                    productDetails.setAddedToWishList(true);
                    detailsAdapter.updateDetailsItem(productDetails);
                }
                productDetails.setType(type);
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(4150, productDetails);
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(MarketProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onSuccessCreateBasket(final MarketCelebrityBasket basket) {
        MarketUtils.selectedProfile = basket;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                productDetails.setBasketId(basket.getId());
            }
        });

        if (addToBasketPending) {
            detailsPresenter.addProductToBasket(UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(), productDetails.getProductId(), basket.getId());
            addToBasketPending = false;
        }
    }

    @Override
    public void onSuccessCreateWishList(final MarketCelebrityBasket wishList) {
        MarketUtils.pendingProfile = wishList;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                productDetails.setWishListId(wishList.getId());
            }
        });

        if (addToWishListPending) {
            detailsPresenter.addProductToWishList(UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(), productDetails.getProductId(), wishList.getId());
            addToWishListPending = false;
        }
    }

    /**
     * Shows the message as a toast. Then, only for the gateway type chosen in the external-payment
     * route and a non-empty order id, it opens the payment SDK screen for that order at the
     * product's new price.
     */
    public void onSuccessDialogOnOrderIdReceived(final String message, final String orderId) {
        showDefaultProgressBar(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(MarketProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                if (selectedPaymentGateway != null &&
                        selectedPaymentGateway.getGatewayType() == com.lantazo.wallet.payment.model.PaymentGateway.SSL_WIRELESS_BANGLADESH.getValue() && !TextUtils.isEmpty(orderId)) {
                    PaymentSdkLauncher.openSslSDKPaymentScreen(MarketProductDetailsActivity.this, false, orderId, productDetails.getNewPrice(), WalletUtils.PaymentType.MARKET_PLACE_PAYMENT, TransactionType.DEFAULT, new PaymentCompleteListener() {
                        @Override
                        public void onSuccess(PaymentResult paymentResult) {

                        }

                        @Override
                        public void onFailure(WalletException exception) {

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSuccessOrderIdReceived(String orderId, String message) {
        onSuccessDialogOnOrderIdReceived(orderId, message);
    }

    @Override
    public void onSuccessRating(String message, float ratingValue) {

    }

    @Override
    public void onSuccessRemoveProduct(final String message, final int type, final String productId) {
        showDefaultProgressBar(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 0) {
                    productDetails.setAddedToBasket(false);
                    detailsAdapter.updateDetailsItem(productDetails);
                } else if (type == 1) {
                    productDetails.setAddedToWishList(false);
                    detailsAdapter.updateDetailsItem(productDetails);
                }
                Toast.makeText(MarketProductDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void recommendedItems(final ArrayList<ProductListItem> items, int page) {
        this.recommendedPage = page;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMoreLayout.setVisibility(View.GONE);
                if (items.size() > 0) {
                    detailsAdapter.addItems(items);
                }
            }
        });
    }

    /**
     * Builds a basket-type (0) container for the default page, named from its first name. Nothing
     * is sent without a page. The reply goes to onSuccessCreateBasket.
     */
    public void requestForCreateBasket() {
        MarketCelebrityBasket marketCelebrityBasket = new MarketCelebrityBasket();
        marketCelebrityBasket.setCreateTime(System.currentTimeMillis());

        if (getDefaultUserTableId() > 0) {
            Profile defaultProfile = UserHelper.getInstance(this).getPageHelper().getDefaultPage();
            marketCelebrityBasket.setUtId(defaultProfile.getUserTableId());
            marketCelebrityBasket.setName(defaultProfile.getFirstName() + "'s Basket");
            marketCelebrityBasket.setUserType(defaultProfile.getProfileType());
            marketCelebrityBasket.setImgUrl(defaultProfile.getImagePathWithOutPrefix());
            marketCelebrityBasket.setBasketType(0);
            detailsPresenter.createBasket(marketCelebrityBasket);
        }
    }

    /**
     * Same as requestForCreateBasket but with type 1 and a wish-list name. The reply goes to
     * onSuccessCreateWishList.
     */
    public void requestForCreateWishList() {
        MarketCelebrityBasket pendingProfile = new MarketCelebrityBasket();
        pendingProfile.setCreateTime(System.currentTimeMillis());

        if (getDefaultUserTableId() > 0) {
            Profile defaultProfile = UserHelper.getInstance(this).getPageHelper().getDefaultPage();
            pendingProfile.setUtId(defaultProfile.getUserTableId());
            pendingProfile.setName(defaultProfile.getFirstName() + "'s Wish List");
            pendingProfile.setUserType(defaultProfile.getProfileType());
            pendingProfile.setImgUrl(defaultProfile.getImagePathWithOutPrefix());
            pendingProfile.setBasketType(1);
            detailsPresenter.createWishList(pendingProfile);
        }
    }

    /**
     * Passes the special-discount flag to the gateway request. The list comes back in
     * onPaymentMethodListSuccess.
     */
    public void requestPaymentMethodList() {
        detailsPresenter.getProductPaymentMethodList(productDetails.isSpecialDiscount(), MarketProductDetailsActivity.this);
    }

    /**
     * Clears any earlier choice before opening the gateway dialog, so each purchase starts without
     * a selected gateway or cashback flag. Exceptions from building or showing the dialog are
     * swallowed.
     */
    public void showCashoutTypes(ArrayList<PaymentGateway> gateways, long balance, String currency, int balanceType) {
        try {
            this.useCashbackBalance = false;
            this.selectedPaymentGateway = null;
            WalletDialogs.showMegaSALEPaymentOption(this, balance, currency, balanceType, new PaymentSelectionListener(), gateways).show();
        } catch (Exception e) {

        }
    }

    /**
     * Shows or hides the action bar used for purchases and basket changes. It posts to the UI
     * thread, so callers on any thread can use it.
     */
    public void showDefaultProgressBar(final boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    defaultProgressBar.show();
                } else {
                    defaultProgressBar.hide();
                }
            }
        });

    }

    /**
     * Shows or hides the full-screen bar used only while the product details load.
     */
    public void showProgressBar(final boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    fullProgressBar.show();
                } else {
                    fullProgressBar.hide();
                }
            }
        });

    }

    @Override
    public void userBasket(final ArrayList<MarketCelebrityBasket> basketList, long utId) {

        if (utId == getDefaultUserTableId() && getDefaultUserTableId() != 0 && utId != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (basketList != null) {
                        for (int i = 0; i < basketList.size(); i++) {
                            MarketCelebrityBasket marketCelebrityBasket = basketList.get(i);
                            if (marketCelebrityBasket.getBasketType() == 0 && productDetails != null) {
                                productDetails.setBasketId(marketCelebrityBasket.getId());
                                MarketUtils.selectedProfile = marketCelebrityBasket;
                            } else if (marketCelebrityBasket.getBasketType() == 1 && productDetails != null) {
                                productDetails.setWishListId(marketCelebrityBasket.getId());
                                MarketUtils.pendingProfile = marketCelebrityBasket;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Routes the gateway picked in the dialog. The agent wallet opens the agent picker. The
     * gateway type matched in onSuccessDialogOnOrderIdReceived first creates an order and then
     * opens the payment screen. Any other gateway asks for confirmation and buys directly.
     */
    private class PaymentSelectionListener implements WalletDialogs.CashoutCallback {
        @Override
        public void send(CashoutMethod method) {

        }

        @Override
        public void onSelectionPaymentGateWay(PaymentGateway gateway) {
            // A null choice is ignored, leaving selectedPaymentGateway as showCashoutTypes left
            // it.
            if (gateway == null) {
                return;
            }

            selectedPaymentGateway = gateway;
            if (gateway.getGatewayType() == com.lantazo.wallet.payment.model.PaymentGateway.AGENT_WALLET.getValue()) {

                Intent intent = new Intent(MarketProductDetailsActivity.this, AgentSelectionActivity.class);
                // Request code 13 must match the check in onActivityResult, where the purchase
                // continues with the chosen agent.
                startActivityForResult(intent, 13);
            } else if (gateway.getGatewayType() == com.lantazo.wallet.payment.model.PaymentGateway.SSL_WIRELESS_BANGLADESH.getValue()) {


                ShippingAddress details = new ShippingAddress();
                Profile currentUserProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
                details.setContactName("" + currentUserProfile.getFullName());
                details.setShippingMethod("freeshipping");
                details.setMobile("" + currentUserProfile.getMobilePhone());
                details.setDialingCode("" + currentUserProfile.getMobileDialingCode());
                showDefaultProgressBar(true);
                // Creates the order without payment. The order id then reaches
                // onSuccessDialogOnOrderIdReceived, which opens the payment screen because
                // selectedPaymentGateway was just set to this gateway.
                detailsPresenter.buyProductWithOutPayment(new ProductRepository.PurchaseCallback() {
                    @Override
                    public void onOrderIdReceived(boolean dialogShow, String orderId, String message) {
                        onSuccessDialogOnOrderIdReceived(message, orderId);
                    }

                    @Override
                    public void megaSaleBuySuccess(String message, String productId) {

                    }

                    @Override
                    public void megaSaleBuyFail(String message, String productId) {

                    }

                    @Override
                    public void onError(MarketException e) {

                    }

                    @Override
                    public void onCashbackPaymentOrder(MarketOrder orderDto, String message) {

                    }

                    @Override
                    public void onCashbackPaymentFail(String message) {

                    }
                }, productDetails, details, gateway);
            } else {
                try {
                    int statusCode = LiveUtils.checkOTPVerification(MarketProductDetailsActivity.this);
                    // A status of 1 or 2 stops the purchase before any dialog is shown.
                    if (statusCode == 2 || statusCode == 1) {
                        return;
                    }
                    // Example body: new price text, a space and the currency, followed by the
                    // gateway name. The cashback gateway replaces this with a body naming only the
                    // gateway and turns on useCashbackBalance.
                    String body = String.format(App.getContext().getString(R.string.purchase_product_with_payment_type_body_msg), productDetails.getNewPriceInStr() + " " + productDetails.getCurrency(), gateway.getGatewayName());
                    if (gateway.getGatewayType() == com.lantazo.wallet.payment.model.PaymentGateway.PAYMENT_METHOD_CASHBACK_BALANCE.getValue()) {
                        useCashbackBalance = true;
                        body = String.format(App.getContext().getString(R.string.purchase_product_with_payment_type_body_msg_cashback), gateway.getGatewayName());
                    }

                    String buyInfo = App.getContext().getString(R.string.ringbit_bundle_title_confirmation);
                    // Choosing no leaves the purchase undone. Choosing yes builds the shipping
                    // details and buys.
                    DialogUtils.showDialogWithDoubleBtn(MarketProductDetailsActivity.this, buyInfo, body, App.getContext().getString(R.string.no), App.getContext().getString(R.string.yes), new DialogUtils.DoubleButtonListener() {
                        @Override
                        public void onLeftButtonClick(View v) {

                        }

                        @Override
                        public void onRightButtonClick(View v) {
                            ShippingAddress details = new ShippingAddress();
                            Profile currentUserProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
                            details.setContactName("" + currentUserProfile.getFullName());
                            details.setShippingMethod("freeshipping");
                            details.setMobile("" + currentUserProfile.getMobilePhone());
                            details.setDialingCode("" + currentUserProfile.getMobileDialingCode());
                            showDefaultProgressBar(true);
                            // Passes 0L where the agent route passes the agent's user table id.
                            detailsPresenter.buyProductWithPayment(useCashbackBalance, new ProductRepository.PurchaseCallback() {
                                @Override
                                public void onOrderIdReceived(boolean dialogShow, String orderId, String message) {

                                }

                                @Override
                                public void megaSaleBuySuccess(final String message, String productId) {
                                    // Ignores replies meant for another product, as in the agent
                                    // route.
                                    if (!productDetails.getProductId().equalsIgnoreCase("" + productId)) {
                                        return;
                                    }
                                    showDefaultProgressBar(false);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(message)) {
                                                DialogUtils.showDialogWithSingleBtnNoTitle(MarketProductDetailsActivity.this, message, getResources().getString(R.string.ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        MyOrdersActivity.start(MarketProductDetailsActivity.this);
                                                    }
                                                }, false);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void megaSaleBuyFail(final String message, String productId) {
                                    if (!productDetails.getProductId().equalsIgnoreCase("" + productId)) {
                                        return;
                                    }
                                    showDefaultProgressBar(false);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(message)) {
                                                DialogUtils.showDialogWithSingleBtnNoTitle(MarketProductDetailsActivity.this, message, getResources().getString(R.string.ok), null, false);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(MarketException e) {

                                }

                                @Override
                                public void onCashbackPaymentOrder(final MarketOrder order, final String message) {
                                    showDefaultProgressBar(false);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (!TextUtils.isEmpty(message)) {
                                                DialogUtils.showDialogWithSingleBtnNoTitle(MarketProductDetailsActivity.this, message, getResources().getString(R.string.ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (order != null) {
                                                            // Fall back to the product image when the order item has none
                                                            if (order.getOrderItems() != null && order.getOrderItems().size() > 0 && TextUtils.isEmpty(order.getOrderItems().get(0).getImageUrlWithoutPrefix())) {
                                                                order.getOrderItems().get(0).setImgUrl(productDetails.getImgUrl());
                                                            }
                                                            OrderDetailsActivity.startForCashbackPayment(MarketProductDetailsActivity.this, order);
                                                        } else {
                                                            MyOrdersActivity.start(MarketProductDetailsActivity.this);
                                                        }
                                                    }
                                                }, false);
                                            } else if (order != null) {
                                                OrderDetailsActivity.startForCashbackPayment(MarketProductDetailsActivity.this, order);
                                            } else {
                                                MyOrdersActivity.start(MarketProductDetailsActivity.this);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCashbackPaymentFail(final String message) {
                                    // Hides the action bar and shows the failure message only when
                                    // it is non-empty.
                                    showDefaultProgressBar(false);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(message)) {
                                                DialogUtils.showDialogWithSingleBtnNoTitle(MarketProductDetailsActivity.this, message, getResources().getString(R.string.ok), null, false);
                                            }
                                        }
                                    });
                                }
                            }, productDetails, details, gateway, 0L);
                        }
                    }, false);
                } catch (Exception e) {

                }
            }


        }

        @Override
        public Activity getActivityContext() {
            return null;
        }
    }

    /**
     * Registered on the payment repository in initPresenters. On success it shows the result
     * message with an OK button that opens the order list, or opens the list directly when there
     * is no message.
     */
    private class PaymentCompletedCallback implements PaymentCompleteListener {


        @Override
        public void onSuccess(final PaymentResult paymentResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(paymentResult!=null&&!TextUtils.isEmpty(paymentResult.getMessage())) {
                        DialogUtils.showDialogWithSingleBtnNoTitle(MarketProductDetailsActivity.this, paymentResult.getMessage(), getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyOrdersActivity.start(MarketProductDetailsActivity.this);
                            }
                        }, false);
                    }else{
                        MyOrdersActivity.start(MarketProductDetailsActivity.this);

                    }
                }
            });

        }


        @Override
        public void onFailure(WalletException exception) {

        }
    }
}
