package com.lantazo.mediaplayer.test.exoplayer.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.exoplayer2.util.Util;

/**
 * Paints subtitle {@link Cue}s.
 */
final class SubtitlePainter {

  private final float spacingMultiplier;
  private final float spacingExtra;
  private final float strokeWidth;
  private final float shadowRadius;
  private final float shadowOffset;
  private final float cornerRadius;
  private final TextPaint textPaint;
  private final Paint backgroundPaint;

  public SubtitlePainter(Context context) {
    // Load styled attributes.
    int[] androidLineSpacingAttrs = new int[] {
        android.R.attr.lineSpacingExtra,
        android.R.attr.lineSpacingMultiplier
    };
    // Reads the theme's line spacing; the defaults are 0 px extra and a 1.0 multiplier.
    TypedArray a = context.obtainStyledAttributes(null, androidLineSpacingAttrs, 0, 0);
    spacingExtra = a.getDimensionPixelSize(0, 0);
    spacingMultiplier = a.getFloat(1, 1.0f);
    a.recycle();

    Resources resources = context.getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    // Converts 2 dp to px, e.g. at 480 dpi: 2 * 480 / 160 = 6 px.
    int twoDpInPx = Math.round((2 * displayMetrics.densityDpi) / 160f);
    strokeWidth = twoDpInPx; // Stroke width of 2 dp.
    shadowRadius = twoDpInPx; // Shadow radius of 2 dp.
    shadowOffset = twoDpInPx; // Shadow offset of 2 dp.
    cornerRadius  = twoDpInPx;

    // Initialize the paints.
    textPaint = new TextPaint();
    textPaint.setAntiAlias(true);
    textPaint.setSubpixelText(true);
    backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setStyle(Style.FILL);
  }

  // Build the cue text from local variables
  private CharSequence text;
  private Alignment alignment;
  private float lineFraction;
  private int lineType;
  private int lineAnchor;
  private float position;
  private int positionAnchor;
  private float textSizeFraction;
  private boolean applyEmbeddedStyles;
  private int textColor;
  private int backgroundColor;
  private int windowColor;
  private int edgeColor;
  private int edgeType;
  private float textSize;
  private float bottomPaddingFraction;
  private int parentLeft;
  private int parentTop;
  private int parentRight;
  private int parentBottom;

  // Derived drawing variables.
  private StaticLayout layout;
  private int textLeft;
  private int textTop;
  private int textPadding;
  private final RectF lineBounds = new RectF();

