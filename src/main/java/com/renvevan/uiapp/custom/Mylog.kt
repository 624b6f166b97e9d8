/*
 * Wraps Android logging and toasts. Every log is written at error level under the single tag
 * "MyLog:::", with the caller's tag placed in the message as "tag : content".
 */
package com.renvevan.uiapp.custom

import android.content.Context
import android.util.Log
import android.widget.Toast

const val TAG = "MyLog:::"
class Mylog {


    companion object{
        fun log(tag: String?, content: String?) {
            Log.e(TAG, "$tag : $content")
        }

        fun log(content: String?) {
            Log.e(TAG, content!!)
        }

        /**
         * Both toast helpers return without showing anything when content is null.
         */
        fun toastLong(content: String?, context: Context) {
            if(content==null) return
            Toast.makeText(context, content, Toast.LENGTH_LONG).show()
        }

        fun toastShort(content: String?, context: Context?) {
            if(content==null) return
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
        }

    }
}
