/*
 * Shows information items as rows in a RecyclerView, usually inside a dialog, and lets the user
 * pick one or several. Selection is stored on each item's own selected flag, and selectedList
 * reads those flags back. onCreateViewHolder saves the parent's context, which onBindViewHolder
 * then uses for text colours. Each row's click handler changes the flags and asks for the affected
 * rows to be rebound. In single-select mode a click also calls the listener and closes the dialog
 * given to attachWith, so attachWith must be called before the user clicks for the dialog to
 * close.
 */
package com.lantazo.ring.jobs.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.jobs.InformationDialogs.InformationItemListener;
import com.lantazo.ring.jobs.model.InformationItem;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class SelectableExpertiseAdapter extends RecyclerView.Adapter<SelectableExpertiseAdapter.SelectableViewHolder> {
    InformationItemListener listener;
    private boolean multiSelect;
    private ArrayList<InformationItem> expertises;
    private Dialog dialog;
    /**
     * Index of the selected row, or -1 when there is none. It is written both when a selected row
     * is bound and when a row is clicked.
     */
    private int selectedPosition = -1;
    /**
     * Set in onCreateViewHolder. RecyclerView creates a holder before binding it, so this is set
     * by the time onBindViewHolder reads it.
     */
    private Context context;

    public SelectableExpertiseAdapter(InformationItemListener listener, boolean multiSelect) {
        expertises = new ArrayList<>();
        this.listener = listener;
        this.multiSelect = multiSelect;
    }

    /**
     * Appends only items not already present, compared with equals. The range notified as inserted
     * starts at the old size: 5 existing and 3 new items give positions 5 to 7.
     */
    public void addList(ArrayList<InformationItem> expertises) {
        int position = this.expertises.size();
        for (InformationItem expertise : expertises) {
            if (!this.expertises.contains(expertise)) {
                this.expertises.add(expertise);
            }
        }
        notifyItemRangeInserted(position, getItemCount() - position);
    }

    public void attachWith(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return expertises.size();
    }

    /**
     * Builds a new list in adapter order from the selected flags and returns it empty when no item
     * is flagged. It works the same in both modes.
     */
    public ArrayList<InformationItem> selectedList() {
        ArrayList<InformationItem> list = new ArrayList<>();
        for (InformationItem expertise : expertises) {
            if (expertise.isSelected()) {
                list.add(expertise);
            }
        }
        return list;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectableViewHolder holder, final int position) {
        final InformationItem expertise = expertises.get(position);
        holder.nameView.setText(expertise.getName());
        if (expertise.isSelected()) {
            holder.container.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.search_box_color));
            holder.checkIcon.setVisibility(View.VISIBLE);
            // Recording this during binding lets the first click in single-select mode clear an
            // item that was already selected when the list was added.
            selectedPosition = position;
            holder.nameView.setTextColor(context.getResources().getColor(R.color.tree_poppy_color));
        } else {
            holder.container.setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
            holder.checkIcon.setVisibility(View.GONE);
        }
        // Only the last row hides its divider: with 4 items, only position 3 does.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // The click handler keeps the item and position from the time of binding, and each rebind
        // replaces the handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // multi-select toggles the item; single-select replaces the previous choice and closes the dialog
                if (multiSelect) {
                    expertise.setSelected(!expertise.isSelected());
                    notifyItemChanged(position);
                } else {
                    // The old row is cleared before the new one is set. Clicking the already
                    // selected row clears it and then selects it again, so it stays selected.
                    if (selectedPosition != -1) {
                        expertises.get(selectedPosition).setSelected(false);
                        notifyItemChanged(selectedPosition);
                    }
                    expertise.setSelected(true);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    if (listener != null) {
                        listener.onInformationSelected(expertise);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is saved here for the colour lookups in onBindViewHolder. The row layout is
        // inflated without being attached, which RecyclerView requires.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.job_expand_item_layout, parent, false);
        return new SelectableViewHolder(view);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    public class SelectableViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView checkIcon;
        private View divider;
        private ConstraintLayout container;

        public SelectableViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
            checkIcon = itemView.findViewById(R.id.selected_iv);
            divider = itemView.findViewById(R.id.item_divider);
            container = itemView.findViewById(R.id.layout_container);
        }
    }
}
