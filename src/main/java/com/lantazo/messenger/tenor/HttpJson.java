/*
 * Fetches a URL with an HTTP GET and turns the response body into a JSONObject. get opens and
 * configures the connection, checks the status code, then hands the still-open connection to
 * parser, which reads the whole body as UTF-8 text and parses it. Neither method throws: every
 * failure becomes null. The connection is disconnected in get's finally block, which runs only
 * after parser has returned.
 */
package com.lantazo.messenger.tenor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpJson {
    public static JSONObject get(String urlString) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "text/json");
            urlConnection.setRequestProperty("Content-Type", "text/json; charset=UTF-8");
            // Asking for the response code sends the request. Only 200 and 201 go on to parsing;
            // any other status returns null.
            int status = urlConnection.getResponseCode();
            // first confirm that the response is what we want
            if ((status != HttpURLConnection.HTTP_OK) && (status != HttpURLConnection.HTTP_CREATED)) {
                String statusMsg = String.format("HTTP Code: '%1$s' from '%2$s'", status, urlString);
                return null;
            }
            // return the parsed JSON object
            return parser(urlConnection);

        } catch (Exception e) {
            // Any failure, such as a malformed URL, an I/O error or a parse problem, collapses to
            // null, so callers must check for null.
            return null;

        } finally {
            // This runs after parser's result has been computed, so the body has been fully read
            // before the connection is dropped.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    // convert the HTTP response to a JSON parsed object
    public static JSONObject parser(HttpURLConnection urlConnection) {
        InputStream inputStream = null;
        int len;
        try {
            inputStream = new java.io.BufferedInputStream(urlConnection.getInputStream());
            // The body is copied in chunks of 4096 chars into an in-memory writer, so the whole
            // response is held as one String before parsing.
            final char[] buffer = new char[0x1000];
            StringWriter writer = new StringWriter();
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            do {
                // read returns -1 at end of stream, and only the chars actually read are appended.
                // For example, a short final read of 300 chars writes just those 300.
                len = reader.read(buffer);
                if (-1 != len) {
                    writer.write(buffer, 0, len);
                }
            } while (-1 != len);

            // return a JSON object from the HTTP response
            return new JSONObject(writer.toString());

        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore failure on close stream
                }
            }
        }
    }
}
