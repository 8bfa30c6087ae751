/*
 * Runs the splash screen: it fetches Firebase Remote Config, stores ad unit ids and placement
 * flags, preloads an interstitial and a native ad, and then, after a delay, swaps the loading
 * layout for a pulsing ready button. Control runs from onCreate into setUpRemoteConfig, whose
 * completion listener fills the RemoteKeys values, calls loadAds (which calls loadNativeAd), and
 * starts the timer only when a connection check passes. Tapping the ready button opens
 * MainActivity or PrivacyActivity depending on a stored first-open flag, sometimes behind an
 * interstitial. The handler and runnable fields are shared between startTimer and onDestroy so
 * that a pending reveal can be cancelled.
 */
package com.example.liveearthmaps.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.liveearthmaps.R
import com.example.liveearthmaps.ads.InterstitialAds
import com.example.liveearthmaps.ads.NativeAds
import com.example.liveearthmaps.utils.Lem_All_Dialogs
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.RemoteKeys.admob
import com.example.liveearthmaps.utils.RemoteKeys.admob_interstitial_inner_bid_id
import com.example.liveearthmaps.utils.RemoteKeys.admob_interstitial_loading_bid_id
import com.example.liveearthmaps.utils.RemoteKeys.admob_native_inner_bid_id
import com.example.liveearthmaps.utils.RemoteKeys.admob_native_loading_bid_id
import com.example.liveearthmaps.utils.RemoteKeys.compass_front_inter_bid
import com.example.liveearthmaps.utils.RemoteKeys.dashboard_native_bid
import com.example.liveearthmaps.utils.RemoteKeys.live_earth_cam_front_inter_bid
import com.example.liveearthmaps.utils.RemoteKeys.live_earth_map_front_inter_bid
import com.example.liveearthmaps.utils.RemoteKeys.route_finder_front_inter_bid
import com.example.liveearthmaps.utils.RemoteKeys.saved_location_front_inter_bid
import com.example.liveearthmaps.utils.RemoteKeys.share_location_front_inter_bid
import com.example.liveearthmaps.utils.RemoteKeys.splash_inter_bid
import com.example.liveearthmaps.utils.RemoteKeys.splash_loading
import com.example.liveearthmaps.utils.RemoteKeys.splash_native_ad_layout_size
import com.example.liveearthmaps.utils.RemoteKeys.splash_native_bid
import com.example.liveearthmaps.utils.RemoteKeys.voice_navigation_front_inter_bid
import com.example.liveearthmaps.utils.RemoteKeys.weather_update_front_inter_bid
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.gpsnavigation.customnotification.services.FcmFireBaseID
import com.preference.PowerPreference

 class NewSplash : AppCompatActivity() {
     /**
      * Assigned in setUpRemoteConfig and read only inside its completion listener.
      */
     var remoteConfig: FirebaseRemoteConfig? = null
     lateinit var zoomIn: Animation
     lateinit var zoomOut: Animation
     /**
      * handler and runnable stay null unless startTimer runs, which happens only when the
      * connection check passes, so onDestroy's safe calls must allow for null.
      */
     var handler: Handler? = null
     var runnable: Runnable? = null
     /**
      * Assigned in initVars; the !! uses in the animation listeners, the click listener and the
      * timer runnable depend on initVars having run first.
      */
     var loadingLayout: LinearLayout? = null
     var btnReady: TextView? = null

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_new_splash)
         setUpRemoteConfig()
         MobileAds.initialize(this)
         // Read once here and captured by the click listener, so a later change to the preference
         // is not seen by this screen; the default true means a missing key sends the user to
         // PrivacyActivity.
         val firstTimeAppOpenStatus =
             PowerPreference.getDefaultFile().getBoolean("is_first_time_open", true)
         // Both animations must be loaded before their listeners are attached below and before the
         // timer runnable starts zoomIn, or the lateinit access throws.
         zoomIn = AnimationUtils.loadAnimation(this@NewSplash, R.anim.zoomin)
         zoomOut = AnimationUtils.loadAnimation(this@NewSplash, R.anim.zoomout)
         // initVars starts with the loading layout shown and the button hidden, so the click
         // listener below cannot fire until the timer reveals the button.
         initVars()
         // zoomIn and zoomOut hand over to each other so the ready button keeps pulsing
         zoomIn.setAnimationListener(object : Animation.AnimationListener {
             override fun onAnimationStart(animation: Animation?) {}
             override fun onAnimationEnd(animation: Animation?) {
                 btnReady!!.clearAnimation()
                 btnReady!!.startAnimation(zoomOut)
             }

             override fun onAnimationRepeat(animation: Animation?) {}

         })
         zoomOut.setAnimationListener(object : Animation.AnimationListener {
             override fun onAnimationStart(animation: Animation?) {}
             override fun onAnimationEnd(animation: Animation?) {
                 btnReady!!.clearAnimation()
                 btnReady!!.startAnimation(zoomIn)
             }

             override fun onAnimationRepeat(animation: Animation?) {}

         })
         // Neither path finishes this activity after startActivity, so this splash screen stays on
         // the back stack beneath the next screen.
         btnReady!!.setOnClickListener {
             // An interstitial is shown only when splash_inter_bid equals admob. In that case
             // navigation waits for onResult, and otherwise it happens at once.
             if (splash_inter_bid == admob) {
                 InterstitialAds.showAd(
                     this@NewSplash,
                     this,
                     splash_inter_bid,
                     object : InterstitialAds.InterstitialCallBack {
                         // Here navigation runs only from this callback, with the same first-open
                         // choice as the direct path below.
                         override fun onResult() {
                             if (!firstTimeAppOpenStatus) {
                                 startActivity(Intent(this@NewSplash, MainActivity::class.java))
                             } else {
                                 startActivity(Intent(this@NewSplash, PrivacyActivity::class.java))
                             }
                         }
                     })
             } else {
                 if (!firstTimeAppOpenStatus) {
                     startActivity(Intent(this@NewSplash, MainActivity::class.java))
                 } else {
                     startActivity(Intent(this@NewSplash, PrivacyActivity::class.java))
                 }
             }

         }

     }

     /**
      * Looks up the two views that the timer and the listeners switch between, and sets the
      * loading state.
      */
     private fun initVars() {
         loadingLayout = findViewById(R.id.loading_layout)
         btnReady = findViewById(R.id.ready)
         loadingLayout!!.visibility = View.VISIBLE
         btnReady!!.visibility = View.GONE
     }

     /**
      * timer is a delay in milliseconds; for example a splash_loading of 3000 shows the ready
      * button about three seconds after the fetch completes.
      */
     private fun startTimer(timer: Long) {
         // The no-argument Handler binds to the Looper of the thread that calls startTimer, and
         // the runnable touches views, so that thread must be the main thread.
         handler = Handler()
         runnable = Runnable {
             loadingLayout!!.visibility = View.GONE
             btnReady!!.visibility = View.VISIBLE
             // This starts the zoomIn/zoomOut loop, which keeps alternating until the view's
             // animation is cleared.
             btnReady!!.startAnimation(zoomIn)
         }
         handler!!.postDelayed(runnable!!, timer)
     }

     override fun onDestroy() {
         super.onDestroy()
         // Drops a reveal that is still pending so the runnable cannot touch this activity's views
         // after it is destroyed.
         runnable?.let { handler?.removeCallbacks(it) }
     }

     private fun setUpRemoteConfig() {
         remoteConfig = FirebaseRemoteConfig.getInstance()
         val configSettings = FirebaseRemoteConfigSettings.Builder()
             .setMinimumFetchIntervalInSeconds(1)
             .build()
         remoteConfig?.setConfigSettingsAsync(configSettings)
         // These defaults are what getString returns for keys that have not been fetched.
         remoteConfig?.setDefaultsAsync(R.xml.remoteapp)
         // The listener runs once the task completes, whether it succeeded or failed; both
         // branches then reach the connection check at the end.
         remoteConfig?.fetchAndActivate()?.addOnCompleteListener {
             if (it.isSuccessful) {
                 remoteConfig?.activate()
                 FirebaseRemoteConfig.getInstance().activate()
                 remoteConfig?.activate()
                 // Only the four ad unit ids are saved to PowerPreference, where loadAds and
                 // loadNativeAd read them back; the placement flags below are kept only in the
                 // RemoteKeys values.
                 PowerPreference.getDefaultFile().putString(
                     admob_interstitial_loading_bid_id,
                     remoteConfig?.getString("admob_interstitial_loading_bid_id")
                 )
                 PowerPreference.getDefaultFile().putString(
                     admob_interstitial_inner_bid_id,
                     remoteConfig?.getString("admob_interstitial_inner_bid_id")
                 )
                 PowerPreference.getDefaultFile().putString(
                        admob_native_inner_bid_id,
                        remoteConfig?.getString("admob_native_inner_bid_id")
                    )
                 PowerPreference.getDefaultFile().putString(
                        admob_native_loading_bid_id,
                        remoteConfig?.getString("admob_native_loading_bid_id")
                    )
                     // toString on a null result gives the text "null", and trim strips whitespace
                     // so the == comparisons with admob in the click listener and loadAds match
                     // exactly.
                     splash_inter_bid = remoteConfig?.getString("splash_inter_bid")
                    .toString().trim()
                 live_earth_cam_front_inter_bid =
                     remoteConfig?.getString("live_earth_cam_front_inter_bid")
                         .toString().trim()
                 live_earth_map_front_inter_bid =
                     remoteConfig?.getString("live_earth_map_front_inter_bid")
                         .toString().trim()
                 route_finder_front_inter_bid =
                     remoteConfig?.getString("route_finder_front_inter_bid").toString().trim()
                 voice_navigation_front_inter_bid = remoteConfig?.getString("voice_navigation_front_inter_bid")
                    .toString().trim()
                    saved_location_front_inter_bid = remoteConfig?.getString("saved_location_front_inter_bid")
                    .toString().trim()
                    share_location_front_inter_bid = remoteConfig?.getString("share_location_front_inter_bid")
                    .toString().trim()
                    compass_front_inter_bid = remoteConfig?.getString("compass_front_inter_bid")
                    .toString().trim()
                    weather_update_front_inter_bid = remoteConfig?.getString("weather_update_front_inter_bid")
                    .toString().trim()
                    splash_native_bid = remoteConfig?.getString("splash_native_bid")
                    .toString().trim()
                    dashboard_native_bid = remoteConfig?.getString("dashboard_native_bid")
                    .toString().trim()
                    // Selects which frame loadNativeAd fills: small, medium, or any other value
                    // for the default frame.
                    splash_native_ad_layout_size = remoteConfig?.getString("splash_native_ad_layout_size")
                    .toString().trim()

                // Called after every flag is assigned, so loadAds sees the fetched
                // splash_inter_bid and splash_native_bid.
                loadAds()

            } else {
                // On failure only the four ids are reset from string resources; the placement
                // flags keep whatever values RemoteKeys already held.
                PowerPreference.getDefaultFile().putString(
                    admob_interstitial_loading_bid_id,
                    getString(R.string.admob_interstitial_loading_bid_id).trim()
                )
                PowerPreference.getDefaultFile().putString(
                    admob_interstitial_inner_bid_id,
                    getString(R.string.admob_interstitial_inner_bid_id).trim()
                )
                PowerPreference.getDefaultFile().putString(
                    admob_native_inner_bid_id,
                    getString(R.string.admob_native_inner_bid_id).trim()
                )
                PowerPreference.getDefaultFile().putString(
                    admob_native_loading_bid_id,
                    getString(R.string.admob_native_loading_bid_id).trim()
                )
                loadAds()

            }
            // Without a connection the timer never starts, so the loading layout stays up and the
            // ready button never appears; only the dialog is shown.
            if (Lem_MainUtil.checkInternetConnection(this)) {
                FcmFireBaseID.subscribeToTopic()
                startTimer(splash_loading.toLong())
            } else {
                Lem_All_Dialogs.showInternetNotAvailableDialog(this, this)
            }
        }
    }

    private fun loadAds() {
         // The same flag selects the ad unit key: the loading id when it equals admob, and the
         // inner id for any other value.
         if (splash_inter_bid == admob) {
             InterstitialAds.loadAd(
                 this@NewSplash,
                 PowerPreference.getDefaultFile().getString(admob_interstitial_loading_bid_id)
             )
         } else {
             InterstitialAds.loadAd(
                 this@NewSplash,
                 PowerPreference.getDefaultFile().getString(admob_interstitial_inner_bid_id)
             )
         }
         // Native loading always follows the interstitial request, whichever unit key was picked.
         loadNativeAd()
    }

    private fun loadNativeAd() {
        // The match is exact and case-sensitive: "small" picks the small frame, while "Small" or
        // "large" falls through to the default frame.
        val view = when (splash_native_ad_layout_size) {
            "small" -> findViewById<FrameLayout>(R.id.admob_ad_frame_splash_small)
            "medium" -> findViewById<FrameLayout>(R.id.admob_ad_frame_splash_medium)
            else -> {
                findViewById<FrameLayout>(R.id.admob_ad_frame_splash)
            }
        }
        // This check uses contains while the interstitial checks use ==, so any splash_native_bid
        // that includes the admob text enables the native ad.
        if (splash_native_bid.contains(admob)){
            // The shimmer stands in for the ad while it loads; each of the outcome paths below
            // hides it again.
            findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_splash).visibility = View.VISIBLE
            NativeAds.loadAd(
                this@NewSplash,
                splash_native_bid,
                view,
                PowerPreference.getDefaultFile().getString(
                    admob_native_inner_bid_id,
                    getString(R.string.admob_interstitial_inner_bid_id)
                ),
                object : NativeAds.NativeCallBack {
                    // On success the shimmer makes way for the selected frame.
                    override fun onNativeLoaded() {
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_splash).visibility =
                            View.GONE
                        view.visibility = View.VISIBLE
                    }

                    // On failure both the shimmer and the frame are hidden, so no empty ad space
                    // is left on the screen.
                    override fun onNativeFailed() {
                        findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_splash).visibility =
                            View.GONE
                        view.visibility = View.GONE
                    }
                })
        }else{
            // With native ads off, the shimmer and frame are hidden just as on failure.
            findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_splash).visibility =
                View.GONE
            view.visibility = View.GONE
        }
          
        
    }
}
