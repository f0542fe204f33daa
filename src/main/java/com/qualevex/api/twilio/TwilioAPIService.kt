/*
 * Retrofit calls for a two-step phone verification: startVerification begins it, then
 * checkVerification submits the entered code; each returns an RxJava Observable that sends its
 * request only once subscribed.
 */
package com.qualevex.api.twilio

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TwilioAPIService {


    /**
     * via, codeLength and locale default to "sms", "6" and "en" for Kotlin callers, and every
     * argument is sent as a query parameter.
     */
    @POST("start?api_key=YOUR_API_KEY")
    fun startVerification(@Query("via") via: String = "sms",
                                 @Query("code_length") codeLength: String = "6",
                                 @Query("locale") locale: String = "en",
                                 @Query("country_code") countryCode: String,
                                 @Query("phone_number") phoneNumber: String
    ): Observable<StartVerificationResponse>


    /**
     * The code goes out as verification_code, next to the phone number and country code.
     */
    @GET("check?api_key=YOUR_API_KEY")
    fun checkVerification(@Query("phone_number") phoneNumber: String,
                                 @Query("verification_code") otp: String,
                                 @Query("country_code") countryCode: String
    ): Observable<CheckVerificationResponse>


}
