package com.renvevan.uiapp.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.renvevan.uiapp.constant.Constant
import java.util.Calendar

/**
 * Schedules the daily study reminder. When the alarm fires, AlarmReceiver posts the notification;
 * the type travels with the alarm and also keys its PendingIntent, so scheduling the same type
 * again replaces the earlier alarm.
 */
class AlarmUtil {
    fun setAlarmUtil(context: Context, type: Int) {
        val intent = Intent(context, AlarmReceiver::class.java)
        intent.action = Constant.SHOW_NOTICE_REMINDING
        intent.putExtra(Constant.SHOW_NOTICE_REMINDING, type)
        // FLAG_UPDATE_CURRENT puts this intent's extras into an existing PendingIntent of the same
        // type.
        val pendingIntent = PendingIntent.getBroadcast(
            context, type, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // First reminder one day from now, then once a day.
        val calendar = Calendar.getInstance()
        // Calendar rolls the month and year over, so the 31st becomes the 1st of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Inexact repeating lets the system shift delivery to batch alarms; RTC_WAKEUP wakes the
        // device at the wall-clock time.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent
        )
    }
}
