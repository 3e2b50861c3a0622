/*
 * Inflates a layout holding a scrolling text view and an image, and lets XML set the image through
 * a styleable attribute. The constructor inflates before reading attributes, because readStyle
 * writes into imageView. Text is read and set directly on the scrolling text view.
 */
package com.lantazo.live.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantazo.live.ui.customviews.scrollingtextview.ScrollingTextView;
import com.lantazo.ring.CropImageStyleable;
import com.lantazo.ringagent.R;

public class TextImage extends FrameLayout {
    private ScrollingTextView textView;
    private ImageView imageView;
    private Drawable imageDrawable;

    public TextImage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        readStyle(context, attrs);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.imageview_with_text_in_top, this);
        textView = findViewById(R.id.count_text_view);
        imageView = findViewById(R.id.imageView);
    }

    private void readStyle(Context context, AttributeSet attrs) {
        // Reads index 0 of the TextImageStyle styleable as the image drawable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CropImageStyleable.TextImageStyle);
        // If reading the drawable throws, imageDrawable stays null and the image the layout
        // defines is kept.
        try {
            imageDrawable = typedArray.getDrawable(0);
        } catch (Exception ignored) {
        } finally {
            // The TypedArray is recycled even when reading fails.
            typedArray.recycle();
        }
        if (imageDrawable != null) {
            imageView.setImageDrawable(imageDrawable);
        }
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setImage(int imageDrawable) {
        imageView.setImageResource(imageDrawable);
        // Requests a redraw after the image changes.
        invalidate();
    }


    public void setText(String finalText) {
        textView.setText(finalText);
    }
}
