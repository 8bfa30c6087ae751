/*
 * Shows a map of the user's position and lets them pick a destination either by speaking or
 * through a place-search screen, then hands turn-by-turn navigation to the Google Maps app in the
 * chosen travel mode. onCreate builds the views and listeners and asks the MapView for its map.
 * onMapReady either reuses the shared Lem_MyConstants.location or requests permissions and a fresh
 * fix through Lem_MyLocation, whose callback draws the position marker. Destinations come back
 * through onActivityResult: spoken text is geocoded on an RxJava IO thread, while place-search
 * results already carry coordinates. Both paths set placedPickedName, which navigateToLocation
 * requires, and mGoogleMap exists only once onMapReady has run.
 */
package com.example.liveearthmaps.activities

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.example.liveearthmaps.R
import com.example.liveearthmaps.utils.Lem_All_Dialogs
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.Lem_MainUtil.Companion.checkLocationEnabled
import com.example.liveearthmaps.utils.Lem_MainUtil.Companion.showMessage
import com.example.liveearthmaps.utils.Lem_MyApplication
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.example.liveearthmaps.utils.Lem_MyConstants.Companion.PLACES_INPUT
import com.example.liveearthmaps.utils.Lem_MyConstants.Companion.REQ_CODE_SPEECH_INPUT
import com.example.liveearthmaps.utils.Lem_MyConstants.Companion.getBitmapFromDrawable
import com.example.liveearthmaps.utils.Lem_MyLocation
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.lem_activity_voice__gps__navigation.*

import java.io.IOException
import java.util.Locale

/**
 * Implements OnMapReadyCallback so that mapView.getMapAsync(this) in onCreate delivers the map to
 * onMapReady.
 */
class Lem_Voice_GPS_Navigation : AppCompatActivity(),OnMapReadyCallback {

    lateinit var mapView:MapView
    lateinit var mGoogleMap:GoogleMap
    lateinit var myLocation:Lem_MyLocation
    lateinit var locationResult: Lem_MyLocation.LocationResult
    private lateinit var micBtn:ImageButton

    private lateinit var bigMicBtn:RelativeLayout
    private lateinit var zoomIn: Animation
    private lateinit var zoomOut: Animation
    /**
     * Selected travel mode: 1 driving, 2 cycling, 3 transit, 4 walking. It is set only by the four
     * mode buttons and read by navigateToLocation; the default of 1 matches driving, so a mode is
     * in place before any button is pressed.
     */
    private var category = 1
    /**
     * Coordinates of the place chosen on the search screen; they are set only in the PLACES_INPUT
     * branch of onActivityResult.
     */
    private var placedPickedLatlng: LatLng?=null
    /**
     * Destination text sent to the navigation app; null means no usable destination yet. It is
     * filled by a place-search result or by a successful geocode of spoken text, and cleared when
     * new speech arrives.
     */
    private var placedPickedName: String? = null
    /**
     * Built when the activity is constructed, from the application context and the device's
     * default locale; getLatLngFromPlaceName uses it for forward geocoding.
     */
    var geocoder:Geocoder = Geocoder(Lem_MyApplication.applicationContext(),Locale.getDefault())

