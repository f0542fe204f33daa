/*
 * Reverse-geocodes the saved latitude and longitude to a country code and emits it on each
 * subscription. GeoCodeObservableProvider wraps it for the fragment.
 */
package com.qualevex.register

import android.location.Address
import android.location.Geocoder
import android.util.Log
import com.qualevex.R
import com.qualevex.data.store.AppData
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.Locale

class GeoCodeSubscriber(val owner: GeoCodeObservableProvider) : ObservableOnSubscribe<String> {
    // Emits the country code of the stored location, falling back to "IN" when it can't be resolved
    override fun subscribe(emitter: ObservableEmitter<String>) {
        try {

            // AppData and Geocoder both need a context, so without one the default is emitted.
            if (owner.fragment.mContext != null) {

                val appData = AppData(owner.fragment.mContext!!)
                val geoCoder = Geocoder(owner.fragment.mContext, Locale.getDefault())

                var errorMessage = ""
                var addresses: List<Address?> = emptyList()
                try {
                    // Unparsable coordinates become 0.0, and at most one result is requested.
                    addresses = geoCoder.getFromLocation(
                            appData.latitude.toDoubleOrNull() ?: 0.0,
                            appData.longitude.toDoubleOrNull() ?: 0.0,
                            1)

                } catch (ioException: Exception) {
                    // A lookup failure is logged with the service-unavailable message, then falls
                    // through with an empty list, which yields the default.
                    errorMessage = owner.fragment.getString(R.string.service_not_available)
                    Log.e("GeoCoding", errorMessage, ioException)
                }
                if (addresses.isEmpty()) {
                    // errorMessage is still empty only when the lookup succeeded but found
                    // nothing, so each case is logged once.
                    if (errorMessage.isEmpty()) {
                        errorMessage = "No address found"
                        Log.e("GeoCoding", errorMessage)
                    }
                    emitter.onNext("IN")
                } else {
                    val address: Address = addresses[0]!!
                    val addressFragments = with(address) {
                        (0..maxAddressLineIndex).map { getAddressLine(it) }
                    }
                    val countryCode = address.countryCode
                    emitter.onNext(address.countryCode)
                }
            } else {
                emitter.onNext("IN")
            }
        } catch (e: Exception) {
            // Any other exception, including the !! on a null first address, also yields the
            // default.
            emitter.onNext("IN")
        }


    }
}
