// Stand-in for Play services location (play-services-location 16.0.0 is served, but its client needs
// Google Play services on the device): answers from Android's LocationManager: the answer to a settings check
// that found location on.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
