/*
 * Shows a flat list of usage entries that mixes section headers with title/value rows. Each item's
 * isRow flag picks its view type: 1 for a row, 0 for a header. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder using that same flag. The flag on an item
 * must therefore match the view type its holder was created for.
 */
package com.lantazo.ring.settings.usage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import java.util.List;

public class UsageDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<UsageRow> items;

    public UsageDetailsAdapter(List<UsageRow> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list passed to the constructor must be non-null.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // For example, items [header, row, row] give types 0, 1, 1, which makes positions 1 and 2
        // use the row layout.
        if (items.get(position).isRow()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        UsageRow usageRow = items.get(position);

        // The cast is correct only while the flag still matches the type this holder was created
        // for, so change an item's flag only together with a notify call for it.
        if (usageRow.isRow()) {
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            rowViewHolder.titleView.setText(usageRow.getRowTitle());
            rowViewHolder.valueView.setText(usageRow.getRowValue());

        } else {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleView.setText(usageRow.getHeaderTitle());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets the header layout, and any other type falls through to the row layout.
        if (viewType == 0) {
            View header = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.transfer_history_header_row, parent, false);

            return new HeaderViewHolder(header);
        }
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.network_usage_details_row, parent, false);

        return new RowViewHolder(row);
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;


        public HeaderViewHolder(View v) {
            super(v);
            // The header reuses the transfer-history header layout and its title view.
            titleView = v.findViewById(R.id.sticky_header_title_date);
        }

    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView valueView;


        public RowViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.network_usage_row_title_txt);
            valueView = v.findViewById(R.id.network_usage_row_value_txt);
        }

    }

}
