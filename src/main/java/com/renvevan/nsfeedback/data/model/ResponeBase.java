/*
 * Common response fields that subclasses such as ListError inherit: status code, message, error
 * and update flags, a create flag, paging index and count, and a nested debug status.
 */
package com.renvevan.nsfeedback.data.model;

public class ResponeBase {
    private boolean checkupdate;
    private boolean create_new;
    public int index ,count ;
    int code ;
    private String msg ;
    private boolean error ;
    Debug debug ;

    public boolean isCreate_new() {
        return create_new;
    }

    public Debug getDebug() {
        return debug;
    }

    public boolean isCheckupdate() {
        return checkupdate;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isError() {
        return error;
    }

    /**
     * Holds only a status string, read through getStatus.
     */
    public static class Debug{
        String status ;

        public String getStatus() {
            return status;
        }
    }


}
