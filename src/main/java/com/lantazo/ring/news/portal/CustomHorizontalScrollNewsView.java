/*
 * A horizontally scrolling strip that highlights one child of its single inner ViewGroup and
 * smooth-scrolls that child to the middle of the screen. setAdapter empties the inner ViewGroup
 * and swallows any exception. setCenter restores the previously selected child's background and
 * margins, paints the new one red and records it in selectedIndex for the next call.
 */
package com.lantazo.ring.news.portal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lantazo.ring.ShareHelper;

public class CustomHorizontalScrollNewsView extends HorizontalScrollView {

    Context context;
    /**
     * Position of the highlighted child; setCenter resets this child before highlighting another,
     * so it must stay a valid index into the inner ViewGroup.
     */
    int selectedIndex = 0;
    private String logTag = "CustomHorizontalScrollNewsView";

    public CustomHorizontalScrollNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setSmoothScrollingEnabled(true);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Only the first child is used as the container; with no child, nothing is cleared.
     */
    private void loadAdapter(NewsAdapter mAdapter) {
        this.getChildCount();
        ViewGroup parentLL = (ViewGroup) this.getChildAt(0);
        ShareHelper.debugLog(logTag, " mAdapter Count " + parentLL);
        if (parentLL != null) {
            parentLL.removeAllViews();
            mAdapter.getCount();
        }
    }

    public void setAdapter(NewsAdapter mAdapter) {
        try {
            loadAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requires the first child to be a ViewGroup holding children at both selectedIndex and index,
     * and the context to be an Activity, since neither is checked.
     */
    public void setCenter(int index) {
        ViewGroup parentLL = (ViewGroup) this.getChildAt(0);
        View b = parentLL.getChildAt(selectedIndex);
        b.setBackgroundColor(Color.parseColor("#64CBD8"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        b.setLayoutParams(params);
        b = parentLL.getChildAt(index);
        b.setBackgroundColor(Color.RED);
        // Scroll so that the selected child sits in the middle of the screen
        int intDeviceWidth = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
        int center = intDeviceWidth / 2;
        // Puts the child's midpoint at screen center: left 900, width 200 and display width 1080
        // give 900 - 540 + 100 = 460.
        this.smoothScrollTo(b.getLeft() - center + b.getWidth() / 2, 0);
        selectedIndex = index;
    }


    public abstract class NewsAdapter extends BaseAdapter {


        @Override
        public int getCount() {


            // Reports zero items unless a subclass overrides getCount.
            return 0;

        }
    }

}
