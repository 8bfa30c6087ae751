/*
 * Shows the device's position on a Google map with a pin and lets the user change the base map,
 * toggle traffic, search or speak a place, share coordinates and save a map snapshot. onCreate
 * wires the listeners and the location callback, then starts the MapView and requests the map;
 * onMapReady either reuses the fix cached in Lem_MyConstants.location or asks for location
 * permission and a fresh fix through myLocation. The fix callback, reposition, the places screen
 * result and spoken input all update the shared mGoogleMap pin, lat, lng, pickedLocation and
 * pickedAddress. Geocoding runs off the main thread and posts its view changes back with
 * runOnUiThread or AndroidSchedulers.mainThread(). Every activity lifecycle callback is forwarded
 * to the MapView.
 */
package com.example.liveearthmaps.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Environment
import android.speech.RecognizerIntent
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.liveearthmaps.R
import com.example.liveearthmaps.utils.Lem_All_Dialogs
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.Lem_MyApplication
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.example.liveearthmaps.utils.Lem_MyLocation
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Map screen that implements OnMapReadyCallback so getMapAsync can hand it the GoogleMap.
 */
class Lem_Live_Earth_Map : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Assigned in onCreate after setListeners, and the lifecycle overrides forward to it.
     */
    lateinit var mapView: MapView
    /**
     * Null until onMapReady delivers the map; the zoom, traffic, night mode and screenshot
     * handlers check it before use.
     */
    var mGoogleMap: GoogleMap? = null
    lateinit var dialog: ProgressDialog
    /**
     * Built in setListeners and handed to myLocation.getLocation from onMapReady when no cached
     * fix exists.
     */
    lateinit var locationResult: Lem_MyLocation.LocationResult
    lateinit var myLocation: Lem_MyLocation
    var lat: Double = 0.0
    var lng: Double= 0.0
    /**
     * Coordinates of the pin currently shown, set by the fix, reposition, the places result and
     * forward geocoding.
     */
    var pickedLocation: LatLng?=null
    /**
     * One speech intent, created once with no extras and reused on every mic tap.
     */
    private val recognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    /**
     * Used as the marker title; holds the first address line from reverse geocoding or the place
     * name returned by the places screen.
     */
    var pickedAddress :String =""
    /**
     * Created during construction, before onCreate, so it takes the context from
     * Lem_MyApplication; Locale.getDefault() sets the language of the returned addresses.
     */
    var geocoder= Geocoder(Lem_MyApplication.applicationContext(), Locale.getDefault())
    /**
     * Becomes true only after the night style applies successfully, and convertToDefaultMode reads
     * it to decide whether a style must be replaced.
     */
    var isNightModeEnabled = false

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_live__earth__map)

        dialog = ProgressDialog(this)
        dialog.setTitle("")
        dialog.setMessage("Loading Ad...")

        // Listeners are attached before the map exists, so each handler copes with a null
        // mGoogleMap until onMapReady runs.
        initVars()
        setListeners()
        try {
            // Prepares the maps factories such as BitmapDescriptorFactory and CameraUpdateFactory;
            // if Play services are missing the error is only printed and the screen still loads.
            MapsInitializer.initialize(this)
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }

        mapView = findViewById<MapView>(R.id.map_view)
        // MapView needs onCreate with the saved state before it can supply a map;
        // onSaveInstanceState below stores that state.
        mapView.onCreate(savedInstanceState)

        // The result comes back later through onMapReady on the main thread.
        mapView.getMapAsync(this)

    }

    private fun initVars() {
        myLocation = Lem_MyLocation()
    }

    private fun setListeners() {

        // Goes through the override below, which simply finishes the activity.
        findViewById<ImageButton>(R.id.back_from_live_earth).setOnClickListener { onBackPressed() }

        // Each tap zooms by one level; taps before the map is ready do nothing.
        findViewById<FloatingActionButton>(R.id.zoom_in).setOnClickListener{

            if (mGoogleMap  != null) {
                mGoogleMap!!.animateCamera(CameraUpdateFactory.zoomIn())
            }

        }

        findViewById<FloatingActionButton>(R.id.zoom_out).setOnClickListener{

            if (mGoogleMap  != null) {
                mGoogleMap!!.animateCamera(CameraUpdateFactory.zoomOut())
            }

        }

        findViewById<FloatingActionButton>(R.id.reposition).setOnClickListener{

            reposition()

        }

        findViewById<LinearLayout>(R.id.default_mode).setOnClickListener {  convertToDefaultMode()}

        findViewById<LinearLayout>(R.id.satellite_mode).setOnClickListener { mGoogleMap?.setMapType(GoogleMap.MAP_TYPE_SATELLITE) }

        findViewById<LinearLayout>(R.id.night_mode).setOnClickListener { convertToNightMode() }

        findViewById<LinearLayout>(R.id.terrain_mode).setOnClickListener { mGoogleMap?.setMapType(GoogleMap.MAP_TYPE_TERRAIN) }

        // Flips the traffic layer and tints the button to match, so the first tap turns traffic on
        // and the button green, and the second turns it off and the button white.
        findViewById<FloatingActionButton>(R.id.traffic).setOnClickListener {
            if (mGoogleMap == null) return@setOnClickListener
            mGoogleMap!!.isTrafficEnabled = !mGoogleMap!!.isTrafficEnabled

            if (mGoogleMap!!.isTrafficEnabled)
            findViewById<FloatingActionButton>(R.id.traffic).backgroundTintList = ColorStateList.valueOf(getResources().getColor(R.color.green))
        else
            findViewById<FloatingActionButton>(R.id.traffic).backgroundTintList = ColorStateList.valueOf(getResources().getColor(R.color.white))
}

        findViewById<ImageButton>(R.id.mic_in_live_earth_map).setOnClickListener { takeInput() }

        // Opens the share screen with the current lat and lng as Double extras.
        findViewById<LinearLayout>(R.id.share_address).setOnClickListener {

            var intent=Intent(this,Lem_Share_Location::class.java)
            // lat and lng start at 0.0 and follow the fix, reposition and a spoken or searched
            // place.
            intent.putExtra("lat",lat)
            intent.putExtra("lng",lng)
            startActivity(intent)
        }

        findViewById<ImageButton>(R.id.screenshot).setOnClickListener { screenShotControl() }

        // The places screen must return "placeName", "latitude" and "longitude" string extras,
        // which onActivityResult reads under PLACES_INPUT.
        findViewById<TextView>(R.id.search_tv).setOnClickListener {
            var intent=Intent(this,Lem_Nav_Places::class.java)
            startActivityForResult(intent,Lem_MyConstants.PLACES_INPUT)
        }

        // View work in this callback goes through runOnUiThread, so the callback can arrive on any
        // thread.
        locationResult = object : Lem_MyLocation.LocationResult() {
            override fun gotLocation(location: Location?) {

                runOnUiThread {
                    findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                }

                if (location!= null) {

                    pickedLocation = LatLng(location.latitude, location.longitude)
                    lat = location.latitude
                    lng = location.longitude
                    // Caching the fix lets reposition and later onMapReady calls reuse it instead
                    // of requesting location again.
                    Lem_MyConstants.location = location

                    // Starts background reverse geocoding, which later fills pickedAddress and the
                    // search box.
                    getAddressName(LatLng(Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude))

                    val markerIcon: BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
                        Lem_MyConstants.getBitmapFromDrawable(
                            this@Lem_Live_Earth_Map,R.drawable.ic_map_pin
                        )
                    );

                    val markerOptions = MarkerOptions().icon(markerIcon)
                        .position(LatLng(Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude))
                        .title(pickedAddress)

                    // Clearing first keeps a single pin on the map; the camera flies to the fix at
                    // zoom 15.
                    runOnUiThread {
                        mGoogleMap!!.clear()
                        mGoogleMap!!.addMarker(markerOptions)

                        mGoogleMap!!.animateCamera(
                            CameraUpdateFactory.newCameraPosition(
                                CameraPosition.Builder()
                                    .target(LatLng(Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude))
                                    .zoom(15F).build()
                            )
                        )

                    }
                }
                else{
                    // A null location means no fix was obtained, so the failure dialog is shown
                    // instead of a pin.
                    runOnUiThread {
                        Lem_All_Dialogs.failedToGetLocation(this@Lem_Live_Earth_Map, this@Lem_Live_Earth_Map)
                    }
                }
            }
        }

    }

    /**
     * Asks for storage read and write permission, then requests an asynchronous map snapshot that
     * saveTempBitmap writes out.
     */
    private fun screenShotControl() {

        TedPermission.with(this).setPermissionListener(object :
            PermissionListener {
            override fun onPermissionGranted() {

                val callback: GoogleMap.SnapshotReadyCallback = object : GoogleMap.SnapshotReadyCallback {
                    override fun onSnapshotReady(snapshot: Bitmap?) {
                        // A null snapshot is skipped, so nothing is saved and no toast appears.
                        if (snapshot!= null) {
                            saveTempBitmap(snapshot)
                        }
                    }
                }
                // Without a map no snapshot is taken, even when permission was granted.
                if (mGoogleMap != null) {
                    mGoogleMap!!.snapshot(callback)
                }
            }

            override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                Toast.makeText(this@Lem_Live_Earth_Map, "Permission denied!", Toast.LENGTH_SHORT).show()
            }
        }).setDeniedMessage("")
            .setPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .check()
    }

    /**
     * Moves the pin back to the cached fix; it does nothing when no fix has been cached or the map
     * is not ready.
     */
    private fun reposition() {

        if (Lem_MyConstants.location!= null){

            if (mGoogleMap != null){

                mGoogleMap!!.clear()

                lat = Lem_MyConstants.location!!.latitude
                lng = Lem_MyConstants.location!!.longitude

                // The also block stores the new LatLng in pickedLocation while passing it to
                // reverse geocoding.
                getAddressName(LatLng(Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude).also {  pickedLocation = it })

                val markerIcon: BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Lem_MyConstants.getBitmapFromDrawable(this,R.drawable.ic_map_pin))
                val markerOptions = MarkerOptions().icon(markerIcon)
                    .position(LatLng(Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude)).title(pickedAddress)

                mGoogleMap!!.addMarker(markerOptions)

                // Zoom 18 is closer than the zoom 15 used for the first fix and for searched
                // places.
                mGoogleMap!!.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder().target(LatLng(Lem_MyConstants.location!!.latitude,Lem_MyConstants.location!!.longitude))
                            .zoom(18F).build())
                )

            }

        }

    }

    /**
     * Applies the style in the raw resource style_json over a normal base map, because custom
     * styles only affect the normal map type.
     */
    private fun convertToNightMode() {
        if (mGoogleMap == null) return
        mGoogleMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)

        try {
            // Customize the styling of the base map using a JSON object defined
            // in a raw resource file.
            val success =
                mGoogleMap!!.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        this,
                        R.raw.style_json
                    )
                )
            // setMapStyle returns false when the style JSON cannot be parsed; the flag then stays
            // unchanged.
            if (success) {
               isNightModeEnabled = true
                Log.e("Map Style", "Style parsing Success.")
            } else {
                Log.e("Map Style", "Style parsing failed.")
            }
        } catch (e: Exception) {
            Log.e("Map Style", "Can't find style. Error: ", e)
        }
    }

    /**
     * Removes the night style by applying style_standard, but only when the night style was
     * applied; otherwise it only switches the type to normal.
     */
    private fun convertToDefaultMode() {

        if (isNightModeEnabled){

            try {
                // Customize the styling of the base map using a JSON object defined
                // in a raw resource file.
                val success =
                    mGoogleMap!!.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                            this,
                            R.raw.style_standard
                        )
                    )
                // The flag is cleared only after the standard style applies, so a failed parse
                // leaves night mode recorded and the next tap tries again.
                if (success) {
                    isNightModeEnabled = false
                    mGoogleMap!!.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    Log.e("Map Style", "Style parsing Success.")
                } else {
                    Log.e("Map Style", "Style parsing failed.")
                }
            } catch (e: Exception) {
                Log.e("Map Style", "Can't find style. Error: ", e)
            }

        }
        else{

            mGoogleMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)

        }

    }

    /**
     * Starts speech recognition; the spoken text comes back through onActivityResult under
     * REQ_CODE_SPEECH_INPUT.
     */
    private fun takeInput() {

        try {
            startActivityForResult(recognizer, Lem_MyConstants.REQ_CODE_SPEECH_INPUT)

        } catch (e: ActivityNotFoundException) {

            e.printStackTrace()
            Log.e("Address Input", "Not Working : $Unit")
            Lem_MainUtil.showMessage(this, "Oops! Your device doesn’t support Speech to Text")

        }
    }

    /**
     * Takes the map, hides the loading overlay and turns off the built-in controls, since this
     * screen has its own zoom, reposition and mode buttons.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        mGoogleMap = googleMap

        findViewById<LinearLayout>(R.id.loading).visibility = View.GONE

        googleMap.uiSettings.isCompassEnabled = false
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isMapToolbarEnabled = false
        googleMap.uiSettings.isZoomControlsEnabled = false
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)

        // With a cached fix the pin and camera are set at once; otherwise a new fix is requested
        // behind permission and connectivity checks.
        if (Lem_MyConstants.location!= null){

            val markerIcon: BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Lem_MyConstants.getBitmapFromDrawable(this,R.drawable.ic_map_pin))
            val marker: MarkerOptions = MarkerOptions().icon(markerIcon)
                .position(LatLng(Lem_MyConstants.location!!.latitude,
                    Lem_MyConstants.location!!.longitude)).title(pickedAddress)

            pickedLocation = LatLng(Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude)
            lat = pickedLocation!!.latitude
            lng = pickedLocation!!.longitude

            getAddressName(LatLng(Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude))

            // Clearing before adding leaves exactly one pin.
            mGoogleMap!!.clear()
            mGoogleMap!!.addMarker(marker)

            googleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder().target(LatLng(Lem_MyConstants.location!!.latitude,Lem_MyConstants.location!!.longitude))
                        .zoom(15F).build())
            )

        }
        else{

            // With no internet connection no permission request or fix is attempted, and a dialog
            // is shown instead.
            if(Lem_MainUtil.checkInternetConnection(this)){

                TedPermission.with(this)
                    .setPermissionListener(object : PermissionListener {

                        @SuppressLint("MissingPermission")
                        override fun onPermissionGranted() {

                            // Location services must be on; the loading overlay shown here stays
                            // until gotLocation hides it.
                            if (Lem_MainUtil.checkLocationEnabled(this@Lem_Live_Earth_Map)) {

                                findViewById<LinearLayout>(R.id.loading).visibility = View.VISIBLE
                                myLocation.getLocation(this@Lem_Live_Earth_Map, locationResult)

                            } else {
                                Lem_All_Dialogs.showGpsNotEnabledDialog(
                                    this@Lem_Live_Earth_Map,
                                    this@Lem_Live_Earth_Map
                                )
                            }
                        }

                        // Denying location permission closes the screen.
                        override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                            finish()
                        }

                    })
                    .setDeniedMessage("This app needs Location permission to proceed")
                    .setPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    .check()

            }
            else {

                Lem_All_Dialogs.showInternetNotAvailableDialog(this, this)
            }

        }

    }

    /**
     * Reverse geocodes one position on a new thread, because Geocoder blocks while it looks
     * addresses up, then posts the first address line to the search box.
     */
    private fun getAddressName(latLng: LatLng?) {
        Thread(Runnable {
            var addressesList: List<Address> = emptyList()
            try {
                // Asks for at most one address; an IOException or an out of range value such as
                // latitude 95, which makes Geocoder throw IllegalArgumentException, leaves the
                // list empty.
                addressesList = geocoder.getFromLocation(latLng!!.latitude, latLng.longitude, 1)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (illegalArgumentException: IllegalArgumentException) {
                illegalArgumentException.printStackTrace()
            }
            // maxAddressLineIndex is -1 when the address has no lines, so this guard ensures index
            // 0 exists.
            if (addressesList.isNotEmpty() && addressesList[0].maxAddressLineIndex >= 0) {
                val address = addressesList[0]
                val addressFragments: MutableList<String> = ArrayList()
                // Every address line is collected, but only the first one is used.
                for (i in 0..address.maxAddressLineIndex) addressFragments.add(address.getAddressLine(i))
                Log.d("address Found", addressFragments[0])

                // Written from the background thread, so it takes effect on markers created after
                // this point.
                pickedAddress = addressFragments[0].toString()

                runOnUiThread {
                    findViewById<TextView>(R.id.search_tv).text = addressFragments[0]
                }

            } else {

                // An empty result shows a message and leaves pickedAddress and the search box
                // unchanged.
                runOnUiThread {
                    Lem_MainUtil.showMessage(
                        this@Lem_Live_Earth_Map,
                        "Problem Detected. No Address Found for selected place."
                    )
                }

            }
        }).start()
    }

    /**
     * Writes the snapshot as a JPEG at quality 100 into Live_Earth_Cam under the external storage
     * root, then hands it to Lem_MainUtil.insertImage.
     */
    fun saveTempBitmap(bitmap: Bitmap) {

            val root = Environment.getExternalStorageDirectory().toString()
            val myDir = File("$root/Live_Earth_Cam")
            myDir.mkdirs()

            // The yyyyMMdd_HHmmss pattern names the file like screenshot_YYYYMMDD_HHMMSS.jpg, so
            // two shots in the same second share a name.
            val currentDateAndTime: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())

            val fileName = "screenshot_$currentDateAndTime.jpg"

            val file = File(myDir,fileName)
            // An existing file with the same name is deleted and replaced.
            if (file.exists()) file.delete()
            try {
                // use closes the stream even when compress or flush throws, and any error is only
                // printed.
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val resolver = contentResolver
            // The timestamp is passed for both of the last two arguments.
            Lem_MainUtil.insertImage(resolver, bitmap, currentDateAndTime, currentDateAndTime)
            Toast.makeText(this, "Screenshot saved...", Toast.LENGTH_SHORT).show()



    }

    /**
     * Handles two request codes, speech input and the places screen; other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Lem_MyConstants.REQ_CODE_SPEECH_INPUT) {
            if (resultCode == RESULT_OK && null != data) {
                // The results list is ordered by recognizer confidence, so index 0 is the best
                // guess; it is geocoded and shown in the search box.
                val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                if (result.isNotEmpty()) {
                    getLatLngFromPlaceName(result[0])
                    findViewById<TextView>(R.id.search_tv).text = result[0]

                } else {
                    Lem_MainUtil.showMessage(this, "Problem Detected. Please try again later")
                }
            }
        }
        else if(requestCode == Lem_MyConstants.PLACES_INPUT){

            // Data is null when the places screen closes without a result, which shows a message
            // and leaves the map unchanged.
            if (data!= null){

                findViewById<TextView>(R.id.search_tv).setText(data.getStringExtra("placeName"))
                pickedAddress = data.getStringExtra("placeName")!!

                pickedLocation = LatLng(
                    data.getStringExtra("latitude")!!.toDouble(),
                    data.getStringExtra("longitude")!!.toDouble()
                )
                lat = pickedLocation!!.latitude
                lng = pickedLocation!!.longitude

                mGoogleMap!!.clear()

                moveToSelectedLocation(pickedLocation!!)

                pickedAddress = data.getStringExtra("placeName")!!
            }
            else {
                Lem_MainUtil.showMessage(this, "Problem Detected. Please select place to travel")
            }

        }

    }

    /**
     * Adds a pin titled with the current pickedAddress and flies to it at zoom 15; it does not
     * clear the map, so callers clear it first.
     */
    private fun moveToSelectedLocation(placedPickedLatlng: LatLng) {

        val markerIcon = BitmapDescriptorFactory.fromBitmap(Lem_MyConstants.getBitmapFromDrawable(this,R.drawable.ic_map_pin))
        val markerOptions = MarkerOptions().icon(markerIcon).position(placedPickedLatlng).title(pickedAddress)

        mGoogleMap!!.addMarker(markerOptions)

        mGoogleMap!!.animateCamera(
            CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(placedPickedLatlng).zoom(15F).build())
        )

    }

    /**
     * Forward geocodes a spoken place name on the io scheduler, moves the pin there, and delivers
     * the first address line to the search box on the main thread.
     */
    private fun getLatLngFromPlaceName(placeName: String?) {

            Single.fromObservable(ObservableSource<String> {

                var addressesList: List<Address> = emptyList()
                try {
                    // Asks for at most one match; a failure leaves the list empty and ends in
                    // onError.
                    addressesList = geocoder.getFromLocationName(placeName, 1)
                } catch (e: IOException) { e.printStackTrace()
                } catch (illegalArgumentException: IllegalArgumentException) { illegalArgumentException.printStackTrace() }

                if (addressesList.isNotEmpty() && addressesList[0].maxAddressLineIndex >= 0) {
                    // lat, lng and pickedLocation are updated on the io thread, before the map
                    // work posted to the UI thread runs.
                    lat = addressesList[0].latitude
                    lng = addressesList[0].longitude
                    pickedLocation = LatLng(lat, lng)
                    val address = addressesList[0]
                    val addressFragments: MutableList<String> = ArrayList()
                    for (i in 0..address.maxAddressLineIndex) addressFragments.add(address.getAddressLine(i))

                    runOnUiThread {
                        mGoogleMap!!.clear()
                        moveToSelectedLocation(LatLng(addressesList[0].latitude, addressesList[0].longitude))
                    }

                    Log.d("address Found", addressFragments[0])

                    // Single.fromObservable turns this single onNext followed by onComplete into
                    // onSuccess.
                    it.onNext(addressFragments[0].toString())
                    it.onComplete()
                }
                else {
                   // The error message becomes the text shown to the user in onError below.
                   it.onError(Throwable("Problem Detected. No Address Found for selected place."))
                }

            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: SingleObserver<String> {
                    // The Disposable is not kept, so the lookup runs to completion even if the
                    // screen closes.
                    override fun onSubscribe(d: Disposable) {}

                    override fun onSuccess(t: String) {
                        findViewById<TextView>(R.id.search_tv).text = t

                    }

                    override fun onError(e: Throwable) {
                        Lem_MainUtil.showMessage(this@Lem_Live_Earth_Map, e.message.toString())
                    }

                })

    }

    /**
     * Finishing directly, so back always leaves this screen.
     */
    override fun onBackPressed() {
        finish()
    }

    private var clickCount: Long = 0

    override fun onPause() {
        super.onPause()
        if (mapView != null) {
            mapView!!.onPause()
        }
    }
    /**
     * On every resume Lem_All_Dialogs.restartIfGpsEnabled runs before the MapView resumes.
     */
    override fun onResume() {
        super.onResume()
        Lem_All_Dialogs.restartIfGpsEnabled(this)
        if (mapView != null) {
            mapView!!.onResume()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        if (mapView != null) {
            mapView!!.onDestroy()
        }
    }

    override fun onStart() {
        super.onStart()
        if (mapView != null) {
            mapView!!.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mapView != null) {
            mapView!!.onStop()
        }

    }
    override fun onLowMemory() {
        super.onLowMemory()
        if (mapView != null) {
            mapView!!.onLowMemory()
        }
    }
    /**
     * Saves the MapView state so that mapView.onCreate receives it when the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mapView != null) {
            mapView!!.onSaveInstanceState(outState)
        }
    }

}
