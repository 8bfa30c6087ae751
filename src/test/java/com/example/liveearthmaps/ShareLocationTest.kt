/*
 * Drives the share-location screen under Robolectric with the GeocoderAnswers shadow, so each test
 * decides what the screen's geocoder returns. A location reaches the screen from the location
 * manager, from lat and lng extras or straight through its locationResult callback. The tests then
 * read the address text and the map camera and check copy, share and save.
 */
package com.example.liveearthmaps

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.location.Address
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.liveearthmaps.activities.Lem_Share_Location
import com.example.liveearthmaps.activities.MainActivity
import com.example.liveearthmaps.database.Lem_AppDatabase
import com.example.liveearthmaps.database.entities.Lem_AddressEntity
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.preference.PowerPreference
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
import org.robolectric.shadows.ShadowDialog
import java.util.Locale
import com.example.liveearthmaps.TestSupport as T

private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

private fun Lem_Share_Location.address() = findViewById<TextView>(R.id.address_in_share_loc).text.toString()

/**
 * getMapAsync answers through the main looper, so the looper is run until the callback has stored
 * the map; the camera target comes back as a latitude and longitude pair.
 */
private fun Lem_Share_Location.camera(): Pair<Double, Double> {
    var map: GoogleMap? = null
    (supportFragmentManager.findFragmentById(R.id.map_in_share_loc) as SupportMapFragment).getMapAsync { map = it }
    T.idleUntil { map != null }
    return map!!.cameraPosition.target.let { it.latitude to it.longitude }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GeocoderAnswers::class])
class ShareLocationTest {
    @Before
    fun setUp() {
        T.pauseFrames()
        // A location left in this shared field by an earlier test would otherwise reach the screen
        // before the one the test supplies.
        Lem_MyConstants.location = null
    }

    @Test
    fun shareFromDashboard() {
        T.grantLocation()
        val fix = T.gpsFix(40.42, -3.7)
        val s = T.fromDashboard(R.id.share_location, Lem_Share_Location::class.java)
        val info = ShadowDialog.getLatestDialog()
        // The info dialog that opens over the screen must be dismissed before the location flow
        // goes on.
        info.findViewById<View>(R.id.cont).performClick()
        assertFalse(info.isShowing)

        T.geocode(s.geocoder, T.address("Puerta del Sol", 40.42, -3.7))
        T.idle(1000)
        // Delivers the location to the listeners the screen registered while the looper ran.
        T.simulateFix(fix)
        T.idleUntil { s.address() == "Puerta del Sol" }
        assertEquals(40.42 to -3.7, s.camera())

        s.click(R.id.copy_in_share_loc)
        val clip = s.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The copy text is "Address : " followed by the geocoded line.
        assertEquals("Address : Puerta del Sol", clip)
        // Both share buttons open a chooser whose ACTION_SEND text holds the maps link with 40.42
        // and -3.7.
        for (id in listOf(R.id.share_in_share_loc, R.id.share_pin_in_share_loc)) {
            s.click(id)
            val send = shadowOf(s).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http://www.google.com/maps?daddr=40.42,-3.7"))
        }

        val dao = Lem_AppDatabase(s).AddressDao()
        val before = dao.getAllAddress().size
        s.click(R.id.save_address_in_share_loc)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.edt_comment).setText("Office")
        // Submitting a name adds one row with that name, the geocoded line and the coordinates,
        // dated as yyyy-MM-dd HH:mm, and the screen finishes.
        sheet.findViewById<View>(R.id.buttonSubmit).performClick()
        val rows = dao.getAllAddress()
        val row = rows.last()
        assertEquals(before + 1, rows.size)
        assertEquals(Lem_AddressEntity(row.id, "Office", "Puerta del Sol", row.addressSaveDate, 40.42, -3.7), row)
        assertTrue(row.addressSaveDate.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        assertTrue(s.isFinishing)
    }

    @Test
    fun passedPointNeedsNoFixAndEmptyNameSavesNothing() {
        // With this flag false no info dialog opens, which the null dialog check below confirms.
        PowerPreference.getDefaultFile().putBoolean("fisrt_time_visit", false)
        // No location permission: asking for a fix would be denied and close the screen.
        val intent = Intent(T.app, Lem_Share_Location::class.java).putExtra("lat", 41.4).putExtra("lng", 2.17)
        val c = Robolectric.buildActivity(Lem_Share_Location::class.java, intent).create()
        // The geocoder exists only after create and gets its answer before start and resume run.
        T.geocode(c.get().geocoder, T.address("Sagrada Familia", 41.4, 2.17))
        val s = c.start().resume().visible().get()
        T.idleUntil { s.address() == "Sagrada Familia" }
        T.idle(1000)
        assertFalse(s.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(41.4 to 2.17, s.camera())

        val dao = Lem_AppDatabase(s).AddressDao()
        val before = dao.getAllAddress().size
        s.click(R.id.save_address_in_share_loc)
        // An empty name only shows a toast: no row is added and the screen stays open.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonSubmit).performClick()
        assertEquals("Write something to Save", T.lastToast())
        assertEquals(before, dao.getAllAddress().size)
        assertFalse(s.isFinishing)
    }

    @Test
    fun aFixBeforeTheMapIsCentredOnceItIsReady() {
        PowerPreference.getDefaultFile().putBoolean("fisrt_time_visit", false)
        T.grantLocation()
        val s = Robolectric.buildActivity(Lem_Share_Location::class.java).create().get()
        // The geocoder finds a place with no address lines.
        T.geocode(s.geocoder, Address(Locale.US).apply { latitude = 40.42; longitude = -3.7 })
        // The location goes straight to the callback while the activity is only created, yet the
        // camera still moves to it once the map is ready.
        s.locationResult.gotLocation(T.gpsFix(40.42, -3.7))
        T.idleUntil { T.lastToast() != null }
        assertFalse(s.isFinishing)
        assertEquals(40.42 to -3.7, s.camera())
        assertEquals("Problem Detected. No Address Found for selected place.", T.lastToast())
    }
}
