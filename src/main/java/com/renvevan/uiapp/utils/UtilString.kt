/*
 * Turns HTML markup into display text, either setting it on a TextView or returning a plain
 * String. setTextHtml parses HTML for one fixed package name. For any other package it parses only
 * when the key argument is "on" and otherwise shows the raw text. Both methods use the flag-taking
 * Html.fromHtml on API 24 and above, and the single-argument form below that.
 */
package com.renvevan.uiapp.utils

import android.os.Build
import android.text.Html
import android.widget.TextView

class UtilString {

    /**Set Text Html*/
    fun setTextHtml(tv: TextView, content: String, activeTextHtmlKey : String) {
        try {
            // When the package name matches, activeTextHtmlKey is ignored and HTML is always
            // parsed.
            if (KeyApp.getInstance().PACKET_NAME == "com.obnelor.learnportuguese") {
                // The separator flags make each block element (div, paragraph, list, list item,
                // blockquote, heading) end with a single newline rather than a blank line.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tv.text = Html.fromHtml(content,
                            Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or
                                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING)
                else
                    tv.text = Html.fromHtml(content)
            } else {
                // The comparison is case-sensitive, so "On" or "ON" falls through to plain text.
                if (activeTextHtmlKey.equals("on")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        tv.text = Html.fromHtml(content,
                                Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or
                                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING)
                    else
                        tv.text = Html.fromHtml(content)
                } else {
                    // Tags such as <b> are shown literally here, not parsed.
                    tv.text = content
                }
            }
        } catch (e: Exception) {
            // Any exception is only logged, so the TextView keeps whatever text it had before.
            e.printStackTrace()
        }
    }

    /**Html to String*/
        fun htmlToString(s : String) : String{
            // Only the characters of the parsed Spanned are returned and all styling is dropped,
            // so "<b>Hi</b>" becomes "Hi".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return Html.fromHtml(s, Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING).toString()
            else
                return Html.fromHtml(s).toString()
        }
}
