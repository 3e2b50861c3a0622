/*
 * Rectangular variant of the profile avatar: a plain ImageView with a name label and a touch
 * overlay, but no edit indicator. Content is either a colour with text or a drawable with empty
 * text. When enabled, the overlay appears on ACTION_DOWN and hides on any other action.
 * initialize, run by the constructor, must find all three children before any setter is used.
 */
package com.lantazo.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.ringagent.R;

public class RectProfileImageView extends FrameLayout {
    ImageView imageView;
    TextView nameTV;
    View overlay;
    boolean showOverlay = false;

    /**
     * Consulted only by setColorWithName(String) when the given key equals savedKey.
     */
    private int savedColor;
    private String savedName, savedKey;

    public RectProfileImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getNameTV() {
        return nameTV;
    }

    public void initialize(Context context) {
        inflate(context, R.layout.rect_profile_image_view, this);
        overlay = findViewById(R.id.custom_overlay);
        imageView = findViewById(R.id.custom_profile_image);
        nameTV = findViewById(R.id.custom_profile_image_name);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while the overlay is enabled keeps the rest of the gesture coming here,
        // so ACTION_UP or ACTION_CANCEL can hide the overlay.
        if (showOverlay) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                overlay.setVisibility(View.VISIBLE);
            } else {
                overlay.setVisibility(View.INVISIBLE);
            }
            super.onTouchEvent(event);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setColorWithName(String name, int color) {
        imageView.setImageDrawable(new ColorDrawable(color));
        nameTV.setText(name);
    }

    public void setColorWithName(String key) {
        // Does nothing for a null key or one that differs from savedKey.
        if (key != null && key.equals(savedKey)) {
            imageView.setImageDrawable(new ColorDrawable(this.savedColor));
            nameTV.setText(this.savedName);
        }
    }

    public void setImage(Drawable icon) {
        imageView.setImageDrawable(icon);
        // The label is emptied so no earlier name stays drawn over the image.
        nameTV.setText("");
    }

    public void setRingIdColor(Activity activity) {
        // Changes the background, not the drawable, to a colour parsed from a fixed hex string.
        imageView.setBackgroundColor(Color.parseColor("#f47727"));
        nameTV.setText("");
    }

    public void setShouldShowOverlay(boolean show) {
        this.showOverlay = show;
    }

    public void setTextSize(int size) {
        // Applied in scaled pixels, following the font scale setting.
        nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
