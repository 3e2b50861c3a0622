/*
 * A ClickableSpan that draws its text in one fixed colour and passes taps on to an optional
 * listener.
 */
package com.lantazo.ringme;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {

    private ClickListener listener;
    private int color;

    public ColorClickableSpan(ClickListener listener, int color) {
        super();
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(View view) {
        // A null listener turns taps into no-ops.
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies ClickableSpan's link styling (link colour and underline); setColor then
        // replaces only the colour, so the underline stays.
        super.updateDrawState(ds);
        ds.setColor(color);
    }

    public interface ClickListener{
        public void onClick();
    }
}
