/*
 * Shows a shop's marketplace home screen. It reads an optional shop id and name from the launching
 * intent, hosts a category fragment that receives both, and adds a floating menu for the cart,
 * orders, barcode scanning and a wish list. On creation it registers for server and local packet
 * actions and sends three requests: banner settings, the user's marketplace type and the cart item
 * count. Replies arrive through onReceivedMessage. That method stores the customer type and cart
 * count, and turns banner replies into a sorted list of slides for the slider container. The cart
 * count appears as a badge only while the floating menu is expanded, and local action 4153
 * triggers a fresh set of requests.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.widgets.model.StreamEntry;
import com.lantazo.newsfeed.slider.SliderView;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.Match;
import com.lantazo.ringMarketPlace.CategoryWiseMarketHomeFragment;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.CustomerType;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
import com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketQueueProcessor;
import actions.PacketListener;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

/**
 * Serves both as the click listener for the toolbar buttons and the shadow overlay, and as the
 * packet listener for the actions in actionTypes, so one switch on the view id or action id routes
 * each event.
 */
public class CategoryWiseMarketHomeActivity extends com.lantazo.utils.localization.LocalizedActivity implements OnClickListener, PacketListener {
    public static String TAG = "CategoryWiseMarketHomeActivity";
    public static String EXTRA_SHOP_ID = "extra_shop_id";
    public static String EXTRA_SHOP_NAME = "extra_shop_name";
    private Toolbar toolbar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView searchButton;
    /**
     * Holds the last count from an action 4140 reply, or 0 when that reply reports failure;
     * updateCartBadge shows it only when it is above zero.
     */
    private int cartCount;
    private TextView cartBadge;
    private View shadowView;
    private View addToCartItem;
    private View orderListItem;
    private View scanItem;
    private View wishListItem;
    private FloatingActionsMenu actionsMenu;
    /**
     * Starts as the GENERAL value and is replaced by the utype of a successful 4124 reply, or 0
     * when that key is missing; the scan menu item reads it to choose the product screen.
     */
    private int customerType = CustomerType.GENERAL.getValue();
    private SliderView slider;
    private LinearLayout sliderContainer;
    /**
     * Holds the client packet id of the latest banner request, so replies to other requests are
     * dropped, and tracks the parts of a multi-part reply.
     */
    private com.lantazo.baseclasses.SequenceTracker sequenceTracker = new com.lantazo.baseclasses.SequenceTracker();
    private ArrayList<FeedHeaderItem> feedItems = new ArrayList<>();
    /**
     * Maps each match id to the first Match object seen for it, so repeated ids inside one type 5
     * item share one Match that later copies are merged into; it is cleared at the start of each
     * such item.
     */
    private Map<String, Match> matchesById = new HashMap<>();
    private String shopName = "";
    private long shopId = 0;

