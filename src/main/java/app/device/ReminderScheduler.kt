package app.device

import android.content.Context
import android.preference.PreferenceManager
import com.garsatix.reminder.pro.receiver.BedtimeNotificationReceiver
import shared.common.app.util.core.TimeUtils

/** Sets the next bedtime alarm from the settings, or cancels the alarms when reminders are off. */
object ReminderScheduler {

    fun reschedule(context: Context) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        if (!sharedPref.getBoolean(DeviceUtils.prefNotificationsEnabled, true)) {
            DeviceUtils.cancelAlarms(context)
            return
        }
        DeviceUtils.scheduleBedtimeAlarm(
            context, false, true,
            TimeUtils.parseTime(sharedPref.getString(BedtimeNotificationReceiver.bedtimePrefKey, "22:00")!!),
            sharedPref.getString(BedtimeNotificationReceiver.numNotificationsKey, "3")!!.toInt(),
            sharedPref.getString(BedtimeNotificationReceiver.notificationDelayKey, "15")!!.toInt()
        )
    }
}
