/*
 * Draws an inline image in text so that its vertical middle lines up with the middle of the
 * surrounding font rather than with the baseline. getSize widens the line's font metrics to the
 * image height around that same middle, and draw then places the image there.
 */
package com.lantazo.live.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

	  public CenteredImageSpan(Drawable b) {
	    super(b);
	  }

	  @Override
	  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
	    Drawable b = getDrawable();
	    canvas.save();
	    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
	    // The middle of the text is y + descent - (descent - ascent) / 2, and half the image
	    // height is taken off that. For example, with baseline 100, ascent -30, descent 10 and an
	    // image 20 high, the text middle is 90 and the image spans 80 to 100.
	    int transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2;
	    canvas.translate(x, transY);
	    b.draw(canvas);
	    canvas.restore();
	  }

	  @Override
	  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
	    Drawable b = getDrawable();
	    Rect bounds = b.getBounds();
	    if (fm != null) {
	      Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
	      int fontHeight = fmPaint.descent - fmPaint.ascent;
	      int drHeight = bounds.bottom - bounds.top;
	      int centerY = fmPaint.ascent + fontHeight / 2;

	      // centerY is measured from the baseline, so with ascent -30, descent 10 and an image 20
	      // high, ascent becomes -20 and descent 0.
	      fm.ascent = centerY - drHeight / 2;
	      fm.top = fm.ascent;
	      fm.bottom = centerY + drHeight / 2;
	      fm.descent = fm.bottom;
	    }
	    // The width used is bounds.right, so the drawable's bounds must be set before layout.
	    return bounds.right;
	  }
}
