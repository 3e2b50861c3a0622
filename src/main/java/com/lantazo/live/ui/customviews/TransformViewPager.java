package com.lantazo.live.ui.customviews;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base page transformer: pages keep the pager's own sliding when paging is enabled, otherwise
 * each page is held in place so subclasses animate it alone; onTransform does the per-page effect.
 */
public abstract class TransformViewPager implements ViewPager.PageTransformer {

    public abstract boolean isPagingEnabled();

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        onTransform(page, position);
    }
}
