/*
 * Lets the user pick a point on a map, see its street address, and then copy, share, screenshot or
 * save it under a name. The point can come from intent coordinates, the device location, a spoken
 * phrase geocoded by name, or a place chosen in Lem_Nav_Places. Each of these paths ends by moving
 * the camera, and every camera move reaches the camera listener, which stores the new centre in
 * pickedLocation and reverse-geocodes it into pickedAddress on a worker thread. lat and lng hold a
 * pending point, with 0.0 meaning none, until onMapReady can centre on it, because mMap is null
 * before then. Saving writes a Lem_AddressEntity through Lem_AppDatabase and closes the activity.
 */
package com.example.liveearthmaps.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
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
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

import androidx.appcompat.app.AppCompatActivity

import com.example.liveearthmaps.R
import com.example.liveearthmaps.database.Lem_AppDatabase
import com.example.liveearthmaps.database.entities.Lem_AddressEntity
import com.example.liveearthmaps.utils.Lem_All_Dialogs
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.Lem_MyApplication
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.example.liveearthmaps.utils.Lem_MyLocation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.preference.PowerPreference
import com.shashank.sony.fancygifdialoglib.FancyGifDialog
import com.tarek360.instacapture.Instacapture
import com.tarek360.instacapture.listener.SimpleScreenCapturingListener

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
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The map arrives asynchronously through onMapReady, so every member that touches mMap either
 * checks it for null or runs only after that callback.
 */
@Suppress("UNREACHABLE_CODE")
class Lem_Share_Location: AppCompatActivity(), OnMapReadyCallback {

    /**
     * Created in initVars and used only by the save button in showRenameDialog.
     */
    var database: Lem_AppDatabase? = null
    /**
     * Configured once in initVars and reused for every mic tap, so each launch asks for free-form
     * recognition in US English.
     */
    private val recognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    private var mMap: GoogleMap? = null
    lateinit var myLocation: Lem_MyLocation
    lateinit var locationResult: Lem_MyLocation.LocationResult
    /**
     * 0.0 in both lat and lng means no point is known yet. initVars, setViewWhenLocationGot and
     * the geocode-by-name path all write here, and onMapReady reads these values to centre the
     * map.
     */
    var lat = 0.0
    var lng = 0.0
    /**
     * Built once with the application context and the default locale. Both lookups use it,
     * getAddressName from a plain thread and getLatLngFromPlaceName on the io scheduler.
     */
    var geocoder = Geocoder(Lem_MyApplication.applicationContext(), Locale.getDefault())
    /**
     * The current map centre. Camera moves, place results and location fixes all overwrite it, and
     * the share, share-pin and save buttons read it. It starts at (0.0, 0.0), so a share-pin tap
     * before any pick sends those coordinates.
     */
    private var pickedLocation = LatLng(0.0,0.0)
    /**
     * Stays null until a reverse lookup or a picked place sets it; copy, share and save all refuse
     * or do nothing while it is null. A failed lookup never clears it, so it can still name an
     * earlier point.
     */
    var pickedAddress: String? = null
    /**
     * Set only by setViewWhenLocationGot, so the reposition button returns to the last location
     * fix or intent point, not to a searched place.
     */
    var pickedPosition = LatLng(0.0,0.0)
    lateinit var dialog: ProgressDialog
    /**
     * Flipped on every screenshot tap; both states lead to the same capture.
     */
    var showAd = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initVars and setListeners, because both look up views and
        // the map fragment by id.
        setContentView(R.layout.lem_activity_share__location)

        // The key defaults to true, so the info dialog shows until its continue view stores false.
        if(PowerPreference.getDefaultFile().getBoolean("fisrt_time_visit",true)){
            showInfoDialog()
        }

        dialog = ProgressDialog(this)
        dialog.setTitle("")
        dialog.setMessage("Loading Ad...")

