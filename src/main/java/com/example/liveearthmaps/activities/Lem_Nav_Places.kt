/*
 * Lets the user pick a place, either from a web lookup list or through the platform Geocoder, and
 * returns its coordinates and name to the calling activity via setResult. Each edit of the search
 * field calls getPlacesList. Its Retrofit callback stores the results in geoNames and fills the
 * RecyclerView through Lem_Places_Adapter. Tapping a row calls onClick, which reads geoNames at
 * that position. The search button instead runs getLatLongFromAddress on a background thread and
 * posts the outcome back to the UI thread. Empty, failed or 401 lookups make the search button
 * visible as the other route.
 */
package com.example.liveearthmaps.activities

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.gpsnavigation.networking.Lem_API_Client
import com.android.gpsnavigation.networking.Lem_API_Interface
import com.example.liveearthmaps.R
import com.example.liveearthmaps.adapters.Lem_Places_Adapter
import com.example.liveearthmaps.interfaces.Lem_PlacesClickListener
import com.example.liveearthmaps.models.Lem_APIRes
import com.google.android.gms.maps.model.LatLng

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Lem_Nav_Places : AppCompatActivity(),  Lem_PlacesClickListener {
    private var mAdapter: Lem_Places_Adapter? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var newPlace: String? = null
    private var back: ImageView?=null
    private var searchView: EditText? = null
    private var searchBtn: ImageView? = null
    private var btn_srch: Button? = null
    /**
     * Sent as the maximum result count with every lookup request.
     */
    private var maxResult = "6"
    /**
     * Holds the last list from a successful lookup; onClick indexes into it, so row positions
     * match because the adapter is built from the same list.
     */
    private var geoNames: List<Lem_APIRes.Geoname>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_nav__places)
        initVars()
        setListeners()
    }

    private fun initVars() {
        back = findViewById(R.id.back)
        searchBtn = findViewById(R.id.searchBtn)
        searchView = findViewById(R.id.searchView)
        recyclerView = findViewById(R.id.rv_places)
        recyclerView!!.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.setLayoutManager(layoutManager)

    }

    private fun setListeners() {
        searchView!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Trims characters up to and including the space from both ends; the request below
                // is sent on every change, including when the field becomes empty.
                newPlace = searchView!!.text.toString().trim { it <= ' ' }
                // Request code 101 marks a first attempt; getPlacesList retries once with 102 when
                // the body carries no geonames list.
                getPlacesList(newPlace!!, maxResult, "GEONAMES_USERNAME", 101)
                if (s.isEmpty()) {
                    searchBtn!!.visibility = View.VISIBLE
                }
            }
        })
        searchBtn!!.setOnClickListener(View.OnClickListener {
            if (searchView!!.text.isNotEmpty()) {
                // The search button resolves the place through the platform Geocoder, on its own
                // thread as the lookup blocks, not through the web lookup results.
                val place = newPlace!!
                Thread {
                    val pickedLocation: LatLng? = getLatLongFromAddress(this, place)
                    runOnUiThread {
                        if (pickedLocation!=null){
                            val intent: Intent = Intent()
                            // Coordinates are sent as strings, under the same extra keys that
                            // onClick uses.
                            intent.putExtra("latitude", pickedLocation.latitude.toString())
                            intent.putExtra("longitude", pickedLocation.longitude.toString())
                            intent.putExtra("placeName", place)
                            setResult(RESULT_OK, intent)
                            finish()
                        }else{
                            Toast.makeText(this,"Please try another keyword ...",Toast.LENGTH_LONG).show()
                        }
                    }
                }.start()
            }
        })
        back!!.setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    /**
     * Called by the adapter with a row position; it returns that entry's lat, lng and name and
     * closes the screen. If no lookup has succeeded yet, only a toast is shown.
     */
    override fun onClick(view: View?, position: Int) {
        if (geoNames != null){
            var intent: Intent = Intent()
            intent.putExtra("latitude", geoNames!![position]?.lat)
            intent.putExtra("longitude", geoNames!![position]?.lng)
            intent.putExtra("placeName", geoNames!![position]?.name)
            setResult(RESULT_OK, intent)
            finish()
        }else Toast.makeText(this,  "Unexpected error",Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Retrofit's enqueue delivers these callbacks on the main thread, so views are touched
     * directly. Each successful response replaces the adapter with a new one built on the returned
     * list.
     */
    fun getPlacesList(word: String, maxLim: String, username: String, reqCode: Int) {
        val call = Lem_API_Client.client.create(Lem_API_Interface::class.java).getWord(word, maxLim, username)
            call.enqueue(object : Callback<Lem_APIRes> {
                override fun onResponse(call: Call<Lem_APIRes>, response: Response<Lem_APIRes>) {
                    Log.d("response", "onResponse code " + response.code())
                    if (response.isSuccessful) {
                        // A successful response with no body is handled like one without a
                        // geonames list.
                        geoNames = if (response.body() != null) {
                            response.body()!!.geonames
                        }else{
                            null
                        }
                        if (geoNames != null) {
                            // An empty list still replaces the adapter, clearing the rows, and
                            // shows the search button as the alternative.
                            if (geoNames!!.size <= 0){
                                searchBtn!!.visibility = View.VISIBLE
                            }
                            mAdapter =
                                Lem_Places_Adapter(
                                    this@Lem_Nav_Places,
                                    geoNames!!,
                                    this@Lem_Nav_Places
                                )
                            recyclerView!!.adapter = mAdapter
                            mAdapter!!.setMyList(geoNames!!)
                            Log.d(
                                "response",
                                "onResponse when Get Result $reqCode  $username"
                            )
                        } else {
                            // A missing list triggers one retry with the current field text. A
                            // second miss (102) gives up and shows the search button. Any other
                            // request code does nothing.
                            if (reqCode == 101) {
                                Log.d("response", "onResponse For first fail $reqCode")
                                getPlacesList(newPlace!!, maxResult, "GEONAMES_USERNAME", 102)
                            } else if (reqCode == 102) {
                                Log.d("response","Geo Code For $reqCode")
                                searchBtn!!.visibility = View.VISIBLE
                            }
                        }
                    }else if (response.code() == 401) {
                        searchBtn!!.visibility = View.VISIBLE
                    }
                }

                // Network or parsing failures show the search button, which leaves the Geocoder
                // route open.
                override fun onFailure(call: Call<Lem_APIRes>, t: Throwable) {
                    searchBtn!!.visibility = View.VISIBLE
                    Log.e("Responce","onFailure: getPlacesList: "+t)
                }
            })
    }


    /**
     * Blocks while the Geocoder works, which is why the search button calls it on its own thread.
     * It asks for up to 5 matches and uses only the first. It returns null when the result list is
     * null or empty, or when an IOException is thrown.
     */
    fun getLatLongFromAddress(context: Context, strAddress: String): LatLng? {
        val coder = Geocoder(context)
        var address: List<Address?>
        var latLng: LatLng? = null
        try {
            address = coder.getFromLocationName(strAddress, 5)
                ?: return null
            if (address.isNotEmpty()) {
                val location = address[0]
                latLng = LatLng(location!!.latitude, location.longitude)
            }else{
                Log.d("PlaceHave"," rely ")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        Log.d("LocationUp","  $latLng")
        return latLng
    }
}
