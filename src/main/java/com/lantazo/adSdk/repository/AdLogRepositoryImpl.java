/*
 * Reports ad click and impression events with a blocking HTTP GET to the given URL and passes the
 * outcome to adLogRepositoryCallback, which is inherited from AdLogRepository. Both send methods
 * follow the same path: build the request, execute it on the calling thread, close the body, then
 * call the success callback for status 200 and onError for anything else. When the callback is
 * null, every notification is skipped.
 */
package com.lantazo.adSdk.repository;

import com.lantazo.adSdk.model.AdsException;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

public class AdLogRepositoryImpl extends AdLogRepository {

    private OkHttpClient okHttpClient;

    public AdLogRepositoryImpl() {
        okHttpClient = new OkHttpClient();
        // Only the connect timeout is set here; the read and write timeouts keep the client's
        // defaults.
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    @Override
    public void sendAdClickEvent(String clickUrl) {
        AdsException adsException = new AdsException();
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(clickUrl);
            Request request = builder.build();
            // Runs synchronously, so the method returns only after the request completes or
            // throws.
            Response response = okHttpClient.newCall(request).execute();
            // The body is closed before the code is checked, which releases the connection; the
            // code and message can still be read afterwards.
            response.body().close();
            // Only exactly 200 counts as success; a 204, for example, goes to onError with reason
            // code 204.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                if (adLogRepositoryCallback != null) adLogRepositoryCallback.onSendClickEvent();
            } else {
                adsException.setReasonCode(response.code());
                adsException.setMessage(response.message());
                if (adLogRepositoryCallback != null) {
                    adLogRepositoryCallback.onError(adsException);
                }
            }

        } catch (IOException e) {
            // Reason code 0 marks a transport failure, as opposed to the HTTP status codes set in
            // the branch above.
            adsException.setReasonCode(0);
            adsException.setMessage(e.getMessage());
            if (adLogRepositoryCallback != null) {
                adLogRepositoryCallback.onError(adsException);
            }
        }
    }

    @Override
    public void sendAdImpressionEvent(String adId) {
        AdsException adsException = new AdsException();
        try {
            Request.Builder builder = new Request.Builder();
            // The adId string is used as the full request URL.
            builder.url(adId);
            Request request = builder.build();
            Response response = okHttpClient.newCall(request).execute();
            response.body().close();
            if (response.code() == HttpURLConnection.HTTP_OK) {
                if (adLogRepositoryCallback != null)
                    adLogRepositoryCallback.onSendAdImpressionEvent();
            } else {
                adsException.setReasonCode(response.code());
                adsException.setMessage(response.message());
                if (adLogRepositoryCallback != null) {
                    adLogRepositoryCallback.onError(adsException);
                }
            }

        } catch (IOException e) {
            adsException.setReasonCode(0);
            adsException.setMessage(e.getMessage());
            if (adLogRepositoryCallback != null) {
                adLogRepositoryCallback.onError(adsException);
            }
        }
    }
}
