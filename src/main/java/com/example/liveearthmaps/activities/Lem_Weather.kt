/*
 * Shows the current weather for the device's location. The location is kept in the shared
 * Lem_MyConstants.location; when it is already set, getWeather requests the weather for it at
 * once. Otherwise initVars and refreshControl check the network, ask for fine and coarse location
 * permission, check that location services are on and ask Lem_MyLocation for a fix, whose result
 * arrives in locationResult. getWeather then calls OpenWeatherMap by coordinates in metric units,
 * and on success setLayout fills the screen, while the refresh button and progress bar swap
 * visibility around each request.
 */
package com.example.liveearthmaps.activities

import android.Manifest
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.example.liveearthmaps.R
import com.example.liveearthmaps.utils.Lem_All_Dialogs
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.Lem_MyApplication
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.example.liveearthmaps.utils.Lem_MyLocation
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper
import com.kwabenaberko.openweathermaplib.implementation.callbacks.CurrentWeatherCallback
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class Lem_Weather : AppCompatActivity() {
    /**
     * Full weekday name in the device's default locale, set once by getCurrentDay in onCreate;
     * setLayout hides the day view when it is empty.
     */
    var mDay = ""
    /**
     * Built in initVars with the API key string resource, metric units and English text;
     * getWeather relies on it being assigned.
     */
    lateinit var helper: OpenWeatherMapHelper
    lateinit var myLocation: Lem_MyLocation
    lateinit var locationResult: Lem_MyLocation.LocationResult


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_weather)
        // The permission callback started in initVars reads myLocation and locationResult, so
        // initVars runs once they are assigned below.
        getCurrentDay()
        findViewById<ImageButton>(R.id.refresh).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.prog).visibility = View.VISIBLE
        myLocation = Lem_MyLocation()
        locationResult = object : Lem_MyLocation.LocationResult() {
            override fun gotLocation(location: Location?) {
                // A null fix brings refresh back, so the user can ask again.
                if (location != null) {
                    // Caching the fix in the shared constant lets later requests, from refresh or
                    // a new visit, skip the permission and location steps.
                    Lem_MyConstants.location = location
                    getWeather()
                } else {
                    findViewById<ImageButton>(R.id.refresh).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.prog).visibility = View.INVISIBLE
                }
            }
        }
        initVars()
        findViewById<ImageButton>(R.id.back_from_weather).setOnClickListener {
            onBackPressed()
        }
    }


    private fun getCurrentDay() {
        // EEEE formats the full day name, such as Monday in an English locale, from the current
        // time.
        val sdf = SimpleDateFormat("EEEE")
        val d = Date()
        mDay = sdf.format(d)
    }

    private fun initVars() {
        helper = OpenWeatherMapHelper(resources.getString(R.string.weather_api_key))
        helper.setUnits("metric")
        helper.setLang("en")
        // A cached location also skips the network check and goes straight to the request.
        if (Lem_MyConstants.location != null){
            getWeather()
        }else {
            if (Lem_MainUtil.checkInternetConnection(this)) {
                // The chain runs asynchronously: a grant leads to a GPS check and a location
                // lookup, and a denial closes the screen.
                TedPermission.with(this)
                    .setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {
                            if (Lem_MainUtil.checkLocationEnabled(this@Lem_Weather)) {
                                myLocation.getLocation(this@Lem_Weather, locationResult)
                            }else {
                                Lem_All_Dialogs.showGpsNotEnabledDialog(this@Lem_Weather,this@Lem_Weather)
                            }
                        }

                        override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                            finish()
                        }

                    }).setDeniedMessage("This app needs Location permission to proceed")
                    .setPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .check()
            }else {
                Lem_All_Dialogs.showInternetNotAvailableDialog(this,this)
            }
        }
        // The click listener is set on every path here, including when a dialog is shown instead
        // of a lookup.
        findViewById<ImageButton>(R.id.refresh).setOnClickListener {
            refreshControl()
        }
    }

    /**
     * Repeats the initVars path without rebuilding the helper: a cached location fetches the
     * weather directly, and otherwise the network check, permission request, GPS check and
     * location lookup run again.
     */
    private fun refreshControl() {
        if (Lem_MyConstants.location != null){
            getWeather()
        }else {
            if (Lem_MainUtil.checkInternetConnection(this)) {
                TedPermission.with(this)
                    .setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {
                            if (Lem_MainUtil.checkLocationEnabled(this@Lem_Weather)) {
                                myLocation.getLocation(this@Lem_Weather, locationResult)
                            }else {
                                Lem_All_Dialogs.showGpsNotEnabledDialog(this@Lem_Weather,this@Lem_Weather)
                            }
                        }

                        override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                            finish()
                        }

                    }).setDeniedMessage("This app needs Location permission to proceed")
                    .setPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .check()
            }else {
                Lem_All_Dialogs.showInternetNotAvailableDialog(this,this)
            }
        }
    }

    private fun getWeather() {
        // Refresh reappears when the request ends, so a failed one can be tried again.
        findViewById<ImageButton>(R.id.refresh).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.prog).visibility = View.VISIBLE
        // The !! reads need a cached location; each caller reaches here only after a non-null
        // location has been stored or found.
        helper.getCurrentWeatherByGeoCoordinates(
            Lem_MyConstants.location!!.latitude,
            Lem_MyConstants.location!!.longitude,
            object : CurrentWeatherCallback {
                override fun onSuccess(currentWeather: CurrentWeather?) {
                    Log.e("WEATHER","Success")
                    findViewById<ImageButton>(R.id.refresh).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.prog).visibility = View.INVISIBLE
                    setLayout(currentWeather)
                }

                override fun onFailure(throwable: Throwable?) {
                    Log.e("WEATHER","Failed")
                    findViewById<ImageButton>(R.id.refresh).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.prog).visibility = View.INVISIBLE
                }
            })
    }

    private fun setLayout(currentWeather: CurrentWeather?) {
        // currentWeather must not be null, which the !! enforces; toInt truncates toward zero, so
        // 21.8 shows as "21" and -3.7 as "-3".
        findViewById<TextView>(R.id.temp_value).text = currentWeather!!.main.temp.toInt().toString()
        findViewById<TextView>(R.id.date).text =
            getDate(currentWeather.dt.toLong(), "dd/MM/yyyy hh:mm aa")
        // The icon code from the first weather entry selects OpenWeatherMap's 4x image; if loading
        // fails, the bundled weather drawable is shown.
        Glide.with(Lem_MyApplication.applicationContext())
            .load("http://openweathermap.org/img/wn/" + currentWeather.weather[0].icon + "@4x.png")
            .error(resources.getDrawable(R.drawable.weather)).into(findViewById<ImageView>(R.id.weather_icon))

        // A null or empty description shows "N/A"; otherwise Lem_MainUtil.toCamelCase formats it.
        if (currentWeather.weather[0].description != null){
            if (currentWeather.weather[0].description.length>0){
                findViewById<TextView>(R.id.weather_info).text = Lem_MainUtil.toCamelCase(currentWeather.weather[0].description)
            }else {
                findViewById<TextView>(R.id.weather_info).text = "N/A"
            }
        }else {
            findViewById<TextView>(R.id.weather_info).text = "N/A"
        }

        if (currentWeather.name.length>0){
            findViewById<TextView>(R.id.city).text = currentWeather.name
        }else {
            findViewById<TextView>(R.id.city).text = "N/A"
        }

        if (mDay.length>0 && mDay != ""){
            findViewById<TextView>(R.id.day).text = mDay
        }else {
            findViewById<TextView>(R.id.day).visibility = View.GONE
        }

        findViewById<TextView>(R.id.min_value).text = currentWeather.main.tempMin.toInt().toString()

        // Metric units give speed in metres per second, and 2.237 turns it into miles per hour: 5
        // m/s becomes 11.185, shown as "11.2".
        val windSpeedInMph = currentWeather.wind.speed * 2.237
        findViewById<TextView>(R.id.wind_value).text = String.format("%.1f",windSpeedInMph)

        // toInt drops any fraction before "%" is added.
        findViewById<TextView>(R.id.humidity_value).text =
            currentWeather.main.humidity.toInt().toString() + "%"
    }

    /**
     * seconds is a Unix time; "hh" is the 12-hour clock and "aa" adds the AM/PM marker.
     */
    fun getDate(seconds: Long, dateFormat: String): String {
        // Date takes milliseconds, so the seconds are multiplied by 1000.
        val currDate = Date(seconds * 1000)
        val formatter = SimpleDateFormat(dateFormat)
        // Shown in the device's time zone.
        formatter.timeZone = TimeZone.getDefault()
        return formatter.format(currDate)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate.
        Lem_All_Dialogs.restartIfGpsEnabled(this)
    }

    override fun onBackPressed() {
        finish()
    }
}
