/*
 * Adapts a PlayerEngine to VideoController.MediaPlayerControl. A duration of -1 from the engine
 * disables position tracking: the position then falls back to the last recorded seek, and seeks go
 * to 0. Any positive duration set by the caller overrides the engine's.
 */
package com.lantazo.mediaplayer;

import com.lantazo.mediaplayer.drm.PlayerEngine;

public class PlayerEngineAdapter implements VideoController.MediaPlayerControl {

    private final PlayerEngine playerEngine;
    private long duration=0;
    private long lastSeekPosition=0;

    public  PlayerEngineAdapter(PlayerEngine playerEngine){
        this.playerEngine=playerEngine;
    }
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        return playerEngine.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // When the engine reports -1, the position comes from setLastSeekPosition instead of the
        // engine.
        return (int)(playerEngine.getDuration()==-1?lastSeekPosition:playerEngine.getCurrentPosition());
    }

    @Override
    public int getDuration() {
            // Example: stored duration 0 with engine 60000 gives 60000; a stored 90000 wins over
            // the engine.
            return (int) ((duration <=0 && playerEngine.getDuration() != -1 )?playerEngine.getDuration():duration);
    }

    public void setLastSeekPosition(long seekPosition) {
        this.lastSeekPosition = seekPosition;
    }

    @Override
    public boolean isPlayerReady() {
        // Ready only for playback states 3 and 4.
        return playerEngine!=null && playerEngine.getPlaybackState()>2 &&  playerEngine.getPlaybackState()<5;
    }

    @Override
    public boolean isPlaying() {
        if(playerEngine.getPlaybackState()==5){
            return false;
        }
        return playerEngine.getPlayWhenReady();
    }

    @Override
    public void pause() {
        playerEngine.setPlayWhenReady(false);
    }

    @Override
    public void seekTo(int i) {

        if(playerEngine.getDuration()==-1){
            i=0;
        }else {
            // Clamps into range: with duration 60000, -500 becomes 0 and 70000 becomes 60000.
            i = Math.min(Math.max(0, i), getDuration());
        }
        playerEngine.seekTo(i);
    }

    @Override
    public void start() {
        playerEngine.setPlayWhenReady(true);
    }

    public void setDuration(long duration) {
       this.duration=duration;
    }
}
