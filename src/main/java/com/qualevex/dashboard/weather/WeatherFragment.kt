/*
 * Shows the current weather and a day-by-day forecast on a dashboard screen, using cached values
 * from AppData when they are recent enough and fetching from the weather API otherwise. Once the
 * activity exists, loadWeatherNForecast shows a loader, then takes the current-weather path and
 * the forecast path independently. Current weather reaches the screen through showWeatherData,
 * which also starts a three-step spotlight tour. Forecast entries are grouped by weekday and
 * handed to the adapter, and the forecast stream alone hides the loader on completion or error.
 */
package com.qualevex.dashboard.weather

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qualevex.R
import com.qualevex.api.APIClient
import com.qualevex.api.weather.WeatherAPIResponse
import com.qualevex.dashboard.inter.DashboardViewInter
import com.qualevex.dashboard.recent_activity.WeatherAdapter
import com.qualevex.data.models.ForecastData
import com.qualevex.data.models.WeatherData
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.LoaderDialog
import com.qualevex.utils.remove
import com.qualevex.utils.show
import com.wooplr.spotlight.SpotlightView
import com.wooplr.spotlight.utils.SpotlightListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_weather.view.*
import java.text.SimpleDateFormat

/**
 * Dashboard screen for current conditions and the upcoming forecast; it depends on a host activity
 * that implements DashboardViewInter.
 */
class WeatherFragment : Fragment() {

