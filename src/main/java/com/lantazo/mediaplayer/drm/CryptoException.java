package com.lantazo.mediaplayer.drm;

public final class CryptoException extends Exception {

  /**
   * Creates a CryptoException with a detailed message.
   *
   * @param message A detailed description of the error.
   */
  public CryptoException(String message) {
    super(message);
  }

  public CryptoException(Throwable cause) {
    super(cause);
  }

  /**
   * Package-private constructor; the flag is ignored.
   *
   * @param originalException The origin of the throw.
   * @param deviceCrashed     Not used.
   */
  CryptoException(Throwable originalException, boolean deviceCrashed) {
    // The flag is dropped, so callers cannot tell this constructor apart from the one-argument
    // cause constructor.
    super(originalException);
  }

}
