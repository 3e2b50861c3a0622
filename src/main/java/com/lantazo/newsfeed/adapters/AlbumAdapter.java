/*
 * Backs a list view with the given albums in the platform single-choice row layout; the base
 * adapter inflates and recycles rows, and getView replaces their text.
 */
package com.lantazo.newsfeed.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lantazo.newsfeed.AudioAlbum;

import java.util.List;

/**
 * Single-choice rows for the album picker dialog, one per audio album, showing the album title.
 */
public class AlbumAdapter extends ArrayAdapter<AudioAlbum> {

    public AlbumAdapter(Context context, List<AudioAlbum> albums) {
        super(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills text1 from the item's toString;
        // that text is then replaced with the album title.
        View view = super.getView(position, convertView, parent);
        TextView title = view.findViewById(android.R.id.text1);
        title.setText(getItem(position).getAlbumTitle());
        return view;
    }
}
