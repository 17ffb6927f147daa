// Stand-in for Google Play services' LocationRequest: the settings the app asks for; the stand-in client delivers
// the last known location once, whatever they are, so they are not kept.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public LocationRequest setInterval(long millis) { return this; }

    public LocationRequest setFastestInterval(long millis) { return this; }

    public LocationRequest setPriority(int priority) { return this; }
}
