/*
 * Shows a list of suggestion strings in a RecyclerView, one text row per string, and hands a
 * tapped string to a ProfessionView callback. addItems swaps the data and redraws every row. On a
 * tap, the row's title becomes the only entry of selectedItems, which goes to modifyProfessionList
 * together with a new empty list. Taps do nothing until setViewCallback has supplied a callback.
 */
package com.lantazo.ring.profile.ui.update.presentation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.profile.ui.update.presentation.ProfessionView;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ProfessionSuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> items;
    /**
     * One list object is reused for every tap. It is cleared first, so it holds only the latest
     * tapped title when it is passed to the callback.
     */
    private ArrayList<String> selectedItems;
    private Activity activity;

    private ProfessionView viewCallback;


    public ProfessionSuggestionsAdapter(Activity activity, ArrayList<String> items){
        this.items = items;
        this.activity = activity;
        this.selectedItems = new ArrayList<>();
    }

    /**
     * A null argument empties the current list, creating one if the constructor got null.
     * Otherwise the caller's list itself is adopted, not copied.
     */
    public void addItems(ArrayList<String> itemList){
        if(itemList == null){
            if(items == null){
                items = new ArrayList<>();
            }
            items.clear();
        }else {
            items = itemList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null-safe because the constructor stores items exactly as given.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SuggestionViewHolder) holder).updateUI(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row;
        row = LayoutInflater.from(activity).inflate(R.layout.item_professions_suggestions, parent, false);
        return new SuggestionViewHolder(row);
    }

    private class SuggestionViewHolder extends RecyclerView.ViewHolder{
        private View itemView;
        private TextView titleView;

        public SuggestionViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            this.titleView =(TextView) itemView.findViewById(R.id.item_suggestions_title);
        }

        public void updateUI(final String title){

            this.titleView.setText(title +"");
            // Set again on each bind, because a holder is reused for other positions and the
            // listener must capture this row's title.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewCallback != null){
                        selectedItems.clear();
                        selectedItems.add(title);
                        viewCallback.modifyProfessionList(selectedItems, new ArrayList<String>());
                    }
                }
            });
        }
    }

    public void setViewCallback(ProfessionView viewCallback) {
        this.viewCallback = viewCallback;
    }
}
