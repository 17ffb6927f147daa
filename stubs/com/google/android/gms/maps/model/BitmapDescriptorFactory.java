// Stand-in for Google Play services' BitmapDescriptorFactory: makes a marker icon from a Bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    /**
     * Ignores the image and always succeeds; the Play services factory fails until maps are
     * initialized.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(); }
}
