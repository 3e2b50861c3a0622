/*
 * Shows a row or column of small dot views that follow the selected page of a ViewPager. The
 * constructor reads XML attributes, then fills defaults for anything left unset. setViewPager
 * builds one child dot per page and registers pageChangeListener. On each page change, the
 * listener gives the old dot the unselected background and reverse animation, and the new dot the
 * selected background and forward animation. lastPosition, the index of the dot marked selected,
 * is shared by the listener, the data-set observer and setViewPager.
 */
package com.lantazo.live.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ring.CropImageStyleable;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

public class CircleIndicator extends LinearLayout{

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * -1 means not given in XML; initDefaults then uses 3dp for this field and the next two.
     */
    private int indicatorMargin = -1;
    private int indicatorWidth = -1;
    private int indicatorHeight = -1;
    private int animatorResId = R.animator.scale_with_alpha;
    /**
     * 0 means the unselected animation is the main animator played backwards through
     * ReverseInterpolator.
     */
    private int animatorBackupResId = 0;
    private int selectedBackgroundResId = R.drawable.white_radius;
    private int unselectedBackgroundResId = R.drawable.white_radius;
    private ViewPager viewPager;

    /**
     * Each animation has a normal copy for page changes and an instant copy with duration 0, used
     * when dots are first built so they jump to their end state.
     */
    private Animator selectedInAnimator;
    private Animator selectedInstantAnimator;
    private Animator unselectedOutAnimator;
    private Animator unselectedInstantAnimator;


