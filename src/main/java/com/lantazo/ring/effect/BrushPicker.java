/*
 * Builds a row of brush buttons, one per entry in brushSizes, and keeps exactly one highlighted.
 * Clicking an item records its width in brushSize, moves the highlight from the previously
 * selected item and reports the width to the listener. selectedIndex tracks the highlighted item,
 * and each item's id equals its position in brushViews, which is how the click handler finds the
 * old item.
 */
package com.lantazo.ring.effect;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BrushPicker extends LinearLayout {

    ArrayList<BrushItem> brushViews;
    int selectedIndex;
    /**
     * brushSizes and brushShapes are parallel: index i gives both the stroke width and the icon,
     * and the loop indexes brushShapes by brushSizes.length, so both arrays need the same length.
     */
    int brushSizes[] = new int[]{4, 8, 12, 16, 20, 24};
    int[] brushShapes = new int[]{R.drawable.doodle_brush_shape1,
            R.drawable.doodle_brush_shape2,
            R.drawable.doodle_brush_shape3,
            R.drawable.doodle_brush_shape4,
            R.drawable.doodle_brush_shape5,
            R.drawable.doodle_brush_shape6};

    private int defaultIndex =3;
    /**
     * Field initializers run in order, so this reads index 3 and the starting width is 16 before
     * any click.
     */
    private int brushSize = brushSizes[defaultIndex];
    LinearLayout container;
    LayoutInflater inflater;
    ArrayList<ImageView> checkIcons;
    HashMap<Integer, String> colorIdMap;
    ImageEffectListener listener;

    public class BrushItem {
        View view;
        ImageView icon;
        RelativeLayout background;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        int id;
    }

    public BrushPicker(Context context, ImageEffectListener listener) {
        super(context);
        checkIcons = new ArrayList<>();
        colorIdMap = new HashMap<>();
        // This 0 is replaced by defaultIndex inside createBrushViews.
        selectedIndex = 0;
        this.listener =listener;
        setUpViews();
    }

    public int getReturnBrushValue() {
        return brushSize;
    }

    private void setUpViews() {
        // The inflater must be set before createBrushViews, which uses it for every item.
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.inflate(getContext(), R.layout.color_brush_parent_layout, this);
        container = (LinearLayout) findViewById(R.id.color_brush_layout);
        createBrushViews();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void createBrushViews() {
        brushViews = new ArrayList<>();
        for (int i = 0; i < brushSizes.length; i++) {
            final BrushItem item = new BrushItem();
            item.view = inflater.inflate(R.layout.brush_effect, null);
            // Zero width with weight 1 splits the row evenly among all items.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            item.view.setLayoutParams(params);
            item.icon = (ImageView) item.view.findViewById(R.id.brush_view);
            item.background = (RelativeLayout) item.view.findViewById(R.id.brush_layout);

            if (i == defaultIndex) {
                selectedIndex = defaultIndex;
                item.background.setBackgroundResource(R.drawable.doodle_brush_hover);

            } else {
                item.background.setBackgroundColor(Color.TRANSPARENT);
            }

            // The id equals the loop index and the item's position in brushViews.
            item.setId(i);
            container.addView(item.view);

            item.icon.setImageResource(brushShapes[i]);

            item.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: from the default index 3, tapping item 1 sets brushSize to 8,
                    // highlights item 1 and clears item 3. Tapping the selected item again changes
                    // nothing but still re-reports the same width.
                    final int prevSelectedIndex = selectedIndex;
                    selectedIndex = item.getId();
                    if (prevSelectedIndex != selectedIndex) {

                        brushSize =  brushSizes[selectedIndex];
                        ShareHelper.debugLog("Image_Effect", brushSize+":returnBrushValue");
                        item.background.setBackgroundResource(R.drawable.doodle_brush_hover);
                        brushViews.get(prevSelectedIndex).background.setBackgroundColor(Color.TRANSPARENT);
                    }
                    brushViews.get(selectedIndex).icon.setSelected(true);
                    listener.onBrushChangeListener(brushSize);

                }
            });
            brushViews.add(item);
        }
    }
}
