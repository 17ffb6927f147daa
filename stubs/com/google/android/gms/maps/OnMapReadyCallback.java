// Stand-in for Google Play services' OnMapReadyCallback: receives the GoogleMap once it exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
