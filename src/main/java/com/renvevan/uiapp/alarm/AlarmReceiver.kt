/*
 * Builds and posts the reminder notification each time the broadcast arrives. It creates the
 * channel on Android O and later, points a tap at MainActivity, and derives the notification id
 * from the type extra that AlarmUtil attached.
 */
package com.renvevan.uiapp.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.renvevan.uiapp.R
import com.renvevan.uiapp.constant.Constant
import com.renvevan.uiapp.ui.main.MainActivity

/**
 * Posts the study-reminder notification when AlarmUtil's alarm fires; tapping it opens the app.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists only updates its name, so doing it on every
        // alarm adds no duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    Constant.SHOW_NOTICE_REMINDING,
                    context.getString(R.string.reminder_channel),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        val open = Intent(context, MainActivity::class.java)
        // NEW_TASK lets an activity start from a receiver's context; CLEAR_TOP brings an open
        // MainActivity forward instead of stacking another.
        open.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        val contentIntent = PendingIntent.getActivity(
            context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, Constant.SHOW_NOTICE_REMINDING)
            .setSmallIcon(R.drawable.ic_notify_reminder)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.reminder_text))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        // Each type gets its own id, so reminders of different types do not replace each other;
        // type 2 posts as 9102, and a missing extra gives 9100.
        manager.notify(NOTIFICATION_ID + intent.getIntExtra(Constant.SHOW_NOTICE_REMINDING, 0), notification)
    }

    companion object {
        private const val NOTIFICATION_ID = 9100
    }
}
