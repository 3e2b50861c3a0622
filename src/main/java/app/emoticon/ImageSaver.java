/*
 * Saves a remote image to a local file in two steps. Glide downloads the URL into its own cache
 * file, and an AsyncTask then copies that file to the destination off the main thread. The task
 * reports the outcome through a callback that stores it in a static flag. One shared instance is
 * handed out by getInstance.
 */
package app.emoticon;

import android.os.AsyncTask;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageSaver {
    private static String logTag = "SaveImageFromServer";
    /**
     * Outcome of the most recently completed copy, written by the SaveImageTask callback on the
     * main thread.
     */
    private static boolean saved;
    private static ImageSaver instance;

    /**
     * Lets the copy task report its result without knowing where the result is kept.
     */
    private interface SaveCallback {
        void isSaved(boolean isSaved);
    }

    public static ImageSaver getInstance() {
        if (instance == null) {
            synchronized (ImageSaver.class) {
                instance = new ImageSaver();
            }
        }
        return instance;
    }

    /**
     * Only starts the work. The fetch callback and the background copy both complete after this
     * method has returned, so the result is whether the destination file is there at the time of
     * the call, not the outcome of this save.
     */
    public synchronized boolean saveImage(final File destinationUrl, String fileUrl) {
        // With the application context, the request follows the application lifecycle instead of a
        // screen's.
        Glide.with(App.getContext())
                .load(fileUrl)
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File source, GlideAnimation<? super File> glideAnimation) {
                        // The copy from Glide's cached file to the destination runs in a task,
                        // because file I/O on the main thread would block the UI.
                        new SaveImageTask(source, destinationUrl, new SaveCallback() {
                            @Override
                            public void isSaved(boolean isSaved) {
                                saved = isSaved;
                            }
                        }).execute();

                    }
                });
        return destinationUrl.exists();
    }

    private class SaveImageTask extends AsyncTask<Void, Boolean, File> {
        private final File source;
        private final File destination;
        SaveCallback callback;

        SaveImageTask(File source, File destination, SaveCallback callback) {
            this.source = source;
            this.destination = destination;
            this.callback = callback;
        }

        /**
         * Copies in 1024-byte chunks until read reports end of stream. Both streams are closed in
         * every case, and close failures are ignored so they cannot replace a copy error.
         */
        private void copyStream(InputStream input, OutputStream output) throws IOException {
            try {
                int len;
                byte[] buffer = new byte[1024];
                while ((len = input.read(buffer)) > 0)
                    output.write(buffer, 0, len);
            } finally {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        protected File doInBackground(Void... params) {
            File outfile = null;
            try {
                FileInputStream input = new FileInputStream(source);
                FileOutputStream output;
                // If the destination cannot be opened, the already opened input is closed before
                // the error is rethrown, so it is not left open.
                try {
                    output = new FileOutputStream(outfile = destination);
                } catch (IOException e) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                    throw e;
                }
                copyStream(input, output);
            } catch (IOException e) {
                ShareHelper.printStackTrace(logTag, e);
                // Resetting to null on any I/O error makes onPostExecute report false, even if
                // part of the file was written.
                outfile = null;
            }
            return outfile;
        }

        @Override
        protected void onPostExecute(File outfile) {
            // Runs on the main thread. The existence check is repeated, so a file deleted after
            // the copy counts as a failure.
            if (outfile != null && outfile.exists()) {
                callback.isSaved(true);
            } else {
                callback.isSaved(false);
            }
        }
    }
}
