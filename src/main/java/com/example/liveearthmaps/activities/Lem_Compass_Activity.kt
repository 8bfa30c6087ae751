/*
 * Shows the street address of the device's current location on the compass screen. onCreate builds
 * a location callback. If internet is available, it then asks for fine and coarse location
 * permission. Once permission is granted and location is enabled, Lem_MyLocation delivers a fix to
 * the callback, which starts a thread that reverse-geocodes the fix with the activity's geocoder.
 * getAddressName puts either the first address line or a not-found message on screen, in both
 * cases through runOnUiThread. A permission denial closes the activity, and each resume calls
 * Lem_All_Dialogs.restartIfGpsEnabled.
 */
package com.example.liveearthmaps.activities

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.liveearthmaps.R
import com.example.liveearthmaps.utils.Lem_All_Dialogs
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.Lem_MyApplication
import com.example.liveearthmaps.utils.Lem_MyLocation
import com.google.android.gms.maps.model.LatLng
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import java.io.IOException
import java.util.Locale

class Lem_Compass_Activity : AppCompatActivity() {
    lateinit var myLocation: Lem_MyLocation
    lateinit var locationResult: Lem_MyLocation.LocationResult
    /**
     * Created once per activity instance with the default locale, which sets the language of the
     * returned address lines.
     */
    var geocoder = Geocoder(Lem_MyApplication.applicationContext(), Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_compass_)
        myLocation = Lem_MyLocation()
        // The address is looked up on its own thread, as the geocoder blocks; getAddressName posts
        // its results with runOnUiThread. A null location is ignored.
        locationResult = object : Lem_MyLocation.LocationResult() {
            override fun gotLocation(location: Location?) {
                if (location != null) {
                    Thread {
                        getAddressName(LatLng(location.latitude, location.longitude))
                    }.start()
                }
            }
        }

        // Without internet, neither permission nor location is requested; the Lem_All_Dialogs
        // dialog is shown instead.
        if (Lem_MainUtil.checkInternetConnection(this)) {
            TedPermission.with(this)
                    .setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {
                            if (Lem_MainUtil.checkLocationEnabled(this@Lem_Compass_Activity)) {
                                // locationResult is assigned earlier in onCreate, before this
                                // listener can fire; getLocation reports the fix through it.
                                myLocation.getLocation(this@Lem_Compass_Activity, locationResult)
                            } else {
                                Lem_All_Dialogs.showGpsNotEnabledDialog(this@Lem_Compass_Activity, this@Lem_Compass_Activity)
                            }
                        }

                        // Any denial closes the screen instead of showing it with no address.
                        override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                            finish()
                        }

                    })
                    .setDeniedMessage("This app needs Location permission to proceed")
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .check()
        } else {
            Lem_All_Dialogs.showInternetNotAvailableDialog(this, this)
        }
        findViewById<ImageButton>(R.id.back_from_compass).setOnClickListener {
            onBackPressed()
        }

    }

    /**
     * Asks for at most one address. An IOException or invalid coordinates leave the list empty,
     * which leads to the "No Address Found" message, as does an address without lines.
     */
    private fun getAddressName(latLng: LatLng?) {
        var addresses: List<Address> =  emptyList()


        try {
            // latLng!! holds because the only caller builds the LatLng from a non-null Location.
            addresses = geocoder.getFromLocation(
                    latLng!!.latitude,
                    latLng.longitude, 1)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        // maxAddressLineIndex is -1 for an address with no lines. With a value of 2, indices 0..2
        // produce three lines, of which only the first is displayed.
        if (!addresses.isEmpty() && addresses[0].maxAddressLineIndex >= 0) {
            val address = addresses[0]
            val addressFragments: List<String> =
                    (0..address.maxAddressLineIndex).map {
                        address.getAddressLine(
                                it
                        )
                    }
            Log.d("address Found", addressFragments[0])

            // This method runs on the worker thread, so the TextView is touched only inside
            // runOnUiThread.
            runOnUiThread {
                findViewById<TextView>(R.id.address_in_compass).text = "${addressFragments[0].toString()}"
            }

        } else runOnUiThread {
            Lem_MainUtil.showMessage(
                    this@Lem_Compass_Activity,
                    "Problem Detected. No Address Found for selected place."
            )
        }
    }



    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        Lem_All_Dialogs.restartIfGpsEnabled(this)
    }

    override fun onBackPressed() {
        finish()
    }
}
