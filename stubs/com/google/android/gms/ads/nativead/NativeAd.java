// Stand-in for the Mobile Ads SDK's NativeAd: a plain test ad, fixed text with a solid-colour
// icon and media. Its impression is reported once a NativeAdView shows it.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final AdListener listener;
    private final Image icon = new Image(new ColorDrawable(0xFF1E88E5));
    private final MediaContent mediaContent = new MediaContent(new ColorDrawable(0xFFB0BEC5));

    /**
     * Built directly around the loader's AdListener here, whereas the SDK's NativeAd is abstract
     * and only handed out by a load.
     */
    public NativeAd(AdListener listener) {
        this.listener = listener;
    }

    public String getHeadline() {
        return "Test Ad";
    }

    public String getBody() {
        return "This is a test ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    void reportImpression() {
        new Handler(Looper.getMainLooper()).post(listener::onAdImpression);
    }
}
