/*
 * Keeps at most one loaded interstitial ad in a process-wide object and shows it on request.
 * loadAd stores the ad when loading succeeds and clears it when loading fails. showAd either opens
 * a loading dialog whose dismissal shows the stored ad, or reports back at once when nothing is
 * loaded. The full-screen callback clears the stored ad once it shows or fails and requests
 * another, so each loaded ad is shown at most once.
 */
package com.example.liveearthmaps.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.example.liveearthmaps.interfaces.LoadingAdDialogDismiss
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.RemoteKeys
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.preference.PowerPreference

object InterstitialAds {
    /**
     * Only ever changes from true to false, so the fallback reload in showAd runs at most once per
     * process.
     */
    private var adsFirstTime = true
    var admobInter: InterstitialAd? = null

    fun loadAd(
        context: Context,
        admobKey: String
    ) {
        // The result arrives later through the callback, and admobInter keeps its previous value
        // until then.
        InterstitialAd.load(
            context, admobKey, AdRequest.Builder().build(),

            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {

                    Log.e(
                        "interstitial_admob",
                        adError.message + adError.code
                    )


                    admobInter = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {

                    Log.e("interstitial_admob", "Ad was loaded.")
                    admobInter = interstitialAd
                }
            })
    }

    fun showAd(
        activity: Activity,
        context: Context,
        adValue: String,
        interstitialAdsCallBack: InterstitialCallBack
    ) {

        if (admobInter != null) {
            // The ad is shown from the loading dialog's dismiss callback, not directly here.
            Lem_MainUtil.loadingAdDialog(activity, context, object : LoadingAdDialogDismiss {
                override fun onDismiss() {
                    admobInter?.show(activity)
                }
            })

        } else {

            Log.e(
                "admob_interstitial_show",
                "The interstitial ad wasn't ready yet."
            )
            // With no ad, the caller continues at once. A reload is tried only for admob, and only
            // once while this object lives.
            interstitialAdsCallBack.onResult()
            if (adValue == RemoteKeys.admob && adsFirstTime) {
                adsFirstTime = false
                loadAd(
                    context, PowerPreference.getDefaultFile()
                        .getString(RemoteKeys.admob_interstitial_inner_bid_id)!!
                )

            }

        }





        // Attached to whichever ad is held at this moment. With none held, nothing is set, and
        // onResult has already run above.
        admobInter?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                // For an ad that did show, this is the only place onResult is called, so the
                // caller waits until the user closes the ad.
                override fun onAdDismissedFullScreenContent() {


                    Log.e(
                        "admob_interstitial_show",
                        "Ad was dismissed."
                    )
                    interstitialAdsCallBack.onResult()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError?) {


                    Log.e(
                        "admob_interstitial_show",
                        "Ad failed to show." + adError?.message + adError?.code
                    )
                    // An ad that failed to show is not shown again; the next one is requested.
                    admobInter = null
                    loadAd(
                        context,
                        PowerPreference.getDefaultFile()
                            .getString(RemoteKeys.admob_interstitial_inner_bid_id)!!
                    )
                    interstitialAdsCallBack.onResult()
                }

                override fun onAdShowedFullScreenContent() {

                    Log.e(
                        "admob_interstitial_show",
                        "Ad showed fullscreen content."
                    )
                    // Clearing the field once the ad is on screen keeps a later showAd from
                    // showing it again. The next ad is requested while this one is still
                    // displayed.
                    admobInter = null
                    loadAd(
                        context,
                        PowerPreference.getDefaultFile()
                            .getString(RemoteKeys.admob_interstitial_inner_bid_id)!!
                    )
                }
            }


    }

    interface InterstitialCallBack {
        fun onResult()
    }
}
