/*
 * Serializable base response with a settable index, message and error flag; MessageFeedBack
 * extends it.
 */
package com.renvevan.nsfeedback.data.model;

import java.io.Serializable;

public class ResponeSV implements Serializable {
    int index;
    /**
     * Starts as empty text rather than null.
     */
    private String msg = "";
    private boolean error ;

    public int getIndex() {
        return index;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isError() {
        return error;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
