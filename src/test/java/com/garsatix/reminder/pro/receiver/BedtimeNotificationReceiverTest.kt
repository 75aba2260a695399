/*
 * Drives BedtimeNotificationReceiver through Robolectric's alarm, notification, app-ops and
 * usage-stats shadows and checks the chain of bedtime reminders it produces. Each test writes
 * settings into the default shared preferences, then either fires the earliest scheduled alarm or
 * calls onReceive directly. It then reads the notification posted under DeviceUtils.notificationId
 * and the counter kept under CURRENT_NOTIFICATION_KEY. Bedtimes are written relative to the
 * current clock, so expected minute counts allow one minute of slack.
 */
package com.garsatix.reminder.pro.receiver

import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.Notification
import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import app.device.DeviceUtils
import app.device.ReminderScheduler
import com.garsatix.reminder.pro.MainActivity
import com.garsatix.reminder.pro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import shared.common.app.util.core.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BedtimeNotificationReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notificationManager = app.getSystemService(NotificationManager::class.java)
    /**
     * One minute in milliseconds; every time window checked below is a multiple of it.
     */
    private val minute = 60_000L

    /** Bedtime set that many minutes before now, as HH:mm. */
    private fun bedtimeMinutesAgo(minutes: Long) = prefs.edit().putString(
        "pref_bedtime", SimpleDateFormat("HH:mm").format(Date(System.currentTimeMillis() - minutes * minute))
    ).apply()

    /**
     * Fires the earliest scheduled alarm and idles the main looper so its broadcast runs before
     * the test reads results. The !! fails the test if nothing is scheduled.
     */
    private fun fireNextAlarm(): ScheduledAlarm {
        val alarm = alarms.peekNextScheduledAlarm()!!
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        return alarm
    }

    private fun receive() = BedtimeNotificationReceiver().onReceive(app, Intent())

    /**
     * Null when nothing is posted under the receiver's notification id; the helpers below assert a
     * posted one with !!.
     */
    private fun reminder(): Notification? = shadowOf(notificationManager).getNotification(DeviceUtils.notificationId)

    private fun title() = reminder()!!.extras.getString(Notification.EXTRA_TITLE)

    private fun content() = reminder()!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * A missing key reads as 1, the value an ended chain leaves, so an untouched store counts as
     * the start of a chain.
     */
    private fun counter() = prefs.getInt("CURRENT_NOTIFICATION_KEY", 1)

    /**
     * Compares the target class of the alarm's PendingIntent; this is how the Do Not Disturb alarm
     * is told apart from the next bedtime alarm.
     */
    private fun isFor(alarm: ScheduledAlarm, receiver: Class<*>) =
        shadowOf(alarm.operation).savedIntent.component!!.className == receiver.name

    /**
     * Sets the usage-stats app op to allowed for this app's uid and package in the AppOpsManager
     * shadow.
     */
    private fun grantUsageAccess() = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED
    )

    /** The app started (its settings store the default texts), with smart reminders on. */
    private fun smartMode() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        grantUsageAccess()
        // These switches are written after the activity start, so the receiver reads them
        // regardless of what the start stored.
        prefs.edit().putBoolean("pref_adsEnabled", true).putBoolean("pref_smartNotifications", true)
            .putBoolean("pref_autoDoNotDisturb", true).apply()
    }

    /** Ends with the counter at 1, Do Not Disturb due in pref_dndDelay and tomorrow's alarm. */
    private fun assertChainEnded(startedAt: Long) {
        assertEquals(1, counter())
        val (dnd, tomorrow) = alarms.scheduledAlarms.partition { isFor(it, AutoDoNotDisturbReceiver::class.java) }
        // startedAt is taken before the receiver runs, so a 2-minute delay plus the run time lands
        // in the 2 to 3 minute range.
        assertTrue(dnd.single().triggerAtTime - startedAt in 2 * minute..3 * minute)
        assertTrue(isFor(tomorrow.single(), BedtimeNotificationReceiver::class.java))
        // The expected time is the calendar TimeUtils builds from the stored pref_bedtime plus one
        // INTERVAL_DAY (86,400,000 ms), compared exactly.
        val bedtime = TimeUtils.toCalendar(TimeUtils.parseTime(prefs.getString("pref_bedtime", null)!!))
        assertEquals(bedtime.timeInMillis + AlarmManager.INTERVAL_DAY, tomorrow.single().triggerAtTime)
    }

    @Test
    fun fixedChainPostsEachReminderThenEndsWithDoNotDisturbAndTomorrowsAlarm() {
        bedtimeMinutesAgo(30)
        prefs.edit().putString("pref_numNotifications", "2").putBoolean("pref_autoDoNotDisturb", true).apply()
        ReminderScheduler.reschedule(app)
        fireNextAlarm()
        assertEquals(app.getString(R.string.notification1), title())
        assertEquals(app.getString(R.string.notifTitleFirst), content())
        assertEquals(2, counter())
        val next = alarms.scheduledAlarms.single()
        // The next reminder falls in the minute before 15 minutes from now, allowing for the time
        // the steps above took.
        assertTrue(next.triggerAtTime - System.currentTimeMillis() in 14 * minute..15 * minute)

        val startedAt = System.currentTimeMillis()
        fireNextAlarm()
        assertEquals(app.getString(R.string.notification2), title())
        // HH:mm drops the seconds of the bedtime written 30 minutes back. Depending on the second
        // it was written and on clock ticks since, the count reads 30 or 31.
        assertTrue(content() in listOf("30 minutes past bedtime", "31 minutes past bedtime"))
        assertChainEnded(startedAt)

        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true)
        // With policy access now granted, the earliest alarm is the Do Not Disturb one, two
        // minutes away against tomorrow's, and firing it sets the priority filter.
        fireNextAlarm()
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notificationManager.currentInterruptionFilter)
    }

    @Test
    fun appStartKeepsTonightsChainAndResetsAnOldCounter() {
        bedtimeMinutesAgo(20)
        prefs.edit().putString("pref_numNotifications", "3").putString("pref_notificationDelay", "15")
            .putInt("CURRENT_NOTIFICATION_KEY", 3).apply()
        // Twenty minutes past bedtime, with three reminders 15 minutes apart, the third is still
        // due at 30, so the start keeps counter 3.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(3, counter())

        bedtimeMinutesAgo(180)
        prefs.edit().putInt("CURRENT_NOTIFICATION_KEY", 2).apply()
        // Three hours past bedtime is past every reminder of tonight, so the leftover counter 2
        // goes back to 1.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, counter())

        // Over 30 minutes past tonight's time to sleep: last reminder at 30, Do Not Disturb 2 later.
        bedtimeMinutesAgo(75)
        prefs.edit().putInt("CURRENT_NOTIFICATION_KEY", 2).apply()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(1, counter())
    }

    @Test
    fun aCounterPastALoweredCountEndsTheChain() {
        bedtimeMinutesAgo(30)
        prefs.edit().putString("pref_numNotifications", "3").putInt("CURRENT_NOTIFICATION_KEY", 4)
            .putBoolean("pref_autoDoNotDisturb", true).apply()
        val startedAt = System.currentTimeMillis()
        receive()
        // Counter 4 above the lowered count of 3 still picks the fourth text, and then the chain
        // ends.
        assertEquals(app.getString(R.string.notification4), title())
        assertChainEnded(startedAt)
    }

    @Test
    fun smartRemindersGoOnWhileTheUserIsActive() {
        smartMode()
        bedtimeMinutesAgo(30)
        val now = System.currentTimeMillis()
        // Counter 4 is past a count of 2, which ends a fixed chain; the last reminder was 15
        // minutes ago.
        prefs.edit().putInt("CURRENT_NOTIFICATION_KEY", 4).putString("pref_numNotifications", "2")

            .putLong("lastNotificationTime", now - 15 * minute).apply()
        // Another package was in the foreground for 5 minutes, last one minute ago. That is
        // activity within the 15 minutes since the last reminder.
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            UsageStatsBuilder.newBuilder().setPackageName("org.example.game").setFirstTimeStamp(now - 10 * minute)
                .setLastTimeStamp(now - minute).setTotalTimeInForeground(5 * minute).build()
        )
        receive()
        assertEquals(app.getString(R.string.notification4), title())
        assertEquals(5, counter())
        // The window is measured from the now taken before receive(), so a 15-minute gap lands
        // between 15 and 16 minutes.
        assertTrue(alarms.scheduledAlarms.any { it.triggerAtTime - now in 15 * minute..16 * minute })
    }

    @Test
    fun smartRemindersEndWhenTheUserIsInactive() {
        smartMode()
        bedtimeMinutesAgo(30)
        val startedAt = System.currentTimeMillis()
        receive()
        // No usage stats were added, so no reminder is posted and the chain ends.
        assertNull(reminder())
        assertChainEnded(startedAt)

        // The ended chain left counter 1, so with pref_sendOneNotification set the next receive
        // posts the first text despite no activity.
        prefs.edit().putBoolean("pref_sendOneNotification", true).apply()
        receive()
        assertEquals(app.getString(R.string.notification1), title())
    }

    @Test
    fun reminderActionTurnsDoNotDisturbOnOnlyWithAccess() {
        receive()
        // single() asserts the reminder carries exactly one action.
        val action = reminder()!!.actions.single()
        assertEquals(app.getString(R.string.notifAction), action.title)
        action.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        // Without notification policy access, the action leaves the filter at
        // INTERRUPTION_FILTER_ALL.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.currentInterruptionFilter)

        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true)
        action.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notificationManager.currentInterruptionFilter)
    }

    @Test
    fun tappingAReminderOpensMainActivity() {
        receive()
        // The content intent is sent and the looper idled, so the activity start it causes is
        // recorded by the application shadow.
        reminder()!!.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun customTextsNeedAdvancedOptions() {
        prefs.edit().putString("pref_notification1", "Custom one").apply()
        receive()
        // Without advanced_options_purchased the stored custom text is ignored and the built-in
        // first text is shown.
        assertEquals(app.getString(R.string.notification1), title())

        // The counter is set back to 1 because the first receive advanced it to 2.
        prefs.edit().putBoolean("advanced_options_purchased", true).putInt("CURRENT_NOTIFICATION_KEY", 1).apply()
        receive()
        assertEquals("Custom one", title())
    }

    @Test
    fun messagesCycleThroughTheFiveTexts() {
        prefs.edit().putString("pref_numNotifications", "10").putInt("CURRENT_NOTIFICATION_KEY", 5).apply()
        // Counter 5 gives the fifth text; 6 and 7 wrap to the first and second, as there are five
        // texts and the count of 10 keeps the chain going.
        val texts = listOf(R.string.notification5, R.string.notification1, R.string.notification2)
        for (text in texts) {
            receive()
            assertEquals(app.getString(text), title())
        }
    }

    @Test
    fun contentCountsMinutesFromBedtimeAcrossMidnight() {
        // Bedtime 40 minutes ahead on today's date: it was yesterday's, 23 h 20 min ago.
        bedtimeMinutesAgo(-40)
        prefs.edit().putInt("CURRENT_NOTIFICATION_KEY", 2).apply()
        receive()
        // 23 h 20 min is 1400 minutes. The seconds dropped by HH:mm can make it 1401.
        assertTrue(content() in listOf("1400 minutes past bedtime", "1401 minutes past bedtime"))
    }

    @Test
    @Config(qualifiers = "pl")
    fun contentHasThePolishForms() {
        // 1, 3 and 5 select the Polish singular, few and many forms: minuta, minuty, minut.
        for ((ago, text) in listOf(1L to "1 minuta po porze snu", 3L to "3 minuty po porze snu", 5L to "5 minut po porze snu")) {
            bedtimeMinutesAgo(ago)
            // Counter 2 each round, because counter 1 posts the first text instead of minutes past
            // bedtime, and each receive advances it.
            prefs.edit().putString("pref_numNotifications", "5").putInt("CURRENT_NOTIFICATION_KEY", 2).apply()
            receive()
            assertEquals(text, content())
        }
    }

    @Test
    fun helpersOnTheReceiver() {
        val receiver = BedtimeNotificationReceiver()
        assertEquals(0xFF3F51B5.toInt(), receiver.getColor(R.color.moonPrimary))
        // The alpha byte 0x80 is dropped, leaving the six RGB hex digits.
        assertEquals("#ff8000", receiver.int2RgbString(0x80FF8000.toInt()))
        assertEquals("#0000ff", receiver.int2RgbString(0xFF0000FF.toInt()))
        assertEquals("#ff00ff00", receiver.int2ArgbString(0x0000FF00))
        assertEquals("#80ff8000", receiver.int2ArgbString(0x80FF8000.toInt()))
        // The Float overload scales 255: 0.5f gives 127.5, which comes out as 0x80 (128). The Int
        // overload below uses 0x10 as the byte itself.
        assertEquals(0x80123456.toInt(), receiver.setAlphaComponent(0xFF123456.toInt(), 0.5f))
        assertEquals(0x10123456, receiver.setAlphaComponent(0xFF123456.toInt(), 0x10))
        assertEquals(0xFFFF3456.toInt(), receiver.setRedComponent(0xFF123456.toInt(), 1.0f))
        assertEquals(0xFF120056.toInt(), receiver.setGreenComponent(0xFF123456.toInt(), 0))
        assertEquals(0xFF1234FF.toInt(), receiver.setBlueComponent(0xFF123456.toInt(), 255))
        assertEquals(0xFFFF0000.toInt(), receiver.string2Int("#ff0000"))
        // ushr 24 keeps only the alpha byte. Over 20 draws it must take more than one value.
        assertTrue((1..20).map { receiver.getRandomColor() ushr 24 }.toSet().size > 1)
        assertEquals("a b&c", receiver.urlDecode("a%20b%26c"))
        assertEquals("", receiver.urlDecode(""))
        assertEquals(Build.VERSION.SDK_INT, receiver.getSDKVersionCode())
        assertEquals(Build.VERSION.RELEASE, receiver.getSDKVersionName())
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        assertEquals("a1b2", receiver.getAndroidID())
        assertEquals(DeviceUtils.isRooted, receiver.isDeviceRooted())
        Settings.Secure.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        assertTrue(receiver.isAdbEnabled())
    }
}
