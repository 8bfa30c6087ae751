package com.example.liveearthmaps

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.speech.RecognizerIntent
import com.example.liveearthmaps.activities.MainActivity
import com.example.stubserver.LocalApiServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

/** What the device and the user supply in the tests: permissions, a fix, network, clicks, time. */
object TestSupport {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Frames wait for the looper's clock, so endless pulses and shimmers can't hold it. */
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    fun idle(millis: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        if (millis > 0) looper.idleFor(Duration.ofMillis(millis)) else looper.idle()
    }

    /** Runs the main looper until the condition holds (work on other threads may feed it). */
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle(50)
        }
    }

    fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    fun grantLocation() = grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** GPS on, and the fix that the GPS provider reports next. */
    fun gpsFix(lat: Double, lng: Double): Location {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis(); accuracy = 5f
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        return fix
    }

    fun simulateFix(fix: Location) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(fix)
    }

    fun address(line: String, lat: Double, lng: Double) = Address(Locale.US).apply {
        setAddressLine(0, line); latitude = lat; longitude = lng
    }

    /** What the geocoder knows: it answers both lookups with these (needs GeocoderAnswers). */
    fun geocode(geocoder: Geocoder, vararg known: Address) {
        Shadow.extract<GeocoderAnswers>(geocoder).known = known.toList()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup()

    /** The activity that the given one started last, built from the intent it sent. */
    fun <T : Activity> next(from: Activity, type: Class<T>): ActivityController<T> {
        // Through a loaded interstitial the screen starts only after the loading dialog and the ad.
        var sent: Intent? = null
        idleUntil { shadowOf(from).nextStartedActivity.also { sent = it } != null }
        require(sent?.component?.className == type.name) { "started ${sent?.component}" }
        return Robolectric.buildActivity(type, sent!!).setup()
    }

    /** The dashboard's card with this id, clicked, and the screen it starts. */
    fun <T : Activity> fromDashboard(card: Int, type: Class<T>): T {
        val main = launch(MainActivity::class.java).get()
        main.findViewById<android.view.View>(card).performClick()
        return next(main, type).get()
    }

    /** The user answers the last screen this one opened for a result (speech, place search). */
    fun answer(from: Activity, data: Intent) =
        shadowOf(from).receiveResult(shadowOf(from).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)

    fun speech(text: String): Intent = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(text))

    /** What Lem_Nav_Places returns for a picked row. */
    fun place(lat: String, lng: String, name: String): Intent =
        Intent().putExtra("latitude", lat).putExtra("longitude", lng).putExtra("placeName", name)

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Starts the local GeoNames and weather stand-in and points the app's settings at it. */
    fun startServer(): LocalApiServer = LocalApiServer().also {
        val base = it.start()
        System.setProperty("geonames.base.url", base)
        System.setProperty("openweathermap.base.url", base)
    }
}

/**
 * Robolectric's ShadowGeocoder answers getFromLocationName only in its listener form, not the
 * blocking one the app calls, so this shadow answers both blocking lookups: a name in `named`
 * gets its place, anything else the geocoder's own list, as ShadowGeocoder does. Tests use it
 * with @Config(shadows = [GeocoderAnswers::class]).
 */
@Implements(Geocoder::class)
class GeocoderAnswers {
    var known: List<Address> = emptyList()

    @Implementation
    protected fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> = answer(known.take(max))

    @Implementation
    protected fun getFromLocationName(name: String, max: Int): List<Address> =
        answer((named[name]?.let { listOf(it) } ?: known).take(max))

    /** The lookups block on a phone, so each one on the main thread is counted. */
    private fun answer(found: List<Address>) = found.also { if (Looper.getMainLooper().isCurrentThread) onMainThread++ }

    companion object {
        /** Places known by name to every geocoder, also those a screen makes per search. */
        val named = mutableMapOf<String, Address>()
        var onMainThread = 0
    }
}
