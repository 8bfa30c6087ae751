/*
 * Lets the user pick a route source and destination plus a travel mode, then opens a route dialog.
 * The source can come from a search screen or the device location (after a location-permission
 * check), and the destination from the search screen or speech. Recognised speech is geocoded on
 * an IO thread. Coordinates, addresses, the two TextViews and the mode code live in the companion
 * object, so they outlive any single instance and resetValues can clear them. The LatLng fields
 * are per instance, and openRoute needs both kinds of state set before it shows OutOfTheAppDialog.
 */
package com.example.liveearthmaps.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.liveearthmaps.R
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.example.liveearthmaps.utils.Lem_MyApplication
import com.example.liveearthmaps.utils.Lem_MyConstants
import com.example.liveearthmaps.utils.Lem_MyLocation
import com.google.android.gms.maps.model.LatLng
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.Locale

class Lem_Route_finder : AppCompatActivity() {
    lateinit var myLocation: Lem_MyLocation
    lateinit var locationResult: Lem_MyLocation.LocationResult
    /**
     * Per-instance, so a new activity starts with null here even if the companion still holds
     * srcLat and sourceAddress. openRoute then asks for a new source pick.
     */
    var sourceLatlng: LatLng? = null
    var destinationLatLng: LatLng? = null
    /**
     * Read by onActivityResult and getLatLngFromPlaceName to choose which side a result fills. At
     * 0, speech text is shown in srcTv, but the geocoded result is written to neither side.
     */
    var voiceInputFor = 0 // 1 if for source and 2 for destination

