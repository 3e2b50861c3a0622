/*
 * Static helpers that read local audio albums, songs, album art and video thumbnails from the
 * platform media store through content-resolver queries, and that load images into ImageViews with
 * Glide, optionally followed by a view animation. The audio readers walk a cursor row by row,
 * build AudioAlbum or MediaDTO items and append them to a list the caller owns. For each song they
 * decode the album cover with fetchSongCoverImage to record its width, height and byte size, and
 * some of them also resolve an art file path through getRealPathFromURI. The image loaders pick a
 * placeholder or fallback resource from a type code and hand the path to Glide; the animated
 * variants call startAnim once the image has been set on the view.
 */
package com.lantazo.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.chat.ChatUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.newsfeed.AudioAlbum;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Holds no instance state; every member is static, so the helpers can be called from anywhere that
 * has a Context or view.
 */
public class MediaHelper {

    /**
     * Log tag passed to ShareHelper.printStackTrace when a cursor walk fails.
     */
    private static String TAG = "MediaHelper";

    /**
     * Appends one AudioAlbum per row of the external album table, sorted by album key, to
     * albumsItem. Returns true only when at least one row was read; a null cursor, an empty table
     * or any exception during the walk yields false, and albums appended before an exception stay
     * in the list.
     */
    public static boolean fetchAudioAlbumInfo(Context context, ArrayList<AudioAlbum> albumsItem) {
        // The loop reads these columns by position: 0 and 4 are both the row id, 1 is the album
        // title and 3 the song count, while column 2 is not read because the art path is looked up
        // separately. Reordering this array changes what each getLong or getString call returns.
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                BaseColumns._ID
        };

        HashMap<Long, ArrayList<MediaDTO>> albumSongMap = new HashMap<>();

