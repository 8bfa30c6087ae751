// Stand-in for the Google Maps SDK's CameraUpdateFactory: zoom steps and a move to a position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(from -> position);
    }

    private static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(from ->
                new CameraPosition.Builder().target(from.target).zoom(from.zoom + amount).build());
    }
}
