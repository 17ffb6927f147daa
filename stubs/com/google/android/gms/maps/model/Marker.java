// Stand-in for Google Play services' Marker: a marker on the map, with its position and title.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng posicion;
    private String titulo;

    public Marker(MarkerOptions opciones) {
        posicion = opciones.posicion;
        titulo = opciones.titulo;
    }

    public LatLng getPosition() { return posicion; }

    /**
     * Accepts null, unlike Marker, which throws.
     */
    public void setPosition(LatLng latLng) { posicion = latLng; }

    public String getTitle() { return titulo; }

    public void setTitle(String title) { titulo = title; }
}
