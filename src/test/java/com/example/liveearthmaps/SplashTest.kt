/*
 * Drives the splash screen from the manifest's launcher intent under Robolectric, without network
 * answers for Remote Config. The tests check that the bundled ad-unit ids are stored, when the
 * Ready button appears, where Ready leads with and without a splash interstitial, and how the
 * privacy screen and the no-internet dialog behave.
 */
package com.example.liveearthmaps

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import com.example.liveearthmaps.activities.MainActivity
import com.example.liveearthmaps.activities.NewSplash
import com.example.liveearthmaps.activities.PrivacyActivity
import com.example.liveearthmaps.ads.InterstitialAds
import com.example.liveearthmaps.utils.RemoteKeys
import com.preference.PowerPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * A getter over the default PowerPreference file that the splash writes its ad ids into.
     */
    private val prefs get() = PowerPreference.getDefaultFile()

    @Before
    fun setUp() {
        TestSupport.pauseFrames()
        // Process-wide state of the app that a previous test in this JVM may have left.
        InterstitialAds.admobInter = null
        RemoteKeys.splash_inter_bid = "am"
    }

    /** Launches the manifest's launcher and waits until the failed fetch stored the ad unit ids. */
    private fun splash(): NewSplash {
        val app = TestSupport.app
        val splash = TestSupport.launch(NewSplash::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!).get()
        // The loop stops once the loading interstitial id is no longer empty, or after 20 s of
        // real time.
        TestSupport.idleUntil(20_000) { prefs.getString(RemoteKeys.admob_interstitial_loading_bid_id) != "" }
        return splash
    }

    /**
     * Ready stays GONE through 6900 ms of looper time after splash() returns and is VISIBLE by
     * 7100 ms, with the loading layout hidden.
     */
    private fun ready(splash: NewSplash): View {
        val ready = splash.findViewById<View>(R.id.ready)
        assertEquals(View.GONE, ready.visibility)
        TestSupport.idle(6900)
        assertEquals(View.GONE, ready.visibility)
        TestSupport.idle(200)
        assertEquals(View.VISIBLE, ready.visibility)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.loading_layout).visibility)
        return ready
    }

    @Test
    fun offlineFetchUsesBundledIdsAndReadyGoesThroughTheAdToPrivacy() {
        val splash = splash()
        // Each stored id must equal the string resource whose name is the key itself.
        for (key in listOf(RemoteKeys.admob_interstitial_loading_bid_id, RemoteKeys.admob_interstitial_inner_bid_id,
            RemoteKeys.admob_native_loading_bid_id, RemoteKeys.admob_native_inner_bid_id)) {
            val id = splash.resources.getIdentifier(key, "string", splash.packageName)
            assertEquals(splash.getString(id), prefs.getString(key))
        }
        // Both loads were asked for: the interstitial is held, the native ad fills its frame.
        assertTrue(InterstitialAds.admobInter != null)
        assertEquals(1, splash.findViewById<FrameLayout>(R.id.admob_ad_frame_splash).childCount)
        assertEquals(View.GONE, splash.findViewById<View>(R.id.shimmer_layout_splash).visibility)

        // Ready first shows a loading dialog and starts nothing; after a little over a second the
        // dialog closes and the privacy screen is started.
        ready(splash).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        TestSupport.idle(1000)
        TestSupport.idle(100) // the ad shows on the looper's next turn
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        TestSupport.next(splash, PrivacyActivity::class.java)
    }

    @Test
    fun privacyAcceptNeedsTheBoxThenTheNextSplashOpensTheDashboard() {
        val privacy = TestSupport.launch(PrivacyActivity::class.java).get()
        val accept = privacy.findViewById<View>(R.id.accept_privacy)
        // Without the check box ticked, accept shows a toast and neither finishes nor starts
        // anything.
        accept.performClick()
        assertEquals("Please Accept privacy policy and click the checkbox", TestSupport.lastToast())
        assertFalse(privacy.isFinishing)
        assertNull(shadowOf(privacy).peekNextStartedActivity())

        privacy.findViewById<CheckBox>(R.id.accept_check).performClick()
        accept.performClick()
        // Accepting stores is_first_time_open as false, finishes the screen and starts
        // MainActivity.
        assertFalse(prefs.getBoolean("is_first_time_open", true))
        assertTrue(privacy.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(privacy).nextStartedActivity.component!!.className)

        // Remote Config chose no splash interstitial: Ready opens the screen at once.
        RemoteKeys.splash_inter_bid = "none"
        val splash = splash()
        ready(splash).performClick()
        // Now that privacy is accepted, Ready leads straight to MainActivity instead of the
        // privacy screen.
        TestSupport.next(splash, MainActivity::class.java)
    }

    @Test
    fun offlineShowsNoInternetDialogWhoseRetryRestartsAndCancelFinishes() {
        val cm = TestSupport.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network makes the splash show the no-internet dialog.
        shadowOf(cm).setActiveNetworkInfo(null)
        val splash = splash()
        TestSupport.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // Retry finishes this splash and starts a new one, which shows a dialog of its own.
        dialog.findViewById<View>(R.id.retry).performClick()
        assertTrue(splash.isFinishing)
        val again = TestSupport.next(splash, NewSplash::class.java).get()
        TestSupport.idleUntil(20_000) { ShadowDialog.getLatestDialog() !== dialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertTrue(again.isFinishing)
        // Cancel finishes the second splash before Ready is ever shown.
        assertEquals(View.GONE, again.findViewById<View>(R.id.ready).visibility)
    }
}
