/*
 * Tests Lem_Live_Earth_Map under Robolectric, with the GeocoderAnswers shadow answering geocoder
 * lookups. The long test follows one session. A GPS fix is reverse-geocoded into the search text,
 * marker and camera; then zoom, map type, style, traffic, place and speech search, sharing and the
 * screenshot are each checked against the GoogleMap state. Lem_MyConstants.location is a static
 * fix the activity reads at launch. setUp clears it, and the cached-fix test sets it before
 * launching.
 */
package com.example.liveearthmaps

import android.Manifest
import android.app.Activity
import android.location.Location
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.example.liveearthmaps.activities.Lem_Live_Earth_Map
import com.example.liveearthmaps.activities.Lem_Share_Location
import com.example.liveearthmaps.activities.MainActivity
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import com.example.liveearthmaps.TestSupport as T

/**
 * Taps a view by id. The call throws if the id is not in the activity's layout.
 */
private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * Turns a LatLng into a pair of doubles, so positions compare exactly with assertEquals.
 */
private fun at(p: LatLng) = p.latitude to p.longitude

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderAnswers::class])
class LiveMapTest {
    @Before
    fun setUp() {
        T.pauseFrames()
        // Cleared so a fix left by an earlier test cannot let this one skip its location request.
        Lem_MyConstants.location = null
    }

    @Test
    fun liveMapFromDashboard() {
        T.grantLocation()
        val fix = T.gpsFix(51.5, -0.12)
        val a = T.fromDashboard(R.id.live_earth_click, Lem_Live_Earth_Map::class.java)
        // The geocoder answer must be in place before the fix arrives. The fix is what triggers
        // the reverse lookup that fills the search text.
        T.geocode(a.geocoder, T.address("10 Downing St", 51.5, -0.12))
        T.idle(100)
        T.simulateFix(fix)
        val search = a.findViewById<TextView>(R.id.search_tv)
        T.idleUntil { search.text.toString() == "10 Downing St" }
        val map = a.mGoogleMap!!
        assertEquals("10 Downing St", search.text.toString())
        assertEquals(51.5 to -0.12, at(map.markers.single().position))
        assertEquals(51.5 to -0.12, at(map.cameraPosition.target))
        // A fresh fix centres the map at zoom 15. Zoom in then steps to 16, and zoom out steps
        // back to 15.
        assertEquals(15f, map.cameraPosition.zoom)
        a.click(R.id.share_address)
        // Sharing passes the current point as lat and lng double extras.
        val fixShared = shadowOf(a).nextStartedActivity
        assertEquals(51.5 to -0.12, fixShared.getDoubleExtra("lat", 0.0) to fixShared.getDoubleExtra("lng", 0.0))

        a.click(R.id.zoom_in)
        assertEquals(16f, map.cameraPosition.zoom)
        a.click(R.id.zoom_out)
        assertEquals(15f, map.cameraPosition.zoom)
        a.click(R.id.satellite_mode)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        a.click(R.id.terrain_mode)
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.mapType)
        // Reads a raw resource as text, so it can be compared with the style the map applied.
        fun raw(id: Int) = a.resources.openRawResource(id).reader().readText()
        a.click(R.id.night_mode)
        // Night mode keeps the normal map type and applies style_json. Default mode, even right
        // after satellite, restores the normal type with style_standard.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL to raw(R.raw.style_json), map.mapType to map.mapStyle)
        a.click(R.id.satellite_mode)
        a.click(R.id.default_mode)
        assertEquals(GoogleMap.MAP_TYPE_NORMAL to raw(R.raw.style_standard), map.mapType to map.mapStyle)

        val traffic = a.findViewById<View>(R.id.traffic)
        // Traffic toggles: turning it on tints the button green, and turning it off tints it
        // white.
        a.click(R.id.traffic)
        assertTrue(map.isTrafficEnabled)
        assertEquals(a.getColor(R.color.green), traffic.backgroundTintList!!.defaultColor)
        a.click(R.id.traffic)
        assertFalse(map.isTrafficEnabled)
        assertEquals(a.getColor(R.color.white), traffic.backgroundTintList!!.defaultColor)

