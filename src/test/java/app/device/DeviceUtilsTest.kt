package app.device

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.garsatix.reminder.pro.receiver.BedtimeNotificationReceiver
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.NetworkInterface

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun deviceFacts() {
        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setModel(" Phone 7 ")
        assertEquals("Acme", DeviceUtils.getManufacturer())
        assertEquals("Phone7", DeviceUtils.getModel())
        assertEquals(Build.VERSION.SDK_INT, DeviceUtils.sdkVersion)
        assertEquals(Build.VERSION.RELEASE, DeviceUtils.osVersion)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "f00d")
        assertEquals("f00d", DeviceUtils.getAndroidId())
        assertFalse(DeviceUtils.isAdbEnabled)
        Settings.Secure.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        assertTrue(DeviceUtils.isAdbEnabled)
        if (File("/usr/bin/su").exists()) assertTrue(DeviceUtils.isRooted)
        assertArrayEquals(Build.SUPPORTED_ABIS, DeviceUtils.getCpuAbis())
        assertFalse(DeviceUtils.isTablet)
        RuntimeEnvironment.setQualifiers("large")
        assertTrue(DeviceUtils.isTablet)
    }

    @Test
    fun macAddressIsARealOneOrEmpty() {
        val macs = NetworkInterface.getNetworkInterfaces().toList().mapNotNull { ni ->
            ni.hardwareAddress?.joinToString(":") { String.format("%02x", it) }
        }
        val mac = DeviceUtils.getDeviceMacAddress()
        assertNotEquals("02:00:00:00:00:00", mac)
        assertTrue(mac, mac == "" || mac in macs)
    }

    @Test
    fun emulatorIsADeviceThatCannotDial() {
        ShadowBuild.setFingerprint("acme/phone/phone:15/AP3A/1:user/release-keys")
        ShadowBuild.setModel("Phone 7")
        ReflectionHelpers.setStaticField(Build::class.java, "SERIAL", "A1B2C3")
        ShadowBuild.setBrand("acme")
        ShadowBuild.setDevice("phone")
        ShadowBuild.setProduct("phone")
        assertTrue(DeviceUtils.isEmulator())
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.acme.dialer"; name = "Dialer" } }
        )
        assertFalse(DeviceUtils.isEmulator())
    }

    @Test
    fun flashlight() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        assertTrue(DeviceUtils.hasCameraFlash())
        DeviceUtils.setFlashlight(true)
        assertTrue(DeviceUtils.isFlashlightOn())
        DeviceUtils.setFlashlight(false)
        assertFalse(DeviceUtils.isFlashlightOn())
        DeviceUtils.releaseCamera()

        val receiver = BedtimeNotificationReceiver()
        assertTrue(receiver.isFlashlightEnable())
        receiver.setFlashlightStatus(true)
        assertTrue(receiver.isFlashlightOn())
        receiver.setFlashlightStatus(false)
        assertFalse(receiver.isFlashlightOn())
        receiver.destroy()
    }

    @Test
    fun power() {
        DeviceUtils.rebootDevice()
        assertEquals(Intent.ACTION_REBOOT, shadowOf(app).broadcastIntents.last().action)
        DeviceUtils.rebootWithReason("update")
        DeviceUtils.rebootBootloader()
        DeviceUtils.rebootRecovery()
        assertEquals(listOf("update", "bootloader", "recovery"),
            shadowOf(app.getSystemService(PowerManager::class.java)).rebootReasons)
        DeviceUtils.shutdownDevice()
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", shadowOf(app).nextStartedActivity.action)
    }
}
