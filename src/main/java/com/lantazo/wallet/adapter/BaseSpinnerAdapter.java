/*
 * Base for spinner adapters that use one layout resource for both the collapsed spinner view and
 * every drop-down row. Both view methods inflate a new view, take the item at that position from
 * the list given to the constructor, and pass it to the subclass's bindSpinnerView.
 */
package com.lantazo.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;

public abstract class BaseSpinnerAdapter<T> extends ArrayAdapter<T> {

    private Context context;
    private int layoutResId;
    private ArrayList<T> items;

    public BaseSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<T> items) {
        super(context, resource, items);
        this.context = context;
        layoutResId = resource;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, parent, false);
        // Drop-down rows pass itemType 1, while getView passes 0, so a subclass can style the two
        // cases differently from the same layout.
        bindSpinnerView(1, position, items.get(position), view);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, parent, false);
        bindSpinnerView(0, position, items.get(position), view);
        return view;
    }

    /**
     * The view passed in is already inflated from the constructor's layout, and the item is the
     * list element at position.
     */
    public abstract void bindSpinnerView(int itemType, int position, T item, View view);
}
