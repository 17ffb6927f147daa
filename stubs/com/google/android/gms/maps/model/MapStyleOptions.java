// Stand-in for Google Play services' MapStyleOptions: a map style (JSON); nothing is drawn, so it is not kept.
package com.google.android.gms.maps.model;

public class MapStyleOptions {
    public MapStyleOptions(String json) { }
}
