// Stand-in for Google Play services' ConnectionResult: the reason a connection failed (never built here: connect() does not fail).
package com.google.android.gms.common;

public class ConnectionResult {
}
