/*
 * Shows either a shop page or a user's basket, depending on the MarketCelebrityBasket passed in
 * the launching intent. When the basket's utId is -1 and its shopId is not, it builds a shop
 * category strip, asks StoreRepositoryImpl for store details and fills the shop header and follow
 * controls when onStoreDataReceived arrives. When utId is set, it uses the basket id, first
 * fetching the user's baskets through BasketReceiver if that id is empty or "null". Both paths end
 * in showCategoryFragment, which puts a ProductListFragment into category_item_holder. Callbacks
 * make their view changes through runOnUiThread, and onCreate reads the basket before any other
 * step because each later step dereferences it.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringMarketPlace.basket.BasketManager;
import com.lantazo.ringMarketPlace.basket.BasketReceiver;
import com.lantazo.ringMarketPlace.repository.StoreRepositoryImpl;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryView;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;

import app.chat.ChatLauncher;
import app.friends.UserHelper;

import java.util.ArrayList;

public class MarketCelebrityBasketMainActivity extends LocalizedActivity
        implements CategoryView.ItemChangeListener, BasketManager.UserBasketCallback , StoreRepositoryImpl.StoreCallback, View.OnClickListener {
    private String logTag = "MarketCelebrityBasketMainActivity";
    private Toolbar toolbar;
    private TextView titleText;
    private ImageView headerImage;
    private MarketCelebrityBasket basket;
    private CategoryView categoryPresenter;
    private StoreRepositoryImpl storePresenter;
    private BasketManager basketPresenter;
    private LinearLayout categoryHolder;
    private LinearLayout categoryItemHolder;
    private ImageView backButton;
    private FrameLayout noCategoryView;
    private int actionBarSize;
    private TextView shopNameView;
    private TextView shopItemsView;
    private TextView followerCountView;
    private TextView followerTextView;
    private RelativeLayout followLayout;
    private LinearLayout followingLayout;
    private TextView freeSmsButton;
    private ImageView followingImage;
    private LinearLayout shopInfoLayout;
    /**
     * Set from ShopInfo in onStoreDataReceived and read by onClick to choose between following
     * directly and asking for confirmation before unfollowing.
     */
    private boolean isFollowing = false;

    /**
     * True only on the shop-only path set up in initViews. It controls whether categoryHolder is
     * shown, and whether userBasket builds a basket category list or goes straight to the product
     * list.
     */
    private boolean showCategories = false;
    /**
     * Passed into CategoryView. It becomes true before addShopCategoryList runs on the shop-only
     * path.
     */
    private boolean shopOnly;

    /**
     * Runs only for a shop-only basket (utId -1, shopId not -1). It is the only place
     * storePresenter is created, and its results come back through onStoreDataReceived or onError.
     */
    private void fetchStoreDetails() {
        if(basket.getUtId()==-1 && basket.getShopId()!=-1) {
            storePresenter = new StoreRepositoryImpl(this);
            storePresenter.getStoreDetails(basket.getShopId());
        }
    }

    /**
     * Handles three cases. With utId 12 and id "null", it fetches the baskets and the answer
     * arrives in userBasket(list, 12). With utId 12 and id "b7", it binds the header and shows
     * category 0 at once. With utId -1, it does nothing here and leaves the work to the shop path.
     */
    private void requestUserBasket() {
        ShareHelper.debugLog(logTag, "requestUserBasketIfNecessary : id = "+basket.getId() +", utId = "+basket.getUtId());
        // The literal string "null" is treated the same as an empty id.
        if (basket.getUtId() != -1 && (TextUtils.isEmpty(basket.getId()) || basket.getId().equals("null"))) {
            basketPresenter = new BasketReceiver();
            basketPresenter.setUserBasketCallback(this);
            basketPresenter.getUserBasket(basket.getUtId());
        } else if (basket.getUtId() != -1) {
            bindBasketHeader();
            showCategoryFragment(0);
        }
    }

    /**
     * Builds the image address by appending the basket's image path to the image server base URL,
     * with default_cover_image passed alongside.
     */
    private void bindBasketHeader() {
        titleText.setText(basket.getName());
        MediaHelper.setImage(this, headerImage, ServerUrls.getImageServerBaseUrl() + basket.getImgUrl(), R.drawable.default_cover_image);
    }

    /**
     * The null check means only one CategoryView is ever built, whether this method or
     * addBasketCategoryList runs first. Selections come back through onItemChange.
     */
    private void addShopCategoryList(long shopId) {
        ShareHelper.debugLog(logTag, "addCategoryList");
        if (categoryPresenter == null) {
            CategoryPresenter.CategoryRequest request = new CategoryPresenter.CategoryRequest();
            request.setShopId(shopId);
            categoryPresenter = new CategoryView(this, categoryHolder, request,shopOnly);
            categoryPresenter.setItemChangeListener(this);
        }
    }

    /**
     * Forces basketType to 0 on the caller's object before putting it in the intent. userBasket
     * also looks for type 0 entries. The extra key is the class name, which readBasketFromIntent
     * reads back.
     */
    public static void start(Activity activity, MarketCelebrityBasket basket) {
        basket.setBasketType(0);
        Intent intent = new Intent(activity, MarketCelebrityBasketMainActivity.class);
        intent.putExtra(MarketCelebrityBasket.class.getName(), basket);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Same as addShopCategoryList, but the request is keyed by basket id instead of shop id.
     */
    private void addBasketCategoryList(String basketId) {
        ShareHelper.debugLog(logTag, "addCategoryList");
        if (categoryPresenter == null) {
            CategoryPresenter.CategoryRequest request = new CategoryPresenter.CategoryRequest();
            request.setBasketId(basketId);
            categoryPresenter = new CategoryView(this, categoryHolder, request,shopOnly);
            categoryPresenter.setItemChangeListener(this);
        }
    }

    /**
     * The action starts at 4122 and becomes 4151, with basket id and utId added, when the basket
     * has a non-empty id. A shopId above 0 adds the shop-or-brand id on its own. Example: id "b7",
     * utId 12, shopId -1 gives action 4151 with no shop id. Empty id with shopId 55 gives action
     * 4122 with shopOrBrandId 55. Here the literal "null" id counts as non-empty.
     */
    private void showCategoryFragment(long categoryId) {
        Fragment fragment = ProductListFragment.newInstance();
        Bundle bundle = new Bundle();

        ProductListRequest request = new ProductListRequest();
        request.setCategoryId(categoryId);
        int action = 4122;

        if (basket != null) {
            if (!TextUtils.isEmpty(basket.getId())) {
                request.setBasketId(basket.getId());
                request.setUtId(basket.getUtId());
                action = 4151;
            }
            if(basket.getShopId()>0) {
                request.setShopOrBrandId(basket.getShopId());
            }
        }
        request.setAction(action);
        bundle.putSerializable("i_v_obj", request);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.category_item_holder, fragment);
        // commitAllowingStateLoss lets the swap go ahead even after the activity state has been
        // saved, where a plain commit would throw. This matters because this method can run from
        // network callbacks.
        transaction.commitAllowingStateLoss();
    }

    /**
     * True gives the expanded look: a translucent dark bar, a white title and one back image.
     * False gives the collapsed look: a white bar, a black title and another back image. The
     * colour check skips restyling when the collapsed style is already applied.
     */
    private void updateToolbarStyle(boolean iterateNormal) {
        if (iterateNormal) {
            toolbar.setAlpha(1.0f);
            toolbar.setBackgroundColor(getResources().getColor(R.color.rng_black_tranparent_20));
            titleText.setTextColor(getResources().getColor(R.color.rng_white));
            backButton.setImageResource(2131230953);
        } else {
            if (titleText.getCurrentTextColor() != getResources().getColor(R.color.rng_black)) {
                toolbar.setAlpha(1.0f);
                titleText.setTextColor(getResources().getColor(R.color.rng_black));
                toolbar.setBackgroundColor(getResources().getColor(R.color.rng_white));
                backButton.setImageResource(2131230949);
            }
        }
    }

    /**
     * Leaves basket null when there is no intent.
     */
    private void readBasketFromIntent() {
        if (getIntent() != null) {
            basket = (MarketCelebrityBasket) getIntent().getSerializableExtra(MarketCelebrityBasket.class.getName());
        }
    }

    /**
     * Reads the theme's actionBarSize attribute, falling back to -1 if it cannot be resolved, and
     * recycles the TypedArray afterwards. initViews ignores the return value; only the field keeps
     * it.
     */
    private int loadActionBarSize() {
        TypedArray styledAttributes = obtainStyledAttributes(new int[]{com.facebook.R.attr.actionBarSize});
        actionBarSize = styledAttributes.getDimensionPixelSize(0, -1);
        styledAttributes.recycle();
        return actionBarSize;
    }

    /**
     * verticalOffset runs from 0 when expanded to minus the scroll range when fully collapsed. The
     * range is cached on the first callback. Example with a range of 300: an offset of -300 sums
     * to 0, so the collapsed style is applied and isShow becomes true. A later offset of -120
     * restores the normal style. isShow stops the normal style from being reapplied on every
     * offset while expanded.
     */
    private void setupCollapsingToolbar() {
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(basket.getName());
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.setExpanded(true);
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.white));
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(android.R.color.black));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    updateToolbarStyle(false);
                    isShow = true;
                } else if (isShow) {
                    updateToolbarStyle(true);
                    isShow = false;
                }
            }
        });
    }

    /**
     * Sizes the header to the full screen width with a 1.7:1 ratio. For example, a width of 1080
     * gives a height of (int)(1080 / 1.7) = 635.
     */
    private void initViews() {
        toolbar = findViewById(R.id.celeb_basket_tool_bar);
        titleText = toolbar.findViewById(R.id.tool_bar_title);
        headerImage = findViewById(R.id.image_holder);
        noCategoryView = findViewById(R.id.no_category_found);
        int width = AppUtils.ScreenInfo.getInstance(this).realWidth;
        headerImage.getLayoutParams().width = width;
        headerImage.getLayoutParams().height = (int) (width / 1.7);
        backButton = toolbar.findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.stopAnim(MarketCelebrityBasketMainActivity.this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
            }
        });
        categoryHolder = findViewById(R.id.category_holder);
        categoryItemHolder = findViewById(R.id.category_item_holder);

        shopInfoLayout = findViewById(R.id.ll_shop_info);
        shopNameView = findViewById(R.id.tv_shop_name);
        shopItemsView = findViewById(R.id.tv_shop_items);
        followerCountView = findViewById(R.id.tv_follower_count);
        followerTextView = findViewById(R.id.tv_follower_text);

        followLayout = findViewById(R.id.rl_follow);
        followLayout.setOnClickListener(this);
        followingLayout = findViewById(R.id.ll_following);
        freeSmsButton = findViewById(R.id.p_ring_id_free_sms);
        freeSmsButton.setOnClickListener(this);
        followingImage = findViewById(R.id.lpfh_following_IV);
        followingImage.setOnClickListener(this);

        loadActionBarSize();
        setupCollapsingToolbar();

        // This branch is the only place showCategories and shopOnly are set, so a basket with a
        // utId never shows the category strip.
        if (basket.getUtId() == -1) {
            if (basket.getShopId()!=-1) {
                shopOnly = true;
                addShopCategoryList(basket.getShopId());
                showCategories = true;
            }
        }

        if (showCategories)
            categoryHolder.setVisibility(View.VISIBLE);
        else
            categoryHolder.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
    }

    /**
     * The follow layout and the following image share one path: check the network first, then
     * follow if not yet following, otherwise show a confirmation dialog whose "yes" unfollows. The
     * "no" listener does nothing.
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
                if (!isFollowing) {
                    storePresenter.followCelebrityFromMarket(basket.getShopId());
                }
                else {
                    try {
                        View.OnClickListener noClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        };
                        View.OnClickListener yesClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                storePresenter.unfollowCelebrityFromMarket(basket.getShopId());
                            }
                        };

                        String content = String.format(getResources().getString(R.string.unfollow_celebrity), basket.getName());

                        DialogUtils.showDialogWithDoubleBtn(MarketCelebrityBasketMainActivity.this, getResources().getString(R.string.unfollow), content,
                                getResources().getString(R.string.yes), getResources().getString(R.string.cancel), yesClick, noClick, true);
                    } catch (Exception e) {
                    }
                }
                break;

            // Opens a one-to-one chat using the shop id and basket name as the peer, passing the
            // current user's table id and the value 30.
            case R.id.p_ring_id_free_sms:
                ChatLauncher.startSingleFriendChatActivity(this, basket.getShopId(), basket.getName(),
                        false, false,
                        UserHelper.getInstance(App.getContext()).getUserTableId(), 30);
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: the layout must exist before initViews looks up views, and the basket
     * must be read before initViews, requestUserBasket and fetchStoreDetails use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.celebrity_basket_main_layout);
        readBasketFromIntent();
        initViews();
        requestUserBasket();
        fetchStoreDetails();
    }

    /**
     * Each presenter exists only on its own path, so each is null-checked before dispose.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (storePresenter != null) {
            storePresenter.dispose();
        }
        if (basketPresenter != null)
            basketPresenter.dispose();
    }

    /**
     * Only server action 4070 with reason code 304 reveals the no-category view; every other error
     * is ignored here.
     */
    @Override
    public void onError(MarketException error) {
        if (error.getServerAction() == 4070) {
            if (error.getServerReasonCode() == 304) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noCategoryView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onItemChange(CategoryItem item) {
        showCategoryFragment(item.getId());
    }

    /**
     * isFollowing is set on the calling thread before the UI runnable is posted, so onClick sees
     * the new state. A count above 1 uses the plural label, so both 0 and 1 get the singular one.
     * The shop image replaces the header only when it is non-empty, and the shop name overwrites
     * the toolbar title.
     */
    @Override
    public void onStoreDataReceived(final ShopInfo shopInfo) {
        isFollowing = shopInfo.isShopFollower();
        final int followers = shopInfo.getFollowerCount();
        final int items = shopInfo.getProductCount();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(shopInfo.getShopImg())) {
                    MediaHelper.setImage(MarketCelebrityBasketMainActivity.this, headerImage, shopInfo.getShopImg(), R.drawable.default_cover_image);
                }
                shopInfoLayout.setVisibility(View.VISIBLE);
                shopNameView.setText(shopInfo.getName());
                titleText.setText(shopInfo.getName());
                followerCountView.setText(followers+"");
                if(followers>1) {
                    followerTextView.setText(getString(R.string.follower_multiple));
                } else {
                    followerTextView.setText(getString(R.string.follower_single));
                }
                shopItemsView.setText(items +"");
                if(isFollowing) {
                    followLayout.setVisibility(View.GONE);
                    followingLayout.setVisibility(View.VISIBLE);
                }
                else {
                    followLayout.setVisibility(View.VISIBLE);
                    followingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A list for a different utId returns immediately, before the no-category check. A null list
     * skips that comparison and goes straight to the no-category view.
     */
    @Override
    public void userBasket(ArrayList<MarketCelebrityBasket> basketList, long targetUtId) {
        ShareHelper.debugLog(logTag, "userBasket");
        boolean isFoundBasket = false;
        if (basketList != null) {
            if (targetUtId != basket.getUtId())
                return;
            for (int i = 0, basketListSize = basketList.size(); i < basketListSize; i++) {
                MarketCelebrityBasket tBasket = basketList.get(i);
                // Takes the first type 0 entry. It keeps an existing real id and copies the name
                // and image before the UI is updated on the main thread.
                if (tBasket.getBasketType() == 0) {
                    isFoundBasket = true;
                    if (TextUtils.isEmpty(basket.getId()) || basket.getId().equals("null"))
                        basket.setId(tBasket.getId());
                    basket.setName(tBasket.getName());
                    basket.setImgUrl(tBasket.getImgUrl());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindBasketHeader();
                            if (showCategories)
                                addBasketCategoryList(basket.getId());
                            else
                                showCategoryFragment(0);
                        }
                    });
                    break;
                }
            }
        }
        // The no-category view appears when the list is null, empty, or has no type 0 basket.
        if (basketList == null || basketList.isEmpty() || !isFoundBasket) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noCategoryView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
