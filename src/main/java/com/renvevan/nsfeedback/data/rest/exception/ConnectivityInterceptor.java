package com.renvevan.nsfeedback.data.rest.exception;

import android.util.Log;

import com.socks.library.KLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Fails fast with NoConnectivityException before any request leaves when FeedbackNetworkUtil
 * reports offline; callers see it as an IOException.
 */
public class ConnectivityInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!FeedbackNetworkUtil.isOnline()) {
            throw new NoConnectivityException();
        }
        Request request = chain.request();
        // Elapsed time spans the whole chain.proceed call, so the logged duration includes network
        // and any later interceptors.
        long t1 = System.nanoTime();
        // Only header names are logged: their values can carry credentials.
        Log.d("Api Send Request", "" + String.format(" %s on %s%n%s", request.url(), chain.connection(), request.headers().names()));
        String body = bodyToString(request);
        // A form-encoded body is logged one key per line with its value (keys, device ids, tokens)
        // redacted; any other body, such as a multipart one, is logged only as "<redacted>".
        if (body.contains("&")) {
            try {
                Log.d("param", "");
                String[] params = body.split("&");
                for (int i = 0; i < params.length; i++) {
                    Log.d("", "" + params[i].split("=")[0] + "=<redacted>");
                }
            } catch (Exception e) {
            }
        } else Log.d("param", "" + (body.isEmpty() ? "" : "<redacted>"));

        Response response = chain.proceed(request);
        long t2 = System.nanoTime();

        String message = String.format("%s in %.1fms%n%s", response.request().url(),
                (t2 - t1) / 1e6d, response.headers());

        // The body can only be read once, so it is rebuilt for the caller after logging
        final String res = response.body().string();
        Log.d("Api Result", message + " \n");
        KLog.json(res);

        // The original body was consumed by string(), so a fresh body with the same content type
        // is attached; without this the caller would read an empty or closed stream.
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), res))
                .build();
    }

    /**
     * Returns the request body as UTF-8 text, "" when there is no body, or "did not work" if
     * writing it fails.
     */
    public static String bodyToString(final Request request) {
        try {
            // Writing goes to a local Buffer, so the body sent later by chain.proceed is not
            // drained here.
            final Request copy = request.newBuilder().build();
            if (copy.body() == null) {
                return "";
            }
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
