package app.device

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Debug
import android.os.PowerManager
import android.preference.PreferenceManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.garsatix.reminder.pro.App
import com.garsatix.reminder.pro.MainActivity
import com.garsatix.reminder.pro.R
import com.garsatix.reminder.pro.receiver.AutoDoNotDisturbReceiver
import com.garsatix.reminder.pro.receiver.BedtimeNotificationReceiver
import shared.common.app.util.core.TimeUtils
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Calendar
import java.util.Enumeration
import java.util.Locale

object DeviceUtils {

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET])
    fun getDeviceMacAddress(): String {
        // With no excepts isUniqueMac rejects the placeholder "02:00:00:00:00:00", so the next
        // source is tried and "" comes back when none has a real address.
        return getUniqueDeviceId()
    }

    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }

    fun getModel(): String {
        val model = Build.MODEL
        // Strips every whitespace character, so " Pixel 7 " becomes "Pixel7". A null model gives
        // "".
        return if (model != null) model.trim { it <= ' ' }.replace("\\s*".toRegex(), "") else ""
    }

    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    val osVersion: String
        get() = Build.VERSION.RELEASE

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String {
        // A null from Settings becomes "".
        return Settings.Secure.getString(App.getApp().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * A missing setting reads as 0, and any value above 0 counts as enabled.
     */
    @get:RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    val isAdbEnabled: Boolean
        get() = Settings.Secure.getInt(
            App.getApp()
                .contentResolver, Settings.Global.ADB_ENABLED, 0
        ) > 0

    val isRooted: Boolean
        get() {
            val paths = arrayOf(
                "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/",
                "/system/sbin/", "/usr/bin/", "/vendor/bin/"
            )
            for (path in paths) {
                // Each entry must end with '/' because "su" is appended directly.
                if (File(path + "su").exists()) {
                    return true
                }
            }
            return false
        }

    fun isEmulator(): Boolean {
        // Any single clause makes the result true. Because && binds tighter than ||, brand and
        // device must both start with "generic" to count.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.toLowerCase()
            .contains("vbox") || Build.FINGERPRINT.toLowerCase()
            .contains("test-keys") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains(
            "Emulator"
        ) || Build.SERIAL.equals(
            "unknown",
            ignoreCase = true
        ) || Build.SERIAL.equals("android", ignoreCase = true) || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains(
            "Genymotion"
        ) || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || "google_sdk" == Build.PRODUCT || Debug.isDebuggerConnected() || ((App.getApp()
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName
            ?: "").lowercase(
            Locale.getDefault()
        ) == "android" || Intent().apply {
            // A device that cannot handle a dial intent
            data = Uri.parse("tel:123456")
            action = Intent.ACTION_DIAL
        }.resolveActivity(App.getApp().packageManager) == null
    }

    val isTablet: Boolean
        get() {
            val resources = App.getApp().resources
            // The masked value is a screen size bucket. LARGE and XLARGE both count as a tablet.
            val screenSize: Int =
                resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }

    fun rebootDevice() {
        val intent = Intent(Intent.ACTION_REBOOT)
        intent.putExtra("nowait", 1)
        intent.putExtra("interval", 1)
        intent.putExtra("window", 0)
        App.getApp().sendBroadcast(intent)
    }

    fun rebootBootloader() {
        rebootWithReason("bootloader")
    }

    fun rebootRecovery() {
        rebootWithReason("recovery")
    }

    fun shutdownDevice() {
        val intent = Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN")
        intent.putExtra("android.intent.extra.KEY_CONFIRM", false)
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        App.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun getCpuAbis(): Array<String> {
        // From API 21 all supported ABIs are listed. Before that, the array holds one or two
        // entries.
        return if (Build.VERSION.SDK_INT >= 21) {
            Build.SUPPORTED_ABIS
        } else {
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                arrayOf(Build.CPU_ABI, Build.CPU_ABI2)
            } else {
                arrayOf(Build.CPU_ABI)
            }
        }
    }


    /**
     * Shared camera state. It is set together in initFlashlight and cleared together in
     * releaseCamera, and the camera stays open between flashlight calls.
     */
    private var camera: Camera? = null
    private var surfaceTexture: SurfaceTexture? = null

    fun hasCameraFlash(): Boolean {
        return App.getApp().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }


    fun isFlashlightOn(): Boolean {
        // Opens the camera as a side effect when it is not yet open, and returns false if opening
        // fails.
        if (!initFlashlight()) {
            return false
        }
        return Camera.Parameters.FLASH_MODE_TORCH == camera?.parameters?.flashMode
    }


    fun setFlashlight(enabled: Boolean) {
        if (!initFlashlight()) {
            return
        }
        val parameters = camera?.parameters ?: return
        if (enabled) {

            if (Camera.Parameters.FLASH_MODE_TORCH == parameters.flashMode) {
                return
            }

            try {
                camera?.run {
                    // The legacy Camera API needs a preview surface before startPreview, so the
                    // offscreen texture is attached first and torch mode is written afterwards.
                    setPreviewTexture(surfaceTexture)
                    startPreview()
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH

                    // Parameter changes take effect only once written back through setParameters.
                    camera?.parameters = parameters
                }

            } catch (e: IOException) {
                // On failure the flash is left unchanged and the camera stays open.
                Log.e("FlashlightUtils", "setFlashlightStatusOn: ", e)
                return
            }

        } else {
            if (Camera.Parameters.FLASH_MODE_OFF == parameters.flashMode) {
                return
            }

            // Turning the torch off leaves the camera open and the preview running until
            // releaseCamera.
            parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF

            camera?.parameters = parameters

        }

    }

    private fun initFlashlight(): Boolean {
        if (camera == null) {
            try {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
                surfaceTexture = SurfaceTexture(0)
            } catch (e: Throwable) {
                Log.e("FlashlightUtils", "init failed: ", e)
                return false
            }

        }
        if (camera == null) {
            Log.e("FlashlightUtils", "init failed.")
            return false
        }
        return true
    }


    fun releaseCamera() {
        if (camera == null)
            return

        // Both fields are cleared so the next initFlashlight opens a fresh camera.
        camera!!.release()
        surfaceTexture = null
        camera = null
    }


    /**
     * 获取本机第一个非回环的 IPv4 地址
     */
    private fun getLocalInetAddress(): InetAddress? {
        // Returns the first non-loopback IPv4 address on an interface that is up, in enumeration
        // order, or null if none exists or a SocketException occurs.
        try {
            val enumeration: Enumeration<NetworkInterface> =
                NetworkInterface.getNetworkInterfaces()
            while (enumeration.hasMoreElements()) {
                val networkInterface: NetworkInterface =
                    enumeration.nextElement()
                if (!networkInterface.isUp) {
                    continue
                }
                val inetAddresses: Enumeration<InetAddress> =
                    networkInterface.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress: InetAddress = inetAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        val ip: String = inetAddress.hostAddress
                        if (ip.indexOf(':') < 0) {
                            return inetAddress
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 通过 Ip 地址获取 Mac 地址
     */
    private fun getMacAddressByIp(): String {
        try {
            val localInetAddress = getLocalInetAddress()
            if (localInetAddress != null) {
                val network =
                    NetworkInterface.getByInetAddress(localInetAddress)
                if (network != null) {
                    val address = network.hardwareAddress
                    if (address != null && address.isNotEmpty()) {
                        val builder = StringBuilder()
                        for (b in address) {
                            // For a Byte, %02x prints the unsigned value, so 0xAB (-85) gives
                            // "ab", and a full address reads like "02:1a:ab:00:3c:ff".
                            builder.append(String.format("%02x:", b))
                        }
                        // Drops the trailing ':'. The address is non-empty, so the builder holds
                        // at least "xx:".
                        return builder.substring(0, builder.length - 1)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return getDefaultMac()
    }

    /**
     * 获取 `WLAN0` 的 Mac 地址
     */
    private fun getWlan0MacAddress(): String {
        try {
            val nifs: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (nifs.hasMoreElements()) {
                val nif: NetworkInterface? = nifs.nextElement()
                if (nif != null && nif.name == "wlan0") {
                    val address = nif.hardwareAddress
                    if (address != null && address.isNotEmpty()) {
                        val builder = StringBuilder()
                        for (b in address) {
                            builder.append(String.format("%02x:", b))
                        }
                        return builder.substring(0, builder.length - 1)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return getDefaultMac()
    }

    /**
     * 通过 `WifiInfo` 获取 mac 地址
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun getWifiMacAddress(): String {
        try {
            val wm =
                App.getApp().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // A null connection info yields the placeholder.
            val wi = wm.connectionInfo ?: return getDefaultMac()
            return wi.macAddress
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return getDefaultMac()
    }


    /**
     * Sources are tried in order: wlan0, then the interface holding the first IPv4 address, then
     * WifiInfo, then the placeholder. The first value that passes isUniqueMac wins, and an empty
     * string is returned if none passes.
     */
    @RequiresPermission(allOf = [Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET])
    fun getUniqueDeviceId(vararg excepts: String): String {
        // 优先寻找 wlan0 的 mac 地址
        val mac1 = getWlan0MacAddress()
        if (isUniqueMac(mac1, *excepts)) return mac1

        // 尝试通过网络接口获取 mac 地址
        val mac2 = getMacAddressByIp()
        if (isUniqueMac(mac2, *excepts)) return mac2

        // 通过 WifiInfo 获取 mac 地址
        val mac3 = getWifiMacAddress()
        if (isUniqueMac(mac3, *excepts)) return mac3

        // 获取默认 mac 地址
        val default = getDefaultMac()
        // The placeholder passes only when excepts are given and do not contain it.
        return if (isUniqueMac(default, *excepts)) default else ""

    }

    private fun isUniqueMac(mac: String, vararg excepts: String): Boolean {
        // With no excepts, only the placeholder is rejected. With excepts, only the listed values
        // are rejected, and the placeholder itself may pass.
        if (excepts.isEmpty()) return getDefaultMac() != mac
        for (except in excepts) {
            if (mac == except) {
                return false
            }
        }
        return true
    }

    private fun getDefaultMac(): String {
        return "02:00:00:00:00:00"
    }


    fun scheduleBedtimeAlarm(
        context: Context, hasBedTimePassed: Boolean, autoEnabled: Boolean,
        bedtime: IntArray, timeToGoToBed: Int, timeToGoToSleep: Int
    ) {
        // If this feature is disabled, don't do anything.
        if (!autoEnabled) {
            return
        }

        // Get a calendar object for the next bedtime.
        val calendar: Calendar = TimeUtils.getBedtimeCalendar(bedtime)
        // Make the bedtime is either later than the current system time or on the next day.
        if (hasBedTimePassed || calendar.timeInMillis < System.currentTimeMillis()) {
            // Adds a fixed 86,400,000 ms rather than a calendar day, so across a daylight-saving
            // change the wall-clock time moves by an hour.
            calendar.timeInMillis += AlarmManager.INTERVAL_DAY
        }

        // Reset the current Notification ID if the current date is at least 30 minutes after the user's
        // "time to sleep" of tonight's chain, which began one day before the next bedtime.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt(currentNotificationKey, 1) != 1 && Math.abs(
                System.currentTimeMillis() - (calendar.timeInMillis - AlarmManager.INTERVAL_DAY)
            ) > (timeToGoToSleep + timeToGoToBed + 30) * ONE_MINUTE_MS
        ) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(currentNotificationKey, 1).apply()
        }

        // Setup an Intent with the BedtimeNotificationReceiver as its target.
        val intent = Intent(context, BedtimeNotificationReceiver::class.java)

        // Create a PendingIntent and assign it an alarmRequestCode so we can use it later to cancel it.
        val alarmIntent = PendingIntent.getBroadcast(
            context, alarmRequestCode,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Get the AlarmManager so we can schedule the Intent above.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Assign the alarmManager to trigger at the time assigned to the calendar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setExactAndAllowWhileIdle lets the alarm fire during Doze from API 23.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
                alarmIntent
            )
        } else {
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP, calendar.timeInMillis,
                alarmIntent
            )
        }
    }

    /**
     * Schedule the bedtime alarm one day after the given time.
     *
     * @param context  Reference to the application's context.
     * @param bedtime The Calendar object referencing the current bedtime.
     */
    fun scheduleNextDayAlarm(context: Context, bedtime: Calendar) {
        val currentTime = Calendar.getInstance()
        // One day after the given bedtime, not after now. An old bedtime can yield a past time,
        // which AlarmManager delivers at once.
        currentTime.timeInMillis = bedtime.timeInMillis + AlarmManager.INTERVAL_DAY

        // Setup an Intent with the BedtimeNotificationReceiver as its target.
        val intent = Intent(context, BedtimeNotificationReceiver::class.java)

        // Create a PendingIntent and assign it an alarmRequestCode requestCode so we can use it later to cancel it.
        val alarmIntent = PendingIntent.getBroadcast(
            context, alarmRequestCode,
            intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Get the AlarmManager so we can schedule the Intent above.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Assign the alarmManager to trigger at the time assigned to the calendar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                currentTime.timeInMillis, alarmIntent
            )
        } else {
            alarmManager.setExact(
                AlarmManager.RTC_WAKEUP,
                currentTime.timeInMillis, alarmIntent
            )
        }
    }

    /**
     * Cancel the scheduled alarms and the bedtime notification.
     *
     * @param context Reference to the application's context.
     */
    fun cancelAlarms(context: Context) {
        // Setup an Intent with the BedtimeNotificationReceiver as its target.
        val intent = Intent(context, BedtimeNotificationReceiver::class.java)

        // Create the PendingIntents of both scheduled alarms.
        val cancelIntent = PendingIntent.getBroadcast(
            context, alarmRequestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Same Intent but a different request code, so this is a separate PendingIntent from the
        // one above and needs its own cancel.
        val snoozeIntent = PendingIntent.getBroadcast(
            context, cancelRequestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Cancel all relevant alarms and notifications.
        (context
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(cancelIntent)
        (context
            .getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(snoozeIntent)
        (context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .cancel(notificationId)
    }

    /**
     * Display the notification in the status bar.
     *
     * @param context Reference to the application's context.
     * @param title   The title of the notification.
     * @param content The message to display.
     * @param playSound Whether to use the default sound, vibration and lights below API 26.
     */
    fun showBedtimeNotification(
        context: Context,
        title: String,
        content: String,
        playSound: Boolean
    ) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // PendingIntent for the Do Not Disturb action.
        val dndPendingIntent = PendingIntent.getBroadcast(
            context, dndRequestCode,
            Intent(context, AutoDoNotDisturbReceiver::class.java), 0
        )

        // Build the notification.
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(
            context,
            bedtimeChannelId
        )
            .setSmallIcon(R.drawable.ic_moon_notification)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setContentText(content)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    contentRequestCode,
                    Intent(
                        context, MainActivity::class.java
                    ), 0
                )
            )
            .setPriority(Notification.PRIORITY_MAX)
            .setOngoing(true)
            .setColor(ContextCompat.getColor(context, R.color.moonPrimary))
            .addAction(
                R.drawable.ic_do_not_disturb,
                context.getString(R.string.notifAction),
                dndPendingIntent
            )
        // Below API 26, use the default sound, vibration and lights when sound is enabled, else no sound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // From API 26 sound, vibration and lights come from the channel, so playSound is
            // ignored there.
            if (playSound) {
                notificationBuilder.setDefaults(
                    Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS
                )
            } else {
                notificationBuilder.setSound(null)
            }
        }

        // Display the notification.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    /**
     * Create the NotificationChannel.
     *
     * @param context Reference to the application's context.
     */
    fun createNotificationChannel(context: Context) {
        // Notification Channels were introduced in API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = context.getString(R.string.channel_name)
            val description: String = context.getString(R.string.channel_description)
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(bedtimeChannelId, name, importance)
            channel.description = description
            // After a channel exists, re-creating it with the same id updates only its name and
            // description. Importance, DND bypass and lights keep their first values.
            channel.setBypassDnd(true)
            channel.enableLights(true)
            channel.lightColor = Color.BLUE
            val notificationManager: NotificationManager
            // Register the channel with the system.
            notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun rebootWithReason(reason: String)
    {
        // PowerManager.reboot needs the REBOOT permission and throws SecurityException without it.
        val pm: PowerManager = App.getApp().getSystemService(Context.POWER_SERVICE) as PowerManager

        pm.reboot(reason)
    }

    /**
     * Changing this id creates a new channel, and any channel already created under the old id
     * remains.
     */
    const val bedtimeChannelId: String = "BEDTIME_REMINDERS"

    const val ONE_MINUTE_MS: Int = 60 * 1000

    const val ONE_HOUR_MS = 60 * ONE_MINUTE_MS

    /**
     * 86,400,000 ms, which still fits in an Int.
     */
    const val ONE_DAY_MS = 24 * ONE_HOUR_MS

    // Preference key of the current notification id, reset to 1.
    const val currentNotificationKey = "CURRENT_NOTIFICATION_KEY"

    // The requestCode for alarm intents
    const val alarmRequestCode: Int = 1

    const val dndRequestCode: Int = 3

    const val notificationId: Int = 2 // Id of the bedtime notification.

    const val notificationImportance: Int = NotificationManager.IMPORTANCE_HIGH

    // The requestCode of the second alarm intent, cancelled together with the first.
    const val cancelRequestCode: Int = 5

    const val contentRequestCode: Int = 6

    const val prefNotificationsEnabled: String = "pref_notificationsEnabled"
}
