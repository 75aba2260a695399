/*
 * Handles toggling a Do Not Disturb–related preference on the settings screen. Each change first
 * reschedules reminders and records whether normal mode was ever active. Outside silent mode,
 * switching on without policy access opens the system access screen and rejects the change. In
 * silent mode the change is accepted and the awaiting flag is cleared, and switching off also
 * leaves silent mode.
 */
package settings.listeners

import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.preference.Preference
import app.device.ReminderScheduler
import com.garsatix.reminder.pro.setting.SettingFragment

class NotificationPolicyListener(
    private val fragment: SettingFragment,
    private val isNormalMode: Boolean,
    private val notificationManager: NotificationManager
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        fragment.context?.let { context ->
            ReminderScheduler.reschedule(context)
        }
        // The OR makes the flag sticky: once set to true, later changes never clear it here.
        fragment.setWasNormalMode(fragment.wasNormalMode() || isNormalMode)

        return if (!fragment.isSilentMode()) {
            if (newValue as Boolean) {
                if (!notificationManager.isNotificationPolicyAccessGranted) {
                    // Do Not Disturb access has to be granted in the system settings first
                    fragment.setAwaitingPolicyAccess(true)
                    val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                    fragment.startActivity(intent)
                    // Returning false leaves the stored value unchanged, so the switch stays off
                    // until access exists and it is toggled again.
                    return false
                }
            }
            true
        } else {
            if (newValue as Boolean) {
                fragment.setAwaitingPolicyAccess(false)
                true
            } else {
                fragment.setAwaitingPolicyAccess(false)
                fragment.setSilentMode(false)
                true
            }
        }
    }
}
