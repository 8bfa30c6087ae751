// Stand-in for the Google Maps SDK's UiSettings: keeps the flags of the built-in controls.
package com.google.android.gms.maps;

/**
 * Flags are only stored here; the SDK shows or hides the matching buttons on the map.
 */
public final class UiSettings {
    private boolean zoomControls;
    private boolean myLocationButton = true;
    private boolean compass = true;
    private boolean mapToolbar = true;

    UiSettings() {
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
