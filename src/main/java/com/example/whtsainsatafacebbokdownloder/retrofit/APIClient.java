/*
 * Lazily builds one shared Retrofit instance with a Gson converter and declares two POST endpoints
 * whose responses arrive as raw JSON objects.
 */
package com.example.whtsainsatafacebbokdownloder.retrofit;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class APIClient {

    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl("http://frames-api.example/").addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public interface ApiInterface {
        /**
         * The leading slash resolves this path from the host root, ignoring any path in the base
         * URL.
         */
        @POST("/master/api/GetAllCategoryName")
        Call<JsonObject> getQuotesAllCategoryName(@Query("Application_Id") int applicationId);

        /**
         * Form-encoded, so both fields travel in the request body, unlike the query parameter
         * above.
         */
        @FormUrlEncoded
        @POST("master/api/GetSingleCagoryFrame")
        Call<JsonObject> getSubFrameList(@Field("FrameCategory_Id") String frameCategoryId, @Field("Horizontal") String horizontal);
    }
}
