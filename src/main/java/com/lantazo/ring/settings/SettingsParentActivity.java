/*
 * Runs a tabbed settings screen for the current user or for one of the user's pages. onCreate
 * reads the role id and work mode from the launching intent, requests the matching profile, sets
 * up the action bar, then builds a ViewPager whose tabs depend on the app type and on whether the
 * role is the user. The static launchers choose the mode: work id 0 opens plain settings, while 1
 * shows a next button that returns RESULT_OK once profilePictureUpdated has enabled it. Activity
 * results go to the first ProfileSettingsFragment found and, for Facebook request codes, to a
 * shared callback manager.
 */
package com.lantazo.ring.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.friends.UserHelper;
import com.facebook.FacebookSdk;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsParentActivity extends LocalizedActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private LinearLayout backButtonLayout;
    private TextView titleText;
    private TextView nextButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AccountSettingsFragment accountFragment;
    private TabPagerAdapter pagerAdapter;
    /**
     * Starts at 0 and is overwritten by loadUserProfile before any tab is built.
     */
    private long roleId = 0;
    private boolean isFriend;
    /**
     * Any value above 0 turns on the next-button flow in initActionBar and profilePictureUpdated.
     */
    private int workId = 0;

    /**
     * Must run before initActionBar and initTabs, which both read roleId and workId. A missing
     * ext_role_id defaults to the current user's table id.
     */
    private void loadUserProfile() {
        if (getIntent() != null) {
            roleId = getIntent().getLongExtra("ext_role_id", UserHelper.getInstance(getApplicationContext()).getUserTableId());
            workId = getIntent().getIntExtra("ext_work_id", 0);
        }
        if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(roleId)) {
            UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(roleId);
        } else {
            // A role id that is not one of the user's pages is replaced by the user's own id, so
            // the later isMySelf checks treat the screen as the user's own settings.
            roleId = UserHelper.getInstance(App.getContext()).getUserTableId();
            UserHelper.getInstance(App.getContext()).getUserProfile();
        }
    }

    /**
     * In work mode the next button is shown but disabled, so the user cannot leave with RESULT_OK
     * until profilePictureUpdated enables it.
     */
    private void initActionBar() {
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.settings));
        backButtonLayout = (LinearLayout) findViewById(R.id.actionbar_back_selection_LL);
        backButtonLayout.setOnClickListener(this);
        nextButton = findViewById(R.id.settings_parenet_actionbar_next_TV);
        if (workId > 0) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RESULT_OK reaches the caller only when the screen was opened through
                    // startActivityForResult.
                    SettingsParentActivity.this.setResult(RESULT_OK);
                    SettingsParentActivity.this.finish();

                }
            });
            nextButton.setEnabled(false);
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Profile is always the first tab. Account and Privacy are added only in Pro, Agent or Vendor
     * builds when the role is the user, and General is added in Live builds or when the role is
     * the user. For example, a page role in an Agent build gets only Profile, so the tab strip is
     * hidden.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initTabs() {
        viewPager = (ViewPager) findViewById(R.id.settingsViewPager);
        final AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("ext_role_id", roleId);
        bundle.putInt("ext_work_id", workId);
        // onCreate sets isFriend to false before this runs, so fragments always receive false
        // here.
        bundle.putBoolean("is_friend_id", isFriend);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        ProfileSettingsFragment profileSettingsFragment = new ProfileSettingsFragment();
        profileSettingsFragment.setArguments(bundle);
        pagerAdapter.addFragment(profileSettingsFragment, getString(R.string.profile_tab));

        if ((AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor())
                && UserHelper.getInstance(App.getContext()).isMySelf(roleId)) {
            accountFragment = new AccountSettingsFragment();

            pagerAdapter.addFragment(accountFragment, getString(R.string.account_tab));
            pagerAdapter.addFragment(new PrivacySettingsFragment(), getString(R.string.privacy_tab));
        }
        if (AppUtils.isAppTypeRingIdLive() || UserHelper.getInstance(App.getContext()).isMySelf(roleId)) {
            pagerAdapter.addFragment(new GeneralSettingsFragment(), getString(R.string.general_tab));
        }
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps up to four tabs in memory, so with the largest tab set no fragment is
        // torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);

        tabLayout = findViewById(R.id.settingsTabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // Custom views are set after setupWithViewPager because that call rebuilds the tabs from
        // the adapter titles.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }

        // The index counts tabs in the order they were added. For example, 2 selects Privacy when
        // Profile, Account and Privacy are present.
        if (getIntent().hasExtra("TAB_POSITION")) {
            int position = getIntent().getIntExtra("TAB_POSITION", 0);
            TabLayout.Tab privacy = tabLayout.getTabAt(position);
            privacy.select();
        }

        // A single tab has nothing to switch to, so the strip is hidden.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Work id 0 keeps the next button hidden, and the request code 0 is passed with a plain
     * launch.
     */
    public static void startActivity(Activity activity, long roleId) {
        Intent intent = new Intent(activity, SettingsParentActivity.class);
        intent.putExtra("ext_role_id", roleId);
        intent.putExtra("ext_work_id", 0);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Work id 1 enables the next button, and its RESULT_OK comes back under requestCode.
     */
    public static void startActivityForResult(Activity activity, long roleId, int requestCode) {
        Intent intent = new Intent(activity, SettingsParentActivity.class);
        intent.putExtra("ext_role_id", roleId);
        intent.putExtra("ext_work_id", 1);
        ActivityHelper.startAnim(activity, intent, requestCode, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * No role extra is sent, so loadUserProfile falls back to the current user's id.
     */
    public static void startActivitySpecificTab(Context context, int tabPosition) {
        Intent intent = new Intent(context, SettingsParentActivity.class);
        intent.putExtra("TAB_POSITION", tabPosition);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first ProfileSettingsFragment found receives the result. The other tabs never
        // see it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ProfileSettingsFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
        // Forward Facebook results to the shared callback manager
        try {
            // The shared callback manager can be null, so it is checked first. Any exception is
            // logged and the activity carries on.
            if (FacebookSdk.isFacebookRequestCode(requestCode) && AppUtils.facebookCallbackManager != null) {
                AppUtils.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionbar_back_selection_LL) {
            // The back button closes the screen with the reverse of the opening slide animation.
            ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionBar and initTabs look up their views.
        setContentView(R.layout.activity_settings_parent);
        loadUserProfile();
        isFriend = false;
        initActionBar();
        initTabs();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Fragments and titles sit in parallel lists at the same index. The order of addFragment calls
     * is the tab order.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public int getCount() {
            return fragments.size();
        }

        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * A new tab view is inflated for each call. With three tabs, positions 0 and 1 show the
         * divider and position 2 hides it as INVISIBLE, which keeps the tab widths equal.
         */
        public View getTabView(int position) {
            View custom_tab_top;
            LayoutInflater inflater = LayoutInflater.from(SettingsParentActivity.this);
            custom_tab_top = inflater.inflate(R.layout.media_custom_tab, null);
            TextView title = (TextView) custom_tab_top.findViewById(R.id.media_custom_text);
            title.setText(titles.get(position));
            if (position < titles.size() - 1) {
                custom_tab_top.findViewById(R.id.searchTabDivider).setVisibility(View.VISIBLE);
            } else {
                custom_tab_top.findViewById(R.id.searchTabDivider).setVisibility(View.INVISIBLE);
            }
            return custom_tab_top;
        }
    }

    /**
     * Does nothing outside work mode. In work mode it enables the next button that initActionBar
     * disabled.
     */
    public void profilePictureUpdated (){
        if (workId > 0) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
        }
    }
}
