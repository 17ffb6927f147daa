// Stand-in for Google Play services' CameraUpdate: the point the camera moves to (the zoom is not kept: nothing is drawn).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng objetivo;

    CameraUpdate(LatLng objetivo) { this.objetivo = objetivo; }
}
