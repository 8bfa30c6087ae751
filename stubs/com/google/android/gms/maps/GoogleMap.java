// Stand-in for the Google Maps SDK's GoogleMap: no renderer. It keeps the map type, traffic flag,
// controls, camera, markers and style; its MapView shows the map type as a colour. Camera moves
// are told to the camera change listener later on the main looper.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition camera =
            new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private OnCameraChangeListener cameraChangeListener;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private String styleJson;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.showMapType(type);
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Moves the camera at once, zoom kept between 2 and 21; the listener hears of it later. */
    public void animateCamera(CameraUpdate update) {
        CameraPosition to = update.applyTo(camera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom));
        CameraPosition moved = new CameraPosition.Builder().target(to.target).zoom(zoom).build();
        camera = moved;
        mainHandler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(moved);
            }
        });
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /** The markers on the map, oldest first (a read-out of this stand-in). */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void clear() {
        markers.clear();
    }

    /** Takes the style if its JSON is an array of rules, each with "stylers"; null resets it. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            styleJson = null;
            return true;
        }
        try {
            JsonElement root = JsonParser.parseString(style.getJson());
            if (!root.isJsonArray()) {
                return false;
            }
            for (JsonElement rule : root.getAsJsonArray()) {
                if (!rule.isJsonObject() || !rule.getAsJsonObject().has("stylers")
                        || !rule.getAsJsonObject().get("stylers").isJsonArray()) {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            return false;
        }
        styleJson = style.getJson();
        return true;
    }

    /** The style JSON in effect, or null (a read-out of this stand-in). */
    public String getMapStyle() {
        return styleJson;
    }

    /** Hands over a bitmap of the map's view, later on the main looper. */
    public void snapshot(SnapshotReadyCallback callback) {
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                    Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            callback.onSnapshotReady(bitmap);
        });
    }
}
