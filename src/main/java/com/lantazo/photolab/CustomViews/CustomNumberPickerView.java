/*
 * A scrolling list used as a number picker. It is filled with a blank row, the numbers 1 to 30,
 * "Unlimited" and a closing blank row, and wrapped by an adapter that shows these strings. The
 * value is read from the first visible row: getSelectionNumber returns its position plus one. With
 * the default list, that matches the number shown in that row for 1 to 30 and gives 31 for
 * "Unlimited". When scrolling stops, the list snaps to that row and reports the raw first visible
 * position to an optional listener.
 */
package com.lantazo.photolab.CustomViews;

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

import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class CustomNumberPickerView extends RelativeLayout  {

    private View pickerView;
    private ListView listView;
    private NumberAdapter adapter;
    private ArrayList<String> numbers;
    private OnNumberSelectedListener scrollListener;

    public CustomNumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        pickerView = inflater.inflate(R.layout.custom_number_picker_layout, this, true);
        listView = (ListView) pickerView.findViewById(R.id.custom_number_picker_listview);

        // Default list of 33 entries: index 0 blank, indexes 1–30 the numbers, index 31
        // "Unlimited", index 32 blank.
        numbers = new ArrayList<>();
        numbers.add("");
        for (int i = 1; i < 31; i++) {
            numbers.add(i + "");
        }
        numbers.add("Unlimited");
        numbers.add("");

        adapter = new NumberAdapter(context, numbers);
        listView.setAdapter(adapter);
        // Selects position 30 (33 − 3), so getSelectionNumber starts at 31, the index of
        // "Unlimited".
        listView.setSelection(numbers.size()-3);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only the idle state is handled, so the snap and the callback run once per fling
                // or drag rather than on every scroll frame.
                if(i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    int position = listView.getFirstVisiblePosition()  ;
                    listView.smoothScrollToPosition(position);
                    // The listener receives the first visible position without the +1 that
                    // getSelectionNumber adds.
                    if (scrollListener != null)
                        scrollListener.numberSelected(listView.getFirstVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firsVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public int getSelectionNumber()
    {
        if (listView != null && numbers != null && numbers.size() > 0)
            return listView.getFirstVisiblePosition()+1;
        else return -1;
    }

    /**
     * The caller's list replaces the one in use and is kept by reference in the adapter; the -1
     * and 0 mappings in setSelectionNumber then follow its size.
     */
    public void setLiveCategoryList(ArrayList<String> list)
    {
        numbers = new ArrayList<>();
        numbers = list;
        adapter.items = numbers;
        adapter.notifyDataSetChanged();
    }

    public void setOnScrollNumberSelectionListener(OnNumberSelectedListener listener)
    {
        this.scrollListener = listener;
    }

    /**
     * Maps -1 to size − 2 and 0 to size, then selects number − 1. With 33 entries, -1 selects
     * position 30 ("Unlimited" path), 0 selects 32, and 5 selects 4 so that getSelectionNumber
     * returns 5. Exceptions are ignored.
     */
    public void setSelectionNumber(int number)
    {
        try {
            if(number == -1){
                number = numbers.size()-2;
            }else if(number == 0){
                number = numbers.size();
            }

            if(listView != null && numbers!=null){
                listView.setSelection(number-1);
            }
        }catch (Exception e){
        }
    }

    private static class NumberAdapter extends BaseAdapter {

        LayoutInflater inflater;
        ArrayList<String> items;

        public NumberAdapter(Context context, ArrayList<String> list)
        {
            this.inflater = LayoutInflater.from(context);
            this.items = list;
        }
        @Override
        public int getCount() {
            if(items!=null){
                return items.size();
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the string; getView reads the text directly from
            // items.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Reuses the recycled row when one is given and inflates a new one only otherwise.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.custom_number_picker_item,null,false);
            }
            TextView textView = (TextView)convertView.findViewById(R.id.custom_number_picker_item_textView);
            textView.setText(items.get(i));
            return convertView;
        }
    }

    public interface OnNumberSelectedListener
    {
        void numberSelected(int selectedCosition);
    }

}
