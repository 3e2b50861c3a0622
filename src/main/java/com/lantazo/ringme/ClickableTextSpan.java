package com.lantazo.ringme;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable part of a text, drawn in the given color without underline, that tells its listener
 * when tapped.
 */
public class ClickableTextSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick();
    }

    private final OnClickListener listener;
    private final int color;

    public ClickableTextSpan(OnClickListener listener, int color) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
