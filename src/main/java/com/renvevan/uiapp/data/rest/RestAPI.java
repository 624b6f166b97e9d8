/*
 * Keeps three lazily built Retrofit clients, one per base URL, and exposes the single
 * IRequestService interface over each of them. getRestAPI, getRestAPINotify and getRestAPILog
 * build their client on the first call through the nsfeedback RestAPI.setRetrofit, cache it in a
 * static field and return a new service proxy on every call. setRetrofit2 is a separate builder
 * with body logging and a connectivity interceptor; none of the getters here call it. Requests
 * return rx Observables.
 */
package com.renvevan.uiapp.data.rest;

import com.renvevan.nsfeedback.data.model.ResponeBase;
import com.renvevan.nsfeedback.data.rest.exception.ConnectivityInterceptor;
import com.renvevan.uiapp.data.model.DataRespone;
import com.renvevan.uiapp.utils.SharePreferencesManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

/**
 * rest manager
 */
public class RestAPI {
    /**
     * Retrofit requires a base URL to end in "/", which all three of these constants do.
     */
    public static final String URL = "https://mobile.api.example/firestore/";
    public static final String URL_NOTIFICATYON = "https://mobile.api.example/";
    public static final String URL_LOG = "http://log.api.example/";
    /**
     * Read once, when the class is first initialized, so later changes to the stored preference
     * are not seen here.
     */
    public static final String URL2 = SharePreferencesManager.Companion.getInstance().getValue("");
    /**
     * Each stays null until its getter's first call and is reused afterwards.
     */
    private static Retrofit retrofit, retrofit_notify, retrofit_log;

    /**
     * Application interceptors run in the order added, so the logger sees each request before
     * ConnectivityInterceptor does.
     */
    public static Retrofit setRetrofit2(String url) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of every request and response.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(new ConnectivityInterceptor())
                .build();

        // The Gson converter maps JSON bodies onto types such as DataRespone, and the RxJava
        // adapter allows methods to return Observable.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

    }

    /**
     * Only the Retrofit is cached; create builds a new proxy on every call.
     */
    public static IRequestService getRestAPI() {
        if (retrofit == null) {
            retrofit = com.renvevan.nsfeedback.data.rest.RestAPI.setRetrofit(URL);
        }
        return retrofit.create(IRequestService.class);
    }

    public static IRequestService getRestAPINotify() {
        if (retrofit_notify == null) {
            retrofit_notify = com.renvevan.nsfeedback.data.rest.RestAPI.setRetrofit(URL_NOTIFICATYON);
        }
        return retrofit_notify.create(IRequestService.class);
    }

    public static IRequestService getRestAPILog() {
        if (retrofit_log == null) {
            retrofit_log = com.renvevan.nsfeedback.data.rest.RestAPI.setRetrofit(URL_LOG);
        }
        return retrofit_log.create(IRequestService.class);
    }

    public interface IRequestService {

        @FormUrlEncoded
        @POST("94-d41d8c04e9800998ecf8427e")
        Observable<Integer> sendLog(@Field("language") String lang,
                                    @Field("action") String action,
                                    @Field("screen_number") int screenNumber,
                                    @Field("screen") String screen,
                                    @Field("time_screen") int timeScreen,
                                    @Field("type") String type,
                                    @Field("exit_app") String exit_app
        );

        //FILE
        // english
        @FormUrlEncoded
        @POST("?alias=english/android-version-app")
        Observable<DataRespone> getVersionAppEnglish(@Field("version") int version);

        /**
         * Each file request posts the caller's version number as its only form field and returns a
         * DataRespone.
         */
        @FormUrlEncoded
        @POST("?alias=english-app/product/file-html")
        Observable<DataRespone> getHtmlProductEnglish(@Field("version") int version);

        @FormUrlEncoded
        @POST("?alias=english-app/product/file-sqlite")
        Observable<DataRespone> getSqliteProductEnglish(@Field("version") int version);

        // dev
        @FormUrlEncoded
        @POST("?alias=english-app/dev/file-html")
        Observable<DataRespone> getHtmlDev(@Field("version") int version);

        /**
         * The dev aliases mirror the product pair above, with dev in place of product in the path.
         */
        @FormUrlEncoded
        @POST("?alias=english-app/dev/file-sqlite")
        Observable<DataRespone> getSqliteDev(@Field("version") int version);

        // french
        @FormUrlEncoded
        @POST("?alias=french/android-version-app")
        Observable<DataRespone> getVersionAppFrench(@Field("version") int version);

        /**
         * Unlike English, the French, Spanish, Portuguese and German html and sqlite aliases have
         * no product or dev level.
         */
        @FormUrlEncoded
        @POST("?alias=french/file-html")
        Observable<DataRespone> getHtmlFrench(@Field("version") int version);

        @FormUrlEncoded
        @POST("?alias=french/file-sqlite")
        Observable<DataRespone> getSqliteFrench(@Field("version") int version);

        // spanish
        @FormUrlEncoded
        @POST("?alias=spanish/android-version-app")
        Observable<DataRespone> getVersionAppSpanish(@Field("version") int version);

        @FormUrlEncoded
        @POST("?alias=spanish/file-html")
        Observable<DataRespone> getHtmlSpanish(@Field("version") int version);

        @FormUrlEncoded
        @POST("?alias=spanish/file-sqlite")
        Observable<DataRespone> getSqliteSpanish(@Field("version") int version);

        // portuguese
        @FormUrlEncoded
        @POST("?alias=portuguese/android-version-app")
        Observable<DataRespone> getVersionAppPortuguese(@Field("version") int version);

        @FormUrlEncoded
        @POST("?alias=portuguese/file-html")
        Observable<DataRespone> getHtmlPortuguese(@Field("version") int version);

        @FormUrlEncoded
        @POST("?alias=portuguese/file-sqlite")
        Observable<DataRespone> getSqlitePortuguese(@Field("version") int version);

        // german
        @FormUrlEncoded
        @POST("?alias=german/android-version-app")
        Observable<DataRespone> getVersionAppGerman(@Field("version") int version);

        @FormUrlEncoded
        @POST("?alias=german/file-html")
        Observable<DataRespone> getHtmlGerman(@Field("version") int version);

        @FormUrlEncoded
        @POST("?alias=german/file-sqlite")
        Observable<DataRespone> getSqliteGerman(@Field("version") int version);

        // notify
        @FormUrlEncoded
        @POST("service/device/registry")
        Observable<ResponeBase> sendTokenFirebase(
                @Header("Authorization") String Authorization,
                @Header("Content-Type") String ContentType,
                @Field("user_id") String user_id,
                @Field("device_token") String device_token,
                @Field("device_type") String device_type,
                @Field("device_info") String device_info

        );
    }

}
