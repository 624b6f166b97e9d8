/*
 * Response type of RestAPI's version and file requests: an API version, an update flag and a list
 * of Urls entries, each with a title, link, file version and database flag.
 */
package com.renvevan.uiapp.data.model;

import com.renvevan.nsfeedback.data.model.ResponeSV;

import java.io.Serializable;
import java.util.ArrayList;

public class DataRespone extends ResponeSV implements Serializable {
    public int api_version;
    public boolean update = false;
    public ArrayList<Urls> urls = new ArrayList<>();

    public static class Urls implements Serializable {
        public boolean isDataBase = false;
        public String title;
        public String url;
        public String file_version;

    }
}