    /**
     * -1 means no dot is marked selected yet, so the next selection has nothing to deselect.
     */
    private int lastPosition = -1;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
        }
        @Override
        public void onPageSelected(int position) {
            // With no adapter or no pages, there are no dots to update.
            if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) return;
            try {
                // Recreates the animators if they are missing; initDefaults normally builds them
                // in the constructor.
                if (unselectedOutAnimator == null) {
                    unselectedOutAnimator = createAnimator(getContext());
                    unselectedInstantAnimator = createAnimator(getContext());
                    unselectedInstantAnimator.setDuration(0);
                }
                if (selectedInAnimator == null) {
                    selectedInAnimator = createDefaultAnimator(getContext());
                    selectedInstantAnimator = createDefaultAnimator(getContext());
                    selectedInstantAnimator.setDuration(0);
                }
                //Reset running animators
                if (unselectedOutAnimator.isRunning()) {
                    // end() jumps the old target to its final values before cancel, so the dot is
                    // not left mid-animation when the animator is retargeted.
                    unselectedOutAnimator.end();
                    unselectedOutAnimator.cancel();
                }
                if (selectedInAnimator.isRunning()) {
                    selectedInAnimator.end();
                    selectedInAnimator.cancel();
                }

                if (lastPosition >= 0) {
                    // getChildAt returns null for an index out of range, for example when a single
                    // page produced no dots, so both lookups are null-checked.
                    View view = getChildAt(lastPosition);
                    if (null != view) {
                        view.setBackgroundResource(unselectedBackgroundResId);
                        unselectedOutAnimator.setTarget(view);
                        unselectedOutAnimator.start();
                    }
                }
                View view = getChildAt(position);
                if (null != view) {
                    view.setBackgroundResource(selectedBackgroundResId);
                    selectedInAnimator.setTarget(view);
                    selectedInAnimator.start();
                }
                lastPosition = position;
            } catch (Exception e) {
                ShareHelper.errorLog("CircleIndicator", "onPageSelected " + e.toString());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (viewPager == null)
                return;
            // Dots are rebuilt only when the page count differs from the number of child dots.
            int newCount = viewPager.getAdapter().getCount();
            int currentCount = getChildCount();
            if (newCount == currentCount) {
                return;
            } else if (lastPosition < newCount) {
                lastPosition = viewPager.getCurrentItem();
            } else {
                lastPosition = -1;
            }
            createIndicators();
        }
    };

    /**
     * One animator instance is retargeted on every call, so a run still in progress is ended
     * before the new dot takes it over. Margins are applied on the two sides along the layout
     * orientation.
     */
    private void addIndicator(int orientation, @DrawableRes int backgroundDrawableId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }
        View indicator = new View(getContext());
        indicator.setBackgroundResource(backgroundDrawableId);
        addView(indicator, indicatorWidth, indicatorHeight);
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        if (orientation == LinearLayout.HORIZONTAL) {
            lp.leftMargin = indicatorMargin;
            lp.rightMargin = indicatorMargin;
        } else {
            lp.topMargin = indicatorMargin;
            lp.bottomMargin = indicatorMargin;
        }
        indicator.setLayoutParams(lp);
        animator.setTarget(indicator);
        animator.start();
    }

    /**
     * Fills what initFromAttributes left unset. For example, 3dp at density 2.0 gives (int)(6 +
     * 0.5) = 6 pixels.
     */
    private void initDefaults(Context context) {
        if (indicatorWidth < 0) {
            indicatorWidth = dip2px(3);
        }
        if (indicatorHeight < 0) {
            indicatorHeight = dip2px(3);
        }
        if (indicatorMargin < 0) {
            indicatorMargin = dip2px(3);
        }
        if(animatorResId == 0){
            animatorResId = R.animator.scale_with_alpha;
        }
        // Animators are built only after animatorResId is settled, since both factories read it.
        selectedInAnimator = createDefaultAnimator(context);
        selectedInstantAnimator = createDefaultAnimator(context);
        selectedInstantAnimator.setDuration(0);

        unselectedOutAnimator = createAnimator(context);
        unselectedInstantAnimator = createAnimator(context);
        unselectedInstantAnimator.setDuration(0);
        if (selectedBackgroundResId == 0) {
            selectedBackgroundResId = R.drawable.white_radius;
        }
        if (unselectedBackgroundResId == 0) {
            // Without its own drawable, an unselected dot looks like a selected one and differs
            // only through animation.
            unselectedBackgroundResId = selectedBackgroundResId;
        }
    }

    /**
     * Builds the unselected animation from the backup resource as-is, or otherwise from the main
     * resource run backwards.
     */
    private Animator createAnimator(Context context) {
        Animator animator;
        if (animatorBackupResId == 0) {
            animator = AnimatorInflater.loadAnimator(context, animatorResId);
            animator.setInterpolator(new ReverseInterpolator());
        } else {
            animator = AnimatorInflater.loadAnimator(context, animatorBackupResId);
        }
        return animator;
    }

    private Animator createDefaultAnimator(Context context) {
        Animator animator;
        animator = AnimatorInflater.loadAnimator(context, animatorResId);
        return animator;
    }

    /**
     * Clears all dots and adds none when there are 0 or 1 pages. Otherwise it adds one dot per
     * page, with the current page styled as selected through the instant animators. viewPager and
     * its adapter must be non-null here.
     */
    private void createIndicators() {
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        if (count <= 1) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        int orientation = getOrientation();

        for (int i = 0; i < count; i++) {
            if (currentItem == i) {
                addIndicator(orientation, selectedBackgroundResId, selectedInstantAnimator);
            } else {
                addIndicator(orientation, unselectedBackgroundResId, unselectedInstantAnimator);
            }
        }
    }

    /**
     * Reads the CircleIndicator styleable by index; missing size attributes come back as -1 and
     * missing background ids fall back to white_radius.
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {
        if(attrs == null) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CropImageStyleable.CircleIndicator);
        indicatorWidth = typedArray.getDimensionPixelSize(8, -1);
        indicatorHeight = typedArray.getDimensionPixelSize(5, -1);
        indicatorMargin = typedArray.getDimensionPixelSize(6, -1);

        animatorResId = typedArray.getResourceId(0, R.animator.scale_with_alpha);
        animatorBackupResId = typedArray.getResourceId(1, 0);

        selectedBackgroundResId = typedArray.getResourceId(2, R.drawable.white_radius);
        unselectedBackgroundResId = typedArray.getResourceId(3, selectedBackgroundResId);

        int orientation = typedArray.getInt(7, -1);
        // Any value other than VERTICAL, including a missing one (-1), gives a horizontal row.
        setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

        int gravity = typedArray.getInt(4, -1);
        // A missing gravity (-1) centres the dots.
        setGravity(gravity >= 0 ? gravity : Gravity.CENTER);

        typedArray.recycle();
    }

    /**
     * Attributes are read first, so initDefaults only fills what they left unset.
     */
    private void init(Context context, AttributeSet attrs) {
        initFromAttributes(context, attrs);
        initDefaults(context);
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5
     * = 5.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The caller must register this observer with the pager's adapter; only then do count changes
     * rebuild the dots.
     */
    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    /**
     * Needs setViewPager first. Removing before adding keeps the same listener from being
     * registered twice.
     */
    @Deprecated
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener){
        if (viewPager == null)
        {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }

        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Stores the pager even when it or its adapter is null, but builds no dots in that case.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        // Clearing lastPosition stops a stale index from an earlier pager being deselected.
        lastPosition = -1;
        createIndicators();

        // Remove-then-add keeps repeated setViewPager calls from stacking duplicate listeners.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Styles the current page's dot right away instead of waiting for the first page change.
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Maps 0 to 1, 0.5 to 0.5 and 1 to 0, so an animator using it plays backwards.
     */
    private class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            return Math.abs(1.0f - value);
        }
    }
}
