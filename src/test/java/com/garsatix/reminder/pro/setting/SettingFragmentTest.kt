/*
 * Starts MainActivity under Robolectric and drives the SettingFragment it puts in
 * android.R.id.content. The tests cover preference summaries, the Do Not Disturb switch against
 * policy access and ringer mode, and alarms moved or cancelled by changed settings. start() keeps
 * the ActivityController in a field so a test can pause and resume the same activity or read the
 * activities it started. Most tests call callChangeListener, which runs the fragment's listener
 * without storing the value. The bedtime test instead types into the real dialog.
 */
package com.garsatix.reminder.pro.setting

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.DialogInterface
import android.media.AudioManager
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import app.device.DeviceUtils
import com.garsatix.reminder.pro.MainActivity
import com.garsatix.reminder.pro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(NotificationManager::class.java)
    private val audioManager = app.getSystemService(AudioManager::class.java)
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private lateinit var controller: ActivityController<MainActivity>

    private fun start(): SettingFragment {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get().supportFragmentManager.findFragmentById(android.R.id.content) as SettingFragment
    }

    /**
     * The !! fails the test if the key is not on the settings screen.
     */
    private fun SettingFragment.pref(key: String) = findPreference<Preference>(key)!!

    @Test
    fun customTextSummariesShowWhatIsStored() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_notification3", "Lights out").apply()
        val fragment = start()
        // With nothing stored, the summary is the built-in first text.
        assertEquals(app.getString(R.string.notification1), fragment.pref("pref_notification1").summary)
        assertEquals("Lights out", fragment.pref("pref_notification3").summary)
        for (i in 1..5) {
            fragment.pref("pref_notification$i").callChangeListener("Text $i")
            assertEquals("Text $i", fragment.pref("pref_notification$i").summary)
        }
    }

    @Test
    fun amountSummaryIsSingularOrPlural() {
        val amount = start().pref("pref_numNotifications")
        // The amount shows 3 before any change.
        assertEquals("3 reminders", amount.summary)
        amount.callChangeListener("1")
        assertEquals("1 reminder", amount.summary)
    }

    @Test
    @Config(qualifiers = "pl")
    fun amountSummaryHasThePolishForms() {
        val amount = start().pref("pref_numNotifications")
        assertEquals("3 przypomnienia", amount.summary)
        // The stored amount is still 3 while the listener runs: the summary shows the new one.
        for ((value, summary) in listOf("4" to "4 przypomnienia", "5" to "5 przypomnień", "1" to "1 przypomnienie")) {
            amount.callChangeListener(value)
            assertEquals(summary, amount.summary)
        }
    }

    @Test
    fun doNotDisturbSwitchAsksForAccessThenTurnsOnWhenGranted() {
        val switch = start().pref("pref_autoDoNotDisturb") as SwitchPreferenceCompat
        // Alarms are cleared first, so the one alarm counted after the click is scheduled by the
        // click path.
        DeviceUtils.cancelAlarms(app)
        switch.performClick()
        // Without policy access the switch stays off, and the system's policy-access settings
        // screen is opened instead.
        assertFalse(switch.isChecked)
        assertEquals(1, alarms.scheduledAlarms.size)
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
            shadowOf(controller.get()).nextStartedActivity.action)

        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true)
        // Pausing and resuming the same activity runs its resume path again, which finds access
        // granted and turns the switch on.
        controller.pause().resume()
        assertTrue(switch.isChecked)
    }

    @Test
    fun doNotDisturbSwitchWithAccessAndInSilentMode() {
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true)
        val switch = start().pref("pref_autoDoNotDisturb") as SwitchPreferenceCompat
        switch.performClick()
        assertTrue(switch.isChecked)

        audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
        // This second click turns the switch off; because the ringer was silent beforehand, it
        // ends at normal.
        switch.performClick()
        assertFalse(switch.isChecked)
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.ringerMode)
    }

    @Test
    fun changedSettingsMoveOrCancelTheAlarmWhileTheScreenIsOpen() {
        val fragment = start()
        fragment.pref("pref_bedtime").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, the bedtime dialog is the last fragment in the manager, and its EditText
        // and positive button are used as a user would.
        val dialog = (fragment.parentFragmentManager.fragments.last() as DialogFragment).dialog as AlertDialog
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText("06:45")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() asserts that the new bedtime replaced the old alarm rather than adding one.
        val at = Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms.single().triggerAtTime }
        assertEquals(listOf(6, 45), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))

        // Turning notifications off leaves no alarm scheduled.
        fragment.pref("pref_notificationsEnabled").performClick()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
