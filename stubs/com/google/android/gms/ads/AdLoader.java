// Stand-in for the Mobile Ads SDK's AdLoader: plain. A load answers later on the main looper: a
// non-blank ad unit id fills with a plain test NativeAd, handed to forNativeAd's listener before
// onAdLoaded; a blank one fails with an error.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.adUnitId == null || builder.adUnitId.trim().isEmpty()) {
                builder.adListener.onAdFailedToLoad(
                        new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Blank ad unit id"));
                return;
            }
            NativeAd ad = new NativeAd(builder.adListener);
            if (builder.nativeAdListener != null) {
                builder.nativeAdListener.onNativeAdLoaded(ad);
            }
            builder.adListener.onAdLoaded();
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
