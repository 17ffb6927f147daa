// Stand-in for Google Play services' LocationServices: the fused location (Google's services) is not rebuilt;
// the client it gives reads Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    // Sólo se pasa a GoogleApiClient.Builder.addApi.
    public static final Object API = new Object();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
