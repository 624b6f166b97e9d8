/*
 * Uploads feedback saved while offline once a network is available. Reports still flagged for
 * upload go one at a time through DialogPresenter, and pending conversation messages of every
 * stored report are replayed through RealmDB. The two chains run side by side, each advancing only
 * from its success callback and each setting a done flag when its list is exhausted; whichever
 * finishes second stops the service. The service is the presenter's DialogView, and of those
 * callbacks only onChangeError carries logic. RealmDB must be initialized before the service
 * starts, since startService reads it at once and getInstance throws otherwise, which
 * onStartCommand catches.
 */
package com.renvevan.nsfeedback.data.rest;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.renvevan.nsfeedback.data.model.ItemError;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;
import com.renvevan.nsfeedback.data.model.ResponeBase;
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil;
import com.renvevan.nsfeedback.ui.presenter.DialogPresenter;
import com.renvevan.nsfeedback.ui.presenter.DialogView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DataFeedbackService extends Service implements DialogView {

    private static String TAG = DataFeedbackService.class.getName();
    private DialogPresenter presenter = new DialogPresenter();
    /**
     * Reports with isUpdate set, loaded in startService; the head of the list is always the one in
     * flight, and onChangeError removes it once the server accepts it.
     */
    List<ItemError> itemErrors = new ArrayList<>();
    /**
     * Index into itemAllError of the report whose pending messages are being replayed; advanced
     * only by a successful callback.
     */
    private int posMesOld = 0;
    private String android_id;
    private String device_name;
    private String version_number;
    private String app_key;
    int sizeSendDataRepost = 0;
    /**
     * Number of report uploads the server has accepted, counted in onChangeError.
     */
    private int sizeSendDataRepostRespone = 0;
    private List<ItemError> itemAllError = new ArrayList<>();
    /**
     * Feedback ids returned by the server, in the order the uploads were accepted.
     */
    private List<String> itemIdFeedback = new ArrayList<>();
    /**
     * The service stops itself only when both flags are true, checked by whichever chain finishes
     * last.
     */
    private boolean isDataRepostDone = false;
    private boolean isDataMesOldDone = false;
    /**
     * Local id of the report being uploaded, matched in onChangeError to drop it from the queue.
     */
    String idSend;
    public static Context mContext;

    /**
     * Keeps the caller's context in a static field; onChangeError gets onto the UI thread through
     * the service's own main looper, so any context can start it.
     */
    public static void start(Context context, String app_key) {
        try {
            mContext = context;
            Intent intentStart = new Intent(context, DataFeedbackService.class);
            intentStart.putExtra("app_key", app_key);
            context.startService(intentStart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called by the service on itself once both chains are done; onDestroy then detaches the
     * presenter.
     */
    public static void stop(Context context) {
        Log.d(TAG, "stop");
        Intent stopIntent = new Intent(context, DataFeedbackService.class);
        context.stopService(stopIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is redelivered when the system restarts the service, so app_key is set again.
        if (intent != null) {
            app_key = intent.getStringExtra("app_key");
        }
        try {
            startService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A service killed before it stops itself is restarted with its start intent.
        return START_REDELIVER_INTENT;
    }

    private void startService() {
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        device_name = Build.MANUFACTURER + " " + Build.MODEL;
        version_number = Build.VERSION.RELEASE;
        presenter.attachView(this);
        Log.d(TAG, " " + RealmDB.getInstance().getDataUpdate().toString() + " " + itemErrors.size());

        // Only the first pending report is sent here; the rest follow one per accepted reply.
        itemErrors = RealmDB.getInstance().getDataUpdate();
        sizeSendDataRepost = itemErrors.size();
        if (sizeSendDataRepost > 0) {
            sendDataRepost(itemErrors.get(0));
        } else {
            isDataRepostDone = true;
        }

        Log.d(TAG, "inserSendDataRepost" + RealmDB.getInstance().getAllDataMessage().toString());
        itemAllError = RealmDB.getInstance().getAllDataRepost();
        // Every stored report, not only pending ones, is walked for unsent messages, starting at
        // posMesOld.
        if (itemAllError.size() > 0) {
            senDataMesOld(itemAllError.get(posMesOld));
        } else {
            isDataMesOldDone = true;
        }
        // Both flags are already true here only when both lists were empty; otherwise the
        // callbacks stop the service later.
        if (isDataRepostDone && isDataMesOldDone) {
            stop(this);
        }
    }

    final void sendDataRepost(ItemError itemError) {
        // img holds a list in its bracketed toString form; the brackets are cut and the rest split
        // on comma-space, so "[a.jpg, b.jpg]" becomes the two names a.jpg and b.jpg.
        List<String> images = new ArrayList<String>(Arrays.asList(itemError.img.substring(1, itemError.img.length() - 1).split(", ")));
        idSend = itemError.getId();
        Log.d(TAG, "sendData" + itemError.getId() + " " + itemError.getInformation() + " " + itemError.getReaded() + " " + itemError.getStatus() + " " + images.toString());
        // Offline, nothing is sent and no done flag is set, so the service stays started.
        if (FeedbackNetworkUtil.isOnline()) {
            int versionCode = 0;
            try {
                // versionCode stays 0 if the package lookup fails.
                versionCode =
                        getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            presenter.getChangeError(images, android_id, itemError.getInformation(), version_number, device_name, versionCode, app_key);
        }
    }

    private void senDataMesOld(ItemError itemError) {
        if (FeedbackNetworkUtil.isOnline()) {
            RealmDB.getInstance().getDataMesageUpdate(itemError.getId(), new RealmDB.IcallBackSendMesseage() {
                @Override
                public void onSuccess() {
                    // Each report's messages finish before the next report's begin, so posMesOld
                    // moves one report per success.
                    posMesOld++;
                    if (posMesOld < itemAllError.size()) {
                        senDataMesOld(itemAllError.get(posMesOld));
                    } else {
                        isDataMesOldDone = true;
                        if (isDataRepostDone) {
                            stop(DataFeedbackService.this);
                        }
                    }
                }

                // A failure leaves isDataMesOldDone false, so this chain never stops the service.
                @Override
                public void onFailure() {

                }
            });
        }
    }

    @Override
    public void onSendMsgSuccess() {

    }

    @Override
    public void onResultConversation(MessageFeedBack messageFeedBack) {

    }

    @Override
    public void onListError(ListError listError) {

    }

    @Override
    public void onChangeError(String msg, boolean isError, String feedbackId) {
        // A refused upload does nothing, so the queue halts and this chain does not stop the
        // service.
        if (!isError) {
            try {
                // Posting to the main looper runs the queue and Realm work on the main thread,
                // whatever thread delivers the reply.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sizeSendDataRepostRespone++;
                        itemIdFeedback.add(feedbackId);

                        // The head item is the one that was sent; updateItem swaps its local id
                        // for the server's feedbackId and clears its upload flag.
                        RealmDB.getInstance().updateItem(itemErrors.get(0), feedbackId);
                        // Removes the sent report by its local id, compared case-insensitively.
                        for (Iterator<ItemError> it = itemErrors.iterator(); it.hasNext(); ) {
                            if (it.next().getId().equalsIgnoreCase(idSend)) {
                                it.remove();
                            }

                        }
                        // The next report goes out only after this one is accepted, so uploads
                        // never overlap.
                        if (itemErrors.size() > 0) {
                            sendDataRepost(itemErrors.get(0));
                        } else {
                            isDataRepostDone = true;
                            if (isDataMesOldDone) {
                                stop(DataFeedbackService.this);
                            }

                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResultSenTokenFirebase(ResponeBase responeBase) {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the service from the presenter it attached in startService.
        presenter.detachView();
        System.gc();
    }
}
