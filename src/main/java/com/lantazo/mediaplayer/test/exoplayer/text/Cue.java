package com.lantazo.mediaplayer.test.exoplayer.text;

import android.text.Layout.Alignment;

/**
 * A subtitle cue: its text and where and how large it is drawn within the cue box.
 */
public class Cue {

  /** A dimension (line, position or size) that is not set. */
  public static final float DIMEN_UNSET = Float.MIN_VALUE;

  /** The anchor is at the start of the text box. */
  public static final int ANCHOR_TYPE_START = 0;
  /** The anchor is in the middle of the text box. */
  public static final int ANCHOR_TYPE_MIDDLE = 1;
  /** The anchor is at the end of the text box. */
  public static final int ANCHOR_TYPE_END = 2;

  /** The line is a fraction of the box height. */
  public static final int LINE_TYPE_FRACTION = 0;
  /** The line is a number of lines (negative: counted up from the bottom). */
  public static final int LINE_TYPE_NUMBER = 1;

  public final CharSequence text;
  public final Alignment alignment;
  public final float lineFraction;
  public final int lineType;
  public final int lineAnchor;
  public final float position;
  public final int positionAnchor;
  public final float textSizeFraction;

  public Cue(CharSequence text, Alignment alignment, float lineFraction, int lineType,
      int lineAnchor, float position, int positionAnchor, float textSizeFraction) {
    this.text = text;
    this.alignment = alignment;
    this.lineFraction = lineFraction;
    this.lineType = lineType;
    this.lineAnchor = lineAnchor;
    this.position = position;
    this.positionAnchor = positionAnchor;
    this.textSizeFraction = textSizeFraction;
  }

}
