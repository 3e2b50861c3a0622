/*
 * Feeds a RecyclerView of selectable product attribute options, each shown either as a text label
 * or, in color mode, as a swatch painted from the option's title. Items arrive through add, which
 * appends only values not already in the list. Each bind marks the row at selectedPosition as
 * selected. A tap moves the selection, tells the registered listener and rebinds the old and new
 * rows so their selected state is redrawn. setColor only affects rows bound after it is called,
 * since binding reads the flag.
 */
package com.lantazo.ringMarketPlace.productDetail.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.TitleValue;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TitleValue> attributes;
    /**
     * -1 means no row is selected; previousPosition keeps the selection from before the latest tap
     * so that row can be redrawn unselected.
     */
    private int selectedPosition = -1, previousPosition = -1;
    private AttributeViewHolder lastHolder;
    private AttributeSelectionListener selectionListener;
    /**
     * When true, rows show a color swatch instead of the title text; set through setColor.
     */
    private boolean showColors;

    public AttributeAdapter() {
        attributes = new ArrayList<>();
    }

    public void add(ArrayList<TitleValue> attribute) {
        ShareHelper.debugLog(AttributeAdapter.class.getName(), attribute == null ? "attributes null" : "attributes not null, size=" + attribute.size());
        // Duplicates are skipped through contains, so what counts as a duplicate depends on
        // TitleValue's equals; e.g. adding [S, M] to [M] leaves [M, S].
        for (int i = 0; i < attribute.size(); i++) {
            if (!attributes.contains(attribute.get(i))) {
                attributes.add(attribute.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, final int i) {
        final AttributeViewHolder holder = (AttributeViewHolder) viewholder;
        final TitleValue item = attributes.get(i);
        // Selection is redrawn from selectedPosition on every bind, so a recycled view never keeps
        // a stale selected state.
        if (selectedPosition == i)
            holder.rootView.setSelected(true);
        else
            holder.rootView.setSelected(false);
        // The swatch is shown and the label hidden first; applyColorValue reverses this when it
        // cannot paint the title as a color.
        if(showColors){
            holder.colorView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            applyColorValue(item.getTitle(), holder.nameView, holder.colorView);
        } else {
            holder.nameView.setText(item.getTitle());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told on every tap, even a repeat tap on the selected row; only a
                // change of position refreshes rows, and their rebinds set the selected flags.
                // Example: selection at 2, tap row 5, rows 2 and 5 are rebound.
                previousPosition = selectedPosition;
                selectedPosition = i;
                if(selectionListener != null)
                    selectionListener.onAttributeSelected(item);
                if (previousPosition != selectedPosition) {
                    if(previousPosition != -1)
                        notifyItemChanged(previousPosition);
                    if(selectedPosition != -1)
                        notifyItemChanged(selectedPosition);
                    lastHolder = holder;
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.product_options_product_attributes_layout, viewGroup, false);
        return new AttributeViewHolder(view);
    }

    private class AttributeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View rootView;
        private View colorView;

        public AttributeViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.attribute_name);
            colorView = itemView.findViewById(R.id.colorView);
        }
    }

    public void setAttributeSelectionListener(AttributeSelectionListener listener) {
        this.selectionListener = listener;
    }
    public interface AttributeSelectionListener{
        void onAttributeSelected(TitleValue item);
    }

    private void applyColorValue(String title, TextView nameView, View colorView) {
        if(!TextUtils.isEmpty(title)){
            // mutate gives this view its own drawable state, so setting a color does not change
            // other views sharing the same background resource; the background must be a
            // GradientDrawable or the cast fails.
            GradientDrawable gradientDrawable = (GradientDrawable) colorView.getBackground().mutate();
             // Names are matched case-insensitively against a fixed set of Android color
             // constants, so "red" and "Red" both paint Color.RED.
             switch (title.toUpperCase()) {
                 case "BLACK":
                     gradientDrawable.setColor(Color.BLACK);
                     break;
                 case "BLUE":
                     gradientDrawable.setColor(Color.BLUE);
                     break;
                 case "CYAN":
                     gradientDrawable.setColor(Color.CYAN);
                     break;
                 case "DKGRAY":
                     gradientDrawable.setColor(Color.DKGRAY);
                     break;
                 case "GRAY":
                     gradientDrawable.setColor(Color.GRAY);
                     break;
                 case "GREEN":
                     gradientDrawable.setColor(Color.GREEN);
                     break;
                 case "LTGRAY":
                     gradientDrawable.setColor(Color.LTGRAY);
                     break;
                 case "MAGENTA":
                     gradientDrawable.setColor(Color.MAGENTA);
                     break;
                 case "RED":
                     gradientDrawable.setColor(Color.RED);
                     break;
                 case "TRANSPARENT":
                     gradientDrawable.setColor(Color.TRANSPARENT);
                     break;
                 case "WHITE":
                     gradientDrawable.setColor(Color.WHITE);
                     break;
                 case "YELLOW":
                     gradientDrawable.setColor(Color.YELLOW);
                     break;
                 default:
                     ShareHelper.debugLog("ProductAttribute", "Default Called");
                     // A title that names no listed color is tried as a hex code; if that also
                     // fails, e.g. "Navy", the row falls back to showing the title as text with
                     // the swatch hidden.
                     if(validHexColor(title)){
                         gradientDrawable.setColor(Color.parseColor(title));
                     } else {
                         nameView.setText(title);
                         colorView.setVisibility(View.GONE);
                         nameView.setVisibility(View.VISIBLE);
                     }
                     break;
             }
        }
    }

    public void setColor(boolean showColors) {
        this.showColors = showColors;
    }

    public boolean validHexColor(String colorHex) {
        // Requires a leading # followed by exactly 6 or 3 hex digits: "#1A2B3C" matches, "1A2B3C"
        // and "#1A2B3C4D" do not. The pattern is compiled on every call.
        Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
        Matcher matcher = pattern.matcher(colorHex);
        return matcher.matches();
    }
}
