/*
 * Drives playback of audio chat messages through one player and a set of flags held in static
 * PlaybackState fields that every row shares. A play click stops whatever is playing, records the
 * row's adapter position and starts AudioPlayTask. That task resolves the file path off the main
 * thread, then builds and prepares a new MediaPlayer. Its callback starts playback and polls every
 * 500 ms, asking the adapter to refresh. Each refresh rebinds rows through UpdateSeekBar, which
 * reads the shared state to draw the buttons, seek bar and remaining time.
 */
package com.lantazo.messenger.common.chatitem;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.common.PlaybackState;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.chat.database.ChatDatabase;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;
import app.friends.UserHelper;

import java.util.ArrayList;

public abstract class AudioMessageViewCreator extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {
    protected int backgroundDrawable2 = 0;
    /**
     * Text drawn in gray in the time label once UpdateSeekBar has reset this row's playback.
     */
    protected String emptyText = "";
    String messageText = "";
    /**
     * Runs the 500 ms poll started in startPlayAndUpdate; the poll reschedules itself through this
     * field.
     */
    Handler playbackHandler;
    /**
     * These visibility values start as View.GONE and are only read and written through the
     * accessors below.
     */
    int audioBtnHolderVisibility = View.GONE;
    int pauseBtnVisibility = View.GONE;
    int seekBarVisibility = View.GONE;
    int playBtnVisibility = View.GONE;

    int normalMessageVisibility = View.GONE;

    public static String TAG = "AudioMessageViewCreator";
    /**
     * Static, so every row shares it; stopMediaPlayerIfBeingPlayed deletes whatever message it
     * holds, and deleteAudioMessage clears it.
     */
    public static ChatMessageDTO currentMessage = null;

    public AudioMessageViewCreator() {
    }

    @Override
    public int getMBackGrouondDrawable() {
        return backgroundDrawable2;
    }

    @Override
    public void setMBackGrouondDrawable(int mBackGrouondDrawable) {
        this.backgroundDrawable2 = mBackGrouondDrawable;
    }

    public String getmMessageText() {
        return messageText;
    }

    public void setmMessageText(String mMessageText) {
        this.messageText = mMessageText;
    }

    public int getmVisln_audio_btn_holder() {
        return audioBtnHolderVisibility;
    }

    public void setmVisln_audio_btn_holder(int mVisln_audio_btn_holder) {
        this.audioBtnHolderVisibility = mVisln_audio_btn_holder;
    }

    public int getmVimAudioPauseBtn() {
        return pauseBtnVisibility;
    }

    public void setmVimAudioPauseBtn(int mVimAudioPauseBtn) {
        this.pauseBtnVisibility = mVimAudioPauseBtn;
    }

    public int getmVismAdioSeekbar() {
        return seekBarVisibility;
    }

    public void setmVismAdioSeekbar(int mVismAdioSeekbar) {
        this.seekBarVisibility = mVismAdioSeekbar;
    }

    public int getmVismAudioPlayBtn() {
        return playBtnVisibility;
    }

    public void setmVismAudioPlayBtn(int mVismAudioPlayBtn) {
        this.playBtnVisibility = mVismAudioPlayBtn;
    }

    public int getmVisln_normal_msz() {
        return normalMessageVisibility;
    }

    public void setmVisln_normal_msz(int mVisln_normal_msz) {
        this.normalMessageVisibility = mVisln_normal_msz;
    }

    /**
     * Does nothing for a null message or one without a packet id. Otherwise it removes the chat
     * row from the database by packet id and friend id, deletes the media file named in the
     * message body, and clears currentMessage.
     */
    static void deleteAudioMessage(ChatMessageDTO message, long userId) {
        if (message != null && message.getPacketID() != null) {
            ChatDatabase.getChatSmsDatabaseInstance().deleteFriendChat(message.getPacketID(), ChatUtils.getFriendIdFromMessage(message), userId, TAG);
            MessageViewFactory.deleteFileFromSDCardAndGalley(App.getContext(), message.getMessage());
            currentMessage = null;
        }
    }

