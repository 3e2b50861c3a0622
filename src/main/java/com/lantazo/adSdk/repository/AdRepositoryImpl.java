/*
 * Fetches a single ad from the server. getAd builds the request URL with AdURLBuilder, runs a
 * blocking HTTP GET, parses the JSON body and hands the first AdInfo from AdInfoParser to
 * adRepositoryCallback. Every kind of failure is reported through the same callback's onError with
 * an AdsException, and its reason code tells the failures apart. The callback is used without a
 * null check, so it must be set before getAd is called.
 */
package com.lantazo.adSdk.repository;

import android.util.Log;

import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRepositoryImpl extends AdRepository {
    String TAG = AdRepositoryImpl.class.getSimpleName();

    private OkHttpClient okHttpClient;

    public AdRepositoryImpl() {
        this.okHttpClient = new OkHttpClient();
        // A timeout in any of these phases surfaces as an IOException in getAd and is reported
        // with reason code 11.
        this.okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
    }

    @Override
    public void getAds(int adType, int pageSize, int offset) {
    }
    
    @Override
    public void getAd(int adType) {


        Logger.log(TAG, "adType: " + adType);
        AdsException adsException = new AdsException();
        try {

            // Page size and offset are passed as 0. A null URL is reported with reason code 11,
            // the same code as a network failure.
            URL url = AdURLBuilder.buildURL(adType, 0, 0);
            if (url == null) {
                adsException.setReasonCode(11);
                adsException.setMessage(url + " not a valid URL");
                adRepositoryCallback.onError(adsException);
                return;
            }
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();
            Response response = okHttpClient.newCall(request).execute();
            String responseBody = response.body().string();
            
            JSONObject jsonObject = new JSONObject(responseBody);
            // Success is judged by the "status" field inside the JSON body, not by the HTTP
            // status. A missing or non-numeric field throws JSONException, which ends with reason
            // code 10.
            if (jsonObject.getInt("status") == 200) {
                List<AdInfo> adInfoList = AdInfoParser.parse(jsonObject);
                // Only the first ad is delivered. An empty "ads" array is reported
                // through onError with no reason code.
                if (adInfoList.isEmpty()) {
                    adsException.setMessage("No ad available");
                    adRepositoryCallback.onError(adsException);
                    return;
                }
                adRepositoryCallback.onGetAd(adInfoList.get(0));
            } else {
                // optString yields an empty string when the body has no "message", and this path
                // sets no reason code.
                adsException.setMessage(jsonObject.optString("message"));
                adRepositoryCallback.onError(adsException);
            }


        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
            // Code 10 covers any JSONException raised in the try block, such as a body that is not
            // a JSON object.
            adsException.setReasonCode(10);
            adsException.setMessage(ex.getMessage());
            adRepositoryCallback.onError(adsException);
        } catch (IOException e) {
            e.printStackTrace();
            adsException.setReasonCode(11);
            adsException.setMessage("Unable to load ad from server");
            adRepositoryCallback.onError(adsException);
        }

    }

    @Override
    public void getRewardSetting() {
    }

    @Override
    public void sendAdvertiseSeen(int adType, String adId, int adPercentage, String adResponseKey) {
    }

    @Override
    public void dispose() {

    }
}
