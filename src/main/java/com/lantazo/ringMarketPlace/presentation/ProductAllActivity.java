/*
 * Hosts the marketplace browse screen: a category strip built by CategoryView, a product list area
 * that is swapped for each selected category, a search box that hands non-empty queries to
 * MarketProductSearchActivity, and an expandable floating menu for cart, orders, scanning and wish
 * list. The activity registers with PacketQueueProcessor in onCreate for the cart-count and
 * user-type responses and unregisters in onDestroy. Those responses update the cartCount and
 * userType fields that the floating menu reads. The cart badge should appear only while the menu
 * is expanded and the count is positive, so both the menu listener and the response handler go
 * through updateCartBadge.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.CustomerType;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryView;
import com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONObject;

/**
 * Acts as its own click handler for the shadow and scan views, as the category selection listener
 * and as the packet listener, so each of those callbacks lands in a method of this class.
 */
public class ProductAllActivity extends LocalizedActivity implements View.OnClickListener, CategoryView.ItemChangeListener, PacketListener {
    public static String TAG = "ProductAllActivity";
    private LinearLayout categoryItemHolder;
    private CategoryView categoryPresenter;
    private FrameLayout searchItemHolder;
    private SearchView searchView;

    private FloatingActionsMenu floatingMenu;
    private View shadowView;
    private View addToCartFab, orderListFab, scanFab, wishListFab;
    /**
     * Holds the count from the last successful cart response, or 0 after a failed one;
     * updateCartBadge and the menu expand callback read it on the UI thread.
     */
    private int cartCount;
    private TextView cartBadge;
    /**
     * Starts as GENERAL and changes only when a successful user-type response arrives; the scan
     * FAB picks its screen type from it.
     */
    private int userType = CustomerType.GENERAL.getValue();
    // cart item count and user type responses
    private int[] actions = {4140, 4124};

    /**
     * Builds a category request with no owner id and lets CategoryView fill the given holder.
     * Registering this activity as the item change listener routes each category tap to
     * onItemChange and then to showCategoryItems.
     */
    private void setupCategoryList(ViewGroup holder) {
        final CategoryPresenter.CategoryRequest request = new CategoryPresenter.CategoryRequest();
        request.setOwnerId(null);
        categoryPresenter = new CategoryView(this, holder, request, false);
        categoryPresenter.setItemChangeListener(this);
    }

    private void reserveSpace() {
    }

