package com.lantazo.studio.utilities;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.chat.ChatUtils;
import app.media.studio.listener.OnDownloadCompleteListener;
import app.media.studio.listener.OnSongListUpdateListener;
import app.studio.model.FrameDTO;
import app.studio.model.SongDTO;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.HttpParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Keys of the studio frame and audio lists sent by the sticker-market server, the audio file
 * extension, and the image helper of the frame picker.
 * <p>
 * Static helpers for the studio media folder, screen size, and background download and
 * list-loading tasks.
 */
public class StudioUtils {
    public static String audioExtension = ".mp3";

    public static String idKey = "id";
    public static String nameKey = "name";
    public static String ttlKey = "ttl";
    public static String durationKey = "duration";
    public static String weightKey = "weight";
    public static String updateTimeKey = "ut";
    public static String demoKey = "isDemo";
    public static String liveKey = "isLive";

    public static String audioTemplatesKey = "audioTemplates";
    public static String audioKey = "audioList";
    public static String frameArrayKey = "frameList";
    public static String frameKey = "frames";
    public static String deleteKey = "deleted";

    /**
     * Loads the image at url into the (circular) image view; the source is cached on disk.
     */
    public static void loadCircleImage(String url, ImageView imageView) {
        Glide.with(App.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    private static String logTag = "Utilities";

    /**
     * Folder lives under the app's private data directory and is created on first use, so callers
     * can build file paths in it right away.
     */
    public static String getMP3DirPath() {
        File temp = new File(App.getContext().getApplicationInfo().dataDir, "ringStudio_media");
        if (!temp.exists()) {
            temp.mkdirs();
        }
        return temp.getAbsolutePath();

    }

    /**
     * Reads system resources, so no Context is needed.
     */
    public static int getScreenHeight() {

        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {

        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Downloads url into the studio media folder as fileName, showing percent progress on the
     * optional bar and passing fileName to the listener when done.
     */
    public static class MediaDownloadTask extends AsyncTask<String, Integer, String> {
        private String url;
        private String fileName;
        private OnDownloadCompleteListener listener;
        private ProgressBar progressBar;

        public MediaDownloadTask(String url, String filePath, String fileName, OnDownloadCompleteListener listener, ProgressBar progressBar) {
            this.url = url;
            this.fileName = fileName;
            this.listener = listener;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();

                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(new File(getMP3DirPath(), fileName));
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent is computed in long before the cast, e.g. 512 of 2048 bytes gives
                    // 51200 / 2048 = 25.
                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
            } finally {
                ChatUtils.close(output);
                ChatUtils.close(input);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground always returns null, so this runs the same way whether or not the
            // download finished; the listener gets fileName in both cases.
            if (listener != null) {
                listener.onLoadComplete(fileName);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... out) {
            if (progressBar != null) {
                progressBar.setProgress(out[0]);
            }
        }
    }

    // Always reports true; the existence check has no effect on the result.
    public static boolean isFileExist(String fileName) {
        File file = new File(getMP3DirPath(), fileName);
        if (file.exists()) {

        }
        return true;
    }

    /**
     * Fetches the frame list and hands the response to FrameDTO.parseFrameList; the listener is
     * then told onUpdate(false) if the request or parse threw, otherwise onUpdate(true).
     */
    public static class FrameListLoadTask extends AsyncTask<Void, Void, Void> {
        private String url;
        private boolean success = true;
        private OnSongListUpdateListener listener;
        private String response;

        public FrameListLoadTask(String url, OnSongListUpdateListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                response = HttpParser.sendHttpReq(url);
                FrameDTO.parseFrameList(response);
            } catch (Exception e) {
                success = false;
                ShareHelper.printStackTrace(logTag,e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onUpdate(success);
            }
        }
    }

    /**
     * Same flow as FrameListLoadTask, but the response goes to SongDTO.parseAudioList.
     */
    public static class AudioListLoadTask extends AsyncTask<Void, Void, Void> {
        private String url;
        private boolean success = true;
        private OnSongListUpdateListener listener;
        private String response;

        public AudioListLoadTask(String url, OnSongListUpdateListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                response = HttpParser.sendHttpReq(url);
                SongDTO.parseAudioList(response);
            } catch (Exception e) {
                success = false;
                ShareHelper.printStackTrace(logTag,e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onUpdate(success);
            }
        }
    }
}