        Cursor cursor = null;
        try {
            Uri SONGS_URI = MediaStore.Audio.Albums.getContentUri("external");
            cursor = context.getContentResolver().query(SONGS_URI, projection, null, null, MediaStore.Audio.Albums.ALBUM_KEY);
            if (cursor == null) {
                // query failed
                return false;
            } else if (!cursor.moveToFirst()) {
                // no media on the device
            } else {
                do {
                    long id = cursor.getLong(0);
                    String albumTitle = cursor.getString(1);
                    int songCount = cursor.getInt(3);
                    long albumId = cursor.getLong(4);
                    // The art path comes from a second query against the album-art provider keyed
                    // by this row's id; when that query fails it falls back to the path of the
                    // given resource.
                    String albumArtUri = getRealPathFromURI(context, id, 2131232470);
                    AudioAlbum albumItem = new AudioAlbum();
                    albumItem.setAlbumId(albumId);
                    albumItem.setAlbumTitle(albumTitle);
                    albumItem.setTotalSongCount(songCount);
                    albumItem.setAlbumArtPath(albumArtUri);
                    albumsItem.add(albumItem);
                } while (cursor.moveToNext());
                cursor.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Appends one local MediaDTO for each song whose ALBUM_ID equals albumID. Unlike
     * getAllAudioList it keeps songs with zero duration, sets no album id on the item and uses
     * defAlbumCoverPath as every song's thumbnail URL instead of looking up the album's art path.
     * Exceptions are logged and end the walk, leaving songs already added in the list.
     */
    public static void fetchAudioMetaData(Activity context, ArrayList<MediaDTO> audioLists, String albumID, String defAlbumCoverPath) {
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST};
        String where = MediaStore.Audio.Media.ALBUM_ID + "=?";
        // The id is bound to the ? placeholder in where rather than concatenated into the
        // selection.
        String args[] = {"" + albumID};
        Uri sourceUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(sourceUri, projection, where, args, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                // Column indexes are resolved once before the loop; getColumnIndexOrThrow throws
                // when a column is absent, and the outer catch logs it.
                int albumId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                int name = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                int duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                int artist = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);

                do {
                    String songSource = cursor.getString(name);
                    String artistName = "";
                    // A failure reading the artist, or an empty value, falls back to the localized
                    // unknown-artist string, so every item carries an artist.
                    try {
                        artistName = cursor.getString(artist);
                        if (TextUtils.isEmpty(artistName)) {
                            artistName = context.getResources().getString(R.string.artist_unknown);
                        }
                    } catch (Exception e) {
                        artistName = context.getResources().getString(R.string.artist_unknown);
                    }
                    long songDuration = cursor.getLong(duration);

                    int songAlbumId = cursor.getInt(albumId);

                    // The cover is decoded for every row so its dimensions and byte count can be
                    // stored on the item; fetchSongCoverImage substitutes the default cover
                    // drawable when the album has no decodable art.
                    Bitmap originalCoverImg = fetchSongCoverImage(context, songAlbumId, R.drawable.default_song_cover);
                    if (songSource != null) {
                        String songPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        MediaDTO songItem = new MediaDTO(1);
                        songItem.setIsLocal(true);
                        songItem.setStreamUrl(songPath);
                        songItem.setThumbImageUrl(defAlbumCoverPath);
                        songItem.setThumbImageWidth(originalCoverImg.getWidth());
                        songItem.setThumbImageHeight(originalCoverImg.getHeight());
                        // Stores the cover bitmap's memory size from sizeOf through setAudioSize.
                        songItem.setAudioSize(MediaHelper.sizeOf(originalCoverImg));

                        songItem.setTitle(songSource);
                        songItem.setArtist(artistName);
                        // TimeUnit conversion truncates: 215999 ms becomes 215 s.
                        songItem.setDuration(TimeUnit.MILLISECONDS.toSeconds(songDuration)); // converting millis to seconds
                        audioLists.add(songItem);

                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Decodes the album art for albumID from the media provider's album-art URI through a
     * read-only file descriptor. When decoding yields null or opening throws, it decodes
     * defCoverImg from resources instead; if the provider returns a null descriptor, the result
     * stays null. The art is decoded at full size with no sampling.
     */
    public static Bitmap fetchSongCoverImage(Context context, int albumID, int defCoverImg) {
        BitmapFactory.Options btmFctOptions = new BitmapFactory.Options();
        Bitmap originalCoverImg = null;
        // For albumID 7 the URI is the album-art base with /7 appended as its last path segment.
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumID);
        ContentResolver res = context.getContentResolver();

        ParcelFileDescriptor pfd = null;
        try {
            pfd = res.openFileDescriptor(uri, "r");

            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                originalCoverImg = BitmapFactory.decodeFileDescriptor(fd);
                if (originalCoverImg == null) {
                    originalCoverImg = BitmapFactory.decodeResource(context.getResources(), defCoverImg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            originalCoverImg = BitmapFactory.decodeResource(context.getResources(), defCoverImg);
        } catch (Exception e) {
            originalCoverImg = BitmapFactory.decodeResource(context.getResources(), defCoverImg);
        } finally {
            // Runs on every path, so the descriptor is released even when decoding threw.
            ChatUtils.close(pfd);
        }
        return originalCoverImg;
    }

    /**
     * Appends one local MediaDTO for every song on external storage that has a display name and a
     * nonzero duration. Each item gets its album id, the album's art path from getRealPathFromURI
     * and the cover bitmap's size; failures are logged and leave items added earlier in the list.
     */
    public static void getAllAudioList(Activity context, ArrayList<MediaDTO> audioLists) {

        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION
                , MediaStore.Audio.Media.ARTIST};

        Uri sourceUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // No selection and no sort order: every row of the external audio table is returned in
            // provider order.
            cursor = context.getContentResolver().query(sourceUri, projection, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                int albumId = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                int name = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                int duration = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                int artist = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);

                do {
                    String songSource = cursor.getString(name);
                    String artistName = "";
                    try {
                        artistName = cursor.getString(artist);
                        if (TextUtils.isEmpty(artistName)) {
                            artistName = context.getResources().getString(R.string.artist_unknown);
                        }
                    } catch (Exception e) {
                        artistName = context.getResources().getString(R.string.artist_unknown);
                    }
                    long songDuration = cursor.getLong(duration);

                    int albumID = cursor.getInt(albumId);

                    Bitmap originalCoverImg = fetchSongCoverImage(context, albumID, R.drawable.default_song_cover);
                    // Rows with zero duration are dropped here, whereas fetchAudioMetaData keeps
                    // them.
                    if (songSource != null && songDuration != 0) {
                        // DATA holds the file path used as the stream URL; it is looked up by name
                        // on each row instead of through a cached index.
                        String songPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        MediaDTO songItem = new MediaDTO(1);
                        songItem.setIsLocal(true);
                        songItem.setStreamUrl(songPath);
                        // Costs one more provider query per song; the fallback resource path is
                        // used when the album has no art row.
                        songItem.setThumbImageUrl(getRealPathFromURI(context, albumID, 2131232470));
                        songItem.setThumbImageWidth(originalCoverImg.getWidth());
                        songItem.setThumbImageHeight(originalCoverImg.getHeight());
                        songItem.setAudioSize(MediaHelper.sizeOf(originalCoverImg));
                        songItem.setTitle(songSource);
                        songItem.setAlbumId(String.valueOf(albumID));
                        songItem.setArtist(artistName);
                        songItem.setDuration(TimeUnit.MILLISECONDS.toSeconds(songDuration));
                        audioLists.add(songItem);

                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the DATA column of the album-art row for albumID, which is the art file path. Any
     * failure, including a null cursor, a missing column or no row, makes it return the path part
     * of an android.resource URI built from defAlbumImg's package, type and entry name; for a
     * drawable named cover that path is /drawable/cover, because the package becomes the URI
     * authority.
     */
    public static String getRealPathFromURI(Context context, long albumID, int defAlbumImg) {
        String result = "";
        Uri mURIPath = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumID);
        String[] thumbColumns = {MediaStore.MediaColumns.DATA};

        Cursor albumArtCur = null;
        try {
            albumArtCur = context.getContentResolver().query(mURIPath, thumbColumns, null, null, null);
            int albumArt = albumArtCur.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            albumArtCur.moveToFirst();
            result = albumArtCur.getString(albumArt);
        } catch (Exception e) {
            result = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(defAlbumImg)
                    + '/' + context.getResources().getResourceTypeName(defAlbumImg) + '/' + context.getResources().getResourceEntryName(defAlbumImg)).getPath();
        } finally {
            if (albumArtCur != null) {
                albumArtCur.close();
            }
        }
        return result;
    }

    /**
     * Reads the video's height and width with MediaMetadataRetriever and returns the height when
     * id is 0 and the width for any other id. If either key is missing, parseInt receives null and
     * throws NumberFormatException to the caller; the retriever is released in finally either way.
     */
    public static int getVideoResolution(int id, String filePath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(filePath);
            int height = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int width = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            if (id == 0)
                return height;
            else
                return width;
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the file length in whole megabytes, truncated by integer division: 5,767,168 bytes
     * is 5632 KB, which gives 5. Files under 1 MB give 0, and so does a missing file, since
     * File.length reports 0 for it.
     */
    public static int getVideoSize(String path) {
        File file = new File(path);
        long fileSize = file.length() / 1024 / 1024;
        return (int) fileSize;
    }

    /**
     * Returns the first thumbnail file path recorded for videoID, or an empty string when the
     * query fails or finds no row. The numeric id is concatenated straight into the selection.
     */
    public static String getVideoThumbnailPath(ContentResolver contRes, long videoID) {
        String[] projection = {MediaStore.Video.Thumbnails.DATA};
        Cursor thumbCursor = contRes.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + videoID, null, null);
        if (thumbCursor == null) {
            return "";
        }
        try {
            if (thumbCursor.moveToFirst()) {
                String thumbnailPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                return thumbnailPath;
            } else {
                return "";
            }
        } finally {
            // Closes the cursor on both return paths above.
            thumbCursor.close();
        }
    }

    /**
     * Loads path with a half-size thumbnail pass, a cross-fade and full disk caching. Type 2 uses
     * a dark gray color as placeholder, type 1 one fixed resource id, and every other value a
     * second fixed resource id.
     */
    public static void loadImage(String path, ImageView imgView, int type) {
        int defImageRes;
        if (type == 2) {
            defImageRes = R.color.dark_gray;
        } else if (type == 1) {
            defImageRes = 2131232486;
        } else {
            defImageRes = 2131230898;
        }
        Glide.with(App.getContext())
                .load(path)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defImageRes)
                .into(imgView);
    }

    /**
     * An empty or null imagePath shows defImage directly and starts no request; otherwise Glide
     * loads the path with defImage as placeholder and keeps only the source data in its disk
     * cache.
     */
    public static void setImage(Context context, ImageView imageView, String imagePath, int defImage) {
        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageResource(defImage);
            return;
        }
        if (context == null) {
            context = App.getContext();
        }

        // The request is bound to the application context, so it is not tied to any activity's
        // lifecycle.
        Glide.with(App.getContext())
                .load(imagePath)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(defImage)
                .into(imageView);

    }

    /**
     * Selects what startAnim plays after an image is set. Callers skip startAnim for NO_ANIM; only
     * ALPHA_IN and SCALING_OUT_AND_ALPHA add animations there.
     */
    public enum AnimationType {
        SCALING_IN, SCALING_OUT_AND_ALPHA, ALPHA_IN, ALPHA_OUT, NO_ANIM;
    }

    /**
     * A custom ViewTarget shows defImageRes both while loading and on failure. On success the view
     * receives resource.getCurrent() directly, and the glideAnimation argument is ignored, so no
     * transition runs.
     */
    public static void setImageAsTarget(String path, ImageView imgView, int defImageRes) {

        ViewTarget<ImageView, GlideDrawable> target = new ViewTarget<ImageView, GlideDrawable>(imgView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                imgView.setImageResource(defImageRes);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                imgView.setImageResource(defImageRes);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                imgView.setImageDrawable(resource.getCurrent());
            }


        };
        Glide.with(App.getContext())
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);

    }

    /**
     * Leaves the view's existing image in place while loading, shows defImageRes on failure, and
     * on success sets the drawable, then plays startAnim unless animType is NO_ANIM. Requests go
     * through the application context, so they are not cleared when an activity stops.
     */
    public static void setImageWithAnim(Context context, ImageView imgView, String path, int defImageRes, AnimationType animType) {

        ViewTarget<ImageView, GlideDrawable> target = new ViewTarget<ImageView, GlideDrawable>(imgView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                imgView.setImageResource(defImageRes);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

                imgView.setImageDrawable(resource);

                if (animType != AnimationType.NO_ANIM) {
                    startAnim(animType, imgView);
                }
            }


        };
        Glide.with(App.getContext())
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);

    }

    /**
     * Same flow as setImageWithAnim, but the image is decoded to an ARGB_8888 Bitmap and delivered
     * to a SimpleTarget, which asks Glide for the original size instead of the view's size and is
     * not attached to the view.
     */
    public static void setImageWithAnimWithBitmap(Context context, final ImageView imgView, String path, final int defImageRes, final AnimationType animType) {

        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {

                imgView.setImageResource(defImageRes);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                imgView.setImageBitmap(resource);

                if (animType != AnimationType.NO_ANIM) {
                    startAnim(animType, imgView);
                }
            }
        };

        Glide.with(App.getContext())
                .load(path)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * Two-stage load: the thumbnail URL first, then the full image URL, each into a bitmap target.
     * The full load starts from both the success and the failure callback of the thumbnail, so it
     * runs once the thumbnail request ends either way. A thumbnail that arrives hides
     * placeholderView and is shown early. placeholderView is made visible when the full load
     * fails, or at once when the image URL is empty.
     */
    public static void setImageWithThumbPreview(String path, final Activity activity, final ImageView imageView, final ImageDto imageDto, final View placeholderView) {
        if (TextUtils.isEmpty(imageDto.getImageUrl())) {
            placeholderView.setVisibility(View.VISIBLE);
            return;
        }
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, final GlideAnimation glideAnimation) {
                if (bitmap != null) {
                    placeholderView.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);
                }
                SimpleTarget<Bitmap> targetFinal = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        placeholderView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        if (bitmap != null) {
                            placeholderView.setVisibility(View.GONE);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                };
                // After a thumbnail success the full image is cached as source only, while the
                // failure branch below caches it with ALL.
                Glide.with(activity)
                        .load(imageDto.getImageUrl())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(targetFinal);

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                SimpleTarget<Bitmap> targetFinal = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        placeholderView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        if (bitmap != null) {
                            placeholderView.setVisibility(View.GONE);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                };
                Glide.with(activity)
                        .load(imageDto.getImageUrl())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(targetFinal);
            }

        };

        // Starts the chain. Requests made through the activity are tied to its lifecycle, so they
        // stop when it is destroyed.
        Glide.with(activity)
                .load(imageDto.getImageThumbUrl())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * Builds an AnimationSet whose children keep their own interpolators (the false argument) and
     * starts it on view. ALPHA_IN fades from 0 to 1 over 2000 ms. SCALING_OUT_AND_ALPHA also grows
     * the view from nothing to full size over 1000 ms, so the scale has finished when the fade is
     * halfway. Any other type starts an empty set.
     */
    public static void startAnim(AnimationType animType, View view) {

        AnimationSet animSet = new AnimationSet(false);
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        switch (animType) {

            case ALPHA_IN:
                AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                alphaAnim.setDuration(2000);
                alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());

                animSet.addAnimation(alphaAnim);
                break;

            case SCALING_OUT_AND_ALPHA:

                // The pivot values of 0.5 relative to the view itself make the growth start from
                // the view's center.
                Animation growAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                growAnimation.setDuration(1000);
                growAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                AlphaAnimation alphaAnimNew = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimNew.setDuration(2000);
                alphaAnimNew.setInterpolator(new AccelerateDecelerateInterpolator());

                animSet.addAnimation(growAnimation);
                animSet.addAnimation(alphaAnimNew);
                break;
        }
        view.startAnimation(animSet);
    }

    /**
     * Returns the bitmap's memory size in bytes, using the API the running platform offers: the
     * allocation size on KitKat and later (which can be larger than the pixel data for a reused
     * bitmap), getByteCount from Honeycomb MR1, and row bytes times height before that. A 100x100
     * ARGB_8888 bitmap gives 400 * 100 = 40,000.
     */
    public static int sizeOf(Bitmap data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return data.getAllocationByteCount();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            return data.getByteCount();

        return data.getRowBytes() * data.getHeight();
    }

    /**
     * Same Glide chain as the int overload, but with source-only disk caching. mediaType must be
     * non-null and is compared case-insensitively, so VIDEO gets the dark gray placeholder, audio
     * a fixed resource id, and any other value leaves 0, which sets no placeholder.
     */
    public static void loadImage(String path, ImageView imgView, String mediaType) {
        int defImageRes = 0;
        if (mediaType.equalsIgnoreCase("video")) {
            defImageRes = R.color.dark_gray;
        } else if (mediaType.equalsIgnoreCase("audio")) {
            defImageRes = 2131232486;
        }
        Glide.with(App.getContext())
                .load(path)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(defImageRes)
                .into(imgView);
    }

    /**
     * Maps rtype 10, 15, 20 and 25 to a light or dark image chosen by darkBackground; every other
     * rtype keeps default_cover_image. errorResId is used as the placeholder, not as an error
     * drawable. With dontAnimate the image replaces the placeholder without a transition;
     * otherwise a half-size thumbnail and a cross-fade are used. Any exception raised while
     * building the request is discarded.
     */
    public static void setImage(Fragment fragment, ImageView imageView, String imagePath, boolean darkBackground, int rtype, boolean dontAnimate) {
        int errorResId = R.drawable.default_cover_image;
        switch (rtype) {
            case 10:
                errorResId = darkBackground ? R.drawable.user_photo_list_black_theme_default
                        : R.drawable.user_photo_list_default;
                break;
            case 15:
                errorResId = darkBackground ? R.drawable.default_audio_icon_dark_sh
                        : R.drawable.default_audio_icon_light_sh;
                break;
            case 20:
                errorResId = darkBackground ? R.drawable.default_cover_image_dark_sh
                        : R.drawable.default_cover_image_light_sh;
                break;
            case 25:
                errorResId = darkBackground ? R.drawable.default_image_celeb_dark_sh
                        : R.drawable.default_image_celeb_light_sh;
                break;
        }
        try {
            if(dontAnimate){
                Glide.with(fragment.getActivity())
                        .load(imagePath)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(errorResId)
                        .into(imageView);
            } else {
                Glide.with(fragment.getActivity())
                        .load(imagePath)
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(errorResId)
                        .into(imageView);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Same rtype mapping and request as the Fragment overload, except that an unknown rtype leaves
     * 0, so no placeholder is set, and exceptions reach the caller.
     */
    public static void setImage(Context context, ImageView imageView, String imagePath, boolean darkBackground, int rtype, boolean dontAnimate) {
        int errorResId = 0;
        switch (rtype) {
            case 10:
                errorResId = darkBackground ? R.drawable.user_photo_list_black_theme_default
                        : R.drawable.user_photo_list_default;
                break;
            case 15:
                errorResId = darkBackground ? R.drawable.default_audio_icon_dark_sh
                        : R.drawable.default_audio_icon_light_sh;
                break;
            case 20:
                errorResId = darkBackground ? R.drawable.default_cover_image_dark_sh
                        : R.drawable.default_cover_image_light_sh;
                break;
            case 25:
                errorResId = darkBackground ? R.drawable.default_image_celeb_dark_sh
                        : R.drawable.default_image_celeb_light_sh;
                break;
        }
        if(dontAnimate){
            Glide.with(context)
                    .load(imagePath)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(errorResId)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(imagePath)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(errorResId)
                    .into(imageView);
        }

    }

}
