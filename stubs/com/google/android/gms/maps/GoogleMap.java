// Stand-in for Google Play services' GoogleMap: nothing is drawn; it keeps the markers added and the camera's target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> marcadores = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng objetivoCamara;

    GoogleMap() { }

    public Marker addMarker(MarkerOptions opciones) {
        Marker marcador = new Marker(opciones);
        marcadores.add(marcador);
        return marcador;
    }

    public void moveCamera(CameraUpdate update) { objetivoCamara = update.objetivo; }

    public void animateCamera(CameraUpdate update) { objetivoCamara = update.objetivo; }

    public boolean setMapStyle(MapStyleOptions style) { return true; }

    public UiSettings getUiSettings() { return uiSettings; }

    // Sin mapa dibujado no se arrastra ningún marcador ni se pinta la ubicación propia.
    public void setOnMarkerDragListener(OnMarkerDragListener listener) { }

    public void setMyLocationEnabled(boolean enabled) { }

    public List<Marker> getMarcadores() { return marcadores; }

    public LatLng getObjetivoCamara() { return objetivoCamara; }
}
