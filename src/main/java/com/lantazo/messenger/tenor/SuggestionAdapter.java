/*
 * Shows search suggestion strings as tappable text rows and forwards each tap, with the row's
 * position, to the listener given at construction. The list is held by reference and is changed in
 * place by its owner.
 */
package com.lantazo.messenger.tenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    private List<String> suggestions;
    private OnSearchItemClickListener listener;

    /**
     * appContext is accepted but not stored; only the list and the listener are kept.
     */
    public SuggestionAdapter(List<String> suggestions, Context appContext, OnSearchItemClickListener listener) {
        this.suggestions = suggestions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder viewHolder, int i) {
        String item = suggestions.get(i);
        viewHolder.textView.setText(item);
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_suggestion_layout, viewGroup, false);

        final SuggestionViewHolder viewHolder = new SuggestionViewHolder(v);

        // The listener is attached once per holder, and the position is read when the tap happens,
        // so a recycled row reports the item it currently shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchItemClick(v, viewHolder.getLayoutPosition());
            }
        });
        return viewHolder;
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public SuggestionViewHolder(View v) {
            super(v);
            textView=v.findViewById(R.id.searchText);
        }
    }
}
