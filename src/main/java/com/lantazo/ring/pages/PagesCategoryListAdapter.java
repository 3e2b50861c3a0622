/*
 * Lists page categories with one checkbox each and tracks how many are chosen. The count, the
 * select-all checkbox and the done button are static fields of PagesCategorySelectionActivity that
 * this adapter writes. Binding sets the checkbox either from the unFollowAll setting (mode 1,
 * before any tap) or from each item's subscribed flag. A checkbox tap flips the item's flag and
 * moves the shared count by one. Those static fields must be set before the first bind.
 */
package com.lantazo.ring.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class PagesCategoryListAdapter extends RecyclerView.Adapter<PagesCategoryListAdapter.CategoryViewHolder> {

    /**
     * The categories shown. Their subscribed flags hold the selection and are read and written by
     * both binding and taps.
     */
    ArrayList<PageCategory2> items;
    private int mode = 0;
    /**
     * Set through setUnFollowAll and read only in mode 1 before the first tap.
     */
    private boolean unFollowAll = false;
    /**
     * Set on the first checkbox tap and not cleared in this class, which ends the mode-1 forcing
     * in onBindViewHolder.
     */
    private boolean rowTapped = false;

    public PagesCategoryListAdapter(Context context, ArrayList<PageCategory2> items, int mode) {

        // Copies the list, so addItems does not change the caller's list, but the PageCategory2
        // objects are shared. A null list throws NullPointerException.
        this.items = new ArrayList<>(items);
        this.mode = mode;
    }

    /**
     * Takes effect at the next bind; nothing is redrawn here.
     */
    public void setUnFollowAll(boolean unFollowAll) {
        this.unFollowAll = unFollowAll;
    }

    public void addItems(ArrayList<PageCategory2> items) {
        int previous_size = this.items.size();
        this.items.addAll(items);
        // Notifies only the appended range: with 4 rows and 3 new items, rows 4 to 6 are reported
        // as inserted.
        notifyItemRangeInserted(previous_size, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Walks all items, so rows not yet bound are counted too.
     */
    private int countSubscribed() {
        int count = 0;
        for (PageCategory2 item : items) {
            if (item.isSubscribed()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        holder.categoryName.setText(items.get(position).getCatName());

        // In mode 1, until a row's checkbox is tapped, every bind forces the row to all-checked or
        // all-unchecked, following unFollowAll. It overwrites every row's subscribed flag, shown or
        // not, and sets selectedCount to 0 or to the full count. After a tap, rows bind from their
        // own flag.
        if (mode == 1 && !rowTapped) {
            if (unFollowAll) {
                PagesCategorySelectionActivity.selectedCount = 0;
                PagesCategorySelectionActivity.selectAllCheckBox.setChecked(false);
                holder.checkBox.setChecked(false);
                for (PageCategory2 item : items) item.setSubscribed(false);
            } else {
                PagesCategorySelectionActivity.selectedCount = getItemCount();
                PagesCategorySelectionActivity.selectAllCheckBox.setChecked(true);
                holder.checkBox.setChecked(true);
                for (PageCategory2 item : items) item.setSubscribed(true);
            }

        } else {
            // Each subscribed row recounts selectedCount from the subscribed items as it binds.
            // select-all turns on once the count equals the item count.
            if (items.get(position).isSubscribed()) {
                holder.checkBox.setChecked(true);
                PagesCategorySelectionActivity.selectedCount = countSubscribed();
                ShareHelper.debugLog("selected no ", PagesCategorySelectionActivity.selectedCount + " and " + getItemCount());
                if (PagesCategorySelectionActivity.selectedCount == getItemCount()) {
                    PagesCategorySelectionActivity.selectAllCheckBox.setChecked(true);
                }
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        // The listener uses the position captured at bind time. For example, with 5 rows and 4
        // checked, checking the fifth makes the count 5 and turns select-all on. Unchecking any
        // row turns select-all off, and a count of 0 or less disables and dims the done button.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.debugLog("PagesCatagoryListAdapter", PagesCategorySelectionActivity.selectedCount + "");
                rowTapped = true;
                if (items.get(position).isSubscribed()) {
                    PagesCategorySelectionActivity.selectedCount--;
                    if (PagesCategorySelectionActivity.selectedCount <= 0) {
                        PagesCategorySelectionActivity.doneButton.setEnabled(false);
                        PagesCategorySelectionActivity.doneButton.setAlpha(0.5f);
                    }
                    items.get(position).setSubscribed(false);
                    holder.checkBox.setChecked(false);
                    PagesCategorySelectionActivity.selectAllCheckBox.setChecked(false);
                } else {
                    PagesCategorySelectionActivity.doneButton.setEnabled(true);
                    PagesCategorySelectionActivity.doneButton.setAlpha(1f);
                    PagesCategorySelectionActivity.selectedCount++;
                    if (PagesCategorySelectionActivity.selectedCount == getItemCount()) {
                        PagesCategorySelectionActivity.selectAllCheckBox.setChecked(true);
                    }
                    items.get(position).setSubscribed(true);
                    holder.checkBox.setChecked(true);
                }

            }
        });

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.newsportal_catagory_list_row, parent, false);
        return new CategoryViewHolder(v);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView categoryName;

        public CategoryViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkBox);
            categoryName = view.findViewById(R.id.txt_view_catagory_name);
        }
    }

}