  /**
   * Draws the provided {@link Cue} into a canvas with the specified styling.
   * <p>
   * A call to this method is able to use cached results of calculations made during the previous
   * call, and so an instance of this class is able to optimize repeated calls to this method in
   * which the same parameters are passed.
   *
   * @param cue The cue to draw.
   * @param applyEmbeddedStyles If set, styling embedded within the Cue will be applied.
   *     {@code style} will be used as the default style.
   * @param style The style to use when drawing the cue text.
   * @param textSize The text size to use when drawing the cue text, in pixels.
   * @param bottomPaddingFraction The bottom padding fraction to apply when {@code cue.line} is
   *     {@link Cue#DIMEN_UNSET}, as a fraction of the viewport height
   * @param canvas The canvas into which to draw.
   * @param cueBoxLeft The left position of the enclosing cue box.
   * @param cueBoxTop The top position of the enclosing cue box.
   * @param cueBoxRight The right position of the enclosing cue box.
   * @param cueBoxBottom The bottom position of the enclosing cue box.
   */
  public void draw(Cue cue, boolean applyEmbeddedStyles, CaptionStyle style, float textSize,
      float bottomPaddingFraction, Canvas canvas, int cueBoxLeft, int cueBoxTop, int cueBoxRight,
      int cueBoxBottom) {
    CharSequence cueText = cue.text;
    if (TextUtils.isEmpty(cueText)) {
      // Nothing to draw.
      return;
    }

    if (!applyEmbeddedStyles) {
      // Spans are dropped before the cache comparison too, so the cached text matches what was
      // laid out.
      cueText = cueText.toString(); // Equivalent to erasing all spans.
    }

    // Every input that affects layout or colour must be compared here and stored below. If one is
    // left out, a stale layout gets reused.
    if (areCharSequencesEqual(this.text, cueText)
        && Util.areEqual(this.alignment, cue.alignment)
        && this.lineFraction == cue.lineFraction
        && this.lineType == cue.lineType
        && Util.areEqual(this.lineAnchor, cue.lineAnchor)
        && this.position == cue.position
        && Util.areEqual(this.positionAnchor, cue.positionAnchor)
        && this.textSizeFraction == cue.textSizeFraction
        && this.applyEmbeddedStyles == applyEmbeddedStyles
        && this.textColor == style.textColor
        && this.backgroundColor == style.backgroundColor
        && this.windowColor == style.windowColor
        && this.edgeType == style.edgeType
        && this.edgeColor == style.edgeColor
        && Util.areEqual(this.textPaint.getTypeface(), style.typeface)
        && this.textSize == textSize
        && this.bottomPaddingFraction == bottomPaddingFraction
        && this.parentLeft == cueBoxLeft
        && this.parentTop == cueBoxTop
        && this.parentRight == cueBoxRight
        && this.parentBottom == cueBoxBottom) {
      // We can use the cached layout.
      drawLayout(canvas);
      return;
    }

    this.text = cueText;
    this.alignment = cue.alignment;
    this.lineFraction = cue.lineFraction;
    this.lineType = cue.lineType;
    this.lineAnchor = cue.lineAnchor;
    this.position = cue.position;
    this.positionAnchor = cue.positionAnchor;
    this.textSizeFraction = cue.textSizeFraction;
    this.applyEmbeddedStyles = applyEmbeddedStyles;
    this.textColor = style.textColor;
    this.backgroundColor = style.backgroundColor;
    this.windowColor = style.windowColor;
    this.edgeType = style.edgeType;
    this.edgeColor = style.edgeColor;
    this.textPaint.setTypeface(style.typeface);
    this.textSize = textSize;
    this.bottomPaddingFraction = bottomPaddingFraction;
    this.parentLeft = cueBoxLeft;
    this.parentTop = cueBoxTop;
    this.parentRight = cueBoxRight;
    this.parentBottom = cueBoxBottom;

    int parentWidth = parentRight - parentLeft;
    int parentHeight = parentBottom - parentTop;

    textPaint.setTextSize(textSize);
    // Adds padding of 1/8 of the text size.
    int textPaddingX = (int) (textSize * 0.125f + 0.5f);
    int availableWidth = parentWidth - textPaddingX * 2;

    if (textSizeFraction != Cue.DIMEN_UNSET) {
      // Example: a 300 px box with 40 px text leaves 290 px; a fraction of 0.5 then gives 145 px.
      availableWidth = (int) (availableWidth * textSizeFraction);
    }
    if (availableWidth <= 0) {
      // Text can't fit in cue box.
      layout = null;
      return;
    }

    Alignment textAlignment = alignment == null ? Alignment.ALIGN_CENTER : alignment;
    // This first layout only measures height and the widest line. It is rebuilt below at the final
    // width.
    layout = new StaticLayout(cueText, textPaint, availableWidth, textAlignment,
        spacingMultiplier, spacingExtra, true);

    int textHeight = layout.getHeight();
    int textWidth = 0;
    int textLineCount = layout.getLineCount();
    for (int i = 0; i < textLineCount; i++) {
      textWidth = Math.max((int) Math.ceil(layout.getLineWidth(i)), textWidth);
    }
    // Add padding.
    textWidth += textPaddingX * 2;

    int textLeft;
    int textRight;
    if (position != Cue.DIMEN_UNSET) {
      // position is a fraction of the box width. Example: width 1000, left 0, position 0.5 gives
      // anchor 500; a middle anchor with a 200 px text width gives left 400.
      int anchorPosition = Math.round(parentWidth * position) + parentLeft;
      textLeft = positionAnchor == Cue.ANCHOR_TYPE_END ? (anchorPosition - textWidth)
          : positionAnchor == Cue.ANCHOR_TYPE_MIDDLE ? ((anchorPosition * 2 - textWidth) / 2)
          : anchorPosition;
      textLeft = Math.max(textLeft, parentLeft);
      // Clamping to the box can shrink the width, which is recomputed below.
      textRight = Math.min(textLeft + textWidth, parentRight);
    } else {
      textLeft = (parentWidth - textWidth) / 2 + parentLeft;
      textRight = textLeft + textWidth;
    }

    textWidth = textRight - textLeft;

    int textTop;
    if (lineFraction != Cue.DIMEN_UNSET) {
      // Derive the top-left corner of the text box from the line number.
      int anchorPosition;
      // Fraction lines scale with the box height. Number lines are multiples of the first line's
      // height, and negative values count up from the bottom. Example: -1 with a 50 px first line
      // gives 50 px above the bottom.
      if (lineType == Cue.LINE_TYPE_FRACTION) {
        anchorPosition = Math.round(parentHeight * lineFraction) + parentTop;
      } else {
        // Line type is Cue.LINE_TYPE_NUMBER.
        int firstLineHeight = layout.getLineBottom(0) - layout.getLineTop(0);
        if (lineFraction >= 0) {
          anchorPosition = Math.round(lineFraction * firstLineHeight) + parentTop;
        } else {
          anchorPosition = Math.round(lineFraction * firstLineHeight) + parentBottom;
        }
      }
      textTop = lineAnchor == Cue.ANCHOR_TYPE_END ? (anchorPosition - textHeight)
          : lineAnchor == Cue.ANCHOR_TYPE_MIDDLE ? ((anchorPosition * 2 - textHeight) / 2)
          : anchorPosition;
      // Bottom overflow is checked first, so text taller than the box ends aligned to the bottom.
      if (textTop + textHeight > parentBottom) {
        textTop = parentBottom - textHeight;
      } else if (textTop < parentTop) {
        textTop = parentTop;
      }
    } else {
      // Derive the top-left corner of the text box from the bottomPaddingFraction.
      textTop = parentBottom - textHeight - (int) (parentHeight * bottomPaddingFraction);
    }

    // Laid out again at the clamped width so the alignment applies within the visible width.
    layout = new StaticLayout(cueText, textPaint, textWidth, textAlignment,
        spacingMultiplier, spacingExtra, true);
    this.textLeft = textLeft;
    this.textTop = textTop;
    this.textPadding = textPaddingX;
    drawLayout(canvas);
  }

