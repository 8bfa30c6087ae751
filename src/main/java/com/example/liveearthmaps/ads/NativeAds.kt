/*
 * Loads a Google Mobile Ads native ad and renders it into a caller-supplied FrameLayout. loadAd
 * builds a one-shot AdLoader whose forNativeAd callback stores the ad both in the shared amNative
 * field and in a local that the listener captures. onAdLoaded then notifies the caller and passes
 * that ad to inflate. inflate picks a layout by remote key, replaces the container's children,
 * binds each asset view and registers the ad last. amNative is cleared on failure and on
 * impression, and a click starts a new load into the same container.
 */
package com.example.liveearthmaps.ads

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.liveearthmaps.R
import com.example.liveearthmaps.utils.RemoteKeys
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

object NativeAds {

    /**
     * Shared by every load: the most recently delivered ad, reset to null when any load fails or
     * records an impression.
     */
    var amNative: NativeAd? = null

    /**
     * onNativeLoaded fires before inflate runs, so the container still holds its previous content
     * when the callback executes.
     */
    interface NativeCallBack {
        fun onNativeFailed()
        fun onNativeLoaded()
    }

    /**
     * The same five arguments are reused unchanged for the reload that a click triggers, so the
     * new ad lands in the same container with the same layout choice.
     */
    fun loadAd(
        context: Context, remoteKey: String, view: FrameLayout,
        adUnitId: String, nativeAdsCallBack: NativeCallBack
    ) {
        // onAdLoaded inflates the ad that this load's forNativeAd stored before that callback
        // runs, so an overlapping load cannot swap it.
        var loaded: NativeAd? = null
        AdLoader.Builder(context, adUnitId)
            .forNativeAd { nativeAd ->
                amNative = nativeAd
                loaded = nativeAd
            }.withAdListener(
                object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // A failure clears amNative even if it still held an ad from an earlier,
                        // successful load.
                        amNative = null
                        nativeAdsCallBack.onNativeFailed()
                        Log.e("AM_NATIVE", "Failed: ${adError.code} | ${adError.message}")
                    }

                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        nativeAdsCallBack.onNativeLoaded()
                        Log.e("AM_NATIVE", "Loaded")
                        inflate(context, remoteKey, loaded!!, view)
                    }

                    override fun onAdClicked() {
                        super.onAdClicked()
                        // Request a fresh ad once the current one has been clicked
                        loadAd(context, remoteKey, view, adUnitId, nativeAdsCallBack)
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                        // Only the shared field is cleared; the captured local and the bound
                        // NativeAdView still reference the shown ad.
                        amNative = null
                    }
                }
            ).withNativeAdOptions(NativeAdOptions.Builder().build())
            .build().loadAd(AdRequest.Builder().build())
    }


    fun inflate(
        context: Context,
        remoteKey: String,
        nativeAd: NativeAd,
        amLayout: FrameLayout
    ) {
        var view: NativeAdView?

        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Both admobHctr and any unrecognised key get admob_native_layout; only admobLctr selects
        // admob_native_lctr.
        if (remoteKey == RemoteKeys.admobHctr) {
            view = inflater.inflate(
                R.layout.admob_native_layout,
                null
            ) as NativeAdView
        } else if (remoteKey == RemoteKeys.admobLctr) {
            view = inflater.inflate(
                R.layout.admob_native_lctr, null
            ) as NativeAdView
        } else {
            view = inflater.inflate(
                R.layout.admob_native_layout,
                null
            ) as NativeAdView
        }

        // Clearing first keeps at most one ad view in the container, so a click-triggered reload
        // replaces the old ad rather than stacking a second one.
        amLayout.removeAllViews()
        amLayout.addView(view)

        // Each chosen layout must contain all five ids; a missing one yields null into a non-null
        // type and throws here.
        val adMedia: MediaView = view.findViewById(R.id.ad_media)
        val adHeadline: View = view.findViewById(R.id.ad_headline)
        val adBody: View = view.findViewById(R.id.ad_body)
        val adCTA: View = view.findViewById(R.id.ad_call_to_action)
        val adIcon: View = view.findViewById(R.id.ad_app_icon)

        view.mediaView = adMedia
        view.headlineView = adHeadline
        view.bodyView = adBody
        view.callToActionView = adCTA
        view.iconView = adIcon

        (view.headlineView as TextView).text = nativeAd.headline
        view.mediaView!!.mediaContent = nativeAd.mediaContent

        // Body and call-to-action become INVISIBLE and keep their space, while a missing icon
        // below becomes GONE and collapses.
        if (nativeAd.body == null) {
            view.bodyView!!.visibility = View.INVISIBLE
        } else {
            view.bodyView!!.visibility = View.VISIBLE
            (view.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            view.callToActionView!!.visibility = View.INVISIBLE
        } else {
            view.callToActionView!!.visibility = View.VISIBLE
            (view.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            view.iconView!!.visibility = View.GONE
        } else {
            (view.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
            view.iconView!!.visibility = View.VISIBLE
        }

        // Called after every asset view is assigned, so the SDK tracks clicks and impressions on
        // the bound views.
        view.setNativeAd(nativeAd)
    }
}
