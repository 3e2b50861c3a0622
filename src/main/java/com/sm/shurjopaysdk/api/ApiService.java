/*
 * Declares two gateway calls: a form-encoded POST returning the payment HTML as text, and a GET
 * that looks up a transaction by id with an authorization header.
 */
package com.sm.shurjopaysdk.api;

import com.sm.shurjopaysdk.model.TransactionInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @FormUrlEncoded
    @POST("sp-data.php")
    Call<String> getHtmlForm(@Field("spdata") String spdata);

    @GET("v1/search")
    Call<TransactionInfo> getTransactionInfo(@Header("Authorization") String token,
                                            @Query("txid") String transactionId);
}
