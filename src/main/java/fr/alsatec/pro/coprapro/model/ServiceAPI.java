/*
 * Declares the Retrofit interface for the backend: one POST endpoint that takes a raw JSON body,
 * and one streaming GET to any URL. Two Retrofit instances are built once, as interface constants,
 * and both return RxJava2 Observables.
 */
package fr.alsatec.pro.coprapro.model;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ServiceAPI {

    /**
     * The backend's address: the system property "serviceApi.baseUrl" when set (runs and tests
     * point it at this machine), else the production server.
     */
    String BASE_URL = System.getProperty("serviceApi.baseUrl", "https://api.backend.example/");

    /**
     * Uses Retrofit's default OkHttp client.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

    /**
     * Has its own OkHttp client, separate from the one behind retrofit.
     */
    Retrofit retrofitDownload = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(new OkHttpClient.Builder().build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();

    @POST("api/")
    Observable<ResponseBody> postCall(@Body RequestBody requestBody);

    @GET
    @Streaming
    Observable<Response<ResponseBody>> downloadFileByUrl(@Url String fileUrl);
}
