/*
 * Downloads one media item over HTTP into a local file, resuming from the byte count stored on its
 * FrameDTO, and reports progress and state changes to Observers. The FrameDTO is the shared state:
 * run() reads the URL, full size, downloaded size and local path from it and writes back sizes,
 * percentage and a state code whose names STATE_NAMES lists by index. startDownload() sets state 0
 * and runs the transfer on the calling thread. cancel() or an error changes that state, which the
 * read loop checks before each chunk. Each notifyStateChanged() recomputes the percentage and
 * hands the FrameDTO to observers.
 */
package com.lantazo.studio.gifdownloaded;

import com.lantazo.ring.ShareHelper;
import app.studio.model.FrameDTO;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;

public class DownloadTask extends Observable implements Runnable {

    /**
     * Indexed by the state code kept on the FrameDTO, so 0 is "Downloading", 2 "Complete", 3
     * "Cancelled" and 4 "Error".
     */
    public static final String[] STATE_NAMES = {"Downloading", "Paused", "Complete", "Cancelled", "Error", "Pending"};

    private FrameDTO mediaDto;
    private URL url;

    public DownloadTask(FrameDTO mediaDto) {
        this.mediaDto = mediaDto;
        // Parsed once here; a malformed URL leaves this field null, so run() throws on
        // openConnection and the catch block sets the error state.
        this.url = getUrlFromString(mediaDto.getServerUrl());
        ShareHelper.debugLog("DownloadTask", "DownloadTask " + mediaDto.getDownloadState() + " " + mediaDto.getDownloadFileFullSize() + " " + mediaDto.getDownloadedFileSize() + " " + mediaDto.getDowloadedLocalFilePath());
    }

    /**
     * Runs the transfer synchronously on the current thread; no new thread is started.
     */
    private void runTask() {
        run();
    }

    private void markError() {
        this.mediaDto.setDownloadState(4);
        notifyStateChanged();
    }

    /**
     * Every state change passes through here, so observers always receive the FrameDTO with a
     * percentage recomputed from the current sizes; only the log is skipped for state 0.
     */
    private void notifyStateChanged() {
        if (this.mediaDto.getDownloadState() != 0) {
            ShareHelper.debugLog("DownloadTask", "stateChanged " + this.mediaDto.getDownloadState() + " " + this.mediaDto.getDownloadFileFullSize() + " " + this.mediaDto.getDownloadedFileSize() + " " + this.mediaDto.getDowloadedLocalFilePath());
        }
        this.mediaDto.setPercentage(getProgress());
        setChanged();
        notifyObservers(this.mediaDto);
    }

    /**
     * Only sets the state; a running run() sees it at the next loop check, stops after the chunk
     * in hand, and keeps state 3 because the completion step acts only on state 0.
     */
    public void cancel() {
        this.mediaDto.setDownloadState(3);
        notifyStateChanged();
    }

    public FrameDTO getMediaDTO() {
        return this.mediaDto;
    }

    /**
     * Percentage as a float, e.g. 512 of 2048 bytes gives 25.0; run() truncates it to an int to
     * decide when to notify.
     */
    public float getProgress() {
        return (((float) this.mediaDto.getDownloadedFileSize()) / ((float) this.mediaDto.getDownloadFileFullSize())) * 100.0f;
    }

    public int getStatus() {
        return this.mediaDto.getDownloadState();
    }

