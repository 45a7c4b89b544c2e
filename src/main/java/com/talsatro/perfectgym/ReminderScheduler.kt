/*
 * ReminderScheduler is a function fed Reminder commands. AddReminder sets a wake-up alarm a period
 * of minutes before the class start, carrying id, title and text extras to ReminderReceiver.
 * CancelAllReminders cancels every alarm this instance set and then forgets them.
 * ReminderReceiver, when the alarm fires, makes sure the notification channel exists and posts the
 * notification under the reminder id.
 */
package com.talsatro.perfectgym

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.talsatro.perfectgym.data.Reminder
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/**
 * Sets an alarm for each class reminder, its period before the class; the alarm shows a
 * notification. Reminders whose time has passed are not set.
 */
class ReminderScheduler(private val context: Context) : (Reminder) -> Unit {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * Held only in memory, so CancelAllReminders reaches only alarms set through this instance
     * since it was created.
     */
    private val scheduledIds = mutableSetOf<Long>()

    /**
     * Keeps the reads and changes of scheduledIds from overlapping when reminders arrive on
     * several threads.
     */
    @Synchronized
    override fun invoke(reminder: Reminder) {
        when (reminder) {
            Reminder.CancelAllReminders -> {
                // Cancelling matches on request code and intent identity, and extras are ignored.
                // A bare intent with the same id therefore finds the alarm set with extras.
                scheduledIds.forEach { alarmManager.cancel(pendingIntent(it, Intent(context, ReminderReceiver::class.java))) }
                scheduledIds.clear()
            }
            is Reminder.AddReminder -> with(reminder.reminder) {
                // For example, a class starting at 18:00 with a 15-minute period gets an alarm at
                // 17:45. If that moment has already passed, nothing is set.
                val at = startDate.minus(period.minutes.toLong(), ChronoUnit.MINUTES)
                if (at.isAfter(Instant.now())) {
                    // The time shown uses the club's zone when clubZone is given, otherwise
                    // DI.provideTimeZoneId().
                    val time = startDate.atZone(clubZone?.let { ZoneId.of(it) } ?: DI.provideTimeZoneId())
                        .format(DateTimeFormatter.ofPattern("HH:mm"))
                    val intent = Intent(context, ReminderReceiver::class.java)
                        .putExtra(EXTRA_ID, id)
                        .putExtra(EXTRA_TITLE, name)
                        .putExtra(EXTRA_TEXT, context.getString(R.string.reminder_notification_text, time, clubName.orEmpty()))
                    // Since API 19, set() lets the system shift delivery slightly to batch alarms.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, at.toEpochMilli(), pendingIntent(id, intent))
                    scheduledIds += id
                }
            }
        }
    }

    /**
     * FLAG_UPDATE_CURRENT makes a second AddReminder with the same id replace the earlier alarm's
     * extras rather than create another alarm.
     */
    private fun pendingIntent(id: Long, intent: Intent) =
        PendingIntent.getBroadcast(context, id.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    companion object {
        const val EXTRA_ID = "id"
        const val EXTRA_TITLE = "title"
        const val EXTRA_TEXT = "text"
        const val CHANNEL_ID = "class_reminders"
    }
}

class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Channels exist only from Android O; creating one that already exists with the same
        // values changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(ReminderScheduler.CHANNEL_ID, context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, ReminderScheduler.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_reminder)
            .setContentTitle(intent.getStringExtra(ReminderScheduler.EXTRA_TITLE))
            .setContentText(intent.getStringExtra(ReminderScheduler.EXTRA_TEXT))
            .setAutoCancel(true)
            .build()
        // Using the reminder id as notification id means a later reminder with the same id
        // replaces the earlier notification; a missing extra gives 0.
        NotificationManagerCompat.from(context).notify(intent.getLongExtra(ReminderScheduler.EXTRA_ID, 0).toInt(), notification)
    }
}
