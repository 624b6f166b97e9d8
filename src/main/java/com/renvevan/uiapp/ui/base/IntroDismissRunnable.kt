/*
 * Closes the intro dialog on the UI thread and sets the screen action to ads_banner.
 */
package com.renvevan.uiapp.ui.base

import com.renvevan.uiapp.utils.KeyApp

internal class IntroDismissRunnable(private val task: IntroTimerTask) : Runnable {
    override fun run() {
        task.activity.dialogIntroApp!!.dismiss()
        KeyApp.getInstance().screenAction = "ads_banner"
    }
}
