/*
 * Drives the saved-locations screen and the address and parking DAOs under Robolectric against the
 * app's one shared database. Helpers insert numbered rows, read the screen's mixed list of
 * entities and ad-slot entries, fetch laid-out rows and pull the text out of share choosers. Every
 * test starts with an empty address table.
 */
package com.example.liveearthmaps

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.liveearthmaps.activities.Lem_My_Saved_Locations
import com.example.liveearthmaps.activities.MainActivity
import com.example.liveearthmaps.activities.OutOfTheAppDialog
import com.example.liveearthmaps.database.Lem_AppDatabase
import com.example.liveearthmaps.database.entities.Lem_AddressEntity
import com.example.liveearthmaps.database.entities.Lem_ParkingEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Saved locations from the database, and the database itself. */
@RunWith(RobolectricTestRunner::class)
class SavedLocationsTest {
    /**
     * A getter, so each use calls Lem_AppDatabase again; the DAO test asserts that every call
     * returns the same instance.
     */
    private val db get() = Lem_AppDatabase(TestSupport.app)

    @Before
    fun setUp() {
        TestSupport.pauseFrames()
        // The database is a process-wide singleton, so rows of an earlier test may still be there.
        db.AddressDao().run { getAllAddress().forEach { deleteAddress(it.id!!) } }
    }

    /**
     * Row i gets a null id for the database to fill, name "Place i", street "i Main St", latitude
     * 31.5 + i and longitude 74.25, so save(3) gives latitudes 31.5, 32.5 and 33.5.
     */
    private fun save(count: Int) = repeat(count) {
        db.AddressDao().insertAddress(Lem_AddressEntity(null, "Place $it", "$it Main St", "0$it/05/2026", 31.5 + it, 74.25))
    }

    /**
     * Entities become their addressName; any other entry, such as the ad slot, stays as it is,
     * which is why the asserts can expect "NativeAd" among the names.
     */
    private fun names(screen: Lem_My_Saved_Locations) = screen.listOfAddresses.map { (it as? Lem_AddressEntity)?.addressName ?: it }

    /**
     * Runs the looper 100 ms so the RecyclerView lays out; a position that is not laid out gives a
     * null holder and the !! fails the test.
     */
    private fun row(screen: Lem_My_Saved_Locations, position: Int): View {
        TestSupport.idle(100)
        return screen.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * True only when the empty text and image are VISIBLE and the list is INVISIBLE; a GONE list
     * does not count.
     */
    private fun placeholderShown(screen: Lem_My_Saved_Locations) = listOf(R.id.no_saved_locations, R.id.placeholderImg, R.id.recyclerView)
        .map { screen.findViewById<View>(it).visibility } == listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE)

    /**
     * Each call takes the next started activity, a chooser wrapping an ACTION_SEND intent, so
     * shares are read in the order they were made.
     */
    private fun sentText(screen: Lem_My_Saved_Locations): String {
        val chooser = shadowOf(screen).nextStartedActivity
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        return sent.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun dashboardCardListsRowsThatShareCopyNavigateAndDelete() {
        save(3)
        val screen = TestSupport.fromDashboard(R.id.saved_locations, Lem_My_Saved_Locations::class.java)
        // The ad slot follows the first row, so adapter positions 0 to 3 are Place 0, the ad,
        // Place 1 and Place 2.
        assertEquals(listOf("Place 0", "NativeAd", "Place 1", "Place 2"), names(screen))
        val first = row(screen, 0)
        assertEquals(listOf("Place 0", "0 Main St", "00/05/2026"),
            listOf(R.id.saved_title, R.id.saved_description, R.id.saved_date).map { first.findViewById<TextView>(it).text.toString() })

        first.findViewById<View>(R.id.saved_share_address_layout).performClick()
        assertTrue(sentText(screen).startsWith("Address:\n0 Main St\n"))
        first.findViewById<View>(R.id.saved_share_pin_layout).performClick()
        assertTrue(sentText(screen).contains("http://www.google.com/maps?daddr=31.5,74.25\n"))
        first.findViewById<View>(R.id.saved_copy_address_layout).performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Place 0:0 Main St", clipboard.primaryClip!!.getItemAt(0).text)

        first.findViewById<View>(R.id.saved_navigation_layout).performClick()
        // No app resolves the navigation intent yet, so the click only shows a toast.
        assertEquals("Please install some Map Application First", TestSupport.lastToast())
        // The device now has a maps app that handles navigation links.
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        shadowOf(screen.packageManager).addActivityIfNotPresent(maps)
        shadowOf(screen.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("google.navigation")
        })
        first.findViewById<View>(R.id.saved_navigation_layout).performClick()
        // Once an app resolves, the click first shows an OutOfTheAppDialog instead of starting
        // anything.
        assertTrue(ShadowDialog.getLatestDialog() is OutOfTheAppDialog && ShadowDialog.getLatestDialog().isShowing)
        // Drops what was started so far, so the next read is the intent sent by the dialog's
        // button.
        shadowOf(screen).clearNextStartedActivities()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.allow_permission).performClick()
        val started = shadowOf(screen).nextStartedActivity
        // Latitude, a comma and a space, then longitude, with mode=d, and the intent is aimed at
        // the maps package only.
        assertEquals("google.navigation:q=31.5, 74.25&mode=d" to maps.packageName, started.dataString to started.`package`)

