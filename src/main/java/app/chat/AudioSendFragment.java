/*
 * Hosts the audio recording panel: a press-and-hold record button, a time label, a progress bar
 * and a close icon. After inflating its layout, it builds an AudioRecorder over these views and
 * turns touch events on the button into starting and stopping a recording. A finished recording
 * comes back through recorderListener, which wraps the path and duration in a StickerItem and
 * forwards it to the ActionListener given by setBundleData. When its view is destroyed, it cancels
 * the recorder's timer and tells the hosting chat screen or comment panel to drop the fragment.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.photolab.CustomViews.CommentBottomPanel;
import com.lantazo.ringagent.R;

import app.chat.listener.AudioChangeListener;
import app.chat.listener.StickerItem;
import app.chat.listener.ActivityListenerRegistry.ActionListener;

public class AudioSendFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {
    private Button recordButton;
    private TextView audioTimeText;
    private ProgressBar progressBar;
    private ImageView crossButton;
    /**
     * Supplied through setBundleData. onClick uses it without a null check, so it must be set
     * before the close icon can be tapped; recorderListener does check it for null.
     */
    private ActionListener callback;
    private AudioRecorder audioRecorder;

    private void initViews(View v) {
        audioTimeText = (TextView) v.findViewById(R.id.txtVwaudioRecordTimeID);
        recordButton = (Button) v.findViewById(R.id.btnRecordID);
        progressBar = (ProgressBar) v.findViewById(com.facebook.ads.R.id.progressBar);
        crossButton = (ImageView) v.findViewById(R.id.crossBtn);
        recordButton.setOnTouchListener(this);
        progressBar.setProgress(0);
        crossButton.setOnClickListener(this);
        // Needs activity to be set already, which onAttach does before onCreateView runs. The
        // false argument selects the .mp3 file extension.
        audioRecorder = new AudioRecorder(activity, audioTimeText, progressBar, recorderListener, false);
    }

    /**
     * Set by whichever onAttach overload the framework calls. AudioRecorder uses it for the UI
     * thread and string resources, and onDestroyView uses it to pick the host to notify.
     */
    private android.app.Activity activity;

    public void setBundleData(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.crossBtn) {
            // close the audio panel
            callback.onClickMultimedia(1036, 1036);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_audio_send_view, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the recorder's timer before the views go away, so no later tick updates them.
        releaseAudioRecorder();
        // The host is checked in this order: single-friend chat, then group chat, then a comment
        // panel acting as the callback. Any other host is not notified.
        if (activity instanceof SingleFriendChatActivity) {
            ((SingleFriendChatActivity) activity).destroyAudioFragment();
        } else if (activity instanceof GroupChatActivity) {
            ((GroupChatActivity) activity).destroyAudioFragment();
        } else if (callback instanceof CommentBottomPanel) {
            ((CommentBottomPanel) callback).destroyAudioFragment();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // Each press starts a new file through initMediaForComments; a release, a cancel or a
            // second finger ends the recording.
            case MotionEvent.ACTION_DOWN:
                if (audioRecorder != null) {
                    audioRecorder.initMediaForComments();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case 261: // second pointer down
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                }
                break;
        }
        // Returning false does not consume the event, so the button's own touch handling still
        // runs.
        return false;
    }

    public void releaseAudioRecorder() {
        if (audioRecorder != null) {
            audioRecorder.onDestroyAudioRelease();
        }
    }

    /**
     * AudioRecorder calls this on the UI thread, and only for clips longer than 2 seconds. The
     * result is dropped without notice if no callback has been set.
     */
    AudioChangeListener recorderListener = new AudioChangeListener() {
        @Override
        public void onChangeAudio(String path, long timeDiff) {
            StickerItem item = new StickerItem();
            item.setTimeDiff(timeDiff);
            item.setFilePath(path);
            if (callback != null) {
                // recorded audio message
                callback.onClickMultimedia(1003, item);
            }
        }
    };
}
