/*
 * Singleton over two Realm stores: feedback reports (ItemError) and conversation threads
 * (ItemMessage), each thread kept as one JSON string keyed by feedback id. Server lists are merged
 * into the report store, reports created locally keep isUpdate set until updateItem gives them the
 * server's id, and getDataMesageUpdate replays a thread's pending messages to the server one by
 * one. initializeInstance must run before getInstance. The replay keeps its list and position in
 * instance fields, so one replay runs at a time and a new call resets the one in progress.
 */
package com.renvevan.nsfeedback.data.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renvevan.nsfeedback.data.model.ItemError;
import com.renvevan.nsfeedback.data.model.ItemMessage;
import com.renvevan.nsfeedback.data.model.ListError;
import com.renvevan.nsfeedback.data.model.MessageFeedBack;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RealmDB {
    public Realm realmRepost;
    public Realm realmMessage;
    private static RealmDB instance;

    /**
     * Realm.init must run before the configurations are built; each store has its own file, schema
     * version and module, and Realm lets these instances be used only on the thread that opened
     * them.
     */
    private RealmDB(Context context) {
        Realm.init(context);
        realmRepost = Realm.getInstance(
                new RealmConfiguration.Builder()
                        .name("DBRepost.realm")
                        .schemaVersion(1)
                        .modules(new ItemError())
                        .build()
        );
        realmMessage = Realm.getInstance(
                new RealmConfiguration.Builder()
                        .name("DBMessage.realm")
                        .schemaVersion(2)
                        .modules(new ItemMessage())
                        .build()
        );
    }

    /**
     * Later calls are ignored, so the context of the first call is the one used.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new RealmDB(context);
        }
    }

    public static synchronized RealmDB getInstance() {
        if (instance == null) {
            throw new IllegalStateException(RealmDB.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }


    /**
     * Working copy of the last server list passed to inserResponeDataRepost.
     */
    List<ListError.Item> items = new ArrayList<>();

    /**
     * Merges a server list into the report store in reverse of the server's order: a new id is
     * inserted with the server's fields, while an existing row gets only its status and
     * information replaced, keeping its other local fields.
     */
    public void inserResponeDataRepost(List<ListError.Item> itemList) {
        if (items != null) {
            // Emptied and refilled rather than aliased, so reversing it leaves the caller's list
            // in its own order.
            items.removeAll(items);
        }
        items.addAll(itemList);
        Collections.reverse(items);
        for (ListError.Item item : items) {
            if (checkItemDataPepost(item.getId(), item.getStatus()).size() == 0) {
                ItemError itemError = new ItemError(item.getId(), item.getInformation(), item.getTimecreate(),
                        item.getStatus(), item.getReaded());
                realmRepost.beginTransaction();
                realmRepost.insertOrUpdate(itemError);
                realmRepost.commitTransaction();
            } else {
                realmRepost.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        ItemError itemError = realm.where(ItemError.class).equalTo("id", item.getId()).findFirst();
                        itemError.setStatus(item.getStatus());
                        itemError.setInformation(item.getInformation());
                    }
                });
            }
        }
    }

    public void inserSendDataRepost(ItemError itemError) {
        realmRepost.beginTransaction();
        realmRepost.insertOrUpdate(itemError);
        realmRepost.commitTransaction();
        Log.e("inserSendDataRepost", " " + getAllDataRepost().toString());
    }

    /**
     * Reports whose status equals the given string exactly.
     */
    public RealmResults<ItemError> getDataRepost(String status) {
        return realmRepost.where(ItemError.class).equalTo("status", status).findAll();
    }


    /**
     * Pending reports: those whose isUpdate is still true, which updateItem clears.
     */
    public RealmResults<ItemError> getDataUpdate() {
        return realmRepost.where(ItemError.class).equalTo("isUpdate", true).findAll();
    }

    /**
     * Matches on id only; status does not narrow the query.
     */
    private RealmResults<ItemError> checkItemDataPepost(String id, String status) {
        return realmRepost.where(ItemError.class).equalTo("id", id).findAll();
    }


    public RealmResults<ItemError> getAllDataRepost() {
        return realmRepost.where(ItemError.class).findAll();
    }

    /**
     * Needs a row with the item's current id and isUpdate still true; it rewrites that row's id to
     * the server's feedback id and clears isUpdate, so the row drops out of getDataUpdate.
     */
    public void updateItem(ItemError itemError, String feedback_id_new) {
        realmRepost.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ItemError result = realm.where(ItemError.class).equalTo("id", itemError.getId()).and()
                        .equalTo("isUpdate", true).findFirst();
                result.setId(feedback_id_new);
                result.isUpdate = false;
            }
        });
        Log.e("inserSendDataRepost", " " + getAllDataRepost().toString());
    }


    /**
     * Stores a whole thread as one JSON string under feedback_id, inserting a row if none exists
     * and otherwise replacing the stored string, so the last list written wins.
     */
    public void inserDataMesage(final List<MessageFeedBack.Items> itemsMesageUpdate, final String feedback_id) {
        Log.e("inserDataMesage", new Gson().toJson(itemsMesageUpdate));
        if (checkItemDataMes(feedback_id).size() == 0) {
            ItemMessage itemMessage = new ItemMessage(feedback_id, new Gson().toJson(itemsMesageUpdate));
            realmMessage.beginTransaction();
            realmMessage.insertOrUpdate(itemMessage);
            realmMessage.commitTransaction();
        } else {
            realmMessage.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ItemMessage itemMessage = realm.where(ItemMessage.class).equalTo("id_feedback", feedback_id).findFirst();
                    itemMessage.items = new Gson().toJson(itemsMesageUpdate);
                }
            });
        }
        Log.e("getAllDataMessage", " " + getAllDataMessage().toString());
    }


    public void inserSendDataMesage(ItemMessage itemMessage) {
        realmMessage.beginTransaction();
        realmMessage.insertOrUpdate(itemMessage);
        realmMessage.commitTransaction();

    }

    List<MessageFeedBack.Items> itemsMesageUpdate = new ArrayList<>();
    private int pos = 0;

    /**
     * Replays one thread: parses the stored JSON into itemsMesageUpdate and starts sendMesseage at
     * position 0. No stored thread counts as success, while an empty stored array starts nothing
     * and calls neither callback.
     */
    public void getDataMesageUpdate(String feedback_id, IcallBackSendMesseage callback) {
        ItemMessage itemMessage = realmMessage.where(ItemMessage.class).equalTo("id_feedback", feedback_id).findFirst();
        pos = 0;
        if (itemsMesageUpdate != null) {
            itemsMesageUpdate.removeAll(itemsMesageUpdate);
        }
        if (itemMessage != null) {
            Log.e("DataMesageUpdate", " " + itemMessage.toString());
            JSONArray messageReader = null;
            try {
                messageReader = new JSONArray(itemMessage.items);
                for (int j = 0; j < messageReader.length(); j++) {
                    JSONObject jsonObject = messageReader.getJSONObject(j);
                    MessageFeedBack.Items item =
                            new MessageFeedBack.Items(jsonObject.getString("content"),
                                    MessageFeedBack.Items.FromAccountBean.fromJson(jsonObject.getString("from_account")),
                                    jsonObject.getString("time"), jsonObject.getInt("mode"), jsonObject.getBoolean("isUpdate"));
                    itemsMesageUpdate.add(item);
                    // True only on the last element, so sending starts once the whole array is
                    // parsed.
                    if (itemsMesageUpdate.size() == messageReader.length()) {
                        // Messages are sent in the reverse of stored order; every save reverses
                        // the list back first.
                        Collections.reverse(itemsMesageUpdate);
                        sendMesseage(feedback_id, itemsMesageUpdate.get(pos), callback);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A stored message that cannot be read ends the run as failed.
                callback.onFailure();
            }

        } else {
            callback.onSuccess();
        }
    }

    /**
     * Walks itemsMesageUpdate from pos, posting messages flagged isUpdate and skipping the rest;
     * after the last it restores stored order, saves and calls onSuccess. Example: stored [m0, m1,
     * m2] with only m1 pending is walked m2, m1, m0, so m1 is sent, marked and saved, and the
     * final save writes [m0, m1, m2].
     */
    private void sendMesseage(String feedback_id, MessageFeedBack.Items conten, IcallBackSendMesseage callback) {
        try {
            if (conten.isUpdate()) {
                Log.e("sendMesseage", " feedback_id: " + feedback_id + " conten: " + conten.getContent() + " isUpdate: " + conten.isUpdate() + " " + pos);
                // The request runs on the IO scheduler and its result is handled on the main
                // thread; with no reply within 30 seconds, the timeout error goes to onFailure.
                RestAPI.getRestAPIFeedback().sendMesseageError("title",
                        conten.getContent(), feedback_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .timeout(30, TimeUnit.SECONDS)
                        .subscribe(responeBase -> {
                            if (!responeBase.isError()) {
                                try {
                                    Log.e("responeBase", " pos:" + pos + " " + itemsMesageUpdate.toString());
                                    if (itemsMesageUpdate.size() > 0) {
                                        // Marks the message uploaded and saves the thread at once,
                                        // in stored order, so a later refusal cannot resend it.
                                        itemsMesageUpdate.get(pos).setUpdate(false);
                                        List<MessageFeedBack.Items> saved = new ArrayList<>(itemsMesageUpdate);
                                        Collections.reverse(saved);
                                        getInstance().inserDataMesage(saved, feedback_id);
                                    }
                                    pos++;
                                    if (pos < itemsMesageUpdate.size()) {
                                        sendMesseage(feedback_id, itemsMesageUpdate.get(pos), callback);
                                    } else {
                                        Collections.reverse(itemsMesageUpdate);
                                        getInstance().inserDataMesage(itemsMesageUpdate, feedback_id);
                                        callback.onSuccess();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A refused message stops the walk; the messages after it stay
                                // pending for the next run.
                                callback.onFailure();
                            }
                        }, throwable -> callback.onFailure());
            } else {
                // A message already sent is skipped without a request.
                pos++;
                if (pos < itemsMesageUpdate.size()) {
                    sendMesseage(feedback_id, itemsMesageUpdate.get(pos), callback);
                } else {
                    Collections.reverse(itemsMesageUpdate);
                    getInstance().inserDataMesage(itemsMesageUpdate, feedback_id);
                    callback.onSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private RealmResults<ItemMessage> checkItemDataMes(String id_feedback) {
        return realmMessage.where(ItemMessage.class).equalTo("id_feedback", id_feedback).findAll();
    }

    /**
     * Returns null when no thread is stored for the id.
     */
    public ItemMessage getDataMessage(String id_feedback) {
        return realmMessage.where(ItemMessage.class).equalTo("id_feedback", id_feedback).findFirst();
    }

    public RealmResults<ItemMessage> getAllDataMessage() {
        return realmMessage.where(ItemMessage.class).findAll();
    }


    /**
     * Results of a thread replay; onSuccess also comes when no thread is stored for the id.
     */
    public interface IcallBackSendMesseage {
        void onSuccess();

        void onFailure();
    }
}
