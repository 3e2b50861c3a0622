/*
 * Shows a palette of nine color swatches, each with a tick icon, and embeds a BrushPicker below
 * them. Swatches and ticks are found at runtime by the ids named color_i and tik_i, and colorIdMap
 * maps each swatch's view id back to its hex string. A swatch click shows only that swatch's tick,
 * stores its hex as currentColor and reports the parsed color. Brush changes from the inner
 * BrushPicker are forwarded through notifyBrushListener, which also records strokeWidth.
 */
package com.lantazo.ring.effect;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ColorPicker extends LinearLayout implements View.OnClickListener{
    BrushPicker brushPicker;
    /**
     * Index i must match the swatch named color_i, and colorCount must not exceed this array's
     * length.
     */
    String[] colors = new String[]{"#FF0000", "#FFFF00", "#00EB00",
            "#FF00FF", "#119EFF", "#00766c", "#001ce7",
            "#15002e", "#ffffff"};
    public int strokeWidth;
    ImageEffectListener listener;

    public int getReturnColor() {

        // Parses the hex string on each call; the default index 8 gives "#ffffff", white.
        return Color.parseColor(currentColor);
    }

    public int getStokeWidth() {

        // Reads the width from the inner BrushPicker and caches it; before any brush click this is
        // 16.
        return strokeWidth = brushPicker.getReturnBrushValue();
    }

    private int defaultColorIndex = 8;
    private int colorCount = 9;
    /**
     * Field initializers run in textual order, so colors and defaultColorIndex are already set
     * here.
     */
    private String currentColor = colors[defaultColorIndex];

    ArrayList<ImageView> checkIcons = new ArrayList<>();
    ArrayList<RelativeLayout> colorViews = new ArrayList<>();
    HashMap<Integer, String> colorIdMap = new HashMap<>();

    public ColorPicker(Context context, ImageEffectListener listener) {
        super(context);
        this.listener = listener;
        setUpViews();
    }

    private void notifyColorListener(int color) {
        ShareHelper.debugLog("Image_effect", "callBackToImageEffect:"+color);
        listener.onColorChangeListener(color);
    }

    private void notifyBrushListener(int brushValue) {
        ShareHelper.debugLog("Image_effect", "callBackToImageEffectWithBrushValue:"+brushValue);
        strokeWidth=brushValue;
        listener.onBrushChangeListener( brushValue);
    }

    private void setUpViews() {
        LinearLayout.inflate(getContext(), R.layout.image_paint_view, this);
        for (int i = 0; i < colorCount; i++) {
            String colorString = "color_" + i;
            String tikString = "tik_" + i;
            // getIdentifier resolves ids by name, so a layout without a color_i or tik_i id yields
            // no view for it; setVisibility skips null views.
            int colorId = getResources().getIdentifier(colorString, "id", App.getContext().getPackageName());
            int tickId = getResources().getIdentifier(tikString, "id", App.getContext().getPackageName());
            RelativeLayout relativeLayoutColor = (RelativeLayout) findViewById(colorId);
            colorViews.add(relativeLayoutColor);
            checkIcons.add((ImageView) findViewById(tickId));
            if (i == defaultColorIndex) {
                setVisibility((ImageView) findViewById(tickId), true);
            } else {
                setVisibility((ImageView) findViewById(tickId), false);
            }
            colorViews.get(i).setOnClickListener(this);
            // Keyed by view id so onClick can turn the clicked view back into its hex string.
            colorIdMap.put(colorId, colors[i]);

        }

        // Only brush changes are forwarded; the color and effect callbacks are ignored here.
        brushPicker = new BrushPicker(getContext(), new ImageEffectListener() {
            @Override
            public void onBrushChangeListener(int brushValue) {
                notifyBrushListener(brushValue);
            }

            @Override
            public void onColorChangeListener(int color) {
            }

            @Override
            public void onImageEffectChangeListner(int effectType) {

            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        brushPicker.setLayoutParams(params);
        LinearLayout brushHolder = (LinearLayout) findViewById(R.id.brush_view);
        brushHolder.addView(brushPicker);

    }

    public void setVisibility(View view, boolean flag){
        if(view!=null) {
            if (flag) {
                view.setVisibility(VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so a hidden tick takes no space.
                view.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Every tick is hidden first and only the clicked swatch's tick is shown again; clicking
        // the current color re-reports the same color.
        for(int i=0;i<colorViews.size();i++)
        {
            int coloriD = colorViews.get(i).getId();
            int tiriD = checkIcons.get(i).getId();

            setVisibility((ImageView) findViewById(tiriD), false);

            if (coloriD == v.getId()) {
                currentColor = colorIdMap.get(coloriD);
                notifyColorListener(Color.parseColor(currentColor));
                ShareHelper.debugLog("Image_Effect", currentColor);
                setVisibility((ImageView)findViewById(tiriD),true);

            }
        }

    }
}
