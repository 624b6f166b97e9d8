/*
 * Response model that adds a list of error items to the shared fields of ResponeBase. Each nested
 * Item holds an id, text, creation time, status and read flag, and can be built from JSON with
 * Gson.
 */
package com.renvevan.nsfeedback.data.model;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class ListError extends ResponeBase {

    public String id ;
    /**
     * Starts as an empty list, so a new ListError has a list ready; setItem replaces it.
     */
    List<Item> item = new ArrayList<>();

    public List<Item> getItem() {
        return item;
    }

    public void setItem(List<Item> item) {
        this.item = item;
    }

    public static class Item  {
        String id ,information ,timecreate,status ,readed ;

        /**
         * Blank strings rather than null, so the getters of a default Item return empty text.
         */
        public Item() {
            id = "";
            this.information = "";
            this.timecreate = "";
            this.status = "";
            this.readed = "";
        }

        public Item(String id, String information, String timecreate, String status, String readed) {
            this.id = id;
            this.information = information;
            this.timecreate = timecreate;
            this.status = status;
            this.readed = readed;
        }

        /**
         * Null input gives the blank default. Gson uses the no-argument constructor, so keys
         * missing from the JSON keep their blank values.
         */
        public static Item fromJson(String json) {
            if (json == null)
                return new Item();
            return new GsonBuilder().create().fromJson(json, Item.class);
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

}
