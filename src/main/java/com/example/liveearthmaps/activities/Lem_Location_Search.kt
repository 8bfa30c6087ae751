/*
 * Lets the user pick a point on a Google map and returns its coordinates and address line to the
 * calling activity. In onCreate, the activity checks the connection and location permission,
 * starts Lem_MyLocation for a device fix, and asks for the map asynchronously; the fix and
 * onMapReady can arrive in either order, so each centres the camera if the other came first. Each
 * camera move reverse-geocodes the map centre on a background thread, filling pickedAddress and
 * pickedLocation, which the places screen and speech search also feed. selectLocation returns that
 * pair as the result, and a separate screenshot path captures the screen and writes a JPEG to
 * external storage.
 */
package com.example.liveearthmaps.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.speech.RecognizerIntent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.example.liveearthmaps.R
import com.example.liveearthmaps.utils.Lem_All_Dialogs
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.Lem_MyApplication
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.example.liveearthmaps.utils.Lem_MyLocation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.gun0912.tedpermission.TedPermission
import com.preference.PowerPreference
import com.shashank.sony.fancygifdialoglib.FancyGifDialog
import com.tarek360.instacapture.Instacapture
import com.tarek360.instacapture.listener.SimpleScreenCapturingListener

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

import kotlinx.android.synthetic.main.lem_activity_location__search.*

class Lem_Location_Search : AppCompatActivity(), OnMapReadyCallback {

    lateinit var myLocation: Lem_MyLocation
    lateinit var locationResult: Lem_MyLocation.LocationResult
    // Shared by getAddressName and getLatLngFromPlaceName; it is built from the application
    // context with the device's default locale, so returned address lines follow that locale.
    var geocoder = Geocoder(Lem_MyApplication.applicationContext(), Locale.getDefault())
    var mMap: GoogleMap? = null
    private var recognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    // pickedLocation and pickedAddress are the pair selectLocation hands back; getAddressName and
    // the places result always set both together.
    var pickedLocation: LatLng? = null
    var pickedAddress: String? = null
    // The device fix from locationResult, kept apart from pickedLocation so camera moves never
    // change it; the reposition button and onMapReady read it.
    var pickedPosition: LatLng? = null
    private var screenshotClick = 0


    companion object {
        var MY_PERMISSIONS_REQUEST_CODE = 1005
    }

    // Written on the io thread in getLatLngFromPlaceName and read in its onSuccess, because the
    // Single carries only the address text and not the coordinates.
    var lat = 0.0
    var lng = 0.0

    // Counter read by showLoadingAdDialog; starting at -1 means the first map-type press shows
    // nothing.
    var adCount = -1