    public static boolean isMPBeingPlayed() {
        // False when no player exists yet, or after the player was released and nulled.
        boolean isMpBeingPlayes = PlaybackState.mediaPlayer != null && PlaybackState.mediaPlayer.isPlaying();
        return isMpBeingPlayes;
    }

    /**
     * Releases and nulls the shared player after stopping it, so the next play builds a fresh one
     * in AudioPlayTask.
     */
    public static void stopMediaPlayerAtOnDestroy(long userId) {
        stopMediaPlayerIfBeingPlayed(userId);
        if (PlaybackState.mediaPlayer != null) {
            PlaybackState.mediaPlayer.release();
            PlaybackState.mediaPlayer = null;
        }
    }

    /**
     * Unlike stopMediaPlayer, this requests no adapter refresh, and it deletes currentMessage
     * after stopping.
     */
    public static void stopMediaPlayerIfBeingPlayed(long userId) {
        if (isMPBeingPlayed()) {
            PlaybackState.isMuted = false;
            PlaybackState.isPlaying = false;
            PlaybackState.isPaused = false;
            PlaybackState.mediaPlayer.stop();
            deleteAudioMessage(currentMessage, userId);
        }
    }

    /**
     * Only the row whose adapter position equals PlaybackState.playingPosition shows live
     * progress; every other row shows play and a zero seek bar.
     */
    public void UpdateSeekBar(final MessageViewHolder holder) {
        if (PlaybackState.playingPosition == getPosition_on_adapter()) {
            if (isMPBeingPlayed()) {
                // audioPauseClicked sets isPlaying true after silencing the player, so true here
                // shows the play button and false shows pause.
                if (!PlaybackState.isPlaying) {
                    holder.playButtonRight.setVisibility(View.GONE);
                    holder.pauseButtonRight.setVisibility(View.VISIBLE);
                } else {
                    holder.playButtonRight.setVisibility(View.VISIBLE);
                    holder.pauseButtonRight.setVisibility(View.GONE);
                }
                // playingType holds the duration in whole seconds, capped at 30 by
                // startPlayAndUpdate. Example: with a total of 12 and a position of 4500 ms the
                // current second is 4, so the label reads "0:8" and progress is 4; the label is
                // not zero-padded.
                int total = (int) (PlaybackState.playingType);
                holder.audioSeekBar.setMax((int) (PlaybackState.playingType));
                int mCurrentPosition = PlaybackState.mediaPlayer.getCurrentPosition() / 1000;

                if ((total - mCurrentPosition) > 0) {
                    holder.audioTimeText.setText("0" + ":" + (total - mCurrentPosition));
                    holder.audioSeekBar.setProgress(mCurrentPosition);
                } else {
                    holder.audioTimeText.setText("0" + ":" + 0);
                }
            } else {
                holder.playButtonRight.setVisibility(View.VISIBLE);
                holder.pauseButtonRight.setVisibility(View.GONE);
            }
        } else {
            holder.playButtonRight.setVisibility(View.VISIBLE);
            holder.pauseButtonRight.setVisibility(View.GONE);
            holder.audioSeekBar.setProgress(0);
        }
        // This holds after a stop or a natural end for this row, when isMuted and isPlaying are
        // both false. It then clears the seek bar and label and releases the player. The single &
        // evaluates all three operands.
        if (!PlaybackState.isMuted & PlaybackState.playingPosition == getPosition_on_adapter() & !PlaybackState.isPlaying) {
            holder.audioSeekBar.setMax(0);
            holder.audioTimeText.setText("");
            holder.audioTimeText.append(MessageViewFactory.makeSpannableString(emptyText, R.color.gray));
            if (PlaybackState.mediaPlayer != null) {
                PlaybackState.mediaPlayer.release();
                PlaybackState.mediaPlayer = null;
            }
        }
    }

