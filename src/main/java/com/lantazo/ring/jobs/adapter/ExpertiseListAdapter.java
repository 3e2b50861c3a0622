/*
 * Shows a read-only list of expertise names in a RecyclerView, one name per row inflated from
 * expertise_item_layout. The whole list is replaced through loadExpertiseList, and each bind
 * writes the item's name into the row's TextView.
 */
package com.lantazo.ring.jobs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableArrayList;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.jobs.model.InformationItem;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ExpertiseListAdapter extends RecyclerView.Adapter<ExpertiseListAdapter.ExpertiseViewHolder> {
    private ArrayList<InformationItem> expertises = new ObservableArrayList<>();

    @Override
    public int getItemCount() {
        return expertises.size();
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * don't show up here. Clearing first makes repeated loads replace the contents rather than
     * append, and a null argument throws.
     */
    public void loadExpertiseList(ArrayList<InformationItem> expertises) {
        this.expertises.clear();
        this.expertises.addAll(expertises);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ExpertiseViewHolder holder, int position) {
        InformationItem expertise = expertises.get(position);
        holder.nameView.setText(expertise.getName());
    }

    @NonNull
    @Override
    public ExpertiseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expertise_item_layout, parent, false);
        return new ExpertiseViewHolder(itemView);
    }

    public class ExpertiseViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public ExpertiseViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
        }
    }
}
