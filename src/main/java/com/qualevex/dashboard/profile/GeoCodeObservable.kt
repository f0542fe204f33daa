/*
 * Builds an Observable that reverse-geocodes the latitude and longitude stored in AppData and
 * emits one country code. The fallback "IN" is emitted in four cases: when the fragment has no
 * context, when the lookup fails, when it returns no address, and when any other exception is
 * thrown. The lookup runs on whatever scheduler the subscriber uses.
 */
package com.qualevex.dashboard.profile

import android.location.Address
import android.location.Geocoder
import android.util.Log
import com.qualevex.R
import com.qualevex.data.store.AppData
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.util.Locale

class GeoCodeObservable(private val profileFragment: ProfileSettingsFragment) : () -> Observable<String> {
    override fun invoke(): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> {
            // Emits the country code of the stored location, "IN" when it cannot be resolved
            try {
                if (profileFragment.mContext != null) {
                    val appData = AppData(context = profileFragment.mContext!!)
                    val geocoder = Geocoder(profileFragment.mContext, Locale.getDefault())
                    var addresses: MutableList<Address> = kotlin.collections.mutableListOf()
                    var errorMessage = ""
                    try {
                        // A coordinate that does not parse as a double becomes 0.0, so "abc" and
                        // "12.5" would be looked up as 0.0 and 12.5. Asking for one result means
                        // only the first address is ever used.
                        addresses = geocoder.getFromLocation(appData.latitude.toDoubleOrNull() ?: 0.0, appData.longitude.toDoubleOrNull() ?: 0.0, 1)
                    } catch (ioException: Exception) {
                        // errorMessage is set only here. Because of that, the "No address found"
                        // log further down fires only when the lookup succeeded but returned an
                        // empty list.
                        errorMessage = profileFragment.getString(R.string.service_not_available)
                        Log.e("GeoCoding", errorMessage, ioException)
                    }

                    if (addresses.isEmpty()) {
                        if (errorMessage.isEmpty()) {
                            Log.e("GeoCoding", "No address found")
                        }
                        it.onNext("IN")
                    } else {
                        addresses[0].let { address ->
                            (0..address.maxAddressLineIndex).map { address.getAddressLine(it) }
                            address.countryCode

                            // The emitted code is the first address's countryCode.
                            it.onNext(address.countryCode)
                        }
                    }
                } else {
                    it.onNext("IN")
                }
            } catch (e: Exception) {
                // Any exception outside the geocoder call, for example from getString, also ends
                // in "IN".
                it.onNext("IN")
            }
        })
    }
}
