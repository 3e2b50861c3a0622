/*
 * Spinner adapter that shows each item's string form in a single TextView, with one layout for the
 * collapsed view and another for drop-down rows. Both methods inflate a new view on each call and
 * read the item by position from the list passed to the constructor.
 */
package com.lantazo.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class CoinConversionAdapter<T> extends ArrayAdapter<T> {
    private Context context;
    private ArrayList<T> items;

    public CoinConversionAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<T> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.coin_conversion_dropdown_item, parent, false);
        TextView txt = (TextView) view.findViewById(R.id.coin_convert_item_TV);
        // Concatenating with an empty string turns any item into text through String.valueOf, so a
        // null entry shows as the text "null" rather than throwing.
        txt.setText("" + items.get(position));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The collapsed view uses a different layout but looks up the same TextView id, so both
        // layouts must contain coin_convert_item_TV or txt is null here.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.coin_conversion_dropdown_view, parent, false);
        TextView txt = (TextView) view.findViewById(R.id.coin_convert_item_TV);
        txt.setText("" + items.get(position));
        return view;
    }
}
