/*
 * Drives the live-cam screens under Robolectric. A category card or view-all link on Lem_Live_Cams
 * starts Lem_Cams_List, whose RecyclerView gets an adapter once that category's cams have been
 * read, and a row's play button starts Lem_Play_Cam. The tests rely on TestSupport to follow the
 * next started activity and to run the looper until a condition holds. Playback state in
 * Lem_MyConstants and the adStatus flag in the default PowerPreference file are shared statics.
 * The player tests therefore set them just before the clicks that read them.
 */
package com.example.liveearthmaps

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.liveearthmaps.activities.Lem_Cams_List
import com.example.liveearthmaps.activities.Lem_Live_Cams
import com.example.liveearthmaps.activities.Lem_Play_Cam
import com.example.liveearthmaps.activities.MainActivity
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.preference.PowerPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo

/** Live cam categories, their lists read from the assets, and the YouTube cam player. */
@RunWith(RobolectricTestRunner::class)
class LiveCamsTest {
    @Before
    fun setUp() = TestSupport.pauseFrames()

    /** The list the given click opens, once its asset file has been read. */
    private fun openList(cams: Lem_Live_Cams, clicked: Int): ActivityController<Lem_Cams_List> {
        cams.findViewById<View>(clicked).performClick()
        val list = TestSupport.next(cams, Lem_Cams_List::class.java)
        val rv = list.get().findViewById<RecyclerView>(R.id.cams_list_rv)
        // The wait polls until the adapter exists. The further 100 ms idle lets work posted after
        // that point run, so callers can look up the holder for row 0.
        TestSupport.idleUntil { rv.adapter != null }
        TestSupport.idle(100)
        return list
    }

