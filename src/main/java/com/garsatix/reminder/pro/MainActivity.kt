package com.garsatix.reminder.pro

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.device.ReminderScheduler
import com.garsatix.reminder.pro.setting.SettingFragment

/**
 * The launcher, and the screen that a reminder's tap opens: it shows the settings and sets the
 * next bedtime alarm.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingFragment())
                .commit()
        }
        ReminderScheduler.reschedule(this)
    }
}