    lateinit var dialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_location__search)
        // Only the values "source" and "destination" change the prompt; any other value, or no
        // extra, keeps the layout's own text.
        if (intent.hasExtra("activity_name")) {
            val extras = intent.extras
            val activity_name = extras!!.getString("activity_name")

            if (activity_name == "source") {
                search_in_location_search.text = "Enter Source Location"
            } else if (activity_name == "destination") {
                search_in_location_search.text = "Enter Destination Location"
            }
        }
        dialog = ProgressDialog(this)
        dialog.setTitle("")
        dialog.setMessage("Loading Ad...")
        myLocation = Lem_MyLocation()
        locationResult = object : Lem_MyLocation.LocationResult() {
            override fun gotLocation(location: Location?) {
                if (location != null) {
                    pickedPosition = LatLng(location.latitude, location.longitude)
                    Lem_MyConstants.location = location
                    // A fix that comes before the map is centred on in onMapReady.
                    if (mMap != null) {
                        getAddressName(LatLng(location.latitude, location.longitude))
                        runOnUiThread {
                            mMap!!.animateCamera(
                                CameraUpdateFactory.newCameraPosition(
                                    CameraPosition.Builder()
                                        .target(LatLng(location.latitude, location.longitude))
                                        .zoom(18F).build()
                                )
                            )
                        }

                    }
                }
            }
        }
        // Without a connection only the dialog is shown and no fix is requested, but the map
        // fragment below is still set up.
        if (Lem_MainUtil.checkInternetConnection(this)) {
            TedPermission.with(this)
                .setPermissionListener(object :
                    com.gun0912.tedpermission.PermissionListener {
                    override fun onPermissionGranted() {
                        // Permission alone is not enough: with location services off, the GPS
                        // dialog is shown instead of requesting a fix.
                        if (Lem_MainUtil.checkLocationEnabled(this@Lem_Location_Search)) {
                            myLocation.getLocation(
                                this@Lem_Location_Search,
                                locationResult
                            )
                        } else {
                            Lem_All_Dialogs.showGpsNotEnabledDialog(
                                this@Lem_Location_Search,
                                this@Lem_Location_Search
                            )
                        }
                    }

                    // Refusing location permission closes the screen with no result set here.
                    override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                        finish()
                    }

                })
                .setDeniedMessage("This app needs Location permission to proceed")
                .setPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .check()
        } else {
            Lem_All_Dialogs.showInternetNotAvailableDialog(this, this)
        }
        // Requested whatever the permission outcome, so onMapReady may run before, after or
        // without any fix.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map_in_location_search) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // The recognizer intent is configured once here and reused by every takeInput call.
        recognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        recognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")

        //zoom in zoom out animation
        val zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoomin)
        val zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoomout)
        // zoomIn and zoomOut start each other when they end, so the pick button pulses until the
        // activity goes away.
        zoomIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {}

            override fun onAnimationEnd(p0: Animation?) {
                pick_in_location_search.clearAnimation()
                pick_in_location_search.startAnimation(zoomOut)
            }

            override fun onAnimationStart(p0: Animation?) {}
        })
        zoomOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {}

            override fun onAnimationEnd(p0: Animation?) {
                pick_in_location_search.clearAnimation()
                pick_in_location_search.startAnimation(zoomIn)
            }

            override fun onAnimationStart(p0: Animation?) {}

        })
        pick_in_location_search.startAnimation(zoomIn)

        //performing events
        zoom_out_location_search.setOnClickListener { mMap?.animateCamera(CameraUpdateFactory.zoomOut()) }
        back_from_location_search.setOnClickListener { finish() }
        zoom_in_location_search.setOnClickListener { mMap?.animateCamera(CameraUpdateFactory.zoomIn()) }
        // Does nothing until a device fix has set pickedPosition; after that it flies back to the
        // fix at zoom 18.
        reposition_in_location_search.setOnClickListener {
            if (pickedPosition != null) {
                if (mMap != null) {
                    mMap?.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder().target(pickedPosition).zoom(18F).build()
                        )
                    )
                }
            }
        }
        search_in_location_search.setOnClickListener {
            // The chosen place comes back through onActivityResult under PLACES_INPUT.
            startActivityForResult(Intent(this, Lem_Nav_Places::class.java), Lem_MyConstants.PLACES_INPUT)
        }
        mic_in_location_search.setOnClickListener { takeInput() }
        // Each map-type button passes through showLoadingAdDialog before switching, so the loading
        // dialog appears on only some presses.
        default_in_location_search.setOnClickListener {
            showLoadingAdDialog()
            mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
        }
        satellite_in_location_search.setOnClickListener {
            showLoadingAdDialog()
            mMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
        }
        terrain_in_location_search.setOnClickListener {
            showLoadingAdDialog()
            mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
        }
        pick_in_location_search.setOnClickListener { selectLocation() }
        screenshot_in_location_search.setOnClickListener {
            // Asks for location and storage permissions together; a refusal shows a message and
            // closes the activity 2000 ms later.
            TedPermission.with(this)
                .setPermissionListener(object : com.gun0912.tedpermission.PermissionListener {
                    override fun onPermissionGranted() {
                        showLoadingAdDialog()
                        // The capture finishes asynchronously and hands its bitmap to
                        // saveTempBitmap.
                        Instacapture.capture(this@Lem_Location_Search, object : SimpleScreenCapturingListener() {
                            override fun onCaptureComplete(bitmap: Bitmap) {
                                this@Lem_Location_Search.saveTempBitmap(bitmap)
                            }
                        })

                    }

                    override fun onPermissionDenied(deniedPermissions: MutableList<String>) {
                        Lem_MainUtil.showMessage(
                            this@Lem_Location_Search,
                            "Without Storage permission, you cannot use Screenshot Functionality"
                        )
                        val handler = Handler()
                        handler.postDelayed({
                            finish()
                        }, 2000)

                    }
                })
                .setDeniedMessage("These permissions are crucial in order for this Application to work. Please give permissions in order to proceed.")
                .setPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .check()
        }
    }

    // Shows the dialog on every second call. Trace from adCount = -1: the first call raises it to
    // 0 with no dialog; the second sees 0, shows the dialog, schedules a dismiss after 1000 ms and
    // resets it to -1; the third raises it to 0 again.
    fun showLoadingAdDialog() {
        if (adCount == 0) {
            dialog.show()
            val handler = Handler()
            handler.postDelayed({
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                PowerPreference.getDefaultFile().getBoolean(getString(R.string.adStatus))
            }, 1000)
            adCount = -1
        } else {
            adCount =
                adCount.plus(1)
        }
    }

    private fun selectLocation() {
        // Checked before the location, so an empty address line is refused the same way as a
        // missing one.
        if (pickedAddress == null || pickedAddress?.length == 0) {
            Lem_MainUtil.showMessage(this, "Problem Detected. Please pick Address First")
        } else if (pickedLocation == null) {
            Lem_MainUtil.showMessage(this, "Problem Detected. Please Select Location First to Pick")
        } else {
            // The caller reads the extras LATITUDE and LONGITUDE as doubles and ADDRESS as a
            // string.
            val data = Intent()
            data.putExtra("LATITUDE", pickedLocation!!.latitude)
            data.putExtra("LONGITUDE", pickedLocation!!.longitude)
            data.putExtra("ADDRESS", pickedAddress!!)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun performSearch() {
        val address = search_in_location_search.text
        if (address.isEmpty()) {
            Lem_MainUtil.showMessage(this, "Write Some thing in the box to Search")
        }
    }

    // ActivityNotFoundException is thrown when no app on the device handles
    // ACTION_RECOGNIZE_SPEECH, so the user gets a message instead of a crash.
    private fun takeInput() {
        try {
            startActivityForResult(recognizer, Lem_MyConstants.REQ_CODE_SPEECH_INPUT)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Log.e("Address Input", "Not Working : $Unit")
            Lem_MainUtil.showMessage(this, "Oops! Your device doesn’t support Speech to Text")
        }
    }

    override fun onMapReady(map: GoogleMap?) {
        mMap = map
        // The built-in map controls are switched off because the activity supplies its own zoom
        // and reposition buttons.
        mMap!!.uiSettings.isZoomControlsEnabled = false
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.uiSettings.isMapToolbarEnabled = false
        // Fires after every camera move, including the animateCamera calls in this class, so
        // centring on a fix or a searched place also reverse-geocodes the new centre.
        mMap!!.setOnCameraChangeListener {
            getAddressName(LatLng(it.target.latitude, it.target.longitude))
        }
        // Covers a fix that arrived before the map existed; its gotLocation skipped the camera
        // move then.
        if (pickedPosition != null) {
            mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(pickedPosition).zoom(18F).build()))
        }
    }

    // Starts a new thread for each call, because Geocoder.getFromLocation blocks on network
    // lookup. At most one result is asked for; on an exception or an empty result, pickedAddress
    // and pickedLocation keep their previous values, so the last found address stays selectable.
    private fun getAddressName(latLng: LatLng) {
        var addresses = emptyList<Address>()
        val addressAfter = Thread {
            try {
                addresses = geocoder.getFromLocation(
                    latLng.latitude, latLng.longitude,
                    1
                )
            } catch (e: IOException) {
                // Catch network or other I/O problems.
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                // Catch invalid latitude or longitude values.
                e.printStackTrace()
            }

            if (addresses.isNotEmpty()) {
                // Only the text view needs the UI thread; the two fields below are assigned
                // directly on the worker thread.
                runOnUiThread {
                    address_in_location_search.text = addresses[0].getAddressLine(0)
                }
                pickedAddress = addresses[0].getAddressLine(0)
                pickedLocation = LatLng(latLng.latitude, latLng.longitude)
            }
        }
        addressAfter.start()
    }

    override fun onResume() {
        super.onResume()
        Lem_All_Dialogs.restartIfGpsEnabled(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back always ends with RESULT_CANCELED, so the caller does not receive a pick from this
        // path.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Lem_MyConstants.REQ_CODE_SPEECH_INPUT) {
            // Only the first recognition candidate is used; it fills the search field and is
            // forward-geocoded to move the map.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val address_input = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                if (address_input.isNotEmpty()) {
                    search_in_location_search.text = address_input[0]
                    getLatLngFromPlaceName(address_input[0]) // place Name
                } else {
                    Lem_MainUtil.showMessage(this, "Problem Detected. Please try again later")
                }
            }
        } else if (requestCode == Lem_MyConstants.PLACES_INPUT) {
            if (data != null) {
                search_in_location_search.text = data.getStringExtra("placeName")
                address_in_location_search.text = data.getStringExtra("placeName")
                val location =
                    LatLng(data.getStringExtra("latitude")!!.toDouble(), data.getStringExtra("longitude")!!.toDouble())
                // Set directly from the places data, but the camera move below fires the camera
                // listener, whose reverse geocoding may then replace pickedAddress with the
                // geocoder's line for the same point.
                pickedLocation = location
                mMap?.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder()
                            .zoom(18F)
                            .target(location).build()
                    )

                )
                pickedAddress = data.getStringExtra("placeName")
            } else {
                Lem_MainUtil.showMessage(this, "Problem Detected. Please select place to travel")
            }
        }
    }

    // Forward-geocodes a spoken place name off the main thread: the lookup runs on the io
    // scheduler and the result is observed on the main thread. One emitted line followed by
    // completion becomes onSuccess; no usable result becomes onError with a message for the user.
    private fun getLatLngFromPlaceName(placeName: String) {
        Single.fromObservable<String> {

            var addressList = emptyList<Address>()
            try {
                addressList = geocoder.getFromLocationName(placeName, 1)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

            // Convert addresses into lat/lng GeoPoints
            if (addressList.isNotEmpty() && addressList[0].maxAddressLineIndex >= 0) {
                lat = addressList[0].latitude
                lng = addressList[0].longitude
                val address = addressList[0]
                val addressLines = arrayListOf<String>()
                for (i in 0..address.maxAddressLineIndex) {
                    addressLines.add(address.getAddressLine(i))
                }

                Log.d("address Found", addressLines[0])
                it.onNext(addressLines[0].toString())
                it.onComplete()
            } else {
                it.onError(Throwable("Problem Detected. No Address Found for selected place."))
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {

                }

                // Moving the camera here triggers the camera listener, which reverse-geocodes the
                // point and sets pickedAddress and pickedLocation.
                override fun onSuccess(t: String) {
                    search_in_location_search.text = t
                    mMap!!.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder()
                                .target(LatLng(lat, lng))
                                .zoom(18F).build()
                        )
                    )

                }

                override fun onError(e: Throwable) {
                    // For the no-result case, this is the "No Address Found" text from the
                    // Throwable built above.
                    Lem_MainUtil.showMessage(this@Lem_Location_Search, e.message.toString())
                }

            })

    }

    // Renders a drawable resource at its intrinsic size into an ARGB_8888 bitmap.
    // Bitmap.createBitmap throws IllegalArgumentException for a zero or negative size, so a
    // drawable without an intrinsic size, such as a plain color that reports -1, cannot be passed.
    private fun getBitmapFromDrawable(context: Context, icon: Int): Bitmap {
        val drawable = ContextCompat.getDrawable(context, icon)!!
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    // Sizes the dialog from the display, multiplying before the integer division. Landscape
    // 1920x1080 gives 1920*6/9 = 1280 by 1080*4/5 = 864; portrait 1080x1920 gives 1080*6/7 = 925
    // by 1536.
    fun showPermissionInformationDialog() {
        val wm = this.getSystemService(WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val width = display.width
        val height = display.height

        //set width and height of the dialog
        var dialogWidth = width * 6 / 9
        var dialogHeight = height * 4 / 5
        if (height > width) {
            //If device is in potrait mode
            dialogWidth = width * 6 / 7
            dialogHeight = height * 4 / 5
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.lem_permission_dialog)

        val btnAllowPermission: Button =
            dialog.findViewById<Button>(com.liveearthcam.satelliteview.earthonline.streetview.gpsnavigation.liveearthmap.R.id.allow_permission)

        btnAllowPermission.setOnClickListener(View.OnClickListener {

        })
        window.setLayout(dialogWidth, dialogHeight)
        window.setGravity(Gravity.CENTER)
        dialog.show()
    }
    // Only checks that storage is mounted writable; permissions were requested before the capture
    // started.
    fun saveTempBitmap(bitmap: Bitmap) {
        if (isExternalStorageWritable()) {
            saveImage(bitmap)
        } else {
            Lem_MainUtil.showMessage(this, "You need to enabled the write permission of File Storage")
        }
    }

    private fun saveImage(finalBitmap: Bitmap) {
        val root = Environment.getExternalStorageDirectory().toString()
        // mkdirs returns false when the folder already exists, which is ignored, so later
        // screenshots reuse the same folder.
        val myDir = File("$root/gps_location_application")
        myDir.mkdirs()
        // The name has one-second resolution, so two captures within the same second share a name
        // and the earlier file is deleted before writing.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fname = "screenshot_$timeStamp.jpg"
        val file = File(myDir, fname)
        if (file.exists()) file.delete()
        try {
            // use closes the stream even if compress throws; quality 100 is the highest JPEG
            // setting.
            FileOutputStream(file).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }

        } catch (e: Exception) {
            // A write failure is only logged, and the code below still runs, so the bitmap is
            // still passed on and the saved dialog still appears.
            e.printStackTrace()
        }
        // The same bitmap is also passed to Lem_MainUtil.insertImage, with the timestamp as both
        // string arguments.
        Lem_MainUtil.insertImage(contentResolver, finalBitmap, timeStamp, timeStamp)
        showScreenshotSavedDialog()

    }

    private fun showScreenshotSavedDialog() {
        // The positive-button handler is empty, so pressing Ok runs no extra code.
        FancyGifDialog.Builder(this)
            .setTitle("Screen shot Saved")
            .setMessage("Please look your screenshot in the File Explorer System on your Mobile Phone")
            .setPositiveBtnText("Ok")
            .setPositiveBtnBackground("#2A2A36")
            .setGifResource(R.raw.screenshot)
            .isCancellable(true)
            .OnPositiveClicked {

            }
            .build()
    }

    private fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        // MEDIA_MOUNTED means mounted with read and write access; MEDIA_MOUNTED_READ_ONLY and
        // every other state fail this check.
        return Environment.MEDIA_MOUNTED == state
    }
}
