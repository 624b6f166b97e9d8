/*
 * Realm-stored pairing of a feedback id with a string holding its message items, registered alone
 * as a library Realm module.
 */
package com.renvevan.nsfeedback.data.model;

import io.realm.RealmObject;
import io.realm.annotations.RealmModule;

@RealmModule(classes = ItemMessage.class,library = true)
public class ItemMessage extends RealmObject {
    public String id_feedback;
    public String items;

    /**
     * The no-argument constructor that Realm needs to create instances.
     */
    public ItemMessage() {
    }

    public ItemMessage(String id_feedback, String items) {
        this.id_feedback = id_feedback;
        this.items = items;
    }
}
