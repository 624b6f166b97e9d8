/*
 * Passes the purchase view's dismissal on to the banner listener's callback.
 */
package com.renvevan.uiapp.ui.base

internal class BannerPurchaseDismissCallback(private val listener: BannerClickListener) : ICallBackDismissDialog {
    override fun onDismiss() {
        listener.iCallBack!!.onDismiss()
    }
}
