/*
 * Callback invoked when a dialog or the purchase view is dismissed.
 */
package com.renvevan.uiapp.ui.base

interface ICallBackDismissDialog {
    fun onDismiss()
}
