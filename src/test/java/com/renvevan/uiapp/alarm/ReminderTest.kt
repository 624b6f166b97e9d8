/*
 * Launches home twice and expects a single daily repeating alarm, so a second launch must not add
 * another one. The alarm is then fired by sending its PendingIntent's saved intent. The one
 * notification it posts must open MainActivity.
 */
package com.renvevan.uiapp.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.renvevan.uiapp.AppStart
import com.renvevan.uiapp.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @Test
    fun reminderIsScheduledOnceAndItsAlarmPostsTheNotification() {
        val app = AppStart.freshApp()
        AppStart.launchHome()
        AppStart.launchHome()

        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertEquals(1, alarms.size)
        assertEquals(AlarmManager.INTERVAL_DAY, alarms[0].interval)

        // The alarm fires: its broadcast reaches the registered receiver.
        app.sendBroadcast(shadowOf(alarms[0].operation).savedIntent)
        // Runs the main looper so the broadcast reaches its receiver before the notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        // The notification's content PendingIntent holds the intent that tapping the notification
        // would send.
        val open = shadowOf(notifications[0].contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
    }
}
