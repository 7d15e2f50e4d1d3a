/*
 * Schedules and cancels a reminder ten minutes before a schedule entry starts, and records each
 * change as a bookmark action. toggle routes to create or cancel. create computes the trigger time
 * and hands it to scheduleNotification, which uses a job service on Android O and later and
 * AlarmManager below that. The entry id, converted to Int, is the request code that links a
 * scheduled alarm to its later cancellation.
 */
package net.lanranor.appgrade.ongoing

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateUtils

import java.util.Calendar
import java.util.Date

import net.lanranor.AppgradeApplication
import net.lanranor.R
import net.lanranor.contentmanager.BookmarkManager
import net.lanranor.model.ScheduleEntity
import net.lanranor.notification.AlarmReceiver
import net.lanranor.notification.NotificationJobService
import net.lanranor.util.ResourceManager
import net.lanranor.util.runOnBackground

object Alarm {

    /**
     * Lead time before the start: 10 minutes, or 600000 ms.
     */
    const val offset = DateUtils.MINUTE_IN_MILLIS * 10

    fun toggle(entity: ScheduleEntity, enabled: Boolean) {
        if (enabled) create(entity) else cancel(entity)
    }

    private fun create(entity: ScheduleEntity) {

        val alarmDate = Date(entity.startDate)

        // Only entries starting in the future get an alarm. The check uses the start time itself,
        // so an entry starting in 5 minutes still gets an alarm whose trigger time, start minus 10
        // minutes, has already passed.
        if (alarmDate.after(Date())) {
            val title = ResourceManager.getString(R.string.alarm_10_minutes)
            alarmDate.time -= offset
            scheduleNotification(entity, alarmDate, title)
            runOnBackground {
                BookmarkManager.saveActionAsync(entity, "alarm", 1)
            }
        }
    }

    private fun cancel(entity: ScheduleEntity) {
        val context = AppgradeApplication.getContext()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationJobService().cancelJob(context, entity.id.toInt())
        } else {
            val intent = Intent(context, AlarmReceiver::class.java)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Uses the same receiver class and request code as scheduleNotification, so this
            // matches the scheduled PendingIntent for the entry.
            val operation = PendingIntent.getBroadcast(context, entity.id.toInt(), intent, 0)
            alarmManager.cancel(operation)
        }
        runOnBackground {
            BookmarkManager.saveActionAsync(entity, "alarm", 0)
        }
    }

    private fun scheduleNotification(entity: ScheduleEntity, date: Date, title: String) {
        val context = AppgradeApplication.getContext()
        val calendarDate = Calendar.getInstance().apply { time = date }

        val intent = Intent(context, AlarmReceiver::class.java)

        val message = ArrayList<String>(6).apply {
            add(entity.name)
            add(title)
            add(entity.id.toString())
            add(entity.entity)
            add(entity.type)
            add(AppgradeApplication.getCurrentEventSlug())
        }

        intent.putExtra(AlarmReceiver.EXTRA_KEY_ALARM_MESSAGE, message)

        val pendingIntent = PendingIntent.getBroadcast(context, entity.id.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationJobService().scheduleJob(context, message, date.time, entity.id.toInt())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, set may be deferred by the system, so setExact is used to fire at
            // the computed time.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarDate.timeInMillis, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarDate.timeInMillis, pendingIntent)
        }
    }
}
