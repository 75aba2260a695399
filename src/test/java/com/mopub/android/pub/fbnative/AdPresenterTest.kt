/*
 * Exercises NativePresenter and InterstitialPresenter as a caller would: each loads for a slot
 * name, reports to a Rec, and results arrive once the main looper is idled. Slot configs are
 * swapped by assigning ConfigManager.config, which is cleared after each test. MoPub's private
 * static sdkInitialized flag is reset by reflection before each test. Both are static and would
 * otherwise carry over. Expected titles such as "Test ad fb_native_main" are "Test ad " plus the
 * placement id, as NativeAd.getAdvertiserName builds it.
 */
package com.mopub.android.pub.fbnative

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.android.starry.sky.R
import com.mopub.common.MoPub
import com.mopub.special.ads.InterstitialAd
import com.mopub.special.ads.InterstitialLoadListener
import com.mopub.special.ads.NativeAd
import com.mopub.special.ads.NativeLoadListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The ad layer as a caller uses it: NativePresenter and InterstitialPresenter. */
@RunWith(RobolectricTestRunner::class)
class AdPresenterTest {

    /** Records what a caller is told: ads, and errors, "click" and "close" in order. */
    class Rec : NativeLoadListener, InterstitialLoadListener {
        val ads = ArrayList<Any>()
        val ev = ArrayList<String>()
        override fun onAdLoaded(ad: NativeAd) { ads += ad }
        override fun onAdLoaded(ad: InterstitialAd) { ads += ad }
        override fun onAdError(error: String) { ev += error }
        override fun onAdClick() { ev += "click" }
        override fun onAdClose() { ev += "close" }
    }

    private val app: Context get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles after loadAd, because the load results are delivered on the main looper.
     */
    private fun native(slot: String) = Rec().also { NativePresenter(app, slot, 0, it).loadAd(); idle() }

    private fun inters(slot: String, c: Context = app) =
        Rec().also { InterstitialPresenter(c, slot, it).loadAd(); idle() }

    /**
     * single() fails unless exactly one ad was loaded.
     */
    private fun title(r: Rec): TextView = (r.ads.single() as NativeAd).adView!!.findViewById(R.id.native_ad_title)

    private fun use(vararg slots: Pair<String, List<AdUnitConfig>>) {
        // Each slot maps to its sources in list order, with caps of 9, above the loads any one
        // test makes.
        ConfigManager.config = Config(slots.associate { it.first to AdConfig(ArrayList(it.second)) }, CountConfig(9, 9, 9))
    }

    @Before
    fun resetMoPub() {
        // setBoolean(null, ...) writes the static field, so every test starts with MoPub
        // uninitialized.
        MoPub::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.setBoolean(null, false)
    }

    @After
    fun resetConfig() {
        ConfigManager.config = null
    }

    @Test
    fun nativeHandsTheFacebookAdAndReportsItsClick() {
        val r = native("native_main")
        assertEquals("Test ad fb_native_main", title(r).text.toString())
        title(r).performClick()
        assertEquals(listOf("click"), r.ev)
    }

    @Test
    fun interstitialShowsItsDialogAndReportsTapAndClose() {
        // A started Activity, not the application, is the context that show() later displays from.
        val r = inters("interstitial_main", Robolectric.buildActivity(Activity::class.java).setup().get())
        (r.ads.single() as InterstitialAd).show()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        // Tapping the dialog's first content child reports "click"; dismissing it reports "close"
        // once the looper idles.
        d.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        d.dismiss()
        idle()
        assertEquals(listOf("click", "close"), r.ev)
    }

    @Test
    fun dailyCapsSkipCappedSourcesThenRefuseTheRequest() {
        // With caps of 1, each source serves one load: the three loads go to the first, second and
        // third sources in turn, and the fourth is refused.
        ConfigManager.config = ConfigManager.getConfig().copy(countConfig = CountConfig(1, 1, 1))
        val titles = List(3) { title(native("native_main")).text.toString() }
        assertEquals(listOf("fb", "admob", "mopub").map { "Test ad ${it}_native_main" }, titles)
        assertEquals(listOf("Excessive number of requests a day"), native("native_main").ev)
    }

    @Test
    fun offlineGivesNetworkError() {
        // A null active network makes the load fail as offline before any source is tried.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(listOf("Network Error"), native("native_main").ev)
    }

    @Test
    fun badConfigFailsTheLoad() {
        // An unknown slot, an empty source list and a source with an empty name each fail with
        // their own message.
        assertEquals(listOf("load failed adConfig is null"), inters("none").ev)
        use("e" to listOf(), "d" to listOf(AdUnitConfig("", "x")))
        assertEquals(listOf("load failed sequenceFlow is null"), inters("e").ev)
        assertEquals(listOf("load failed dspName = "), inters("d").ev)
    }

    @Test
    fun failingSourcesFallThroughToTheEndOfTheFlow() {
        // Sources with empty placement ids all fail, so the flow moves past its last source at
        // index 3.
        fun f(vararg d: String) = d.map { AdUnitConfig(it, "") }
        use("n" to f("FacebookNative", "AdmobNative", "MopubNative"), "i" to f("FacebookInters", "AdmobInters", "MoPubInters"))
        assertEquals(listOf("load failed index >= 3"), native("n").ev)
        assertEquals(listOf("load failed index >= 3"), inters("i").ev)
    }

    @Test
    fun moPubLoadsOnlyAfterItsInitialization() {
        use("m" to listOf(AdUnitConfig("MopubNative", "m")))
        val r = Rec()
        assertFalse(MoPub.isSdkInitialized())
        NativePresenter(app, "m", 0, r).loadAd()
        assertTrue(MoPub.isSdkInitialized())
        // A single looper task does not deliver the ad; it only appears after the looper is fully
        // idled.
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertTrue(r.ads.isEmpty())
        idle()
        assertEquals("Test ad m", title(r).text.toString())
    }
}
