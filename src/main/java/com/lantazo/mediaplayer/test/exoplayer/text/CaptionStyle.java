package com.lantazo.mediaplayer.test.exoplayer.text;

import android.graphics.Typeface;

/**
 * The colours, edge and typeface with which subtitle cues are drawn.
 */
public final class CaptionStyle {

  /** No edge. */
  public static final int EDGE_TYPE_NONE = 0;
  /** An outline of the edge colour around the text. */
  public static final int EDGE_TYPE_OUTLINE = 1;
  /** A drop shadow of the edge colour. */
  public static final int EDGE_TYPE_DROP_SHADOW = 2;
  /** Raised text. */
  public static final int EDGE_TYPE_RAISED = 3;
  /** Depressed text. */
  public static final int EDGE_TYPE_DEPRESSED = 4;

  public final int textColor;
  public final int backgroundColor;
  public final int windowColor;
  public final int edgeType;
  public final int edgeColor;
  public final Typeface typeface;

  public CaptionStyle(int textColor, int backgroundColor, int windowColor, int edgeType,
      int edgeColor, Typeface typeface) {
    this.textColor = textColor;
    this.backgroundColor = backgroundColor;
    this.windowColor = windowColor;
    this.edgeType = edgeType;
    this.edgeColor = edgeColor;
    this.typeface = typeface;
  }

}
