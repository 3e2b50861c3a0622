/*
 * Reads rows from MediaStore cursors into gallery model objects and formats media facts for
 * display. getAllGalleryItem appends new MediaItem entries to a list the caller passes in. The two
 * album methods group rows by bucket id into PhotoAlbum or MediaBucket objects, and each of the
 * three closes any non-null cursor it is given. For video rows the duration comes from
 * getDurationMarkAndRelease, which creates a MediaMetadataRetriever for each file and then frees
 * it, and sizes go through humanReadableByteCount. The remaining static helpers test a size limit,
 * a video extension, or zero.
 */
package com.lantazo.messenger.multimedia;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.lantazo.ring.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Locale;

public class GalleryUtility {

    /**
     * Wraps getDurationMark with a retriever this method owns, so each call creates exactly one
     * retriever. release runs in finally even if getDurationMark throws, and an exception from
     * release itself is swallowed so it cannot replace the result.
     */
    private static String getDurationMarkAndRelease(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            return getDurationMark(path, retriever);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                //doing nothing..
            }
        }
    }

    /**
     * Returns milliseconds since the epoch, or 0 when the file does not exist or cannot be read,
     * as File.lastModified does.
     */
    private static long getFileLastModified(String imagePath) {
        File file = new File(imagePath);
        return file.lastModified();
    }

    /**
     * Does a linear scan that compares paths ignoring case and is used to skip duplicates, so
     * filling a list row by row costs a quadratic number of comparisons. Items with a null path
     * never match. If the list changes while it is being scanned, the
     * ConcurrentModificationException ends the scan and the path is treated as not present.
     */
    private static boolean isPathInList(ArrayList<MediaItem> itemsType, String path) {

        try {
            for (MediaItem item : itemsType) {
                if (item.getPath() != null) {
                    if (item.getPath().equalsIgnoreCase(path)) {
                        return true;
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            //doing nothing..
        }
        return false;
    }

    /**
     * Uses 1024-based units, so 1536 gives "1.5 KB".
     */
    public static String convertSizeWithUnit(long size) {
        return humanReadableByteCount(size, false);
    }

    /**
     * Appends one MediaItem for each cursor row whose path is not already in mediaItems, comparing
     * without regard to case, so calling it again on a filled list adds only new paths. A null or
     * empty cursor leaves the list unchanged, and a non-null cursor is closed at the end. Video
     * rows also carry a formatted duration, read from the file itself, and their byte size.
     */
    public static void getAllGalleryItem(Cursor cursor, ArrayList<MediaItem> mediaItems) {
        if (cursor != null && cursor.moveToFirst()) {

            do {
                MediaItem item = new MediaItem();
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

                if (!isPathInList(mediaItems, path)) {
                    int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                    long dateTaken = cursor.getLong(cursor.getColumnIndex("date_added"));
                    // 1 = image, 3 = video
                    int video = 1;
                    // Each row starts as type 1, so every media type other than video is stored as
                    // 1, not only images.
                    item.setMediaType(video);
                    if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                        video = 3;
                        item.setMediaType(video);
                        // Creates and releases a retriever for every video row, which reads the
                        // file's metadata.
                        String duration = getDurationMarkAndRelease(path);
                        item.setDuration(duration);

                        long originalSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                        item.setOriginalSize(originalSize);
                    }

                    item.setPath(path);
                    item.setDateTaken(dateTaken);

                    mediaItems.add(item);
                }

            }
            while (cursor.moveToNext());
        }

        // Closes the cursor even when it had no rows, so callers must not reuse it after this
        // call.
        if (cursor != null)
            cursor.close();
    }

    /**
     * Groups image rows into one PhotoAlbum per bucket id and adds each row's path to that album's
     * path list, with totalCount kept equal to the list size. The name, date and data of an album
     * come from the first row seen for its bucket. For example, rows in buckets 5, 7 and 5 give
     * two albums, and bucket 5 holds two paths with a count of 2. Rows with a null or empty bucket
     * name are skipped. A null cursor returns null. If reading throws, the exception is logged and
     * the albums built so far are returned, in HashMap order.
     */
    public static ArrayList<PhotoAlbum> getAllPhotoAlbumList(Cursor cursor) {
        HashMap<Long, PhotoAlbum> mediaBucketList = new HashMap<>();

        if (cursor == null) {
            if (cursor != null)
                cursor.close();
            return null;
        }

        try {
            if (cursor.moveToFirst()) {
                int columnDisplayName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int columnDate = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int columnData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int columnBucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                do {

                    String name = cursor.getString(columnDisplayName);
                    String dateTaken = cursor.getString(columnDate);
                    String path = cursor.getString(columnData);
                    // Reads the bucket id as an int and widens it to long for the map key.
                    long bucketId = cursor.getInt(columnBucketId);

                    if (name != null && name.length() > 0) {
                        if (mediaBucketList.containsKey(bucketId)) {
                            mediaBucketList.get(bucketId).getImagePathList().add(path);
                            mediaBucketList.get(bucketId).setTotalCount(mediaBucketList.get(bucketId).getImagePathList().size());
                        } else {
                            PhotoAlbum bucket = new PhotoAlbum();
                            bucket.setBucketId(bucketId);
                            bucket.setBucketName(name);
                            bucket.setDateTaken(dateTaken);
                            bucket.setData(path);

                            // Flags buckets by exact names compared without regard to case: the
                            // camera roll, and one other fixed folder name.
                            if (name.equalsIgnoreCase("Camera")) {
                                bucket.setCameraRoll(true);
                            }
                            if (name.equalsIgnoreCase("ringID_images")) {
                                bucket.setRingCamera(true);
                            }

                            bucket.getImagePathList().add(path);
                            bucket.setTotalCount(bucket.getImagePathList().size());

                            mediaBucketList.put(bucketId, bucket);
                        }
                    }

                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace("GalleryUtility", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        Collection<PhotoAlbum> bucketCollection = mediaBucketList.values();
        return new ArrayList<>(bucketCollection);
    }

    /**
     * Groups rows by bucket id the same way as getAllPhotoAlbumList, but each row becomes a
     * VideoItem. Each item holds the row id, the file's modification time, a formatted duration,
     * and the size both as raw bytes and as readable text. Each row therefore touches the file
     * system twice: once for lastModified and once through a new retriever. A null cursor returns
     * null. If reading throws, the exception is swallowed and the buckets built so far are
     * returned.
     */
    public static ArrayList<MediaBucket> getAllVideoAlbumList(Cursor cursor) {
        HashMap<Long, MediaBucket> mediaBucketList = new HashMap<>();

        if (cursor == null) {
            if (cursor != null)
                cursor.close();
            return null;
        }

        try {
            if (cursor.moveToFirst()) {

                int columnDisplayName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int columnDate = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int columnData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int columnBucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int columnSize = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                int columnOrientation = cursor.getColumnIndex(MediaStore.MediaColumns._ID);

                do {

                    String name = cursor.getString(columnDisplayName);
                    String dateTaken = cursor.getString(columnDate);
                    String path = cursor.getString(columnData);
                    long bucketId = cursor.getInt(columnBucketId);
                    long size = cursor.getLong(columnSize);
                    int id = cursor.getInt(columnOrientation);

                    if (name != null && name.length() > 0) {
                        if (mediaBucketList.containsKey(bucketId)) {
                            MediaBucket bucket = mediaBucketList.get(bucketId);

                            long modifiedDate = getFileLastModified(path);

                            String duration = getDurationMarkAndRelease(path);
                            VideoItem item = new VideoItem();
                            item.setId(id);
                            item.setMediaTakenDateMillis(modifiedDate);
                            item.setDuration(duration);
                            item.setOriginalSize(size);
                            item.setSize(convertSizeWithUnit(size));
                            item.setPath(path);

                            bucket.getVideoMediaObjects().add(item);
                            bucket.setTotalCount(bucket.getVideoMediaObjects().size());


                        } else {
                            MediaBucket bucket = new MediaBucket();
                            bucket.setBucketId(bucketId);
                            bucket.setBucketName(name);
                            bucket.setDateTaken(dateTaken);
                            bucket.setData(path);

                            if (name.equalsIgnoreCase("Camera")) {
                                bucket.setCameraRoll(true);
                            }
                            if (name.equalsIgnoreCase("ringID_images")) {
                                bucket.setRingCamera(true);
                            }

                            long modifiedDate = getFileLastModified(path);

                            String duration = getDurationMarkAndRelease(path);
                            VideoItem item = new VideoItem();
                            item.setId(id);
                            item.setMediaTakenDateMillis(modifiedDate);
                            item.setDuration(duration);
                            item.setOriginalSize(size);
                            item.setSize(convertSizeWithUnit(size));
                            item.setPath(path);

                            // The first row of a bucket starts its item list here, and later rows
                            // for the same bucket add to it in the branch above.
                            ArrayList<VideoItem> itemList = new ArrayList<>();
                            itemList.add(item);
                            bucket.setVideoMediaObjects(itemList);
                            bucket.setTotalCount(bucket.getVideoMediaObjects().size());

                            mediaBucketList.put(bucketId, bucket);
                        }
                    }

                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // ignored; the cursor is closed below
        } finally {
            if (cursor != null)
                cursor.close();
        }

        Collection<MediaBucket> bucketCollection = mediaBucketList.values();
        return new ArrayList<>(bucketCollection);
    }

    /**
     * Formats the length as mm:ss, with hours added in front only when they are nonzero. For
     * example, 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "1:02:05", while 65000 ms
     * gives "01:05". Returns "?:??" when the data source cannot be set and "00:00" when no
     * duration is reported. The caller owns the retriever and must release it.
     */
    public static String getDurationMark(String path, MediaMetadataRetriever retriever) {
        String duration = "";

        try {
            retriever.setDataSource(path);
        } catch (Exception e) {
            return "?:??";
        }

        // An OutOfMemoryError during extraction is caught as well and treated as a missing
        // duration.
        try {
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (OutOfMemoryError oome) {
        } catch (Exception ex) {
        }
        if (duration == null || duration.isEmpty())
            duration = "0";

        // Milliseconds are cut down to whole seconds, so 1999 ms shows as 00:01.
        long videoDuration = Integer.parseInt(duration) / 1000;
        long hours = videoDuration / 3600;
        long minutes = (videoDuration - hours * 3600) / 60;
        long seconds = videoDuration % 60;

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
        }
        if (minutes < 10) {
            sb.append("0");
            sb.append(minutes);
        } else {
            sb.append(minutes);
        }
        sb.append(":");
        if (seconds < 10) {
            sb.append("0");
            sb.append(seconds);
        } else {
            sb.append(seconds);
        }

        return sb.toString();
    }

    /**
     * Returns the length in whole seconds, rounded down. It returns 0 when the source cannot be
     * set or no duration is reported. Unlike getDurationMark, only Exception is caught around
     * extraction. The caller owns the retriever and releases it.
     */
    public static int getDurationSecond(String path, MediaMetadataRetriever retriever) {
        String duration = "";

        try {
            retriever.setDataSource(path);

        } catch (Exception e) {
            return 0;
        }
        try {
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
        }
        if (duration == null || duration.isEmpty())
            duration = "0";

        long videoDurationSecond = Integer.parseInt(duration) / 1000;

        return (int) videoDurationSecond;
    }

    /**
     * exp is the largest power of the unit that does not exceed bytes, and it picks the prefix
     * letter. For example, 5000000 with si false gives a log ratio of about 2.23, so exp is 2 and
     * the prefix is "M"; 5000000 / 1048576 is about 4.77, printed as "4.8 MB". Values below one
     * unit print as plain bytes, such as "512 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * True only above 100 MiB; exactly 104857600 bytes gives 100.0, which is not over the limit.
     */
    public static boolean isExceedLimit(long fileSize) {
        double sizeInMb = ((double) fileSize / (1024 * 1024));
        if (sizeInMb > 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides by the file name only and never reads the file. Spaces are removed, the text after
     * the last dot is lowercased and looked up in the platform MIME map, and any type containing
     * "video/" counts as video. For example, "clip.MP4" gives "mp4", which maps to a video type. A
     * name with no dot is looked up whole.
     */
    public static boolean isVideo(String path) {
        File media = new File(path);

        String mediaTitle = media.getName().replace(" ", "");
        int idx = mediaTitle.lastIndexOf('.');
        String suffixWithDot = mediaTitle;

        if (idx != -1)
            suffixWithDot = mediaTitle.substring(idx + 1);

        suffixWithDot = suffixWithDot.toLowerCase(Locale.getDefault());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffixWithDot);
        return (mime != null && mime.contains("video/"));
    }

    public static boolean isEmpty(long num) {
        if (num != 0) {
            return false;
        } else {
            return true;
        }
    }

}