    /**
     * Set in onAttach and used by loadWeatherNForecast; while it is null, loading does nothing.
     */
    private var mContext: Context? = null
    private var mInter: DashboardViewInter? = null
    var rootView: View? = null
    /**
     * Built on first access, which is in onActivityCreated, so the activity is already available
     * for the cast.
     */
    val weatherAdapter by lazy {
        WeatherAdapter(activity as Context)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
        // The host must implement DashboardViewInter, or this cast throws ClassCastException when
        // the fragment attaches.
        mInter = context as DashboardViewInter
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_weather, container, false)
        return rootView
    }

    /**
     * Binding the adapter before loading ensures that forecast groups emitted later land in a list
     * that is already on screen.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rootView?.rvWeather?.run {
            adapter = weatherAdapter
        }
        loadWeatherNForecast()
    }

    override fun onResume() {
        super.onResume()
        // Enables the drawer gesture and view each time the screen resumes.
        mInter?.toggleDrawerGesture(true)
        mInter?.toggleDrawerView(true)
    }

    fun loadWeatherNForecast() {
        // With no attached context, no loader appears and nothing is requested.
        mContext?.let {
            val loader = LoaderDialog(it)
            loader.show()
            val appData = AppData(it)
            val weatherData = appData.weatherData
            weatherData?.let {
                // The cache is fresh for 60 * 60 * 1000 = 3,600,000 ms, which is one hour. A
                // record saved 50 minutes ago is shown directly, and one saved 61 minutes ago
                // triggers a new request.
                if ((System.currentTimeMillis() - it.savedTime) <= 60 * 60 * 1000) {
                    showWeatherData(it.weatherData)
                } else {
                    loadWeatherData(appData)
                }
            } ?: run {
                loadWeatherData(appData)
            }
            val forecast = appData.forecastData
            forecast?.let {
                // The forecast is fresh for three times as long: 3 * 3,600,000 = 10,800,000 ms, or
                // three hours.
                if ((System.currentTimeMillis() - it.savedTime) <= 60 * 60 * 1000 * 3) {
                    loadForecast(it,loader)
                } else {
                    loadForecast(appData,loader)
                }
            } ?: run {
                loadForecast(appData,loader)
            }
        }
    }

    /**
     * Chains three spotlight steps. Each step is built inside the click listener of the previous
     * one, so they appear in order: temperature, then humidity and pressure, then the forecast
     * list.
     */
    private fun showTutorial() {
        SpotlightView.Builder(activity as Activity)
                .introAnimationDuration(400)
                .enableRevealAnimation(false)
                .performClick(false)
                .fadeinTextDuration(400)
                .headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                .headingTvSize(32)
                .headingTvText("Today's Weather")
                .subHeadingTvColor(Color.parseColor("#ffffff"))
                .subHeadingTvSize(16)
                .subHeadingTvText("It's today's temparature forecast.")
                .maskColor(Color.parseColor("#dc000000"))
                .target(rootView?.tvTemparature)
                .lineAnimDuration(400)
                .lineAndArcColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                .showTargetArc(true)
                .dismissOnTouch(true)
                .dismissOnBackPress(true)
                .enableDismissAfterShown(true)
                .usageId("weather_temp") //UNIQUE ID
                .show()
                .setListener(object : SpotlightListener {
                    // Starts the second step only after the user clicks the first highlight.
                    override fun onUserClicked(s: String?) {
                        SpotlightView.Builder(activity as Activity)
                                .introAnimationDuration(400)
                                .enableRevealAnimation(false)
                                .performClick(false)
                                .fadeinTextDuration(400)
                                .headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                                .headingTvSize(32)
                                .headingTvText("Today's Weather")
                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                .subHeadingTvSize(16)
                                .subHeadingTvText("Today's humidity and Airpressure.")
                                .maskColor(Color.parseColor("#dc000000"))
                                .target(rootView?.tvHumidity)
                                .lineAnimDuration(400)
                                .lineAndArcColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                                .showTargetArc(true)
                                .dismissOnTouch(true)
                                .dismissOnBackPress(true)
                                .enableDismissAfterShown(true)
                                .usageId("weather_hp") //UNIQUE ID
                                .show()
                                .setListener(object : SpotlightListener {
                                    // Starts the last step, which targets the forecast list;
                                    // unlike the earlier two steps, it draws no target arc.
                                    override fun onUserClicked(s: String?) {
                                        SpotlightView.Builder(activity as Activity)
                                                .introAnimationDuration(400)
                                                .enableRevealAnimation(false)
                                                .performClick(false)
                                                .fadeinTextDuration(400)
                                                .headingTvColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                                                .headingTvSize(32)
                                                .headingTvText("Weather Forecast")
                                                .subHeadingTvColor(Color.parseColor("#ffffff"))
                                                .subHeadingTvSize(16)
                                                .subHeadingTvText("Weather forecast of next few days")
                                                .maskColor(Color.parseColor("#dc000000"))
                                                .target(rootView?.rvWeather)
                                                .lineAnimDuration(400)
                                                .lineAndArcColor(ResourcesCompat.getColor(resources, R.color.forgotpass_submit, null))
                                                .showTargetArc(false)
                                                .dismissOnTouch(true)
                                                .dismissOnBackPress(true)
                                                .enableDismissAfterShown(true)
                                                .usageId("weather_fc") //UNIQUE ID
                                                .show()
                                    }

                                })
                    }

                })
    }

    /**
     * Fetches the forecast for the stored coordinates, caches it, and streams its entries grouped
     * by weekday into the adapter.
     */
    private fun loadForecast(appData: AppData,loader:LoaderDialog) {
        APIClient.weatherApiService
                .getForcast(appData.latitude.toDouble(), appData.longitude.toDouble())
                .flatMap {
                    // Stores the raw response with the time of arrival, so the next call within
                    // three hours takes the cached branch.
                    appData.forecastData = ForecastData(it, System.currentTimeMillis())
                    // Splits the response into one emission per forecast entry so that they can be
                    // grouped.
                    it.forecastList.toObservable()
                }.groupBy {
                    // Parses each entry's timestamp with the "yyyy-MM-dd HH:mm:ss" pattern and
                    // formats it as a short, uppercased day name such as "MON". Because
                    // SimpleDateFormat uses the default locale, the keys follow the device
                    // language.
                    SimpleDateFormat("EEE").format(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .parse(it.dateText)).toUpperCase()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Passes the adapter only the first entry of each day group, together with its
                    // day key.
                    it.key?.let { key ->
                        weatherAdapter.addForecast(key, it.blockingFirst())
                    }
                }, {
                    it.printStackTrace()
                    // Hides the loader on failure as well, so the dialog does not stay on screen
                    // after an error in the forecast stream.
                    loader.hide()
                }, {
                    // Completion of the forecast stream is the only place where a successful load
                    // hides the loader.
                    loader.hide()
                })

    }

    /**
     * Performs the same grouping as the network overload, but reads entries from cached
     * ForecastData and does not write anything back.
     */
    private fun loadForecast(data: ForecastData,loader: LoaderDialog) {
        data.forecast.forecastList.toObservable()
                .groupBy {
                    SimpleDateFormat("EEE").format(
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    .parse(it.dateText)).toUpperCase()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.key?.let { key ->
                        weatherAdapter.addForecast(key, it.blockingFirst())
                    }
                }, {
                    it.printStackTrace()
                    loader.hide()
                }, {
                    loader.hide()
                })
    }

    /**
     * Requests today's weather for the stored coordinates. Results arrive on the main thread, so
     * the views can be touched directly.
     */
    private fun loadWeatherData(appData: AppData) {
        APIClient.weatherApiService
                .getTodayWeather(appData.latitude.toDouble(), appData.longitude.toDouble())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Saves the response with its arrival time, which is the timestamp that the
                    // one-hour check in loadWeatherNForecast compares against.
                    appData.weatherData = WeatherData(it, System.currentTimeMillis())
                    showWeatherData(it)
                }, {
                    it.printStackTrace()
                    // On error, reveals the blank layout in place of weather values;
                    // showWeatherData removes it again after a later success.
                    rootView?.findViewById<View>(R.id.blankLayout)?.let {
                         it.show()
                    }
                })

    }

    /**
     * Fills the weather views from one API response and then offers the tour while the fragment is
     * still added.
     */
    private fun showWeatherData(config: WeatherAPIResponse) {
        rootView?.findViewById<View>(R.id.blankLayout)?.let {
            it.remove()
        }
        // toInt truncates rather than rounds, so 23.8 is shown as "23°".
        rootView?.tvTemparature?.text = "${config.main.temp.toInt()}°"
        // Reads only the first weather condition, so the response must contain at least one.
        rootView?.tvWeatherDesc?.text = config.weather[0].description.capitalize()
        // Humidity and pressure are truncated the same way; for example, 64.0 and 1013.25 become
        // "H:64% P:1013 mb".
        rootView?.tvHumidity?.text = "H:${config.main.humidity.toInt()}% P:${config.main.pressure.toInt()} mb"
        rootView?.tvLocation?.text = "${config.locationName}"
        // The icon is fixed and does not depend on the response.
        rootView?.ivWeather?.setImageResource(R.drawable.ic_big_cloud)
        // First use: the tour of today's weather and the forecast (each step shows once).
        if (isAdded) showTutorial()
    }

}