    /**
     * Returns null instead of throwing when the string is not a valid URL, after printing the
     * stack trace.
     */
    public URL getUrlFromString(String urlToDownload) {
        URL url = null;
        try {
            url = new URL(urlToDownload);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        return url;
    }

    public String getUrlString() {
        return this.mediaDto.getServerUrl();
    }

    @Override
    public void run() {
        ShareHelper.debugLog("DownloadTask", "run");
        ShareHelper.debugLog("DownloadTask", "DownloadTask " + this.mediaDto.getDownloadState() + " " + this.mediaDto.getDownloadFileFullSize() + " " + this.mediaDto.getDownloadedFileSize() + " " + this.mediaDto.getDowloadedLocalFilePath());
        RandomAccessFile file = null;
        InputStream stream = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) this.url.openConnection();
            // Resume from the bytes already written to the local file.
            urlConnection.setRequestProperty("Range", "bytes=" + this.mediaDto.getDownloadedFileSize() + "-");
            urlConnection.connect();
            // Any status outside 200–299 ends the run in the error state before the local file is
            // opened.
            if (urlConnection.getResponseCode() / 100 != 2) {
                markError();
                return;
            }
            // For a ranged request this is the length of the remaining part, not of the whole
            // file.
            int contentLength = urlConnection.getContentLength();
            ShareHelper.debugLog("DownloadTask", "contentLength " + contentLength);
            if (contentLength < 1) {
                markError();
                return;
            }
            if (contentLength > 0) {
                // The full size is taken from the response only when none is stored yet, so a
                // resumed request whose length covers just the remainder does not replace it.
                if (this.mediaDto.getDownloadFileFullSize() <= 0) {
                    this.mediaDto.setDownloadFileFullSize((long) contentLength);
                }
                notifyStateChanged();
            }
            // A 200 reply means the server sent the whole file despite the Range header, so
            // writing restarts at offset 0; e.g. 5000 stored bytes and a 200 reply restart at byte
            // 0.
            if (this.mediaDto.getDownloadedFileSize() < 1 || urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                this.mediaDto.setDownloadedFileSize(0);
            }
            // Mode "rw" creates the file if absent and keeps existing content, so earlier bytes
            // survive a resume.
            file = new RandomAccessFile(new File(this.mediaDto.getDowloadedLocalFilePath()), "rw");
            ShareHelper.errorLog("DownloadTask", "Size: " + file.length());
            // A local file at least as long as the full size counts as fully downloaded. Progress
            // then reads 100 and the loop is skipped.
            if (file.length() >= this.mediaDto.getDownloadFileFullSize()) {
                this.mediaDto.setDownloadedFileSize(this.mediaDto.getDownloadFileFullSize());
            }
            // Writes continue after the bytes already counted, e.g. 5000 downloaded puts the next
            // byte at offset 5000.
            file.seek(this.mediaDto.getDownloadedFileSize());
            int oldProg = (int) getProgress();
            byte[] buffer;
            stream = urlConnection.getInputStream();
            while (this.mediaDto.getDownloadState() == 0 && oldProg != 100) {
                // The buffer is capped at the bytes still expected so reads never go past the full
                // size; e.g. 300 bytes left gives a 300-byte buffer.
                if (this.mediaDto.getDownloadFileFullSize() - this.mediaDto.getDownloadedFileSize() > 1024) {
                    buffer = new byte[1024];
                } else {
                    buffer = new byte[((int) (this.mediaDto.getDownloadFileFullSize() - this.mediaDto.getDownloadedFileSize()))];
                }
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                file.write(buffer, 0, read);
                this.mediaDto.setDownloadedFileSize(this.mediaDto.getDownloadedFileSize() + ((long) read));
                // Observers hear of progress only when the whole-number percentage changes, not on
                // every 1 KB chunk.
                int oldProg2 = (int) getProgress();
                if (oldProg2 != oldProg) {
                    oldProg = oldProg2;
                    notifyStateChanged();
                } else {
                    oldProg = oldProg2;
                }
            }
            // Only a run still in state 0 becomes complete. Cancel and error keep their state, and
            // an early end of stream counts as an error.
            if (this.mediaDto.getDownloadState() == 0) {
                if (this.mediaDto.getDownloadedFileSize() < this.mediaDto.getDownloadFileFullSize()) {
                    markError();
                } else {
                    this.mediaDto.setDownloadState(2);
                    notifyStateChanged();
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("DownloadTask", e);
            markError();
        } finally {
            // Each close is guarded on its own so a failure closing one resource does not skip the
            // others.
            if (file != null) {
                try {
                    file.close();
                } catch (Exception e2) {
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e3) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * The state is set to 0 before running because run()'s loop continues only while the state is
     * 0; observers are told of the start first.
     */
    public void startDownload() {
        this.mediaDto.setDownloadState(0);
        notifyStateChanged();
        this.mediaDto.setDownloadState(0);
        runTask();
    }
}
