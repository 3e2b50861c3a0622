/*
 * Tilts ViewPager2 pages about a vertical axis hinged on the edge that faces the centered page.
 */
package app.ui.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class RotatingPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        // Position -1 gives -20 degrees, 0.5 gives 10, and the centered page stays flat.
        page.setRotationY(position * 20f);
    }
}
