/*
 * Builds a Retrofit client on an OkHttp client with 60-second timeouts and basic logging, points
 * it at a server chosen by environment name, and hands out ApiService proxies from it. getInstance
 * builds a new client on every call and stores it in the static field, and getApi creates services
 * from that client.
 */
package com.sm.shurjopaysdk.api;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    private Retrofit retrofit;
    private static ApiClient instance;

    private ApiClient(String environment) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(60, TimeUnit.SECONDS);
        okBuilder.readTimeout(60, TimeUnit.SECONDS);
        okBuilder.writeTimeout(60, TimeUnit.SECONDS);
        okBuilder.addInterceptor(createLoggingInterceptor());

        OkHttpClient client = okBuilder.build();

        // Pick the server for the requested environment; unknown names fall back to the test server
        String baseUrl;
        // The environment must be non-null, and names match without regard to case, so "IPN-LIVE"
        // selects the live IPN server while an unrecognised name such as "prod" falls through to
        // the sandbox.
        if (environment.equalsIgnoreCase("ipn-test")) baseUrl = "https://ipn.sandbox.gateway.example/";
        else if (environment.equalsIgnoreCase("ipn-live")) baseUrl = "https://ipn.gateway.example/";
        else if (environment.equalsIgnoreCase("live")) baseUrl = "https://gateway.example/";
        else if (environment.equalsIgnoreCase("test")) baseUrl = "https://sandbox.gateway.example/";
        else baseUrl = "https://sandbox.gateway.example/";

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(client);
        // Retrofit tries converter factories in the order they were added, so placing scalars
        // first lets String bodies pass as raw text before Gson would claim them.
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofit = retrofitBuilder.build();
    }

    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Keep the authorization token out of the log
                if (message.regionMatches(true, 0, "Authorization:", 0, 14)) {
                    message = "Authorization: <redacted>";
                }
                Log.d("ApiClient", "httpLoggingInterceptor: message= " + message);
            }
        });
        // BASIC writes only request and response lines, not bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    /**
     * Each call replaces the stored instance rather than reusing it.
     */
    public static synchronized ApiClient getInstance(String environment) {
        instance = new ApiClient(environment);
        return instance;
    }

    /**
     * Each call creates a fresh service proxy.
     */
    public ApiService getApi() {
        return retrofit.create(ApiService.class);
    }
}
