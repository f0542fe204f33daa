/*
 * Supplies a new Observable of a country code, backed by GeoCodeSubscriber, on each call.
 */
package com.qualevex.register

import io.reactivex.Observable

class GeoCodeObservableProvider(internal val fragment: MobileOTPFragment) : () -> Observable<String> {
    override fun invoke(): Observable<String> {
        return Observable.create(GeoCodeSubscriber(this))
    }
}
