/*
 * Sets the held preference's summary to the new value, which must be a String, then returns true.
 */
package settings.listeners

import androidx.preference.Preference

class Notification5SummaryListener(private val preference: Preference) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(changedPreference: Preference?, newValue: Any?): Boolean {
        preference.setSummary(newValue as String)
        return true
    }
}
