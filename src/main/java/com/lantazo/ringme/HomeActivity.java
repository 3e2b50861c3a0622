/*
 * Runs the agent's home screen: a four-tab pager (dashboard, community chat log, income, market)
 * under a toolbar, with floating buttons, search shortcuts and status panels that change with the
 * selected tab. onCreate reads stored preferences and either sends the user back to sign-in, shows
 * the splash screen, or calls doOnCreateWorks. doOnCreateWorks registers for server packets, sends
 * the first requests, builds the pager and binds the views. Packets reach onReceivedMessage and
 * onLocalDataReceived, which update shared fields such as cartItemCount, userType, pendingAction
 * and pendingMessage and post view changes to the UI thread. Logout and version-update decisions
 * all go through handleAction, which can defer them until onResume runs it again.
 */
package com.lantazo.ringme;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.livefront.bridge.Bridge;
import com.lantazo.baseclasses.Profile;
import com.lantazo.downloader.DownloadManager;
import com.lantazo.messenger.chatlog.ChatCounterStore;
import com.lantazo.messenger.chatlog.ChatLogDelete;
import com.lantazo.messenger.chatlog.MessageChatLogFragment;
import com.lantazo.messenger.helpdesc.HelpDescActivity;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.adapters.FeedViewTypes.ContentRequestListener;
import com.lantazo.ring.App;
import com.lantazo.ring.FcmTokenHelper;
import com.lantazo.ring.PasswordLessSignInActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.SplashScreen;
import com.lantazo.ring.ui.AboutRingActivity;
import com.lantazo.ring.ui.GlobalSearchActivity;
import com.lantazo.ring.ui.LogoutActivity;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.CustomerType;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringMarketPlace.presentation.MarketWishListActivity;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeFragment;
import com.lantazo.ringMarketPlace.search.presentation.MarketProductSearchActivity;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.activities.UserAccountActivity;
import com.lantazo.ringagent.fragment.AgentDashboardFragment;
import com.lantazo.ringagent.fragment.IncomeFragment;
import com.lantazo.studio.activity.CreateVideoActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.AuthenticationNotifier;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.ActionBarUtils;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.UserRoleLoader;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicecall.notification.CallNotificationManager;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.wallet.currency.CurrencyPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.ui.common.ImageLoader;
import app.chat.ChatUtils;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.FriendListDataProcessor;
import app.friends.PreferenceStore;
import app.friends.RequestSender;
import app.friends.UserHelper;

/**
 * Listens to its own views, to server packets and to feed content requests. It registers itself
 * with PacketQueueProcessor in doOnCreateWorks and unregisters in onDestroy, using the same
 * actionCodes array both times.
 */
public class HomeActivity extends LocalizedActivity implements OnClickListener, PacketListener, ContentRequestListener {
    private static final String TAG = "HomeActivity";
    public AppBarLayout appBar;
    public Toolbar toolbar;
    public ViewPager viewPager;
    public ChatLogDelete chatLogDelete;
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ImageButton crossButton;
    private ImageView profileImage, helpButton, chatButton;
    private TextView titleView, goOnlineText, onlineIcon, noNetworkText, updateButton;
    private TextView offlineStatusText;
    private RelativeLayout offlinePanel, updatePanel;
    private LinearLayout productSearchLayout, scanLayout;
    private FloatingActionsMenu marketplaceMenu;
    /**
     * Starts as a general customer and is replaced by the "utype" value from a successful 4124
     * packet. The scan menu item reads it to choose which product screen to open.
     */
    private int userType = CustomerType.GENERAL.getValue();
    /**
     * When true, closing the version dialog with either button also finishes this activity. The
     * mandatory-download flag in packet 20 sets it, and local event 10101 forces it on.
     */
    private boolean logoutPending = false;
    /**
     * Packet actions passed to PacketQueueProcessor when the listener is added and again when it
     * is removed. Both calls use this one array, so an edit here changes both.
     */
    private int[] actionCodes = {
            4140, 4124, 284, 1026, 193, 298, 20, 205, 76, 75, 6008, 22, 120, 117,
    };
    /**
     * -1 means nothing is pending. handleAction treats 3 as the version dialog and 1 to 6 as
     * reasons to open LogoutActivity. Only the version dialog's buttons set it back to -1.
     */
    private int pendingAction = -1;
    /**
     * Message shown by the version dialog or passed to LogoutActivity with pendingAction. Packet
     * handlers write it before they call handleAction.
     */
    private String pendingMessage = "";
    /**
     * True from onResume until onPause. handleAction uses it to decide whether to act now or wait.
     */
    private boolean resumed = false;
    private View addToCartItem;
    private View orderListItem;
    private View scanItem;
    private View wishListItem;
    private View shadowView;

    private TextView cartBadge;
    /**
     * Written from the packet callback for 4140 and read on the UI thread by updateCartBadge and
     * the menu-expanded listener.
     */
    private int cartItemCount;

    /**
     * Bound to the thread that builds the activity. It only runs the offline-text rotation, and
     * resetOfflineTextState and onDestroy clear every callback on it.
     */
    private Handler handler = new Handler();
    private String[] offlineTexts;
    private int offlineTextIndex;
    private MessageChatLogFragment chatLogFragment;
    /**
     * Non-null while the version dialog is up, so a second request does not stack another dialog
     * on top.
     */
    AlertDialog versionDialog;
    public RelativeLayout mainLayout;

