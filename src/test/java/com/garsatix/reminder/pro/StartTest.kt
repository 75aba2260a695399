/*
 * Launches whatever activity the package's launcher intent names, as a device launcher would. It
 * then checks three results of that start: SettingFragment fills the content view, the next alarm
 * targets BedtimeNotificationReceiver at 22:00 later than now, and the drawn window is saved as a
 * PNG. The class annotations select native graphics and fixed 360x640 dp xhdpi qualifiers, so the
 * drawing gives real pixels at a stable size.
 */
package com.garsatix.reminder.pro

import android.app.Activity
import android.app.AlarmManager
import android.graphics.Bitmap
import android.graphics.Canvas
import com.garsatix.reminder.pro.receiver.BedtimeNotificationReceiver
import com.garsatix.reminder.pro.setting.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Calendar

/** The app's start, as the launcher starts it; leaves a picture of the screen in target/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    @Test
    fun startShowsTheSettingsAndSchedulesTheBedtimeAlarm() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is read from the manifest rather than named in the test, and !!
        // fails the test if no launcher is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, so its fragment is
        // attached and any start-time scheduling has run before the assertions.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

        assertTrue((activity as MainActivity).supportFragmentManager
            .findFragmentById(android.R.id.content) is SettingFragment)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(BedtimeNotificationReceiver::class.java.name,
            shadowOf(alarm.operation).savedIntent.component!!.className)
        // Calendar.getInstance reads triggerAtTime in the default time zone, so 22:00 is local
        // time. The later-than-now check shows it is an upcoming alarm, not a past one.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(listOf(22, 0), listOf(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)))
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The relative path resolves against the test run's working directory, and outputStream
        // throws if target/ does not exist there.
        File("target/start-screen.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
