package com.sm.shurjopaysdk.api;

import android.util.Log;

import i.a0;

import java.util.concurrent.TimeUnit;

import l.s;
import l.x.b.k_2;

public class ApiClient {
    private s retrofit;
    private static ApiClient instance;

    /**
     * Each construction builds a separate client with 60-second connect, read and write timeouts.
     * The logging interceptor is added to every request.
     */
    private ApiClient(String environment) {
        a0.a okBuilder = new a0.a();
        okBuilder.connectTimeout(60, TimeUnit.SECONDS);
        okBuilder.readTimeout(60, TimeUnit.SECONDS);
        okBuilder.writeTimeout(60, TimeUnit.SECONDS);
        okBuilder.addInterceptor(createLoggingInterceptor());

        a0 client = okBuilder.build();

        // Pick the server for the requested environment; unknown names fall back to the test server
        String baseUrl;
        // environment must not be null, because equalsIgnoreCase is called on it. Matching ignores
        // case, so "LIVE" selects the live server.
        if (environment.equalsIgnoreCase("ipn-test")) baseUrl = "https://ipn.sandbox.gateway.example/";
        else if (environment.equalsIgnoreCase("ipn-live")) baseUrl = "https://ipn.gateway.example/";
        else if (environment.equalsIgnoreCase("live")) baseUrl = "https://gateway.example/";
        else if (environment.equalsIgnoreCase("test")) baseUrl = "https://sandbox.gateway.example/";
        else baseUrl = "https://sandbox.gateway.example/";

        s.b retrofitBuilder = new s.b();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(k_2.create());
        retrofitBuilder.addConverterFactory(l.x.a.a.create());
        retrofit = retrofitBuilder.build();
    }

    private static i.k0.a createLoggingInterceptor() {
        i.k0.a interceptor = new i.k0.a(new i.k0.a.b() {
            @Override
            public void log(String message) {
                // Keep the authorization token out of the log
                if (message.regionMatches(true, 0, "Authorization:", 0, 14)) {
                    message = "Authorization: <redacted>";
                }
                Log.d("ApiClient", "httpLoggingInterceptor: message= " + message);
            }
        });
        interceptor.level(i.k0.a.a_2.BODY);
        return interceptor;
    }

    /**
     * Every call builds a new client for the given environment and replaces the stored one. An
     * earlier instance is never returned.
     */
    public static synchronized ApiClient getInstance(String environment) {
        instance = new ApiClient(environment);
        return instance;
    }

    public ApiService getApi() {
        return retrofit.create(ApiService.class);
    }
}
