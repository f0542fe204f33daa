// Stand-in for Google Maps (play-services-maps; served only as an AndroidX build, which cannot sit
// beside android.support).
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    /**
     * Marker reads only position and title, so icon, flat and anchor do nothing, unlike the Maps
     * SDK.
     */
    BitmapDescriptor icon;
    boolean flat;
    float anchorU = 0.5f;
    float anchorV = 1.0f;
    String title;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
