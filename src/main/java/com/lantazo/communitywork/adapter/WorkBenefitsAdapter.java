/*
 * Shows a fixed single row that hosts two nested vertical lists: work items drawn by WorkAdapter
 * and commission entries drawn by MemberListAdapter. Callers hand in data through
 * setWorkItemDTOArrayList and setCommisionInfoList. Each setter replaces the list the adapter
 * holds and calls notifyDataSetChanged, so RecyclerView rebinds the row and BenefitsViewHolder
 * refreshes both inner lists from those fields. The constructor's showTitles and layoutType have
 * no setters and are read only when the holder is created, so changing them means building a new
 * adapter.
 */
package com.lantazo.communitywork.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.communitywork.model.CommissionInfo;
import com.lantazo.communitywork.model.WorkItem;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class WorkBenefitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<CommissionInfo> commissionInfoList = new ArrayList<>();
    private ArrayList<WorkItem> workItemList = new ArrayList<>();
    private boolean showTitles = true;
    /**
     * Value 0 or 1 picks the background colour of both title strips; any other value leaves the
     * layout's own background.
     */
    private int layoutType;

    public WorkBenefitsAdapter(Activity activity, boolean showTitles, int layoutType) {
        this.activity = activity;
        this.showTitles = showTitles;
        this.layoutType = layoutType;
    }

    @Override
    public int getItemCount() {
        // The row count does not depend on the data, because items are shown inside the row's
        // nested lists and not as rows of this adapter.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 0 exists, and onCreateViewHolder handles only type 0, so the two must change
        // together.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the only one getItemCount allows; the instanceof check also skips a holder
        // of any other class.
        switch (position) {
            case 0:
                if (holder instanceof BenefitsViewHolder) {
                    ((BenefitsViewHolder) holder).bindEarnList();
                    ((BenefitsViewHolder) holder).bindBenefits();
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType is not 0.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView;
        switch (viewType) {
            case 0:
                // attachToRoot is false because RecyclerView attaches item views itself.
                rootView = inflater.inflate(R.layout.layout_work_benefits_list, parent, false);
                holder = new BenefitsViewHolder(rootView);
                break;
        }
        return holder;
    }

    /**
     * Inner, not static, so it reads the adapter's activity, layoutType, showTitles and both data
     * lists directly; those fields hold the current values at each bind.
     */
    class BenefitsViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private RecyclerView earnRecycler;
        private WorkAdapter earnAdapter;
        private RecyclerView benefitsRecycler;
        private LinearLayout commissionTitleLayout;
        private LinearLayout workTitleLayout;
        private MemberListAdapter benefitsAdapter;

        BenefitsViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            commissionTitleLayout = rootView.findViewById(R.id.linear_commission_title);
            workTitleLayout = rootView.findViewById(R.id.linear_work_title);
            // Both title strips always get the same colour, so they look like one style.
            if (layoutType == 0) {
                commissionTitleLayout.setBackgroundResource(R.color.ringid_light_color);
                workTitleLayout.setBackgroundResource(R.color.ringid_light_color);
            } else if (layoutType == 1) {
                commissionTitleLayout.setBackgroundResource(R.color.com_wo_probashi_ay_light);
                workTitleLayout.setBackgroundResource(R.color.com_wo_probashi_ay_light);
            }
            // GONE rather than INVISIBLE, so hidden titles take no space in the row.
            if (showTitles) {
                commissionTitleLayout.setVisibility(View.VISIBLE);
                workTitleLayout.setVisibility(View.VISIBLE);
            } else {
                commissionTitleLayout.setVisibility(View.GONE);
                workTitleLayout.setVisibility(View.GONE);
            }

            // Both inner lists get their own vertical, non-reversed manager; one manager cannot be
            // shared between two RecyclerViews.
            earnRecycler = rootView.findViewById(R.id.listRecyclerViewEarn);
            LinearLayoutManager mLayoutManagerCat = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            earnRecycler.setLayoutManager(mLayoutManagerCat);
            mLayoutManagerCat.setSmoothScrollbarEnabled(false);

            benefitsRecycler = rootView.findViewById(R.id.recycleview_benefits);
            LinearLayoutManager mLayoutManagerBenefit = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            benefitsRecycler.setLayoutManager(mLayoutManagerBenefit);
            mLayoutManagerBenefit.setSmoothScrollbarEnabled(false);
            // With nested scrolling off, a drag on an inner list scrolls the outer list instead;
            // the call is made only on API 21 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                earnRecycler.setNestedScrollingEnabled(false);
                benefitsRecycler.setNestedScrollingEnabled(false);
            }
            // Both lists start hidden, and a later bind shows them only when it finds data.
            earnRecycler.setVisibility(View.GONE);
            // The commission adapter is created once per holder and reused on every rebind, while
            // the work adapter is rebuilt in bindEarnList.
            benefitsAdapter = new MemberListAdapter(activity);
            benefitsRecycler.setAdapter(benefitsAdapter);
            benefitsRecycler.setVisibility(View.GONE);
        }

        void bindEarnList() {
            // Null and empty lists take the same path, so a null from setWorkItemDTOArrayList just
            // hides the list.
            if (workItemList != null && workItemList.size() > 0) {
                // A fresh adapter is built on each bind, starting from an empty list. Its
                // coin-amount callback ignores the totals it receives.
                earnAdapter = new WorkAdapter(activity, new ArrayList<WorkItem>(), new WorkAdapter.CoinAmountListener() {
                    @Override
                    public void updatedCoinAmount(int totalAmount, String minWithdrawCondition) {

                    }
                });
                earnAdapter.setBtnVisibility(false);
                earnRecycler.setAdapter(earnAdapter);
                // The data is set after the adapter is attached; notifyDataSetChanged then makes
                // the list draw it.
                earnAdapter.setWorkItemDTOArrayList(workItemList);
                earnAdapter.notifyDataSetChanged();
                earnRecycler.setVisibility(View.VISIBLE);
            } else {
                earnRecycler.setVisibility(View.GONE);
            }
        }

        void bindBenefits() {
            // Null and empty lists hide the benefits list, so a null from setCommisionInfoList is
            // tolerated.
            if (commissionInfoList != null && commissionInfoList.size() > 0) {
                // addData gets the whole current list on every rebind of this holder.
                if (benefitsAdapter != null)
                    benefitsAdapter.addData(commissionInfoList);
                benefitsRecycler.setVisibility(View.VISIBLE);
            } else {
                benefitsRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the list reference rather than copying it; notifyDataSetChanged rebinds the row so
     * bindBenefits sees the new list.
     */
    public void setCommisionInfoList(ArrayList<CommissionInfo> commissionInfoList) {
        this.commissionInfoList = commissionInfoList;
        notifyDataSetChanged();
    }

    /**
     * Same pattern for work items; bindEarnList reads the new list on the rebind.
     */
    public void setWorkItemDTOArrayList(ArrayList<WorkItem> workItemDTOArrayList) {
        this.workItemList = workItemDTOArrayList;
        notifyDataSetChanged();
    }
}
