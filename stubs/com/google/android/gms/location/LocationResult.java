// Stand-in for Google Play services' LocationResult: the locations delivered, oldest first.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public class LocationResult {
    private final List<Location> ubicaciones;

    LocationResult(List<Location> ubicaciones) { this.ubicaciones = ubicaciones; }

    public List<Location> getLocations() { return ubicaciones; }

    public Location getLastLocation() { return ubicaciones.get(ubicaciones.size() - 1); }
}
