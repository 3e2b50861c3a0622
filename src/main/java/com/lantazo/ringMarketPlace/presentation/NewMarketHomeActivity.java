/*
 * Shows a store home screen that opens either for one category or for a sale campaign, as chosen
 * by the intent extras that onCreate reads before any views are built. The activity registers for
 * four packet actions on create and unregisters on destroy. Replies arrive in onReceivedMessage,
 * which writes shared fields (page number, loading flags, cart count, customer type, campaign
 * header data) and posts view work through runOnUiThread. A horizontal brand list is paged by an
 * endless scroll listener and fetchBrands, with a SequenceTracker matching replies to the latest
 * request id. Picking a category swaps in a product list fragment, and in sale mode each resume
 * requests campaign details that drive the header and a countdown.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.timer.TimerViewUpdater;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.OpenImgFromURLActivity;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.CustomerType;
import com.lantazo.ringMarketPlace.barcode.MarketBrandPage;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.homeMore.presentation.MarketHomeMoreActivity;
import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
import com.lantazo.ringMarketPlace.presentation.adapters.HomeItemAdapter;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryView;
import com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.walletcash.CouponListActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, category selection listener and packet listener, so all three
 * kinds of callback land on this one instance and share its fields.
 */
public class NewMarketHomeActivity extends LocalizedActivity implements View.OnClickListener, CategoryView.ItemChangeListener, PacketListener {

    public static String TAG = "NewMarketHomeActivity";
    public static String EXTRA_CATEGORY_ID = "extra_category_id";
    public static String EXTRA_CATEGORY_NAME = "extra_category_name";
    public static String EXTRA_IS_MEGA_SALE = "extra_is_mega_sale";
    /**
     * Read in readIntentExtras; initViews uses it to show or hide buttonContainer, and only
     * startForMegaSale puts it in the intent.
     */
    public static String EXTRA_BTN_CONTAINER = "extra_btn_container";

    private FloatingActionsMenu actionsMenu;
    private View addToCartItem;
    private View orderListItem;
    private View scanItem;
    private View wishListItem;
    private View shadowView;
    private TextView cartBadge;
    private LinearLayout categoryHolder;
    private LinearLayout categoryItemHolder;
    /**
     * Built in setupCategoryList with this activity as its item change listener, so selections
     * come back through onItemChange.
     */
    private CategoryView categoryPresenter;
    /**
     * Stays null until setupCategoryList runs; updateHeader uses that null to build the category
     * list once in sale mode, where initViews skips it.
     */
    private CategoryPresenter.CategoryRequest categoryModel;
    /**
     * Set from the action 4140 reply and reset to 0 when that reply fails; updateCartBadge and the
     * menu expand callback show the badge only when it is positive.
     */
    private int cartCount;
    /**
     * Starts as the general type and is replaced by the utype of a successful action 4124 reply;
     * the floating scan item reads it to choose which product screen to open.
     */
    private int customerType = CustomerType.GENERAL.getValue();
    private TextView deliveryText;
    private TextView orderText;
    private TextView couponText;

    /**
     * Holds the client packet id of the latest brand request and the parts of a multi-part reply;
     * onLoadMore will not send a new request until this tracker reports it has been reset.
     */
    private SequenceTracker packetHelper = new SequenceTracker();
    /**
     * Passed into every brand parse call, so it lives across all pages for the life of the
     * activity.
     */
    private HashMap<Long, MarketBrandPage> brandPageMap = new HashMap<>();
    private HomeItemAdapter adapter;
    private RelativeLayout itemHolder;
    private RecyclerView itemRecyclerView;
    private TextView marketHomeItemTitle;
    private ImageView searchButton;
    private CustomLinearLayoutManager layoutManager;
    private ImageView backButton;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    /**
     * Sent with each brand request; a successful reply can replace it with the server's
     * currentPage value.
     */
    private int pageNumber = 1;
    /**
     * Set true by fetchBrands and cleared only by an action 4136 reply whose packet id matches, so
     * onLoadMore never overlaps two brand requests.
     */
    private boolean isLoading;
    /**
     * Set only by a 304 reply and never cleared here, so once set no further brand pages are
     * requested while this activity lives.
     */
    private boolean noMoreData;