    /**
     * Searches the view tree depth-first. It returns the view itself when it is a WebView,
     * otherwise the first WebView found among a ViewGroup's children in child order, and null for
     * any other leaf.
     */
    private fun webViewIn(view: View): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    /**
     * Reads a TextView's text by id under the given view. It throws if the id is not in that tree.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun dashboardCamPlaysItsVideoAndFullScreenHidesTheAd() {
        val cams = TestSupport.fromDashboard(R.id.live_cams_click, Lem_Live_Cams::class.java)
        // The beach category is expected to list 5 cams, with North Shore Beach from Nazare first.
        val list = openList(cams, R.id.beach_card).get()
        val rv = list.findViewById<RecyclerView>(R.id.cams_list_rv)
        assertEquals(5, rv.adapter!!.itemCount)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("North Shore Beach", "Portugal, Nazare"), listOf(text(row, R.id.cam_name), text(row, R.id.cam_country)))

        // Non-default values are seeded here. The assertion after the click can then show that
        // play resets position, window and playWhenReady to 0, 0 and true.
        Lem_MyConstants.playbackPosition = 42L; Lem_MyConstants.currentWindow = 3; Lem_MyConstants.playWhenReady = false
        row.findViewById<View>(R.id.play).performClick()
        assertEquals(Triple(0L, 0, true), Triple(Lem_MyConstants.playbackPosition, Lem_MyConstants.currentWindow, Lem_MyConstants.playWhenReady))
        val controller = TestSupport.next(list, Lem_Play_Cam::class.java)
        val player = controller.get()
        assertEquals("North Shore Beach", text(player.window.decorView, R.id.cam_title))

        // The device is online; a phone hands the player that (sticky) connectivity state once it
        // has registered for it.
        val connectivity = TestSupport.app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        TestSupport.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestSupport.idle(100)
        // The player page reports through the library's JavaScript bridge, as the IFrame API does.
        val web = webViewIn(player.youTubePlayerView)!!
        // Robolectric's WebView shadow keeps the objects passed to addJavascriptInterface, so the
        // player library's bridge can be fetched by its registered name and driven by hand.
        val bridge = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        // Only after both ready signals is the cam's video expected to load from 0.0 seconds
        // through a javascript: URL.
        TestSupport.idleUntil { shadowOf(web).lastLoadedUrl != null }
        assertEquals("javascript:loadVideo('U8JZpDE0iGX', 0.0)", shadowOf(web).lastLoadedUrl)

        val ad = player.findViewById<View>(R.id.ad_layout)
        // The button toggles. The first click hides the ad and requests landscape, and the second
        // click brings the ad back.
        player.findViewById<View>(R.id.fullscreen_button).performClick()
        assertEquals(View.GONE, ad.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)
        player.findViewById<View>(R.id.fullscreen_button).performClick()
        assertEquals(View.VISIBLE, ad.visibility)

        // A configuration change alone also drives the ad: landscape hides it and portrait shows
        // it again.
        controller.configurationChange(Configuration(player.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(View.GONE, ad.visibility)
        controller.configurationChange(Configuration(player.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertEquals(View.VISIBLE, ad.visibility)
        // With adStatus set, leaving full screen keeps the ad layout hidden.
        PowerPreference.getDefaultFile().putBoolean(player.getString(R.string.adStatus), true)
        repeat(2) { player.findViewById<View>(R.id.fullscreen_button).performClick() }
        assertEquals(View.GONE, ad.visibility)
        player.findViewById<View>(R.id.back_from_cam).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun aDoubleTappedCardListsEachCamOnceAndAFailedLoadEndsTheSpinner() {
        val cams = Robolectric.buildActivity(Lem_Live_Cams::class.java).setup().get()
        // Both clicks land before the looper runs, so two Lem_Cams_List starts are queued and
        // taken in that order.
        repeat(2) { cams.findViewById<View>(R.id.beach_card).performClick() }
        val lists = (1..2).map { TestSupport.next(cams, Lem_Cams_List::class.java).get() }
        val rv = lists[1].findViewById<RecyclerView>(R.id.cams_list_rv)
        // Long enough for both loads to have filled their lists.
        TestSupport.idleUntil(2000) { (rv.adapter?.itemCount ?: 0) > 5 }
        // The wait above is expected to run out. It would only end early if the second list gained
        // rows from the first load, and the count must stay at 5.
        assertEquals(5, rv.adapter!!.itemCount)

        // A category file that can't be read.
        Lem_Cams_List.LoadCams(lists[1], lists[1], 5).execute()
        TestSupport.idleUntil { TestSupport.lastToast() == "Failed to load Live Cams" }
        assertFalse(Lem_Cams_List.dialog.isShowing)
    }

    @Test
    fun everyCategoryCardAndViewAllOpenItsOwnListOnce() {
        val cams = Robolectric.buildActivity(Lem_Live_Cams::class.java).setup().get()
        // Each entry pairs a card, its view-all link, the title the list shows and the name of its
        // first cam.
        val expected = listOf(
            Triple(R.id.beach_card, R.id.view_all_beach, "Beach Live Cams" to "North Shore Beach"),
            Triple(R.id.highway_card, R.id.view_all_highway, "Highway Live Cams" to "Ring Road East"),
            Triple(R.id.street_card, R.id.view_all_street, "Street Live Cams" to "Old Town Square"),
            Triple(R.id.zoo_card, R.id.view_all_zoo, "Zoo Live Cams" to "Penguin Pool"))
        // Expected row counts, in the same order as the entries above.
        val sizes = listOf(5, 4, 5, 4)
        // Index i is sent as category i + 1, so beach is 1 and zoo is 4, and the card and its
        // view-all link must both send it.
        expected.forEachIndexed { i, (card, viewAll, shown) ->
            for (clicked in listOf(card, viewAll)) {
                val list = openList(cams, clicked)
                assertEquals(i + 1, list.intent.getIntExtra("category", 0))
                val rv = list.get().findViewById<RecyclerView>(R.id.cams_list_rv)
                assertEquals(shown.first, text(list.get().window.decorView, R.id.cams_title))
                assertEquals(sizes[i], rv.adapter!!.itemCount)
                assertEquals(shown.second, text(rv.findViewHolderForAdapterPosition(0)!!.itemView, R.id.cam_name))
                // Leaving the list before the next one opens, as the user does with back.
                list.pause().stop().destroy()
            }
        }
    }
}
