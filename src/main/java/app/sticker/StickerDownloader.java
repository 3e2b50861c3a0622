/*
 * Downloads a sticker category in two stages. startDownloading registers the category in the
 * shared downloading map and sends a type-4 request through GetStickerTask, and resultSucess
 * parses the returned image list into StickerUtils' image map and then starts an ImageDownloadTask
 * for that category. The task fetches each image not yet on disk into a folder under the sticker
 * root, records its relative path in StickerImageDatabase, and then fetches the category art. A
 * notification shows progress and the result, and onPostExecute clears the maps and status and
 * reports completion or error to PacketQueueProcessor listeners.
 */
package app.sticker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import actions.PacketQueueProcessor;
import app.callback.ResultCallback;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.chat.notify.ChatNotificationHelper;
import app.sticker.database.StickerImageDatabase;
import app.sticker.download.GetStickerTask;

/**
 * Acts as the ResultCallback for the requests it sends, so both stages share this instance's
 * Context and notification fields.
 */
public class StickerDownloader implements ResultCallback {
    /**
     * Both notification fields are reassigned in each task's onPreExecute and read later from the
     * background thread and onPostExecute, so tasks started from one downloader share whichever
     * builder was set last.
     */
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    Context context;
    /**
     * Query parameter name that startDownloading places in front of the category id in the request
     * URL.
     */
    String categoryIdKey = "categoryId";

    public StickerDownloader(Context context) {
        this.context = context;
    }

