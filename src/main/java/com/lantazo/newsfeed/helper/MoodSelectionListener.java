/*
 * Callback that receives a selected MoodDTO.
 */
package com.lantazo.newsfeed.helper;

public interface MoodSelectionListener {
    public void onMoodSelected(MoodDTO moodDTO);
}
