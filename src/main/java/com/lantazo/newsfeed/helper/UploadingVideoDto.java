/*
 * Describes a video to upload, filled either from a MediaDTO or from the device's MediaStore video
 * table. The MediaStore path queries newest first up to a limit, optionally restricted to given
 * file paths. It keeps only .mp4 files, keyed by path, and for each reads file size, frame
 * resolution, duration, id and thumbnail dimensions. Static helpers measure thumbnails by decoding
 * the image, videos by grabbing a frame, and size by file length, and each reports 0 where its
 * source cannot be read.
 */
package com.lantazo.newsfeed.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.MediaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public class UploadingVideoDto extends UploadingMedia implements Comparable {
    private String thumbImageUrl = "";
    private String title = "";
    private String artist = "";
    private String albumId;
    private String albumName;
    /**
     * Seconds when filled from MediaStore, converted from milliseconds.
     */
    private long duration;
    private int videoId;
    /**
     * Whole mebibytes when filled by getVideoSize.
     */
    private int videoSize;
    private int thumbImageHeight;
    private int thumbImageWidth;
    private int videoHeight;
    private int videoWidth;
    private ArrayList<String> mediaTags;
    private boolean selected = false;

    public UploadingVideoDto() {
        super(2);
    }

    /**
     * Decodes the full image just to read its size. 0 selects the height and any other value the
     * width, and an undecodable file gives 0.
     */
    public static int getThumbResolution(int width0Height1, String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        if (b != null) {
            return width0Height1 == 0 ? b.getHeight() : b.getWidth();
        } else {
            return 0;
        }
    }

    /**
     * Copies stream, thumbnail, title, artist, duration and album data from a MediaDTO without
     * reading any file on the device.
     */
    public static UploadingVideoDto getUploadingVideoDtoFromMediaDto(MediaDTO dto) {
        UploadingVideoDto uploadingVideoDto = new UploadingVideoDto();
        uploadingVideoDto.sourceType = 2;
        uploadingVideoDto.mediaId = dto.getMediaId();

        // The prefixed stream URL fills both the main and the working URL.
        uploadingVideoDto.mainUrl = dto.getStreamUrlWithPrefix();
        uploadingVideoDto.url = dto.getStreamUrlWithPrefix();

        uploadingVideoDto.setThumbImageUrl(dto.getThumbImageUrlWithPrefix());
        uploadingVideoDto.setThumbImageWidth(dto.getThumbImageWidth());
        uploadingVideoDto.setThumbImageHeight(dto.getThumbImageHeight());

        uploadingVideoDto.setTitle(dto.getTitle());
        uploadingVideoDto.setArtist(dto.getArtist());
        uploadingVideoDto.setDuration(dto.getDuration());

        uploadingVideoDto.setAlbumId(dto.getAlbumId());
        uploadingVideoDto.setAlbumName(dto.getAlbumName());

        return uploadingVideoDto;
    }

    public static LinkedHashMap<String, UploadingVideoDto> getVideoDtosFromFilePathOrDirectory(int limit, ArrayList<String> uploadFilePath, boolean isEnteredOrSelectedFromAlbum, Context context) {
        LinkedHashMap<String, UploadingVideoDto> videoList = new LinkedHashMap<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] selectColumns = {
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media._ID};
        // The row limit rides on the sort clause, so at most limit rows come back, newest
        // DATE_TAKEN first; limit 20 gives "... DESC LIMIT 0 , 20".
        String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC LIMIT 0 , " + limit;

        ShareHelper.debugLog("UploadingVideoDto", "orderBy == " + orderBy);

        String selection = "";
        ArrayList<String> selectionArgs = new ArrayList<>();
        // When not coming from an album, each given path adds an equality test on the DATA column,
        // joined by OR, with the path as a bound argument; two paths give "_data =? OR _data =?".
        // From an album, or with an empty list, the selection stays empty.
        if (!isEnteredOrSelectedFromAlbum) {
            for (int i = 0, size = uploadFilePath.size(); i < size; i++) {
                if (i != 0) {
                    selection += (" OR ");
                }
                selection += MediaStore.Video.Media.DATA + " =?";
                selectionArgs.add(uploadFilePath.get(i));
            }
        }
        ShareHelper.errorLog("UploadingVideoDto", selection + " ");
        Cursor cursor = context.getContentResolver().query(uri, selectColumns, selection, selectionArgs.toArray(new String[0]), orderBy);

        ShareHelper.errorLog("UploadingVideoDto", (cursor != null ? cursor.getCount() : 0) + " etto gula data");

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        UploadingVideoDto u = new UploadingVideoDto();

                        // Column 0 is DATA, the file path, by the projection order; column 4, read
                        // below for the thumbnail, is _ID.
                        String filePath = cursor.getString(0);

                        int titleIndex = cursor.getColumnIndex(selectColumns[1]);
                        int durationIndex = cursor.getColumnIndex(selectColumns[2]);
                        int artistIndex = cursor.getColumnIndex(selectColumns[3]);
                        String title = cursor.getString(titleIndex);
                        String artistName = cursor.getString(artistIndex);
                        long duration = cursor.getLong(durationIndex);
                        // Only .mp4 paths are kept, and a path already in the map is skipped, so
                        // the LinkedHashMap holds each file once, in query order.
                        if (filePath.endsWith(".mp4")) {
                            if (!videoList.containsKey(filePath)) {
                                ShareHelper.debugLog("UploadingVideoDto", "Load from RealTime start " + System.currentTimeMillis());
                                u.setUrl(filePath);
                                u.setMainUrl(filePath);

                                // Size and resolution each open the file, and resolution decodes a
                                // frame twice, once for the height and once for the width.
                                u.setVideoSize(getVideoSize(filePath));
                                u.setVideoHieght(getVideoResolution(0, filePath));
                                u.setVideoWidth(getVideoResolution(1, filePath));

                                u.setTitle(title);
                                u.setArtist(artistName);
                                // MediaStore duration is in milliseconds and is truncated, so
                                // 90500 becomes 90 seconds.
                                u.setDuration(TimeUnit.MILLISECONDS.toSeconds(duration));

                                int videoID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                u.setVideoID(videoID);

                                // The thumbnail is looked up by the row's _ID; without one, the
                                // thumbnail URL stays empty and its dimensions stay 0.
                                String thumbPath = MediaHelper.getVideoThumbnailPath(context.getContentResolver(), cursor.getLong(4));
                                if (thumbPath != null) {
                                    u.setThumbImageUrl(thumbPath);
                                    int thumbHeight = getThumbResolution(0, thumbPath);
                                    int thumbWidth = getThumbResolution(1, thumbPath);
                                    u.setThumbImageHeight(thumbHeight);
                                    u.setThumbImageWidth(thumbWidth);
                                }
                                videoList.put(filePath, u);
                            }
                        }
                    } while (cursor.moveToNext());

                    // Closing here, and again in finally only if still open, closes the cursor on
                    // both normal and failing paths. An exception mid-loop is logged, and the
                    // videos gathered so far are returned.
                    cursor.close();
                }
            } catch (final Exception e) {
                ShareHelper.printStackTrace("UploadingVideoDto", e);
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return videoList;
    }

    /**
     * Grabs a frame and reads its size. 0 selects the height, otherwise the width. Any failure,
     * including a null frame, leaves both values at 0, and the retriever is released in every
     * case.
     */
    public static int getVideoResolution(int width0Height1, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap;
        int widthHeight[] = {0, 0};
        try {
            retriever.setDataSource(path);
            ShareHelper.debugLog("UploadingVideoDto", "path MEDIA META DATA " + path);
            bitmap = retriever.getFrameAtTime();
            int height = Integer.parseInt(bitmap.getHeight() + "");
            int width = Integer.parseInt(bitmap.getWidth() + "");
            widthHeight[0] = height;
            widthHeight[1] = width;
        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return width0Height1 == 0 ? widthHeight[0] : widthHeight[1];

    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public ArrayList<String> getMediaTags() {
        return mediaTags;
    }

    public void setMediaTags(ArrayList<String> mediaTags) {
        this.mediaTags = mediaTags;
    }

    public int getThumbImageHeight() {
        return thumbImageHeight;
    }

    public void setThumbImageHeight(int thumbImageHeight) {
        this.thumbImageHeight = thumbImageHeight;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public int getThumbImageWidth() {
        return thumbImageWidth;
    }

    public void setThumbImageWidth(int thumbImageWidth) {
        this.thumbImageWidth = thumbImageWidth;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVideoHieght() {
        return videoHeight;
    }

    public void setVideoHieght(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoID() {
        return videoId;
    }

    public void setVideoID(int videoId) {
        this.videoId = videoId;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(int videoSize) {
        this.videoSize = videoSize;
    }

    /**
     * Divides the file length in bytes by 1024 twice, giving whole mebibytes: 5,500,000 bytes
     * becomes 5371, then 5. A missing file has length 0, so it also gives 0.
     */
    public static int getVideoSize(String path) {
        File file = new File(path);
        long length = file.length() / 1024;
        long kb = length / 1024;

        ShareHelper.errorLog("UploadingVideoDto", "Video Length " + kb);
        return (int) kb;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(Object another) {
        return 1;
    }
}