    /**
     * Configured once in onCreate (free-form model, en-US) and reused by every takeInput call.
     */
    private val recognizer = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    var geocoder = Geocoder(Lem_MyApplication.applicationContext(), Locale.getDefault())
    /**
     * Must differ from SOURCE_LOCATION (301) and DESTINATION_LOCATION (302), because
     * onActivityResult tells the three requests apart by this code alone.
     */
    var REQ_CODE_SPEECH: Int = 101
    var adsCheckerCounter = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_route_finder)
        recognizer.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        recognizer.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")

        // Stored in companion fields so resetValues can reach them. They must be assigned before
        // setListeners or resetValues run, or the lateinit access throws.
        srcTv = findViewById<TextView>(R.id.src_tv)
        dstTv = findViewById<TextView>(R.id.dest_tv)

        findViewById<ProgressBar>(R.id.loc_prog).visibility = View.GONE
        myLocation = Lem_MyLocation()
        // Loaded before setListeners, because setListeners attaches listeners to both animations
        // and starts zoomIn at once.
        zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoomin_fast)
        zoomOut = AnimationUtils.loadAnimation(this, R.anim.zoomout_fast)
        setListeners()

        // Sets the same mode state that driving() sets: code "d" with only the driving tile
        // highlighted.
        category = "d"
        findViewById<LinearLayout>(R.id.driving).setBackgroundColor(resources.getColor(R.color.dark_lime)) //selecting driving by default as route mode
        findViewById<LinearLayout>(R.id.cycling).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.transit).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.walking).setBackgroundColor(resources.getColor(R.color.transparent))
    }

    lateinit var zoomIn: Animation
    lateinit var zoomOut: Animation
    private fun setListeners() {

        // zoomIn and zoomOut restart each other when they end, so the find-route button pulses for
        // as long as the view exists.
        zoomIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) { }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<TextView>(R.id.find_best_route).clearAnimation()
                findViewById<TextView>(R.id.find_best_route).startAnimation(zoomOut)
            }

            override fun onAnimationRepeat(animation: Animation?) { }
        })

        zoomOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) { }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<TextView>(R.id.find_best_route).clearAnimation()
                findViewById<TextView>(R.id.find_best_route).startAnimation(zoomIn)
            }

            override fun onAnimationRepeat(animation: Animation?) { }
        })
        // Starts the first zoomIn. Without it, neither listener would ever run.
        findViewById<TextView>(R.id.find_best_route).startAnimation(zoomIn) //initiating animation listener starting point


        // View changes go through runOnUiThread, so they run on the main thread whatever thread
        // calls gotLocation. sourceLatlng and sourceAddress are set outside that block, on the
        // calling thread. The fix is cached in Lem_MyConstants.location, so later taps on the
        // button reuse it without fetching again.
        locationResult = object : Lem_MyLocation.LocationResult() {
            override fun gotLocation(location: Location?) {
                // got location, use it as source
                if (location != null) {
                    Lem_MyConstants.location = (location)
                    runOnUiThread {
                        findViewById<ImageButton>(R.id.src_current_loc).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.loc_prog).visibility = View.INVISIBLE
                        voiceInputFor = 1 // since this voiceinput is only for source
                        srcLat = Lem_MyConstants.location!!.latitude
                        srcLng = Lem_MyConstants.location!!.longitude
                        srcTv.setText("$srcLat, $srcLng")
                    }
                    sourceLatlng = LatLng(
                        Lem_MyConstants.location!!.latitude,
                        Lem_MyConstants.location!!.longitude
                    )
                    // Stores the coordinate text as the address, e.g. "51.5, -0.12". This lets
                    // openRoute's address check pass without geocoding.
                    sourceAddress = "${location.latitude}, ${location.longitude}"

                } else {
                    runOnUiThread {
                        findViewById<ImageButton>(R.id.src_current_loc).visibility = View.VISIBLE
                        findViewById<ProgressBar>(R.id.loc_prog).visibility = View.INVISIBLE
                        Lem_MainUtil.showMessage(this@Lem_Route_finder, "Failed to fetch current location")
                    }
                }
            }
        }

        //select source from search activity
        findViewById<LinearLayout>(R.id.src_search).setOnClickListener {
            openSourceLocation()
        }

        //select destination from search activity
        findViewById<LinearLayout>(R.id.dest_search).setOnClickListener {
            openDestinationLocation()
        }

        //select source from Current location
        findViewById<ImageButton>(R.id.src_current_loc).setOnClickListener {
            // A location is already cached, so the source is filled in at once and no permission
            // check or fetch happens.
            if (Lem_MyConstants.location != null){
                voiceInputFor = 1 // since this voiceinput is only for source
                srcLat = Lem_MyConstants.location!!.latitude
                srcLng = Lem_MyConstants.location!!.longitude
                srcTv.setText("$srcLat, $srcLng")
                sourceLatlng = LatLng(
                    Lem_MyConstants.location!!.latitude,
                    Lem_MyConstants.location!!.longitude
                )
                sourceAddress = "$srcLat, $srcLng"
            } else{
                // While the location is being fetched, the button is hidden and the progress bar
                // takes its place. gotLocation, or a denial, swaps them back.
                findViewById<ImageButton>(R.id.src_current_loc).visibility = View.INVISIBLE
                findViewById<ProgressBar>(R.id.loc_prog).visibility = View.VISIBLE

                // Asks for fine and coarse location. Only on a grant does myLocation start a fetch
                // that reports back through locationResult.
                TedPermission.with(this)
                    .setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {
                            myLocation.getLocation(this@Lem_Route_finder, locationResult)
                        }

                        override fun onPermissionDenied(deniedPermissions: List<String>) {
                            findViewById<ImageButton>(R.id.src_current_loc).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.loc_prog).visibility = View.INVISIBLE
                        }
                    })
                    .setDeniedMessage("These permissions are crucial in order for this Application to work. Please give permissions in order to proceed.")
                    .setPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .check()
            }
        }

        //selecting destination from voice input
        findViewById<ImageButton>(R.id.dest_mic).setOnClickListener {
            // Marks the coming speech result as the destination, both for onActivityResult and for
            // the geocoding callbacks.
            voiceInputFor = 2
            takeInput()
        }

        //back button
        findViewById<ImageButton>(R.id.back_from_route_finder).setOnClickListener {
            onBackPressed()
        }

        //opening route
        findViewById<TextView>(R.id.find_best_route).setOnClickListener {
            openRoute()
        }

        //route mode selections
        findViewById<LinearLayout>(R.id.driving).setOnClickListener {
            driving()
        }
        findViewById<LinearLayout>(R.id.cycling).setOnClickListener {
            cycling()
        }
        findViewById<LinearLayout>(R.id.transit).setOnClickListener {
            transit()
        }
        findViewById<LinearLayout>(R.id.walking).setOnClickListener {
            walking()
        }
    }

    /**
     * Runs the checks in order, and the first failure shows its message and returns. The last
     * check uses the companion doubles, where 0.0 is the default. Example: a search result with no
     * LATITUDE extra gives destinationLatLng (0.0, 0.0). That is non-null and passes, but dstLat
     * == 0.0 then shows the invalid toast.
     */
    private fun openRoute() {
        if(sourceAddress == null || sourceAddress!!.isEmpty()){
            Lem_MainUtil.showMessage(this, "Problem Detected. No Source Address Selected")
            return
        }
        if(sourceLatlng == null ){
            Lem_MainUtil.showMessage(this, "Problem Detected. No Source Location Selected")
            return
        }
        if(destinationAddress == null || destinationAddress!!.isEmpty()){
            Lem_MainUtil.showMessage(this, "Problem Detected. No Destination Address Selected")
            return
        }
        if(destinationLatLng == null ){
            Lem_MainUtil.showMessage(this, "Problem Detected. No Destination Location Selected")
            return
        }
        if (srcLat == 0.0 || srcLng == 0.0 || dstLat == 0.0 || dstLng == 0.0){
            Toast.makeText(this, "Your source OR destination is invalid", Toast.LENGTH_SHORT)
                .show()
        } else{
            showFindBestRouteDialog(category)
        }
    }

    /**
     * ActivityNotFoundException means no installed app handles the recognizer intent. Otherwise
     * the result arrives in onActivityResult with REQ_CODE_SPEECH.
     */
    private fun takeInput() {
        try {
            startActivityForResult(recognizer, REQ_CODE_SPEECH)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Log.e("Address Input", "Not Working : $e")
            Lem_MainUtil.showMessage(
                this,
                "Oops! Your device doesn’t support Speech to Text"
            )
        }
    }

    /**
     * The window layout is set to full width, wrapped height and centred before show.
     */
    fun showFindBestRouteDialog(category: String) {
        val dialog = OutOfTheAppDialog(this)
        val window = dialog.window
        window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window.setGravity(Gravity.CENTER)
        dialog.show()
    }

    /**
     * Lem_Location_Search gets an "activity_name" extra telling it which side is being picked. Its
     * result comes back under SOURCE_LOCATION with ADDRESS, LATITUDE and LONGITUDE extras.
     */
    private fun openSourceLocation() {
        val intent = Intent(this, Lem_Location_Search::class.java)
        intent.putExtra("activity_name", "source")
        startActivityForResult(intent, SOURCE_LOCATION)
    }

    private fun openDestinationLocation() {
        val intent = Intent(this, Lem_Location_Search::class.java)
        intent.putExtra("activity_name", "destination")
        startActivityForResult(intent, DESTINATION_LOCATION)
    }

    /**
     * Dispatches on resultCode first, then requestCode. Any cancelled request, speech included,
     * shows "No Location Selected". Result codes other than OK and CANCELED are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> if (requestCode == REQ_CODE_SPEECH) {
                if (data != null) {
                    val result =
                        data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (result!!.isNotEmpty()) {
                        // The first recognition candidate is shown at once. If geocoding succeeds,
                        // the first address line then replaces it in the same TextView.
                        if (voiceInputFor == 2) dstTv.setText(result[0]) else srcTv.setText(result[0])
                        getLatLngFromPlaceName(result[0])
                    } else {
                        Lem_MainUtil.showMessage(
                            this,
                            "Problem Detected. Please try again later"
                        )
                    }
                }
            } else if (requestCode == SOURCE_LOCATION) {
                // If the ADDRESS extra is absent, the address becomes null. Missing coordinates
                // default to 0.0, and openRoute rejects both cases.
                sourceAddress = data!!.getStringExtra("ADDRESS")
                // srcTv shows the returned address, and the coordinates are copied both into
                // sourceLatlng and into the companion doubles that openRoute's last check reads.
                srcTv.text = sourceAddress
                sourceLatlng =
                    LatLng(data.getDoubleExtra("LATITUDE",0.0), data.getDoubleExtra("LONGITUDE",0.0))
                srcLat = sourceLatlng!!.latitude
                srcLng = sourceLatlng!!.longitude
            } else if (requestCode== DESTINATION_LOCATION) {
                // Same handling as the source branch, filling the destination address, LatLng and
                // companion doubles.
                destinationAddress = data!!.getStringExtra("ADDRESS")
                dstTv.text = destinationAddress
                destinationLatLng = LatLng(
                    data.getDoubleExtra("LATITUDE",0.0),
                    data.getDoubleExtra("LONGITUDE",0.0)
                )
                dstLat = destinationLatLng!!.latitude
                dstLng = destinationLatLng!!.longitude
            }
            Activity.RESULT_CANCELED -> Lem_MainUtil.showMessage(
                this,
                "No Location Selected"
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun getLatLngFromPlaceName(placeName: String) {
        // Asks the geocoder for at most one match on an IO thread. IOException and
        // IllegalArgumentException are caught and leave the list empty, which leads to the error
        // branch. On a match, the side chosen by voiceInputFor gets its address, LatLng and
        // companion doubles. The first address line is then emitted, and the observer shows it on
        // the main thread.
        Single.fromObservable<String> { emitter ->
            var addresses: List<Address> = listOf()
            try {
                addresses = geocoder.getFromLocationName(placeName, 1)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            // maxAddressLineIndex is -1 for an address with no lines, so this guard keeps
            // getAddressLine(0) in range.
            if (addresses.isNotEmpty() && addresses[0].maxAddressLineIndex >= 0) {
                if (voiceInputFor == 1) {
                    sourceAddress  = addresses[0].getAddressLine(0)
                    sourceLatlng = LatLng(addresses[0].latitude, addresses[0].longitude)
                    srcLat = addresses[0].latitude
                    srcLng = addresses[0].longitude
                }
                // Example: after a dest_mic tap, voiceInputFor is 2. A match then sets
                // destinationAddress, destinationLatLng, dstLat and dstLng, and the source values
                // stay as they were.
                if (voiceInputFor == 2) {
                    destinationAddress = addresses[0].getAddressLine(0)
                    destinationLatLng = LatLng(addresses[0].latitude, addresses[0].longitude)

                    dstLat = addresses[0].latitude
                    dstLng = addresses[0].longitude
                }

                val address: Address = addresses[0]
                // Builds all the address lines, from index 0 to maxAddressLineIndex, but only the
                // first one is logged and emitted.
                val addressFragments: List<String> = List(address.maxAddressLineIndex + 1, { address.getAddressLine(it) })
                Log.d("address Found", "${addressFragments[0]}")
                emitter.onNext("${addressFragments[0]}")
                emitter.onComplete()
            } else {
                // This Throwable's message is the text that onError shows to the user.
                emitter.onError(Throwable("Problem Detected. No Address Found for selected place."))
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(t: String) {
                    // The same voiceInputFor value picks the TextView here as it did on the IO
                    // thread. At 0, neither TextView changes.
                    if (voiceInputFor == 1){
                        srcTv.setText(t)
                    }
                    if (voiceInputFor == 2){
                        dstTv.setText(t)
                    }
                }

                override fun onError(e: Throwable) {
                    // A throwable with no message is shown as the text "null".
                    Lem_MainUtil.showMessage(this@Lem_Route_finder, e.message.toString())
                }
            })
    }

    /**
     * Finishes without calling super. The companion values stay set for the next instance until
     * resetValues clears them.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Each mode method sets its category code and highlights only its own tile, clearing the other
     * three. Exactly one tile stays highlighted.
     */
    private fun driving() {
        category = "d"
        findViewById<LinearLayout>(R.id.driving).setBackgroundColor(resources.getColor(R.color.dark_lime))
        findViewById<LinearLayout>(R.id.cycling).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.transit).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.walking).setBackgroundColor(resources.getColor(R.color.transparent))
    }

    private fun cycling() {
        // "b" is the bicycle code, as listed by the category field.
        category = "b"
        findViewById<LinearLayout>(R.id.driving).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.cycling).setBackgroundColor(resources.getColor(R.color.dark_lime))
        findViewById<LinearLayout>(R.id.transit).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.walking).setBackgroundColor(resources.getColor(R.color.transparent))
    }

    private fun transit() {
        // Transit is the one mode stored as a full word rather than a single letter.
        category = "transit"
        findViewById<LinearLayout>(R.id.driving).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.cycling).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.transit).setBackgroundColor(resources.getColor(R.color.dark_lime))
        findViewById<LinearLayout>(R.id.walking).setBackgroundColor(resources.getColor(R.color.transparent))
    }

    private fun walking() {
        // "w" is the walking code.
        category = "w"
        findViewById<LinearLayout>(R.id.driving).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.cycling).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.transit).setBackgroundColor(resources.getColor(R.color.transparent))
        findViewById<LinearLayout>(R.id.walking).setBackgroundColor(resources.getColor(R.color.dark_lime))
    }

    /**
     * Shared by all instances of the activity and kept after finish. 301 and 302 are the request
     * codes for the two search launches.
     */
    companion object {
        var SOURCE_LOCATION: Int = 301
        var DESTINATION_LOCATION: Int = 302
        var srcLat = 0.0
        var srcLng = 0.0
        var dstLat = 0.0
        var dstLng = 0.0
        var sourceAddress: String? = null
        var destinationAddress: String? = null
        lateinit var srcTv: TextView
        lateinit var dstTv: TextView
        var category: String = "d" // b - > bicycle, d - > driving, transit, w -> walking

        /**
         * Restores the placeholder texts, zeroes all four coordinates and empties both addresses,
         * which openRoute then rejects as unselected. It needs srcTv and dstTv assigned by an
         * earlier onCreate. It leaves category and the per-instance LatLng fields unchanged.
         */
        fun resetValues(){
            srcTv.text = "Enter Source location"
            dstTv.text = "Enter Destination location"
            srcLng = 0.0
            srcLat = 0.0
            dstLng = 0.0
            dstLat = 0.0
            sourceAddress = ""
            destinationAddress = ""
        }
    }
}