        initVars()
        setListeners()
    }

    private fun showInfoDialog(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.lem_info_dialog)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        // The dialog can't be cancelled by back or by an outside touch, so the continue view is
        // the only way to close it and record the visit.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.cont).setOnClickListener {
            PowerPreference.getDefaultFile().putBoolean("fisrt_time_visit",false)
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun initVars(){

        // Missing extras leave lat and lng at 0.0, which sends the activity down the
        // device-location path below.
        if(intent.extras != null){
            lat = intent.getDoubleExtra("lat",0.0)
            lng = intent.getDoubleExtra("lng",0.0)
        }

        recognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        recognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
        myLocation = Lem_MyLocation()

        // Lem_MyLocation may call back off the main thread, and both branches touch views or the
        // map, so each result is posted with runOnUiThread.
        locationResult = object : Lem_MyLocation.LocationResult() {
            override fun gotLocation(location: Location?) {
                if(location != null){

                    runOnUiThread {
                        setViewWhenLocationGot(location.latitude,location.longitude)
                    }

                }else{
                    runOnUiThread {
                        Lem_MainUtil.showMessage(this@Lem_Share_Location,"Error getting your location, please try again")
                    }
                }


            }


        }

        // no coordinates were passed in, so ask for the device location
        if(lat == 0.0 && lng == 0.0){
            // The lookup runs only with a connection and with both location permissions granted.
            // If the device's location setting is off, a dialog is shown instead of a lookup, and
            // a denial of permission closes the activity.
            if (Lem_MainUtil.checkInternetConnection(this)) {
                TedPermission.with(this)
                    .setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {
                            if(Lem_MainUtil.checkLocationEnabled(this@Lem_Share_Location)){
                                myLocation.getLocation(this@Lem_Share_Location, locationResult)
                            }else{
                                Lem_All_Dialogs.showGpsNotEnabledDialog(this@Lem_Share_Location, this@Lem_Share_Location)
                            }
                        }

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
        }

        // getMapAsync leads to onMapReady later. Until then mMap stays null and a fix only records
        // lat and lng.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map_in_share_loc) as SupportMapFragment
        mapFragment.getMapAsync(this)

        database = Lem_AppDatabase(this)


    }

    /**
     * If the map is not ready yet, the point is kept in lat and lng, and onMapReady centres on it.
     */
    fun setViewWhenLocationGot(latitude: Double,longitude: Double){
        pickedLocation = LatLng(latitude,longitude)
        // The reverse lookup runs on its own thread, so pickedAddress and the address label update
        // after this method returns.
        getAddressName(LatLng(latitude,longitude))
        pickedPosition = LatLng(latitude,longitude)
        if(mMap != null) {
            BitmapDescriptorFactory.fromBitmap(
                Lem_MyConstants.getBitmapFromDrawable(
                    this,
                    R.drawable.ic_map_pin
                )
            )
            // Zoom 18 is the street-level zoom that every centring path in this activity uses. The
            // camera move also fires the camera listener, which repeats the address lookup for the
            // same point.
            mMap!!.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder()
                        .target(LatLng(latitude, longitude))
                        .zoom(18f)
                        .build()
                )
            )
        }else{
            lat = latitude
            lng = longitude
        }
    }

    private fun setListeners(){

        // The map-type and zoom buttons do nothing until onMapReady has set mMap.
        findViewById<LinearLayout>(R.id.default_in_share_loc).setOnClickListener {
            if(mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        }

        findViewById<LinearLayout>(R.id.satellite_in_share_loc).setOnClickListener {
            if(mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_SATELLITE
            }
        }

        findViewById<LinearLayout>(R.id.terrain_in_share_loc).setOnClickListener {
            if(mMap != null) {
                mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
            }
        }

        findViewById<ImageButton>(R.id.zoom_out_share_loc).setOnClickListener {
            if(mMap != null) {
                mMap!!.animateCamera(CameraUpdateFactory.zoomOut())
            }
        }

        findViewById<ImageButton>(R.id.back_from_share_loc).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageButton>(R.id.zoom_in_share_loc).setOnClickListener {
            if(mMap != null) {
                mMap!!.animateCamera(CameraUpdateFactory.zoomIn())
            }
        }

        findViewById<LinearLayout>(R.id.copy_in_share_loc).setOnClickListener {

            // The copied text is prefixed with "Address : ". Without an address only a message is
            // shown.
            if(pickedAddress != null){
                Lem_MainUtil.copyText(this,"Address : $pickedAddress")
            }else{
                Lem_MainUtil.showMessage(this,"Please select some address first to share")
            }

        }

        findViewById<TextView>(R.id.search_in_share_location).setOnClickListener {
            // The result comes back in onActivityResult under PLACES_INPUT, carrying placeName,
            // latitude and longitude extras.
            startActivityForResult(Intent(this,Lem_Nav_Places::class.java),Lem_MyConstants.PLACES_INPUT)
        }

        findViewById<ImageButton>(R.id.mic_in_share_location).setOnClickListener {
            takeInput()
        }

        findViewById<LinearLayout>(R.id.share_in_share_loc).setOnClickListener {

            // The message joins the current address with a navigation link built from
            // pickedLocation. With no address the tap does nothing, and no message is shown.
            if(pickedAddress != null) {
                Lem_MainUtil.shareText(
                    this,
                    "Address Shared",
                    "Address:\n$pickedAddress \n--------------------------------\nClick to navigate:\nhttp://www.google.com/maps?daddr=${pickedLocation.latitude},${pickedLocation.longitude}\n--------------------------------\n Download this great app at: https://play.google.com/store/apps/details?id=$packageName"
                )
            }
        }

        findViewById<ImageButton>(R.id.reposition_in_share_loc).setOnClickListener {
            // Returns the camera to pickedPosition, the last fix or intent point, at zoom 18.
            if(pickedPosition != null && mMap != null){
                mMap!!.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder()
                            .target(pickedPosition)
                            .zoom(18f)
                            .build()
                    )
                )
            }
        }

        findViewById<LinearLayout>(R.id.share_pin_in_share_loc).setOnClickListener {
            if(pickedLocation != null){
                Lem_MainUtil.shareText(
                    this,
                    "My Address Pin",
                    "To Navigate my pin location at:\n http://www.google.com/maps?daddr=${pickedLocation.latitude},${pickedLocation.longitude} \n--------------------------------\nDownload this great app at: https://play.google.com/store/apps/details?id=$packageName"
                )
            }
        }



        findViewById<ImageButton>(R.id.screenshot_in_share_loc).setOnClickListener {

            if(showAd){
                showAd = false
                screenShotControl()
            }else{
                showAd = true
                screenShotControl()
            }
        }

    }

    private fun screenShotControl(){
        // Location and storage permissions are requested together. Granting them captures the
        // activity's screen into a Bitmap and passes it to saveTempBitmap; denying them shows a
        // message and closes the activity after 2000 ms.
        TedPermission.with(this)
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    Instacapture.capture(
                        this@Lem_Share_Location,
                        object : SimpleScreenCapturingListener() {
                            override fun onCaptureComplete(bitmap: Bitmap) {

                                saveTempBitmap(bitmap)
                            }
                        })

                }

                override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                    Lem_MainUtil.showMessage(this@Lem_Share_Location,"Without Storage permission, you cannot use Screenshot Functionality")

                    Handler().postDelayed({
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

    private fun takeInput() {
        // startActivityForResult throws ActivityNotFoundException when no app can handle the
        // speech intent, and that case is turned into a message to the user.
        try {
            startActivityForResult(
                recognizer,
                Lem_MyConstants.REQ_CODE_SPEECH_INPUT
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Log.e("Address Input","Not Working : $Unit")
            Lem_MainUtil.showMessage(this@Lem_Share_Location,"Oops! Your device doesn’t support Speech to Text")
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Speech results are a list of candidate phrases, best first. Only res[0] is geocoded and
        // shown in the search field.
        if(requestCode == Lem_MyConstants.REQ_CODE_SPEECH_INPUT){

            // A cancelled recognition or a null intent falls through silently.
            if(resultCode == Activity.RESULT_OK && null != data){
                val res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!

                if(res.isNotEmpty()){

                    getLatLngFromPlaceName(res[0])
                    findViewById<TextView>(R.id.search_in_share_location).setText(res[0])
                }else{
                    Lem_MainUtil.showMessage(this@Lem_Share_Location, "Problem Detected. Please try again later")
                }



            }

        }else if(requestCode == Lem_MyConstants.PLACES_INPUT){

            if(data != null) {

                findViewById<TextView>(R.id.search_in_share_location).setText(data.getStringExtra("placeName"))

                findViewById<TextView>(R.id.address_in_share_loc).setText(data.getStringExtra("placeName"))

                val latitude = data.getStringExtra("latitude")!!.toDouble()
                val longitude = data.getStringExtra("longitude")!!.toDouble()
                pickedLocation =  LatLng(latitude,longitude)

                // Before the map is ready the place is kept only in pickedLocation, with no camera
                // move.
                if (mMap != null) {

                    mMap!!.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder()
                                .zoom(18f)
                                .target(pickedLocation)
                                .build()
                        )
                    )
                }

                // This is set after the camera move starts, but that move fires the camera
                // listener, whose reverse lookup may later replace pickedAddress with the
                // geocoder's own text.
                pickedAddress = data.getStringExtra("placeName")

            }else{
                Lem_MainUtil.showMessage(this@Lem_Share_Location, "Problem Detected. Please select place to travel")
            }
        }
    }

    private fun getLatLngFromPlaceName(placeName: String) {

        // Single.fromObservable needs exactly one item, so the source emits one onNext followed by
        // onComplete, or a single onError. The geocoder call runs on the io scheduler and the
        // observer runs on the main thread.
        Single.fromObservable(ObservableSource<String> {
            var addresses: List<Address> = listOf()

            try {

                // Asks for at most 1 match. An IOException or an IllegalArgumentException leaves
                // the list empty, and that leads to the onError branch below.
                addresses = geocoder.getFromLocationName(placeName, 1)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }


            // maxAddressLineIndex is -1 when the result has no address lines, and then address[0]
            // below would not exist.
            if (addresses.isNotEmpty() && addresses[0].maxAddressLineIndex >= 0) {

                // lat and lng are written here on the io thread and read by onSuccess on the main
                // thread to centre the camera.
                lat = addresses[0].latitude
                lng = addresses[0].longitude

                pickedLocation = LatLng(lat, lng)

                val add = addresses[0]

                // For example, maxAddressLineIndex 2 gives the range 0..2 and three lines; only
                // the first line is emitted.
                val indices: IntRange = 0..add.maxAddressLineIndex
                val address = indices.map { index ->
                    addresses.first().getAddressLine(index)
                }

                Log.d("address Found", address[0])

                it.onNext(address[0].toString())
                it.onComplete()



            } else {
                it.onError(Throwable("Problem Detected. No Address Found for selected place."))
            }

        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {}

                // Shows the resolved address line in the search field and centres the map on the
                // geocoded lat and lng.
                override fun onSuccess(t: String) {

                    findViewById<TextView>(R.id.search_in_share_location).setText(t)

                    mMap!!.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder()
                                .target(LatLng(lat, lng))
                                .zoom(18f)
                                .build()
                        )
                    )
                }

                // The Throwable's message becomes the text shown to the user, for example the
                // no-address text above.
                override fun onError(e: Throwable) {
                    Lem_MainUtil.showMessage(this@Lem_Share_Location, e.message.toString())
                }
            }
            )

    }



    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // The built-in compass, my-location, zoom and toolbar controls are turned off; the
        // layout's own buttons do these jobs.
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.setZoomControlsEnabled(false)
        mMap!!.uiSettings.isMapToolbarEnabled = false

        // Fires on every camera change, whether from the user or from animateCamera, so each move
        // starts a new reverse lookup thread.
        mMap!!.setOnCameraChangeListener { position -> val target: LatLng = position.target
            pickedLocation = target

            getAddressName(position.target)

        }

        // When coordinates came in through the intent, or a fix came before the map; otherwise
        // the location callback does the centring.
        if(lat != 0.0 && lng != 0.0){
            // Both coordinates must be nonzero here, so a pending point with either value exactly
            // 0.0 is not centred.
            setViewWhenLocationGot(lat,lng)
        }



        // This listener is attached only once the map is ready, so taps before that do nothing.
        findViewById<LinearLayout>(R.id.save_address_in_share_loc).setOnClickListener {
            if(pickedLocation == null){
                Lem_MainUtil.showMessage(this,"Please Select the Location First")
            }else{
                if(pickedAddress == null){
                    Lem_MainUtil.showMessage(this,"Please Select Address First")
                }else{
                    showRenameDialog(pickedAddress!!,pickedLocation.latitude,pickedLocation.longitude)
                }
            }

        }
    }

    /**
     * Runs the reverse lookup on a new Thread for each call and posts its view updates back with
     * runOnUiThread. Lookups can overlap, and the last one to finish decides pickedAddress.
     */
    private fun getAddressName(latLng: LatLng?){
        var addresses: List<Address> = emptyList()
        Thread(Runnable {

            try {
                // Asks for one result. An IOException or IllegalArgumentException leaves the list
                // empty and leads to the no-address message.
                addresses =
                    geocoder.getFromLocation(latLng!!.latitude, latLng.longitude, 1)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            if (addresses.isNotEmpty() && addresses[0].maxAddressLineIndex >= 0) {

                val add = addresses[0]

                val indices: IntRange = 0..add.maxAddressLineIndex
                val address = indices.map { index ->
                    addresses.first().getAddressLine(index)
                }

                Log.d("address Found", address[0])
                // Only the first address line is kept, as in getLatLngFromPlaceName.
                pickedAddress = address[0].toString()

                runOnUiThread {
                    findViewById<TextView>(R.id.address_in_share_loc).setText(pickedAddress)

                }

            }else{
                runOnUiThread {
                    Lem_MainUtil.showMessage(this, "Problem Detected. No Address Found for selected place.")

                }
            }
        }).start()


    }

    @SuppressLint("SetTextI18n")
    private fun showRenameDialog(address: String,lat: Double,lng: Double){
        // The layout must provide edt_comment, helper and buttonSubmit. A missing helper or button
        // throws at the !! calls.
        val dialogBuilder = BottomSheetDialog(this, R.style.CoffeeDialog)
        dialogBuilder.setContentView(R.layout.lem_rename_dialog)

        val inputText = dialogBuilder.findViewById<EditText>(R.id.edt_comment)
        val helperView = dialogBuilder.findViewById<EditText>(R.id.helper)!!
        val buttonSubmit = dialogBuilder.findViewById<Button>(R.id.buttonSubmit)!!

        buttonSubmit.isFocusableInTouchMode = true
        buttonSubmit.text = "Save Location"

        // Touching the helper view consumes the event, hides the helper and opens the keyboard on
        // the submit button.
        helperView.setOnTouchListener { _, event ->
            showSoftKeyboard(buttonSubmit,helperView)
            true
        }

        buttonSubmit.setOnClickListener {

            // The sheet is closed before the name is checked, so an empty name shows only the
            // message and the user must tap save again.
            if(dialogBuilder.isShowing){
                dialogBuilder.dismiss()
            }

            val calendar: Calendar = Calendar.getInstance()
            // Minute precision, in the device's locale.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val currDate = dateFormat.format(calendar.getTime())

            if(inputText!!.text.toString().isEmpty()){
                Lem_MainUtil.showMessage(this,"Write something to Save")

            }else{
                // The insert runs on the calling thread. The null first argument leaves the id to
                // the entity and database layer.
                database!!.AddressDao().insertAddress(
                    Lem_AddressEntity(
                        null,
                        inputText.text.toString(),
                        address,
                        currDate,
                        lat,
                        lng
                    )
                )

                dialogBuilder.dismiss()
                Lem_MainUtil.showMessage(this,"Location Saved")
                // Closing the activity after a save ends the flow.
                finish()
            }
        }

        dialogBuilder.show()

    }

    fun showSoftKeyboard(view: View,editText: EditText) {
        // Nothing happens if the view refuses focus; otherwise the helper is hidden before the
        // keyboard is requested.
        if (view.requestFocus()) {
            editText.visibility = View.GONE
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun saveTempBitmap(bitmap: Bitmap) {
        // Only a MEDIA_MOUNTED state allows the write; any other state shows a message instead.
        if (isExternalStorageWritable()) {
            saveImage(bitmap)
        } else {
            Lem_MainUtil.showMessage(this, "You need to enabled the write permission of File Storage")
        }
    }

    //create a file to write bitmap data
    private fun saveImage(finalBitmap: Bitmap) {

        val root = Environment.getExternalStorageDirectory().toString()
        // mkdirs makes the folder and any missing parents, and does nothing if the folder already
        // exists.
        val myDir = File("$root/gps_location_application")

        myDir.mkdirs()
        // The name has one-second resolution, so two captures within the same second map to the
        // same file and the earlier one is deleted first.
        val currDate = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())

        val fname = "screenshot_$currDate.jpg"
        val file = File(myDir, fname)
        if (file.exists()) file.delete()
        try {

            // JPEG at quality 100. use closes the stream even on failure; a failed write is only
            // printed, and the code below still runs.
            FileOutputStream(file).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val contentResolver = contentResolver
        // The same timestamp string is passed for both of the last two arguments.
        Lem_MainUtil.insertImage(contentResolver, finalBitmap, currDate, currDate)

        Toast.makeText(this, "Screenshot saved", LENGTH_SHORT).show()



    }

    /* Checks if external storage is available for read and write */
    private fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it returns false here.
        return Environment.MEDIA_MOUNTED == state
    }

    private fun showScreenshotSavedDialog(){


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

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        Lem_All_Dialogs.restartIfGpsEnabled(this)
    }

    override fun onBackPressed() {
        // Back, from the system or from the back_from_share_loc button, closes the activity
        // directly without calling super.
        finish()
    }





}
