package com.example.liveearthmaps

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.example.liveearthmaps.activities.Lem_Compass_Activity
import com.example.liveearthmaps.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderAnswers::class])
class CompassTest {
    @Before
    fun setUp() {
        TestSupport.pauseFrames()
        GeocoderAnswers.onMainThread = 0
    }

    private fun openFromDashboard(): Lem_Compass_Activity {
        return TestSupport.fromDashboard(R.id.compass, Lem_Compass_Activity::class.java)
    }

    @Test
    fun showsTheAddressOfTheFix() {
        TestSupport.grantLocation()
        val fix = TestSupport.gpsFix(51.5, -0.12)
        val compass = openFromDashboard()
        TestSupport.geocode(compass.geocoder, TestSupport.address("10 Downing St, London", 51.5, -0.12))
        TestSupport.idle(100)
        TestSupport.simulateFix(fix)
        val shown = compass.findViewById<TextView>(R.id.address_in_compass)
        TestSupport.idleUntil { shown.text.isNotEmpty() }
        assertEquals("10 Downing St, London", shown.text.toString())
        assertEquals(0, GeocoderAnswers.onMainThread)
    }

    @Test
    fun noAddressNoNetworkAndDenial() {
        TestSupport.grantLocation()
        val fix = TestSupport.gpsFix(51.5, -0.12)
        val noAddress = openFromDashboard()
        TestSupport.idle(100)
        TestSupport.simulateFix(fix)
        TestSupport.idleUntil { TestSupport.lastToast() != null }
        assertEquals("Problem Detected. No Address Found for selected place.", TestSupport.lastToast())
        assertEquals("", noAddress.findViewById<TextView>(R.id.address_in_compass).text.toString())

        val manager = TestSupport.app.getSystemService(ConnectivityManager::class.java)
        val online = manager.activeNetworkInfo
        val network = shadowOf(manager)
        network.setActiveNetworkInfo(null)
        val offline = openFromDashboard()
        TestSupport.idle(100)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.retry))
        assertTrue(ShadowDialog.getLatestDialog().isShowing && !offline.isFinishing)

        network.setActiveNetworkInfo(online)
        shadowOf(TestSupport.app as Application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val denied = openFromDashboard()
        TestSupport.idle(100)
        assertTrue(denied.isFinishing)
    }
}
