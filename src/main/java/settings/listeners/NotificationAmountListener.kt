/*
 * Updates the notification-amount preference's summary with wording that fits the chosen count
 * under the default locale. The string value is parsed to an Int. Locales containing "pl" use
 * three forms: singular for 1, the "Funky" resource for 2 to 4 (for example 3), and plural
 * otherwise (for example 5). Other locales use singular for 1 and plural for everything else. The
 * change is always accepted.
 */
package settings.listeners

import androidx.preference.Preference
import com.garsatix.reminder.pro.R
import com.garsatix.reminder.pro.setting.SettingFragment
import java.util.Locale

class NotificationAmountListener(private val fragment: SettingFragment,
                                 private val amountPreference: Preference)
    : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        // toInt throws on text that is not a whole number.
        val amount = (newValue as String).toInt()
        // Matches "pl" anywhere in the lower-cased locale string, not only the language part.
        val language = Locale.getDefault().toString().toLowerCase()

        if (language.contains("pl")) {
            if (amount == 1) {
                amountPreference.setSummary(R.string.settingsNotificationAmountSingular)
            } else if (2 <= amount && 4 >= amount) {
                // The original String newValue is formatted, not the parsed amount.
                amountPreference.setSummary(
                    String.format(
                        fragment.getString(R.string.settingsNotificationAmountFunky),
                        newValue
                    )
                )
            } else {
                amountPreference.setSummary(
                    String.format(
                        fragment.getString(R.string.settingsNotificationAmountPlural),
                        newValue
                    )
                )
            }
        } else if (amount == 1) {
            amountPreference.setSummary(R.string.settingsNotificationAmountSingular)
        } else {
            // Locale.US fixes number formatting here, while the Polish branches format with the
            // default locale.
            amountPreference.setSummary(String.format(Locale.US,
                                             fragment.getString(R.string.settingsNotificationAmountPlural),
                                             newValue))
        }
        return true
    }
}
