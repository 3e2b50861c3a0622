/*
 * Builds a horizontal paging carousel of match cards with a dot indicator, attaches itself to a
 * supplied parent, and forwards data calls to a SportsSliderAdapter. The constructor inflates the
 * layout and wires the pager, adapter and indicator, so the adapter exists before any addData,
 * updateData or removeData call. addData also decides whether the indicator row is shown.
 */
package com.lantazo.ring.sports;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lantazo.recycleviewPager.RecyclerCirclePageIndicator;
import com.lantazo.recycleviewPager.RecyclerViewPager;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;

public class SportsHeaderView extends FrameLayout {

    private RecyclerViewPager pager;
    private SportsSliderAdapter adapter;
    private boolean showOverUpdate;
    LinearLayout indicatorHolder;
    private Activity activity;
    private View headerView;
    private String logTag = "SportsHeader";

    /**
     * The view adds itself to viewGroup during construction, so callers must not add it to a
     * parent again.
     */
    public SportsHeaderView(Activity activity, ViewGroup viewGroup) {
        super(activity);
        this.activity = activity;
        initViews(viewGroup);
    }

    private void initViews(ViewGroup viewGroup) {

        headerView = activity.getLayoutInflater().inflate(R.layout.pager_recycler_with_indicator, null, false);
        pager = headerView.findViewById(R.id.pager_recycleView);
        indicatorHolder = headerView.findViewById(R.id.indicator_holder);
        RecyclerCirclePageIndicator indicator = headerView.findViewById(R.id.indicator);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        adapter = new SportsSliderAdapter(activity);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setFillColor(Color.parseColor("#969696"));

        indicator.setStrokeWidth(3);
        // The 4 dp radius is converted to pixels for the current screen density before it is
        // passed to the indicator.
        int radius = AppUtils.dpToPx(4);
        indicator.setRadius(radius);
        addView(headerView);
        viewGroup.addView(this);
    }

    public void addData(ArrayList<Match> matchArrayList) {
        if (adapter != null) {
            adapter.addItems(matchArrayList);
            // One match hides the indicator dots and two or more show them; with zero items the
            // visibility is left as it was. The count is correct right away because the adapter
            // updates its list at once and only delays the redraw.
            if (adapter.getItemCount() == 1) {
                indicatorHolder.setVisibility(GONE);
            } else if (adapter.getItemCount() > 1) {
                indicatorHolder.setVisibility(VISIBLE);
            }
        }
    }

    public void removeData() {
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.clearItems();
        }
    }

    /**
     * The adapter stores the flag without refreshing, so the setting only reaches cards bound
     * after this call.
     */
    public void shouldShowOverUpdate(boolean b) {
        showOverUpdate = b;
        ShareHelper.errorLog(logTag, " showOverUpdate " + showOverUpdate);
        if (adapter != null)
            adapter.shouldShowOverUpdate(showOverUpdate);
    }

    public void updateData(Match match) {
        if (adapter != null) {
            adapter.updateItem(match);
        }
    }
}
