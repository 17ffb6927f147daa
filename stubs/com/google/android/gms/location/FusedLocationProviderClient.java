// Stand-in for Google Play services' FusedLocationProviderClient: hands on the device's last known location, as
// Android's LocationManager knows it (GPS first, else any provider), once, as a LocationResult on the given looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final Context contexto;

    FusedLocationProviderClient(Context contexto) { this.contexto = contexto; }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
        Location ultima = null;
        for (String proveedor : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(proveedor);
            if (l != null && (ultima == null || LocationManager.GPS_PROVIDER.equals(proveedor))) ultima = l;
        }
        // Without a last location nothing is delivered, while the real client waits for one.
        if (ultima == null) return;
        LocationResult resultado = new LocationResult(Collections.singletonList(ultima));
        new Handler(looper).post(() -> callback.onLocationResult(resultado));
    }

    // La ubicación se entrega una sola vez, así que no quedan actualizaciones que quitar.
    public void removeLocationUpdates(LocationCallback callback) { }
}
