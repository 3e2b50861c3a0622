package com.lantazo.live.ui.customviews.custompager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Fragment pager adapter for FragmentViewPager. Subclasses create the page fragments in
 * instantiateFragment; the adapter remembers the page currently shown so the pager can tell it
 * when it becomes visible or invisible.
 */
public abstract class CustomPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment currentFragment;

    public CustomPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment instantiateFragment(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return instantiateFragment(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (currentFragment != object && container instanceof FragmentViewPager) {
            // the first page is known only once the pager has laid it out: tell it then
            final FragmentViewPager pager = (FragmentViewPager) container;
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.notifyPagerVisible();
                }
            });
        }
        currentFragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
