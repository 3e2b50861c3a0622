/*
 * Transform pager whose paging is always enabled and whose pages get no transformation.
 */
package com.lantazo.live.ui.customviews;

import android.view.View;

public class PagingTransformViewPager extends TransformViewPager {

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void onTransform(View page, float position) {
    }


}
