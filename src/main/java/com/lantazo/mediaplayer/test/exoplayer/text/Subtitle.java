package com.lantazo.mediaplayer.test.exoplayer.text;

import java.util.List;

/**
 * A representation of a list of {@link Cue}s.
 */
public interface Subtitle {

  /**
   * Returns the current {@link Cue}s for the given time.
   *
   * @param timeUs The time for which to obtain the current cues.
   * @return The cues.
   */
  List<Cue> getCues(long timeUs);

  /**
   * Returns the event time for a specified index.
   *
   * @param index The index to query.
   * @return The event time.
   */
  long getEventTime(int index);

  /**
   * Returns the number of event times in the subtitle.
   *
   * @return The count.
   */
  int getEventTimeCount();

  /**
   * Returns the index of the next event time after a given time.
   *
   * @param timeUs The time to query.
   * @return The index.
   */
  int getNextEventTimeIndex(long timeUs);

}
