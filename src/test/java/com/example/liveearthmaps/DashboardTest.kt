package com.example.liveearthmaps

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.example.liveearthmaps.activities.*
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
class DashboardTest {
    @Before
    fun setUp() {
        TestSupport.pauseFrames()
        // What the splash leaves behind: the stored ad unit id and a loaded interstitial.
        PowerPreference.getDefaultFile().putString(RemoteKeys.admob_interstitial_inner_bid_id, "inner")
        InterstitialAds.admobInter = null
        InterstitialAds.loadAd(TestSupport.app, "inner")
        TestSupport.idle()
    }

    private fun dashboard() = TestSupport.launch(MainActivity::class.java).get().also { TestSupport.idle() }

    /** The display draws frames; Robolectric doesn't, and DrawerLayout's slide settles in draw. */
    private fun frame(activity: Activity) {
        val root = activity.window.decorView
        repeat(2) {
            TestSupport.idle(500)
            root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        }
        TestSupport.idle()
    }

    @Test
    fun eachCardOpensItsScreenThroughTheInterstitial() {
        val dash = dashboard()
        val frame = dash.findViewById<FrameLayout>(R.id.admob_ad_frame_dash)
        assertEquals(View.VISIBLE, frame.visibility)
        assertEquals("Test Ad", frame.findViewById<TextView>(R.id.ad_headline).text.toString())
        assertEquals(View.GONE, dash.findViewById<View>(R.id.shimmer_layout_dash).visibility)
        val cards = listOf(
            R.id.live_earth_click to Lem_Live_Earth_Map::class.java,
            R.id.live_cams_click to Lem_Live_Cams::class.java,
            R.id.voice_nav_click to Lem_Voice_GPS_Navigation::class.java,
            R.id.route_finder_click to Lem_Route_finder::class.java,
            R.id.saved_locations to Lem_My_Saved_Locations::class.java,
            R.id.share_location to Lem_Share_Location::class.java,
            R.id.compass to Lem_Compass_Activity::class.java,
            R.id.weather to Lem_Weather::class.java
        )
        for ((id, screen) in cards) {
            dash.findViewById<View>(id).performClick()
            // The loading dialog shows first; the screen opens once the ad was shown and dismissed.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            assertNull(shadowOf(dash).peekNextStartedActivity())
            TestSupport.idle(1000)
            TestSupport.idle(100) // the ad shows on the looper's next turn
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            TestSupport.next(dash, screen)
        }
    }

    @Test
    fun drawerItemsAndRating() {
        val dash = dashboard()
        val drawer = dash.findViewById<DrawerLayout>(R.id.drawer_layout)
        val menu = dash.findViewById<View>(R.id.menu)
        menu.performClick()
        frame(dash)
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        menu.performClick()
        frame(dash)
        assertFalse(drawer.isDrawerOpen(Gravity.START))

        dash.findViewById<View>(R.id.nav_share_app).performClick()
        val share = shadowOf(dash).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Download this great app at: https://play.google.com/store/apps/details?id=com.example.liveearthmaps",
            share.getStringExtra(Intent.EXTRA_TEXT))
        dash.findViewById<View>(R.id.nav_more_apps).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(dash).nextStartedActivity.action)

        dash.findViewById<View>(R.id.rate_app).performClick()
        val rating = ShadowDialog.getLatestDialog()
        rating.findViewById<RatingBar>(R.id.rate_view).rating = 5f
        assertEquals("market://details?id=com.example.liveearthmaps", shadowOf(dash).nextStartedActivity.dataString)
        assertFalse(rating.isShowing)
        dash.findViewById<View>(R.id.nav_rate_us).performClick()
        ShadowDialog.getLatestDialog().findViewById<RatingBar>(R.id.rate_view).rating = 2f
        assertEquals("Thank you for you feedback.", TestSupport.lastToast())
        assertNull(shadowOf(dash).nextStartedActivity)

        dash.findViewById<View>(R.id.nav_privacy).performClick()
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        privacy.findViewById<View>(R.id.back_privacy).performClick()
        assertFalse(privacy.isShowing)
    }

    @Test
    fun backClosesTheDrawerElseAsksBeforeLeaving() {
        val dash = dashboard()
        val drawer = dash.findViewById<DrawerLayout>(R.id.drawer_layout)
        dash.findViewById<View>(R.id.menu).performClick()
        frame(dash)
        dash.onBackPressed()
        frame(dash)
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertFalse(dash.exitDialog!!.isShowing)

        dash.onBackPressed()
        assertTrue(dash.exitDialog!!.isShowing)
        dash.exitDialog!!.findViewById<View>(R.id.no_option).performClick()
        assertFalse(dash.exitDialog!!.isShowing)
        assertFalse(dash.isFinishing)
        dash.onBackPressed()
        dash.exitDialog!!.findViewById<View>(R.id.yes_option).performClick()
        assertTrue(dash.isFinishing)
    }

    @Test
    fun failedNativeLoadHidesTheSlot() {
        // Remote Config handed over a blank native ad unit id.
        PowerPreference.getDefaultFile().putString(RemoteKeys.admob_native_inner_bid_id, "")
        val dash = dashboard()
        assertEquals(View.GONE, dash.findViewById<View>(R.id.admob_ad_frame_dash).visibility)
        assertEquals(View.GONE, dash.findViewById<View>(R.id.shimmer_layout_dash).visibility)
    }
}
