/*
 * Scrollable list of category names that snaps to its first visible row when scrolling stops and
 * reports that row's position to a NumberScrollListener. Tapping a row passes its name to a
 * CategorySelectListener and dismisses the attached dialog if one is set. The inner adapter and
 * the outer view hold the same list reference after setLiveCategoryList, so clicks read the names
 * the adapter shows.
 */
package com.lantazo.live.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gift.CategorySelectListener;

import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class CustomCategoryPickerView extends RelativeLayout {
    private ArrayList<String> categories;
    private ListView listView;
    private View rootView;
    private CategoryAdapter adapter;
    public NumberScrollListener numberSelectionListener;

    /**
     * Receives the 0-based position of the first visible row once scrolling goes idle.
     */
    public interface NumberScrollListener {

        void numberSelected(int number);
    }

    private CategorySelectListener categorySelectionCallback;
    Dialog dialog;

    /**
     * Returns a 1-based number, one more than the first visible position, or -1 when the list is
     * empty.
     */
    public int getSelectionNumber() {
        if (listView != null && categories != null && categories.size() > 0)
            return listView.getFirstVisiblePosition() + 1;
        return -1;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public CustomCategoryPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.custom_number_picker_layout, this, true);

        listView = (ListView) rootView.findViewById(R.id.custom_number_picker_listview);
        categories = new ArrayList<>();
        adapter = new CategoryAdapter(context, categories);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView lw, final int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // On idle, the list smooth-scrolls to the first visible row so a partly
                        // visible row is brought into place before the position is reported.
                        final int item = listView.getFirstVisiblePosition();
                        listView.smoothScrollToPosition(item);
                        if (numberSelectionListener != null) {
                            // This passes the 0-based position, unlike getSelectionNumber, which
                            // adds one.
                            numberSelectionListener.numberSelected(listView.getFirstVisiblePosition());
                        }
                        break;
                }
            }

            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount
            ) {
            }
        });
    }

    /**
     * The adapter is given the same list object that clicks read from, and it must be refreshed
     * before setSelection so the new count is known.
     */
    public void setLiveCategoryList(ArrayList<String> categoryList) {
        categories = new ArrayList<>();
        categories = categoryList;
        adapter.setCategories(categories);
        adapter.notifyDataSetChanged();
        // Starts at the third-from-last entry, for example position 2 for five categories.
        listView.setSelection(categories.size() - 3);
    }

    public void setLiveCategorySelectionCallback(CategorySelectListener categorySelectionCallback) {
        this.categorySelectionCallback = categorySelectionCallback;
    }

    public void setOnScrollNumberSelectionListener(NumberScrollListener listener) {
        numberSelectionListener = listener;
    }

    /**
     * Takes a 1-based number and selects position number - 1.
     */
    public void setSelectionNumber(int number) {

        try {
            // -1 maps to the second-from-last entry, for example number 8 and position 7 for ten
            // categories; 0 is treated as 1.
            if (number == -1) {
                number = categories.size() - 2;
            } else if (number == 0) {
                number = 1;
            }
            // The selection is applied only when the list has more entries than number.
            if (listView != null && categories != null && categories.size() > number) {
                listView.setSelection(number - 1);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Adapter that shows each category string in its own row.
     */
    private class CategoryAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        ArrayList<String> categories;

        public CategoryAdapter(Context c, ArrayList<String> categoryList) {
            this.layoutInflater = LayoutInflater.from(c);
            categories = categoryList;
            dialog = null;
        }

        private void setCategories(ArrayList<String> categoryList) {
            categories = categoryList;
        }

        @Override
        public int getCount() {
            return (categories != null) ? categories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned, not the category string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Recycled row views are reused, so the text and the click listener are set again
                // on every call.
                view = layoutInflater.inflate(R.layout.custom_number_picker_item, null, false);
            }
            TextView categoryName = (TextView) view.findViewById(R.id.custom_number_picker_item_textView);
            categoryName.setText(categories.get(position));
            categoryName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read from the outer view's list at click time, and a null entry
                    // is skipped.
                    if (categorySelectionCallback != null && CustomCategoryPickerView.this.categories != null
                            && CustomCategoryPickerView.this.categories.get(position) != null) {
                        categorySelectionCallback.onCategorySelected(CustomCategoryPickerView.this.categories.get(position));
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            return view;
        }
    }

}
