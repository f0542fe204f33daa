package com.qualevex.api

import com.qualevex.api.twilio.TwilioAPIService
import com.qualevex.api.weather.WeatherAPIService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Properties

/**
 * The Retrofit services of the app. Every base URL comes from the one setting base_url in
 * server.properties on the class path: the backend under "api/", the Twilio verification REST
 * under "twilio/protected/json/phones/verification/" and the weather service under "weather/".
 */
object APIClient {
    private val baseUrl: String = Properties().apply {
        APIClient::class.java.getResourceAsStream("/server.properties").use { load(it) }
    }.getProperty("base_url")

    val apiService: APIService = create("api/")
    val twilioAPIService: TwilioAPIService = create("twilio/protected/json/phones/verification/")
    val weatherApiService: WeatherAPIService = create("weather/")

    // Callers use both the property and the getter form; the JVM names keep the two apart.
    @JvmName("apiServiceFun") fun getApiService() = apiService
    @JvmName("twilioAPIServiceFun") fun getTwilioAPIService() = twilioAPIService

    private inline fun <reified T> create(path: String): T = Retrofit.Builder()
        .baseUrl(baseUrl + path)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(T::class.java)
}
