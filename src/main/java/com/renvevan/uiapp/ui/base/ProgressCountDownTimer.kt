/*
 * Waits out a countdown, ignoring ticks, then updates the experience bar, counter text and level
 * label and saves the results to shared preferences. If the earned experience reaches the current
 * level's threshold, the excess carries into level lvNow, with expNow as the new threshold.
 * Otherwise the saved level stays at lvNow - 1.
 */
package com.renvevan.uiapp.ui.base

import android.os.CountDownTimer
import android.util.Log
import android.widget.TextSwitcher
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.renvevan.uiapp.utils.SharePreferencesManager

class ProgressCountDownTimer(private val progressBar: RoundCornerProgressBar, private val expUser: Int, private val saveExpUser: Int, private val expNow: Int,
                             private val tvNumberExp: TextView, private val tvLevel: TextSwitcher, private val lvNow: Int, private val type: String,
                             private val iCallBackLvUp:ICallBackLevelPlus, private val time: Long, millisInFuture: Long, countDownInterval: Long
): CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        progressBar.setAnimationSpeedScale(2f)
        // Example: expUser 120, saveExpUser 100 and expNow 150 give newExpUser 20, shown as 20/150
        // and stored as exp_user.
        if (expUser >= saveExpUser) {
            progressBar.max = expNow.toFloat()
            progressBar.progress = 100f
            val newExpUser = expUser - saveExpUser

            SharePreferencesManager.getInstance().setValue("save_exp_user", expNow)

            progressBar.progress = newExpUser.toFloat()
            tvNumberExp.text = ("$newExpUser" + "/" + "$expNow")
            tvLevel.setText("Level $lvNow")
            Log.e("onFinish", " $expNow $newExpUser")
            // Only the attendance screen is told about the level-up through the callback.
            if (type == "AttendanceFragment") {
                iCallBackLvUp.onLevelUp(lvNow)
            }
            SharePreferencesManager.getInstance().setValue("exp_user", newExpUser)
            SharePreferencesManager.getInstance().setValue("level_attendance", lvNow)
        } else {
            SharePreferencesManager.getInstance().setValue("exp_user", expUser)

            tvNumberExp.text = ("$expUser" + "/" + "$saveExpUser")
            progressBar.progress = expUser.toFloat()
            // Below the threshold the saved level is one less than lvNow, so lvNow is the level
            // being worked toward.
            SharePreferencesManager.getInstance().setValue("level_attendance", lvNow - 1)
            Log.e("onFinish2", " $expUser $saveExpUser")
        }
    }
}