    private boolean isMegaSale = false;
    private boolean showButtons = false;

    private LinearLayout megaSaleTimer;
    private CardView timerCard;
    /**
     * Time left in milliseconds; a 264 reply overwrites it and each timer tick subtracts 1000 from
     * it.
     */
    private long remainingTime = 0;
    private CountDownTimer countDownTimer;
    private TextView daysText;
    private TextView hoursText;
    private TextView minsText;
    private RelativeLayout topHeader;
    private CardView buttonContainer;

    private ImageView bannerImage;
    private CardView walletHeader;
    /**
     * Toolbar title taken from the category name extra or from the ttl field of a 264 reply;
     * applied only when not empty.
     */
    private String titleValue = "";
    private long categoryId = 0;
    private String bannerImageUrl = "";
    private String bannerDetailImage = "";
    private String bannerDetailTitle = "";
    private int actionBarSize;

    /**
     * Reads the theme's action bar size in pixels, or -1 when the attribute is not defined, and
     * keeps it in actionBarSize as well as returning it.
     */
    private int getActionBarHeight() {
        TypedArray tv = obtainStyledAttributes(
                new int[]{
                        R.attr.actionBarSize
                });
        actionBarSize = tv.getDimensionPixelSize(0, -1);
        // A TypedArray from obtainStyledAttributes must be recycled after use; the size is read
        // before this call for that reason.
        tv.recycle();
        return actionBarSize;
    }

    /**
     * The same array is passed to both add and remove listener calls, so registration and
     * unregistration always cover the same four actions, each handled by a case in
     * onReceivedMessage.
     */
    private int[] actionIds = {4136,
            4140,
            4124,
            264};

