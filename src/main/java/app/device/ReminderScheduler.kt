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
        // Time to go to bed: the last reminder's minutes past bedtime; time to sleep: Do Not Disturb's delay after it.
        DeviceUtils.scheduleBedtimeAlarm(
            context, false, true,
            TimeUtils.parseTime(sharedPref.getString(BedtimeNotificationReceiver.bedtimePrefKey, "22:00")!!),
            (sharedPref.getString(BedtimeNotificationReceiver.numNotificationsKey, "3")!!.toInt() - 1) *
                sharedPref.getString(BedtimeNotificationReceiver.notificationDelayKey, "15")!!.toInt(),
            sharedPref.getString(BedtimeNotificationReceiver.dndDelayKey, "2")!!.toInt()
        )
    }
}
