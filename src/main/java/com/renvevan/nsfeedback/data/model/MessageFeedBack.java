/*
 * Response model for a feedback conversation: a list of chat messages on top of ResponeSV's index,
 * message and error fields. Each Items adapts one message to ChatKit's IMessage. Its mode decides
 * the message id and which user it belongs to, newlines in its text become <br>, and its time
 * string is turned into a Date. FromAccountBean is a minimal IUser whose id getUser rewrites from
 * mode on every call.
 */
package com.renvevan.nsfeedback.data.model;

import com.google.gson.GsonBuilder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageFeedBack extends ResponeSV {

    /**
     * Starts empty, so addItems and addItem work without an earlier setItems.
     */
    private List<Items> items = new ArrayList<>();

    public void setItems(List<Items> items) {
        this.items = items;
    }

    /**
     * Appends in place; after setItems, it is the caller's list that grows.
     */
    public void addItems(List<Items> items) {
        this.items.addAll(items);
    }

    public void addItem(Items items) {
        this.items.add(items);
    }

    public List<Items> getItems() {
        return items;
    }

    public static class Items implements IMessage {
        private String content;
        private FromAccountBean from_account;
        private String  time;

        /**
         * getUser maps mode 0 to user id 1 and any other mode to user id 0; getId returns mode as
         * text.
         */
        private int mode = 0;
        private boolean isUpdate = false;
        /**
         * Null input gives an empty message that still has an account object.
         */
        public static Items fromJson(String json) {
            if (json == null)
                return new Items();
            return new GsonBuilder().create().fromJson(json, Items.class);
        }
        /**
         * Creates from_account so that getUser has an object to write into.
         */
        public Items (){
            from_account=new FromAccountBean();
        }
        public Items(String content, FromAccountBean from_account, String time,int mode) {
            this.content = content;
            this.from_account = from_account;
            this.time = time;
            this.mode = mode;
        }

    public Items(String content, FromAccountBean from_account, String time, int mode, boolean isUpdate) {
        this.content = content;
        this.from_account = from_account;
        this.time = time;
        this.mode = mode;
        this.isUpdate = isUpdate;
    }

    public void setMode(int mode) {
            this.mode = mode;
        }

        public void setUpdate(boolean update) {
            isUpdate = update;
        }

        public boolean isUpdate() {
            return isUpdate;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        /**
         * The id is the mode as text, so every message with mode 0 reports "0".
         */
        @Override
        public String getId() {
            return String.valueOf(mode);
        }

        @Override
        public String getText() {
            // Newlines become <br>, so "a\nb" comes back as "a<br>b".
            return content.replace("\n","<br>");
        }

        @Override
        public IUser getUser() {
        // Writes into from_account on every call, so the user id always follows mode, whatever id
        // the account was parsed with.
        from_account.setId(mode==0?1:0);
            return from_account;
        }

        @Override
        public Date getCreatedAt() {
            return DateFormatter.getDateToString(getTime());
        }

        /**
         * Sets mode, the same field as setMode.
         */
        public void setFrom(int from) {
            this.mode = from;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFrom_account(FromAccountBean from_account) {
            this.from_account = from_account;
        }


        /**
         * Holds only an int id; getAvatar and getName return null.
         */
        public static class FromAccountBean implements IUser {
            private int id;

            public static FromAccountBean fromJson(String json) {
                if (json == null)
                    return new FromAccountBean();
                return new GsonBuilder().create().fromJson(json, FromAccountBean.class);
            }

            public void setId(int id) {
                this.id = id;
            }

            @Override
            public String getId() {
                // Returns "1" or "0" once getUser has set the id, and "0" before then.
                return String.valueOf(id);
            }

            @Override
            public String getAvatar() {
                return null;
            }

            @Override
            public String getName() {
                return null;
            }
        }

        public String getContent() {
            return content;
        }
    }
}
