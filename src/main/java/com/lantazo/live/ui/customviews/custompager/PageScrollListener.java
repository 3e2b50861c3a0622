package com.lantazo.live.ui.customviews.custompager;

/**
 * Implemented by the fragments of a FragmentViewPager: the pager tells the page that became
 * visible and the one that left the screen.
 */
public interface PageScrollListener {
    void onFragmentVisible();

    void onFragmentInvisible();
}
