/*
 * Tests Lem_Route_finder, which gathers a source and a destination from the map picker, speech or
 * the current fix, then hands the route to the Google Maps app after a confirming dialog.
 * Coordinates, addresses and the travel category live in static fields on Lem_Route_finder. setUp
 * zeroes and nulls them, and the tests read them directly. The answer helper follows a tap to the
 * activity it started for result and feeds back a chosen code and intent, as the picker or
 * recognizer would.
 */
package com.example.liveearthmaps

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import com.example.liveearthmaps.activities.Lem_Location_Search
import com.example.liveearthmaps.activities.Lem_Route_finder
import com.example.liveearthmaps.activities.MainActivity
import com.example.liveearthmaps.activities.OutOfTheAppDialog
import com.example.liveearthmaps.utils.Lem_MyConstants
import org.junit.Assert.assertEquals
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
class RouteFinderTest {
    @Before
    fun setUp() {
        TestSupport.pauseFrames()
        GeocoderAnswers.named.clear()
        Lem_MyConstants.location = null
        // These fields outlive each activity, so without this reset one test's source or
        // destination would still be set in the next.
        Lem_Route_finder.apply { srcLat = 0.0; srcLng = 0.0; dstLat = 0.0; dstLng = 0.0 }
        Lem_Route_finder.sourceAddress = null
        Lem_Route_finder.destinationAddress = null
    }

    /** Taps the view, then answers the screen it opened for a result. */
    private fun Lem_Route_finder.answer(id: Int, code: Int, data: Intent): Intent {
        findViewById<View>(id).performClick()
        // Takes the most recent start-for-result, which is the one this tap caused, and answers it
        // with the same intent.
        val sent = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(sent, code, data)
        return sent
    }

    /**
     * Builds a picker result. A null lat leaves LATITUDE out, giving a partial answer the activity
     * has to reject.
     */
    private fun picked(lat: Double?, lng: Double, address: String) =
        Intent().putExtra("LONGITUDE", lng).putExtra("ADDRESS", address).apply { lat?.let { putExtra("LATITUDE", it) } }

    private fun Lem_Route_finder.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun routeFromPickedSourceToSpokenDestinationOpensInMaps() {
        GeocoderAnswers.named["paris"] = TestSupport.address("Paris, France", 48.85, 2.35)
        val route = TestSupport.fromDashboard(R.id.route_finder_click, Lem_Route_finder::class.java)

        // The returned intent shows which screen the source tap opened.
        val picker = route.answer(R.id.src_search, RESULT_OK, picked(51.5, -0.12, "London"))
        assertEquals(Lem_Location_Search::class.java.name, picker.component!!.className)
        assertEquals("London", route.text(R.id.src_tv))
        // The spoken word is geocoded through the named answer set above, and the destination
        // label fills in later.
        route.answer(R.id.dest_mic, RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("paris")))
        TestSupport.idleUntil { route.text(R.id.dest_tv) == "Paris, France" }
        assertEquals("Paris, France", route.text(R.id.dest_tv))
        assertEquals(48.85 to 2.35, route.destinationLatLng!!.let { it.latitude to it.longitude })

