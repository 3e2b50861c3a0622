/*
 * Hosts a three-tab search screen (All, People, Pages), and every fragment on it receives each
 * change of the search text. onCreate reads the launch intent first, because the profile, source
 * and go-to option it fills are passed into the fragments that setupPager builds. It then binds
 * views, builds the pager and configures the SearchView, in that order. Text changes, a tap on the
 * close button and the delayed phone prefill all go through notifyGlobalSearchQuery to the shared
 * listener list. The pager adapter keeps that list pointed at the fragment instances the fragment
 * manager actually shows.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.search.SearchQueryListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchActivity extends LocalizedActivity implements View.OnClickListener {
    private String TAG = "GlobalSearchActivity";
    private Profile profile;
    private TextView inputTypeText;
    /**
     * Launch source from the intent: 2 preselects the People tab and, together with gotoOption 1,
     * hides the tab strip; 4 preselects the Pages tab.
     */
    private int searchFrom = 0;
    private int gotoOption = 0;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SearchPagerAdapter pagerAdapter;
    private SearchView searchView;
    private String currentQuery;
    private ImageView backButton;
    /**
     * Fragments notified on every query change, in registration order; created lazily and set to
     * null in onDestroy.
     */
    private ArrayList<SearchQueryListener> queryListeners;
    private String initialPhone = "";
    private int searchType;
    private EditText searchEditText;

    private void readIntent() {
        Intent intent = getIntent();
        // Source, profile and go-to option are read only when the source extra is present, which
        // the three-argument startActivity always adds; otherwise the defaults of 0 stay.
        if (intent != null && intent.hasExtra("ext_srch_frm")) {
            searchFrom = intent.getIntExtra("ext_srch_frm", 0);
            profile = (Profile) intent.getSerializableExtra("ext_role_profile");
            gotoOption = intent.getIntExtra("ext_goto_option", 0);
        }

        // Falls back to the profile UserHelper returns when the intent carried none, so the
        // fragments get a profile either way.
        if (profile == null) {
            profile = UserHelper.getInstance(App.getContext()).getUserProfile();
        }
        if (intent != null) {
            // Overwrites the empty default with the phone extra, which is null when absent, so the
            // delayed prefill below runs only when the extra was sent.
            initialPhone = intent.getStringExtra("global_search_phone");
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.global_search_back_iv);
        backButton.setOnClickListener(this);
        inputTypeText = findViewById(R.id.inputTv);
    }

    private void setupViews() {
        bindViews();
        setupPager();
        setupSearchView();
    }

    private void setupSearchView() {
        searchView = findViewById(R.id.global_searchView);
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.media_search_view_bg);
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setVisibility(View.GONE);
        searchView.setQueryHint(getString(R.string.global_search_hint));
        searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.navigation_bar_text_color));
        searchEditText.setHintTextColor(getResources().getColor(R.color.hint_text_color_new));
        // The cursor starts hidden and is shown only by the field's click listener, together with
        // the keyboard.
        searchEditText.setCursorVisible(false);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        // Expands the SearchView so the field shows without the search icon, which is hidden
        // above; the keyboard is then hidden until the user taps the field.
        searchView.onActionViewExpanded();

        AppUtils.hideKeyboardFromWindow(this, searchView);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = searchEditText.getText().toString();
                ShareHelper.debugLog(TAG, " text " + text);
                searchEditText.setCursorVisible(true);
                showKeyboard(searchEditText);
                return;

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView's default handling; results here
                // follow text changes alone.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ShareHelper.debugLog(TAG, "afterTextChanged == " + newText.toString());
                // Every keystroke, and the prefill via setQuery, pushes the full text to all
                // fragments with no debouncing.
                currentQuery = newText.toString();
                notifyGlobalSearchQuery(newText.toString());
                return false;
            }
        });

        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets the stored query and tells every fragment that the query is now
                // empty.
                currentQuery = "";
                searchEditText.setText("");
                notifyGlobalSearchQuery("");
            }
        });

        if (initialPhone != null) {
            // setQuery goes through onQueryTextChange, so the prefilled number reaches every
            // fragment 500 ms after setup.
            searchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.setQuery(initialPhone, true);
                }
            }, 500);
        }

        // toggles the keyboard between text and number input
        findViewById(R.id.inputBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the mode a tap switches to: with "abc" shown, a tap selects text
                // input and relabels to "123", and the reverse otherwise.
                if (inputTypeText.getText().equals("abc")) {
                    searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputTypeText.setText("123");
                } else {
                    searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputTypeText.setText("abc");
                }
            }
        });

    }

    private void showKeyboard(EditText searchEditText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to show even where it would not by default.
        inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
    }

    private void setupPager() {
        viewPager = findViewById(R.id.global_search_pager);
        // Fragments are added in tab order, so position 0 is All, 1 People and 2 Pages; the
        // selectTab calls below rely on that.
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());

        // Fixed at 1 and passed to both general-search fragments.
        searchType = 1;


        GlobalSearchFragment globalSearch = GlobalSearchFragment.getInstance(profile, gotoOption);
        // The first argument is 0 for the People tab and 1 for the Pages tab.
        GeneralSearchFragment peopleSearch = GeneralSearchFragment.getInstance(0, profile, gotoOption, searchType);

        GeneralSearchFragment pagesSearch = GeneralSearchFragment.getInstance(1, profile, gotoOption, searchType);

        pagerAdapter.addFragment(globalSearch, getString(R.string.all));
        pagerAdapter.addFragment(peopleSearch, getString(R.string.people));
        pagerAdapter.addFragment(pagesSearch, getString(R.string.pages));

        // Registered with the built instances; SearchPagerAdapter.instantiateItem swaps in the
        // instances the manager restores.
        addGlobalSearchQueryListener(globalSearch);
        addGlobalSearchQueryListener(peopleSearch);
        addGlobalSearchQueryListener(pagesSearch);

        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page's fragment created instead of destroying
        // it off screen.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = findViewById(R.id.global_search_tabLayout);
        if (gotoOption == 1 && searchFrom == 2) {
            tabLayout.setVisibility(View.GONE);
        }
        // setupWithViewPager builds the tabs from the adapter titles, so the custom tab views can
        // only be set after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }

        if (searchFrom == 2 && pagerAdapter.getCount() >= 1) {
            selectTab(1);
        }

        if (searchFrom == 4 && pagerAdapter.getCount() >= 2) {
            selectTab(2);
        }
    }

    /**
     * Opens the search with no extras: source 0, the UserHelper profile and no prefilled query.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, GlobalSearchActivity.class);
        activity.startActivity(intent);
    }

    public void addGlobalSearchQueryListener(SearchQueryListener eventListener) {

        // The list is created on first registration; duplicates are not filtered, so a listener
        // added twice is notified twice.
        if (queryListeners == null) {
            queryListeners = new ArrayList<>();
        }
        queryListeners.add(eventListener);
    }

    public void hideKeybord() {
        AppUtils.hideKeyboardFromWindow(GlobalSearchActivity.this, searchView);
    }

    public void notifyGlobalSearchQuery(String query) {
        // Does nothing before any registration or after onDestroy has dropped the list.
        if (queryListeners == null) {
            return;
        }
        for (SearchQueryListener listener : queryListeners) {
            listener.onQueryChanged(query);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.global_search_back_iv) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.global_search_activity);
        readIntent();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the list releases the fragments and turns any later notify call into a no-op.
        queryListeners.clear();
        queryListeners = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideKeybord();
    }

    public void selectTab(int i) {
        // i must be below the tab count; 1 selects People and 2 selects Pages.
        tabLayout.getTabAt(i).select();
    }

    /**
     * Holds the fragment instances built in setupPager, swapped for the instances the fragment
     * manager restores; getItem hands back the held instance for a position.
     */
    class SearchPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public SearchPagerAdapter(FragmentManager manager) {
            super(manager);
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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the manager restored from saved state instead
            // of the one built in setupPager.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            Fragment built = fragments.get(position);
            // When they differ, the restored instance replaces the built one both here and in the
            // listener list, so queries reach the fragment on screen; the built one is located
            // with indexOf, that is equals.
            if (fragment != built) {
                fragments.set(position, fragment);
                if (queryListeners != null) {
                    int index = queryListeners.indexOf(built);
                    if (index >= 0 && fragment instanceof SearchQueryListener) {
                        queryListeners.set(index, (SearchQueryListener) fragment);
                    }
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public View getTabView(int position) {
            View tab = LayoutInflater.from(GlobalSearchActivity.this).inflate(R.layout.customtab_add_frnd, null);
            TextView tabTitle = tab.findViewById(R.id.tab_text_view);
            tabTitle.setText(titles.get(position));
            TextView notificationCounter = tab.findViewById(R.id.notification_counter);

            // every tab but the last shows a divider
            if (position < titles.size() - 1) {
                // With three titles, positions 0 and 1 show the divider and position 2 hides it.
                tab.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                tab.findViewById(R.id.searchTabDivider).setVisibility(View.GONE);
            }

            // The counter badge from the shared tab layout is always hidden on search tabs.
            notificationCounter.setVisibility(View.GONE);
            return tab;
        }

    }

    /**
     * Prefills the search with murInit after launch; no source extra is set, so source and go-to
     * option stay 0.
     */
    public static void startActivity(Activity activity, String murInit) {

        Intent intent = new Intent(activity, GlobalSearchActivity.class);
        intent.putExtra("global_search_phone", murInit);
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, int searchFrom, Profile profile, int gotoOption) {

        Intent intent = new Intent(activity, GlobalSearchActivity.class);
        intent.putExtra("ext_srch_frm", searchFrom);
        // The profile is added only when non-null; readIntent then falls back to the UserHelper
        // profile.
        if (profile != null) {
            intent.putExtra("ext_role_profile", profile);
        }
        intent.putExtra("ext_goto_option", gotoOption);

        activity.startActivity(intent);
    }
}