    /**
     * Speech-recognition request; its language extras are added in setListeners before any mic
     * button can fire it.
     */
    private var recognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    var showAd = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_voice__gps__navigation)
        // initVars must run before setListeners, because the listeners read the lateinit fields
        // bigMicBtn, micBtn, zoomIn and zoomOut that initVars assigns.
        initVars()
        setListeners()

        // Initializes the Maps SDK so that BitmapDescriptorFactory can build marker icons later. A
        // missing Play Services install is only logged here.
        try {
            MapsInitializer.initialize(this)
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }
        mapView = findViewById(R.id.map_view)
        // MapView needs the activity's lifecycle calls forwarded to it, starting with onCreate and
        // the saved state that onSaveInstanceState writes.
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)


        // Starts the mic button's pulse. The zoomIn and zoomOut listeners then keep handing off to
        // each other.
        bigMicBtn.startAnimation(zoomIn)
    }

    private fun initVars() {
        myLocation = Lem_MyLocation()
        bigMicBtn = findViewById(R.id.big_mic_btn)
        micBtn = findViewById(R.id.mic_in_voice_navigation)
        zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoomin)
        zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoomout)
    }


    private fun setListeners() {
        // Called by Lem_MyLocation once a location lookup finishes. All view and map work is
        // wrapped in runOnUiThread, so it stays on the main thread whichever thread delivers the
        // result. A non-null location is stored in the shared Lem_MyConstants.location so a later
        // onMapReady can reuse it without asking again.
        locationResult = object : Lem_MyLocation.LocationResult() {
            override fun gotLocation(location: Location?) {
                runOnUiThread { loading.visibility = View.GONE }
                if (location != null) {
                    Lem_MyConstants.location = location
                    val markerIcon: BitmapDescriptor =
                        BitmapDescriptorFactory.fromBitmap(
                            getBitmapFromDrawable(
                                this@Lem_Voice_GPS_Navigation,
                                R.drawable.ic_map_pin
                            )
                        )
                    val marker = MarkerOptions()
                        .icon(markerIcon)
                        .position(
                            LatLng(
                                Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude
                            )
                        )
                    runOnUiThread {
                        mGoogleMap.addMarker(marker)
                        mGoogleMap.animateCamera(
                            CameraUpdateFactory.newCameraPosition(
                                CameraPosition.Builder()
                                    .target(
                                        LatLng(
                                            Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude
                                        )
                                    )
                                    .zoom(15f)
                                    .build()
                            )
                        )
                    }
                } else {
                    // A null location means no fix was obtained, so the failure dialog is shown
                    // instead of a marker.
                    runOnUiThread {
                        Lem_All_Dialogs.failedToGetLocation(
                            this@Lem_Voice_GPS_Navigation, this@Lem_Voice_GPS_Navigation
                        )
                    }
                }
            }
        }

        // Each animation starts the other when it ends, giving an endless grow-and-shrink loop on
        // the mic button. clearAnimation drops the finished animation before the next one is
        // attached.
        zoomIn.setAnimationListener(object :Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {
            }
            override fun onAnimationEnd(p0: Animation?) {
                bigMicBtn.clearAnimation()
                bigMicBtn.startAnimation(zoomOut)
            }
            override fun onAnimationStart(p0: Animation?) {
            }
        })
        zoomOut.setAnimationListener(object :Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {
            }
            override fun onAnimationEnd(p0: Animation?) {
                bigMicBtn.clearAnimation()
                bigMicBtn.startAnimation(zoomIn)
            }
            override fun onAnimationStart(p0: Animation?) {
            }
        })
        // Each mode button highlights itself, makes the other three transparent and records its
        // mode number in category, so exactly one mode looks selected.
        _driving.setOnClickListener {
            _driving.setBackgroundColor(resources.getColor(R.color.dark_orange))
            _cycling.setBackgroundColor(resources.getColor(R.color.transparent))
            _transit.setBackgroundColor(resources.getColor(R.color.transparent))
            _walking.setBackgroundColor(resources.getColor(R.color.transparent))
            category = 1
        }
        _cycling.setOnClickListener {
            _driving.setBackgroundColor(resources.getColor(R.color.transparent))
            _cycling.setBackgroundColor(resources.getColor(R.color.dark_orange))
            _transit.setBackgroundColor(resources.getColor(R.color.transparent))
            _walking.setBackgroundColor(resources.getColor(R.color.transparent))
            category = 2
        }
        _transit.setOnClickListener {
            _driving.setBackgroundColor(resources.getColor(R.color.transparent))
            _cycling.setBackgroundColor(resources.getColor(R.color.transparent))
            _transit.setBackgroundColor(resources.getColor(R.color.dark_orange))
            _walking.setBackgroundColor(resources.getColor(R.color.transparent))
            category = 3
        }
        _walking.setOnClickListener {
            _driving.setBackgroundColor(resources.getColor(R.color.transparent))
            _cycling.setBackgroundColor(resources.getColor(R.color.transparent))
            _transit.setBackgroundColor(resources.getColor(R.color.transparent))
            _walking.setBackgroundColor(resources.getColor(R.color.dark_orange))
            category = 4
        }

        // Asks for free-form dictation in US English rather than short command phrases, which
        // suits spoken place names.
        recognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

        bigMicBtn.setOnClickListener {
            takeInput()
        }
        micBtn.setOnClickListener {
            takeInput()
        }
        bigMicBtn.setOnClickListener {
            takeInput()
        }
        // Opens the place search screen. Its result comes back under PLACES_INPUT with placeName,
        // latitude and longitude extras, the coordinates as strings.
        search_location_in_nav.setOnClickListener {
            startActivityForResult(Intent(this, Lem_Nav_Places::class.java), PLACES_INPUT)
        }
        start.setOnClickListener {
            navigateToLocation()
        }
        back_from_navigation.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        loading.visibility = View.GONE
        // Turns off the built-in map controls so the screen's own buttons are the only controls
        // shown.
        mGoogleMap.uiSettings.isCompassEnabled = false
        mGoogleMap.uiSettings.isMyLocationButtonEnabled = false
        mGoogleMap.uiSettings.isMapToolbarEnabled = false
        mGoogleMap.uiSettings.isZoomControlsEnabled = false
        mGoogleMap.mapType = GoogleMap.MAP_TYPE_NORMAL

        // A location already stored in Lem_MyConstants is drawn straight away, with no permission
        // prompt or new lookup.
        if (Lem_MyConstants.location != null) {
            val markerIcon = fromBitmap(
                getBitmapFromDrawable(
                    this, R.drawable.ic_map_pin
                )
            )
            val marker = MarkerOptions()
                .icon(markerIcon)
                .position(
                    LatLng(
                        Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude
                    )
                )
            mGoogleMap.addMarker(marker)
            mGoogleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder().target(
                        LatLng(
                            Lem_MyConstants.location!!.latitude, Lem_MyConstants.location!!.longitude
                        )
                    ).zoom(15f).build()
                )
            )
        } else {

            // With no stored location, internet access is checked first. Then TedPermission asks
            // for fine and coarse location, and refusing them closes the activity.
            if (Lem_MainUtil.checkInternetConnection(this)) {

                TedPermission.with(this)
                    .setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {

                            // Permission alone is not enough: location services must also be
                            // switched on before Lem_MyLocation is asked for a fix. Otherwise the
                            // GPS dialog is shown. The spinner stays visible until gotLocation
                            // hides it.
                            if (checkLocationEnabled(this@Lem_Voice_GPS_Navigation)) {
                                loading.visibility = View.VISIBLE
                                myLocation.getLocation(
                                    this@Lem_Voice_GPS_Navigation, locationResult
                                )
                            } else {
                                Lem_All_Dialogs.showGpsNotEnabledDialog(
                                    this@Lem_Voice_GPS_Navigation, this@Lem_Voice_GPS_Navigation
                                )
                            }
                        }

                        override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                            this@Lem_Voice_GPS_Navigation.finish()
                        }
                    })
                    .setDeniedMessage("This app needs Location permission to proceed")
                    .setPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .check()
            } else {
                Lem_All_Dialogs.showInternetNotAvailableDialog(
                    this, this
                )
            }
        }
    }

    /**
     * Fires the recognizer; its text returns in onActivityResult under REQ_CODE_SPEECH_INPUT.
     */
    private fun takeInput() {
        try {
            startActivityForResult(recognizer, REQ_CODE_SPEECH_INPUT)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Log.e("Address Input","Not Working : $Unit")
            showMessage(this,"Oops! Your device doesn\u2019t support Speech to Text")
        }
    }

    /**
     * Needs both non-empty field text and a non-null placedPickedName. For example, after speech
     * input the field already holds the spoken words, but navigation is refused until geocoding
     * sets placedPickedName. The mode then picks the mode letter in the navigation URI.
     */
    private fun navigateToLocation() {
        if (search_location_in_nav.text.isEmpty() || placedPickedName == null){
            showMessage(this, "Problem Detected. Please Provide some Destination to Navigate")
        }else {
            when(category){
                1 -> {
                    //Driving Mode
                    val intent = Intent(Intent.ACTION_VIEW,Uri.parse("google.navigation:q=${Uri.encode(placedPickedName)}&mode=d"))
                    // Pinning the package makes only the Google Maps app able to take the intent.
                    // If it is not installed, resolveActivity returns null and nothing happens.
                    intent.setPackage("com.google.android.apps.maps")
                    if (intent.resolveActivity(packageManager) != null){
                        goToRouteDialog(intent)
                    }
                }
                2 -> {
                    //Biking Mode
                    val intent = Intent(Intent.ACTION_VIEW,Uri.parse("google.navigation:q=${Uri.encode(placedPickedName)}&mode=b"))
                    intent.setPackage("com.google.android.apps.maps")
                    if (intent.resolveActivity(packageManager) != null){
                        goToRouteDialog(intent)
                    }
                }
                3 -> {
                    //Transit Mode
                    val intent = Intent(Intent.ACTION_VIEW,Uri.parse("google.navigation:q=${Uri.encode(placedPickedName)}&mode=transit"))
                    intent.setPackage("com.google.android.apps.maps")
                    if (intent.resolveActivity(packageManager) != null){
                        goToRouteDialog(intent)
                    }
                }
                4 -> {
                    //Walking Mode
                    val intent = Intent(Intent.ACTION_VIEW,Uri.parse("google.navigation:q=${Uri.encode(placedPickedName)}&mode=w"))
                    intent.setPackage("com.google.android.apps.maps")
                    if (intent.resolveActivity(packageManager) != null){
                        goToRouteDialog(intent)
                    }
                }
                -1 ->{
                    showMessage(this, "Problem Detected. Please Provide Travel Mode in order to Reach the Destination")
                }
                else -> {
                    showMessage(this, "Please select mode to Travel")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Speech results are handled only on RESULT_OK with data. A cancelled recognizer falls
        // through silently.
        if (requestCode == REQ_CODE_SPEECH_INPUT) {
            if (resultCode == RESULT_OK &&  null != data) {
                val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (result!!.isNotEmpty()){
                    // The raw spoken text is shown first and is replaced by the geocoded address
                    // if the lookup succeeds; until then there is no destination to start.
                    search_location_in_nav.text = result[0]
                    // Clears any earlier destination so Start cannot navigate to a stale place
                    // while the new text is being geocoded.
                    placedPickedName = null
                    getLatLngFromPlaceName(result[0])
                }else {
                    showMessage(this, "Problem Detected. Please try again later")
                }
            }
        }else if (requestCode == PLACES_INPUT){
            // The place-search branch does not check resultCode; a missing data intent is treated
            // as no place chosen.
            if (data != null) {
                search_location_in_nav.setText(data.getStringExtra("placeName"))
                placedPickedLatlng = LatLng(
                    data.extras!!.getString("latitude")!!.toDouble(),
                    data.extras!!.getString("longitude")!!.toDouble()
                )
                placedPickedName = data.getStringExtra("placeName")
                // Clearing the map removes every marker, including the user's position, so only
                // the chosen place stays pinned.
                mGoogleMap.clear()
                moveToSelectedLocation(placedPickedLatlng!!)
            }else {
                showMessage(this, "Problem Detected. Please select place to travel")
            }
        }
    }

    /**
     * Drops a pin at the given point and animates the camera there at zoom 15. It touches the map,
     * so it must run on the main thread; the geocoding path reaches it through runOnUiThread.
     */
    private fun moveToSelectedLocation(placedPickedLatlng: LatLng) {
        val markerImage = fromBitmap(
            getBitmapFromDrawable(
                this, R.drawable.ic_map_pin
            )
        )
        val marker = MarkerOptions().icon(markerImage).position(placedPickedLatlng)
        mGoogleMap.addMarker(marker)
        mGoogleMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(placedPickedLatlng).zoom(
                    15f
                ).build()
            )
        )
    }

    /**
     * Runs the geocoder lookup on an RxJava IO thread and delivers the result on the main thread.
     * An empty or failed lookup becomes onError, and onError shows the exception's message to the
     * user. Only one match is requested, so addresses holds zero or one entry.
     */
    private fun getLatLngFromPlaceName(searchLocation: String) {
        Single.fromObservable(ObservableSource<String> {
            var addresses: List<Address> = emptyList()
            try {
                // getFromLocationName blocks on a network-backed lookup, which is why this runs
                // under Schedulers.io(). IOException and IllegalArgumentException leave addresses
                // empty, and that empty list leads to the error branch below.
                addresses = geocoder.getFromLocationName(searchLocation, 1)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (
                e: IllegalArgumentException
            ) {
                e.printStackTrace()
            }

            // Geocode the spoken text and show the first match on the map.
            if (addresses.isNotEmpty() && addresses[0].maxAddressLineIndex >= 0) {
                // Assigned from the IO thread; navigateToLocation reads it on the main thread
                // later.
                placedPickedName = addresses[0].getAddressLine(0)
                // Fetch the address lines using address.getAddressLine
                val addressFragments: List<String> = (0..addresses[0].maxAddressLineIndex).map { addresses[0].getAddressLine(it) }
                runOnUiThread {
                    mGoogleMap.clear()
                    moveToSelectedLocation(LatLng(addresses[0].latitude,addresses[0].longitude))
                }
                Log.d("address Found",addressFragments[0])
                // Single.fromObservable needs exactly one item followed by completion to succeed.
                // The item emitted here becomes the text shown in the search field by onSuccess.
                it.onNext(addressFragments[0].toString())
                it.onComplete()
            } else {
                it.onError(Throwable("Problem Detected. No Address Found for selected place."))
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onSuccess(addressText: String) {
                    search_location_in_nav.text = addressText
                }

                override fun onError(e: Throwable) {
                    showMessage(this@Lem_Voice_GPS_Navigation, e.message.toString())
                }
            })
    }

    /**
     * Wraps the navigation intent in OutOfTheAppDialog, widened to the full screen width and
     * centered, instead of starting the intent directly.
     */
    fun goToRouteDialog(intent: Intent) {
        val dialog = OutOfTheAppDialog(this, intent)
        val window = dialog.window
        // Window size and gravity are set before show so the dialog first appears with this
        // layout.
        window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
        dialog.show()
    }

    /**
     * Closes the screen directly; the back arrow in the layout also routes here.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * MapView does not watch the activity lifecycle itself, so each of these callbacks forwards
     * the matching event to it.
     */
    override fun onPause() {
        super.onPause()
        if (mapView != null) {
            mapView.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        Lem_All_Dialogs.restartIfGpsEnabled(this)
        if (mapView != null) {
            mapView.onResume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mapView != null) {
            mapView.onDestroy()
        }
    }

    override fun onStart() {
        super.onStart()
        if (mapView != null) {
            mapView.onStart()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mapView != null) {
            mapView.onStop()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        if (mapView != null) {
            mapView.onLowMemory()
        }
    }

    /**
     * Saves the map view's state into the same bundle that onCreate passes to mapView.onCreate
     * after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mapView != null) {
            mapView.onSaveInstanceState(outState)
        }
    }
}
