/*
 * Tests Lem_Location_Search, the map picker that hands a chosen point back to its caller. It is
 * started from Lem_Route_finder or launched directly, and its activity_name extra sets the prompt:
 * source by default, destination when asked. The address shown follows the geocoder's answer for
 * the map centre or for a spoken or searched place. Pick returns it as LATITUDE, LONGITUDE and
 * ADDRESS extras with RESULT_OK. setUp clears the cached fix and grants location, so each test
 * starts with a fresh request.
 */
package com.example.liveearthmaps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.example.liveearthmaps.activities.Lem_Location_Search
import com.example.liveearthmaps.activities.Lem_Route_finder
import com.example.liveearthmaps.activities.MainActivity
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import com.example.liveearthmaps.TestSupport as T

private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderAnswers::class])
class MapPickerTest {
    @Before
    fun setUp() {
        T.pauseFrames()
        Lem_MyConstants.location = null
        T.grantLocation()
    }

    @Test
    fun pickSourceForRouteFinder() {
        val route = T.fromDashboard(R.id.route_finder_click, Lem_Route_finder::class.java)
        route.click(R.id.src_search)
        // Started from src_search, the picker shows the source prompt.
        val p = T.next(route, Lem_Location_Search::class.java).get()
        assertEquals("Enter Source Location", p.text(R.id.search_in_location_search))
        T.idle(1000)
        // Picking before any address is known is refused with a toast, and no result is set.
        p.click(R.id.pick_in_location_search)
        assertEquals("Problem Detected. Please pick Address First", T.lastToast())

        // The user drags the map; the geocoder knows the place at its centre.
        T.geocode(p.geocoder, T.address("Rue de Rivoli", 48.86, 2.33))
        // Moving the camera is what drives the reverse lookup of the centre, so the geocoder
        // answer is set first.
        p.mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(LatLng(48.86, 2.33)).zoom(18f).build()))
        T.idleUntil { p.text(R.id.address_in_location_search) == "Rue de Rivoli" }
        p.click(R.id.pick_in_location_search)
        val result = shadowOf(p).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
        assertEquals(48.86 to 2.33, result.getDoubleExtra("LATITUDE", 0.0) to result.getDoubleExtra("LONGITUDE", 0.0))
        assertEquals("Rue de Rivoli", result.getStringExtra("ADDRESS"))
    }

    @Test
    fun aFixBeforeTheMapIsCentredOnceItIsReady() {
        // Only onCreate runs, so the map does not exist yet when the fix is delivered.
        val p = Robolectric.buildActivity(Lem_Location_Search::class.java).create().get()
        T.geocode(p.geocoder, T.address("Plaza Mayor", 40.42, -3.71))
        // The fix is fed straight to the locationResult callback. The activity must keep it and
        // centre the map once the map is ready.
        p.locationResult.gotLocation(T.gpsFix(40.42, -3.71))
        T.idleUntil { p.text(R.id.address_in_location_search) == "Plaza Mayor" }
        assertFalse(p.isFinishing)
        assertEquals(40.42 to -3.71, p.mMap!!.cameraPosition.target.let { it.latitude to it.longitude })
    }

    @Test
    fun speechPlacesMapTypesAndScreenshot() {
        val p = T.launch(Lem_Location_Search::class.java,
            Intent(T.app, Lem_Location_Search::class.java).putExtra("activity_name", "destination")).get()
        assertEquals("Enter Destination Location", p.text(R.id.search_in_location_search))
        T.idle(1000)
        val map = p.mMap!!
        T.geocode(p.geocoder, T.address("Colosseum", 41.89, 12.49))
        p.click(R.id.mic_in_location_search)
        T.answer(p, T.speech("colosseum"))
        // The speech result is geocoded off the click, so the test waits for the camera to reach
        // the answer's latitude.
        T.idleUntil { map.cameraPosition.target.latitude == 41.89 }
        assertEquals("Colosseum", p.text(R.id.search_in_location_search))
        assertEquals(12.49, map.cameraPosition.target.longitude, 0.0)

        // A place from the search screen moves the camera and fills the address line directly,
        // without the geocoder.
        p.click(R.id.search_in_location_search)
        T.answer(p, T.place("40.7", "-74.0", "New York"))
        assertEquals(40.7 to -74.0, map.cameraPosition.target.let { it.latitude to it.longitude })
        assertEquals("New York", p.text(R.id.address_in_location_search))

        // The "Loading Ad..." dialog shows on every second map-type change.
        val types = listOf(R.id.satellite_in_location_search, R.id.terrain_in_location_search,
            R.id.default_in_location_search, R.id.satellite_in_location_search)
        // Each click's dialog state is read at once, then the looper runs 1100 ms before the next
        // click. Clicks two and four show the dialog.
        val shown = types.map { p.click(it); p.dialog.isShowing.also { T.idle(1100) } }
        assertEquals(listOf(false, true, false, true), shown)
        // The last change was satellite, so that is the type left on the map.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)

        T.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The save path needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        p.click(R.id.screenshot_in_location_search)
        T.idle(1000)
        // Here the folder is gps_location_application, and its single file must start with the
        // JPEG marker bytes.
        val shot = File(Environment.getExternalStorageDirectory(), "gps_location_application").listFiles()!!.single()
        assertEquals(listOf(0xFF, 0xD8), shot.readBytes().take(2).map { it.toInt() and 0xFF })
        // Success is reported as the title of an alert dialog, not as a toast.
        assertEquals("Screen shot Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
