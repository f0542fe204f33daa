package com.qualevex.api.weather

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The weather service, reached at its own base URL (ending in "/"). Both calls take decimal
 * coordinates and answer in degrees Celsius.
 */
interface WeatherAPIService {

    @GET("weather")
    fun getTodayWeather(@Query("lat") lat: Double,
                        @Query("lon") lon: Double
    ): Observable<WeatherAPIResponse>

    /**
     * Readings every three hours for the next five days, oldest first.
     */
    @GET("forecast")
    fun getForcast(@Query("lat") lat: Double,
                   @Query("lon") lon: Double
    ): Observable<ForeCastAPIResponse>
}
