/*
 * Timer task that cancels its timer and hands the dialog dismissal to the UI thread.
 */
package com.renvevan.uiapp.ui.base

import java.util.Timer
import java.util.TimerTask

internal class IntroTimerTask(val activity: BaseActivity, private val timer: Timer) : TimerTask() {
    override fun run() {
        timer.cancel()
        activity.runOnUiThread(IntroDismissRunnable(this))
    }
}