        a.click(R.id.search_tv)
        // Answers the place picker the search tap opened. The picked place replaces the previous
        // marker, so exactly one remains.
        T.answer(a, T.place("40.7", "-74.0", "New York"))
        assertEquals("New York", search.text.toString())
        assertEquals(40.7 to -74.0, at(map.markers.single().position))

        T.geocode(a.geocoder, T.address("Champ de Mars", 48.85, 2.29))
        a.click(R.id.mic_in_live_earth_map)
        T.answer(a, T.speech("eiffel tower"))
        T.idleUntil { search.text.toString() == "Champ de Mars" }
        assertEquals("Champ de Mars", search.text.toString())
        assertEquals(48.85 to 2.29, at(map.markers.single().position))
        assertEquals(48.85 to 2.29, at(map.cameraPosition.target))

        a.click(R.id.share_address)
        val share = shadowOf(a).nextStartedActivity
        assertEquals(Lem_Share_Location::class.java.name, share.component!!.className)
        assertEquals(48.85 to 2.29, share.getDoubleExtra("lat", 0.0) to share.getDoubleExtra("lng", 0.0))
        // A searched place moves the shared point too.
        a.click(R.id.search_tv)
        T.answer(a, T.place("35.68", "139.69", "Tokyo"))
        a.click(R.id.share_address)
        val shared = shadowOf(a).nextStartedActivity
        assertEquals(35.68 to 139.69, shared.getDoubleExtra("lat", 0.0) to shared.getDoubleExtra("lng", 0.0))

        // With no addresses configured, the spoken query has no match and only a toast reports it.
        T.geocode(a.geocoder)
        a.click(R.id.mic_in_live_earth_map)
        T.answer(a, T.speech("atlantis"))
        val none = "Problem Detected. No Address Found for selected place."
        T.idleUntil { T.lastToast() == none }
        assertEquals(none, T.lastToast())

        T.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.click(R.id.screenshot)
        T.idle(100)
        // The screenshot goes to a Live_Earth_Cam folder on external storage and must be the only
        // file there. Its first two bytes, 0xFF and 0xD8, are the JPEG start-of-image marker.
        val shot = File(Environment.getExternalStorageDirectory(), "Live_Earth_Cam").listFiles()!!.single()
        assertTrue(shot.name.endsWith(".jpg"))
        assertEquals(listOf(0xFF, 0xD8), shot.readBytes().take(2).map { it.toInt() and 0xFF })
        // The image is also registered with MediaStore's external images table.
        assertTrue(shadowOf(a.contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
        assertEquals("Screenshot saved...", T.lastToast())
    }

    @Test
    fun cachedFixSkipsTheRequestAndDeniedPermissionFinishes() {
        // No location permission: asking for one would be denied and close the screen.
        Lem_MyConstants.location = Location("gps").apply { latitude = 1.5; longitude = 2.5 }
        // With a cached fix, no location request is made, so the missing permission never closes
        // the screen.
        val cached = T.launch(Lem_Live_Earth_Map::class.java).get()
        T.idle(1000)
        assertFalse(cached.isFinishing)
        assertEquals(1.5 to 2.5, at(cached.mGoogleMap!!.markers.single().position))
        assertEquals(15f, cached.mGoogleMap!!.cameraPosition.zoom)
        cached.click(R.id.share_address)
        assertEquals(1.5, shadowOf(cached).nextStartedActivity.getDoubleExtra("lat", 0.0), 0.0)

        Lem_MyConstants.location = null
        val denied = T.launch(Lem_Live_Earth_Map::class.java).get()
        T.idleUntil { denied.isFinishing }
        assertTrue(denied.isFinishing)
    }

    @Test
    fun mapButtonsTappedBeforeTheMapIsReadyDoNothing() {
        // Only onCreate runs, so the map callback has not arrived and mGoogleMap is still null.
        val early = Robolectric.buildActivity(Lem_Live_Earth_Map::class.java).create().get()
        assertNull(early.mGoogleMap)
        // Each map button tapped before the map exists must do nothing, rather than throw.
        for (id in listOf(R.id.zoom_in, R.id.zoom_out, R.id.satellite_mode, R.id.terrain_mode, R.id.night_mode, R.id.default_mode, R.id.traffic)) early.click(id)
        T.idle()
        // Once the map is ready its type is still normal, so the earlier taps were dropped, not
        // queued.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, early.mGoogleMap!!.mapType)
    }
}
