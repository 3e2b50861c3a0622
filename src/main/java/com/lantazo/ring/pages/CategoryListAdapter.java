/*
 * A RecyclerView adapter that shows PageCategory rows, each with a name and a checkbox tied to the
 * category's subscribed flag. setCheckUnCheckAll switches the adapter into a follow-all or
 * unfollow-all mode, and while a mode is set, binding forces each row's flag and checkbox to match
 * it. A tap on any checkbox clears both modes, stores that row's new state and passes the category
 * to the ItemCheckedListener. The click handler calls that listener without a null check, so
 * setItemCheckedListener has to be called before rows can be tapped.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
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

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> {

    /**
     * getCatagoryDTOlist hands this same list to callers, so their changes to it change the rows,
     * and the adapter is not notified.
     */
    ArrayList<PageCategory> categories;
    private Activity activity;
    private ItemCheckedListener itemCheckedListener;
    /**
     * When true, each bind checks the row and sets its category subscribed, whatever the stored
     * flag was; it is checked before unFollowAll.
     */
    private boolean followAll;
    private boolean unFollowAll;

    public void addItems(ArrayList<PageCategory> categoryArrayList) {
        // Only the appended range is notified: with 10 rows and 5 new ones, start is 10, end is
        // 15, and 5 insertions at position 10 are reported.
        int start = categories.size();
        categories.addAll(categoryArrayList);
        int end = categories.size();
        notifyItemRangeInserted(start, end - start);
    }

    public ArrayList<PageCategory> getCatagoryDTOlist() {
        return categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Null entries are skipped, so the count can be lower than getItemCount.
     */
    public int getSelectedItemCount() {
        int count = 0;
        for(PageCategory pageCategory : categories){
            if(pageCategory!=null && pageCategory.isSubscribed()){
                count++;
            }
        }
        return count;
    }

    public void setCheckUnCheckAll(boolean isChecked) {
        ShareHelper.errorLog("PageCategoryListAdapter"," isChecked isCheckedAll "+getItemCount() );
        // Exactly one mode flag ends up true, so rows bound later, such as ones scrolled in after
        // this call, still get the chosen state.
        if(isChecked){
            followAll = true;
            unFollowAll = false;
        }else {
            followAll = false;
            unFollowAll = true;
        }
        // Every category's flag is set here, including rows not yet shown; rows are redrawn so
        // their checkboxes match.
        for(PageCategory pageCategory : categories){
            if(pageCategory!=null){
                pageCategory.setSubscribed(isChecked);
            }
        }
        notifyItemRangeChanged(0,getItemCount());
    }

    public void setItemCheckedListener(ItemCheckedListener itemCheckedListener){
        this.itemCheckedListener = itemCheckedListener;
    }

    /**
     * Only unFollowAll changes; if followAll is still true, updateView checks it first, and rows
     * keep binding as checked.
     */
    public void setUnFollowAll(boolean unFollowAll) {
        this.unFollowAll = unFollowAll;
    }

    public interface ItemCheckedListener{
        void itemChecked(PageCategory catagoryDTO);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        final PageCategory catagoryDTO = categories.get(position);
        holder.updateView(catagoryDTO, position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        //inflating recycler item view
        View itemView = inflater.inflate(R.layout.page_category_single_item, parent, false);

        return new CategoryViewHolder(itemView);
    }

    public CategoryListAdapter(Activity activity) {
        this.activity = activity;
        this.categories = new ArrayList<>();
    }

    public CategoryListAdapter(Context context, ArrayList<PageCategory> categoryArrayList, int pageType) {
        // The caller's list is copied, so later changes to it do not reach the adapter; activity
        // stays null with this constructor.
        this.categories = new ArrayList<>(categoryArrayList);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryName;
        private CheckBox checkBox;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);

            categoryName = (TextView) itemView.findViewById(R.id.page_cat_name_TV);
        }

        public void updateView(final PageCategory category, final int position) {
            categoryName.setText(category.getCatName());
            ShareHelper.errorLog("PageCategoryListAdapter"," catagoryDTOlist size "+categories.size() +" isChecked "+checkBox.isChecked()+" isSubscribed  "+category.isSubscribed()+" isFollowAll "+followAll+" isUnfollowAll "+unFollowAll);
            // Priority is follow-all, then unfollow-all, then the stored flag. With followAll
            // false, unFollowAll false and a subscribed category, the box shows checked.
            if(followAll){
                checkBox.setChecked(true);
                category.setSubscribed(true);
            }else if(unFollowAll){
                category.setSubscribed(false);
                checkBox.setChecked(false);
            }else {
                checkBox.setChecked(category.isSubscribed());
            }

            // The listener is replaced on every bind, so a recycled holder acts on the category it
            // currently shows, not on an earlier one.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving both modes after a manual tap makes later binds show each category's
                    // own stored flag.
                    followAll = false;
                    unFollowAll = false;
                    checkBox.setChecked(checkBox.isChecked());
                    // By the time onClick runs, the CheckBox has already toggled itself, so
                    // isChecked is the state the user just chose.
                    category.setSubscribed(checkBox.isChecked());
                    itemCheckedListener.itemChecked(category);
                }
            });
        }
    }
}
