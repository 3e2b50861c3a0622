/*
 * Applies the same hinge tilt to pages of the older ViewPager, whose PageTransformer interface is
 * separate.
 */
package app.ui.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class RotatingViewPagerTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // A page left of center (negative position) pivots on its right edge, and one on the right
        // pivots on its left edge.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(position * 20f);
    }
}
