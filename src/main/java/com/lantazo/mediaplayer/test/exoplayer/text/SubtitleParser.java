package com.lantazo.mediaplayer.test.exoplayer.text;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses {@link Subtitle}s from sample data.
 */
public interface SubtitleParser {

  /** Returns whether the parser supports the given type. */
  boolean canParse(String mimeType);

  /**
   * Parses a {@link Subtitle}.
   *
   * @param inputStream The input stream from which to read the sample data.
   * @return The parsed {@link Subtitle}.
   * @throws IOException If a problem occurs reading from the stream.
   */
  Subtitle parse(InputStream inputStream) throws IOException;

}
