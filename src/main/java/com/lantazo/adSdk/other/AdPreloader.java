/*
 * Fetches a batch of VAST ad documents from the ad server and caches each ad's video file on disk.
 * downloadAllAdVideo requests a JSON page of ads on a background thread and hands every XML string
 * to parseAndDownloadVideo, which pulls out the media URL and ad id. downloadFile then streams the
 * video into the ad folder. A downloading flag in AdConstants marks the batch as in progress, and
 * each file's expected byte length is kept in PreferenceStore so that a complete earlier download
 * can be reused instead of fetched again.
 */
package com.lantazo.adSdk.other;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.HttpParser;
import com.lantazo.utils.NetworkUtils;

import app.friends.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdPreloader {
    private static final String TAG = "AdPreloader";
    /**
     * Broadcast after each file is written to disk, so listeners can react once a new video is
     * available.
     */
    public static final String ACTION_AD_DOWNLOADED = "action_ad_downloaded";

    /**
     * Does nothing when there is no internet connection. The lock is held only while the thread is
     * created and started; the request and downloads run on the new thread after this method
     * returns.
     */
    public synchronized static void downloadAllAdVideo(Context context, long utId, int pageSize, int offset) {
        ShareHelper.debugLog(TAG, "downloadAllAdVideo Start");
        if (NetworkUtils.isConnectedToInternet(context)) {
            // Set before the thread starts and cleared on both the success and exception paths, so
            // the flag stays true only while the batch runs.
            AdConstants.setVideoDownloadingState(true);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        String response = HttpParser.sendHttpReq(AdConstants.getAdServerURl(utId, pageSize, offset));
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray array = jsonObject.getJSONArray("vastAds");
                        // A failed download returns false without throwing, so the loop keeps
                        // going and the batch still counts as finished.
                        for (int i = 0; i < array.length(); i++) {
                            parseAndDownloadVideo((String) array.get(i));
                        }
                        AdConstants.setVideoDownloadingState(false);
                        // Written only when the JSON request and parsing succeed, however many
                        // individual videos were actually saved.
                        PreferenceStore.getInstance(App.getContext()).setBoolean("ad_downloaded", true);
                        ShareHelper.debugLog(TAG, "downloadAllAdVideo Finish");
                    } catch (Exception e) {
                        // An error in the request, in JSON parsing or in casting an array entry to
                        // String ends the whole batch here.
                        AdConstants.setVideoDownloadingState(false);
                        ShareHelper.debugLog(TAG, "downloadAllAdVideo Exception");
                    }
                }
            });
            t.start();
        }
    }

    /**
     * @param strUrl         URL of the file that needs to be downloaded
     * @param folderLocation Folder where the file will be saved
     * @param saveFileName   name with which the file will be saved
     */
    private static boolean downloadFile(String strUrl, String folderLocation, String saveFileName) {
        ShareHelper.debugLog(TAG, "downloadFile : Start -> strUrl = " + strUrl);
        try {
            // Rejects names that would resolve outside the folder, such as a name with
            // parent-directory steps, before anything is read or deleted.
            File checkingFile = new File(folderLocation, saveFileName);
            if (!isInsideFolder(new File(folderLocation), checkingFile)) {
                ShareHelper.debugLog(TAG, "downloadFile : invalid file name");
                return false;
            }
            // An existing file is reused only when its size equals the content length stored when
            // it was fetched; otherwise it is treated as partial and deleted before downloading
            // again.
            if (checkingFile.exists()) {
                PreferenceStore preferenceStore = PreferenceStore.getInstance(App.getContext());
                long length = preferenceStore.getLong("dl_ad_length" + saveFileName, 0);
                if (checkingFile.length() == length) {
                    return true;
                }
                checkingFile.delete();
            } else {
                File check = new File(folderLocation);
                // A newly created folder gets an empty .nomedia file, which tells Android's media
                // scanner to keep the cached videos out of galleries.
                if (!check.exists()) {
                    check.mkdirs();
                    File noMediaFile = new File(check, ".nomedia");
                    try {
                        noMediaFile.createNewFile();
                    } catch (IOException e) {
                        ShareHelper.printStackTrace(TAG, e);
                    }
                } else {
                    File[] list = check.listFiles();
                    // Once the folder holds five or more entries, all of them are deleted, the
                    // .nomedia marker included, before the new file is added; for example, a sixth
                    // ad clears the five earlier ones.
                    if (list.length >= 5) {
                        for (File deleteFile : list) {
                            deleteFile.delete();
                        }
                    }
                }
            }
            URL url = new URL(strUrl);

            File file = new File(folderLocation, saveFileName);

            URLConnection connection = url.openConnection();
            // The length is stored before the body is read, so an interrupted download leaves a
            // shorter file that fails the size check on the next call.
            PreferenceStore.getInstance(App.getContext()).setLong("dl_ad_length" + saveFileName, connection.getContentLength());
            // try-with-resources closes the stream and the file even if a read or write throws;
            // the exception then reaches the outer catch and the method returns false.
            try (InputStream input = connection.getInputStream();
                 BufferedInputStream bis = new BufferedInputStream(input);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte data[] = new byte[1024];
                int count;
                while ((count = bis.read(data)) > 0) {

                    fos.write(data, 0, count);
                }
            }
            App.getContext().sendBroadcast(new Intent(ACTION_AD_DOWNLOADED));
            ShareHelper.debugLog(TAG, "downloadFile : Finish");
            return true;
        } catch (Exception ex) {
            ShareHelper.debugLog(TAG, "downloadFile : Exception");
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolve '..' and symbolic links. The trailing separator
     * keeps out a sibling with the same prefix: base /ads becomes /ads/, so /adsX/v.mp4 does not
     * match.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * The boolean result of downloadFile is discarded, and the caller is not told when the
     * download ends.
     */
    public static void downloadFileAsync(final String strUrl, final String folderLocation, final String saveFileName) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                downloadFile(strUrl, folderLocation, saveFileName);
            }
        });
        t.start();
    }

    /**
     * Saves into the fixed ad video folder and returns whether the file is now present with its
     * recorded length.
     */
    public static boolean downloadVideoAd(String strUrl, String saveFileName) {
        try {
            return downloadFile(strUrl, AdConstants.AD_VIDEO_LOCATION, saveFileName);
        } catch (Exception e) {
            Log.d(TAG, "ad download load failed with error message" + e.getMessage());
            return false;
        }
    }

    /**
     * Called once per VAST string from downloadAllAdVideo. If the document has several media file
     * or ad id tags, the last one read wins. The saved file name is the ad id plus the video
     * extension, so the same ad maps to the same file across batches.
     */
    public static boolean parseAndDownloadVideo(String xmlData) {
        try {
            ShareHelper.debugLog(TAG, "parseAndDownloadVideo : xmlData = " + xmlData);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xmlData));
            int eventType = xpp.getEventType();

            String mediaFileUrl = "", adid = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xpp.getName();
                    switch (tagName){
                        case AdConstants.XmlTag.AD_MEDIA_FILE:
                            mediaFileUrl = retrieveFromUrl(xpp, AdConstants.XmlTag.AD_MEDIA_FILE);
                            break;
                        case AdConstants.XmlTag.AD_ID:
                            // Reads the text node right after the start tag; an empty element
                            // yields END_TAG instead, and the id stays unchanged.
                            eventType = xpp.next();
                            if (eventType == XmlPullParser.TEXT) {
                                adid = xpp.getText();
                            }
                            break;
                    }
                }
                eventType = xpp.next();
            }
            return downloadFile(mediaFileUrl, AdConstants.AD_VIDEO_LOCATION, adid + AdConstants.VIDEO_FILE_EXTENSION);
        } catch (Exception e) {
            // downloadFile catches its own failures, so an exception here means the XML could not
            // be parsed and nothing was fetched.
            Log.d(TAG, "ad download load failed with error message" + e.getMessage());
            return false;
        }
    }

    /**
     * Consumes events up to the closing tag named by tag and returns the text of the first URL
     * child found. On finding that text it breaks early, leaving the parser inside the element,
     * and the caller's loop continues from there. Returns an empty string when no URL child has
     * text.
     */
    private static String retrieveFromUrl(XmlPullParser xpp, String tag) throws IOException, XmlPullParserException {

        String url = "";
        int eventType = xpp.next();

        while (!(eventType == XmlPullParser.END_TAG && xpp.getName().equals(tag))) {
            if (eventType == XmlPullParser.START_TAG && xpp.getName().equals(AdConstants.XmlTag.URL)) {
                eventType = xpp.next();
                if (eventType == XmlPullParser.TEXT) {
                    url = xpp.getText();
                    break;
                }
            }
            eventType = xpp.next();
        }
        return url;
    }
}
