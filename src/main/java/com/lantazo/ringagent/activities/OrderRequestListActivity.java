/*
 * Shows an agent's order requests as swipeable tabs, one AgentOrderListFragment per order status,
 * under an action bar whose title and search box depend on whether the list is for service orders.
 * onCreate reads the intent extras first, because the action bar, the tab set and the initial tab
 * all depend on isServiceOrder, productType and tabIndex. Every tab fragment is registered as a
 * SearchQueryListener, so one numeric search box filters all tabs at once through
 * notifyGlobalSearchQuery. After a restore, fragments the FragmentManager recreated are removed by
 * their pager tag and fresh ones are built, so the listener list and the pages hold the same
 * instances.
 */
package com.lantazo.ringagent.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.search.SearchQueryListener;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.fragment.AgentOrderListFragment;
import com.lantazo.ringme.SelectedTabClickListener;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderRequestListActivity extends LocalizedActivity implements View.OnClickListener {
    public String logTag = OrderRequestListActivity.class.getName();
    public ViewPager viewPager;
    /**
     * These defaults are kept when the matching extra is absent, because readIntentExtras
     * overwrites a field only when the intent has that extra.
     */
    public boolean isServiceOrder = false;
    public int productType = 0;
    public int tabIndex = 0;
    /**
     * Container id used to build the pager's fragment tags; after a restore it is replaced by the
     * value saved in onSaveInstanceState.
     */
    private int viewPagerId = 0;
    private OrderPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private TextView titleView;
    private ImageView backButton;
    private SearchView searchView;
    private EditText searchEditText;
    private Button searchToggleButton;
    private String lastSearchQuery;
    /**
     * Created lazily by the first addGlobalSearchQueryListener call; listeners are notified in the
     * order they were added.
     */
    private ArrayList<SearchQueryListener> globalSearchListeners;
    /**
     * The balance-transfer flag is stored as the service-order extra, so it decides both the title
     * and whether the search box is set up.
     */
    public static void start(Activity activity, boolean isBalanceTransfer, int productType, int tabIndex) {
        Intent intent = new Intent(activity, OrderRequestListActivity.class);
        intent.putExtra("extra_is_service_order", isBalanceTransfer);
        intent.putExtra("extra_product_type", productType);
        intent.putExtra("extra_tab_index", tabIndex);
        activity.startActivity(intent);
    }
    /**
     * On a fresh start this returns the adapter's own instance; after a restore it looks up the
     * fragment the FragmentManager recreated under the pager's tag, and that lookup can return
     * null.
     */
    private Fragment getTabFragment(int positionn, Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return pagerAdapter.getItem(positionn);
        return getSupportFragmentManager().findFragmentByTag(makeFragmentTag(positionn));
    }


    /**
     * Follows FragmentPagerAdapter's own tag format, "android:switcher:" + container id + ":" +
     * position, so for container id 7 and position 1 the tag is "android:switcher:7:1".
     */
    private String makeFragmentTag(int position) {
        return "android:switcher:" + viewPagerId + ":" + position;
    }
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("extra_is_service_order")) {
            isServiceOrder = intent.getBooleanExtra("extra_is_service_order", false);
        }
        if (intent.hasExtra("extra_product_type")) {
            productType = intent.getIntExtra("extra_product_type", 0);
        }
        if (intent.hasExtra("extra_tab_index")) {
            tabIndex = intent.getIntExtra("extra_tab_index", 0);
        }
    }

    /**
     * Page order is current, then processing and complete for product type 100, or just complete
     * otherwise, then canceled. The status index passed to newInstance differs from the page
     * position: for a non-100 type, page 1 is payment_complete with index 2 and page 2 is canceled
     * with index 1.
     */
    private void setupTabs() {
        AgentOrderListFragment orderRequestFragmnet = AgentOrderListFragment.newInstance("ordered", 0, isServiceOrder, productType);
        AgentOrderListFragment requestCancelledFragment = AgentOrderListFragment.newInstance("canceled", 1, isServiceOrder, productType);

        pagerAdapter.addFragment(orderRequestFragmnet, getString(R.string.current_txt));

        // cashout requests get an extra "processing" tab
        if (productType == 100) {
            // The complete fragment is created before the processing one but added after it, so
            // processing is page 1 and complete is page 2.
            AgentOrderListFragment _3_paymentCompleteFragment = AgentOrderListFragment.newInstance("payment_complete", 3, isServiceOrder, productType);
            AgentOrderListFragment _2_processingFragment = AgentOrderListFragment.newInstance("processing", 2, isServiceOrder, productType);
            pagerAdapter.addFragment(_2_processingFragment, getString(R.string.processing_txt));
            addGlobalSearchQueryListener(_2_processingFragment);
            pagerAdapter.addFragment(_3_paymentCompleteFragment, getString(R.string.complete_txt));
            addGlobalSearchQueryListener(_3_paymentCompleteFragment);
        } else {
            AgentOrderListFragment _2_paymentCompleteFragment = AgentOrderListFragment.newInstance("payment_complete", 2, isServiceOrder, productType);
            pagerAdapter.addFragment(_2_paymentCompleteFragment, getString(R.string.complete_txt));
            addGlobalSearchQueryListener(_2_paymentCompleteFragment);
        }
        // Canceled is always added last, which makes it page 2 or page 3 depending on the product
        // type.
        pagerAdapter.addFragment(requestCancelledFragment, getString(R.string.canceled_txt));

        // The current and canceled tabs are registered after the middle tabs, so every page the
        // adapter holds receives search queries.
        addGlobalSearchQueryListener(orderRequestFragmnet);
        addGlobalSearchQueryListener(requestCancelledFragment);

    }

    /**
     * Only service orders get a working search box; for product orders the toggle is made
     * INVISIBLE, which keeps its layout space, whereas GONE would not, and searchView is never
     * assigned.
     */
    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        searchToggleButton = findViewById(R.id.img_searchview_toggle_btn);
        searchToggleButton.setVisibility(View.GONE);
        if (isServiceOrder) {
            if (productType == 100) {
                titleView.setText(R.string.cashout_request_list);
            } else
                titleView.setText(R.string.service_request_list);
            setupSearchView();
        } else {
            titleView.setText(R.string.product_request_list);
            searchToggleButton.setVisibility(View.INVISIBLE);
        }
    }

    private void setupSearchView() {
        searchToggleButton.setVisibility(View.VISIBLE);
        searchView = findViewById(R.id.searchview_order);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        //noinspection ResourceType
        closeBtn.setImageResource(0);
        (searchView.findViewById(R.id.search_plate)).setBackgroundResource(R.drawable.media_search_view_bg);
        searchView.setQueryHint(getString(R.string.agent_order_search_hint));
        searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchEditText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        // The cursor stays hidden until the field is tapped; the click handler below then shows
        // the cursor and raises the keyboard.
        searchEditText.setCursorVisible(false);
        // Restricts input to digits, which suits the eight-character query rule in
        // onQueryTextChange.
        searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loggingText = searchEditText.getText().toString();
                ShareHelper.debugLog(logTag, " text " + loggingText);
                searchEditText.setCursorVisible(true);
                showKeyboard(searchEditText);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView handle a submit with its default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ShareHelper.debugLog(logTag, "afterTextChanged == " + newText.toString());
                // listeners are notified only when the query is cleared or has 8 characters
                if (TextUtils.isEmpty(newText)) {
                    lastSearchQuery = newText.toString();
                    notifyGlobalSearchQuery(newText.toString());
                } else if (newText.length() == 8) {
                    lastSearchQuery = newText.toString();
                    notifyGlobalSearchQuery(newText.toString());
                }
                return false;
            }
        });
        // The title's visibility is the toggle state: while the title is visible the click opens
        // the search box, otherwise it closes it.
        searchToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    searchToggleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.vector_search_end_btn, 0, 0);
                    searchToggleButton.setText(R.string.close);
                    searchView.onActionViewExpanded();
                } else {
                    // Clears only a non-empty query and tells every tab that the query is now "",
                    // so closing the search leaves no tab filtered.
                    if (!searchEditText.getText().toString().equalsIgnoreCase("")) {
                        lastSearchQuery = "";
                        searchEditText.setText("");
                        notifyGlobalSearchQuery("");
                    }
                    titleView.setVisibility(View.VISIBLE);
                    searchView.setVisibility(View.GONE);
                    searchToggleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.vector_search_icon, 0, 0);
                    searchToggleButton.setText(R.string.search);

                    AppUtils.hideKeyboardFromWindow(OrderRequestListActivity.this, searchView);
                }
            }
        });

        // Keeps the keyboard hidden when the screen first opens.
        AppUtils.hideKeyboardFromWindow(this, searchView);

    }

    /**
     * Builds the adapter and tabs and must run after readIntentExtras, because setupTabs and the
     * offscreen limit read productType.
     */
    private void setupViewPager(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.viewpager);
        viewPagerId = viewPager.getId();
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());

        if (savedInstanceState == null) {
            setupTabs();
        } else {
            // Both values come from onSaveInstanceState; the saved container id is needed so
            // makeFragmentTag finds the recreated fragments.
            Integer count = savedInstanceState.getInt("tabsCount");
            savedInstanceState.getStringArray("titles");
            viewPagerId = savedInstanceState.getInt("view_pager_id");

            // FragmentPagerAdapter reuses a fragment it finds under its tag instead of calling
            // getItem, so the recreated fragments are removed first; otherwise the pages would
            // show instances that were never registered as search listeners.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < count; i++) {
                Fragment fragment = getTabFragment(i, savedInstanceState);
                if (fragment != null) {
                    ft.remove(fragment);
                }
            }
            ft.commitAllowingStateLoss();
            setupTabs();
        }
        viewPager.setAdapter(pagerAdapter);
        // The limit is at least the tab count minus one, four tabs for type 100 and three
        // otherwise, so every page stays loaded and receives search notifications.
        if (productType == 100) {
            viewPager.setOffscreenPageLimit(4);
        } else {
            viewPager.setOffscreenPageLimit(3);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout = findViewById(R.id.tabLayout);
        // Creates one tab per adapter page, using getPageTitle for the labels.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    viewPager.setCurrentItem(tab.getPosition());
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ShareHelper.errorLog(logTag, "onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    // getItem returns the instance kept in the adapter's list, and a reselect is
                    // forwarded only when that fragment implements SelectedTabClickListener.
                    Fragment f = pagerAdapter.getItem(tab.getPosition());
                    if (f instanceof SelectedTabClickListener) {
                        ((SelectedTabClickListener) f).onSelectedTabClicked();
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
            }
        });
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);


    }

    private void showKeyboard(EditText editTextView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED raises the keyboard even though the field was focused by a tap rather than
        // by the system.
        imm.showSoftInput(editTextView, InputMethodManager.SHOW_FORCED);
    }

    public void addGlobalSearchQueryListener(SearchQueryListener actionReceiveListener) {
        if (globalSearchListeners == null) {
            globalSearchListeners = new ArrayList<>();
        }
        globalSearchListeners.add(actionReceiveListener);
    }

    /**
     * Does nothing when no listener has been added; otherwise each tab receives the same query
     * string.
     */
    public void notifyGlobalSearchQuery(String query) {
        if (globalSearchListeners == null)
            return;
        for (SearchQueryListener listener : globalSearchListeners) {
            listener.onQueryChanged(query);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_selectionIV) {
            finish();
        }
    }

    /**
     * The order matters: the extras must be read before the action bar and pager are built, and
     * the tab layout must exist before the initial tab is selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_request_list);
        readIntentExtras();
        setupActionBar();
        setupViewPager(savedInstanceState);
        // tabIndex must name an existing tab, 0 to 2 or 0 to 3 for type 100, because getTabAt
        // returns null outside that range.
        if (viewPager.getCurrentItem() != tabIndex) {
            tabLayout.getTabAt(tabIndex).select();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab count lets the next onCreate look up and remove every recreated fragment; 0 is
        // stored when the adapter was never built.
        outState.putInt("tabsCount", pagerAdapter != null ? pagerAdapter.getCount() : 0);
        outState.putInt("view_pager_id", viewPagerId);
    }

    /**
     * Holds the tab fragments and their titles in two parallel lists, so getItem returns the same
     * instance on every call instead of creating one.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