    @Override
    public void resultFailure(StickerJobRequest baseRequest, int cid) {
        // A cid of -1 carries no category, so no listener is told about the failure.
        if (cid != -1) {
            // 5033: sticker download error
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5033, cid);
        }
    }


    @Override
    public void resultSucess(StickerJobRequest baseRequest, int cid) {
        // Only type 4, the type startDownloading sends, is handled; results of any other type are
        // ignored.
        switch (baseRequest.getType()) {
            case 4:
                if (cid != -1) {
                    JSONObject jObj = baseRequest.getjObj();
                    try {
                        // getBoolean throws if "sucs" is missing, which lands in the catch below
                        // and resets the category's status.
                        if (jObj.getBoolean("sucs")) {
                            ArrayList<StickerImage> stickerImageArraylist = new ArrayList<>();

                            JSONArray jsonArray = jObj.getJSONArray("imagesList");
                            // Each entry must have imId, sCtId and imUrl, since getInt and
                            // getString throw when a key is absent; a missing wt falls back to 0
                            // through optInt.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                StickerImage stickerImage = new StickerImage();
                                JSONObject object = jsonArray.getJSONObject(i);

                                int imId = object.getInt("imId");
                                stickerImage.setImId(imId);
                                // the list is stored under the category id carried by the images
                                cid = object.getInt("sCtId");
                                stickerImage.setsCtId(cid);
                                String imUrl = object.getString("imUrl");
                                stickerImage.setimUrl(imUrl);
                                stickerImage.setImageWeight(object.optInt("wt"));
                                stickerImageArraylist.add(stickerImage);
                            }
                            // The list is stored even when empty; with an empty imagesList the
                            // loop never overwrites cid, so the request's own id is used as the
                            // key.
                            Map<Integer, ArrayList<StickerImage>> stickerImageDownloadingMap = StickerUtils.getStickerImageDownloadingMap();
                            stickerImageDownloadingMap.put(cid, stickerImageArraylist);
                            if (stickerImageArraylist.size() > 0) {
                                // The task starts only for a category that startDownloading
                                // registered, and it reads its image list back from the map by the
                                // category's id, so the images' sCtId must match that id.
                                if (StickerUtils.getStickerDownloadingMap().containsKey(cid)) {
                                    final StickerCategory category = StickerUtils.getStickerDownloadingMap().get(cid);
                                    new ImageDownloadTask(category).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        } else {
                            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5033, cid);
                        }
                    } catch (JSONException e) {
                        // Resetting to NOT_DOWNLOAD lets the category be requested again; cid here
                        // may already hold an sCtId from an entry parsed before the error.
                        if (cid != -1) {
                            updateDownloadStatus(cid, StickerDownloadStatus.NOT_DOWNLOAD.toString());
                        }
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void updateDownloadStatus(int stickerCategoryId, String status) {
        StickerUtils.setDownloadedStatus(stickerCategoryId, status);
    }


    /**
     * Runs on the thread pool. Its Boolean result is true only when the last image handled was
     * either saved or already present.
     */
    private class ImageDownloadTask extends AsyncTask<Void, Integer, Boolean> {
        StickerCategory sticker;

        public ImageDownloadTask(StickerCategory sticker) {
            this.sticker = sticker;
        }

        /**
         * Runs on the main thread before doInBackground, so the shared builder and manager exist
         * before downloadImage posts progress.
         */
        @Override
        protected void onPreExecute() {
            String notificationId = context.getString(R.string.notification_download_id);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(context, notificationId);
            ChatNotificationHelper.updateForOreo(notificationManager, notificationId, context.getString(R.string.notification_download));

            notificationBuilder.setContentTitle(sticker.getsctName()).setContentText(context.getString(R.string.sticker_download_pro));
            // API 21 and newer get a small icon, a large bitmap and an accent colour. A failed
            // colour lookup is swallowed so the notification still shows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bitmap bm = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.icon_large_notification);
                notificationBuilder.setSmallIcon(R.drawable.icon_noti_l);
                notificationBuilder.setLargeIcon(bm);
                try {
                    notificationBuilder.setColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
                } catch (Exception e) {
                }
            } else {
                notificationBuilder.setSmallIcon(R.drawable.icon);
            }
            // Marked IN_PROGRESS before any background work; onPostExecute removes the status
            // whatever the outcome.
            updateDownloadStatus(sticker.getsCtId(), StickerDownloadStatus.IN_PROGRESS.toString());
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ArrayList<StickerImage> stickerImages = new ArrayList<StickerImage>();
            // The list made on the line above is replaced at once. A missing entry for this id
            // returns false without touching the network.
            stickerImages = StickerUtils.getStickerImageDownloadingMap().get(sticker.getsCtId());
            if (stickerImages == null) {
                return false;
            }

            // Tracks the outcome of the last image. A failed download breaks the loop with false,
            // and an existing file counts as true. With an empty list it stays false. For example,
            // [A on disk, B fails] gives true and then false, so the result is false.
            boolean downloadState = false;
            int length = stickerImages.size();
            StickerImageDatabase stickerImageDatabase = null;
            for (int i = 0; i < length; i++) {
                StickerImage image = stickerImages.get(i);
                int stickerId = image.getsCtId();
                String link = image.getimUrl();
                String SaveImageNamewithoutExtension = StickerUtils.SaveImageNamewithoutExtension(link);
                // Same layout that saveImage writes (root/sClId/image sCtId/name), so files from
                // an earlier run are found and skipped.
                String sticker_path = ChatUtils.getStickerRootPath(context) + "/" + sticker.getsClId() + "/" + stickerId + "/" + SaveImageNamewithoutExtension;
                File f = new File(sticker_path);
                if (!f.exists() && !f.isDirectory()) {
                    if (downloadImage(i, sticker.getsClId(), image, length)) {
                        downloadState = true;
                        continue;
                    } else {
                        downloadState = false;
                        break;
                    }
                } else {
                    // An image already on disk still gets its relative path (without the root)
                    // written to the database, so the record matches the file.
                    stickerImageDatabase = StickerImageDatabase.getStickerImageDatabase();
                    try {
                        image.setsImage_Path(sticker.getsClId() + "/" + stickerId + "/" + SaveImageNamewithoutExtension);
                        stickerImageDatabase.insertOrUpdateStickerImage(image);
                    } catch (Exception e) {
                        ShareHelper.printStackTrace("DirectStickerDownloadFromShowBar", e);
                    }
                    downloadState = true;
                }
            }

            // Category art is fetched whatever the image outcome, and its failure does not change
            // the returned value.
            try {
                downloadCategoryArt(sticker);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return downloadState;
        }

        /**
         * Reads the whole response into memory, posts progress, then hands the bytes to saveImage.
         * It returns false on any IOException, which stops the loop in doInBackground.
         */
        private boolean downloadImage(int pos, int sticker_client_id, StickerImage stickerImage, int totalEntry) {
            boolean ret = false;
            String link = StickerUtils.getRingMarketStickersURL(context) + sticker_client_id + "/" + stickerImage.getsCtId() + "/" + stickerImage.getimUrl();
            HttpURLConnection conn = null;
            InputStream in = null;
            BufferedOutputStream bout = null;
            try {
                conn = (HttpURLConnection) new URL(link).openConnection();
                // Asks the server not to keep the connection alive; each image opens its own
                // connection, and finally disconnects it.
                conn.setRequestProperty("Connection", "Close");
                conn.connect();
                in = new BufferedInputStream(conn.getInputStream());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bout = new BufferedOutputStream(baos);
                byte[] buffer = new byte[512];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    bout.write(buffer, 0, len);
                }
                bout.flush();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                buffer = baos.toByteArray();
                // Progress is computed before the image is saved, so with 10 images the bar shows
                // 0, 10 … 90 and never reaches 100; onPostExecute then clears it. Integer division
                // floors the value, so position 1 of 3 gives 33.
                int percentage = ((pos * 100) / totalEntry);
                notificationBuilder.setProgress(100, percentage, false);
                // The notification id is the image's sCtId, which replaces the notification that
                // onPostExecute later updates by the category's id when the two are equal.
                notificationManager.notify(stickerImage.getsCtId(), notificationBuilder.build());
                ret = saveImage(buffer, StickerUtils.SaveImageNamewithoutExtension(stickerImage.getimUrl()), sticker_client_id, stickerImage.getsCtId(), stickerImage);
            } catch (IOException e) {
                ShareHelper.printStackTrace("DirectStickerDownloadFromShowBar", e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                ChatUtils.close(in);
                ChatUtils.close(bout);
            }
            return ret;
        }

        /**
         * Creates the category folder and a .nomedia file, which keeps Android media scanners from
         * listing the stickers. It returns true when the file was written and the database
         * accepted the record, or when the file already existed.
         */
        private boolean saveImage(byte[] imageData, String imageName, int stickerClientId, int stickerCatId, StickerImage stickerImage) throws IOException {
            boolean saveState = false;
            String storageFolder = ChatUtils.getStickerRootPath(context) + "/" + stickerClientId + "/" + stickerCatId + "/";
            File dirFile = new File(storageFolder);
            File nomediaFile = new File(storageFolder, ".nomedia");
            try {
                dirFile.mkdirs();
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String fileName = imageName;
            FileOutputStream fos = null;
            StickerImageDatabase stickerImageDatabase = null;
            try {
                String file = dirFile.toString() + "/" + fileName;
                File f = new File(file);
                // A name that resolves outside the category folder, such as one containing "../",
                // is rejected with false and nothing is written.
                if (!isInsideFolder(dirFile, f)) {
                    saveState = false;
                } else if (!f.exists() && !f.isDirectory()) {
                    // The file is written before the database update, so if the update throws, the
                    // file stays on disk. The next run then takes the already-present branch in
                    // doInBackground and records the path there.
                    fos = new FileOutputStream(file);
                    fos.write(imageData);
                    stickerImageDatabase = StickerImageDatabase.getStickerImageDatabase();
                    try {
                        stickerImage.setsImage_Path(stickerClientId + "/" + stickerCatId + "/" + fileName);
                        saveState = stickerImageDatabase.insertOrUpdateStickerImage(stickerImage);
                    } catch (Exception e) {
                        ShareHelper.printStackTrace("DirectStickerDownloadFromShowBar", e);
                    }
                } else {
                    saveState = true;
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
            return saveState;
        }

        /**
         * Canonical paths resolve ".." and symbolic links. The trailing separator stops folder
         * "/s/12" from matching "/s/123/x".
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }

        /**
         * Fetches the fixed "ca.png" from the category's sClId/sCtId folder on the server and
         * stores it in the category-art folder as "<sCtId>_ca.png". A file that already exists is
         * left as it is.
         */
        private void downloadCategoryArt(StickerCategory sticker) throws IOException {
            String link = StickerUtils.getRingMarketStickersURL(App.getContext()) + sticker.getsClId() + "/" + sticker.getsCtId() + "/" + "ca.png".replaceAll(" ", "%20");
            InputStream in = null;
            BufferedOutputStream bout = null;
            HttpURLConnection conn = null;
            byte[] fileArray = new byte[]{};
            ByteArrayOutputStream baos = null;
            try {
                conn = (HttpURLConnection) new URL(link).openConnection();
                conn.setRequestProperty("Connection", "Close");
                conn.connect();
                in = new BufferedInputStream(conn.getInputStream());
                baos = new ByteArrayOutputStream();
                bout = new BufferedOutputStream(baos);
                byte[] bytesInArray = new byte[512];
                int len = 0;
                while ((len = in.read(bytesInArray)) != -1) {
                    bout.write(bytesInArray, 0, len);
                }
                bout.flush();
                fileArray = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed request writes no file, so a later download can still fetch the art.
                return;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                ChatUtils.close(in);
                ChatUtils.close(bout);
            }

            // Reached only after the whole response has been read, so a partial download never
            // becomes a file.
            String storageFolder = ChatUtils.getStickerCatPath(App.getContext());
            String storageFolderAbsFilePath = new File(storageFolder).getAbsolutePath();
            String fileName = storageFolderAbsFilePath + "/" + sticker.getsCtId() + "_" + "ca.png";
            FileOutputStream fos = null;
            try {
                File f = new File(fileName);
                if (!f.exists() && !f.isDirectory()) {
                    fos = new FileOutputStream(fileName);
                    fos.write(fileArray);
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }

        }

        /**
         * Runs on the main thread. Clean-up comes first and applies to both outcomes, so the same
         * category can be started again afterwards.
         */
        @Override
        protected void onPostExecute(Boolean isDownloadSucess) {
            StickerUtils.removeDownloadStatus(sticker.getsCtId());

            // Only a key already present in StickerCounterPrefs is set to true; no new key is
            // added.
            if (StickerCounterPrefs.getInstance().containsKey(sticker.getsCtId() + "")) {
                StickerCounterPrefs.getInstance().put(sticker.getsCtId() + "", true);
            }

            if (StickerUtils.getStickerDownloadingMap().containsKey(sticker.getsCtId())) {
                StickerUtils.getStickerDownloadingMap().remove(sticker.getsCtId());
            }
            if (StickerUtils.getStickerImageDownloadingMap().containsKey(sticker.getsCtId())) {
                StickerUtils.getStickerImageDownloadingMap().remove(sticker.getsCtId());
            }

            // On success the category is flagged and saved as downloaded before listeners and
            // ChatManager are told, so they read the updated record.
            if (isDownloadSucess) {
                notificationBuilder.setContentText(context.getString(R.string.sticker_download_complete)).setProgress(0, 0, false);
                notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
                notificationManager.notify(sticker.getsCtId(), notificationBuilder.build());

                sticker.setDownloaded(true);
                StickerImageDatabase imageDatabase = StickerImageDatabase.getStickerImageDatabase();
                try {
                    imageDatabase.insertOrUpdateRingIdStickerList(sticker);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 5020: sticker download complete
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(5020, sticker.getsCtId());
                ChatManager.onStickerDownloaded(sticker.getsCtId());
            } else {
                notificationBuilder.setContentText(context.getString(R.string.sticker_down_fail)).setProgress(0, 0, false);
                notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
                notificationManager.notify(sticker.getsCtId(), notificationBuilder.build());
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(5033, sticker.getsCtId());
            }
            super.onPostExecute(isDownloadSucess);
        }
    }

    /**
     * Registering the category must come before the request, because resultSucess starts the image
     * task only for ids found in this map.
     */
    public void startDownloading(StickerCategory stickerCategory) {
        int sticker_id = stickerCategory.getsCtId();

        StickerUtils.getStickerDownloadingMap().put(sticker_id, stickerCategory);
        // For id 42 this gives the base URL, "categoryId=42", and then whatever suffix
        // addTimeStamp returns.
        String url = StickerUtils.getStickerBaseURL() + categoryIdKey + "=" + stickerCategory.getsCtId() + StickerUtils.addTimeStamp();

        // The category id is passed with the request so the callbacks receive it as cid; type 4
        // selects the branch in resultSucess.
        new GetStickerTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new StickerRequest(this, url, 4, stickerCategory.getsCtId()));
    }

}
