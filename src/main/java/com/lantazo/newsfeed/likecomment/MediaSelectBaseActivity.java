/*
 * Base activity for picking local audio or video files for a comment and showing them in a
 * three-column grid. getAudioList and getVideoList fill the shared mediaList on a background
 * thread, then switch to the UI thread to build the CommentSongListAdapter and attach it to
 * recyclerView, which a subclass must have assigned before either loader runs.
 * updateOnAlbumSelection later filters mediaList by album id and hands that subset to the adapter.
 * The activity passes itself to the adapter as its item-select listener.
 */
package com.lantazo.newsfeed.likecomment;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.adapters.CommentSongListAdapter;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.newsfeed.AudioAlbum;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class MediaSelectBaseActivity extends BaseToolbarActivity implements CommentSongListAdapter.ItemSelectListener {
    private String logTag = "RingFeedCommentsBaseActivity";
    /**
     * Stamped as the album name on every item made by convertMediaDtoToUploadingAudioDto, leading
     * space included.
     */
    protected String allAudiosLabel = " All Audios";
    protected RecyclerView recyclerView;
    protected CommentSongListAdapter mediaAdapter;
    /**
     * Replaced with a new empty insertion-ordered map on every load and passed to the adapter.
     */
    protected HashMap<String, UploadingAudioItem> uploadingAudioMap;
    protected GridLayoutManager gridLayoutManager;
    protected TextView albumTitleView;
    protected ArrayList<AudioAlbum> albumList;
    protected ArrayList<MediaDTO> mediaList;
    /**
     * Created lazily by either loader as a synchronized, insertion-ordered map, so it survives
     * later reloads.
     */
    protected Map<String, MediaDTO> mediaMap;
    protected int selectedAlbumIndex = 0;
    protected int pageNumber = 1;
    protected String filePath = "";
    /**
     * Only the first pageSize rows are queried: with 20 the video sort clause becomes "... DESC
     * LIMIT 0 , 20".
     */
    protected int pageSize = 20;
    /**
     * When true, the video query returns only rows whose DATA column equals filePath exactly.
     */
    protected boolean isFilterByPath;
    /**
     * Counts all matching videos before paging, so it can exceed the number of loaded items. It is
     * written from the worker thread.
     */
    protected int totalCount;
    public static String extraMediaType = "ext_aud_or_vid";

    /**
     * Turns a picked MediaDTO into an upload item. The stream URL fills both url and mainUrl. The
     * album name is always allAudiosLabel, whatever album the DTO belongs to.
     */
    protected UploadingAudioItem convertMediaDtoToUploadingAudioDto(MediaDTO mediaDTO) {
        UploadingAudioItem uploadingAudioItem = new UploadingAudioItem();
        uploadingAudioItem.setTitle(mediaDTO.getTitle());
        uploadingAudioItem.setAlbumName(allAudiosLabel);
        uploadingAudioItem.setUrl(mediaDTO.getStreamUrl());
        uploadingAudioItem.setMainUrl(mediaDTO.getStreamUrl());
        uploadingAudioItem.setArtist(mediaDTO.getArtist());
        uploadingAudioItem.setDuration(mediaDTO.getDuration());

        uploadingAudioItem.setThumbImageUrl(mediaDTO.getThumbImageUrl());
        uploadingAudioItem.setThumbImageHeight(mediaDTO.getThumbImageHeight());
        uploadingAudioItem.setThumbImageWidth(mediaDTO.getThumbImageWidth());

        return uploadingAudioItem;
    }

    /**
     * Each call resets the album list and upload map but reuses an existing mediaList instead of
     * clearing it.
     */
    protected void getAudioList() {
        uploadingAudioMap = new LinkedHashMap<>();
        albumList = new ArrayList<>();
        if (mediaMap == null) {
            mediaMap = Collections.synchronizedMap(new LinkedHashMap<String, MediaDTO>());
        }
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        // Each MediaHelper call sits in its own try, so a failed audio fetch still lets the album
        // fetch and adapter setup run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaHelper.getAllAudioList(MediaSelectBaseActivity.this, mediaList);
                } catch (Exception e) {
                    ShareHelper.errorLog(logTag, e.toString());
                }

                try {
                    MediaHelper.fetchAudioAlbumInfo(MediaSelectBaseActivity.this, albumList);
                } catch (Exception e) {
                    ShareHelper.errorLog(logTag, e.toString());
                }

                // The adapter and RecyclerView must be touched on the UI thread, so setup is
                // posted back there after the queries finish.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The adapter, the three-column grid and the animator are created only on
                        // the first load that finds mediaAdapter null.
                        if (mediaAdapter == null) {
                            mediaAdapter = new CommentSongListAdapter(MediaSelectBaseActivity.this, mediaList, uploadingAudioMap, MediaSelectBaseActivity.this);
                            gridLayoutManager = new GridLayoutManager(MediaSelectBaseActivity.this, 3);
                            recyclerView.setLayoutManager(gridLayoutManager);
                            recyclerView.setAdapter(mediaAdapter);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Loads videos only when storage permission is already granted. Otherwise it asks for read and
     * write access with request code 5, and the answer arrives in the activity's permission
     * callback.
     */
    protected void getVideoList() {
        if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(this)) {
        uploadingAudioMap = new LinkedHashMap<>();
        albumList = new ArrayList<>();
        if (mediaMap == null) {
            mediaMap = Collections.synchronizedMap(new LinkedHashMap<String, MediaDTO>());
        }
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri allSongsUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media._ID};
                final String orderBy = MediaStore.Video.Media.DATE_TAKEN;
                // This query form has no limit argument, so the LIMIT clause is added after the
                // ORDER BY text in sortOrder.
                final String limit = "LIMIT 0 , " + pageSize;
                final String sortOrder = orderBy + " DESC " + limit;
                String selection = null;
                String[] selectionArgs = null;
                if (isFilterByPath) {
                    selection = MediaStore.Video.Media.DATA + " = ?";
                    selectionArgs = new String[]{String.valueOf(filePath)};
                }

                // First query counts all matching videos, the second loads one sorted page
                Cursor videoCursorForCount = getApplicationContext().getContentResolver().query(allSongsUri, projection, selection, selectionArgs, null);
                // A null cursor leaves totalCount at its previous value.
                if (videoCursorForCount != null) {
                    totalCount = videoCursorForCount.getCount();
                    ShareHelper.debugLog(logTag, "totalCount == " + totalCount);
                    videoCursorForCount.close();
                }

                // The same variable is reused for the sorted, limited query that actually fills
                // the list.
                videoCursorForCount = getApplicationContext().getContentResolver().query(allSongsUri, projection, selection, selectionArgs, sortOrder);


                if (videoCursorForCount != null) {
                    try {
                        if (videoCursorForCount.moveToFirst()) {

                            do {
                                // Index 0 is DATA, the file path, because it comes first in the
                                // projection.
                                String videoPath = videoCursorForCount.getString(0);
                                int title = videoCursorForCount.getColumnIndex(MediaStore.Video.Media.TITLE);
                                int duration = videoCursorForCount.getColumnIndex(MediaStore.Video.Media.DURATION);
                                int artistIndex = videoCursorForCount.getColumnIndex(MediaStore.Video.Media.ARTIST);
                                String songTitle = videoCursorForCount.getString(title);
                                String artist = videoCursorForCount.getString(artistIndex);
                                long songDuration = videoCursorForCount.getLong(duration);
                                // Only paths ending in lowercase ".mp4" with a nonzero duration
                                // are kept. A file named clip.MP4, or one with duration 0, is
                                // skipped.
                                if (videoPath != null && videoPath.endsWith(".mp4")) {
                                    ShareHelper.debugLog(logTag, "songDuration:" + songDuration);
                                    if (songDuration != 0) {

                                        MediaDTO mediaDTO = new MediaDTO(2);

                                        mediaDTO.setIsLocal(true);
                                        mediaDTO.setStreamUrl(videoPath);

                                        mediaDTO.setThumbImageUrl(videoPath);
                                        mediaDTO.setThumbImageWidth(UploadingVideoDto.getVideoResolution(1, videoPath));
                                        mediaDTO.setThumbImageHeight(UploadingVideoDto.getVideoResolution(0, videoPath));

                                        mediaDTO.setAudioSize(UploadingVideoDto.getVideoSize(videoPath));

                                        mediaDTO.setTitle(songTitle);
                                        // The MediaStore row _ID is stored as the album id.
                                        // updateOnAlbumSelection later compares against this
                                        // value.
                                        mediaDTO.setAlbumId(String.valueOf(videoCursorForCount.getInt(videoCursorForCount.getColumnIndexOrThrow(MediaStore.Video.Media._ID))));
                                        mediaDTO.setArtist(artist);

                                        // Milliseconds are truncated to whole seconds: 90500
                                        // becomes 90.
                                        long seconds = TimeUnit.MILLISECONDS.toSeconds(songDuration);

                                        mediaDTO.setDuration(seconds);

                                        mediaList.add(mediaDTO);
                                    }

                                }
                            } while (videoCursorForCount.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShareHelper.errorLog("MediaHelper", e.toString());
                    } finally {
                        videoCursorForCount.close();
                    }
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mediaAdapter == null) {
                            mediaAdapter = new CommentSongListAdapter(MediaSelectBaseActivity.this, mediaList, uploadingAudioMap, MediaSelectBaseActivity.this);
                            gridLayoutManager = new GridLayoutManager(MediaSelectBaseActivity.this, 3);
                            recyclerView.setLayoutManager(gridLayoutManager);
                            recyclerView.setAdapter(mediaAdapter);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                        }
                    }
                });
            }
        }).start();

    } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
    }

    }

    /**
     * Builds a new filtered list, so mediaList keeps every item for later selections. Album id -1
     * selects everything. Otherwise ids are compared as strings: album 42 matches items whose
     * album id is "42".
     */
    protected void updateOnAlbumSelection(AudioAlbum album, int position) {
        albumTitleView.setText(" " + album.getAlbumTitle());
        selectedAlbumIndex = position;

        ArrayList<MediaDTO> albumWiseAllAudios = new ArrayList<>();
        if (album.getAlbumId() == -1) {
            albumWiseAllAudios.addAll(mediaList);
        } else {
            for (int i = 0; i < mediaList.size(); i++) {
                if (mediaList.get(i).getAlbumId().equals(String.valueOf(album.getAlbumId()))) {
                    albumWiseAllAudios.add(mediaList.get(i));
                }
            }
        }
        // The adapter is still null until the first load has posted its UI step. In that case only
        // the title and the selected index change.
        if(mediaAdapter != null) {
            mediaAdapter.setAdapterData(albumWiseAllAudios);
            mediaAdapter.notifyDataSetChanged();
        }
    }
}