  private void drawLayout(Canvas canvas) {
    StaticLayout layout = this.layout;
    if (layout == null) {
      // Nothing to draw.
      return;
    }

    int saveCount = canvas.save();
    // Translating lets the layout draw from its own origin. restoreToCount undoes the translation.
    canvas.translate(textLeft, textTop);

    // Draw the whole background first, so it's underneath all lines.
    if (Color.alpha(windowColor) > 0) {
      backgroundPaint.setColor(windowColor);
      // The window background covers the whole block, widened by the padding on each side.
      canvas.drawRect(-textPadding, 0, layout.getWidth() + textPadding, layout.getHeight(),
          backgroundPaint);
    }

    // Render a per-line background and then the text for each line.
    if (Color.alpha(backgroundColor) > 0) {
      backgroundPaint.setColor(backgroundColor);
      // Each line's background starts where the previous one ended, so no gaps appear between the
      // rounded rects.
      float previousBottom = layout.getLineTop(0);
      int lineCount = layout.getLineCount();
      for (int i = 0; i < lineCount; i++) {
        lineBounds.left = layout.getLineLeft(i) - textPadding;
        lineBounds.right = layout.getLineRight(i) + textPadding;
        lineBounds.top = previousBottom;
        lineBounds.bottom = layout.getLineBottom(i);
        previousBottom = lineBounds.bottom;
        canvas.drawRoundRect(lineBounds, cornerRadius, cornerRadius, backgroundPaint);
      }
    }

    // Render the text.
    if (edgeType == CaptionStyle.EDGE_TYPE_OUTLINE) {
      textPaint.setStrokeJoin(Join.ROUND);
      textPaint.setStrokeWidth(strokeWidth);
      textPaint.setColor(edgeColor);
      textPaint.setStyle(Style.FILL_AND_STROKE);
      layout.draw(canvas);
    } else if (edgeType == CaptionStyle.EDGE_TYPE_DROP_SHADOW) {
      textPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, edgeColor);
    } else if (edgeType == CaptionStyle.EDGE_TYPE_RAISED
        || edgeType == CaptionStyle.EDGE_TYPE_DEPRESSED) {
      // Raised puts white up-left and the edge colour down-right; depressed swaps them. The second
      // shadow applies to the final pass.
      boolean raised = edgeType == CaptionStyle.EDGE_TYPE_RAISED;
      int colorUp = raised ? Color.WHITE : edgeColor;
      int colorDown = raised ? edgeColor : Color.WHITE;
      float offset = shadowRadius / 2f;
      textPaint.setColor(textColor);
      textPaint.setStyle(Style.FILL);
      textPaint.setShadowLayer(shadowRadius, -offset, -offset, colorUp);
      layout.draw(canvas);
      textPaint.setShadowLayer(shadowRadius, offset, offset, colorDown);
    }

    textPaint.setColor(textColor);
    textPaint.setStyle(Style.FILL);
    layout.draw(canvas);
    // The shadow is cleared so it does not carry into the next draw; the fill style was already
    // restored above.
    textPaint.setShadowLayer(0, 0, 0, 0);

    canvas.restoreToCount(saveCount);
  }

  /**
   * Compares two character sequences for equality. This method considers two null references to be
   * equal, and two references to the same character sequence are equal.
   *
   * @param first A character sequence.
   * @param second Another character sequence.
   * @return true if the two character sequences are equal or both are null, otherwise false.
   */
  private static boolean areCharSequencesEqual(CharSequence first, CharSequence second) {
    // equals decides for non-identical objects, so Strings compare by content.
    return first == second || (first != null && first.equals(second));
  }

}
