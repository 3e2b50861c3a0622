package com.lantazo.downloader;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;

public class DownloadTask extends Observable implements Runnable {
	// These are the status names.
	public static final String	statusLabels[]		= { "Downloading", "Paused", "Complete", "Cancelled", "Error", "Pending" };

	// The download's media, holding its current status.
	private MediaDTO			media;
	private URL					url; 

	public DownloadTask(MediaDTO media) {
		this.media = media; 
		// A malformed URL leaves url null. run then fails inside its try block and ends in ERROR.
		this.url = getUrlFromString(media.getStreamUrlWithPrefix());

		ShareHelper.debugLog("DownloadTask", "DownloadTask " + media.getDownloadState() + " " + media.getDownloadFileFullSize() + " " + media.getDownloadedFileSize() + " " + media.getDowloadedLocalFilePath());
	}

	public static final int	DOWNLOADING	= 0;
	public static final int	PAUSED		= 1;
	public static final int	COMPLETE	= 2;
	public static final int	CANCELLED	= 3;
	public static final int	ERROR		= 4;
	public static final int	PENDING		= 5;

	// Execute download.
	private void execute() {
		run();
	}

	// Mark this download as having an error.
	private void markError() {
		media.setDownloadState(ERROR);
		notifyStateChanged();
	}

	/**
	 * Notify Observers that this download's status has changed.
	 */
	private void notifyStateChanged() {
		// Progress updates while DOWNLOADING are not logged.
		if (media.getDownloadState() != DOWNLOADING) {
			ShareHelper.debugLog("DownloadTask", "stateChanged " + media.getDownloadState() + " " + media.getDownloadFileFullSize() + " " + media.getDownloadedFileSize() + " " + media.getDowloadedLocalFilePath());
		}
		setChanged();
		notifyObservers(media);
	}

	/**
	 * Cancel this download.
	 */
	public void cancel() {
		media.setDownloadState(CANCELLED);
		notifyStateChanged();
	}

	public MediaDTO getMediaDTO() {
		return media;
	}

	// Get this download's progress.
	public float getProgress() {
		// Percentage from 0 to 100. For example, 256 of 1024 bytes gives 25.0.
		return ((float) media.getDownloadedFileSize() / media.getDownloadFileFullSize()) * 100;
	}

	// Get this download's status.
	public int getStatus() {
		return media.getDownloadState();
	}

	public URL getUrlFromString(String str) {
		try {
			return new URL(str);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Get this download's file url.
	public String getUrlString() {
		return media.getStreamUrl();
	}

	/**
	 * Pause this download.
	 */
	public void pause() {
		media.setDownloadState(PAUSED);
		notifyStateChanged();
	}

	/**
	 * Download file.
	 */
	@Override
	public void run() {
		RandomAccessFile file = null;
		InputStream stream = null;
		HttpURLConnection connection = null;
		ShareHelper.debugLog("DownloadTask", "run");
		ShareHelper.debugLog("DownloadTask", "DownloadTask " + media.getDownloadState() + " " + media.getDownloadFileFullSize() + " " + media.getDownloadedFileSize() + " " + media.getDowloadedLocalFilePath());

		try {
			// Open connection to URL.
			connection = (HttpURLConnection) url.openConnection();

			// Specify what portion of file to download.
			connection.setRequestProperty("Range", "bytes=" + media.getDownloadedFileSize() + "-");

			// Connect to server.
			connection.connect();

			// Make sure response code is in the 200 range.
			if (connection.getResponseCode() / 100 != 2) {
				markError();
				return;
			}

			// Check for valid content length.
			int contentLength = connection.getContentLength();
			ShareHelper.debugLog("DownloadTask", "contentLength " + contentLength);
			if (contentLength < 1) {
				markError();
				return;
			}

			/*
			 * Set the size for this download if it hasn't been already set.
			 */
			if (contentLength > 0) {
				// The full size is only set when none is recorded, so a resumed download keeps its
				// stored total.
				if (media.getDownloadFileFullSize() <= 0) {
					media.setDownloadFileFullSize(contentLength);
				}
				notifyStateChanged();
			}

			/*
			 * Set the last downloaded byte
			 */
			if (media.getDownloadedFileSize() < 1 || connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				media.setDownloadedFileSize(0);
			}

			// Open file and seek to the last downloaded byte.
			file = new RandomAccessFile(new File(media.getDowloadedLocalFilePath()), "rw");
			// Writing continues at the resume offset. Earlier bytes are left as they are.
			file.seek(media.getDownloadedFileSize());
			int prevProgress = (int) getProgress();

			stream = connection.getInputStream();
			// pause() or cancel() change the state, which ends the loop at the next check.
			while (media.getDownloadState() == DOWNLOADING) {
				/*
				 * Size buffer according to how much of the file is left to download.
				 */
				byte buffer[];
				// Reads at most 1024 bytes, and only the remainder near the end. For example, 300
				// bytes left gives a 300-byte buffer.
				if (media.getDownloadFileFullSize() - media.getDownloadedFileSize() > 1024) {
					buffer = new byte[1024];
				} else {
					buffer = new byte[(int) (media.getDownloadFileFullSize() - media.getDownloadedFileSize())];
				}

				// Read from server into buffer.
				int read = stream.read(buffer);
				if (read == -1) {
					break;
				}

				// Write buffer to file.
				file.write(buffer, 0, read);
				media.setDownloadedFileSize(media.getDownloadedFileSize() + read);

				int newProgress = (int) getProgress();

				// Observers are told only when the whole percentage changes, so there are at most
				// about 100 updates.
				if (newProgress != prevProgress) {
					prevProgress = newProgress;

					notifyStateChanged();
				}
			}

			/*
			 * Change status to complete if download state is still DOWNLOADING.
			 */
			if (media.getDownloadState() == DOWNLOADING) {
				if (media.getDownloadedFileSize() < media.getDownloadFileFullSize()) {
					markError();
				} else {
					media.setDownloadState(COMPLETE);
					notifyStateChanged();
				}
			}
		} catch (Exception e) {
			// Any failure, including I/O errors and a null url, ends in ERROR.
			ShareHelper.printStackTrace("DownloadTask", e);
			markError();
		} finally {
			// Close file.
			if (file != null) {
				// Each resource is closed on its own, and close failures are ignored, so one
				// failed close does not skip the others.
				try {
					file.close();
				} catch (Exception e) {
				}
			}

			// Close the input stream.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}

			// Close connection to server.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// Start or resume downloading.
	public void startDownload() {
		media.setDownloadState(DOWNLOADING);
		notifyStateChanged();
		// Set again after notifying, so run starts in DOWNLOADING even if an observer changed the
		// state during the notification.
		media.setDownloadState(DOWNLOADING);
		execute();
	}

}
