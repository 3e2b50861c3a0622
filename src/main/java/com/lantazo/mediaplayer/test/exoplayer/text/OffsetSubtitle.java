package com.lantazo.mediaplayer.test.exoplayer.text;

import java.util.List;

/**
 * Shifts a subtitle's times by offsetUs: incoming query times are reduced by it, and reported
 * event times are increased. Example: offset 1,000,000 µs turns an event at 500,000 into
 * 1,500,000.
 */
final class OffsetSubtitle implements Subtitle {

  private final Subtitle subtitle;
  public final long anchorUs;
  private final long offsetUs;

  /**
   * @param subtitle The subtitle to offset.
   * @param canApplyTimestampOffset Whether {@code startTimeUs} is added to the offset.
   * @param startTimeUs The anchor time, added to the offset if {@code canApplyTimestampOffset}.
   * @param subsampleOffsetUs The subsample offset.
   */
  public OffsetSubtitle(Subtitle subtitle, boolean canApplyTimestampOffset, long startTimeUs,
      long subsampleOffsetUs) {
    this.subtitle = subtitle;
    // anchorUs is always startTimeUs, even when that value is not added to the offset.
    anchorUs = startTimeUs;
    offsetUs = (canApplyTimestampOffset ? startTimeUs : 0) + subsampleOffsetUs;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return subtitle.getCues(timeUs - offsetUs);
  }

  @Override
  public long getEventTime(int index) {
    return subtitle.getEventTime(index) + offsetUs;
  }

  @Override
  public int getEventTimeCount() {
    return subtitle.getEventTimeCount();
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    return subtitle.getNextEventTimeIndex(timeUs - offsetUs);
  }

}
