/*
 * Realm-stored record of one error report: its id, text, creation time, status and read flag, plus
 * an image string and an update flag. A null-tolerant Gson factory builds it from JSON.
 */
package com.renvevan.nsfeedback.data.model;

import com.google.gson.GsonBuilder;

import io.realm.RealmObject;
import io.realm.annotations.RealmModule;

/**
 * Registers this class alone as a library Realm module.
 */
@RealmModule(classes = ItemError.class, library = true)
public class ItemError extends RealmObject {

    /***************************************************************
     Item error
     * get
     * - timestamp
     * - information
     * - id
     * ***************************************************************/

    String id ,information ,timecreate,status ,readed ;

    /**
     * Set only by the seven-argument constructor or by direct field access.
     */
    public String img;
    /**
     * Public flag, false unless the seven-argument constructor or a caller sets it.
     */
    public boolean isUpdate = false;

    /**
     * The no-argument constructor that Realm needs to create instances.
     */
    public ItemError() {
        this.isUpdate = false;
    }

    public ItemError(String id, String information, String timecreate, String status, String readed) {
        this.isUpdate = false;
        this.id = id;
        this.information = information;
        this.timecreate = timecreate;
        this.status = status;
        this.readed = readed;
    }

    /**
     * isUpdate ends up equal to the argument passed in.
     */
    public ItemError(String id, String information, String timecreate, String status, String readed, String img, boolean isUpdate) {
        this.isUpdate = false;
        this.id = id;
        this.information = information;
        this.timecreate = timecreate;
        this.status = status;
        this.readed = readed;
        this.img = img;
        this.isUpdate = isUpdate;
}



    /**
     * Null input gives an item with every string field null instead of throwing; otherwise Gson
     * maps JSON keys onto the field names, such as timecreate and readed.
     */
    public static ItemError fromJson(String json) {
        if (json == null)
            return new ItemError();
        return new GsonBuilder().create().fromJson(json, ItemError.class);
    }

    public String getStatus() {
        return status;
    }

    public String getTimecreate() {
        return timecreate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getInformation() {
        return information;
    }

    public String getReaded() {
        return readed;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
