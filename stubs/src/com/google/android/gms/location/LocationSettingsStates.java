// Stand-in for Play services location (play-services-location 16.0.0 is served, but its client needs
// Google Play services on the device): answers from Android's LocationManager: the states after a settings
// resolution (the stand-in's resolution is the system settings screen, which returns no states).
package com.google.android.gms.location;

import android.content.Intent;

public final class LocationSettingsStates {
    private LocationSettingsStates() {
    }

    public static LocationSettingsStates fromIntent(Intent intent) {
        return new LocationSettingsStates();
    }
}
