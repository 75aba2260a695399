package com.garsatix.reminder.pro.setting

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Bundle
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.device.DeviceUtils
import app.device.ReminderScheduler
import com.garsatix.reminder.pro.R
import com.garsatix.reminder.pro.receiver.BedtimeNotificationReceiver
import settings.listeners.Notification1SummaryListener
import settings.listeners.Notification2SummaryListener
import settings.listeners.Notification3SummaryListener
import settings.listeners.Notification4SummaryListener
import settings.listeners.Notification5SummaryListener
import settings.listeners.NotificationAmountListener
import settings.listeners.NotificationPolicyListener

/**
 * The settings screen. Its own state (wasNormalMode, awaiting Do Not Disturb access) is saved in
 * the default SharedPreferences beside the settings. While shown, a stored change to a setting
 * that the bedtime alarm rests on sets or cancels the alarm at once.
 */
class SettingFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    private val audioManager: AudioManager
        get() = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val notificationManager: NotificationManager
        get() = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val state get() = preferenceManager.sharedPreferences!!

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        listOf<(Preference) -> Preference.OnPreferenceChangeListener>(
            ::Notification1SummaryListener, ::Notification2SummaryListener,
            ::Notification3SummaryListener, ::Notification4SummaryListener,
            ::Notification5SummaryListener
        ).forEachIndexed { i, listener -> showSummary("pref_notification${i + 1}", listener) }
        showSummary(BedtimeNotificationReceiver.numNotificationsKey) {
            NotificationAmountListener(this, it)
        }
        findPreference<Preference>(BedtimeNotificationReceiver.autoDoNotDisturbKey)!!
            .onPreferenceChangeListener = NotificationPolicyListener(
            this, audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL, notificationManager
        )
    }

    /** Sets the listener on the preference and lets it show the stored value from the start. */
    private fun showSummary(
        key: String,
        listener: (Preference) -> Preference.OnPreferenceChangeListener
    ) {
        val preference = findPreference<EditTextPreference>(key)!!
        preference.onPreferenceChangeListener =
            listener(preference).also { it.onPreferenceChange(preference, preference.text) }
    }

    override fun onResume() {
        super.onResume()
        state.registerOnSharedPreferenceChangeListener(this)
        // Back from the system settings with Do Not Disturb access now granted.
        if (state.getBoolean(awaitingPolicyAccessKey, false) &&
            notificationManager.isNotificationPolicyAccessGranted
        ) {
            setAwaitingPolicyAccess(false)
            findPreference<SwitchPreferenceCompat>(BedtimeNotificationReceiver.autoDoNotDisturbKey)!!
                .isChecked = true
        }
    }

    override fun onPause() {
        super.onPause()
        state.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key in alarmKeys) ReminderScheduler.reschedule(requireContext())
    }

    fun wasNormalMode(): Boolean = state.getBoolean(wasNormalModeKey, false)

    fun setWasNormalMode(wasNormalMode: Boolean) {
        state.edit().putBoolean(wasNormalModeKey, wasNormalMode).apply()
    }

    fun isSilentMode(): Boolean = audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT

    fun setSilentMode(silent: Boolean) {
        audioManager.ringerMode =
            if (silent) AudioManager.RINGER_MODE_SILENT else AudioManager.RINGER_MODE_NORMAL
    }

    fun setAwaitingPolicyAccess(awaiting: Boolean) {
        state.edit().putBoolean(awaitingPolicyAccessKey, awaiting).apply()
    }

    private companion object {
        const val wasNormalModeKey = "wasNormalMode"
        const val awaitingPolicyAccessKey = "awaitingPolicyAccess"
        val alarmKeys = setOf(
            BedtimeNotificationReceiver.bedtimePrefKey, BedtimeNotificationReceiver.numNotificationsKey,
            BedtimeNotificationReceiver.notificationDelayKey, DeviceUtils.prefNotificationsEnabled
        )
    }
}