        val tiles = listOf(R.id.driving, R.id.transit, R.id.walking, R.id.cycling).map { route.findViewById<View>(it) }
        // Each tile sets its category code. Only the tapped tile gets the dark_lime background,
        // and the others are left with color 0.
        for ((tile, category) in tiles.zip(listOf("d", "transit", "w", "b"))) {
            tile.performClick()
            assertEquals(category, Lem_Route_finder.category)
            assertEquals(tiles.map { if (it == tile) route.getColor(R.color.dark_lime) else 0 },
                tiles.map { (it.background as ColorDrawable).color })
        }
        route.findViewById<View>(R.id.find_best_route).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is OutOfTheAppDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.allow_permission).performClick()
        val maps = shadowOf(route).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        // The URL puts the source and destination as lat,lng pairs in saddr and daddr. Cycling was
        // tapped last, so dirflg is b.
        assertEquals("http://maps.google.com/maps?saddr=51.5,-0.12&daddr=48.85,2.35&dirflg=b", maps.dataString)
        assertEquals("com.google.android.apps.maps", maps.component!!.packageName)
        // After the hand-off the labels go back to their prompts and the statics are reset.
        // sourceAddress becomes an empty string, not null.
        assertEquals(listOf("Enter Source location", "Enter Destination location"),
            listOf(route.text(R.id.src_tv), route.text(R.id.dest_tv)))
        assertEquals(listOf(0.0, 0.0, ""), listOf(Lem_Route_finder.srcLat, Lem_Route_finder.dstLng, Lem_Route_finder.sourceAddress))
        // A second visit lights Drive and uses it, not the last visit's mode.
        TestSupport.launch(Lem_Route_finder::class.java)
        assertEquals("d", Lem_Route_finder.category)
    }

    @Test
    fun currentLocationButtonSetsTheSourceFromTheFix() {
        TestSupport.grantLocation()
        val fix = TestSupport.gpsFix(51.5, -0.12)
        val route = TestSupport.launch(Lem_Route_finder::class.java).get()
        route.findViewById<View>(R.id.src_current_loc).performClick()
        // The fix is pushed on every poll because the request may register only after the click.
        // The loop ends once the activity has cached the fix.
        TestSupport.idleUntil { TestSupport.simulateFix(fix); Lem_MyConstants.location != null }
        // The source label shows the raw coordinates as "lat, lng".
        assertEquals("51.5, -0.12", route.text(R.id.src_tv))
        assertEquals(listOf(51.5, -0.12), listOf(Lem_Route_finder.srcLat, Lem_Route_finder.srcLng))
        assertEquals(View.VISIBLE, route.findViewById<View>(R.id.src_current_loc).visibility)
    }

    @Test
    fun deniedLocationGivesTheCurrentLocationButtonBack() {
        // No permission is granted in this test, so the location request is denied.
        val route = TestSupport.launch(Lem_Route_finder::class.java).get()
        route.findViewById<View>(R.id.src_current_loc).performClick()
        TestSupport.idle(100)
        assertEquals(View.VISIBLE, route.findViewById<View>(R.id.src_current_loc).visibility)
        // After the denial the button is back and the progress spinner is hidden.
        assertEquals(View.INVISIBLE, route.findViewById<View>(R.id.loc_prog).visibility)
    }

    @Test
    fun findBestRouteNamesWhatIsMissing() {
        val route = TestSupport.launch(Lem_Route_finder::class.java).get()
        val find = route.findViewById<View>(R.id.find_best_route)
        val said = mutableListOf<String?>()
        // Each step records the toast it caused, in order. First, Find Best Route is tapped with
        // nothing chosen.
        find.performClick(); said += TestSupport.lastToast()
        route.answer(R.id.src_search, RESULT_OK, picked(51.5, -0.12, "London"))
        find.performClick(); said += TestSupport.lastToast()
        route.answer(R.id.dest_mic, RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("atlantis")))
        TestSupport.idleUntil { TestSupport.lastToast()!!.contains("No Address") }
        said += TestSupport.lastToast()
        // Cancelling the picker reports that no location was selected.
        route.answer(R.id.dest_search, RESULT_CANCELED, Intent()); said += TestSupport.lastToast()
        // A result without a latitude is accepted by the picker path, but Find Best Route then
        // calls the pair invalid.
        route.answer(R.id.dest_search, RESULT_OK, picked(null, 2.35, "Nowhere"))
        find.performClick(); said += TestSupport.lastToast()
        assertEquals(listOf("Problem Detected. No Source Address Selected",
            "Problem Detected. No Destination Address Selected",
            "Problem Detected. No Address Found for selected place.",
            "No Location Selected", "Your source OR destination is invalid"), said)
        // Every attempt failed its checks, so the confirming dialog never appeared.
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }
}