    /**
     * Both extras are optional: without the id, shopId stays 0, and without the name, shopName
     * stays empty, which is the state startRingStore produces because it puts no extras. Any
     * exception while reading is swallowed and the defaults stay in place.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            try {
                if (getIntent().hasExtra(EXTRA_SHOP_ID)) {
                    shopId = getIntent().getLongExtra(EXTRA_SHOP_ID, 0);
                }
                if (getIntent().hasExtra(EXTRA_SHOP_NAME)) {
                    shopName = getIntent().getStringExtra(EXTRA_SHOP_NAME);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        ImageView barcodeScanButton = findViewById(com.lantazo.ringagent.R.id.product_scan);
        backButton = toolbar.findViewById(com.lantazo.ringagent.R.id.toolbar_back);
        searchButton = findViewById(com.lantazo.ringagent.R.id.product_search);
        titleView = findViewById(com.lantazo.ringagent.R.id.tool_bar_title);

        // getStringExtra can return null for an extra that is present but null; TextUtils.isEmpty
        // treats null like an empty string, so the layout's own title is kept in both cases.
        if (!TextUtils.isEmpty(shopName)) {
            titleView.setText(shopName);
        }

        // The three toolbar buttons share the activity's onClick, which switches on the view id.
        searchButton.setOnClickListener(this);
        barcodeScanButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Must run after readIntentExtras, because the fragment's arguments copy shopId and shopName
     * at this point and later changes to those fields do not reach it. It also looks up the slider
     * container that banner replies fill.
     */
    private void setupFragment() {
        sliderContainer = findViewById(com.lantazo.ringagent.R.id.linear_slider_container);

        Fragment categoryWiseMarketHomeFragment = CategoryWiseMarketHomeFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putLong(CategoryWiseMarketHomeFragment.shopIdExtra, shopId);
        bundle.putString(CategoryWiseMarketHomeFragment.shopNameExtra, shopName);
        categoryWiseMarketHomeFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(com.lantazo.ringagent.R.id.category_item_holder, categoryWiseMarketHomeFragment);
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved, at the cost of the transaction possibly being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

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

        // The wish list item is offered only when the user has at least one page, because the wish
        // list opens for the default page's profile.
        if (!UserHelper.getInstance(this).getPageHelper().isAnyPageExist()) {
            wishListItem.setVisibility(View.GONE);
        }

        addToCartItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the shadow routes through onClick and collapses the expanded menu, so
                // the menu is closed before the next screen starts; the other three items do the
                // same.
                shadowView.performClick();
                ShoppingCartListActivity.startActivity(CategoryWiseMarketHomeActivity.this);
            }
        });

        orderListItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.performClick();
                MyOrdersActivity.start(CategoryWiseMarketHomeActivity.this);
            }
        });

        scanItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.performClick();
                // Customers of type RINGID_SELLER land on AGENT_PRODUCTS after a scan and everyone
                // else on PRODUCT_DETAIL; the toolbar scan button always uses PRODUCT_DETAIL.
                ProductScreenType productScreenType = ProductScreenType.PRODUCT_DETAIL;
                if (customerType == CustomerType.RINGID_SELLER.getValue()) {
                    productScreenType = ProductScreenType.AGENT_PRODUCTS;
                }
                BarcodeScanningActivity.start(CategoryWiseMarketHomeActivity.this, productScreenType, false);
            }
        });

        wishListItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                shadowView.performClick();
                Profile profile = UserHelper.getInstance(CategoryWiseMarketHomeActivity.this).getPageHelper().getDefaultPage();
                MarketCelebrityBasket marketCelebrityBasket = new MarketCelebrityBasket();
                // With no default page, the basket is passed with its fields unset.
                if (profile != null) {
                    marketCelebrityBasket.setUtId(profile.getUserTableId());
                    marketCelebrityBasket.setImgUrl(profile.getProfileImageWithProperCheck());
                }
                MarketWishListActivity.start(CategoryWiseMarketHomeActivity.this, marketCelebrityBasket);
            }
        });

        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // The shadow covers the screen while the menu is open, so a tap outside the menu
                // collapses it.
                shadowView.setVisibility(View.VISIBLE);

                // A count of 0 keeps the badge hidden even when the menu opens.
                if (cartCount > 0) {
                    updateCartBadge();
                    // Place the badge at the bottom-right corner of the menu, raised relative to the cart item
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, com.lantazo.ringagent.R.id.floating_action_menu_marketplace);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, com.lantazo.ringagent.R.id.floating_action_menu_marketplace);
                    // The bottom margin is a fraction of the cart item's vertical position: for
                    // example, a getY of 700 pixels gives 700 / 3.5 = 200, and the int cast drops
                    // any fraction.
                    params.setMargins(0, 0, 0, (int) (addToCartItem.getY() / 3.5));
                    cartBadge.setLayoutParams(params);
                    cartBadge.setVisibility(View.VISIBLE);
                } else {
                    cartBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMenuCollapsed() {
                // Collapsing hides both the overlay and the badge, whatever the count.
                shadowView.setVisibility(View.GONE);
                cartBadge.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from onCreate and again on each local 4153 action. When offline, nothing is sent, a
     * toast is shown and the badge keeps its previous count.
     */
    private void requestCartCount() {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            // The returned client packet id is stored so that onReceivedMessage accepts only
            // banner replies to this latest request.
            String packetId = RequestSender.sendHomeFeedBannerSettings(3);
            sequenceTracker.setPacketId(packetId);

            // These two requests have no tracked id; their replies are handled as actions 4124 and
            // 4140.
            MarketplacePackets.getMarketplaceUserType();
            MarketplacePackets.forCartItemCount(UserHelper.getInstance(App.getContext()).getUserTableId());
        } else {
            Toast.makeText(App.getContext(), com.lantazo.ringagent.R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the menu listener and from runnables that onReceivedMessage posts to the UI
     * thread. The text is set even while the badge is hidden, so expanding the menu later shows
     * the current number; a count of 0, for example, leaves the badge hidden with the text 0.
     */
    private void updateCartBadge() {
        if (cartCount > 0 && actionsMenu.isExpanded()) {
            cartBadge.setVisibility(View.VISIBLE);
        } else {
            cartBadge.setVisibility(View.GONE);
        }
        cartBadge.setText("" + cartCount);
    }

    /**
     * Launches this screen for one shop; readIntentExtras reads the id and name back in onCreate.
     */
    public static void start(Activity activity, long shopId, String shopName) {
        Intent intent = new Intent(activity, CategoryWiseMarketHomeActivity.class);
        intent.putExtra(EXTRA_SHOP_ID, shopId);
        intent.putExtra(EXTRA_SHOP_NAME, shopName);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Launches without extras, so the screen runs with shopId 0 and an empty shopName.
     */
    public static void startRingStore(Activity activity) {
        Intent intent = new Intent(activity, CategoryWiseMarketHomeActivity.class);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Creates the slider on first use and reuses it until removeHodgePodgeLayoutWithData drops it.
     * Nothing happens until setupFragment has found the container.
     */
    public void addHodgePodgePagerItem(ArrayList<FeedHeaderItem> feedItems) {
        if (sliderContainer != null) {
            if (slider == null) {
                slider = new SliderView(this, sliderContainer, 2);
                slider.setAutoScrollable(true);
            }

            // A non-empty list clears the current slides first; an empty list skips the clear and
            // goes straight to addData.
            if (feedItems.size() > 0) {
                slider.clearData();
            }

            slider.addData(feedItems);
        }
    }

    /**
     * Back first closes an expanded floating menu and leaves the screen only when the menu is
     * already collapsed.
     */
    @Override
    public void onBackPressed() {
        if (actionsMenu.isExpanded()) {
            actionsMenu.collapseImmediately();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Any exception thrown while handling a tap is swallowed here, so a failed tap does nothing
     * visible.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case com.lantazo.ringagent.R.id.toolbar_back: {
                    ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                    break;
                }
                case com.lantazo.ringagent.R.id.product_search: {
                    MarketProductSearchActivity.start(this, "", shopId);
                    break;
                }
                // Reached both by a real tap on the overlay and by performClick from the menu
                // items.
                case com.lantazo.ringagent.R.id.shadowView: {
                    if (actionsMenu.isExpanded()) {
                        actionsMenu.collapseImmediately();
                    }
                    break;
                }
                case com.lantazo.ringagent.R.id.product_scan: {
                    BarcodeScanningActivity.start(this, ProductScreenType.PRODUCT_DETAIL, false);
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The order matters. The listener is registered before any request is sent so no reply is
     * missed, the extras are read before the toolbar and fragment use them, and the badge and menu
     * views exist before requestCartCount can lead to updateCartBadge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lantazo.ringagent.R.layout.activity_category_wise_market_home);

        // actionTypes is an instance field set at construction, so it already holds its values
        // here even though it is declared further down.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);

        readIntentExtras();
        setupToolbar();
        setupFragment();
        setupFloatingMenu();

        requestCartCount();
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same array, so the processor stops calling back into this activity
        // once it is destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
        super.onDestroy();
    }

    // Actions this screen listens for: home feed banners, cart item count, customer type, local refresh
    private int[] actionTypes = new int[]{45, 4140, 4124, 4153};

    /**
     * Only action 4153 is handled; it reissues all three requests on the UI thread.
     */
    @Override
    public void onLocalDataReceived(final int actionId, Object object) {
        if (actionId == 4153) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestCartCount();
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * UI work is posted with runOnUiThread, while customerType and cartCount are written directly
     * from this callback. Errors outside the banner branch are printed and the packet is ignored.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            final JSONObject jsonObject = packet.getJsonObject();
            switch (action) {
                // A failed reply returns early and keeps the previous customer type.
                case 4124: {
                    boolean success = jsonObject.getBoolean(ApiKeys.SUCCESS);
                    if (!success) {
                        return;
                    }
                    customerType = jsonObject.optInt("utype", 0);
                    break;
                }
                // A failed reply resets the count to 0, so the badge is hidden rather than showing
                // an old number.
                case 4140: {
                    boolean success = jsonObject.optBoolean("sucs");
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
                case 45: {
                    try {
                        // Replies whose client packet id differs from that of the latest banner
                        // request are ignored, so a reply to an earlier request cannot overwrite
                        // newer slides.
                        if (!sequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                            return;
                        }

                        final boolean success = jsonObject.getBoolean(ApiKeys.SUCCESS);
                        final int rc = jsonObject.optInt("rc");
                        if (success) {
                            final ArrayList<FeedHeaderItem> feedItems = new ArrayList<>();
                            // A reply without a sequence value counts as a single part, 1/1. The
                            // tracker is reset once all parts for the packet id have arrived, but
                            // each part still builds and posts its own list, which replaces the
                            // slides already shown.
                            String kValue = jsonObject.optString(ApiKeys.SEQUENCE, "1/1");
                            sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), kValue);
                            if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                sequenceTracker.resetSequencesWithPacketId();
                            }
                            // Items rejected by isValidType are dropped. Each accepted item is
                            // either expanded into one child per nested entry or kept as it is,
                            // and every resulting item is flagged as a home slider entry.
                            if (jsonObject.has("lst")) {
                                JSONArray imagesJsonArray = jsonObject.getJSONArray("lst");
                                for (int i = 0; i < imagesJsonArray.length(); i++) {
                                    final FeedHeaderItem feedHeaderItem = FeedHeaderItem.getfeedheaderitemfromjson(imagesJsonArray.getJSONObject(i));
                                    if (FeedHeaderItem.isValidType(feedHeaderItem.getType())) {
                                        // A type 2 item becomes one child per live streaming
                                        // entry, copying the type and display flags. An entry
                                        // order of -1 makes the child fall back to the parent's
                                        // order: for example, entries with orders -1 and 4 under a
                                        // parent of order 2 give children with orders 2 and 4.
                                        if (feedHeaderItem.getType() == 2 && feedHeaderItem.getLiveStreamingUserDTOs() != null) {
                                            for (int j = 0; j < feedHeaderItem.getLiveStreamingUserDTOs().size(); j++) {
                                                FeedHeaderItem liveChildItem = new FeedHeaderItem();
                                                liveChildItem.setType(feedHeaderItem.getType());
                                                // use the entry's own order if available, else the parent order
                                                LiveStreamingUserDTO liveStreamingUserDTO = feedHeaderItem.getLiveStreamingUserDTOs().get(j);
                                                if (liveStreamingUserDTO.getOrder() != -1) {
                                                    liveChildItem.setOrder(liveStreamingUserDTO.getOrder());
                                                } else {
                                                    liveChildItem.setOrder(feedHeaderItem.getOrder());
                                                }
                                                liveChildItem.setShouldDisplayInFloatingMenu(feedHeaderItem.isShouldDisplayInFloatingMenu());
                                                liveChildItem.setShouldDisplayInList(feedHeaderItem.isShouldDisplayInList());
                                                liveChildItem.setLiveStreamDTO(liveStreamingUserDTO);

                                                liveChildItem.setHomeSlider(true);
                                                feedItems.add(liveChildItem);
                                            }
                                        } else if (feedHeaderItem.getType() == 5 && feedHeaderItem.getMatches() != null && feedHeaderItem.getMatches().size() > 0) {
                                            // Clearing here limits the duplicate check to this one
                                            // item's matches.
                                            matchesById.clear();

                                            for (int j = 0; j < feedHeaderItem.getMatches().size(); j++) {
                                                Match match = feedHeaderItem.getMatches().get(j);
                                                FeedHeaderItem newFeedHeaderItem = new FeedHeaderItem();
                                                newFeedHeaderItem.setType(feedHeaderItem.getType());
                                                newFeedHeaderItem.setOrder(feedHeaderItem.getOrder());
                                                newFeedHeaderItem.setShouldDisplayInFloatingMenu(feedHeaderItem.isShouldDisplayInFloatingMenu());
                                                newFeedHeaderItem.setShouldDisplayInList(feedHeaderItem.isShouldDisplayInList());

                                                // A repeated id merges the new data into the first
                                                // Match through updateMatch and reuses that object,
                                                // so both slides show the same merged match.
                                                if (!matchesById.containsKey(match.getId())) {
                                                    matchesById.put(match.getId(), match);
                                                    newFeedHeaderItem.setMatch(match);
                                                } else {
                                                    Match previousMatch = matchesById.get(match.getId());
                                                    previousMatch.updateMatch(match);
                                                    newFeedHeaderItem.setMatch(previousMatch);
                                                }

                                                newFeedHeaderItem.setHomeSlider(true);
                                                feedItems.add(newFeedHeaderItem);
                                            }
                                        } else if (feedHeaderItem.getType() == 6 && feedHeaderItem.getLiveToChannelDtos() != null) {
                                            for (int j = 0; j < feedHeaderItem.getLiveToChannelDtos().size(); j++) {
                                                FeedHeaderItem liveChildItem = new FeedHeaderItem();
                                                liveChildItem.setType(feedHeaderItem.getType());
                                                // use the entry's own order if available, else the parent order
                                                StreamEntry streamEntry = feedHeaderItem.getLiveToChannelDtos().get(j);
                                                if (streamEntry.getDisplayOrder() != -1) {
                                                    liveChildItem.setOrder(streamEntry.getDisplayOrder());
                                                } else {
                                                    liveChildItem.setOrder(feedHeaderItem.getOrder());
                                                }
                                                liveChildItem.setShouldDisplayInFloatingMenu(feedHeaderItem.isShouldDisplayInFloatingMenu());
                                                liveChildItem.setShouldDisplayInList(feedHeaderItem.isShouldDisplayInList());
                                                liveChildItem.setLiveToChannelDTO(streamEntry);

                                                liveChildItem.setHomeSlider(true);
                                                feedItems.add(liveChildItem);
                                            }
                                        } else {
                                            // Any other valid type, including type 5 with no
                                            // matches, is kept as a single slide.
                                            feedHeaderItem.setHomeSlider(true);
                                            feedItems.add(feedHeaderItem);
                                        }
                                    }
                                }

                                // The field swap, the sort and the slider update all happen
                                // together on the UI thread. The field is replaced rather than
                                // merged, so only the latest reply's items are kept, and because
                                // the field and the sorted list are the same object, the field
                                // ends up sorted too.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CategoryWiseMarketHomeActivity.this.feedItems = feedItems;
                                        // Sorts by ascending order. Collections.sort is stable, so
                                        // items with equal orders keep their arrival order: for
                                        // example, orders 3, 1, 3 become 1, 3, 3, with the two 3s
                                        // still in their original order.
                                        Collections.sort(feedItems, new Comparator<FeedHeaderItem>() {
                                            @Override
                                            public int compare(FeedHeaderItem lhs, FeedHeaderItem rhs) {
                                                if (lhs.getOrder() > rhs.getOrder()) {
                                                    return 1;
                                                } else if (lhs.getOrder() < rhs.getOrder()) {
                                                    return -1;
                                                }
                                                return 0;
                                            }
                                        });
                                        // An empty list leaves the current slider untouched.
                                        if (feedItems.size() > 0) {
                                            addHodgePodgePagerItem(feedItems);
                                        }
                                    }
                                });
                            }
                        } else {
                            // On a failed reply the sequence state is reset so that a later
                            // request starts fresh, and the slider is torn down only when rc is
                            // 304.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sequenceTracker.resetSequencesWithPacketId();
                                    if (sliderContainer != null && rc == 304) {
                                        removeHodgePodgeLayoutWithData();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog(TAG, e.toString());
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("", ex);
        }
    }

    /**
     * Clears and detaches the slider, then drops it so that the next addHodgePodgePagerItem builds
     * a new one on the same container; with no slider it does nothing.
     */
    public void removeHodgePodgeLayoutWithData() {
        if (sliderContainer != null && slider != null) {
            slider.clearData();
            slider.removeView(sliderContainer);
            slider = null;
        }
    }
}
