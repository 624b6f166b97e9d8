/*
 * Builds the server calls for listing tickets, loading and sending messages and filing new
 * reports, and runs each through call. call subscribes on the IO scheduler, delivers on the main
 * thread and keeps the subscription so detachView can cancel it. On failure, the conversation and
 * send calls fall back to RealmDB, and the report call stores the report there only when the
 * failure is an IOException.
 */
package com.renvevan.nsfeedback.ui.presenter;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevan.nsfeedback.TimeUtils;
import com.renvevan.nsfeedback.base.BasePresenter;
import com.renvevan.nsfeedback.data.model.ItemError;
import com.renvevan.nsfeedback.data.model.ItemMessage;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.rest.RealmDB;
import com.renvevan.nsfeedback.data.rest.RestAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Runs the ticket server calls off the main thread and hands each result to the attached view on
 * the main thread. A report or message that cannot reach the server is kept in RealmDB for
 * DataFeedbackService to send later.
 */
public class DialogPresenter implements BasePresenter<DialogView> {
    /**
     * Built from the device maker and model; sent as customer_title in the report form and passed
     * to the list and send calls.
     */
    private static final String CUSTOMER_TITLE = Build.MANUFACTURER + " " + Build.MODEL;
    private DialogView view;
    /**
     * Holds every running call; clearing it in detachView unsubscribes them, so no callback
     * reaches a screen that has gone.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void attachView(DialogView mvpView) {
        view = mvpView;
    }

    @Override
    public void detachView() {
        view = null;
        subscriptions.clear();
    }

    /**
     * Each callback checks view for null because the screen can detach between subscribing and the
     * result. The timeout comes after observeOn, so a call taking more than 30 seconds ends in
     * onFailure with a TimeoutException.
     */
    private <T> void call(Observable<T> observable, Action1<T> onResult, Action1<Throwable> onFailure) {
        subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(30, TimeUnit.SECONDS)
                .subscribe(result -> {
                    if (view != null) onResult.call(result);
                }, throwable -> {
                    if (view != null) onFailure.call(throwable);
                }));
    }

    /**
     * Falls back to toString when there is no message, so the view never gets null text; toString
     * gives at least the exception's class name.
     */
    private static String message(Throwable throwable) {
        return throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
    }

    public void getListError(String customerId, int status, String appKey, int index) {
        call(RestAPI.getRestAPIFeedback().getListError(appKey, customerId, CUSTOMER_TITLE, String.valueOf(status), index),
                listError -> {
                    if (listError.isError()) view.onError(String.valueOf(listError.getMsg()));
                    else view.onListError(listError);
                }, throwable -> view.onError(message(throwable)));
    }

    /**
     * Without an answer from the server the thread last stored for the ticket is shown, in the
     * oldest-first order of a server page.
     */
    public void ListMessageError(String mode, String feedbackId, int index) {
        call(RestAPI.getRestAPIFeedback().getListMessageError(feedbackId, index),
                messageFeedBack -> view.onResultConversation(messageFeedBack),
                throwable -> {
                    MessageFeedBack stored = new MessageFeedBack();
                    // Only the first page (index 0) falls back to the stored thread; a failed
                    // later page yields a result with no items and the error set.
                    ItemMessage itemMessage = index == 0 ? RealmDB.getInstance().getDataMessage(feedbackId) : null;
                    if (itemMessage != null) {
                        List<MessageFeedBack.Items> items = new Gson().fromJson(itemMessage.items,
                                new TypeToken<List<MessageFeedBack.Items>>() {}.getType());
                        // Reversed in place; Gson built a fresh list, so the stored JSON is not
                        // changed.
                        Collections.reverse(items);
                        stored.setItems(items);
                    }
                    // The error flag is set even when a stored thread was found, so the view can
                    // tell stored items from a live answer.
                    stored.setError(true);
                    stored.setMsg(message(throwable));
                    view.onResultConversation(stored);
                });
    }

    /**
     * A message the server did not take is marked for upload and stored newest first with the
     * ticket's thread.
     */
    public void SendMesseageError(String content, String feedbackId, MessageFeedBack message, MessageFeedBack.Items item) {
        call(RestAPI.getRestAPIFeedback().sendMesseageError(CUSTOMER_TITLE, content, feedbackId),
                responeBase -> {
                    if (responeBase.isError()) view.onError(String.valueOf(responeBase.getMsg()));
                    else view.onSendMsgSuccess();
                }, throwable -> {
                    // The item is marked for upload and put first in the MessageFeedBack passed
                    // in, so the caller sees it added; the whole thread is then written under
                    // feedbackId.
                    item.setUpdate(true);
                    message.getItems().add(0, item);
                    RealmDB.getInstance().inserDataMesage(message.getItems(), feedbackId);
                    view.onError(message(throwable));
                });
    }

    /**
     * Sends a new ticket as multipart form data. A report that cannot reach the server is kept
     * once (a resend of the same text adds no copy) and reported with isError set.
     */
    public void getChangeError(List<String> images, String customerId, String content, String osVersion,
                               String deviceName, int appVersion, String appKey) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addPart(body, "app_key_security", appKey);
        addPart(body, "customer_id", customerId);
        addPart(body, "customer_title", CUSTOMER_TITLE);
        addPart(body, "content", content);
        addPart(body, "os_version", osVersion);
        addPart(body, "device_name", deviceName);
        addPart(body, "app_version", String.valueOf(appVersion));
        // paths collects only the images that were attached, so a kept report lists exactly what
        // was sent.
        List<String> paths = new ArrayList<>();
        if (images != null) {
            for (String path : images) {
                // Null, empty or missing paths and directories are skipped instead of failing the
                // whole request.
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) continue;
                paths.add(path);
                File file = new File(path);
                body.addFormDataPart("images[]", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
            }
        }
        call(RestAPI.getRestAPIFeedback().getChangeError(body.build()),
                listError -> {
                    if (listError.isError()) view.onError(String.valueOf(listError.getMsg()));
                    else view.onChangeError(listError.getMsg(), false, listError.id);
                }, throwable -> {
                    // Only an IOException keeps the report; a timeout from call or any other
                    // exception is only shown.
                    if (!(throwable instanceof IOException)) {
                        view.onError(message(throwable));
                        return;
                    }
                    keepReport(content, paths);
                    view.onChangeError("Saved. It will be sent when the server can be reached", true, "");
                });
    }

    /**
     * A null value leaves the field out of the form.
     */
    private static void addPart(MultipartBody.Builder body, String name, String value) {
        if (value != null) body.addFormDataPart(name, value);
    }

    private static void keepReport(String content, List<String> paths) {
        // Matches on the text alone: a pending report with the same content blocks a new copy even
        // if its images differ.
        for (ItemError pending : RealmDB.getInstance().getDataUpdate()) {
            if (content.equals(pending.getInformation())) return;
        }
        // paths is stored as the list's toString text, for example "[/sdcard/a.jpg]" for one image
        // and "[]" for none.
        RealmDB.getInstance().inserSendDataRepost(new ItemError("local_" + System.currentTimeMillis(), content,
                TimeUtils.getDateNow(), "1", "1", String.valueOf(paths), true));
    }
}