    /**
     * Only the row that is playing reacts. A timed message (timeout above zero) is silenced rather
     * than stopped, so the player keeps advancing; any other message is stopped outright.
     */
    public void audioPauseClicked(final int position) {
        if (PlaybackState.playingPosition == position) {
            if (getMessageDTO().getTimeout() > 0) {
                if (PlaybackState.mediaPlayer != null) {
                    PlaybackState.mediaPlayer.setVolume(0.0f, 0.0f);
                    PlaybackState.isPlaying = true;
                    getNotifyDataSetChangeLisenar().calNotifyDataSet();
                }
            } else {
                stopMediaPlayer();
            }
        }
    }

    public void audioPlayClicked(final int position) {

        final ChatMessageDTO message = getMessageDTO();
        // A message from someone else is only played when its download status is 2 or 7, and
        // status 9 starts nothing. The sender's own messages play directly.
        if (!UserHelper.getInstance(App.getContext()).isMySelf(message.getUserId())) {//Receiver
            if (message.getFile_down_status() == 9) {
                String playablePath = MessageViewFactory.getOnlyUrlFromMessage(message.getMessage());
                ArrayList<MediaDTO> mediaContents = new ArrayList<>();
                MediaDTO mediaContent = new MediaDTO(1);
                mediaContent.setStreamUrl(playablePath);
                mediaContent.setTitle(MessageViewFactory.getOnlyCaptionFromMessage(message.getMessage()));
                mediaContents.add(mediaContent);
            } else {
                if ((message.getFile_down_status() == 2) || (message.getFile_down_status() == 7)) {
                    if (message.getMessage() != null) {
                        if (PlaybackState.mediaPlayer != null) {
                            // Restores full volume in case audioPauseClicked silenced the player.
                            PlaybackState.mediaPlayer.setVolume(1.0f, 1.0f);
                        }
                        // Tapping play on the silenced timed row resumes it by clearing isPlaying
                        // and refreshing, without restarting the file.
                        if ((PlaybackState.playingPosition == position) & (getMessageDTO().getTimeout() > 0) & isMPBeingPlayed()) {
                            PlaybackState.isPlaying = false;
                            getNotifyDataSetChangeLisenar().calNotifyDataSet();
                        } else {
                            // When a player was just stopped, the new playback starts after a 100
                            // ms delay; otherwise it starts at once. playingPosition is set inside
                            // the runnable, so the old row keeps its state until then.
                            if (stopMediaPlayer()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        PlaybackState.playingPosition = position;
                                        playAudioFileWithPlayer(message, false);
                                    }
                                }, 100);
                            } else {
                                PlaybackState.playingPosition = position;
                                playAudioFileWithPlayer(message, false);
                            }
                        }
                    }
                }
            }
        } else {
            if (message.getMessage() != null) {
                if (stopMediaPlayer()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PlaybackState.playingPosition = position;
                            playAudioFileWithPlayer(message, false);
                        }
                    }, 100);

                } else {
                    PlaybackState.playingPosition = position;
                    playAudioFileWithPlayer(message, false);
                }
            }
        }

    }

    public void playAudioFileWithPlayer(final ChatMessageDTO message, boolean isLocal) {
        // isMuted acts as a busy guard. It is set here before the async load and cleared on stop,
        // on load failure and when the poll sees playback end, so a second tap during loading is
        // ignored.
        if (PlaybackState.isMuted) {
            return;
        }
        PlaybackState.isMuted = true;
        PlaybackState.isPlaying = false;
        final String playablePath = MessageViewFactory.getOnlyUrlFromMessage(message.getMessage());
        // Every call in this class passes isLocal false, so the path goes through
        // MessageViewFactory.playRecord in the background.
        new AudioPlayTask(playablePath, new PlayViewUpdateListener() {
            @Override
            public void playViewUpdate() {
                startPlayAndUpdate(PlaybackState.mediaPlayer);
            }
        }, isLocal).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // For a timed message from someone else, the first play records the server-synced time,
        // saves the message and schedules its removal after timeout seconds; a timeout of 10
        // schedules 10000 ms. Later plays skip this because getFirstLongPressed is no longer zero.
        if ((message.getTimeout() > 0) && !UserHelper.getInstance(App.getContext()).isMySelf(message.getUserId()) && (getMessageDTO().getFirstLongPressed() == 0)) {
            getMessageDTO().setFirstLongPressed(ChatManager.getInstance().getCurrentServerSyncedTime());
            getNotifyDataSetChangeLisenar().updateMessageInDb(getMessageDTO());
            getNotifyDataSetChangeLisenar().deleteTrack(message.getTimeout() * 1000, message);
        }
    }

    /**
     * Uses the shared player rather than the parameter; the listener passes that same object.
     */
    public void startPlayAndUpdate(MediaPlayer mediaPlayer) {
        PlaybackState.mediaPlayer.start();
        // Example: a 45000 ms file gives 45, which is capped to 30; a 12500 ms file gives 12.
        PlaybackState.playingType = PlaybackState.mediaPlayer.getDuration() / 1000;
        if (PlaybackState.playingType > 30) {
            PlaybackState.playingType = 30;
        }
        getNotifyDataSetChangeLisenar().calNotifyDataSet();
        playbackHandler = new Handler();
        // The poll refreshes every 500 ms while the player is playing. When playback ends it
        // resets the flags, stops the player and refreshes once more, so UpdateSeekBar releases
        // the player. The poll ends silently if the player was nulled in the meantime.
        playbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlaybackState.mediaPlayer != null) {
                    if (PlaybackState.mediaPlayer.isPlaying()) {
                        getNotifyDataSetChangeLisenar().calNotifyDataSet();
                        playbackHandler.postDelayed(this, 500);
                    } else {
                        PlaybackState.isMuted = false;
                        PlaybackState.isPlaying = false;
                        PlaybackState.isPaused = false;
                        PlaybackState.mediaPlayer.stop();
                        getNotifyDataSetChangeLisenar().calNotifyDataSet();
                    }
                }
            }
        }, 500);
    }

    /**
     * Returns true only if it actually stopped a playing player; audioPlayClicked uses this to
     * decide whether to delay the next start.
     */
    public boolean stopMediaPlayer() {
        if (isMPBeingPlayed()) {
            PlaybackState.isMuted = false;
            PlaybackState.isPlaying = false;
            PlaybackState.isPaused = false;
            PlaybackState.mediaPlayer.stop();
            getNotifyDataSetChangeLisenar().calNotifyDataSet();
            return true;
        }
        return false;
    }

    public interface PlayViewUpdateListener {
        void playViewUpdate();
    }

    /**
     * Resolves the path off the main thread; the player itself is created in onPostExecute on the
     * main thread.
     */
    private class AudioPlayTask extends AsyncTask<Void, Integer, Void> {
        String url;
        PlayViewUpdateListener listener;
        boolean isLocal = false;
        String playablePath;

        public AudioPlayTask(String url, PlayViewUpdateListener listener, boolean isLocal) {
            this.url = url;
            this.listener = listener;
            this.isLocal = isLocal;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (this.isLocal) {
                playablePath = url;
            } else {
                // An empty url leaves playablePath null.
                if (!url.isEmpty()) {
                    playablePath = MessageViewFactory.playRecord(url);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread and replaces the shared player with a new one. Any exception
            // from setDataSource or prepare releases the player and skips the listener.
            if (PlaybackState.mediaPlayer != null) {
                PlaybackState.mediaPlayer.release();
            }
            PlaybackState.mediaPlayer = new MediaPlayer();
            PlaybackState.isPaused = false;
            try {
                PlaybackState.mediaPlayer.setDataSource(playablePath);
                PlaybackState.mediaPlayer.prepare();
            } catch (Exception e) {
                PlaybackState.mediaPlayer.release();
                PlaybackState.mediaPlayer = null;
                PlaybackState.isMuted = false;
                PlaybackState.isPlaying = false;
                return;
            }
            // isPaused becomes true only after prepare succeeds, just before the listener starts
            // playback.
            PlaybackState.isPaused = true;
            if (listener != null) {
                listener.playViewUpdate();
            }
        }
    }
}