        // Position 2 is Place 1; deleting it removes it from the table and the list, leaving three
        // adapter items.
        row(screen, 2).findViewById<View>(R.id.saved_delete).performClick()
        assertEquals(listOf("Place 0", "Place 2"), db.AddressDao().getAllAddress().map { it.addressName })
        assertEquals(listOf("Place 0", "NativeAd", "Place 2"), names(screen))
        assertEquals(3, screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // Only the ad slot left: the placeholder shows.
        row(screen, 0).findViewById<View>(R.id.saved_delete).performClick()
        row(screen, 1).findViewById<View>(R.id.saved_delete).performClick()
        assertEquals(listOf("NativeAd"), names(screen))
        assertTrue(placeholderShown(screen))
    }

    @Test
    fun placeholderAndAdSlotsFollowTheRowCount() {
        assertTrue(placeholderShown(TestSupport.launch(Lem_My_Saved_Locations::class.java).get()))

        save(1)
        val one = TestSupport.launch(Lem_My_Saved_Locations::class.java).get()
        assertEquals(listOf("Place 0"), names(one))
        assertFalse(placeholderShown(one))
        row(one, 0).findViewById<View>(R.id.saved_delete).performClick()
        assertEquals(0, db.AddressDao().getAllAddress().size)
        assertTrue(placeholderShown(one))

        save(6)
        val six = TestSupport.launch(Lem_My_Saved_Locations::class.java).get()
        assertEquals(listOf(1, 3), names(six).indices.filter { names(six)[it] == "NativeAd" })
        assertEquals(8, names(six).size)
    }

    @Test
    fun daosInsertListReplaceAndDeleteOnTheirOwnTables() {
        assertSame(db, Lem_AppDatabase(TestSupport.app))
        val address = db.AddressDao()
        address.insertAddress(Lem_AddressEntity(null, "Home", "1 A St", "d1", 1.0, 2.0))
        address.insertAddress(Lem_AddressEntity(null, "Work", "2 B St", "d2", 3.0, 4.0))
        val (home, work) = address.getAllAddress()
        // The copy keeps work's id, so this insert replaces the Work row instead of adding a
        // third.
        address.insertAddress(work.copy(addressName = "Office"))
        address.deleteAddress(home.id!!)
        assertEquals(listOf(work.copy(addressName = "Office")), address.getAllAddress())

        val parking = db.ParkingDao()
        // setUp clears only addresses, so the parking table is emptied here before the two rows
        // are read back in insertion order.
        parking.getAllParkings().forEach { parking.deleteParking(it.id!!) }
        parking.insertParking(Lem_ParkingEntity(null, "Level 1", "Mall", "d3", 5.0, 6.0))
        parking.insertParking(Lem_ParkingEntity(null, "Level 2", "Mall", "d4", 7.0, 8.0))
        val (first, second) = parking.getAllParkings()
        parking.insertParking(second.copy(addressDetail = "Station"))
        parking.deleteParking(first.id!!)
        assertEquals(listOf(second.copy(addressDetail = "Station")), parking.getAllParkings())
        // The parking changes left the address table as it was.
        assertEquals(listOf(work.copy(addressName = "Office")), address.getAllAddress())
    }
}
