/*
 * Tests Lem_Nav_Places, the place search screen that Lem_Voice_GPS_Navigation opens for a result.
 * Typed text leads to a request to the local server TestSupport starts, and its matches fill
 * rv_places. A tapped row or a geocoded search-button query returns latitude, longitude and
 * placeName as string extras with RESULT_OK. GeocoderAnswers keeps static state, a map of named
 * answers and a count of main-thread calls, so setUp resets both before each test.
 */
package com.example.liveearthmaps

import android.app.Activity.RESULT_OK
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.liveearthmaps.activities.Lem_Nav_Places
import com.example.liveearthmaps.activities.Lem_Voice_GPS_Navigation
import com.example.liveearthmaps.utils.Lem_MyConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderAnswers::class])
class PlaceSearchTest {
    @Before
    fun setUp() {
        TestSupport.pauseFrames()
        GeocoderAnswers.named.clear()
        GeocoderAnswers.onMainThread = 0
    }

    /**
     * Launches a new search screen each time, so no text or rows carry over.
     */
    private fun places() = TestSupport.launch(Lem_Nav_Places::class.java).get()

    /**
     * Setting the text is what starts a search in the typing tests.
     */
    private fun Lem_Nav_Places.type(text: String) = findViewById<EditText>(R.id.searchView).setText(text)

    @Test
    fun typedPlaceIsListedAndTappedRowIsTheDestination() {
        Lem_MyConstants.location = TestSupport.gpsFix(51.5, -0.12)
        val nav = TestSupport.launch(Lem_Voice_GPS_Navigation::class.java).get()
        nav.findViewById<View>(R.id.search_location_in_nav).performClick()
        // The intent navigation sent is reused to build the search screen, so that screen gets the
        // same extras, and the result can be matched back to that request.
        val sent = shadowOf(nav).nextStartedActivityForResult.intent
        val places = Robolectric.buildActivity(Lem_Nav_Places::class.java, sent).setup().get()
        val server = TestSupport.startServer()
        val rows = places.findViewById<RecyclerView>(R.id.rv_places)
        // The server is stopped in finally, so a timed-out wait does not leave it running for
        // later tests.
        try {
            places.type("Paris")
            TestSupport.idleUntil { rows.childCount == 2 }
        } finally {
            server.stop()
        }
        val texts = (0..1).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_place).text.toString() }
        // Rows read as name, region and country, joined by " ,".
        assertEquals(listOf("Paris ,Île-de-France ,FR", "Paris ,Texas ,US"), texts)

        // The second row is the Texas match, so its coordinates come back.
        rows.getChildAt(1).performClick()
        val result = shadowOf(places).resultIntent
        assertEquals(RESULT_OK, shadowOf(places).resultCode)
        assertEquals(listOf("33.66094", "-95.55551", "Paris"),
            listOf("latitude", "longitude", "placeName").map { result.getStringExtra(it) })

        // Feeding the result back must set the search label, place one marker and centre the
        // camera on the destination.
        shadowOf(nav).receiveResult(sent, RESULT_OK, result)
        assertEquals("Paris", nav.findViewById<TextView>(R.id.search_location_in_nav).text.toString())
        val pin = nav.mGoogleMap.markers.single().position
        assertEquals(listOf(33.66094, -95.55551), listOf(pin.latitude, pin.longitude))
        assertEquals(33.66094, nav.mGoogleMap.cameraPosition.target.latitude, 0.0)
    }

    @Test
    fun searchButtonGeocodesTheTextOrAsksAnotherKeyword() {
        // Only this exact text gets a geocoder answer. Atlantis below gets none.
        GeocoderAnswers.named["Eiffel Tower"] = TestSupport.address("Champ de Mars", 48.8584, 2.2945)
        val known = places()
        known.type("Eiffel Tower")
        known.findViewById<View>(R.id.searchBtn).performClick()
        TestSupport.idleUntil { known.isFinishing }
        assertEquals(RESULT_OK, shadowOf(known).resultCode)
        val result = shadowOf(known).resultIntent
        assertEquals(listOf("48.8584", "2.2945", "Eiffel Tower"),
            listOf("latitude", "longitude", "placeName").map { result.getStringExtra(it) })

        val unknown = places()
        unknown.type("Atlantis")
        unknown.findViewById<View>(R.id.searchBtn).performClick()
        TestSupport.idleUntil { TestSupport.lastToast() != null }
        assertEquals("Please try another keyword ...", TestSupport.lastToast())
        assertFalse(unknown.isFinishing)
        // Neither lookup may have called the geocoder on the main thread.
        assertEquals(0, GeocoderAnswers.onMainThread)
    }

    @Test
    fun noMatchOrFailedRequestOffersTheSearchButton() {
        val server = TestSupport.startServer()
        try {
            // On the first pass the running server finds no match. On the second the server is
            // stopped so the request fails. Both cases must reveal the search button.
            for (stopped in listOf(false, true)) {
                if (stopped) server.stop()
                val places = places()
                places.type("Atlantis")
                val button = places.findViewById<View>(R.id.searchBtn)
                TestSupport.idleUntil { button.visibility == View.VISIBLE }
                assertEquals(View.VISIBLE, button.visibility)
            }
        } finally {
            server.stop()
        }
    }
}
