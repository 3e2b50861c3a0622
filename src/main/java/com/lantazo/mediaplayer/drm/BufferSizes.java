package com.lantazo.mediaplayer.drm;

import com.google.android.exoplayer2.util.Util;

/**
 * Buffer size that depends on the device's API level.
 */
public final class BufferSizes {

  /**
   * Picked once at class load. Devices below API 23 get the smaller size.
   */
  public static final int DEFAULT_BUFFER_SIZE =
      Util.SDK_INT < 23 ? 1020 : 6396;

}
