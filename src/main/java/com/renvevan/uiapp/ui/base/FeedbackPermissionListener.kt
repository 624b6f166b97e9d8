/*
 * Once write permission is granted, takes a screenshot and starts the feedback message with it
 * attached; a denial is only logged.
 */
package com.renvevan.uiapp.ui.base

import android.util.Log
import com.renvevan.nsfeedback.uitl.tedpermission.PermissionListener
import com.renvevan.uiapp.utils.KeyApp

internal class FeedbackPermissionListener(private val listener: SendFeedbackClickListener) :
        PermissionListener {
    override fun onPermissionGranted() {

        val image = listener.activity.takeScreenshot()
        // A null screenshot path becomes an empty string, so onSendFeedback always gets a non-null
        // value.
        var img = ""
        if (image != null) {
            img = image
        }

        listener.activity.onSendFeedback(KeyApp.getInstance().GMAIL_FEEDBACK,
            "", "[Feedback]", "Hi Sample Team", "feed_back", img)
    }

    override fun onPermissionDenied(deniedPermissions: List<String>) {
        Log.e("onPermissionDenied", " ")
    }
}
