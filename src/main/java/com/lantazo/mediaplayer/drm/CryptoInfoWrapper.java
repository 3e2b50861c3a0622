package com.lantazo.mediaplayer.drm;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import com.google.android.exoplayer2.util.Util;

/**
 * Holds the encryption data of a sample and, on API level 16 and above, mirrors it into a
 * framework {@link MediaCodec.CryptoInfo}.
 */
public final class CryptoInfoWrapper {

  /**
   * The initialization vector for the current sample.
   */
  public byte[] iv;
  /**
   * The key for the current sample.
   */
  public byte[] key;
  /**
   * The encryption mode for the current sample.
   */
  public int mode;
  /**
   * The number of bytes of clear data in each sub-sample.
   */
  public int[] clearBytes;
  /**
   * The number of bytes of encrypted data in each sub-sample.
   */
  public int[] encryptedBytes;
  /**
   * Number of sub-samples in a sample.
   */
  public int subSampleCount;

  private final MediaCodec.CryptoInfo cryptoInfo;

  /**
   * Below API 16 there is no framework object and only the public fields are used.
   */
  public CryptoInfoWrapper() {
    cryptoInfo = Util.SDK_INT >= 16 ? createCryptoInfo() : null;
  }

  /**
   * Creates the frame-work crypto info.
   */
  @TargetApi(16)
  private MediaCodec.CryptoInfo createCryptoInfo() {
    return new MediaCodec.CryptoInfo();
  }

  /**
   * Copies the fields into the frame-work {@link MediaCodec.CryptoInfo}.
   */
  @TargetApi(16)
  private void applyToCryptoInfo() {
    // Valid only on API 16 and above. The caller guards this, because cryptoInfo is null below
    // that level.
    cryptoInfo.set(subSampleCount, clearBytes, encryptedBytes, key, iv, mode);
  }

  /**
   * @return The underlying {@link MediaCodec.CryptoInfo}, if running API level >= 16. Else
   * null.
   */
  @TargetApi(16)
  public MediaCodec.CryptoInfo getFrameworkCryptoInfoV16() {
    return cryptoInfo;
  }

  /**
   * Arrays are stored by reference, not copied. Changing them after this call also changes what
   * the framework object holds on API 16 and above. Call set again after any field is written
   * directly, or the framework object keeps the older values.
   */
  public void set(int subSampleCount, int[] clearBytes, int[] encryptedBytes, byte[] key,
                  byte[] iv, int mode) {
    this.subSampleCount = subSampleCount;
    this.clearBytes = clearBytes;
    this.encryptedBytes = encryptedBytes;
    this.key = key;
    this.iv = iv;
    this.mode = mode;
    if (Util.SDK_INT >= 16) {
      applyToCryptoInfo();
    }
  }

}
