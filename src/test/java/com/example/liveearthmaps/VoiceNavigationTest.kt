/*
 * Robolectric tests drive the voice navigation screen as a user would. A tap on the microphone is
 * answered with a faked recognizer result, and the GeocoderAnswers shadow turns the spoken words
 * into an address; setUp gives that shadow a single known place. The first test follows a GPS fix,
 * a spoken destination, a travel mode and the start button through to the intent aimed at the Maps
 * package. The second checks when start refuses to begin. Both tests read or set the static
 * Lem_MyConstants.location, so setUp clears it first.
 */
package com.example.liveearthmaps

import android.app.Activity.RESULT_OK
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import com.example.liveearthmaps.activities.Lem_Voice_GPS_Navigation
import com.example.liveearthmaps.activities.MainActivity
import com.example.liveearthmaps.activities.OutOfTheAppDialog
import com.example.liveearthmaps.utils.Lem_MyConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderAnswers::class])
class VoiceNavigationTest {
    @Before
    fun setUp() {
        TestSupport.pauseFrames()
        GeocoderAnswers.named.clear()
        // This is the only entry, so "atlantis", used below, finds nothing and the screen reports
        // that no address was found.
        GeocoderAnswers.named["eiffel tower"] = TestSupport.address("Champ de Mars, Paris", 48.8584, 2.2945)
        // The screen's fix lives in this static field, and without the reset it would carry from
        // one test into the next.
        Lem_MyConstants.location = null
    }

    /**
     * The mic tap must start an ACTION_RECOGNIZE_SPEECH request for a result. That same intent is
     * then answered with RESULT_OK and a one-item result list, so the screen receives the words
     * exactly as given.
     */
    private fun Lem_Voice_GPS_Navigation.say(words: String) {
        findViewById<View>(R.id.mic_in_voice_navigation).performClick()
        val sent = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, sent.action)
        shadowOf(this).receiveResult(sent, RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(words)))
    }

    private fun Lem_Voice_GPS_Navigation.field() = findViewById<TextView>(R.id.search_location_in_nav)

    @Test
    fun spokenDestinationOpensTheMapsApp() {
        TestSupport.grantLocation()
        val fix = TestSupport.gpsFix(51.5, -0.12)
        val nav = TestSupport.fromDashboard(R.id.voice_nav_click, Lem_Voice_GPS_Navigation::class.java)
        // The GPS reports its fix until the screen, once permitted, has taken it.
        TestSupport.idleUntil { TestSupport.simulateFix(fix); Lem_MyConstants.location != null }
        val map = nav.mGoogleMap
        // The first fix gives one marker on the user's position and centres the camera there.
        assertEquals(51.5, map.markers.single().position.latitude, 0.0)
        assertEquals(-0.12, map.cameraPosition.target.longitude, 0.0)

        nav.say("eiffel tower")
        // The address may arrive after the result is delivered, so the test waits for the field
        // instead of checking at once.
        TestSupport.idleUntil { nav.field().text.toString() == "Champ de Mars, Paris" }
        assertEquals("Champ de Mars, Paris", nav.field().text.toString())
        // single() shows that the destination marker replaces the position marker rather than
        // joining it.
        assertEquals(48.8584, map.markers.single().position.latitude, 0.0)
        assertEquals(2.2945, map.cameraPosition.target.longitude, 0.0)

        // Driving is clicked last, which is why the navigation URI below ends in mode=d.
        val modes = listOf(R.id._cycling, R.id._transit, R.id._walking, R.id._driving).map { nav.findViewById<View>(it) }
        for (mode in modes) {
            mode.performClick()
            // After each click only that mode's background is dark orange, and the others are
            // ColorDrawables of colour 0. A background of any other drawable type fails the cast.
            assertEquals(modes.map { if (it == mode) nav.getColor(R.color.dark_orange) else 0 },
                modes.map { (it.background as ColorDrawable).color })
        }
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        // An activity of the Maps package that handles VIEW intents with the google.navigation
        // scheme, so the screen finds the app installed.
        shadowOf(nav.packageManager).addActivityIfNotPresent(maps)
        shadowOf(nav.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("google.navigation")
        })
        nav.findViewById<View>(R.id.start).performClick()
        // Start first shows OutOfTheAppDialog instead of leaving the app, and navigation begins
        // only when its allow button is pressed.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is OutOfTheAppDialog && dialog.isShowing)
        // Clearing drops any activities started earlier, so nextStartedActivity below is the one
        // the dialog starts.
        shadowOf(nav).clearNextStartedActivities()
        dialog.findViewById<View>(R.id.allow_permission).performClick()
        val started = shadowOf(nav).nextStartedActivity
        // The address line is URL-encoded, with the space as %20 and the comma as %2C, and the
        // intent is pinned to the Maps package.
        assertEquals("google.navigation:q=Champ%20de%20Mars%2C%20Paris&mode=d" to maps.packageName, started.dataString to started.`package`)
    }

    @Test
    fun startNeedsAKnownDestinationAndAMapsApp() {
        // The fix is stored before launch and no location permission is granted, so the screen
        // works from the stored fix alone.
        Lem_MyConstants.location = TestSupport.gpsFix(51.5, -0.12)
        val nav = TestSupport.launch(Lem_Voice_GPS_Navigation::class.java).get()
        TestSupport.idleUntil { nav.findViewById<View>(R.id.loading).visibility == View.GONE }
        val start = nav.findViewById<View>(R.id.start)
        start.performClick()
        assertEquals("Problem Detected. Please Provide some Destination to Navigate", TestSupport.lastToast())

        nav.say("atlantis")
        TestSupport.idleUntil { TestSupport.lastToast()!!.contains("No Address") }
        assertEquals("Problem Detected. No Address Found for selected place.", TestSupport.lastToast())
        // A failed lookup leaves the single marker on the user's fix.
        assertEquals(51.5, nav.mGoogleMap.markers.single().position.latitude, 0.0)
        start.performClick()
        // A spoken place that was not found does not count as a destination.
        assertEquals("Problem Detected. Please Provide some Destination to Navigate", TestSupport.lastToast())

        nav.say("eiffel tower")
        TestSupport.idleUntil { nav.field().text.toString() == "Champ de Mars, Paris" }
        start.performClick()
        // With a destination but no Maps app registered in this test, start opens no dialog,
        // unlike the first test.
        assertNull(ShadowDialog.getLatestDialog())
        // A new spoken place replaces the old destination, even before it is found.
        ShadowToast.reset()
        nav.say("atlantis")
        start.performClick()
        assertEquals("Problem Detected. Please Provide some Destination to Navigate", TestSupport.lastToast())
    }
}
