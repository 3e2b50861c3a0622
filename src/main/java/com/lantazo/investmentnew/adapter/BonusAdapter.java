/*
 * Shows a row of bonus markers, one cell per WeightedEntry, each drawn as filled or not filled
 * depending on whether the entry is given. Entries arrive only through addDataRange, which sorts
 * each batch and appends it, and RecyclerView then creates cells through onCreateViewHolder and
 * fills them through onBindViewHolder.
 */
package com.lantazo.investmentnew.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.investmentnew.model.WeightedEntry;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.Collections;

public class BonusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private ArrayList<WeightedEntry> bonuses;

    private Activity activity;

    public BonusAdapter(Activity activity)
    {
        this.activity = activity;
        bonuses = new ArrayList<>();
    }


    /**
     * Sorts only the incoming batch, in place on the caller's list, so earlier batches are not
     * re-sorted with it. The old size is the insert position: with 4 cells shown and 3 new
     * entries, positions 4 to 6 are reported as inserted.
     */
    public void addDataRange(ArrayList<WeightedEntry> bonuses)
    {
        Collections.sort(bonuses);

        int size = this.bonuses.size();

        this.bonuses.addAll(bonuses);
        notifyItemRangeInserted(size, bonuses.size());
    }

    @Override
    public int getItemCount()
    {
        return bonuses != null ? bonuses.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Any exception while binding is swallowed, and the holder keeps whatever it showed
        // before.
        try
        {
            if (holder instanceof BonusViewHolder)
            {
                WeightedEntry weightedEntry = bonuses.get(position);
                ((BonusViewHolder) holder).update(weightedEntry);
            }
        }
        catch (Exception e)
        {

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.layout_bonus_cell, parent, false);
        return new BonusViewHolder(view);
    }


    class BonusViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView lineImage;
        public final View itemView;

        public BonusViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;

            lineImage = itemView.findViewById(R.id.img_bonus_line);
        }

        public void update(WeightedEntry bonus)
        {
            if (bonus == null)
            {
                return;
            }

            // Both branches set a background, so a recycled cell never keeps the previous entry's
            // state.
            if (bonus.isGiven() == true)
            {
                lineImage.setBackgroundResource(R.drawable.bonus_filled);
            }
            else
            {
                lineImage.setBackgroundResource(R.drawable.bonus_not_filled);
            }
        }
    }
}
