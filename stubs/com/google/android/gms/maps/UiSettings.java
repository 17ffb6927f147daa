// Stand-in for Google Play services' UiSettings: there is no map toolbar to enable or disable.
package com.google.android.gms.maps;

public class UiSettings {
    public void setMapToolbarEnabled(boolean enabled) { }
}
