/*
 * Shows a market basket screen that works in one of two modes, chosen from the
 * MarketCelebrityBasket passed in the launching intent. When the basket has no user table id (-1)
 * but has a shop id, it runs in shop mode: it builds a category list and fetches store details to
 * fill the header, follower count and follow state. Otherwise, if the basket has no id yet, it
 * fetches the user's baskets and takes the type 1 entry to fill the header and load its products.
 * The scanner icon starts a barcode scan whose product id is looked up and then added to the wish
 * list, creating the wish list first when needed. Repository and presenter results come back
 * through the callback interfaces this activity implements, and UI changes from them are posted
 * with runOnUiThread.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pageCreation.WelcomeToPageCreateActivity;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringMarketPlace.basket.BasketManager;
import com.lantazo.ringMarketPlace.basket.BasketReceiver;
import com.lantazo.ringMarketPlace.basket.ProductRepository;
import com.lantazo.ringMarketPlace.basket.ProductRepositoryImpl;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryView;
import com.lantazo.ringMarketPlace.productDetail.adapter.BasketCallback;
import com.lantazo.ringMarketPlace.productDetail.adapter.MarketProductPresenter;
import com.lantazo.ringMarketPlace.repository.StoreRepositoryImpl;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.AutoStopProgressBar;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;

import app.chat.ChatLauncher;
import app.friends.UserHelper;

import java.util.ArrayList;

/**
 * The activity is the listener for the product presenter, category view, basket receiver, store
 * repository and its own clickable views, so every result and click ends up in one of the methods
 * below.
 */
