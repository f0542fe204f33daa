// Stand-in for Google Maps (play-services-maps; served only as an AndroidX build, which cannot sit
// beside android.support).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
