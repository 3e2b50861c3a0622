/*
 * Hosts MarketHomeFragment under an action bar, with a floating action menu leading to the cart,
 * orders, barcode scanning and wish list. onCreate registers for actions 4140 and 4124, and
 * onDestroy unregisters them. A 4140 reply sets the cart count shown in a badge, and the badge is
 * visible only while the menu is expanded. A 4124 reply sets the user type, which decides which
 * screen the scanner opens with. A shadow view appears behind the expanded menu: tapping it
 * collapses the menu, and each menu item clicks it before starting its screen.
 */
package com.lantazo.ringMarketPlace;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.CustomerType;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringMarketPlace.presentation.MarketHomeFragment;
import com.lantazo.ringMarketPlace.presentation.MarketWishListActivity;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.localization.LocalizedActivity;

import app.friends.UserHelper;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONObject;

public class RingMarketplaceHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * Tag passed with exceptions to ShareHelper.printStackTrace in onReceivedMessage.
     */
    public String logTag = "RingMarketplaceHomeActivity";

    private ImageView backButton;
    private TextView titleView;
    private ImageView moreOptionIcon;
    private TextView cartBadge;
    private View shadowView;
    private View addToCartItem;
    private View orderListItem;
    private View scanItem;
    private View wishListItem;
    private FloatingActionsMenu fabMenu;

    /**
     * Written in onReceivedMessage and read on the UI thread in updateCartBadge and when the menu
     * expands.
     */
    private int cartCount;
    /**
     * Stays GENERAL until a successful 4124 reply changes it.
     */
    private int userType = CustomerType.GENERAL.getValue();

    /**
     * Registered in onCreate and removed in onDestroy with this same array.
     */
    private int[] actionCodes = new int[]{
            4140,
            4124
    };

    private void initActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.market_place_title_text);
        moreOptionIcon = findViewById(R.id.walletMoreOptionIV);
        // The icon is set and then made INVISIBLE rather than GONE, so it still takes its space in
        // the bar.
        moreOptionIcon.setImageResource(2131232063);
        moreOptionIcon.setVisibility(View.INVISIBLE);
    }

    private void setupViews() {
        // Setup Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each onCreate puts a new MarketHomeFragment into the container.
        transaction.replace(R.id.actvt_market_fragment, MarketHomeFragment.newInstance());
        transaction.commit();

        cartBadge = (TextView) findViewById(R.id.notification_counter_cart_badge);
        cartBadge.setVisibility(View.GONE);
        shadowView = findViewById(R.id.shadowView);
        shadowView.setOnClickListener(this);

        fabMenu = (FloatingActionsMenu) findViewById(R.id.floating_action_menu_marketplace);
        addToCartItem = findViewById(R.id.floating_action_menu_add_to_cart);
        orderListItem = findViewById(R.id.floating_action_menu_order_list);
        scanItem = findViewById(R.id.floating_action_menu_scan_with_camera);
        wishListItem = findViewById(R.id.floating_action_menu_wish_list);

        // The wish list entry is hidden when the user has no page, because its click opens the
        // wish list for the default page.
        if (!UserHelper.getInstance(this).getPageHelper().isAnyPageExist()) {
            wishListItem.setVisibility(View.GONE);
        }

        addToCartItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the shadow collapses the expanded menu through onClick before
                        // the next screen opens.
                        shadowView.performClick();
                        ShoppingCartListActivity.startActivity(RingMarketplaceHomeActivity.this);
                    }
                }
        );

        orderListItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shadowView.performClick();
                        MyOrdersActivity.start(RingMarketplaceHomeActivity.this);
                    }
                }
        );

        scanItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shadowView.performClick();
                        // A user of type RINGID_SELLER opens the scanner for AGENT_PRODUCTS. Every
                        // other type, including the GENERAL default, opens it for PRODUCT_DETAIL.
                        ProductScreenType type = userType == CustomerType.RINGID_SELLER.getValue()
                                ? ProductScreenType.AGENT_PRODUCTS
                                : ProductScreenType.PRODUCT_DETAIL;
                        BarcodeScanningActivity.start(RingMarketplaceHomeActivity.this,
                                type, false);
                    }
                }
        );

        wishListItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shadowView.performClick();
                        Profile profile = UserHelper.getInstance(RingMarketplaceHomeActivity.this).getPageHelper().getDefaultPage();
                        MarketCelebrityBasket basket = new MarketCelebrityBasket();
                        // Without a default page, the basket is sent with no user table id and no
                        // image.
                        if (profile != null) {
                            basket.setUtId(profile.getUserTableId());
                            basket.setImgUrl(profile.getProfileImageWithProperCheck());
                        }
                        MarketWishListActivity.start(RingMarketplaceHomeActivity.this, basket);
                    }
                }
        );

        fabMenu.setOnFloatingActionsMenuUpdateListener(
                new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                    @Override
                    public void onMenuExpanded() {
                        // The shadow covers the screen behind the menu so that a tap outside it
                        // collapses the menu.
                        shadowView.setVisibility(View.VISIBLE);
                        if (cartCount > 0) {
                            updateCartBadge();
                            // The badge is pinned to the menu's right and bottom edges and raised
                            // by the cart item's y divided by 3.5. For example, a cart item at y =
                            // 700 px gives a 200 px bottom margin. The badge is placed only after
                            // expansion, because the cart item's y depends on the expanded layout.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            layoutParams.addRule(
                                    RelativeLayout.ALIGN_RIGHT,
                                    R.id.floating_action_menu_marketplace
                            );
                            layoutParams.addRule(
                                    RelativeLayout.ALIGN_BOTTOM,
                                    R.id.floating_action_menu_marketplace
                            );
                            // Lift the badge from the menu's bottom relative to the cart item's position
                            layoutParams.setMargins(
                                    0,
                                    0,
                                    0,
                                    (int) (addToCartItem.getY() / 3.5)
                            );
                            cartBadge.setLayoutParams(layoutParams);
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
                }
        );

    }

    /**
     * The count text is always updated, for example 3 becomes "3". The badge is visible only when
     * the count is positive and the menu is expanded.
     */
    private void updateCartBadge() {
        if (cartCount > 0 && fabMenu.isExpanded()) {
            cartBadge.setVisibility(View.VISIBLE);
        } else {
            cartBadge.setVisibility(View.GONE);
        }
        cartBadge.setText(cartCount + "");
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded menu and leaves the activity only when the menu is
        // closed.
        if (fabMenu.isExpanded()) {
            fabMenu.collapseImmediately();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.shadowView:
                if (fabMenu.isExpanded()) {
                    fabMenu.collapseImmediately();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_marketplace_home);
        // Both handlers reach the views only through runOnUiThread, and those runnables run after
        // onCreate has finished setting them up.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        initActionBar();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object obj) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject object = packet.getJsonObject();
            final int action = packet.getAction();
            // Read here for action 4140. Action 4124 uses getBoolean instead, which throws when
            // the key is missing; the exception is logged and userType is left unchanged.
            boolean success = object.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 4140:
                    if (success) {
                        cartCount = object.optInt("cnt", 0);
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCartBadge();
                                    }
                                }
                        );
                    } else {
                        // A failed count reply sets the count to 0, which hides the badge.
                        cartCount = 0;
                        runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCartBadge();
                                    }
                                }
                        );
                    }
                    break;

                case 4124:
                    if (object.getBoolean(ApiKeys.success)) {
                        // A successful reply without "utype" sets the type to 0.
                        userType = object.optInt("utype", 0);
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }
}
