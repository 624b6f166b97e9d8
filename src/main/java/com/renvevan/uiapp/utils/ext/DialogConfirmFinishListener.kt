/*
 * Declares a single callback, checkAds(), for implementers to handle.
 */
package com.renvevan.uiapp.utils.ext

interface DialogConfirmFinishListener {
    fun checkAds()
}