    /**
     * Each call replaces whatever fragment is in category_item_holder, so only the list for the
     * latest category stays. The request travels in the arguments under "i_v_obj", the same key
     * ProductListActivity uses.
     */
    private void showCategoryItems(long categoryId) {
        Fragment listFragment = ProductListFragment.newInstance();
        Bundle bundle = new Bundle();
        ProductListRequest productListRequest = new ProductListRequest();
        productListRequest.setAction(4122);
        productListRequest.setCategoryId(categoryId);
        bundle.putSerializable("i_v_obj", productListRequest);
        listFragment.setArguments(bundle);
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.category_item_holder,
                listFragment);
        // commitAllowingStateLoss lets the swap go through even if a category change arrives after
        // the activity state was saved, where commit would throw; the swap can then be lost on
        // restore.
        tx.commitAllowingStateLoss();
    }

    /**
     * A null or empty keyword only shows a toast. Otherwise the search view is collapsed first and
     * the keyword goes to the search screen.
     */
    private void searchProducts(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            searchView.onActionViewCollapsed();
            MarketProductSearchActivity.start(ProductAllActivity.this, keyword, 0L);
        } else {
            Toast.makeText(ProductAllActivity.this, getResources().getString(R.string.search_empty_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the SearchView's own inner text, search and close views by their ids, so these
     * handlers drive expanding, submitting and collapsing.
     */
    private void setupSearchView() {
        final EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        final ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        final ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeButton.setVisibility(View.VISIBLE);
                searchText.setCursorVisible(true);
                searchView.onActionViewExpanded();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchProducts(query);
                // Returning false leaves the SearchView free to run its default submit handling
                // after searchProducts has run.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text before collapsing makes the next expansion start with an empty
                // query.
                searchText.setText("");
                searchText.setCursorVisible(false);
                searchView.onActionViewCollapsed();
                AppUtils.hideKeyboardFromWindow(ProductAllActivity.this, searchView);
            }
        });
    }

    private void initViews() {
        LinearLayout categoryHolder = findViewById(R.id.category_holder);
        categoryItemHolder = findViewById(R.id.category_item_holder);
        ImageView backIV = findViewById(R.id.product_all_back);
        searchItemHolder = findViewById(R.id.search_item_holder);
        searchView = findViewById(R.id.search_view);
        ImageView scanIV = findViewById(R.id.product_scan);
        scanIV.setOnClickListener(this);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        reserveSpace();
        setupSearchView();
        setupCategoryList(categoryHolder);
    }

    /**
     * Every FAB handler first fakes a click on shadowView, which goes through onClick and
     * collapses the menu, and then opens its screen. The expand and collapse listener toggles the
     * shadow and the cart badge together.
     */
    private void setupFloatingMenu() {
        cartBadge = (TextView) findViewById(R.id.notification_counter_cart_badge);
        cartBadge.setVisibility(View.GONE);
        shadowView = findViewById(R.id.shadowView);
        shadowView.setOnClickListener(this);
        floatingMenu = (FloatingActionsMenu) findViewById(R.id.floating_action_menu_marketplace);
        addToCartFab = findViewById(R.id.floating_action_menu_add_to_cart);
        orderListFab = findViewById(R.id.floating_action_menu_order_list);
        scanFab = findViewById(R.id.floating_action_menu_scan_with_camera);
        wishListFab = findViewById(R.id.floating_action_menu_wish_list);
        // The wish list entry is hidden when the user has no page at all, since its handler reads
        // the default page.
        if (!UserHelper.getInstance(this).getPageHelper().isAnyPageExist()) {
            wishListFab.setVisibility(View.GONE);
        }
        addToCartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.performClick();
                ShoppingCartListActivity.startActivity(ProductAllActivity.this);
            }
        });
        orderListFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.performClick();
                MyOrdersActivity.start(ProductAllActivity.this);
            }
        });
        scanFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.performClick();
                // Sellers (RINGID_SELLER) get the AGENT_PRODUCTS scan flow. Every other user type,
                // including the GENERAL default before any response, gets PRODUCT_DETAIL.
                ProductScreenType type = userType == CustomerType.RINGID_SELLER.getValue() ? ProductScreenType.AGENT_PRODUCTS : ProductScreenType.PRODUCT_DETAIL;
                BarcodeScanningActivity.start(ProductAllActivity.this, type, false);
            }
        });
        wishListFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.performClick();
                Profile activePage = UserHelper.getInstance(ProductAllActivity.this).getPageHelper().getDefaultPage();
                MarketCelebrityBasket basket = new MarketCelebrityBasket();
                // With no default page, the basket is sent with its id and image left unset.
                if (activePage != null) {
                    basket.setUtId(activePage.getUserTableId());
                    basket.setImgUrl(activePage.getProfileImageWithProperCheck());
                }
                MarketWishListActivity.start(ProductAllActivity.this, basket);
            }
        });

        floatingMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                shadowView.setVisibility(View.VISIBLE);
                // The badge is positioned only when there is something to show; with a zero count
                // it stays hidden.
                if (cartCount > 0) {
                    updateCartBadge();
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    param.addRule(RelativeLayout.ALIGN_RIGHT, R.id.floating_action_menu_marketplace);
                    param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.floating_action_menu_marketplace);
                    // The bottom margin scales with the add-to-cart FAB's vertical position. For
                    // example, a getY() of 700 px gives 700 / 3.5 = 200 px, truncated to int,
                    // which lifts the badge off the menu's bottom edge.
                    double marginTop = (double) addToCartFab.getY() / 3.5;
                    param.setMargins(0, 0, 0, (int) marginTop);
                    cartBadge.setLayoutParams(param);
                    // Visibility is set explicitly here, rather than left to updateCartBadge's
                    // isExpanded check.
                    cartBadge.setVisibility(View.VISIBLE);
                } else {
                    cartBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMenuCollapsed() {
                shadowView.setVisibility(View.GONE);
                cartBadge.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Visibility depends on both conditions, but the text is always refreshed. A count of 3 that
     * arrives while the menu is collapsed is already set to "3" when the menu next expands.
     */
    private void updateCartBadge() {
        if (cartCount > 0 && floatingMenu.isExpanded()) {
            cartBadge.setVisibility(View.VISIBLE);
        } else {
            cartBadge.setVisibility(View.GONE);
        }
        cartBadge.setText(cartCount + "");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ProductAllActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open menu and leaves the screen only when the menu is already
        // closed.
        if (floatingMenu.isExpanded()) {
            floatingMenu.collapseImmediately();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Reached both from a real tap on the shadow overlay and from the performClick call in
            // each FAB handler.
            case R.id.shadowView:
                if (floatingMenu.isExpanded()) {
                    floatingMenu.collapseImmediately();
                }
                break;
            case R.id.product_scan:
                // The toolbar scan icon always opens PRODUCT_DETAIL, unlike the scan FAB, which
                // depends on userType.
                BarcodeScanningActivity.start(this, ProductScreenType.PRODUCT_DETAIL, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_all_activity_layout);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        initViews();
        setupFloatingMenu();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    @Override
    public void onItemChange(@NonNull CategoryItem item) {
        showCategoryItems(item.getId());
    }

    @Override
    public void onLocalDataReceived(int action, Object obj) {

    }

    /**
     * Handles the two registered responses; any parsing or runtime error is caught and logged with
     * its stack trace.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 4124:
                    // Unlike the cart case, this uses getBoolean, so a response without the
                    // success key throws, is caught below, and leaves userType as it was. A
                    // missing utype field yields 0.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        userType = jsonObject.optInt("utype", 0);
                    }
                    break;
                case 4140:
                    // A failed cart response resets the count to 0, which hides the badge. In both
                    // branches the badge update is posted to the UI thread because it touches
                    // views.
                    if (success) {
                        cartCount = jsonObject.optInt("cnt", 0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCartBadge();
                            }
                        });
                    } else {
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
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
