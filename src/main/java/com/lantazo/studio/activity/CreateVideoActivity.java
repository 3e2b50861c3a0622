package com.lantazo.studio.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.studio.utilities.StudioUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.media.studio.listener.OnSongListUpdateListener;
import app.studio.listener.OnSongSelectedListener;
import app.studio.model.FrameDTO;
import app.studio.model.SongDTO;
import app.studio.ui.FrameAdapter;
import app.studio.ui.SongAdapter;
import app.studio.url.StudioUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Studio start screen. Shows the frames and songs kept in the database, refreshes both lists from
 * the sticker-market server, and records a video (as long as the chosen song, if one is chosen)
 * that then goes to ShareActivity for sharing.
 */
public class CreateVideoActivity extends LocalizedActivity implements OnSongSelectedListener {
    private static final String TAG = "CreateVideoActivity";
    private static final int REQUEST_RECORD_VIDEO = 1201;

    private RecyclerView frameList, songList;
    private ArrayList<SongDTO> songs = new ArrayList<>();
    private int selectedSong = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        frameList = new RecyclerView(this);
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        root.addView(frameList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        songList = new RecyclerView(this);
        songList.setLayoutManager(new LinearLayoutManager(this));
        root.addView(songList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button recordButton = new Button(this);
        recordButton.setText(R.string.next);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordVideo();
            }
        });
        root.addView(recordButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        showFrames();
        showSongs();
        loadLists();
    }

    private void loadLists() {
        try {
            new StudioUtils.FrameListLoadTask(StudioUrls.getFrameListUrl(), new OnSongListUpdateListener() {
                @Override
                public void onUpdate(boolean updated) {
                    showFrames();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new StudioUtils.AudioListLoadTask(StudioUrls.getAudioListUrl(), new OnSongListUpdateListener() {
                @Override
                public void onUpdate(boolean updated) {
                    showSongs();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // The list urls need the signed-in user's profile; without it the stored lists stay.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    private void showFrames() {
        if (isFinishing()) {
            return;
        }
        ArrayList<FrameDTO> frames = new FriendsDatabaseFacade(this).getFrameList();
        frameList.setAdapter(new FrameAdapter(this, frames));
    }

    private void showSongs() {
        if (isFinishing()) {
            return;
        }
        songs = new FriendsDatabaseFacade(this).getSongList();
        if (songs == null) {
            songs = new ArrayList<>();
        }
        if (selectedSong >= songs.size()) {
            selectedSong = -1;
        }
        songList.setAdapter(new SongAdapter(songs, selectedSong, this, this));
    }

    @Override
    public void onSelectedItem(int position) {
        selectedSong = position;
    }

    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (selectedSong >= 0 && selectedSong < songs.size() && songs.get(selectedSong).getSongDuration() > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, songs.get(selectedSong).getSongDuration());
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_RECORD_VIDEO);
        } else {
            Toast.makeText(this, getString(R.string.no_sharable_app), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = copyToStudioFolder(data.getData());
            if (path != null) {
                // ShareActivity finds the video to upload in the media store, by this path.
                MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
                Intent share = new Intent(this, ShareActivity.class);
                share.putExtra(ShareActivity.videoPathExtraKey, path);
                share.putExtra(ShareActivity.isImageShareExtraKey, false);
                startActivity(share);
            }
        }
    }

    /** Copies the recorded video into the studio media folder and returns the copy's path. */
    private String copyToStudioFolder(Uri uri) {
        File file = new File(StudioUtils.getMP3DirPath(), "studio_" + System.currentTimeMillis() + ".mp4");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
            return null;
        }
    }
}
