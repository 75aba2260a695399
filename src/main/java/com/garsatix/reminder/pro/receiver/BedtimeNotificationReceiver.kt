/*
 * Runs a nightly chain of bedtime reminders and also holds unrelated device, color, network,
 * flashlight and URL helpers. Each broadcast reads its settings from default shared preferences
 * and fills the message array. It then posts one reminder and either schedules the next chain
 * alarm through setNextNotification, or resets the stored position to 1, optionally schedules Do
 * Not Disturb and asks DeviceUtils for the next-day alarm. The chain position and last send time
 * persist in shared preferences between broadcasts. The only per-instance state is the five
 * messages, which onReceive must fill before getNotificationMessage reads them, and the camera
 * pair used by the flashlight methods.
 */
package com.garsatix.reminder.pro.receiver

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.wifi.WifiManager
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import app.device.DeviceUtils
import shared.common.app.util.core.TimeUtils
import com.garsatix.reminder.pro.App
import com.garsatix.reminder.pro.R
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BedtimeNotificationReceiver : BroadcastReceiver() {
    /**
     * Opened lazily by initCamera and released only by destroy; setFlashlightStatus and
     * isFlashlightOn reuse whatever is held here.
     */
    private var camera: Camera? = null
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Five message slots, indexed from 0 by getNotificationMessage; they hold empty strings until
     * onReceive fills them.
     */
    private val notifications = Array(5) { "" }

    /**
     * Reads every setting up front and picks the message set. It then takes the smart path only
     * when usage access is granted and both smart notifications and advanced options are on;
     * otherwise it takes the fixed-count path.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        // Below API 22 the method returns here, before the channel is created, so nothing is
        // posted or rescheduled on those versions.
        val usageStatsManager: UsageStatsManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) usageStatsManager =
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager else return
        // Defaults to "22:00"; the Calendar built by TimeUtils is the baseline for both the
        // six-hour check and the minutes-since-bedtime text.
        val bedtimeString: String = sharedPref.getString(bedtimePrefKey, "22:00")!!
        val bedtime: Calendar = TimeUtils.toCalendar(TimeUtils.parseTime(bedtimeString))
        // List settings are stored as strings; a stored value that is not a whole number makes
        // toInt throw, ending the broadcast before any reminder is posted.
        val numNotifications: Int =
            sharedPref.getString(numNotificationsKey, "3")!!.toInt()
        // Minutes between reminders, multiplied by DeviceUtils.ONE_MINUTE_MS when the next alarm
        // is set.
        val notificationDelay: Int =
            sharedPref.getString(notificationDelayKey, "15")!!.toInt()
        val adsEnabled: Boolean = sharedPref.getBoolean(adsEnabledKey, false)
        val isAtLeastOnePurchased: Boolean = sharedPref.getBoolean(
            advancedOptionsPurchasedKey, false
        )
        val doNotDisturbEnabled: Boolean = sharedPref.getBoolean(
            autoDoNotDisturbKey, false
        )
        val smartNotificationsEnabled: Boolean = sharedPref.getBoolean(
            smartNotificationsKey, false
        )
        // The chain position starts at 1 and is reset to 1 when a chain ends.
        val currentNotification: Int =
            sharedPref.getInt(DeviceUtils.currentNotificationKey, 1)
        // Falls back to the current time when no send has been stored yet.
        val lastNotificationTime: Long = sharedPref.getLong(
            lastNotificationTimeKey,
            System.currentTimeMillis()
        )
        // Minutes within which the most recent app use must lie for isUserActive to report the
        // user as active.
        val userActiveMargin: Int =
            sharedPref.getString(activityMarginKey, "5")!!.toInt()
        // Minutes from the end of a chain until the Do Not Disturb alarm fires.
        val dndDelay: Int =
            sharedPref.getString(dndDelayKey, "2")!!.toInt()
        val playSound: Boolean = sharedPref.getBoolean(
            notificationSoundKey, false
        )
        // Only read on the smart path, when the user is already idle at the first reminder.
        val sendOne: Boolean = sharedPref.getBoolean(sendOneNotificationKey, false)
        DeviceUtils.createNotificationChannel(context)
        // Either ads or a purchase unlocks both the custom messages and the smart path.
        val advancedOptionsEnabled = adsEnabled || isAtLeastOnePurchased
        if (advancedOptionsEnabled) {
            // Custom texts come from pref_notification1 to pref_notification5; an unset key yields
            // an empty message.
            notifications[0] = sharedPref.getString(
                "pref_notification1",
                ""
            )!!
            notifications[1] = sharedPref.getString(
                "pref_notification2",
                ""
            )!!
            notifications[2] = sharedPref.getString(
                "pref_notification3",
                ""
            )!!
            notifications[3] = sharedPref.getString(
                "pref_notification4",
                ""
            )!!
            notifications[4] = sharedPref.getString(
                "pref_notification5",
                ""
            )!!
        } else {
            // Without advanced options the built-in string resources are used, so user-edited
            // texts are ignored.
            notifications[0] = context.getString(R.string.notification1)
            notifications[1] = context.getString(R.string.notification2)
            notifications[2] = context.getString(R.string.notification3)
            notifications[3] = context.getString(R.string.notification4)
            notifications[4] = context.getString(R.string.notification5)
        }
        // At position 1 the stored time belongs to an earlier chain, so now is used instead;
        // isUserActive then looks back one delay from now.
        val lastNotificationTimeFixed: Long =
            if (currentNotification == 1) System.currentTimeMillis() else lastNotificationTime
        if (isUsageAccessGranted(context) && smartNotificationsEnabled && advancedOptionsEnabled) {
            // Needs recent use and a current time less than 21600000 ms (six hours) past the
            // bedtime Calendar; a bedtime later than now gives a negative difference, which
            // passes.
            if (isUserActive(
                    lastNotificationTimeFixed,
                    System.currentTimeMillis(),
                    currentNotification,
                    notificationDelay,
                    usageStatsManager,
                    userActiveMargin
                ) && System.currentTimeMillis() - bedtime.timeInMillis < 21600000
            ) {
                // The smart path has no numNotifications limit: reminders keep coming while the
                // user stays active within the window.
                DeviceUtils.showBedtimeNotification(
                    context, getNotificationMessage(currentNotification),
                    getNotificationContent(context, bedtime, currentNotification),
                    playSound
                )

                // user active, set next notification
                sharedPref.edit().putLong(lastNotificationTimeKey, System.currentTimeMillis())
                    .apply()
                // After this, the next broadcast takes the next message and uses the send time
                // stored just above as the start of its usage window.
                sharedPref.edit().putInt(DeviceUtils.currentNotificationKey, currentNotification + 1)
                    .apply()
                setNextNotification(context, notificationDelay)
            } else {
                // user not active, reset and wait for next day
                // Pending alarms are cancelled before the next-day alarm is set, so no chain alarm
                // fires after the reset. cancelAlarms also removes the reminder, so it comes first.
                DeviceUtils.cancelAlarms(context)
                // With sendOne, an idle user still gets exactly one reminder, but only if the
                // chain had not started yet.
                if (sendOne && currentNotification == 1) {
                    DeviceUtils.showBedtimeNotification(
                        context,
                        getNotificationMessage(currentNotification),
                        getNotificationContent(context, bedtime, currentNotification),
                        playSound
                    )
                }
                // Resetting to 1 makes the next-day broadcast start with the first message and the
                // first-reminder title.
                sharedPref.edit().putInt(DeviceUtils.currentNotificationKey, 1)
                    .apply()
                if (doNotDisturbEnabled) {
                    enableDoNotDisturb(context, dndDelay)
                }
                // Both end-of-chain branches finish the same way: optional Do Not Disturb alarm,
                // then the next-day alarm.
                DeviceUtils.scheduleNextDayAlarm(context, bedtime)
            }
        } else {
            // The last reminder's chain alarms are cancelled before it is posted, as above.
            if (currentNotification >= numNotifications) DeviceUtils.cancelAlarms(context)
            // Worked count: with numNotifications 3, positions 1 and 2 schedule a follow-up and
            // position 3 ends the chain, so three reminders go out one delay apart.
            DeviceUtils.showBedtimeNotification(
                context,
                getNotificationMessage(currentNotification),
                getNotificationContent(context, bedtime, currentNotification),
                playSound
            )
            // The counter is raised only while below the configured count. The last send, or one
            // past a lowered count, resets it and moves to the next day.
            if (currentNotification < numNotifications) {
                // The alarm is set before the counter is written; both writes use apply, so they
                // are persisted asynchronously.
                setNextNotification(context, notificationDelay)
                sharedPref.edit().putInt(DeviceUtils.currentNotificationKey, currentNotification + 1)
                    .apply()
            } // a full chain of: bedtime notification -> x number of reminders
            else if (currentNotification >= numNotifications) {
                // chain finished. reset and wait for next day
                sharedPref.edit().putInt(DeviceUtils.currentNotificationKey, 1)
                    .apply()
                if (doNotDisturbEnabled) {
                    enableDoNotDisturb(context, dndDelay)
                }
                DeviceUtils.scheduleNextDayAlarm(context, bedtime)
            }
        }
    }

    /**
     * Queries usage for a window that starts one delay before now on the first reminder and at the
     * last send otherwise. Among entries with more than one minute in the foreground, excluding
     * this app's own package, it keeps the one used most recently. The user counts as active if
     * that use is no older than the margin; for example, with a margin of 5 and a last use 3
     * minutes ago it returns true.
     */
    private fun isUserActive(
        lastNotificationTime: Long,
        currentTime: Long,
        currentNotification: Int,
        notificationDelay: Int,
        usageStatsManager: UsageStatsManager,
        userActiveMargin: Int
    ): Boolean {
        var usageStats: UsageStats? = null
        // Holds the smallest age found so far, so the loop ends with the most recently used
        // qualifying entry.
        var min = Long.MAX_VALUE
        val stats = usageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            if (currentNotification == 1) lastNotificationTime - (notificationDelay * DeviceUtils.ONE_MINUTE_MS) else lastNotificationTime,
            currentTime
        )
        for (usageStat in stats) {
            if (System.currentTimeMillis() - usageStat.lastTimeStamp < min &&
                usageStat.totalTimeInForeground > DeviceUtils.ONE_MINUTE_MS && usageStat.packageName != "com.garsatix.reminder.pro"
            ) {
                min = System.currentTimeMillis() - usageStat.lastTimeStamp
                usageStats = usageStat
            }
        }
        // No qualifying entry, including an empty result, means the user is treated as inactive.
        return usageStats != null && System.currentTimeMillis() - usageStats.lastTimeStamp <= (userActiveMargin * DeviceUtils.ONE_MINUTE_MS)
    }

    /**
     * Sets an exact wake-up alarm one delay from now that delivers this receiver again with an
     * intent carrying no extras.
     */
    private fun setNextNotification(context: Context, notificationDelay: Int) {
        val notificationTime: Calendar = Calendar.getInstance()
        notificationTime.timeInMillis = System.currentTimeMillis() + notificationDelay * DeviceUtils.ONE_MINUTE_MS
        // The fixed request code with the same intent and FLAG_UPDATE_CURRENT replaces any
        // pending chain alarm instead of adding a second one.
        val alarmIntent = PendingIntent.getBroadcast(
            context, DeviceUtils.cancelRequestCode,
            Intent(context, BedtimeNotificationReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, allow-while-idle lets the alarm fire even when the device is idle.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                notificationTime.timeInMillis,
                alarmIntent
            )
        } else {
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP, notificationTime.timeInMillis, alarmIntent
            )
        }
    }

    private fun getNotificationMessage(currentNotification: Int): String {
        // Turns the 1-based chain position into an array index. Positions above six wrap by steps
        // of five, e.g. 7 gives index 6, which becomes 1. An index of exactly 5 (position 6 or 11)
        // does not wrap and is handled by the catch.
        var index = currentNotification - 1
        if (index > notifications.size) {
            while (index > notifications.size) {
                index -= notifications.size
            }
        }
        // Any index outside 0..4, including position 0, falls back to the first message.
        return try {
            notifications[index]
        } catch (ignored: ArrayIndexOutOfBoundsException) {
            notifications[0]
        }
    }

    /**
     * Builds the reminder title. The first reminder gets a fixed text; later ones show the whole
     * minutes elapsed since bedtime, with the plural form chosen by language.
     */
    private fun getNotificationContent(
        context: Context,
        bedtime: Calendar,
        currentNotification: Int
    ): String {
        // calculate time between bedtime and current time
        val simpleDate = SimpleDateFormat("HH:mm")
        var timeDif: Long

        val currentTime: Calendar = Calendar.getInstance()
        currentTime.timeInMillis = System.currentTimeMillis()
        // Seconds are zeroed so the count starts from the current minute; leftover milliseconds
        // are absorbed by the rounding below.
        currentTime.set(Calendar.SECOND, 0)

        timeDif = currentTime.time.time - bedtime.time.time
        // A bedtime later than now is taken as the previous day's bedtime by adding one day.
        if (timeDif < 0) {
            try {
                // The lenient default parser reads "24:00" as midnight one day after "00:00", so
                // d1 minus d2 is one day; for example, a difference of -1400 minutes becomes 40.
                val d1 = simpleDate.parse("24:00")
                val d2 = simpleDate.parse("00:00")
                timeDif = d1.time - bedtime.time.time + currentTime.time.time - d2.time
            } catch (e: ParseException) {
                // If parsing fails, timeDif stays negative and the plural text shows a negative
                // number.
                Log.e("ContentValues", "" + e.toString())
            }
        }
        // Rounded to the nearest minute, so 14.6 minutes shows as 15.
        val minutes = Math.round(timeDif.toDouble() / DeviceUtils.ONE_MINUTE_MS).toInt()

        // notification content
        val langCode: String = Locale.getDefault().toString().lowercase(Locale.getDefault())
        // Matches any default locale string containing "pl", such as pl_PL. Polish uses a third
        // form for 2 to 4 minutes, so 3 picks notifTitleFunky while 5, 0 or negative values pick
        // notifTitlePlural.
        return if (langCode.contains("pl")) {
            if (currentNotification == 1) {
                context.getString(R.string.notifTitleFirst)
            } else if (minutes == 1) {
                String.format(
                    context.getString(R.string.notifTitleSingular),
                    minutes
                )
            } else if (minutes in 2..4) {
                String.format(
                    context.getString(R.string.notifTitleFunky),
                    minutes
                )
            } else {
                String.format(context.getString(R.string.notifTitlePlural), minutes)
            }
        } else { // other languages
            if (currentNotification == 1) {
                context.getString(R.string.notifTitleFirst)
            } else if (minutes == 1) {
                String.format(
                    context.getString(R.string.notifTitleSingular),
                    minutes
                )
            } else {
                String.format(context.getString(R.string.notifTitlePlural), minutes)
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    fun string2Int(colorString: String): Int {
        return Color.parseColor(colorString)
    }

    fun getSDKVersionCode(): Int {
        return Build.VERSION.SDK_INT
    }

    @SuppressLint("HardwareIds")
    fun getAndroidID(): String {
        val androidID =
            Settings.Secure.getString(App.getApp().contentResolver, Settings.Secure.ANDROID_ID)
        // A missing ANDROID_ID is returned as an empty string rather than null.
        return if (androidID == null) "" else androidID
    }

    fun getSDKVersionName(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * Returns the first non-loopback IPv4 address on an interface that is up, or null when there
     * is none or enumeration throws.
     */
    private fun getInetAddress(): InetAddress? {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val ni = networkInterfaces.nextElement()
                // skip interfaces that are down
                if (!ni.isUp) continue
                val inetAddresses = ni.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress = inetAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        val hostAddress = inetAddress.hostAddress
                        // an address without ':' is an IPv4 address
                        if (hostAddress.indexOf(':') < 0) return inetAddress
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Looks up the interface owning the address from getInetAddress and formats its hardware
     * address as lowercase two-digit hex pairs, e.g. bytes 0x0A and 0xAB give "0a:ab". It returns
     * "02:00:00:00:00:00" when no address, interface or hardware address is found, or on any
     * exception.
     */
    private fun getMacAddressByInetAddress(): String {
        try {
            val inetAddress = getInetAddress()
            if (inetAddress != null) {
                val ni = NetworkInterface.getByInetAddress(inetAddress)
                if (ni != null) {
                    val macBytes = ni.hardwareAddress
                    if (macBytes != null && macBytes.isNotEmpty()) {
                        val sb = StringBuilder()
                        for (b in macBytes) {
                            sb.append(String.format("%02x:", b))
                        }
                        // Drops the trailing colon left by the last pair.
                        return sb.substring(0, sb.length - 1)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "02:00:00:00:00:00"
    }

    /**
     * Uses only the interface named "wlan0"; the byte formatting and the fallback string are the
     * same as in getMacAddressByInetAddress.
     */
    private fun getMacAddressByNetworkInterface(): String {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val ni = networkInterfaces.nextElement()
                if (ni != null && ni.name == "wlan0") {
                    val macBytes = ni.hardwareAddress
                    if (macBytes != null && macBytes.isNotEmpty()) {
                        val sb = StringBuilder()
                        for (b in macBytes) {
                            sb.append(String.format("%02x:", b))
                        }
                        return sb.substring(0, sb.length - 1)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "02:00:00:00:00:00"
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getMacAddressByWifiInfo(): String {
        try {
            val wifiManager = App.getApp().applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifiManager.connectionInfo
            if (info != null) {
                return info.macAddress
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "02:00:00:00:00:00"
    }

    /**
     * Opens the back camera once and pairs it with a SurfaceTexture on texture name 0 as a preview
     * target. Any throwable leaves camera null, so the next call tries again.
     */
    private fun initCamera(): Boolean {
        if (camera == null) {
            try {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
                surfaceTexture = SurfaceTexture(0)
            } catch (e: Throwable) {
                Log.e("FlashlightUtils", "init failed: ", e)
                return false
            }
        }
        // Covers an open that returns without throwing but leaves camera null.
        if (camera == null) {
            Log.e("FlashlightUtils", "init failed.")
            return false
        }
        return true
    }

    /**
     * Turning the torch on needs a running preview on the texture before the flash mode is set.
     * Turning it off only changes the mode and leaves the preview and the camera open until
     * destroy.
     */
    fun setFlashlightStatus(isOn: Boolean) {
        if (!initCamera()) {
            return
        }
        if (camera == null) {
            return
        }
        val parameters = camera!!.parameters
        if (isOn) {
            if (Camera.Parameters.FLASH_MODE_TORCH != parameters.flashMode) {
                try {
                    camera!!.setPreviewTexture(surfaceTexture)
                    camera!!.startPreview()
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    camera!!.parameters = parameters
                } catch (e: IOException) {
                    Log.e(
                        "FlashlightUtils",
                        "setFlashlightStatusOn: ",
                        e
                    )
                }
            }
        } else {
            if (Camera.Parameters.FLASH_MODE_OFF != parameters.flashMode) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                camera?.parameters = parameters
            }
        }
    }

    /**
     * Opens the camera as a side effect when it is not already held.
     */
    fun isFlashlightOn(): Boolean {
        return if (!initCamera()) {
            false
        } else {
            val parameters = camera?.parameters
            Camera.Parameters.FLASH_MODE_TORCH == parameters?.flashMode
        }
    }

    /**
     * After release, the next flashlight call opens the camera again through initCamera.
     */
    fun destroy() {
        if (camera == null) {
            return
        }
        camera!!.release()
        surfaceTexture = null
        camera = null
    }

    fun getRandomColor(): Int {
        return generateRandomColor(true)
    }

    private fun generateRandomColor(supportAlpha: Boolean): Int {
        // Alpha is a random 0..255 moved into the top byte; without alpha support the top byte is
        // fixed at 0xFF, i.e. fully opaque.
        val alpha = if (supportAlpha) (Math.random() * 256).toInt() shl 24 else -0x1000000
        return alpha or (Math.random() * 0x1000000).toInt()
    }

    /**
     * Returns true as soon as a file named "su" exists in any listed directory.
     */
    fun isDeviceRooted(): Boolean {
        val paths = arrayOf(
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/",
            "/system/sbin/", "/usr/bin/", "/vendor/bin/"
        )
        for (path in paths) {
            if (File(path + "su").exists()) return true
        }
        return false
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun isAdbEnabled(): Boolean {
        // Reads the global ADB_ENABLED setting; a missing value defaults to 0 and counts as off.
        return Settings.Secure.getInt(
            App.getApp().contentResolver,
            Settings.Global.ADB_ENABLED, 0
        ) > 0
    }

    fun isFlashlightEnable(): Boolean {
        return App.getApp().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    fun getColor(@ColorRes id: Int): Int {
        return ContextCompat.getColor(App.getApp(), id)
    }

    /**
     * Drops alpha and left-pads to six hex digits, e.g. 0xFF00FF00 becomes "ff00", then "#00ff00".
     */
    fun int2RgbString(@ColorInt colorIntRes: Int): String {
        var color: Int = colorIntRes
        var argb = "#"
        color = color and 0xffffff // get rid of the alpha
        var sColor = Integer.toHexString(color)
        // # of zeros to add
        val num = 6 - sColor.length
        for (i in 0 until num) {
            sColor = "0$sColor"
        }
        argb += sColor
        return argb
    }

    /**
     * toHexString drops leading zeros, so the result is padded to 6 digits, a 7th digit gets its
     * '0', and a missing alpha is filled with 'f'. As a result, 0x0000FF00 becomes "#ff00ff00",
     * which reads as opaque, and 0x0F00FF00 stays "#0f00ff00".
     */
    fun int2ArgbString(@ColorInt colorInt: Int): String {
        var argb = "#"
        var sColor = Integer.toHexString(colorInt)
        var num = 6 - sColor.length
        // if length of string is smaller than 6, we need to add some leading zeros
        for (i in 0 until num) {
            sColor = "0$sColor"
        }
        // an alpha below 0x10 keeps its leading zero; if alpha value is not set, make it 100% opaque
        if (sColor.length == 7) sColor = "0$sColor"
        // Negative ints, i.e. alpha 0x80 and above, already give eight digits, so neither padding
        // step runs; for example 0xFF00FF00 gives "#ff00ff00".
        num = 8 - sColor.length
        for (i in 0 until num) {
            sColor = "f$sColor"
        }
        argb += sColor
        return argb
    }

    fun setAlphaComponent(@ColorInt color: Int, @FloatRange(from = 0.0, to = 1.0) alpha: Float): Int {
        // The float is scaled to 0..255 and rounded by adding 0.5, so 0.5 gives 128. The result is
        // not masked, so the input must stay within the annotated range.
        return (color and 0xffffff) or ((alpha * 255.0f + 0.5f).toInt() shl 24)
    }

    fun setAlphaComponent(@ColorInt color: Int, @IntRange(from = 0, to = 255) alpha: Int): Int {
        // The value is shifted without masking, so only 0..255 keeps the RGB bits intact.
        return (color and 0xffffff) or (alpha shl 24)
    }

    fun setRedComponent(@ColorInt color: Int, @FloatRange(from = 0.0, to = 1.0) red: Float): Int {
        // Clears bits 16 to 23 and ORs in the rounded value, e.g. red 1.0 on 0xFF00FF00 gives
        // 0xFFFFFF00.
        return (color and 0xff0000.inv()) or ((red * 255.0f + 0.5f).toInt() shl 16)
    }

    fun setRedComponent(@ColorInt color: Int, @IntRange(from = 0, to = 255) red: Int): Int {
        // Example: red 255 on 0xFF00FF00 gives 0xFFFFFF00; values above 255 spill into the alpha
        // byte.
        return (color and 0xff0000.inv()) or (red shl 16)
    }

    fun setGreenComponent(@ColorInt color: Int, @FloatRange(from = 0.0, to = 1.0) green: Float): Int {
        // Clears bits 8 to 15 and ORs in the scaled green value, rounded like the other float
        // setters.
        return (color and 0xff00.inv()) or ((green * 255.0f + 0.5f).toInt() shl 8)
    }

    fun setGreenComponent(@ColorInt color: Int, @IntRange(from = 0, to = 255) green: Int): Int {
        // Green above 255 is not masked and spills into the red byte.
        return (color and 0xff00.inv()) or (green shl 8)
    }

    fun setBlueComponent(@ColorInt color: Int, @FloatRange(from = 0.0, to = 1.0) blue: Float): Int {
        // Clears the low byte and ORs in the rounded value; the input must stay within 0..1.
        return (color and 0xff.inv()) or (blue * 255.0f + 0.5f).toInt()
    }

    fun setBlueComponent(@ColorInt color: Int, @IntRange(from = 0, to = 255) blue: Int): Int {
        // Blue above 255 spills over, e.g. 256 sets the lowest green bit instead of changing blue.
        return (color and 0xff.inv()) or blue
    }

    /**
     * Encodes the specified string using the "UTF-8" encoding scheme.
     *
     * @param s the string to be encoded
     * @return the encoded string.
     */
    private fun urlEncode(s: String): String {
        return urlEncode(s, "UTF-8")
    }

    /**
     * Encodes the specified string using the given encoding scheme.
     *
     * @param s       the string to be encoded
     * @param charset the name of the charset
     * @return the encoded string, or an empty string for empty input.
     */
    private fun urlEncode(s: String, charset: String): String {
        // Empty input returns before the encoder is called, so the charset name is not checked.
        if (s.isEmpty()) return ""
        try {
            return URLEncoder.encode(s, charset)
        } catch (e: UnsupportedEncodingException) {
            // An unsupported charset name surfaces as an AssertionError, an unchecked error,
            // instead of a checked exception.
            throw AssertionError(e)
        }
    }

    /**
     * Decodes the specified URL string using the given encoding scheme.
     *
     * @param s       the URL string to be decoded
     * @param charset the name of the charset
     * @return the decoded string, or an empty string for empty input.
     */
    private fun urlDecode(s: String, charset: String): String {
        // As with urlEncode, empty input skips the decoder entirely.
        if (s.isEmpty()) return ""
        try {
            return URLDecoder.decode(s, charset)
        } catch (e: UnsupportedEncodingException) {
            throw AssertionError(e)
        }
    }

    /**
     * Decodes the specified URL string using the "UTF-8" encoding scheme.
     *
     * @param input the URL string to be decoded
     * @return the decoded string.
     */
    fun urlDecode(input: String): String {
        return urlDecode(input, "UTF-8")
    }

    /**
     * Schedules enabling Do Not Disturb mode after `delay` minutes
     */
    private fun enableDoNotDisturb(context: Context, delay: Int) {
        val notificationTime = Calendar.getInstance()
        notificationTime.timeInMillis = System.currentTimeMillis() + delay * DeviceUtils.ONE_MINUTE_MS
        // Request code 4 with FLAG_UPDATE_CURRENT means a second call replaces the pending Do Not
        // Disturb alarm and moves it to the new time.
        val alarmIntent = PendingIntent.getBroadcast(
            context, 4,
            Intent(context, AutoDoNotDisturbReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                notificationTime.timeInMillis, alarmIntent
            )
        } else {
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP, notificationTime.timeInMillis,
                alarmIntent
            )
        }
    }

    /**
     * Checks the usage-stats app-op for this app's own uid and package; only MODE_ALLOWED counts,
     * so a default or denied mode returns false, as does a missing package.
     */
    private fun isUsageAccessGranted(context: Context): Boolean {
        var granted = false
        try {
            val packageManager: PackageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                applicationInfo.uid, applicationInfo.packageName
            )
            granted = mode == AppOpsManager.MODE_ALLOWED
        } catch (e: PackageManager.NameNotFoundException) {
            return granted
        }
        return granted
    }

    /**
     * Keys into default shared preferences; the numeric settings among them are stored as strings
     * and parsed with toInt in onReceive.
     */
    companion object {
        const val bedtimePrefKey: String = "pref_bedtime"
        const val numNotificationsKey: String = "pref_numNotifications"
        const val notificationDelayKey: String = "pref_notificationDelay"
        const val adsEnabledKey: String = "pref_adsEnabled"
        const val customNotificationsCategoryKey: String = "pref_customNotifications_category"
        const val gdprKey: String = "pref_gdpr"
        const val advancedOptionsPurchasedKey: String = "advanced_options_purchased"
        const val autoDoNotDisturbKey: String = "pref_autoDoNotDisturb"
        const val smartNotificationsKey: String = "pref_smartNotifications"
        /**
         * Not a user setting: onReceive writes it after each smart-path reminder.
         */
        const val lastNotificationTimeKey: String = "lastNotificationTime"
        const val activityMarginKey: String = "pref_activityMargin"
        const val dndDelayKey: String = "pref_dndDelay"
        const val notificationSoundKey: String = "pref_notificationSound"
        const val sendOneNotificationKey: String = "pref_sendOneNotification"
        const val notificationChannelKey: String = "pref_notificationChannel"
    }
}
