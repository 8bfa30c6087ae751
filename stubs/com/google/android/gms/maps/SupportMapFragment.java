// Stand-in for the Google Maps SDK's SupportMapFragment: a fragment whose view is a plain MapView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapView mapView;
    // Callbacks asked for before the view exists wait for it.
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        mapView = new MapView(inflater.getContext());
        for (OnMapReadyCallback callback : pending) {
            mapView.getMapAsync(callback);
        }
        pending.clear();
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            pending.add(callback);
        }
    }
}
