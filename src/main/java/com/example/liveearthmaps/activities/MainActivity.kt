/*
 * Hosts the home screen: feature cards and a navigation drawer whose taps open other screens,
 * sharing, rating and privacy dialogs. onCreate wires every listener and prebuilds the exit
 * dialog. onResume re-enables the cards and reloads the dashboard native ad each time the screen
 * returns. Feature taps go through the two-argument startActivity, which may show an interstitial
 * and then launches the target screen only from the ad callback. Share and rate taps disable the
 * cards, which come back through onResume or the rating dialog's dismiss listener.
 */
package com.example.liveearthmaps.activities

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout

import com.example.liveearthmaps.R
import com.example.liveearthmaps.ads.InterstitialAds
import com.example.liveearthmaps.ads.NativeAds
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.Lem_MyApplication
import com.example.liveearthmaps.utils.RemoteKeys
import com.facebook.shimmer.ShimmerFrameLayout
import com.preference.PowerPreference

class MainActivity : AppCompatActivity() {
    /**
     * Built once in onCreate by loadExitDialog and reused for every back press; nothing here sets
     * it back to null, so the finishAffinity branch of showBackPressedDialog only covers calls
     * made before loadExitDialog has run.
     */
    var exitDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_main)
        setListeners()
        // Building the dialog up front means its listeners and layout are ready when back is
        // pressed, and the same instance serves every press.
        loadExitDialog()
    }

    /**
     * Only the exact key admob routes through the interstitial; any other key opens the screen at
     * once.
     */
    fun startActivity(intent: Intent, remoteKey: String) {
        if (remoteKey == RemoteKeys.admob) {
            // The intent is launched only from onResult, so the screen opens only once the ad
            // helper calls back; the qualifier makes the call inside the callback object reach the
            // activity's one-argument startActivity.
            InterstitialAds.showAd(this, this, remoteKey, object : InterstitialAds.InterstitialCallBack {
                override fun onResult() {
                    this@MainActivity.startActivity(intent)
                }
            })
        } else {
            startActivity(intent)
        }
    }

    private fun setListeners() {
        // The drawer is looked up again on every tap instead of being cached; closeDrawer and
        // onBackPressed repeat the same lookup.
        findViewById<ImageButton>(R.id.menu).setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            } else {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            }
        }
        // Each feature entry pairs its target screen with its own remote key; whether an
        // interstitial comes first depends only on whether that key equals admob in startActivity.
        findViewById<TextView>(R.id.live_earth_click).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    Lem_Live_Earth_Map::class.java,
                ), RemoteKeys.live_earth_map_front_inter_bid
            )
        }
        findViewById<TextView>(R.id.live_cams_click).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    Lem_Live_Cams::class.java,
                ), RemoteKeys.live_earth_cam_front_inter_bid
            )
        }
        findViewById<TextView>(R.id.voice_nav_click).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    Lem_Voice_GPS_Navigation::class.java,
                ), RemoteKeys.voice_navigation_front_inter_bid
            )
        }
        findViewById<TextView>(R.id.route_finder_click).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    Lem_Route_finder::class.java,
                ), RemoteKeys.route_finder_front_inter_bid
            )
        }
        findViewById<CardView>(R.id.saved_locations).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    Lem_My_Saved_Locations::class.java,
                ), RemoteKeys.saved_location_front_inter_bid
            )
        }
        findViewById<CardView>(R.id.share_location).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    Lem_Share_Location::class.java,
                ), RemoteKeys.share_location_front_inter_bid
            )
        }
        findViewById<CardView>(R.id.compass).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    Lem_Compass_Activity::class.java,
                ), RemoteKeys.compass_front_inter_bid
            )
        }
        findViewById<CardView>(R.id.weather).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    Lem_Weather::class.java,
                ), RemoteKeys.weather_update_front_inter_bid
            )
        }
        // Share and rate disable the feature cards so further taps are ignored while the share
        // target or rating dialog is up; share relies on onResume to re-enable them, rate relies
        // on the rating dialog's dismiss listener.
        findViewById<CardView>(R.id.share_app).setOnClickListener {
            shareApp()
            disableClicks()
        }
        findViewById<CardView>(R.id.rate_app).setOnClickListener {
            showRatingDialog()
            disableClicks()
        }
        // Drawer items close the drawer after acting and, unlike their card counterparts, do not
        // call disableClicks.
        findViewById<TextView>(R.id.nav_rate_us).setOnClickListener {
            showRatingDialog()
            closeDrawer()
        }
        // nav_favour does nothing beyond closing the drawer.
        findViewById<TextView>(R.id.nav_favour).setOnClickListener { closeDrawer() }
        findViewById<TextView>(R.id.nav_more_apps).setOnClickListener {
            moreApps()
            closeDrawer()
        }
        findViewById<TextView>(R.id.nav_share_app).setOnClickListener {
            shareApp()
            closeDrawer()
        }
        findViewById<TextView>(R.id.nav_privacy).setOnClickListener {
            showPrivacy()
            closeDrawer()
        }
    }

    /**
     * Sets isEnabled to false on ten cards; enableClicks mirrors it exactly, and the two must list
     * the same views for every card to come back.
     */
    private fun disableClicks() {
        findViewById<CardView>(R.id.live_earth).isEnabled = false
        findViewById<CardView>(R.id.live_cams).isEnabled = false
        findViewById<CardView>(R.id.voice_nav).isEnabled = false
        findViewById<CardView>(R.id.route_finder).isEnabled = false
        findViewById<CardView>(R.id.saved_locations).isEnabled = false
        findViewById<CardView>(R.id.share_location).isEnabled = false
        findViewById<CardView>(R.id.compass).isEnabled = false
        findViewById<CardView>(R.id.weather).isEnabled = false
        findViewById<CardView>(R.id.share_app).isEnabled = false
        findViewById<CardView>(R.id.rate_app).isEnabled = false
    }

    private fun enableClicks() {
        findViewById<CardView>(R.id.live_earth).isEnabled = true
        findViewById<CardView>(R.id.live_cams).isEnabled = true
        findViewById<CardView>(R.id.voice_nav).isEnabled = true
        findViewById<CardView>(R.id.route_finder).isEnabled = true
        findViewById<CardView>(R.id.saved_locations).isEnabled = true
        findViewById<CardView>(R.id.share_location).isEnabled = true
        findViewById<CardView>(R.id.compass).isEnabled = true
        findViewById<CardView>(R.id.weather).isEnabled = true
        findViewById<CardView>(R.id.share_app).isEnabled = true
        findViewById<CardView>(R.id.rate_app).isEnabled = true
    }

    /**
     * Builds a fresh privacy dialog on each call and keeps no reference, so every tap creates a
     * new dialog.
     */
    private fun showPrivacy() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.lem_privacy_dialog_full)
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // The transparent window background lets the layout's own shape show, with the width
        // filling the screen and the height wrapping the content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<ImageButton>(R.id.back_privacy).setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        dialog.show()
    }

    fun showBackPressedDialog() {
        if (exitDialog != null) {
            exitDialog!!.show()
        } else {
            // Reached only if exitDialog was never built; it closes this activity and those below
            // it in the task that share its affinity, with no prompt.
            finishAffinity()
        }
    }

    private fun loadExitDialog() {
        exitDialog = Dialog(this)
        exitDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        exitDialog!!.setContentView(R.layout.lem_exit_dialog)
        exitDialog!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        exitDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val yesBtn = exitDialog!!.findViewById<Button>(R.id.yes_option)
        val noBtn = exitDialog!!.findViewById<Button>(R.id.no_option)
        val rate = exitDialog!!.findViewById<RatingBar>(R.id.rate_us)
        // Ratings above 3, such as 3.5 or 4.0, send the user to the store and close the dialog. A
        // rating of 3.0 or less only shows a thank-you message and leaves the exit dialog open, so
        // yes or no can still be chosen.
        rate.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar: RatingBar?, rating: Float, fromUser: Boolean ->
                if (rating > 3.0f) {
                    rateApp()
                    exitDialog!!.dismiss()
                } else {
                    Lem_MainUtil.showMessage(
                        Lem_MyApplication.applicationContext(),
                        "Thank you for your feedback."
                    )
                }
            }

        // Yes dismisses the dialog window before finishAffinity closes the activities.
        yesBtn.setOnClickListener {
            exitDialog!!.dismiss()
            finishAffinity()
        }
        noBtn.setOnClickListener { exitDialog!!.dismiss() }
        exitDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // After the size is reapplied, the dialog window is centred on screen.
        exitDialog!!.window!!.setGravity(Gravity.CENTER)
    }

    /**
     * Unlike the exit dialog, this one is rebuilt on each call, and both rating branches close it.
     */
    private fun showRatingDialog() {
        val ratingDialog = Dialog(this)
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The window size is set before setContentView here and fills the screen in both
        // directions, whereas the other dialogs wrap their height.
        ratingDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        ratingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ratingDialog.setContentView(R.layout.lem_rate_dialog)
        val ratingBar = ratingDialog.findViewById<RatingBar>(R.id.rate_view)
        ratingBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar1: RatingBar?, rating: Float, fromUser: Boolean ->
                if (rating > 3.0f) {
                    rateApp()
                    ratingDialog.dismiss()
                } else {
                    Lem_MainUtil.showMessage(
                        Lem_MyApplication.applicationContext(),
                        "Thank you for you feedback."
                    )
                    if (ratingDialog.isShowing) {
                        ratingDialog.dismiss()
                    }
                }
            }
        // Every dismissal, from either rating branch or from cancelling, runs enableClicks and
        // undoes the disableClicks call made by the rate_app card.
        ratingDialog.setOnDismissListener { dialog: DialogInterface? -> enableClicks() }
        ratingDialog.show()
    }

    /**
     * Closes only when the drawer is open, so drawer items can call it without checking its state.
     */
    private fun closeDrawer() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        }
    }

    private fun rateApp() {
        // The market URI builds a store listing link from this app's package name.
        // ActivityNotFoundException covers devices where no app handles that scheme; both catches
        // only log, so a failure leaves the user on this screen.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this.packageName)
                )
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a web store page; as in rateApp, failures are logged and otherwise ignored.
     */
    private fun moreApps() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Placeholder+Dev")
                )
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun shareApp() {
        try {
            // Builds a plain-text share intent that carries a store link for this package; the
            // catch keeps a missing share handler from crashing the screen.
            val intent = Intent(Intent.ACTION_SEND)
            intent.action = Intent.ACTION_SEND
            // FLAG_ACTIVITY_NEW_TASK starts the receiving app in a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "Download this great app at: https://play.google.com/store/apps/details?id=" + this.packageName

            )
            intent.type = "text/plain"
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With the drawer open, the first back press only closes it, and a second press is needed to
     * reach the exit dialog.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        } else {
            showBackPressedDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enabling here restores the cards disabled by a share tap once the user returns from
        // the share target.
        enableClicks()
        // Reloads the native ad on every resume, not just the first.
        loadNativeAd()
    }

    fun loadNativeAd() {
        // Uses contains rather than equality, so any dashboard key whose text includes the admob
        // value takes the ad path, unlike the exact match in startActivity.
        if (RemoteKeys.dashboard_native_bid.contains(RemoteKeys.admob)) {
            // While the ad loads, the shimmer placeholder shows and the ad frame stays hidden; the
            // callbacks below swap them.
            findViewById<FrameLayout>(R.id.admob_ad_frame_dash).visibility = View.GONE
            findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_dash).visibility = View.VISIBLE
            NativeAds.loadAd(
                this,
                RemoteKeys.dashboard_native_bid,
                findViewById<FrameLayout>(R.id.admob_ad_frame_dash),
                PowerPreference.getDefaultFile().getString(
                    RemoteKeys.admob_native_inner_bid_id,
                    getString(R.string.admob_interstitial_inner_bid_id)
                ),
                object : NativeAds.NativeCallBack {
                    override fun onNativeLoaded() {
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_dash).visibility =
                            View.GONE
                        findViewById<FrameLayout>(R.id.admob_ad_frame_dash).visibility = View.VISIBLE
                    }

                    // On failure both views are hidden, so the dashboard shows no ad area at all.
                    override fun onNativeFailed() {
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_dash).visibility =
                            View.GONE
                        findViewById<FrameLayout>(R.id.admob_ad_frame_dash).visibility = View.GONE
                    }
                })
        } else {
            // Keys without the admob value hide both views and load nothing.
            findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_dash).visibility = View.GONE
            findViewById<FrameLayout>(R.id.admob_ad_frame_dash).visibility = View.GONE
        }
    }
}