public class MarketWishListActivity extends LocalizedActivity implements BasketCallback,
        CategoryView.ItemChangeListener, BasketManager.UserBasketCallback, StoreRepositoryImpl.StoreCallback,
        View.OnClickListener {

    private AutoStopProgressBar progressBar;
    private ImageView coverImage;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView backButton;
    private LinearLayout categoryHolder;
    private LinearLayout categoryItemHolder;
    private ProgressDialog progressDialog;
    private CategoryView categoryList;
    /**
     * The product list fragment currently placed in category_item_holder; a new one replaces it on
     * each showCategoryItems call, and it stays null until the first call.
     */
    private ProductListFragment categoryFragment;
    private FrameLayout noCategoryLayout;
    private int actionBarSize;
    /**
     * Read from the intent in onCreate and changed in place later by userBasket and
     * onSuccessCreateWishList (id, name, image), so the methods that read it see those updates.
     */
    private MarketCelebrityBasket basket;
    /**
     * Created by requestUserBasketIfNecessary when the user basket has to be fetched, otherwise by
     * initPresenters; the same instance is handed to the wish list presenter.
     */
    private BasketManager basketRepository;
    private ProductRepository productRepository;
    private StoreRepositoryImpl storePresenter;

    private String logTag = "MarketCelebrityBasketMainActivity";
    /**
     * Set to true in initViews when the basket has no user table id but has a shop id, and passed
     * on to the CategoryView.
     */
    private boolean shopMode;

    private LinearLayout shopInfoLayout;
    private TextView shopNameText;
    private TextView shopItemsText;
    private TextView followerCountText;
    private TextView followerText;
    private RelativeLayout followLayout;
    private RelativeLayout basketHeader;
    private LinearLayout followingLayout;
    private TextView chatText;
    private ImageView followingIcon;
    /**
     * Filled from the store details and read by onClick to decide between following and asking to
     * unfollow.
     */
    private boolean isShopFollower = false;

    private MarketProductPresenter wishListPresenter;
    private ImageView scannerIcon;
    private FrameLayout receivedGiftsLayout;
    /**
     * The product returned for the last scanned id; it is used when an add completes and when a
     * pending wish list creation finishes.
     */
    private ProductDetailsDto selectedProduct;
    /**
     * Id from the last successful scan; onSuccess ignores product details that do not match it.
     */
    private String scannedId;

    /**
     * Passed to ProductRepositoryImpl when the presenters are built.
     */
    private int[] actionIds = new int[]{4123};

    /**
     * True between asking for a new wish list on behalf of a scanned product and
     * onSuccessCreateWishList, which then adds selectedProduct to the new list.
     */
    public boolean pendingWishListCreate = false;

    /**
     * Dismisses the dialog and clears the field, so the next showProgressDialog builds a new
     * dialog; any exception from dismissing is caught and dropped.
     */
    private void hideProgressDialog() {
        ShareHelper.debugLog(logTag, "hideProgressDialog === ");
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the basket name, so the basket must already be loaded; the app bar starts expanded
     * with a white title that turns black when collapsed.
     */
    private void setupCollapsingToolbar() {
        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(basket.getName());

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true);

        collapsingToolbar.
                setExpandedTitleColor(getResources().getColor(android.R.color.white));
        collapsingToolbar.
                setCollapsedTitleTextColor(getResources().getColor(android.R.color.black));

        // switch the toolbar style when the app bar collapses or expands again
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Remembers whether the last applied style was the collapsed one, so the expanded
            // style is applied once on leaving the collapsed state rather than on every scroll
            // step.
            boolean wasCollapsed = false;
            // Total scroll range, measured on the first callback; -1 means not measured yet.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset is 0 when fully expanded and minus the total range when fully
                // collapsed; for a range of 300, an offset of -300 sums to 0 and picks the
                // collapsed style.
                if (scrollRange + verticalOffset == 0) {
                    applyToolbarStyle(false);
                    wasCollapsed = true;
                } else if (wasCollapsed) {
                    applyToolbarStyle(true);
                    wasCollapsed = false;
                }
            }
        });
    }

    /**
     * Keeps a basket receiver already created by requestUserBasketIfNecessary, so the user basket
     * callback and the presenter share one instance.
     */
    private void initPresenters() {
        productRepository = new ProductRepositoryImpl(actionIds);
        if (basketRepository == null)
            basketRepository = new BasketReceiver();
        wishListPresenter = new MarketProductPresenter(productRepository, this);
        wishListPresenter.setBasketRepository(basketRepository);
    }

    /**
     * Requires basket to be non-null, since it reads its ids and name; it also shows the loading
     * dialog and builds the progress bar that showDefaultProgressBar uses.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.celeb_basket_tool_bar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tool_bar_title);
        coverImage = (ImageView) findViewById(R.id.image_holder);
        noCategoryLayout = findViewById(R.id.no_category_found);

        // width, height according to device width
        int width = AppUtils.ScreenInfo.getInstance(this).realWidth;
        // The cover takes the full screen width with a height of width / 1.7; a width of 1080
        // gives a height of 635.
        coverImage.getLayoutParams().width = width;
        coverImage.getLayoutParams().height = (int) (width / 1.7);

        backButton = (ImageView) toolbar.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.stopAnim(MarketWishListActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
            }
        });

        categoryHolder = findViewById(R.id.category_holder);
        categoryItemHolder = findViewById(R.id.category_item_holder);
        categoryHolder.setVisibility(View.GONE);

        shopInfoLayout = (LinearLayout) findViewById(R.id.ll_shop_info);
        shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        shopItemsText = (TextView) findViewById(R.id.tv_shop_items);
        followerCountText = (TextView) findViewById(R.id.tv_follower_count);
        followerText = (TextView) findViewById(R.id.tv_follower_text);
        followLayout = (RelativeLayout) findViewById(R.id.rl_follow);
        followLayout.setOnClickListener(this);
        followingLayout = (LinearLayout) findViewById(R.id.ll_following);
        chatText = (TextView) findViewById(R.id.p_ring_id_free_sms);
        chatText.setOnClickListener(this);
        followingIcon = (ImageView) findViewById(R.id.lpfh_following_IV);
        followingIcon.setOnClickListener(this);
        receivedGiftsLayout = (FrameLayout) findViewById(R.id.received_gifts_layout);
        receivedGiftsLayout.setVisibility(View.VISIBLE);
        receivedGiftsLayout.setOnClickListener(this);

        // Called for its side effect of storing the action bar size in actionBarSize.
        getActionBarHeight();

        setupCollapsingToolbar();

        // shopMode is set before addCategoryList so the CategoryView is built in shop mode; the
        // category holder hidden above becomes visible only here.
        if (basket.getUtId() == -1 && basket.getShopId() != -1) {
            shopMode = true;
            addCategoryList(basket.getShopId());
            categoryHolder.setVisibility(View.VISIBLE);
        }

        // This dialog stays up until a callback such as userBasket, onError or onSuccess hides it.
        showLoadingDialog();

        basketHeader = findViewById(R.id.basket_header);

        basketHeader.setVisibility(View.GONE);

        scannerIcon = findViewById(R.id.scanner_iv);
        scannerIcon.setVisibility(View.VISIBLE);
        scannerIcon.setOnClickListener(this);

        // The bar is generated, given a custom layout inside the parent of the category item
        // holder, and its instance is returned by setHideListener; showDefaultProgressBar must not
        // run before progressBar is assigned.
        AutoStopProgressBar.generate(this);
        AutoStopProgressBar.addCustomProgressLayout(R.layout.progress_layout,
                (ViewGroup) categoryItemHolder.getParent());

        progressBar = AutoStopProgressBar.setHideListener(
                new AutoStopProgressBar.HideListener() {
                    @Override
                    public void hide() {

                    }
                }
        );
        // The bar starts hidden and is shown only while a wish list create or add is running.
        showDefaultProgressBar(false);
    }

    /**
     * Looks up a scanned product id for the current default page; the result arrives in onSuccess
     * or onError.
     */
    private void requestBasketDetails(String id) {
        showLoadingDialog();
        wishListPresenter.requestForDetails(id, getDefaultPageUserTableId(), true);
    }

    /**
     * Only in shop mode is a store repository created; in any other mode storePresenter stays
     * null. Store details come back in onStoreDataReceived.
     */
    private void fetchShopDetails() {
        if (basket.getUtId() == -1 && basket.getShopId() != -1) {
            storePresenter = new StoreRepositoryImpl(this);
            storePresenter.getStoreDetails(basket.getShopId());
        }
    }

    /**
     * Fetches the user's baskets only when the basket has a user table id and no usable id; an
     * empty id or the literal string "null" both count as missing, so utId 55 with id "null"
     * triggers a fetch. The result arrives in userBasket.
     */
    private void requestUserBasketIfNecessary() {
        ShareHelper.debugLog(logTag, "requestUserBasketIfNecessary : id = " + basket.getId() + ", utId = " + basket.getUtId());
        if (basket.getUtId() == -1 || (!TextUtils.isEmpty(basket.getId()) &&
                !basket.getId().equals("null"))) {
            return;
        }
        basketRepository = new BasketReceiver();
        basketRepository.setUserBasketCallback(this);
        basketRepository.getUserBasket(basket.getUtId());
    }

    private void showLoadingDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    /**
     * A new dialog is built only when none is showing, so repeated calls do not stack dialogs; the
     * arguments make it indeterminate and cancelable with back, and the next line blocks
     * cancelling by an outside touch.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(
                    this,
                    "",
                    message,
                    true,
                    true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources()
                    .getDrawable(R.drawable.ringprogress));
        }
    }

    /**
     * Posts to the UI thread and skips null or empty messages.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message))
                    Toast.makeText(MarketWishListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The basket image path is relative and gets the image server base URL prepended; the default
     * cover is shown until it loads.
     */
    private void updateHeader() {
        toolbarTitle.setText(basket.getName());
        MediaHelper.setImage(this, coverImage, ServerUrls.getImageServerBaseUrl() + basket.getImgUrl(), R.drawable.default_cover_image);
    }

    /**
     * Forces the basket type to 1 on the caller's object before passing it, then stores it under
     * the class name key that readIntentBasket reads back.
     */
    public static void start(Activity activity, MarketCelebrityBasket basket) {

        basket.setBasketType(1);

        Intent differDiscussionIntent = new Intent(activity, MarketWishListActivity.class);
        differDiscussionIntent.putExtra(MarketCelebrityBasket.class.getName(), basket);
        ActivityHelper.startAnim(activity,
                differDiscussionIntent,
                0,
                ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Builds the category view only once; later calls do nothing. A chosen category comes back
     * through onItemChange.
     */
    private void addCategoryList(long shopId) {
        ShareHelper.debugLog(logTag, "addCategoryList");

        if (categoryList == null) {
            CategoryPresenter.CategoryRequest categoryRequest = new CategoryPresenter.CategoryRequest();
            categoryRequest.setShopId(shopId);
            categoryList = new CategoryView(this, categoryHolder, categoryRequest, shopMode);
            categoryList.setItemChangeListener(this);
        }
    }

    /**
     * Builds a product list request for one category: the action defaults to 4122 and becomes 4151
     * when the basket has an id, which also adds the basket id and user table id; the shop id is
     * added only when it is positive.
     */
    private void showCategoryItems(long catId) {
        categoryFragment = ProductListFragment.newInstance();

        Bundle bundle = new Bundle();
        ProductListRequest request = new ProductListRequest();
        request.setCategoryId(catId);

        int action = 4122;

        if (basket != null) {
            if (!TextUtils.isEmpty(basket.getId())) {
                request.setBasketId(basket.getId());
                request.setUtId(basket.getUtId());
                action = 4151;
            }
            if (basket.getShopId() > 0) {
                request.setShopOrBrandId(basket.getShopId());
            }
            request.setBasketType(basket.getBasketType());
        }

        request.setAction(action);

        // The fragment reads its request from the arguments under this key.
        bundle.putSerializable("i_v_obj", request);
        categoryFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.category_item_holder, categoryFragment);
        // commitAllowingStateLoss lets the replace go through even after the activity state was
        // saved, at the cost of losing it if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Decides how to put a scanned product on the wish list; with no page the user is sent to page
     * creation and nothing is added.
     */
    private void handleAddToWishList(ProductDetailsDto dto) {

        if (!dto.isAddedToWishList()) {
            if (!UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist())
                WelcomeToPageCreateActivity.startActivity(this, 0, true);
            else {
                // With no wish list id yet, the list is created first and the product is added
                // later in onSuccessCreateWishList through pendingWishListCreate.
                if (TextUtils.isEmpty(basket.getId())) {
                    pendingWishListCreate = true;
                    requestForCreateWishList();
                } else {
                    wishListPresenter.addProductToWishList(UserHelper.getInstance(App.getContext()).
                            getPageHelper().getDefaultPage().getUserTableId(), dto.getProductId(), basket.getId());
                }

                // Shown for both the create and the add path; onSuccessAddProduct, onError or
                // onSuccessCreateWishList hide it again.
                showDefaultProgressBar(true);
            }
        } else {
            // A product already on the wish list is reported to the fragment as added with action
            // 1 and no server call.
            categoryFragment.addProductSuccess(1, dto.getProductId(), dto);
            showToast(getString(R.string.added_to_wish_list));
        }
    }

    /**
     * The collapsed branch checks the current title color, so repeated collapsed callbacks skip
     * restyling once the title is already black.
     */
    private void applyToolbarStyle(boolean expanded) {

        if (expanded) {
            // translucent toolbar with light title over the cover image
            toolbar.setAlpha(1.0f);

            toolbar.setBackgroundColor(getResources().getColor(R.color.rng_black_tranparent_20));
            toolbarTitle.setTextColor(getResources().getColor(R.color.rng_white));
            backButton.setImageResource(2131230953);
        } else if (toolbarTitle.getCurrentTextColor() != getResources().getColor(R.color.rng_black)) {
            // solid toolbar with dark title once collapsed
            toolbar.setAlpha(1.0f);

            toolbarTitle.setTextColor(getResources().getColor(R.color.rng_black));
            toolbar.setBackgroundColor(getResources().getColor(R.color.rng_white));
            backButton.setImageResource(2131230949);
        }
    }

    /**
     * If the extra is missing, basket stays null.
     */
    private void readIntentBasket() {
        if (getIntent() != null) {
            basket = (MarketCelebrityBasket) getIntent().getSerializableExtra(MarketCelebrityBasket.class.getName());
        }
    }

    /**
     * Reads the theme's action bar size attribute into actionBarSize, using -1 when it is not set.
     */
    private int getActionBarHeight() {

        TypedArray typedArray = obtainStyledAttributes(new int[]{com.facebook.R.attr.actionBarSize});
        actionBarSize = typedArray.getDimensionPixelSize(0, -1);
        typedArray.recycle();

        return actionBarSize;
    }

    /**
     * Returns 0 when the user has no page; requestForCreateWishList treats only values above 0 as
     * a page.
     */
    private long getDefaultPageUserTableId() {
        if (UserHelper.getInstance(this).getPageHelper().isAnyPageExist()) {
            return UserHelper.getInstance(this).getPageHelper().getDefaultPage().getUserTableId();
        }
        return 0;
    }

    /**
     * Handles only successful results for request code 1001, the code the scanner icon uses;
     * scannedId is stored before the lookup so onSuccess can match the reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(logTag, "onActivityResult called...." + requestCode);
        if (resultCode != RESULT_OK || requestCode != 1001) {
            return;
        }
        if (data != null) {
            String id = data.getStringExtra(BarcodeScanningActivity.EXTRA_SCAN_INFO);
            if (!TextUtils.isEmpty(id)) {
                scannedId = id;
                requestBasketDetails(id);
            }
        }
    }

    /**
     * The closing transition is applied after the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    /**
     * Follow clicks check the network first; the follow layout and the following icon share one
     * handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_follow:
            case R.id.lpfh_following_IV:

                if (!NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                    ShareHelper.toastShort(getApplicationContext(), getString(R.string.check_network));
                    return;
                }

                // A non-follower follows at once, while a follower gets a confirm dialog and
                // unfollows only on the positive button; isShopFollower is not changed here.
                if (!isShopFollower) {
                    storePresenter.followCelebrityFromMarket(basket.getShopId());
                } else {
                    try {
                        View.OnClickListener negativeClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        };

                        View.OnClickListener positiveClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                storePresenter.unfollowCelebrityFromMarket(basket.getShopId());
                            }
                        };
                        String unfollowString = String.format(this.getResources().getString(R.string.unfollow_celebrity), basket.getName());
                        DialogUtils.showDialogWithDoubleBtn(this,
                                this.getResources().getString(R.string.unfollow),
                                unfollowString,
                                this.getResources().getString(R.string.yes),
                                this.getResources().getString(R.string.cancel),
                                positiveClickListener,
                                negativeClickListener, true);
                    } catch (Exception e) {

                    }
                }

                break;

            case R.id.p_ring_id_free_sms:
                // Opens a chat with the shop id as the peer and the basket name as the title.
                ChatLauncher.startSingleFriendChatActivity(this, basket.getShopId(),
                        basket.getName(), false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), 30);
                break;

            case R.id.scanner_iv:
                // Request code 1001 must match the check in onActivityResult.
                BarcodeScanningActivity.startWithRequestCode(this, ProductScreenType.ADD_TO_WISHLIST, false, 1001);
                break;

            case R.id.received_gifts_layout:
                WishListReceivedGiftActivity.startActivity(this);
                break;
        }
    }

    /**
     * The order matters: the basket must be read before initViews uses it, and
     * requestUserBasketIfNecessary runs before initPresenters so the presenter reuses the receiver
     * it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.celebrity_basket_main_layout);

        readIntentBasket();
        initViews();
        requestUserBasketIfNecessary();
        fetchShopDetails();
        initPresenters();
    }

    /**
     * Releases each repository and the presenter that was created; storePresenter exists only in
     * shop mode.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (storePresenter != null)
            storePresenter.dispose();
        if (basketRepository != null)
            basketRepository.dispose();

        if (productRepository != null) {
            productRepository.dispose();
        }

        if (wishListPresenter != null) {
            wishListPresenter.onDestroy();
        }
    }

    /**
     * Any error hides the dialog and the bar; only server action 4070 with reason code 304 also
     * shows the no-category layout.
     */
    @Override
    public void onError(MarketException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                showDefaultProgressBar(false);
            }
        });

        if (exception.getServerAction() == 4070 &&
                exception.getServerReasonCode() == 304) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noCategoryLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Replaces the product list with the chosen category.
     */
    @Override
    public void onItemChange(final CategoryItem item) {
        showCategoryItems(item.getId());
    }

    /**
     * The follower flag is set before the UI work is posted, so a click handled after this sees
     * the new state; a count of 0 or 1 uses the singular label and anything above 1 the plural.
     */
    @Override
    public void onStoreDataReceived(final ShopInfo shopInfo) {
        isShopFollower = shopInfo.isShopFollower();
        final int followerCount = shopInfo.getFollowerCount();
        final int productCount = shopInfo.getProductCount();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(shopInfo.getShopImg())) {
                    MediaHelper.setImage(MarketWishListActivity.this, coverImage, shopInfo.getShopImg(),
                            R.drawable.default_cover_image);
                }
                shopInfoLayout.setVisibility(View.VISIBLE);
                shopNameText.setText(shopInfo.getName());
                toolbarTitle.setText(shopInfo.getName());
                followerCountText.setText(followerCount + "");
                if (followerCount > 1)
                    followerText.setText(getString(R.string.follower_multiple));
                else
                    followerText.setText(getString(R.string.follower_single));
                shopItemsText.setText(productCount + "");
                if (isShopFollower) {
                    followLayout.setVisibility(View.GONE);
                    followingLayout.setVisibility(View.VISIBLE);
                } else {
                    followLayout.setVisibility(View.VISIBLE);
                    followingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Details for anything but the last scanned id are ignored; the match ignores case, so a scan
     * of "ab12" accepts "AB12".
     */
    @Override
    public void onSuccess(ProductDetailsDto dto) {
        if (scannedId != null && scannedId.equalsIgnoreCase(dto.getProductId())) {
            selectedProduct = dto;
            hideProgressDialog();
            handleAddToWishList(dto);
        }
    }

    @Override
    public void onSuccessRemoveProduct(final String mesg, int action, String prodId) {

    }

    /**
     * Passes the stored scanned product and the server action on to the fragment, then shows the
     * server message.
     */
    @Override
    public void onSuccessAddProduct(String mesg, int action, String prodId) {
        showDefaultProgressBar(false);
        categoryFragment.addProductSuccess(action, prodId, selectedProduct);
        showToast(mesg);
    }

    @Override
    public void onSuccessCreateBasket(final MarketCelebrityBasket basket1) {

    }

    /**
     * Only the new id is copied into the existing basket, which is also stored in
     * MarketUtils.pendingProfile. When an add is pending, the bar stays visible until that add
     * completes.
     */
    @Override
    public void onSuccessCreateWishList(MarketCelebrityBasket basket) {
        this.basket.setId(basket.getId());
        MarketUtils.pendingProfile = this.basket;
        if (pendingWishListCreate) {
            wishListPresenter.addProductToWishList(UserHelper.getInstance(App.getContext()).
                    getPageHelper().getDefaultPage().getUserTableId(), selectedProduct.getProductId(), MarketWishListActivity.this.basket.getId());
            pendingWishListCreate = false;
        } else {
            showDefaultProgressBar(false);
        }
    }

    /**
     * An empty or null list shows the no-category layout and hides the dialog; a list for another
     * user table id is ignored.
     */
    @Override
    public void userBasket(ArrayList<MarketCelebrityBasket> basketList, long utId) {
        ShareHelper.debugLog(logTag, "userBasket");
        if (basketList == null || basketList.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noCategoryLayout.setVisibility(View.VISIBLE);
                    hideProgressDialog();
                }
            });
            return;
        }
        if (utId != basket.getUtId())
            return;

        // Each type 1 entry updates the basket, but the id is set only if still empty; since the
        // posted work reads basket when it runs, it shows the last entry's name and image.
        for (int i = 0; i < basketList.size(); i++) {
            MarketCelebrityBasket basketObj = basketList.get(i);
            // basket type 1 is the wish list
            if (basketObj.getBasketType() == 1) {
                if (TextUtils.isEmpty(basket.getId())) {
                    basket.setId(basketObj.getId());
                }
                basket.setName(basketObj.getName());
                basket.setImgUrl(basketObj.getImgUrl());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        receivedGiftsLayout.setVisibility(View.VISIBLE);
                        updateHeader();
                        // Category 0 is requested for the wish list's products.
                        showCategoryItems(0);
                    }
                });
            }
        }
    }

    /**
     * Sends a create request only when a default page exists, naming the list from the page's
     * first name, so "Sam" gives "Sam's Wish List"; the result arrives in onSuccessCreateWishList.
     */
    public void requestForCreateWishList() {
        MarketCelebrityBasket wishList = new MarketCelebrityBasket();
        wishList.setCreateTime(System.currentTimeMillis());

        if (getDefaultPageUserTableId() > 0) {
            Profile profile = UserHelper.getInstance(this).getPageHelper().getDefaultPage();

            wishList.setUtId(profile.getUserTableId());
            wishList.setName(profile.getFirstName() + "'s Wish List");
            wishList.setUserType(profile.getProfileType());
            wishList.setImgUrl(profile.getImagePathWithOutPrefix());
            wishList.setBasketType(1);

            wishListPresenter.createWishList(wishList);
        }
    }

    /**
     * Posts to the UI thread and relies on progressBar having been set in initViews.
     */
    public void showDefaultProgressBar(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    progressBar.show();
                } else {
                    progressBar.hide();
                }
            }
        });
    }
}
