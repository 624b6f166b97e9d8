/*
 * Closes the store banner dialog on click, logs an analytics event and opens the purchase view.
 * When that view is dismissed, BannerPurchaseDismissCallback passes it on to the supplied
 * callback.
 */
package com.renvevan.uiapp.ui.base

import android.app.Dialog
import android.view.View
import com.renvevan.uiapp.utils.AnalyticsUtils

internal class BannerClickListener(private val activity: BaseActivity, private val dialogBanner: Dialog, val iCallBack: ICallBackDismissDialog?): View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsUtils.initAnalyticsEventNoParam(activity, "popup_Store_Dismiss")
        dialogBanner.dismiss()
        activity.billingManager!!.onViewPurchase(activity, activity.getScreenSizeInches(activity), BannerPurchaseDismissCallback(this))
    }
}
