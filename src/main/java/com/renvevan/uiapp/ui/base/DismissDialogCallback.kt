/*
 * A callback that does nothing on dismissal, for callers that need no reaction.
 */
package com.renvevan.uiapp.ui.base

class DismissDialogCallback : ICallBackDismissDialog {
    override fun onDismiss() {
    }
}
