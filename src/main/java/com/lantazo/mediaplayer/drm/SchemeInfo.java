package com.lantazo.mediaplayer.drm;

/**
 * Pairs a scheme name with a flag.
 */
public final class SchemeInfo {

  /**
   * The name of the scheme.
   */
  public final String scheme;

  /**
   * Indicates whether this instance is encrypted or not.
   */
  public final boolean isEncrypted;

  /**
   * Package-private, so only the drm package creates instances.
   */
  SchemeInfo(String scheme, boolean isEncrypted) {
    this.scheme = scheme;
    this.isEncrypted = isEncrypted;
  }

}
