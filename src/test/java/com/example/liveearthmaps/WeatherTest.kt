/*
 * Robolectric tests open the weather screen from the dashboard and check its readings against the
 * local stub server, which answers with the place in places.json nearest the fix. Each test gets a
 * fresh server and a default time zone five hours ahead of UTC, and tearDown undoes both so
 * neither leaks into other tests.
 */
package com.example.liveearthmaps

import android.location.Location
import android.view.View
import android.widget.TextView
import com.example.liveearthmaps.activities.Lem_Weather
import com.example.liveearthmaps.activities.MainActivity
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.example.stubserver.LocalApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    private lateinit var server: LocalApiServer

    @Before
    fun setUp() {
        TestSupport.pauseFrames()
        Lem_MyConstants.location = null
        server = TestSupport.startServer()
        // A phone five hours ahead of UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi"))
    }

    @After
    fun tearDown() {
        server.stop()
        TimeZone.setDefault(null)
    }

    private fun openFromDashboard(): Lem_Weather {
        return TestSupport.fromDashboard(R.id.weather, Lem_Weather::class.java)
    }

    private fun Lem_Weather.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Lem_Weather.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsTheWeatherOfTheFixAndRefreshes() {
        TestSupport.grantLocation()
        val fix = TestSupport.gpsFix(51.5, -0.1)
        val weather = openFromDashboard()
        TestSupport.idle(100)
        TestSupport.simulateFix(fix)
        // A visible refresh marks the readings as loaded. Temperatures are cut to whole degrees
        // (11.2 gives 11, 9.8 gives 9), and the 4.6 m/s wind shows as 10.3, since 4.6 × 2.23694 ≈
        // 10.29. Five hours on from 22:13 UTC crosses midnight to 03:13 AM the next day. The day
        // name is today's, not the reading's.
        TestSupport.idleUntil { weather.shows(R.id.refresh) }
        // London in places.json: 11.2 °C, min 9.8, wind 4.6 m/s, humidity 81, dt 1700000000
        // (22:13 UTC).
        assertEquals(listOf("11", "9", "10.3", "81%", "London", "Light Rain", "15/11/2023 03:13 AM", SimpleDateFormat("EEEE").format(Date())),
            listOf(R.id.temp_value, R.id.min_value, R.id.wind_value, R.id.humidity_value, R.id.city, R.id.weather_info, R.id.date, R.id.day).map { weather.text(it) })
        assertFalse(weather.shows(R.id.prog))

        // Blanking the temperature first means the 11 seen after refresh must come from the new
        // request.
        weather.findViewById<TextView>(R.id.temp_value).text = "-"
        weather.findViewById<View>(R.id.refresh).performClick()
        assertFalse(weather.shows(R.id.refresh))
        TestSupport.idleUntil { weather.shows(R.id.refresh) }
        assertEquals("11", weather.text(R.id.temp_value))
    }

    @Test
    fun cachedFixIsUsedWithoutAskingAndAFailureOffersRefresh() {
        // Tokyo is the nearest entry, and no permission is granted, yet the screen loads and stays
        // open.
        Lem_MyConstants.location = Location("gps").apply { latitude = 35.7; longitude = 139.7 }
        val cached = openFromDashboard()
        TestSupport.idleUntil { cached.shows(R.id.refresh) }
        assertEquals("Tokyo", cached.text(R.id.city))
        assertFalse(cached.isFinishing)

        // With the server stopped, the request fails: the screen logs Failed under WEATHER, hides
        // the spinner, offers refresh and leaves the temperature at "-".
        server.stop()
        val failed = openFromDashboard()
        TestSupport.idleUntil { ShadowLog.getLogsForTag("WEATHER").any { it.msg == "Failed" } }
        assertTrue(failed.shows(R.id.refresh))
        assertFalse(failed.shows(R.id.prog))
        assertEquals("-", failed.text(R.id.temp_value))
    }
}
