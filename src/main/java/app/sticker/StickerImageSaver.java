/*
 * Downloads queued sticker images through Glide, copies each downloaded file to its sticker's
 * destination file and records the image path in the sticker image database. Callers queue entries
 * with addStickerImageList, keyed by the string that saveImage later passes to Glide as the load
 * address, then call saveImage to start one download per queued key. Each successful download runs
 * an ImageSaveTask off the main thread. A failed load or a finished task removes its key from the
 * queue and records the result in savedStatus. When the queue reaches zero, onQueueEmptied updates
 * the database status and preferences, and can notify listeners.
 */
package app.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

import actions.PacketQueueProcessor;
import app.prefs.PrefsStore;
import app.sticker.database.StickerImageDatabase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StickerImageSaver {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile StickerImageSaver instance;
    /**
     * Pending entries, keyed by the string Glide loads. A key leaves when its load fails or its
     * save task reports back, so size zero is the completion signal.
     */
    private Map<String, StickerImage> stickerImages = new ConcurrentHashMap<>();
    /**
     * Per key, false while pending or after a failed load or save, and true once the save task
     * succeeded. Entries are never removed here.
     */
    private Map<String, Boolean> savedStatus = new ConcurrentHashMap<>();
    /**
     * The last value passed to addStickerImageList wins for the whole batch and decides whether
     * onQueueEmptied notifies listeners.
     */
    private boolean notifyOnComplete = true;
    private StickerImageSaver() {
        stickerImages = new ConcurrentHashMap<>();
    }

    /**
     * True only when every recorded key is true, and also true for an empty map. Because entries
     * persist across batches, one earlier failure keeps this false.
     */
    private boolean allSaved() {
        for (String url : savedStatus.keySet()) {
            if (!savedStatus.get(url)) {
                return false;
            }
        }
        return true;
    }

    private void updateDatabaseStatus() {
        try {
            // Database errors are logged and swallowed so the preference update and notification
            // below still run.
            StickerImageDatabase.getStickerImageDatabase().updateDownloadStatus(StickerUtils.getOneDefaultStickerID(), true, "SaveStickerImageFromServerViaGlide");
        } catch (Exception e) {
            ShareHelper.printStackTrace("SaveStickerImageFromServerViaGlide", e);
        }
    }

    /**
     * Marks the default sticker as downloaded in the database in every case. If every save
     * succeeded, it sets the preference flag and clears the in-memory status. Otherwise it resets
     * the status to NOT_DOWNLOAD, then sends event code 5020 with the default sticker id.
     */
    private void onQueueEmptied() {
        updateDatabaseStatus();
        if (allSaved()) {
            PrefsStore.putBoolean(StickerUtils.defaultStickerKey, true);
            StickerUtils.removeDownloadStatus(StickerUtils.getOneDefaultStickerID());
        } else {
            StickerUtils.getStickerStatus().put(StickerUtils.getOneDefaultStickerID(), StickerDownloadStatus.NOT_DOWNLOAD.toString());
        }
        if (notifyOnComplete)
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5020, StickerUtils.getOneDefaultStickerID());
    }

    public static StickerImageSaver getInstance() {
        if (instance == null) {
            synchronized (StickerImageSaver.class) {
                if (instance == null) {
                    instance = new StickerImageSaver();
                }
            }
        }
        return instance;
    }

    public void addStickerImageList(String folderPath, StickerImage s, boolean notify) {
        stickerImages.put(folderPath, s);
        savedStatus.put(folderPath, false);
        notifyOnComplete = notify;
    }

    /**
     * True for any key ever queued, whether it is pending, failed or saved.
     */
    public boolean isAlreadyDownloadedStage(String url) {
        return savedStatus.containsKey(url);
    }

    /**
     * Starts one Glide request per currently queued key and returns at once; the callbacks arrive
     * later, outside this lock. Keys queued after the loop wait for another call.
     */
    public synchronized void saveImage(final String url) {
        for (String imUrl : stickerImages.keySet()) {
            Glide.with(App.getContext())
                    .load(imUrl)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed entry leaves the queue and runs the completion block if it
                            // was the last one.
                            stickerImages.remove(imUrl);
                            savedStatus.put(imUrl, false);
                            if (stickerImages.size() == 0) {
                                onQueueEmptied();
                            }
                            super.onLoadFailed(e, errorDrawable);
                        }

                        @Override
                        public void onResourceReady(final File file, GlideAnimation<? super File> glideAnimation) {
                            // The copy and database write run on a background thread. The callback
                            // fires from onPostExecute, so a key leaves the queue only after its
                            // save finished.
                            AsyncTask task = new ImageSaveTask(App.getContext(), file, stickerImages.get(imUrl), new SaveCallback() {
                                @Override
                                public void isSaved(boolean saved) {
                                    stickerImages.remove(imUrl);
                                    savedStatus.put(imUrl, saved);
                                    // Runs the completion block when the queue empties.
                                    if (stickerImages.size() == 0) {
                                        onQueueEmptied();
                                    }
                                }
                            });
                            // On API 11 and later the thread pool lets several copies run at once.
                            if (Build.VERSION.SDK_INT >= 11) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            } else {
                                task.execute(new Void[0]);
                            }
                        }
                    });
        }
    }

    private interface SaveCallback {
        void isSaved(boolean saved);
    }

    /**
     * Copies the Glide cache file to the sticker's destination file and stores the image row. It
     * yields true only when the database insert or update reports success.
     */
    private class ImageSaveTask extends AsyncTask<Void, Boolean, Boolean> {
        private final File imageFile;
        StickerImage image;
        StickerImageDatabase database = null;
        SaveCallback callback;

        public ImageSaveTask(Context ctx, File img, StickerImage image, SaveCallback callback) {
            this.imageFile = img;
            this.image = image;
            this.callback = callback;
            database = StickerImageDatabase.getStickerImageDatabase();
        }

        /**
         * Copies in 1024-byte chunks until read returns 0 or -1. Both streams are closed even when
         * a write throws, so the caller needs no cleanup after this call.
         */
        private void copyStream(InputStream is, OutputStream os) throws IOException {
            try {
                byte[] buffer = new byte[1024];
                int bytesRead;
                while (true) {
                    bytesRead = is.read(buffer);
                    if (bytesRead <= 0) {
                        break;
                    }
                    os.write(buffer, 0, bytesRead);
                }

            } finally {
                try {
                    is.close();
                } catch (IOException ignore) {
                }

                try {
                    os.close();
                } catch (IOException ignore) {
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean imageSaved = false;
            try {
                InputStream imgStream = new FileInputStream(imageFile);
                OutputStream outstream;
                try {
                    outstream = new FileOutputStream(image.getDestinationFile());
                } catch (IOException e) {
                    // The input stream is closed here because copyStream, which normally closes
                    // it, is never reached.
                    imgStream.close();
                    throw e;
                }
                copyStream(imgStream, outstream);
                // set image path in the obj
                String sImageName = image.getsClId() + "/" + image.getsCtId() + "/" + StickerUtils.SaveImageNamewithoutExtension(image.getimUrl());
                image.setsImage_Path(sImageName);
                // save the image id and path in database
                imageSaved = database.insertOrUpdateStickerImage(image);

            } catch (Exception e) {
                // Any failure, including a null image, is only logged and leaves the result false,
                // so the callback reports false.
                ShareHelper.printStackTrace("SaveStickerImageFromServerViaGlide", e);
            }
            return imageSaved;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (done) {
                callback.isSaved(true);
            } else {
                callback.isSaved(false);
            }
        }
    }

}
