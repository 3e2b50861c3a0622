/*
 * Inflates live_blur_image_view_layout into this FrameLayout and forwards drawable or resource-id
 * images to the single ImageView found there.
 */
package com.lantazo.live.ui.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lantazo.ringagent.R;

public class LiveBlurImageView extends FrameLayout {
    private ImageView imageView;

    public LiveBlurImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout, so findViewById must then find
        // profile_image_view inside it.
        inflate(context, R.layout.live_blur_image_view_layout, this);
        imageView = findViewById(R.id.profile_image_view);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImageResource(int image) {
        imageView.setImageResource(image);
    }
}
