// Stand-in for Google Maps (play-services-maps; served only as an AndroidX build, which cannot sit
// beside android.support): a camera move to a target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
