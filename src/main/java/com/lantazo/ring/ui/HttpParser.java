/*
 * Static HTTP helpers built on HttpURLConnection. The POST path form-encodes a map into the
 * request body and returns the response text. The GET path returns the body only on status 200.
 * Both paths use the shared 30-second timeouts, disconnect in finally, and report a caught failure
 * by logging it and throwing a new IOException that has no message. The two
 * sendHTTPPostRequestToServer overloads check connectivity first and throw without sending
 * anything when offline, while the sticker methods call the raw senders directly.
 */
package com.lantazo.ring.ui;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.NetworkUtils;
import app.sticker.StickerJobRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpParser {

    /**
     * Timeouts are in milliseconds and shared by both request methods; they are static and
     * non-final, so a change affects every later call.
     */
    private static int connectTimeout = 30000;
    private static int readTimeout = 30000;
    /**
     * Used only to URL-encode POST form values; POST responses are decoded as ISO-8859-1 and GET
     * responses with the platform default charset.
     */
    private static String charset = "UTF-8";


    /**
     * The map is sent as POST form fields in the body, not as HTTP headers; the response text is
     * discarded and the method returns null on every path.
     */
    public synchronized static StickerJobRequest getStickerPostResponse(String url, HashMap<String, String> headers, int packId) {
        try {
            sendHttpPostRequest(url, headers);
        } catch (Exception e) {
            ShareHelper.printStackTrace("HttpParser", e);
        }

        return null;
    }

    /**
     * If the request or JSON parsing fails, jsonResponse stays null and is still passed to
     * StickerJobRequest. Both sticker methods are synchronized on the class, so only one of them
     * runs at a time.
     */
    public synchronized static StickerJobRequest getStickerResponse(String url, int packId) {
        JSONObject jsonResponse = null;
        try {
            String str = sendHttpReq(url);
            jsonResponse = new JSONObject(str);
        } catch (Exception e) {
            ShareHelper.printStackTrace("HttpParser", e);
        }
        return new StickerJobRequest(jsonResponse, packId, url);
    }


    public static String sendHTTPPostRequestToServer(String form_url) throws IOException {
        // When offline, no connection is opened and a message-less IOException is thrown.
        if (NetworkUtils.isConnectedToInternet(App.getContext()) == true) {
            return sendHttpPostRequest(form_url, new HashMap<String, String>());
        } else
            throw new IOException();
    }

    /**
     * Builds key=value pairs joined by &, in keySet order; only values are URL-encoded. For
     * example, {a:"x y", b:"1"} gives "a=x+y&b=1". A null value makes URLEncoder throw
     * NullPointerException, which escapes before any connection because only
     * UnsupportedEncodingException is caught there.
     */
    public static String sendHttpPostRequest(String url, Map<String, String> form_data) throws IOException {
        ShareHelper.errorLog("HttpParser", url);
        StringBuilder postData = new StringBuilder();
        int i = 0;
        for (String key : form_data.keySet()) {
            try {
                // i counts entries so that & goes only between pairs. If encoding throws, the key
                // and "=" are already appended, so that pair goes out with an empty value.
                if (i != 0) {
                    postData.append("&");
                }
                postData.append(key);
                postData.append("=");
                postData.append(URLEncoder.encode(form_data.get(key), charset));
            } catch (UnsupportedEncodingException e) {
                ShareHelper.printStackTrace("HttpParser", e);
            }
            i++;
        }
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            conn.setDoInput(true);
            conn.setDoOutput(true);

            // The body must be written and closed before the response is read.
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(postData.toString());
            wr.flush();
            wr.close();

            // The status is not checked here; for codes of 400 and above, getInputStream throws,
            // which ends in the IOException below.
            conn.getResponseCode();

            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a body of "a\nb" returns "a\nb\n".
                sb.append(line).append("\n");
            }
            in.close();

            return sb.toString();

        } catch (Exception e) {
            // Any Exception, including a malformed URL, is only logged here; control then falls
            // through to the final throw, and the original cause is not chained.
            ShareHelper.printStackTrace("HttpParser", e);
        } catch (InternalError e) {
            ShareHelper.printStackTrace("HttpParser", e);
        } finally {
            if (conn != null) conn.disconnect();
        }
        throw new IOException();
    }

    /**
     * Only status 200 returns a body; every other status, including 204, is logged and ends in an
     * IOException. Only IOException and InternalError are caught, so runtime exceptions propagate
     * to the caller.
     */
    public static String sendHttpReq(String url) throws IOException {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            if (conn.getResponseCode() == 200) {
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                InputStreamReader reader = new InputStreamReader(bis);
                BufferedReader bReader = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bReader.readLine()) != null) {
                    // Line terminators are dropped, so "a\nb" becomes "ab".
                    sb.append(line);
                }
                return sb.toString();
            } else {
                ShareHelper.debugLog("HttpParser", " Failed ");
            }
        } catch (IOException e) {
            ShareHelper.printStackTrace("HttpParser", e);
        } catch (InternalError e) {
            ShareHelper.printStackTrace("HttpParser", e);
        } finally {
            if (conn != null) conn.disconnect();
        }
        throw new IOException();
    }

    /**
     * Same connectivity gate as the one-argument overload, but it sends the given form fields.
     */
    public static String sendHTTPPostRequestToServer(String form_url, Map<String, String> form_data) throws IOException {
        if (NetworkUtils.isConnectedToInternet(App.getContext()) == true) {
            return sendHttpPostRequest(form_url, form_data);
        } else
            throw new IOException();
    }
}
