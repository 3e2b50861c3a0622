/*
 * Records a video with the camera app and keeps a copy of it. The capture starts only on a fresh
 * launch. onActivityResult accepts a successful reply that carries a content Uri, and
 * copyToRecorderFolder copies that content into a new .mp4 in the recorder directory. The activity
 * finishes with the file's absolute path, or with RESULT_CANCELED whenever the capture or the copy
 * fails.
 */
package com.lantazo.ring.Recorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a video with the device's camera app and returns it as a file in the app's video
 * recorder folder: RESULT_OK with the path in extra "VIDEO_RECORDER_FILE", or RESULT_CANCELED.
 */
public class RingVideoRecorderActivity extends Activity {

    public static final String VIDEO_RECORDER_FILE = "VIDEO_RECORDER_FILE";
    private static final String TAG = "RingVideoRecorderActivity";
    private static final int REQUEST_VIDEO_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity has saved state, so it waits for the capture already pending
        // instead of opening a second one.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
            } catch (ActivityNotFoundException e) {
                ShareHelper.printStackTrace(TAG, e);
                // With no app able to handle the capture intent, the caller still gets a cancelled
                // result and the screen closes.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO_CAPTURE) {
            return;
        }
        String path = null;
        // A cancelled capture or a reply without a Uri leaves path null, which leads to the cancel
        // branch below.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = copyToRecorderFolder(data.getData());
        }
        if (path != null) {
            Intent result = new Intent();
            result.putExtra(VIDEO_RECORDER_FILE, path);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String copyToRecorderFolder(Uri video) {
        // The name comes from the clock in milliseconds: at 1234567 ms the file is
        // VID_1234567.mp4.
        File out = new File(SettingsState.getVideoRecorderDirectory(), "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            InputStream in = getContentResolver().openInputStream(video);
            if (in == null) {
                return null;
            }
            OutputStream stream = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, and only the bytes actually read are
                // written, so the last short chunk is not padded.
                while ((read = in.read(buffer)) != -1) {
                    stream.write(buffer, 0, read);
                }
            } finally {
                in.close();
                stream.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // Any failure to open, read or write returns null, which onActivityResult turns into
            // RESULT_CANCELED.
            ShareHelper.printStackTrace(TAG, e);
            return null;
        }
    }
}
