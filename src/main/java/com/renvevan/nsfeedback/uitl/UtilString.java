/*
 * Converts HTML text with android.text.Html, using the flags overload on API 24 and later and the
 * single-argument form below that. The String methods return plain text with markup dropped; the
 * TextView overload keeps the styled result and swallows any exception.
 */
package com.renvevan.nsfeedback.uitl;

import android.os.Build;
import android.text.Html;
import android.widget.TextView;

public class UtilString {

    public static String setTextHtml(String content) {
        // The flags-based fromHtml overload exists only on API 24 and later.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(content)).toString();
    }

    /**
     * Compact mode separates block elements with one line break rather than the two legacy mode
     * uses.
     */
    public static void setTextHtml(TextView textView, String content) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
            } else {
                textView.setText(Html.fromHtml(content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the same result as the String overload of setTextHtml.
     */
    public static String stripHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(source).toString();
        }
    }
}
