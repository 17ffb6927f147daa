// Stand-in for Google Play services' BitmapDescriptor: a marker's icon (nothing is drawn).
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() { }
}
