/*
 * Handles the settings screen's send-feedback button: it logs an analytics event, closes the
 * settings dialog and asks for write permission, and FeedbackPermissionListener takes over from
 * there.
 */
package com.renvevan.uiapp.ui.base

import android.view.View
import com.renvevan.nsfeedback.uitl.tedpermission.TedPermissionBase
import com.renvevan.uiapp.utils.AnalyticsUtils

internal class SendFeedbackClickListener(val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsUtils.initAnalyticsEventNoParam(activity, "btn_Setting_SendFeedback")
        activity.dialogSetting!!.dismiss()
        TedPermissionBase.checkPermisionWrite(activity, FeedbackPermissionListener(this))

    }
}
