/*
 * Persists app state in one SharedPreferences file, with each entry exposed as a property whose
 * setter writes to storage and whose getter reads back from storage on every access. Plain values
 * are stored as strings, floats, longs or booleans. Objects such as the session, weather,
 * forecast, map settings and purchased products are stored as Gson JSON. Getters ignore the
 * backing fields, so the file alone decides what is read. Writes use apply, so the disk write is
 * queued while the in-memory preferences change at once.
 */
package com.qualevex.data.store

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qualevex.api.Settings
import com.qualevex.data.Session
import com.qualevex.data.models.ForecastData
import com.qualevex.data.models.ProductBuyModel
import com.qualevex.data.models.WeatherData

/**
 * Uses the Context only to open the preferences file; instances opening the same file name see the
 * same stored data.
 */
class AppData(val context: Context) {
    /**
     * Shared by the session and product-list accessors; the other object properties build a new
     * Gson on each call.
     */
    val gson = Gson()

    val SESSION_KEY = "session"

    var session: Session? = null
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putString(SESSION_KEY, gson.toJson(value))
            editor.apply()
            field = value
        }
        get() {
            // Falls back to "{}" when nothing is stored, so Gson yields an empty Session rather
            // than null; assigning null stores "null", which reads back as null.
            val value = sharedPreferences.getString(SESSION_KEY, "{}")
            return gson.fromJson<Session>(value, Session::class.java)
        }
    
    // Callers use both the property and the getter form; the JVM names keep them apart.
    @JvmName("getSessionFun") fun getSession() = session
    @JvmName("getDeviceTokenFun") fun getDeviceToken() = deviceToken

    /**
     * Every property below reads and writes this private file named app_data.
     */
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE)

    var latitude: String = "0.0"
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putString("latitude", value)
            editor.apply()
            field = value
        }
        get() {
            // A missing key and a blank stored string both read as "0.0", so callers always get a
            // non-blank coordinate string.
            val value = sharedPreferences.getString("latitude", "0.0") ?: "0.0"
            if (value.isBlank()) {
                return "0.0"
            }
            return value
        }

    var longitude: String = "0.0"
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putString("longitude", value)
            editor.apply()
            field = value
        }
        get() {
            // Same blank fallback as latitude, under its own key.
            val value = sharedPreferences.getString("longitude", "0.0") ?: "0.0"
            if (value.isBlank()) {
                return "0.0"
            }
            return value
        }

    var deviceToken: String = ""
        set(value) {
            val editor = sharedPreferences.edit()
            // Kept under the key fcmToken rather than the property name.
            editor.putString("fcmToken", value)
            editor.apply()
            field = value
        }
        get() = sharedPreferences.getString("fcmToken", "")

    var weatherData: WeatherData? = null
        set(value) {
            // A null assignment is skipped, leaving the earlier JSON in place, so this setter
            // cannot clear the entry.
            value?.let {
                val gson = Gson().toJson(it)
                val editor = sharedPreferences.edit()
                editor.putString("weather", gson)
                editor.apply()
                field = value
            }
        }
        get() {
            // When nothing is saved the getter reads "", which Gson turns into null.
            return Gson().fromJson(sharedPreferences.getString("weather", ""), WeatherData::class.java)
        }

    var forecastData: ForecastData? = null
        set(value) {
            // Null is skipped here too, as for weatherData.
            value?.let {
                val gson = Gson().toJson(it)
                val editor = sharedPreferences.edit()
                editor.putString("forecast", gson)
                editor.apply()
                field = value
            }
        }
        get() {
            return Gson().fromJson(sharedPreferences.getString("forecast", ""), ForecastData::class.java)
        }

    /**
     * Reads 0 until a rating is first written.
     */
    var rating: Float = 0f
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putFloat("rating", value)
            editor.apply()
            field = value
        }
        get() = sharedPreferences.getFloat("rating", 0f)


    var feedback: String = ""
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putString("feedback", value)
            editor.apply()
            field = value
        }
        get() = sharedPreferences.getString("feedback", "")

    var mapSettings: Settings? = null
        set(value) {
            // Null is skipped, as for the other stored objects.
            value?.let {
                val gson = Gson().toJson(it)
                val editor = sharedPreferences.edit()
                editor.putString("mapSettings", gson)
                editor.apply()
                field = value
            }
        }
        get() {
            return Gson().fromJson(sharedPreferences.getString("mapSettings", ""), Settings::class.java)
        }

    var productBoughtDoublePointList: List<ProductBuyModel>? = null
        set(value) {
            val type = object :
                TypeToken<ArrayList<ProductBuyModel>>() {}.type
            // Null when the key was never written, which sends the merge to the else branch.
            var existingList =
                gson.fromJson<ArrayList<ProductBuyModel>>(
                    sharedPreferences.getString("productBoughtDoublePointList", null),
                    type
                )
            var newList =
                if (existingList != null && existingList.size > 0) {
                    var add = true
                    for (model in existingList) {
                        // Only the first element of the new list is matched against stored
                        // entries. On a match, its isApplied flag is copied onto the stored entry
                        // and nothing is appended.
                        if (model.productId == value?.get(0)?.productId) {
                            model.isApplied =
                                value!![0].isApplied
                            add = false
                            break
                        }
                    }
                    // Example: stored [A applied=false] with value [A applied=true] becomes [A
                    // applied=true]; with value [B] it becomes [A, B].
                    if (add) {
                        existingList.addAll(value!!)
                    }
                    existingList
                } else {
                    // With no stored list, the given list is saved unchanged; this cast needs the
                    // value to be an ArrayList or null.
                    value as ArrayList<ProductBuyModel>?
                }
            val editor = sharedPreferences.edit()
            editor.putString("productBoughtDoublePointList", gson.toJson(newList))
            editor.apply()
            // The backing field keeps the passed list, while the getter returns the merged list
            // from storage.
            field = value
        }
        get() {
            val type = object :
                TypeToken<ArrayList<ProductBuyModel>>() {}.type
            // Returns null when nothing has been stored.
            return gson.fromJson(
                sharedPreferences.getString("productBoughtDoublePointList", null),
                type
            )
        }

    /**
     * Same merge as productBoughtDoublePointList, on its own key.
     */
    var productBoughtHigherFameList: List<ProductBuyModel>? = null
        set(value) {
            val type = object :
                TypeToken<ArrayList<ProductBuyModel>>() {}.type
            var existingList =
                gson.fromJson<ArrayList<ProductBuyModel>>(
                    sharedPreferences.getString("productBoughtHigherFameList", null),
                    type
                )
            var newList =
                if (existingList != null && existingList.size > 0) {
                    var add = true
                    for (model in existingList) {
                        if (model.productId == value?.get(0)?.productId) {
                            model.isApplied =
                                value!![0].isApplied
                            add = false
                            break
                        }
                    }
                    if (add) {
                        existingList.addAll(value!!)
                    }
                    existingList
                } else {
                    value as ArrayList<ProductBuyModel>?
                }
            val editor = sharedPreferences.edit()
            editor.putString("productBoughtHigherFameList", gson.toJson(newList))
            editor.apply()
            field = value
        }
        get() {
            val type = object :
                TypeToken<ArrayList<ProductBuyModel>>() {}.type
            return gson.fromJson(
                sharedPreferences.getString("productBoughtHigherFameList", null),
                type
            )
        }

    var runningDoublePointBoost: ProductBuyModel? = null
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putString("runningDoublePointBoost", Gson().toJson(value))
            editor.apply()
            field = value
        }
        get() {
            // The "{}" default yields an empty model instead of null when nothing is stored;
            // assigning null stores "null", which reads back as null.
            return Gson().fromJson(
                sharedPreferences.getString("runningDoublePointBoost", "{}"),
                ProductBuyModel::class.java
            )
        }

    /**
     * Reads false until written; once set true it stays true across launches until written false.
     */
    var isTrendsSlideUpTutorialShown: Boolean = false
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("trendsTutorial", value)
            editor.apply()
            field = value
        }
        get() {
            return sharedPreferences.getBoolean("trendsTutorial", false)
        }

    var isHealthSlideUpTutorialShown: Boolean = false
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("healthTutorial", value)
            editor.apply()
            field = value
        }
        get() {
            return sharedPreferences.getBoolean("healthTutorial", false)
        }

    var mapTutorialShown: Boolean = false
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("mapTutorialShown", value)
            editor.apply()
            field = value
        }
        get() = sharedPreferences.getBoolean("mapTutorialShown", false)


    /**
     * Stored as a Long under the property's own name; reads 0 until first written.
     */
    var elapsedTimeForDoublePoint: Long = 0
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putLong("elapsedTimeForDoublePoint", value)
            editor.apply()
            field = value
        }
        get() = sharedPreferences.getLong("elapsedTimeForDoublePoint", 0)

    /**
     * Same storage pattern as elapsedTimeForDoublePoint.
     */
    var elapsedTimeForHigherFame: Long = 0
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putLong("elapsedTimeForHigherFame", value)
            editor.apply()
            field = value
        }
        get() = sharedPreferences.getLong("elapsedTimeForHigherFame", 0)


    /**
     * Also reads 0 until first written.
     */
    var maxTimeForHigherFame: Long = 0
        set(value) {
            val editor = sharedPreferences.edit()
            editor.putLong("maxTimeForHigherFame", value)
            editor.apply()
            field = value
        }
        get() = sharedPreferences.getLong("maxTimeForHigherFame", 0)
}