    /**
     * Starts the app bar expanded and switches toolbar styling as the bar reaches or leaves the
     * fully collapsed position.
     */
    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(com.lantazo.ringagent.R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("RING Store");

        AppBarLayout appBarLayout = findViewById(com.lantazo.ringagent.R.id.app_bar_layout);
        appBarLayout.setExpanded(true);

        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.white));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(android.R.color.black));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow remembers that the collapsed-position style was applied, and scrollRange is
            // cached on the first callback because the total range is fixed once laid out.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 when expanded to minus the scroll range when collapsed;
                // with a range of 300, an offset of -300 sums to 0 and calls applyToolbarStyle
                // with false, and any later offset calls it with true once and clears isShow so it
                // is not reapplied on every frame.
                if (scrollRange + verticalOffset == 0) {
                    applyToolbarStyle(false);
                    isShow = true;
                } else if (isShow) {
                    applyToolbarStyle(true);
                    isShow = false;
                }
            }
        });
    }

    /**
     * Must run after readIntentExtras, because showButtons, titleValue and isMegaSale decide what
     * is shown here.
     */
    private void initViews() {
        categoryHolder = findViewById(com.lantazo.ringagent.R.id.category_holder);
        categoryItemHolder = findViewById(com.lantazo.ringagent.R.id.category_item_holder);
        buttonContainer = findViewById(com.lantazo.ringagent.R.id.button_container);
        if (showButtons) {
            buttonContainer.setVisibility(View.VISIBLE);
        } else {
            buttonContainer.setVisibility(View.GONE);
        }
        couponText = findViewById(com.lantazo.ringagent.R.id.txt_view_coupon);
        orderText = findViewById(com.lantazo.ringagent.R.id.txt_order);
        deliveryText = findViewById(com.lantazo.ringagent.R.id.txt_view_delivery);
        toolbar = findViewById(com.facebook.ads.R.id.toolbar);
        ImageView scanButton = findViewById(com.lantazo.ringagent.R.id.product_scan);
        backButton = toolbar.findViewById(com.lantazo.ringagent.R.id.toolbar_back);
        searchButton = findViewById(com.lantazo.ringagent.R.id.product_search);
        toolbarTitle = findViewById(com.lantazo.ringagent.R.id.tool_bar_title);
        timerCard = findViewById(com.lantazo.ringagent.R.id.card_view_timer);
        megaSaleTimer = findViewById(com.lantazo.ringagent.R.id.linear_mega_sale_timer);
        daysText = findViewById(com.lantazo.ringagent.R.id.agent_sale_days);
        hoursText = findViewById(com.lantazo.ringagent.R.id.agent_sale_hours);
        minsText = findViewById(com.lantazo.ringagent.R.id.agent_sale_mins);
        topHeader = findViewById(com.lantazo.ringagent.R.id.relative_top_header);
        itemHolder = findViewById(com.lantazo.ringagent.R.id.relative_item_holder);
        bannerImage = findViewById(com.lantazo.ringagent.R.id.wallet_banner_img);
        walletHeader = findViewById(com.lantazo.ringagent.R.id.wallet_header_holder);
        walletHeader.setOnClickListener(this);

        if (!TextUtils.isEmpty(titleValue)) {
            toolbarTitle.setText(titleValue);
        }

        marketHomeItemTitle = findViewById(com.lantazo.ringagent.R.id.market_home_item_title);
        marketHomeItemTitle.setText(getResources().getString(com.lantazo.ringagent.R.string.ring_stores_txt));
        marketHomeItemTitle.setVisibility(View.VISIBLE);
        LinearLayout btnMore = findViewById(com.lantazo.ringagent.R.id.btn_more);
        itemRecyclerView = findViewById(com.lantazo.ringagent.R.id.item_recycler_view_list);
        // Horizontal, not reversed, so brand items scroll sideways in one row.
        layoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        itemRecyclerView.setLayoutManager(layoutManager);

        // The adapter starts empty; each page of brands is appended to it through showBrandList.
        adapter = new HomeItemAdapter(new ArrayList<>(), this, HomeItemAdapter.STYLE_SMALL);
        itemRecyclerView.setAdapter(adapter);
        searchButton.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        couponText.setOnClickListener(this);
        orderText.setOnClickListener(this);
        deliveryText.setOnClickListener(this);

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // No request is sent while offline, while the previous multi-part reply has not
                // been fully received and reset, after the server has said there is no more data,
                // or while a request is in flight.
                if (!NetworkUtils.isConnectedToInternet(App.getContext()) || !packetHelper.isPackedIdReseted() || noMoreData || isLoading) {
                    clearPreviousData();
                    return;
                }
                fetchBrands();
            }
        };
        itemRecyclerView.addOnScrollListener(endlessScrollListener);

        // In sale mode the category list waits for the 264 reply, because only that reply supplies
        // the campaign's category id through trgId.
        if (!isMegaSale) {
            setupCategoryList(categoryHolder);
        }
    }

    /**
     * Wires the floating menu whose items each collapse the menu before opening their screen, and
     * places the cart badge next to the expanded menu.
     */
    private void setupFloatingMenu() {
        cartBadge = findViewById(com.lantazo.ringagent.R.id.notification_counter_cart_badge);
        cartBadge.setVisibility(View.GONE);
        shadowView = findViewById(com.lantazo.ringagent.R.id.shadowView);
        shadowView.setOnClickListener(this);

        actionsMenu = findViewById(com.lantazo.ringagent.R.id.floating_action_menu_marketplace);
        addToCartItem = findViewById(com.lantazo.ringagent.R.id.floating_action_menu_add_to_cart);
        orderListItem = findViewById(com.lantazo.ringagent.R.id.floating_action_menu_order_list);
        scanItem = findViewById(com.lantazo.ringagent.R.id.floating_action_menu_scan_with_camera);
        wishListItem = findViewById(com.lantazo.ringagent.R.id.floating_action_menu_wish_list);

        // The wish list item is hidden when the user has no page, since it is built from the
        // default page.
        if (!UserHelper.getInstance(this).getPageHelper().isAnyPageExist()) {
            wishListItem.setVisibility(View.GONE);
        }

        addToCartItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the shadow runs the shadowView case of onClick, which collapses the
                // menu before the next screen opens.
                shadowView.performClick();
                ShoppingCartListActivity.startActivity(NewMarketHomeActivity.this);
            }
        });

        orderListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowView.performClick();
                MyOrdersActivity.start(NewMarketHomeActivity.this);
            }
        });

        scanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowView.performClick();
                ProductScreenType productScreenType = ProductScreenType.PRODUCT_DETAIL;
                // A seller customer type opens the agent product screen after scanning; every
                // other type opens product details.
                if (customerType == CustomerType.RINGID_SELLER.getValue()) {
                    productScreenType = ProductScreenType.AGENT_PRODUCTS;
                }
                BarcodeScanningActivity.start(NewMarketHomeActivity.this, productScreenType, false);
            }
        });

        wishListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowView.performClick();
                Profile pageDefault = UserHelper.getInstance(NewMarketHomeActivity.this).getPageHelper().getDefaultPage();
                MarketCelebrityBasket basket = new MarketCelebrityBasket();
                // With no default page the basket is still passed on, only without user table id
                // or image.
                if (pageDefault != null) {
                    basket.setUtId(pageDefault.getUserTableId());
                    basket.setImgUrl(pageDefault.getProfileImageWithProperCheck());
                }
                MarketWishListActivity.start(NewMarketHomeActivity.this, basket);
            }
        });

        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                shadowView.setVisibility(View.GONE);
                cartBadge.setVisibility(View.GONE);
            }

            @Override
            public void onMenuExpanded() {
                shadowView.setVisibility(View.VISIBLE);
                // The badge is placed only when there is something to count; with a count of 0 it
                // stays hidden.
                if (cartCount > 0) {
                    updateCartBadge();
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relativeParams.addRule(RelativeLayout.ALIGN_RIGHT, com.lantazo.ringagent.R.id.floating_action_menu_marketplace);
                    relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, com.lantazo.ringagent.R.id.floating_action_menu_marketplace);
                    double yValue = addToCartItem.getY();
                    // The bottom margin is a third and a half of the cart item's Y position; a Y
                    // of 350 px gives a 100 px margin, and the cast drops any fraction.
                    int margin = (int) (yValue / 3.5);
                    relativeParams.setMargins(0, 0, 0, margin);
                    cartBadge.setLayoutParams(relativeParams);
                    cartBadge.setVisibility(View.VISIBLE);
                } else {
                    cartBadge.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows a toast and sends nothing when offline; otherwise the reply arrives later as action
     * 264 in onReceivedMessage.
     */
    private void requestMegaSaleDetail(long megaCategoryId) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), com.lantazo.ringagent.R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        MarketplacePackets.getMegaSaleDetail(megaCategoryId);
    }

    private void fetchBrands() {
        isLoading = true;
        // The returned client packet id is stored so that onReceivedMessage can drop replies to
        // older requests.
        packetHelper.setPacketId(MarketplacePackets.getNewBrandList(0L, 10, 2, pageNumber));
    }

    /**
     * Keeps the badge text in step with cartCount even when hidden, and shows it only while the
     * count is positive and the menu is expanded.
     */
    private void updateCartBadge() {
        if (cartCount > 0 && actionsMenu.isExpanded()) {
            cartBadge.setVisibility(View.VISIBLE);
        } else {
            cartBadge.setVisibility(View.GONE);
        }
        cartBadge.setText("" + cartCount);
    }

    private void showBrandList(ArrayList<MarketItem> list) {
        if (adapter != null) {
            // Items are added to what the adapter already holds, so pages build up rather than
            // replace each other.
            adapter.setAddItems(list);
        }
    }

    /**
     * Runs on the main thread after a successful 264 reply and turns the stored campaign fields
     * into views.
     */
    private void updateHeader() {
        if (!TextUtils.isEmpty(titleValue)) {
            toolbarTitle.setText(titleValue);
        }
        // An empty banner path hides the item holder; otherwise the banner URL is formed by
        // prefixing the image server base URL to the stored path.
        if (TextUtils.isEmpty(bannerImageUrl)) {
            itemHolder.setVisibility(View.GONE);
        } else {
            topHeader.setVisibility(View.VISIBLE);
            itemHolder.setVisibility(View.VISIBLE);
            String bannerImageFullUrl = ServerUrls.getImageServerBaseUrl() + bannerImageUrl;
            ChatUtils.setImageWithAnimWithBitmap(bannerImage, bannerImageFullUrl, com.lantazo.ringagent.R.drawable.default_cover_image_small);
        }
        // Builds the category list the first time a reply arrives, now that categoryId holds the
        // campaign's trgId.
        if (categoryModel == null) {
            setupCategoryList(categoryHolder);
        }
        startCountDown();
    }

    /**
     * Opens the screen in sale mode, where the id is a campaign id and onResume requests its
     * details.
     */
    public static void startForMegaSale(Context context, long megaCategoryId, boolean showButtons) {
        Intent intent = new Intent(context, NewMarketHomeActivity.class);
        intent.putExtra(EXTRA_IS_MEGA_SALE, true);
        intent.putExtra(EXTRA_CATEGORY_ID, megaCategoryId);
        intent.putExtra(EXTRA_BTN_CONTAINER, showButtons);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a plain category; with no sale flag, isMegaSale stays false and
     * initViews builds the category list at once.
     */
    public static void startWithCategory(Context context, long categoryId, String categoryTitle) {
        Intent intent = new Intent(context, NewMarketHomeActivity.class);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryTitle);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        context.startActivity(intent);
    }

    /**
     * Uses the categoryId field, so it must run only after that field holds the intended id (from
     * the intent, or from trgId in sale mode).
     */
    private void setupCategoryList(ViewGroup rootView) {
        categoryModel = new CategoryPresenter.CategoryRequest();
        categoryModel.setOwnerId(null);
        categoryModel.setCatId(categoryId);
        categoryPresenter = new CategoryView(this, rootView, categoryModel, false);
        categoryPresenter.setItemChangeListener(this);
    }

    /**
     * Builds a product list request for the chosen category and hands it to a new fragment under
     * the i_v_obj argument key.
     */
    private void loadCategoryItems(long categoryId) {
        Fragment productListFragment = ProductListFragment.newInstance();
        Bundle arguments = new Bundle();
        ProductListRequest productListRequest = new ProductListRequest();
        productListRequest.setAction(4122);
        productListRequest.setCategoryId(categoryId);
        arguments.putSerializable("i_v_obj", productListRequest);
        productListFragment.setArguments(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the holder, so only the latest selected category
        // is shown.
        fragmentTransaction.replace(com.lantazo.ringagent.R.id.category_item_holder, productListFragment);
        // commitAllowingStateLoss does not throw when the activity state is already saved, but
        // such a transaction can be lost if the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Nulls the timer after cancelling so that startCountDown and later calls see that no timer is
     * running; any exception is swallowed.
     */
    private void cancelCountDown() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The true branch always applies the white toolbar with a black title; the false branch
     * applies the same styling only when the title is not already black, so repeated calls skip
     * the work.
     */
    private void applyToolbarStyle(boolean isCollapsed) {
        if (isCollapsed) {
            toolbar.setAlpha(1);
            toolbar.setBackgroundColor(getResources().getColor(com.lantazo.ringagent.R.color.rng_white));
            toolbarTitle.setTextColor(getResources().getColor(com.lantazo.ringagent.R.color.rng_black));
            backButton.setImageResource(2131230949);
        } else {
            if (toolbarTitle.getCurrentTextColor() != getResources().getColor(com.lantazo.ringagent.R.color.rng_black)) {
                toolbar.setAlpha(1);
                toolbarTitle.setTextColor(getResources().getColor(com.lantazo.ringagent.R.color.rng_black));
                toolbar.setBackgroundColor(getResources().getColor(com.lantazo.ringagent.R.color.rng_white));
                backButton.setImageResource(2131230949);
            }
        }
    }

    /**
     * A timer is started only when more than one minute is left; with 90000 ms it runs for 90
     * seconds and ticks once a second, while 60000 ms or less hides the timer views and sets the
     * time to 0.
     */
    private void startCountDown() {
        try {
            if (remainingTime > 60 * 1000) {
                megaSaleTimer.setVisibility(View.VISIBLE);
                topHeader.setVisibility(View.VISIBLE);
                timerCard.setVisibility(View.VISIBLE);
                // Cancels any running timer first, so that two timers never tick at once and
                // subtract from remainingTime twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The field is counted down by hand rather than copied from
                        // millisUntilFinished; a later restart starts from this reduced value
                        // unless a new 264 reply overwrites it.
                        remainingTime -= 1000;
                        TimerViewUpdater.updateTimerView(remainingTime, daysText, hoursText, minsText);
                    }

                    @Override
                    public void onFinish() {
                        // Hides the timer only if the counted time has fallen to a minute or less.
                        if (remainingTime <= 60 * 1000) {
                            megaSaleTimer.setVisibility(View.GONE);
                        }
                    }
                };
                countDownTimer.start();
            } else {
                cancelCountDown();
                megaSaleTimer.setVisibility(View.GONE);
                timerCard.setVisibility(View.GONE);
                remainingTime = 0;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each field is set only when its extra is present, so missing extras leave the field defaults
     * in place; any exception while reading is ignored.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            try {
                if (getIntent().hasExtra(EXTRA_CATEGORY_ID)) {
                    categoryId = getIntent().getLongExtra(EXTRA_CATEGORY_ID, 0);
                }
                if (getIntent().hasExtra(EXTRA_CATEGORY_NAME)) {
                    titleValue = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
                }
                if (getIntent().hasExtra(EXTRA_IS_MEGA_SALE)) {
                    isMegaSale = getIntent().getBooleanExtra(EXTRA_IS_MEGA_SALE, false);
                }
                if (getIntent().hasExtra(EXTRA_BTN_CONTAINER)) {
                    showButtons = getIntent().getBooleanExtra(EXTRA_BTN_CONTAINER, false);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the floating menu open, the first back press only closes it and the activity stays.
        if (actionsMenu.isExpanded()) {
            actionsMenu.collapseImmediately();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case com.lantazo.ringagent.R.id.btn_more:
                    // Passes the list title text and action 4136 to the more screen.
                    MarketHomeMoreActivity.startActivity(this, marketHomeItemTitle.getText() + "", 4136);
                    break;
                case com.lantazo.ringagent.R.id.shadowView:
                    if (actionsMenu.isExpanded()) {
                        actionsMenu.collapseImmediately();
                    }
                    break;
                case com.lantazo.ringagent.R.id.product_search:
                    MarketProductSearchActivity.start(this, "", 0L);
                    break;
                case com.lantazo.ringagent.R.id.product_scan:
                    // Unlike the floating scan item, this button always opens product details
                    // whatever the customer type.
                    BarcodeScanningActivity.start(this, ProductScreenType.PRODUCT_DETAIL, false);
                    break;
                case com.lantazo.ringagent.R.id.toolbar_back:
                    ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                    break;
                case com.lantazo.ringagent.R.id.txt_order:
                    MyOrdersActivity.start(this);
                    break;
                case com.lantazo.ringagent.R.id.txt_view_coupon:
                    CouponListActivity.start(this);
                    break;
                case com.lantazo.ringagent.R.id.txt_view_delivery:
                    MyOrdersActivity.startForDelivery(this);
                    break;
                case com.lantazo.ringagent.R.id.wallet_header_holder:
                    // Opens the banner detail only when a detail image path exists, titled with
                    // the detail title or, if that is empty, a localized default.
                    if (!TextUtils.isEmpty(bannerDetailImage)) {
                        OpenImgFromURLActivity.startActivity(this, !TextUtils.isEmpty(bannerDetailTitle) ? bannerDetailTitle : App.getContext().getString(com.lantazo.ringagent.R.string.detail_txt), ServerUrls.getImageServerBaseUrl() + bannerDetailImage);
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lantazo.ringagent.R.layout.activity_new_market_home);
        // Registering first means replies to requests made during setup or the first resume are
        // not missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        // The extras must be read before initViews, which depends on them.
        readIntentExtras();
        initViews();
        getActionBarHeight();
        setupCollapsingToolbar();
        setupFloatingMenu();
    }

    /**
     * Stops the timer and unregisters the listener with the same action array used in onCreate, so
     * later packets are not delivered to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        cancelCountDown();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onItemChange(CategoryItem item) {
        // A null selection is ignored; otherwise the fragment for the selected category replaces
        // the current one.
        if (item != null) {
            loadCategoryItems(item.getId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is stopped while paused; in sale mode it restarts only after the onResume
        // request gets its 264 reply.
        cancelCountDown();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // A missing success key counts as failure.
            boolean succeeded = jsonObject.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 4136:
                    // Replies to any request other than the latest are dropped, so stale pages are
                    // not appended and isLoading is not cleared early.
                    if (!packet.getClientPacketID().equalsIgnoreCase(packetHelper.getPacketId())) {
                        return;
                    }
                    isLoading = false;
                    if (succeeded) {
                        // A missing sequence defaults to 1/1, which treats the reply as a single
                        // complete part.
                        String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                        ShareHelper.debugLog(TAG, "SEQ " + sequence);
                        packetHelper.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                        // The page number is taken from the server's currentPage, and fetchBrands
                        // sends that value unchanged on the next request; a reply without it keeps
                        // the current page.
                        pageNumber = jsonObject.optInt("currentPage", pageNumber);
                        JSONArray array = jsonObject.optJSONArray("items");
                        if (array != null && array.length() > 0) {
                            ArrayList<MarketItem> brandList = new ArrayList<>();
                            // Parses the items array into market items, with the shared brand map
                            // and the value 8 passed on to the parser.
                            brandList.addAll(MarketBrandPage.getMarketMarketBrandPageDTOList(brandPageMap, 8, array));

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (brandList != null && brandList.size() > 0) {
                                        showBrandList(brandList);
                                    }
                                    // Once every part of the reply has arrived the tracker is
                                    // reset, which lets onLoadMore send the next request.
                                    if (packetHelper.checkIfAllSequenceAvailableWithPackedId()) {
                                        packetHelper.resetSequencesWithPacketId();
                                    }
                                }
                            });
                        } else {
                            // An empty items array still counts as a received part, so the tracker
                            // can still reset.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (packetHelper.checkIfAllSequenceAvailableWithPackedId()) {
                                        packetHelper.resetSequencesWithPacketId();
                                    }
                                }
                            });
                        }
                    } else {
                        final int resultCode = jsonObject.optInt("rc", 0);
                        final String message = jsonObject.optString("mg");
                        // Failures are handled only when they answer the latest request; the
                        // tracker is reset either way so loading can resume unless noMoreData is
                        // set.
                        if (packet.getClientPacketID().equalsIgnoreCase(packetHelper.getPacketId())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    packetHelper.resetSequencesWithPacketId();
                                    // 304: no more items to load
                                    if (resultCode == 304) {
                                        noMoreData = true;
                                    }
                                    if (!TextUtils.isEmpty(message)) {
                                        Toast.makeText(App.getContext(), message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    }
                    break;
                case 4124:
                    // getBoolean throws when success is missing, which is caught and logged below
                    // and leaves customerType unchanged.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // A missing utype becomes 0.
                        customerType = jsonObject.optInt("utype", 0);
                    }
                    break;
                case 264:
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // optString and optLong give empty strings or 0 for missing keys, which
                        // updateHeader treats as no title and no banner, and startCountDown treats
                        // as no timer.
                        titleValue = jsonObject.optString("ttl");
                        // Overwrites the id that came from the intent; setupCategoryList later
                        // uses this value.
                        categoryId = jsonObject.optLong("trgId");
                        remainingTime = jsonObject.optLong("tmRmng");
                        bannerImageUrl = jsonObject.optString("ban_img");
                        bannerDetailTitle = jsonObject.optString("ban_detail_ttl");
                        bannerDetailImage = jsonObject.optString("ban_detail_img");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateHeader();
                            }
                        });
                    } else {
                        final String message = jsonObject.optString("mg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(message)) {
                                    // The dialog's single button finishes the activity, so a
                                    // failed campaign lookup closes the screen; with an empty
                                    // message nothing is shown and the screen stays.
                                    DialogUtils.showDialogWithSingleBtnNoTitle(NewMarketHomeActivity.this, message, App.getContext().getString(com.lantazo.ringagent.R.string.ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }, true);
                                }
                            }
                        });
                    }
                    break;
                case 4140:
                    if (succeeded) {
                        cartCount = jsonObject.optInt("cnt", 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCartBadge();
                            }
                        });
                    } else {
                        // A failed count reply clears the count, which hides the badge.
                        cartCount = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCartBadge();
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            // Parse and view errors are logged rather than allowed to crash packet delivery.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isMegaSale) {
            // Each resume requests the campaign details again, using the id from the intent rather
            // than the categoryId field, which a 264 reply may have changed.
            requestMegaSaleDetail(getIntent().getLongExtra(EXTRA_CATEGORY_ID, 0));
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {
    }
}
