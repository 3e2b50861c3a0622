/*
 * Composite avatar view inflated from a layout, holding a circular image, a name label, a touch
 * overlay and an edit indicator. Callers fill it either with a solid colour plus text or with a
 * drawable and empty text. An optional pressed overlay shows on ACTION_DOWN and hides on any other
 * action. Children are looked up in initialize, which the constructor calls, so every setter
 * relies on those lookups having succeeded.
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
import android.widget.TextView;

import com.lantazo.ringagent.R;

public class ProfileImageView extends FrameLayout {
    CircleImageView imageView;
    TextView nameTV;
    View overlay;
    boolean showOverlay = false;
    View editView;

    /**
     * Read only by setColorWithName(String), which applies them when the key equals savedKey.
     */
    private int savedColor;
    private String savedName, savedKey;

    public ProfileImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public CircleImageView getImageView() {
        return imageView;
    }

    public TextView getNameTV() {
        return nameTV;
    }

    public void initialize(Context context) {
        inflate(context, R.layout.profile_image_view, this);
        overlay = findViewById(R.id.custom_overlay);
        imageView = findViewById(R.id.custom_profile_image);
        nameTV = findViewById(R.id.custom_profile_image_name);
        editView = findViewById(R.id.edit_view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the overlay enabled, the event is always consumed, so later events of the same
        // gesture still arrive here and hide the overlay. super still runs so click handling keeps
        // working.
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
        // The colour becomes the image content itself, while the name text is drawn by the label
        // above it.
        imageView.setImageDrawable(new ColorDrawable(color));
        nameTV.setText(name);
    }

    public void setColorWithName(String key) {
        // A null or non-matching key leaves the view unchanged.
        if (key!=null && key.equals(savedKey)){
            imageView.setImageDrawable(new ColorDrawable(this.savedColor));
            nameTV.setText(this.savedName);
        }
    }
    public void setImage(Drawable icon) {
        imageView.setImageDrawable(icon);
        // Clearing the label keeps stale text from covering the new image.
        nameTV.setText("");
    }

    public void setRingIdColor(Activity activity) {
        // Sets the image's background rather than its drawable, to a fixed colour parsed from a
        // hex string, and clears the label.
        imageView.setBackgroundColor(Color.parseColor("#f47727"));
        nameTV.setText("");
    }

    public void setShouldShowEdit(boolean showEdit) {
        if (showEdit) {
            editView.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the edit view's space from the layout, unlike INVISIBLE.
            editView.setVisibility(View.GONE);
        }
    }


    public void setShouldShowOverlay(boolean show) {
        this.showOverlay = show;
    }

    public void setTextSize(int size) {
        // The size is in scaled pixels, so it follows the user's font scale setting.
        nameTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
