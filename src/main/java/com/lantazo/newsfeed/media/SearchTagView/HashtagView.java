/*
 * Turns a list of MediaDTO into a wrapping row of rounded text chips and reports taps. setData
 * keeps a copy of the list in items, stores the display type and rebuilds every chip. Each chip's
 * click handler holds its own item and reads displayType when tapped. Listeners are kept in a list
 * without duplicates and are called in the order they were added.
 */
package com.lantazo.newsfeed.media.SearchTagView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.media.view.ChipStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapping row of tag chips, one per MediaDTO, labelled with its title. A tap on a chip passes
 * its MediaDTO and the display type given to setData to every listener.
 */
public class HashtagView extends FlexboxLayout {

    public interface ItemClickListener {
        void onItemClicked(MediaDTO mediaDTO, int type);
    }

    /**
     * Click listeners, without null or duplicate entries; read through a copy when a chip is
     * tapped.
     */
    private final List<ItemClickListener> listeners = new ArrayList<>();
    /**
     * The items behind the shown chips; setData replaces its contents, and getData hands out this
     * same list.
     */
    private final List<MediaDTO> items = new ArrayList<>();
    private int displayType;

    public HashtagView(Context context) {
        super(context);
        // Wrapping lets the chips flow onto further lines instead of staying on one line.
        setFlexWrap(FlexWrap.WRAP);
    }

    public HashtagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
    }

    public HashtagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFlexWrap(FlexWrap.WRAP);
    }

    public void addOnTagClickListener(ItemClickListener listener) {
        // A null listener or one already added is ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTagClickListener(ItemClickListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the shown chips with one chip per item, in list order.
     */
    public void setData(List<MediaDTO> data, TagDisplayType style, int displayType) {
        this.displayType = displayType;
        // Cleared before the copy so that null data leaves no items and no chips.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        // Old chips are removed before the new ones are added, so chips never pile up across
        // calls.
        removeAllViews();
        // One ChipStyle supplies colours and text size for all chips built in this call.
        ChipStyle chipStyle = new ChipStyle();
        for (final MediaDTO item : items) {
            addView(createChip(item, chipStyle));
        }
    }

    public List<MediaDTO> getData() {
        return items;
    }

    private View createChip(final MediaDTO item, ChipStyle chipStyle) {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        TextView chip = new TextView(context);
        chip.setText(item.getTitle());
        chip.setTextColor(chipStyle.getTextColor());
        // The style's text size is scaled by density and set in pixels; for example, a size of 12
        // at density 2 gives 24 px.
        chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, chipStyle.getChipTextSize() * density);
        int padH = (int) (10 * density);
        int padV = (int) (4 * density);
        chip.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(chipStyle.getChipColor());
        // The 14 dp corner radius gives the pill shape, since a chip's height is about its text
        // plus 8 dp of padding.
        background.setCornerRadius(14 * density);
        chip.setBackground(background);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = (int) (4 * density);
        params.setMargins(margin, margin, margin, margin);
        chip.setLayoutParams(params);
        chip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Iterates over a copy, so a listener may add or remove listeners during the
                // callback.
                for (ItemClickListener listener : new ArrayList<>(listeners)) {
                    listener.onItemClicked(item, displayType);
                }
            }
        });
        return chip;
    }
}
