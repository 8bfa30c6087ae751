// Stand-in for the Google Maps SDK's OnMapReadyCallback: told once a MapView's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
