/*
 * Builds Retrofit clients for the feedback ticket API and the push-registration API and declares
 * their endpoints in one interface. Each endpoint returns an Observable, so a request is made only
 * when it is subscribed to. The two Retrofit instances are cached in static fields: the feedback
 * one follows a system property for its base URL, while the notify one is built once.
 */
package com.renvevan.nsfeedback.data.rest;

import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;
import com.renvevan.nsfeedback.data.rest.exception.ConnectivityInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public class RestAPI {
    /**
     * Default base URL for feedback calls.
     */
    public static final String URL = "https://tickets.example/api/";
    /**
     * Base URL used by getRestAPINotify.
     */
    public static final String URL_NOTIFICATYON = "https://push.example/";
    public static final String URL_NOTIFICATYON_DEV = "https://push-dev.example/";
    public static final String URL_FEEDBACK = "http://tickets-dev.example/api/";
    /**
     * System property that points the feedback calls at another ticket server (for example
     * http://127.0.0.1:8089/api/); without it they go to URL.
     */
    public static final String URL_SETTING = "feedback.server.url";


    /**
     * Built lazily and kept in static fields for the life of the process.
     */
    private static Retrofit retrofit_notify = null;
    private static Retrofit retrofit_feedback = null;

    /**
     * Paths are relative with no leading slash, so Retrofit appends them to the base URL's path;
     * under a base ending in api/, this path becomes api/ticket/conversation/send.
     */
    static final String SEND_MESSAGE_ERROR = "ticket/conversation/send";
    static final String LIST_MESSAGE_ERROR = "ticket/conversation/fetch";
    static final String GET_LIST_ERROR = "ticket/threads/fetch";
    static final String CHANGE_ERROR = "ticket/submit/create";

    public interface IRequestServiceFeedback {


        //Send change error
        @POST(CHANGE_ERROR)
        Observable<ListError> getChangeError(@Body RequestBody content);

        //List errors user
        @FormUrlEncoded
        @POST(GET_LIST_ERROR)
        Observable<ListError> getListError(@Field("app_key_security") String appKey,
                                           @Field("customer_id") String device_id,
                                           @Field("customer_title") String customer_title,
                                           @Field("status") String status,
                                           @Field("index") int page);

        //Send message of a ticket conversation
        @FormUrlEncoded
        @POST(SEND_MESSAGE_ERROR)
        Observable<ResponeBase> sendMesseageError(@Field("customer_title") String customer_title,
                                                  @Field("content") String contentText,
                                                  @Field("feedback_id") String feedback_id);

        //Send device ID Firebase
        @FormUrlEncoded
        @POST("service/device/registry")
        Observable<ResponeBase> sendTokenFirebase(@Header("Authorization") String author,
                                                  @Header("Content-Type") String type,
                                                  @Field("user_id") String user_id,
                                                  @Field("device_token") String device_token,
                                                  @Field("device_type") String device_type,
                                                  @Field("device_info") String device_info);

        //Fetch read count for the badge
        @FormUrlEncoded
        @POST("ticket/threads/getCountRead")
        Observable<ResponeBase> getCountRead(@Field("app_key_security") String apiKey,
                                             @Field("customer_id") String deviceId);

        //List mesage from error id
        @FormUrlEncoded
        @POST(LIST_MESSAGE_ERROR)
        Observable<MessageFeedBack> getListMessageError(@Field("feedback_id") String feedbackId,
                                                        @Field("index") int page);
    }

    /**
     * Retrofit set up for Simple json response
     */
    public static Retrofit setRetrofit(String url) {
        // This client, which carries ConnectivityInterceptor, is the one given to Retrofit below.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new ConnectivityInterceptor())
                .build();
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES);

        okHttpClient
                .interceptors()
                .add(new ConnectivityInterceptor());
        // Gson maps JSON bodies to the model classes, and the RxJava adapter lets each endpoint
        // return an Observable; Retrofit throws if a base URL with a path does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Feedback calls go to the URL_SETTING property or else URL, not URL_FEEDBACK. The cached
     * Retrofit is reused while that base URL stays the same, but a new service proxy is created on
     * every call. The lazy check is not synchronized.
     */
    public static IRequestServiceFeedback getRestAPIFeedback() {
        // Falls back to URL when the property is unset.
        String url = System.getProperty(URL_SETTING, URL);
        // Rebuilds when the property changed since the last call, comparing against Retrofit's
        // parsed form of the base URL.
        if (retrofit_feedback == null || !retrofit_feedback.baseUrl().toString().equals(url)) {
            retrofit_feedback = setRetrofit(url);
        }
        return retrofit_feedback.create(IRequestServiceFeedback.class);
    }

    public static IRequestServiceFeedback getRestAPINotify() {
        // Built on first use and reused after that; no lock guards the check.
        if (retrofit_notify == null) {
            retrofit_notify = setRetrofit(URL_NOTIFICATYON);
        }
        return retrofit_notify.create(IRequestServiceFeedback.class);
    }
}
