/*
 * Checks the dialogs the live-earth-map screen shows when location is off and when no location
 * arrives, under Robolectric's location manager. Each test grants location permission and clears
 * the shared location and restart flag first, then waits until the screen has either registered
 * for location updates or shown a dialog.
 */
package com.example.liveearthmaps

import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.example.liveearthmaps.activities.Lem_Live_Earth_Map
import com.example.liveearthmaps.utils.Lem_MyConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SharedDialogsTest {
    /**
     * A getter, so each use looks up the system service again.
     */
    private val manager get() = TestSupport.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun setUp() {
        TestSupport.pauseFrames()
        TestSupport.grantLocation()
        Lem_MyConstants.location = null
        Lem_MyConstants.activityRestartCheckAfterGpsEnabled = false
    }

    private fun liveMap() = waitForFix(TestSupport.launch(Lem_Live_Earth_Map::class.java).get())

    /** Until the screen asks for a fix or shows a dialog (map and permission answer later). */
    private fun waitForFix(map: Lem_Live_Earth_Map) = map.also {
        TestSupport.idleUntil { shadowOf(manager).locationUpdateListeners.isNotEmpty() || ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun locationOffAsksToEnableGps() {
        // With both providers off, the screen shows the enable-location dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val map = liveMap()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Enable opens the location settings, sets the restart flag, closes the dialog and leaves
        // the screen open.
        dialog.findViewById<View>(R.id.enable).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).nextStartedActivity.action)
        assertTrue(Lem_MyConstants.activityRestartCheckAfterGpsEnabled)
        assertFalse(dialog.isShowing)
        assertFalse(map.isFinishing)
        // Location switched on in the settings, then back to the screen: it starts again.
        TestSupport.gpsFix(-22.9, -43.2)
        shadowOf(map).clearNextStartedActivities()
        // Pause then resume with the flag set makes the screen finish, start itself again and
        // clear the flag.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(map); callActivityOnResume(map) }
        assertTrue(map.isFinishing)
        assertEquals(Lem_Live_Earth_Map::class.java.name, shadowOf(map).nextStartedActivity.component!!.className)
        assertFalse(Lem_MyConstants.activityRestartCheckAfterGpsEnabled)
    }

    @Test
    fun noFixOffersTryAgainAndCancel() {
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // GPS is on but no last known location is set, so no location reaches the screen.
        val map = liveMap()
        // No fix arrives and none is known: after the wait the failure dialog shows.
        TestSupport.idle(20_100)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Try again finishes the screen and starts the same screen again; on the second failure,
        // Cancel only finishes it.
        dialog.findViewById<View>(R.id.try_again).performClick()
        assertTrue(map.isFinishing)
        val again = waitForFix(TestSupport.next(map, Lem_Live_Earth_Map::class.java).get())
        TestSupport.idle(20_100)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel).performClick()
        assertTrue(again.isFinishing)
    }
}
