// Stand-in for KLog (com.socks.library, not served here): json() writes the text to
// android.util.Log (tag "KLog"), indented when it is a JSON object or array.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KLog {

    private KLog() {
    }

    public static void json(String json) {
        String text = json == null ? "null" : json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(4);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(4);
            }
        } catch (JSONException e) {
            // Not valid JSON: it is logged as it came.
        }
        Log.d("KLog", text);
    }
}
