package com.lantazo.ring;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantazo.newsfeed.UploadingImageDto;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ServerUrls;

import app.chat.ChatUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Image files and image views: upload copies, gallery entries, profile image variants and loading
 * into views.
 */
public class ImageUtils {

    /**
     * Longest side of an image copy prepared for upload.
     */
    private static final int MAX_UPLOAD_SIDE = 1280;
    private static final int UPLOAD_JPEG_QUALITY = 85;

    /**
     * Lets the media scanner add the file to the device gallery.
     */
    public static void addPictureToGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * Deletes a local file; a missing file or null path does nothing.
     */
    public static boolean deleteFileCustom(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * The "p600" variant of a profile image: the prefix goes in front of the file name, and the
     * image server base is added when missing. "x/a.jpg" gives base + "x/p600a.jpg".
     */
    public static String getP600ProfileImage(String image) {
        String imageURL = "";
        if (image != null && image.length() > 0) {
            imageURL = image;
            if (!image.contains(ServerUrls.getImageServerBaseUrl())) {
                imageURL = ServerUrls.getImageServerBaseUrl() + image;
            }
            StringBuilder builder = new StringBuilder(imageURL);
            builder.insert(builder.lastIndexOf("/") + 1, "p600");
            imageURL = builder.toString();
        }
        return imageURL;
    }

    /**
     * Prepares an upload copy of an image: turned upright from its EXIF orientation, scaled to at
     * most MAX_UPLOAD_SIDE and saved as JPEG in the "tmp" + folderSuffix folder of the app's
     * storage ("fd" gives "tmpfd"). The returned dto has the copy as url and its size; its url is
     * null when the image could not be read or written.
     */
    public static UploadingImageDto getRotatedImagePathForUpload1(String imagePath, String folderSuffix) {
        UploadingImageDto dto = new UploadingImageDto((String) null);
        dto.setOriginalPath(imagePath);
        File folder = new File(SettingsState.fileSaveDirectory(), "tmp" + (folderSuffix == null ? "" : folderSuffix));
        int[] size = new int[2];
        String path = writeUploadCopy(imagePath, folder, size);
        dto.setUrl(path);
        if (path != null) {
            dto.setImageWidth(size[0]);
            dto.setImageHeight(size[1]);
        }
        return dto;
    }

    /**
     * A chat image prepared for sending (upright, scaled, JPEG) in the chat's sent-images folder;
     * the original path when it could not be prepared.
     */
    public static String getCompressImagePathForUpload(String imagePath) {
        String path = writeUploadCopy(imagePath, new File(ChatUtils.getSentImagePath()), new int[2]);
        return path != null ? path : imagePath;
    }

    /**
     * A GIF for sending, copied as it is (recompressing would drop its animation) into the chat's
     * sent-images folder; the original path when the copy fails.
     */
    public static String getGifImagePathForUpload(String imagePath) {
        File source = new File(imagePath);
        File out = new File(ChatUtils.getSentImagePath(), System.currentTimeMillis() + "_" + source.getName());
        try {
            FileInputStream in = new FileInputStream(source);
            FileOutputStream stream = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    stream.write(buffer, 0, read);
                }
            } finally {
                in.close();
                stream.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            ShareHelper.errorLog("ImageUtils", "getGifImagePathForUpload " + e);
            return imagePath;
        }
    }

    public static Bitmap decodeFileChat(String path, int size, boolean keepRatio) {
        return ChatUtils.decodeFileChat(path, size, keepRatio);
    }

    public static void setVideoThumbImage(String path, ImageView imageView) {
        ChatUtils.setVideoThumbImage(path, imageView);
    }

    /**
     * Writes an upload copy of an image into the folder: turned upright from its EXIF orientation,
     * scaled to at most MAX_UPLOAD_SIDE and saved as JPEG. Returns its path and puts its width and
     * height in size; null when the image could not be read or written.
     */
    private static String writeUploadCopy(String imagePath, File folder, int[] size) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, MAX_UPLOAD_SIDE);
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min(1f, (float) MAX_UPLOAD_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            int rotation = exifRotation(imagePath);
            if (rotation != 0) {
                matrix.postRotate(rotation);
            }
            if (scale < 1f) {
                matrix.postScale(scale, scale);
            }
            if (!matrix.isIdentity()) {
                Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (transformed != bitmap) {
                    bitmap.recycle();
                }
                bitmap = transformed;
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File out = new File(folder, System.currentTimeMillis() + "_" + new File(imagePath).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, stream);
            } finally {
                stream.close();
            }
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
            bitmap.recycle();
            return out.getAbsolutePath();
        } catch (Exception | OutOfMemoryError e) {
            ShareHelper.errorLog("ImageUtils", "writeUploadCopy " + e);
            return null;
        }
    }

    private static int sampleSize(int width, int height, int maxSide) {
        int sample = 1;
        while (Math.max(width, height) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        return sample;
    }

    private static int exifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * An upload entry for a local video file, with its size, duration (seconds) and frame size.
     */
    public static UploadingVideoDto getVideoFromPath(String videoPath) {
        UploadingVideoDto dto = new UploadingVideoDto();
        dto.setUrl(videoPath);
        dto.setMainUrl(videoPath);
        dto.setSourceType(3);
        dto.setTitle(new File(videoPath).getName());
        dto.setVideoSize(UploadingVideoDto.getVideoSize(videoPath));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                dto.setDuration(TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration)));
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                dto.setVideoWidth(Integer.parseInt(width));
                dto.setVideoHieght(Integer.parseInt(height));
            }
        } catch (Exception e) {
            ShareHelper.errorLog("ImageUtils", "getVideoFromPath " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return dto;
    }

    /**
     * Shows the thumbnail at once and the full image over it when loaded. The placeholder view is
     * hidden when the full image is shown.
     */
    public static void setImageWithThumbPreview(final String tag, Activity activity, ImageView imageView, String thumbUrl, String imageUrl, final View placeholderView) {
        DrawableRequestBuilder<String> thumbRequest = Glide.with(activity).load(thumbUrl).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(activity).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(thumbRequest)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        ShareHelper.errorLog(tag, "image load failed " + model);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (placeholderView != null) {
                            placeholderView.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Loads the image into the view, showing the default image while loading and on failure.
     */
    public static void setImageAsTarget(String imageUrl, ImageView imageView, int defaultImageRes) {
        Glide.with(imageView.getContext()).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultImageRes)
                .error(defaultImageRes)
                .into(imageView);
    }

    /**
     * Drops the drawables and listeners of a view tree so a closed screen frees its bitmaps.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