    /**
     * A positive argument replaces pendingAction and stops audio playback; 0 only replays whatever
     * is already pending. Example: a mandatory update arrives while paused, so pendingAction
     * becomes 3 but nothing is shown because the paused branch skips 3. Later onResume calls
     * handleAction(0), resumed is true, and the dialog opens.
     */
    private void handleAction(int nextPendingAction) {
        if (nextPendingAction > 0) {
            pendingAction = nextPendingAction;
            AndroidAppUtils.stopAudioPlaybackService(getApplicationContext());
        }
        if (resumed) {
            // 3 means a new app version is available
            if (pendingAction == 3) {
                showNewVersionDialog(pendingMessage);
            } else
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (pendingAction > 0 && pendingAction < 7) {
                            LogoutActivity.startLogoutActivity(HomeActivity.this, pendingAction, pendingMessage);
                        }
                    }
                });
        } else {
            // While paused, a logout still goes ahead if another screen of the app is in front.
            // The version dialog (3) waits until this activity resumes.
            if (App.isAnyActivityOfAppInScreen() && pendingAction != 3) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (pendingAction > 0 && pendingAction < 7) {
                            LogoutActivity.startLogoutActivity(HomeActivity.this, pendingAction, pendingMessage);
                        }
                    }
                });
            }
        }
    }

    /**
     * On a fresh start the adapter's own list holds the fragment. After recreation the
     * FragmentManager has restored fragments under their pager tags, so they are looked up by tag
     * instead.
     */
    private Fragment getFragmentAt(int index, Bundle savedInstanceState) {
        Fragment fragment;
        if (savedInstanceState == null) {
            fragment = pagerAdapter.getItem(index);
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(tabTag(index));
        }
        return fragment;
    }

    /**
     * Builds the tag FragmentPagerAdapter gives each page, "android:switcher:<pager id>:<index>";
     * a pager id of 42 and index 1 gives "android:switcher:42:1". viewPagerId must already hold
     * the saved id when restoring.
     */
    private String tabTag(int index) {
        return "android:switcher:" + viewPagerId + ":" + index;
    }

    /**
     * Only sends the request. The answer comes back as a packet and is handled in
     * onReceivedMessage.
     */
    private void checkVersionUpdate() {
        RequestSender.getVersionUpdate();
    }

    /**
     * The null check lets the no-network event arrive before the views are bound. Visibility
     * changes only when it differs from the current state.
     */
    private void setNoNetworkVisible(boolean showNoNetwork) {
        if (showNoNetwork) {
            if (noNetworkText != null && noNetworkText.getVisibility() != View.VISIBLE) {
                noNetworkText.setVisibility(View.VISIBLE);
            }
        } else {
            if (noNetworkText != null && noNetworkText.getVisibility() != View.GONE) {
                noNetworkText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The order of these calls fixes the tab positions 0 to 3. Title, search, floating-button
     * updates, the long press on index 1 and the unread counter on tab 1 all depend on it. The
     * chat log fragment gets the current user's table id as "current_sender".
     */
    private void addTabFragments() {
        pagerAdapter.addFragment(new AgentDashboardFragment(), getString(R.string.agent_dashboard));
        chatLogFragment = new MessageChatLogFragment();
        Bundle args = new Bundle();
        args.putLong("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
        chatLogFragment.setArguments(args);
        pagerAdapter.addFragment(chatLogFragment, getString(R.string.txt_community));
        pagerAdapter.addFragment(new IncomeFragment(), getString(R.string.agent_income));
        pagerAdapter.addFragment(new NewMarketHomeFragment(), getString(R.string.offer_tooltip));
    }

    /**
     * Must run after setContentView. It ends by putting the toolbar controls into the tab-0 state.
     */
    private void bindViews() {
        toolbar = findViewById(com.facebook.ads.R.id.toolbar);
        profileImage = findViewById(R.id.profile_image);
        crossButton = findViewById(R.id.cross_btn);
        titleView = findViewById(R.id.title_action_bar);
        titleView.setText(getString(R.string.app_name));
        goOnlineText = findViewById(R.id.go_online);
        onlineIcon = findViewById(R.id.iOnline);
        updateButton = findViewById(R.id.update_button);
        offlinePanel = findViewById(R.id.offline_panel);
        updatePanel = findViewById(R.id.update_panel);
        noNetworkText = findViewById(R.id.homeNoNetworkTV);
        chatLogDelete = findViewById(R.id.delete_log_bar);
        mainLayout = findViewById(R.id.main_layout);
        appBar = findViewById(R.id.appbar);
        offlineStatusText = findViewById(R.id.offline_status_text);
        scanLayout = findViewById(R.id.linear_scan);
        productSearchLayout = findViewById(R.id.linear_product_search);
        scanLayout.setOnClickListener(this);
        productSearchLayout.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        // The profile image is loaded only when a user profile exists; otherwise the view keeps
        // its layout default.
        if (UserHelper.getInstance(App.getContext()).getUserProfile() != null) {
            ImageLoader.loadRatioImage(UserHelper.getInstance(App.getContext()).getUserProfile().getImagePath(), profileImage);
        }
        // initFloatingMenu has to run before updateFloatingButtons, which reads helpButton,
        // chatButton and marketplaceMenu.
        initFloatingMenu();
        updateSearchButtons(0);
        updateFloatingButtons(0);
    }

    /**
     * Wires the market floating menu, the help and chat buttons, and the shadow overlay that
     * closes the menu. The cart badge stays hidden until the menu is expanded with a positive
     * count. The wish list item is hidden when the user has no page.
     */
    private void initFloatingMenu() {
        cartBadge = findViewById(R.id.notification_counter_cart_badge);
        cartBadge.setVisibility(View.GONE);
        shadowView = findViewById(R.id.shadowView);
        shadowView.setOnClickListener(this);
        marketplaceMenu = (FloatingActionsMenu) findViewById(R.id.floating_action_menu_marketplace);
        helpButton = (ImageView) findViewById(R.id.img_view_help_btn);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(this);
        chatButton = (ImageView) findViewById(R.id.img_view_chat);
        chatButton.setVisibility(View.GONE);
        chatButton.setOnClickListener(this);
        addToCartItem = findViewById(R.id.floating_action_menu_add_to_cart);
        orderListItem = findViewById(R.id.floating_action_menu_order_list);
        scanItem = findViewById(R.id.floating_action_menu_scan_with_camera);
        wishListItem = findViewById(R.id.floating_action_menu_wish_list);
        if (!UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
            wishListItem.setVisibility(View.GONE);
        }
        addToCartItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item first clicks the shadow, which collapses the menu, and then opens
                // its screen, so the menu is closed when the user comes back.
                shadowView.performClick();
                ShoppingCartListActivity.startActivity(HomeActivity.this);
            }
        });
        orderListItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowView.performClick();
                MyOrdersActivity.start(HomeActivity.this);
            }
        });
        scanItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowView.performClick();
                ProductScreenType screenType;
                // Marketplace sellers scan into the agent product screen; every other user type
                // opens product detail.
                if (userType == CustomerType.RINGID_SELLER.getValue()) {
                    screenType = ProductScreenType.AGENT_PRODUCTS;
                } else {
                    screenType = ProductScreenType.PRODUCT_DETAIL;
                }
                BarcodeScanningActivity.start(HomeActivity.this, screenType, false);
            }
        });
        wishListItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowView.performClick();
                // The default page may be null. The basket is then sent without a table id or
                // image.
                Profile defaultPage = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
                MarketCelebrityBasket celebrityBasket = new MarketCelebrityBasket();
                if (defaultPage != null) {
                    celebrityBasket.setUtId(defaultPage.getUserTableId());
                    celebrityBasket.setImgUrl(defaultPage.getProfileImageWithProperCheck());
                }
                MarketWishListActivity.start(HomeActivity.this, celebrityBasket);
            }
        });
        // The shadow and badge are tied to the menu state: both appear on expand and both hide on
        // collapse.
        marketplaceMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                shadowView.setVisibility(View.VISIBLE);
                if (cartItemCount > 0) {
                    updateCartBadge();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.floating_action_menu_marketplace);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.floating_action_menu_marketplace);
                    // The badge sits at the menu's bottom-right, raised by the add-to-cart item's
                    // Y divided by 3.5. An item at Y = 350 px gives a 100 px bottom margin.
                    int margin = (int) ((addToCartItem.getY()) / 3.5);
                    params.setMargins(0, 0, 0, margin);
                    cartBadge.setLayoutParams(params);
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
     * Marks the session as expired and drops the stored id. A non-blank user identity is kept as
     * the last used id, and the multiple-login flag is set. Callers then call handleAction with 1
     * or 2.
     */
    private void markSessionExpired() {
        PrefsManager.putBoolean("issessionexpire", true);
        PrefsManager.removePref("prefRingID");
        String userIdentity = UserHelper.getInstance(getApplicationContext()).getUserIdentity();
        if (userIdentity != null && userIdentity.trim().length() > 0) {
            PrefsManager.putString("prefLstUsdRingID", userIdentity);
        }
        PrefsManager.putBoolean("prefMltplLgn", true);
    }

    /**
     * Packet callbacks may run off the UI thread, so the toast is posted to it.
     */
    private void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(msg);
            }
        });
    }

    /**
     * Visibility needs both a positive count and an expanded menu. The text is always refreshed so
     * the number is current when the menu next opens. Any exception, such as views not yet bound,
     * is dropped.
     */
    private void updateCartBadge() {
        try {
            if (cartItemCount > 0 && marketplaceMenu.isExpanded()) {
                cartBadge.setVisibility(View.VISIBLE);
            } else {
                cartBadge.setVisibility(View.GONE);
            }
            cartBadge.setText(cartItemCount + "");
        } catch (Exception e) {
        }

    }

    /**
     * Selects the tab after 100 ms on a handler tied to the calling thread. The position must be a
     * valid tab index, 0 to 3.
     */
    private void selectTabDelayed(final int position) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(position).select();
            }
        }, 100);
    }

    /**
     * Set from the pager view; after recreation it is replaced by the saved id so that old
     * fragment tags can be found.
     */
    private int viewPagerId = 0;

    /**
     * On recreation, every fragment the FragmentManager restored under an old tag is removed and
     * fresh ones are added. This keeps the adapter list and the shown fragments as the same
     * objects. commitAllowingStateLoss does not throw if state has already been saved.
     */
    private void setupViewPager(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.viewpager);
        viewPagerId = viewPager.getId();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        if (savedInstanceState == null) {
            addTabFragments();
        } else {

            // If the key is missing, count is 0 and nothing is removed before the new fragments
            // are added.
            Integer count = savedInstanceState.getInt("tabsCount");
            String titles[] = savedInstanceState.getStringArray("titles");
            viewPagerId = savedInstanceState.getInt("view_pager_id");

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < count; i++) {
                Fragment sampleFragment = getFragmentAt(i, savedInstanceState);
                if (sampleFragment != null) {
                    transaction.remove(sampleFragment);
                }
            }
            transaction.commitAllowingStateLoss();

            addTabFragments();

        }

        viewPager.setAdapter(pagerAdapter);
        // With four tabs, a limit of 3 keeps every fragment alive whichever tab is selected.
        viewPager.setOffscreenPageLimit(3);

        // Swiping or tapping a tab lands here, and three helpers bring the title, search shortcuts
        // and floating buttons into line with the new position.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitleForTab(position);
                updateSearchButtons(position);
                updateFloatingButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Tab taps set the pager position here, and any failure is only logged.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    viewPager.setCurrentItem(tab.getPosition());
                } catch (Exception e) {
                    ShareHelper.printStackTrace(TAG, e);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ShareHelper.errorLog(TAG, "onTabUnselected");
            }

            // Tapping the selected tab again tells the fragment, if it implements
            // SelectedTabClickListener, for example so it can react to a repeated tap.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    Fragment fragment = pagerAdapter.getItem(tab.getPosition());
                    if (fragment instanceof SelectedTabClickListener) {
                        ((SelectedTabClickListener) fragment).onSelectedTabClicked();
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(TAG, e);
                }
            }
        });
        // The TabLayout's first child is the strip that holds one view per tab in order. The long
        // press is attached to index 1, the community tab. Returning false lets normal long-press
        // handling continue.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab shows the adapter's custom view, which holds the title, the divider and the
            // notification counter read by getNotificationTextView.
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
            if (i == 1) {
                tabStrip.getChildAt(i).setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        onChatTabLongClick();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread and does nothing if a dialog is already showing. The dialog cannot be
     * cancelled; each button clears versionDialog, pendingAction and pendingMessage. Download
     * first opens the store listing for the package name ShareHelper returns. When logoutPending
     * is set, either button also finishes the activity.
     */
    private void showNewVersionDialog(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (versionDialog == null || !versionDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle("Zephyr new Version Available!");
                    builder.setMessage(message).setCancelable(false).setPositiveButton("Download", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ShareHelper.getDynamicPackageName()));
                            startActivity(intent);
                            dialog.cancel();
                            versionDialog = null;
                            pendingAction = -1;
                            pendingMessage = "";
                            if (logoutPending) {
                                logoutPending = false;
                                HomeActivity.this.finish();
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            versionDialog = null;
                            pendingAction = -1;
                            pendingMessage = "";
                            if (logoutPending) {
                                logoutPending = false;
                                HomeActivity.this.finish();
                            }
                        }
                    });
                    versionDialog = builder.show();
                }
            }
        });
    }

    /**
     * Stops the rotation by removing every callback on the shared handler and resets the index for
     * the next start.
     */
    private void resetOfflineTextState() {
        offlineTextIndex = 0;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Tab 0 shows help, tab 1 shows chat search, tab 3 shows the market menu, and tab 2 or any
     * other position shows none of them.
     */
    private void updateFloatingButtons(int position) {
        switch (position) {
            case 0:
                helpButton.setVisibility(View.VISIBLE);
                marketplaceMenu.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);
                break;
            case 1:
                chatButton.setVisibility(View.VISIBLE);
                marketplaceMenu.setVisibility(View.GONE);
                helpButton.setVisibility(View.GONE);
                break;
            case 3:
                marketplaceMenu.setVisibility(View.VISIBLE);
                helpButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);
                break;
            default:
                marketplaceMenu.setVisibility(View.GONE);
                helpButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);
                break;
        }
        // the menu's main button carries its word beside it
        findViewById(R.id.floating_action_menu_word).setVisibility(marketplaceMenu.getVisibility());
    }

    /**
     * The product search and scan shortcuts appear only on the market tab, position 3.
     */
    private void updateSearchButtons(int position) {
        switch (position) {
            case 3:
                productSearchLayout.setVisibility(View.VISIBLE);
                scanLayout.setVisibility(View.VISIBLE);
                break;
            default:
                productSearchLayout.setVisibility(View.GONE);
                scanLayout.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Tab 1 passes reset = true, which hides its unread counter. Other tabs recount it from the
     * store. Positions outside 0 to 3 leave the title unchanged.
     */
    private void updateTitleForTab(int position) {
        switch (position) {
            case 0:
                updateChatNotificationCount(false);
                titleView.setText(getString(R.string.agent_dashboard));
                break;
            case 1:
                titleView.setText(getString(R.string.txt_community));
                updateChatNotificationCount(true);

                break;
            case 2:
                updateChatNotificationCount(false);
                titleView.setText(getString(R.string.agent_income));
                break;
            case 3:
                updateChatNotificationCount(false);
                titleView.setText(getString(R.string.offer_tooltip));
                break;
        }
    }
//    :start of event listeners

    @Override
    public void onLocalDataReceived(int action, Object obj) {
        // Handles local events: 6008 carries a Boolean no-network flag, and 10101 carries a
        // message that opens the version dialog as mandatory. A wrong object type makes the cast
        // throw, which the catch logs.
        try {
            switch (action) {
                case 6008: {
                    // A finishing activity is skipped so that no view work is posted after it
                    // closes.
                    if (isFinishing()) {
                        return;
                    }
                    final boolean noNetwork = (Boolean) obj;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                setNoNetworkVisible(noNetwork);
                            } catch (Exception e) {
                                ShareHelper.printStackTrace(TAG, e);
                            }
                        }
                    });
                    break;
                }
                case 10101: {
                    pendingMessage = (String) obj;
                    // Setting logoutPending before handleAction(3) means closing the dialog
                    // finishes the activity.
                    logoutPending = true;
                    handleAction(3);
                    break;
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Packets with a check byte of 1 or less carry a JSON body, which is handled by action. Any
     * other check byte is only logged, except 75, which can expire the session. Any exception,
     * such as getBoolean on a missing key, is caught and logged.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final int action = packet.getAction();
            int checkbyte = packet.getCheckByte();
            if (checkbyte <= 1) {
                JSONObject dataJson = packet.getJsonObject();
                switch (action) {
                    case 284: {
                        // On success the contacts are synced now; otherwise the processor is only
                        // flagged to sync them later.
                        if (dataJson.optBoolean(com.lantazo.utils.ApiKeys.success)) {
                            FriendListDataProcessor.getInstance().syncContact(true);
                        } else {
                            FriendListDataProcessor.getInstance().setShouldSyncPhoneContacts();
                        }
                        break;
                    }
                    case 1013:
                        if (dataJson.getBoolean(com.lantazo.utils.ApiKeys.success)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onUpdateSuccess();
                                }
                            });
                        }
                        break;
                    case 77:
                        if (dataJson.has(com.lantazo.utils.ApiKeys.success)) {
                            CurrencyPicker.parseCountryAndCurrencyList(dataJson);
                        }
                        break;
                    case 193:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideShowOfflineStatusPanle();
                            }
                        });
                        break;
                    case 298:
                        // The server's newest version code (as AboutRingActivity reads it); a
                        // newer one than the installed build shows the update banner.
                        if (dataJson.optBoolean(com.lantazo.utils.ApiKeys.success)
                                && AboutRingActivity.isParsable(dataJson.optString(com.lantazo.utils.ApiKeys.avatarSrn))) {
                            // isParsable runs first, so parseInt gets a number. A server value of
                            // 120 against an installed 118 shows the update banner; an equal or
                            // lower value hides it.
                            final boolean newer = Integer.parseInt(dataJson.getString(com.lantazo.utils.ApiKeys.avatarSrn)) > AndroidAppUtils.getVersionCode(this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showHideUpdateAppPanel(newer);
                                }
                            });
                        }
                        break;
                    case 4124:
                        if (dataJson.getBoolean(com.lantazo.utils.ApiKeys.success)) {
                            // A successful reply without "utype" sets userType to 0.
                            userType = dataJson.optInt("utype", 0);
                        }
                        break;
                    // app version check
                    case 20:
                        // On success, logoutPending follows the mandatory flag, and the dialog
                        // opens only if that flag key is present alongside "mg". On failure, a
                        // mandatory update still opens the dialog. Otherwise rc 24, 79 or 49
                        // expires the session: {success:false, rc:79, mg:"m"} calls
                        // markSessionExpired, stores "m" and calls handleAction(1).
                        if (dataJson.getBoolean(com.lantazo.utils.ApiKeys.success)) {
                            if (dataJson.has("mg")) {
                                logoutPending = dataJson.optBoolean(com.lantazo.utils.ApiKeys.downloadMandatory, false);
                                if (dataJson.has(com.lantazo.utils.ApiKeys.downloadMandatory)) {
                                    pendingMessage = dataJson.optString("mg", "");
                                    handleAction(3);
                                }
                            }
                        } else {
                            logoutPending = dataJson.optBoolean(com.lantazo.utils.ApiKeys.downloadMandatory, false);
                            if (logoutPending) {
                                pendingMessage = dataJson.optString("mg", "");
                                handleAction(3);
                            } else if (dataJson.has("rc")) {
                                int rc = dataJson.getInt("rc");
                                if (rc == 24 || rc == 79 || rc == 49) {
                                    markSessionExpired();
                                    pendingMessage = dataJson.optString("mg", "");
                                    handleAction(1);
                                }
                            }
                        }
                        break;
                    case 117:
                        if (dataJson.getBoolean(com.lantazo.utils.ApiKeys.success)) {
                            // optString with no fallback returns an empty string when "mg" is
                            // missing, so the toast is then blank.
                            final String msg = dataJson.optString("mg");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        break;
                    case 120:
                        if (dataJson.getBoolean(com.lantazo.utils.ApiKeys.success)) {
                            pendingMessage = dataJson.optString("mg", "");
                            // handleAction(6) is posted to the UI thread and opens LogoutActivity
                            // with the stored message if the activity is resumed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleAction(6);
                                }
                            });
                        }
                        break;
                    case 76:
                        // A stored invalid-uid flag takes priority: the user is marked logged out
                        // and action 4 runs. Otherwise only rc 21 expires the session and runs
                        // action 2.
                        if (PrefsManager.getBoolean("prefSssnInvldUidBl", false)) {
                            ShareHelper.debugLog(TAG, "PREF_SESSION_INVALID_UID_BOOL true");
                            PrefsManager.putBoolean("issessionexpire", true);
                            PrefsManager.putBoolean("pref_is_loggedin", false);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    handleAction(4);
                                }
                            });
                        } else {
                            if (dataJson.has("rc") && dataJson.getInt("rc") == 21) {
                                ShareHelper.debugLog(TAG, "LOGGED_IN_FROM_ANOTHER_DEVICE");
                                markSessionExpired();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ShareHelper.debugLog(TAG, "LOGGED_IN_FROM_ANOTHER_DEVICE run");
                                        handleAction(2);
                                    }
                                });
                            }
                        }
                        break;
                    case 4140:
                        // A successful reply sets the count from "cnt", defaulting to 0; a failed
                        // one resets it to 0. Both paths refresh the badge on the UI thread.
                        if (dataJson.optBoolean(com.lantazo.utils.ApiKeys.success)) {
                            cartItemCount = dataJson.optInt("cnt", 0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCartBadge();
                                }
                            });
                        } else {
                            cartItemCount = 0;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCartBadge();
                                }
                            });
                        }
                        break;
                    default:
                        // Any other registered action whose body has "mg" shows it as a toast.
                        if (dataJson.has("mg")) {
                            showMessage(dataJson.getString("mg"));
                        }
                        break;
                }
            } else {
                ShareHelper.errorLog(TAG, packet.getAction() + "<onReceived>");
                // handleAction is called from the packet thread here, but it posts its own UI
                // work.
                if (action == 75) {
                    if (ServerUrls.isLoggedin() && ServerUrls.isSessionExpire()) {
                        markSessionExpired();
                        handleAction(2);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onRequest(int action) {
    }

    /**
     * The long press on the community tab ends here and does nothing.
     */
    private void onChatTabLongClick() {
    }

    private void onUpdateSuccess() {
    }

    /**
     * Dispatches clicks on the views registered with this listener by id, and drops any exception.
     * The shadow only collapses the menu when it is open. The search screen gets an empty query
     * and a fixed id.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.img_view_help_btn:
                    HelpDescActivity.startActivity(this);
                    break;
                case R.id.img_view_chat:
                    GlobalSearchActivity.startActivity(this, 2, null, 1);
                    break;
                case R.id.shadowView:
                    if (marketplaceMenu.isExpanded()) {
                        marketplaceMenu.collapseImmediately();
                    }
                    break;

                case R.id.linear_product_search:
                    MarketProductSearchActivity.start(HomeActivity.this, "", 343597635699L);
                    break;
                case R.id.profile_image:
                    UserAccountActivity.startUserProfileActivity(this);
                    break;
                case R.id.linear_scan:
                    BarcodeScanningActivity.start(HomeActivity.this, ProductScreenType.PRODUCT_DETAIL, false);
                    break;
            }
        } catch (Exception e) {
        }
    }

//    :end of event listeners

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bridge restores saved fields before super.onCreate restores the fragments. The callback
        // manager is created once and shared through AppUtils.
        Bridge.restoreInstanceState(this, savedInstanceState);
        ServerUrls.setDontHaltCommunication(true);
        if (AppUtils.facebookCallbackManager == null) {
            AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
        }
        super.onCreate(savedInstanceState);
        // A DESTROY_SELF extra closes the activity, and from Lollipop on it also removes the task.
        // The return skips all setup, so the views stay unbound.
        boolean onNewIntentSignal = getIntent().getBooleanExtra("DESTROY_SELF", false);
        if (onNewIntentSignal) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeActivity.this.finishAndRemoveTask();
            } else {
                finish();
            }
            return;
        }
        // clear pending notifications unless a call is going on
        try {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (!CallProperty.getInstance().isCallEngaged()) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }

        // With autologin on, any one of these four checks sends the user to passwordless sign-in
        // instead of the home setup. prefWelcomeViewed defaults to true, so a missing key also
        // leads to sign-in. Without autologin, the splash screen decides.
        if (PrefsManager.getBoolean("autologin", false)) {
            PrefsManager.removePref("prefMltplLgn");
            if (ServerUrls.isAppUpdated(TAG) || !UserHelper.isLoogedIn(App.getContext())
                    || PrefsManager.getBoolean("prefWelcomeViewed", true)
                    || PrefsManager.getBoolean("prefCongratsViewed", false)
            ) {
                PasswordLessSignInActivity.startActivityForExistingUser(this);
            }
            else {
                doOnCreateWorks(savedInstanceState);
            }
        } else {
            SplashScreen.startActivityIfNotLoggedIn(this);
        }
    }

    /**
     * The last unread-chat count read from ChatCounterStore, shown on tab 1's badge.
     */
    private int chatUnreadCount = 0;

    /**
     * Builds the home screen after sign-in checks pass. The layout is set before setupViewPager
     * and bindViews look up views, and the network requests go out only when online. Intent extras
     * can then pick a starting tab.
     */
    public void doOnCreateWorks(Bundle savedInstanceState) {
        userRole = new UserRoleDto();
        // The role is read from the launching intent into a new UserRoleDto.
        userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, getIntent());
        // Copies the stored encrypted password and the owner's mobile number and dialing code into
        // PreferenceStore under the pv_ keys.
        PreferenceStore.getInstance(App.getContext()).setString("pv_password", PrefsManager.getString("encrpt_password", ""));
        PreferenceStore.getInstance(App.getContext()).setString("pv_mobile", UserHelper.getInstance(App.getContext()).getOwnerProfile().getMobilePhone());
        PreferenceStore.getInstance(App.getContext()).setString("pv_dialing_code", UserHelper.getInstance(App.getContext()).getOwnerProfile().getMobileDialingCode());

        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        setContentView(R.layout.activity_home);

        offlineTexts = getResources().getStringArray(R.array.array_offline_text);

        if (NetworkUtils.isConnectedToInternet(this)) {
            pushNotification();
            RequestSender.sendUnseenNotificationCount(UserHelper.getInstance(App.getContext()).getUserTableId());
            // A user with a page also gets the unseen count for the default page.
            if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                RequestSender.sendUnseenNotificationCount(UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId());
            }

            MarketplacePackets.getMarketplaceUserType();
            MarketplacePackets.forCartItemCount(UserHelper.getInstance(App.getContext()).getUserTableId());
        }

        setupViewPager(savedInstanceState);
        bindViews();
        initFloatingMenu();

        DownloadManager.getInstance().startDownloadIfAvailable(HomeActivity.this.getApplicationContext());
        // The update panel stays hidden until a 298 packet reports a newer version.
        showHideUpdateAppPanel(false);
        checkVersionUpdate();

        updateChatNotificationCount(false);

        Intent intent = this.getIntent();
        // Opening from a missed-call notification moves to the community tab and clears the stored
        // notification data.
        if (intent.hasExtra("OPEN_FROM_MISSCALL_NOTIFICATION")) {
            selectTabDelayed(1);
            CallNotificationManager.getInstance().clearNotificationMapData();
        }
        if (intent.hasExtra("TAB_ID")) {
            int tabId = intent.getIntExtra("TAB_ID", 0);
            // TAB_ID 0 is ignored because tab 0 is already shown.
            if (tabId > 0) {
                selectTabDelayed(tabId);
            }
        }

        ChatUtils.deleteExcessiveChat(UserHelper.getInstance(App.getContext()).getUserTableId());


        VoiceSdkHelper.initiateVoiceSdk();

        AuthenticationNotifier.removeAuthenticationNotification();

    }

    /**
     * Only restarts the home screen the same way startHomeActivity does.
     */
    public static void startProfileActivityFromChat(Activity activity) {
        startHomeActivity(activity);
    }

    /**
     * Reads phone contacts through the activity's content resolver in the background. It is
     * started only after READ_CONTACTS is granted.
     */
    private class ContactSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            FriendListDataProcessor.getInstance().syncPhoneContacts(HomeActivity.this.getContentResolver());
            return null;
        }
    }

    /**
     * NEW_TASK lets a non-activity context start this screen; the missed-call extra makes
     * doOnCreateWorks open tab 1.
     */
    public static void startHomeActivityFromNotification(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("OPEN_FROM_MISSCALL_NOTIFICATION", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Returns the counter TextView in the given tab's custom view. A missing tab or view throws,
     * which is logged, and null is returned.
     */
    public TextView getNotificationTextView(int position) {
        try {
            View customTabView = tabLayout.getTabAt(position).getCustomView();
            return customTabView.findViewById(R.id.notification_counter);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return null;
    }

    /**
     * Mood 1, also the default, hides the offline panel; any other stored mood shows it.
     */
    public void hideShowOfflineStatusPanle() {
        final int myMood = PrefsManager.getInt("prefMoodInt", 1);
        if (myMood == 1) {
            showHideOfflineStatusText(false);
        } else {
            showHideOfflineStatusText(true);
        }
    }

    private UserRoleDto userRole;

    /**
     * An OK result for request 1131 with data opens the chat it names; an OK result with null data
     * does nothing. Every other result plays the slide-back transition.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1131) {
            if (data != null) {
                ChatUtils.startChatActivity(this, data, UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        } else {
            overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        }
    }

    /**
     * Clears the whole task, starts a fresh home screen with no animation, and finishes the
     * caller.
     */
    public static void startHomeActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    public static void startMainHomeActivityAndSetSelectedIndex(Activity activity, int forWitchIndex) {
        startSelectedTabActivity(activity, forWitchIndex);
    }

    /**
     * Back first collapses an open market menu, then returns to tab 0. On tab 0 it moves the task
     * to the back instead of finishing.
     */
    @Override
    public void onBackPressed() {
        if (marketplaceMenu.isExpanded()) {
            marketplaceMenu.collapseImmediately();
        } else {
            if (viewPager.getCurrentItem() != 0) {
                selectTabDelayed(0);
            } else {
                moveTaskToBack(true);
            }
        }
    }

    /**
     * Unregisters from packets and stops the offline rotation before the activity is torn down.
     * marketplaceMenu is null when onCreate returned early, so it is checked before use.
     */
    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        handler.removeCallbacksAndMessages(null);

        try {
            if (marketplaceMenu != null && marketplaceMenu.isExpanded()) {
                marketplaceMenu.collapseImmediately();
            }
        } catch (Exception e) {

        }

        super.onDestroy();
        // Bridge drops the state it kept for this instance after the activity is destroyed.
        Bridge.clear(this);
    }

    /**
     * Handles request codes 7, 123 and 20. Cases 7 and 123 check the first two results together;
     * case 20 looks at each permission by name.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 7:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, getString(R.string.microphone_and_camera_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 123:
                // Both results are indexed, so at least two are required. When both are granted,
                // the video creation screen opens.
                if (grantResults != null && grantResults.length > 1) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                            || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, getString(R.string.storage_and_camera_permi_denied), Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(this, CreateVideoActivity.class));
                    }
                }
                break;
            case 20: {
                // Each permission is handled on its own. With contacts granted and storage denied,
                // the sync starts and the storage toast appears.
                for (int i = 0; i < grantResults.length; i++) {
                    ShareHelper.debugLog("onRequestPermissionsResult", "permissions[i]:" + permissions[i] + ":grantResults[i]:" + grantResults[i]);
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_CONTACTS)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            new ContactSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.read_contacts_permision_denied, Toast.LENGTH_SHORT).show();
                        }
                    } else if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            ShareHelper.debugLog("onRequestPermissionsResult", "updateSdcardFilePath");
                            ChatUtils.updateSdcardFilePath();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.sdcard_permission_denied, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed must be true before handleAction(0), so an action deferred while paused now
        // runs.
        resumed = true;
        handleAction(0);
    }

    @Override
    protected void onPause() {
        // Clearing the flag first makes any packet arriving during pause defer its action.
        resumed = false;
        super.onPause();
    }

    /**
     * Saves the tab count and pager id that setupViewPager uses on recreation, plus the titles,
     * then lets Bridge save its fields.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabsCount", pagerAdapter.getCount());
        outState.putInt("view_pager_id", viewPager.getId());
        outState.putStringArray("titles", pagerAdapter.getTitles().toArray(new String[pagerAdapter.getCount()]));
        Bridge.saveInstanceState(this, outState);
    }

    /**
     * The TAB_ID extra is read in doOnCreateWorks, and any value above 0 selects that tab after
     * the delay.
     */
    public static void startSelectedTabActivity(Activity activity, int tabId) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("TAB_ID", tabId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    /**
     * Keeps fragments and titles in parallel lists, so index i in both is the same tab. The
     * activity also calls getItem directly to reach the listed fragment.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Inflates a custom tab with its title and shows the divider on every tab but the last;
         * with four tabs, tabs 0 to 2 get one.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.customtab_add_frnd, null);
            ((TextView) view.findViewById(R.id.tab_text_view)).setText(titles.get(position));
            TextView tv = view.findViewById(R.id.notification_counter);
            if (position < titles.size() - 1) {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.searchTabDivider).setVisibility(View.GONE);
            }
            return view;
        }

        public List<String> getTitles() {
            return titles;
        }
    }

    /**
     * The messaging token is requested only while the stored "sent" flag is false.
     */
    public void pushNotification() {
        if (!PrefsManager.getBoolean("pref_dvc_tkn_snt_stts", false)) {
            FcmTokenHelper.getFCMToken();
        }
    }

    public static Intent getIntentForAppUpdateNotification(Context context) {
        return new Intent(context, HomeActivity.class);
    }

    /**
     * Offline shows the panel: the cross hides it, and both the online icon and the clickable text
     * request mood 1. It also restarts the text rotation. Hiding stops the rotation.
     */
    public void showHideOfflineStatusText(boolean isOffline) {
        if (isOffline) {
            offlinePanel.setVisibility(View.VISIBLE);
            goOnlineText.setText(getString(R.string.user_go_online_text));
            crossButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHideOfflineStatusText(false);
                }
            });
            onlineIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestSender.sendMoodChange(1);
                }
            });
            ActionBarUtils.clickify(this, goOnlineText, getString(R.string.user_go_online_text), new ColorClickableSpan.ClickListener() {
                @Override
                public void onClick() {
                    RequestSender.sendMoodChange(1);
                }
            });
            startOfflineTextChangeThread();

        } else {
            offlinePanel.setVisibility(View.GONE);
            resetOfflineTextState();
        }
    }

    /**
     * When an update is needed, the panel's button opens the store listing for this package;
     * otherwise the panel is hidden.
     */
    public void showHideUpdateAppPanel(boolean isUpdateAppNeeded) {
        if (isUpdateAppNeeded) {
            updatePanel.setVisibility(View.VISIBLE);
            updateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ShareHelper.getDynamicPackageName()));
                    startActivity(intent);
                }
            });
        } else {
            updatePanel.setVisibility(View.GONE);
        }

    }

    /**
     * Not a real thread: a runnable that reposts itself every 5 seconds on the main-thread
     * handler. The index wraps, so three texts show 0, 1, 2, 0. Earlier callbacks are cleared
     * first so repeated calls do not stack. offlineTexts must not be empty.
     */
    public void startOfflineTextChangeThread() {
        offlineTextIndex = 0;
        offlineStatusText.setText(offlineTexts[0]);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (offlineTextIndex == offlineTexts.length - 1) {
                    offlineTextIndex = 0;
                } else {
                    offlineTextIndex++;
                }
                offlineStatusText.setText(offlineTexts[offlineTextIndex]);
                handler.postDelayed(this, 5000);
            }
        }, 5000);
    }

    /**
     * Uses the application context, so the toast does not hold this activity.
     */
    public void toast(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void updateTotalCoin(int totalCoin) {
    }

    /**
     * With reset false, the count is reread from the store on the calling thread. On the UI thread
     * the counter is always hidden while tab 1 is showing. On another tab, reset hides it and a
     * positive count shows it: 5 unread chats on tab 0 shows "5".
     */
    public void updateChatNotificationCount(final boolean reset) {
        if (!reset) {
            chatUnreadCount = ChatCounterStore.getInstance().size(UserHelper.getInstance(App.getContext()).getUserTableId());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView counter = getNotificationTextView(1);
                if (counter != null) {
                    if (viewPager.getCurrentItem() != 1) {
                        if (reset) {
                            counter.setVisibility(View.GONE);
                        } else if (chatUnreadCount > 0) {
                            counter.setVisibility(View.VISIBLE);
                            counter.setText(chatUnreadCount + "");
                        } else {
                            counter.setVisibility(View.GONE);
                        }
                    } else {
                        counter.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

}
