/*
 * Chooses a chat or notification sound from an integer sound id, based on the device ringer mode.
 * playChatSound plays a bundled raw clip at once through a MediaPlayer, while
 * playNotificationSound only attaches a sound URI to a notification builder, which the caller
 * shows later. Both read the ringer mode first and add no sound when it is silent or vibrate; if
 * that lookup throws, they carry on as in normal mode.
 */
package app.notify.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

public class NotificationSoundPlayer {


    /**
     * soundId 1 picks the incoming clip, 2 picks the outgoing clip, and any other value falls back
     * to the generic chat notification clip.
     */
    public static void playChatSound(Context context, int soundId) {
        boolean isSilentMode = false;

        // A failed ringer-mode lookup is swallowed, which leaves isSilentMode false, so the sound
        // still plays.
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    isSilentMode = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    isSilentMode = false;
                    break;
            }
        } catch (Exception e) {

        }
        // mPlayer stays null in silent or vibrate mode, which skips the playback block below;
        // MediaPlayer.create also returns null when the resource cannot be prepared.
        MediaPlayer mPlayer = null;
        if (!isSilentMode) {
            switch (soundId) {
                case 1://incoming
                    mPlayer = MediaPlayer.create(context, R.raw.receiver_low);
                    break;
                case 2://outgoing
                    mPlayer = MediaPlayer.create(context, R.raw.sender_low);
                    break;
                default:
                    mPlayer = MediaPlayer.create(context, R.raw.chat_notification);
                    break;

            }
        }


        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.release();
            }
            // Releasing in the completion callback frees the player once the clip ends, because
            // this method keeps no reference to it after returning.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mPlayer.start();
        }
    }

    /**
     * Ids 3 and 4 set package resource URIs on the notification stream, while 5 and every other id
     * use the system default notification sound on the ring stream. In silent or vibrate mode the
     * builder is left without a sound.
     */
    public static void playNotificationSound(Context context, int soundId, NotificationCompat.Builder mBuilder) {
        boolean isSilentMode = false;

        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    isSilentMode = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    isSilentMode = false;
                    break;
            }
        } catch (Exception e) {

        }

        if (!isSilentMode) {
            switch (soundId) {
                case 3:
                    mBuilder.setSound(Uri.parse("android.resource://" + App.getContext().getPackageName() + "/2131820544"), AudioManager.STREAM_NOTIFICATION);
                    break;
                case 4:
                    mBuilder.setSound(Uri.parse("android.resource://" + App.getContext().getPackageName() + "/2131820545"), AudioManager.STREAM_NOTIFICATION);
                    break;
                case 5:
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_RING);
                    break;
                default:
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_RING);
                    break;

            }
        }
    }
}
