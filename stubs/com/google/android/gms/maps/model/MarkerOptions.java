// Stand-in for Google Play services' MarkerOptions: the position and title of a marker to add
// (snippet, icon and draggable are accepted; nothing is drawn).
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng posicion;
    String titulo;

    /**
     * Keeps a null position, where MarkerOptions throws.
     */
    public MarkerOptions position(LatLng latLng) { posicion = latLng; return this; }

    public MarkerOptions title(String title) { titulo = title; return this; }

    public MarkerOptions snippet(String snippet) { return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { return this; }

    public MarkerOptions draggable(boolean draggable) { return this; }
}
