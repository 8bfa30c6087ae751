// Stand-in for the Google Maps SDK's MapView: a plain view with no renderer. It shows one solid
// colour per map type and hands out its GoogleMap later on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                map = new GoogleMap(this);
            }
            callback.onMapReady(map);
        });
    }

    void showMapType(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_SATELLITE:
                setBackgroundColor(0xFF2F4F3A);
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                setBackgroundColor(0xFFD9C9A3);
                break;
            default:
                setBackgroundColor(0xFFE8E6E1);
        }
    }

    // Lifecycle calls the SDK needs for its renderer; with none, they have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
