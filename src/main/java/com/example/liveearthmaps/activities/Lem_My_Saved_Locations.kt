/*
 * Lists the user's saved addresses from the app database in a RecyclerView, with "NativeAd" string
 * markers mixed in among the address entries. onCreate shows a progress dialog and then calls
 * initVars, which reads every address synchronously. A non-empty list goes to
 * insertAdsInMenuItems, which adds the markers and calls setUpRv; an empty one dismisses the
 * dialog and shows the empty-state views. The adapter reports through Lem_AllItemsRemoved when its
 * last item is deleted, which switches the screen to those same empty-state views.
 */
package com.example.liveearthmaps.activities

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.liveearthmaps.R
import com.example.liveearthmaps.adapters.Lem_Saved_Locations_Adapter
import com.example.liveearthmaps.database.Lem_AppDatabase
import com.example.liveearthmaps.interfaces.Lem_AllItemsRemoved

class Lem_My_Saved_Locations : AppCompatActivity() {
    var database: Lem_AppDatabase? = null
    var listOfAddresses: MutableList<Any> = ArrayList()
    var adapter: Lem_Saved_Locations_Adapter? = null
    /**
     * Assigned in onCreate before initVars runs, because both branches of initVars dismiss it;
     * reading it earlier would throw.
     */
    lateinit var dialog: ProgressDialog
    var adsCheckerCounter = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_my__saved__locations)
        dialog = ProgressDialog.show(this, "", "Loading saved places...", true)
        initVars()
        setListeners()
    }

    private fun initVars() {
        database = Lem_AppDatabase.invoke(this)
        // The query runs on the main thread during onCreate, and this same list object is later
        // mutated and handed to the adapter.
        listOfAddresses = database!!.AddressDao().getAllAddress().toMutableList<Any>()
        if (listOfAddresses.isNotEmpty()) insertAdsInMenuItems(listOfAddresses, this)
        else {
            if (dialog != null) dialog.dismiss()
            findViewById<TextView>(R.id.no_saved_locations).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.placeholderImg).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
        }

    }

    private fun setListeners() {
        findViewById<ImageButton>(R.id.back_from_saved_locations)
            .setOnClickListener { onBackPressed() }
    }

    /**
     * Inserts size/3 markers into the given list in place, starting at index 1 and stepping by
     * size/(offset+1). With 7 addresses, offset is 2 and range is 7/3 = 2, so markers land at
     * indices 1 and 3: address, ad, address, ad, address and so on. Lists with fewer than 3
     * entries get no markers, and offset+1 is at least 1, so the division cannot fail.
     */
    private fun insertAdsInMenuItems(items: MutableList<Any>, context: Context) {
        val offset = items.size / 3
        val range = items.size / (offset + 1)

        var index = 1
        for (i in 1..offset) {
            items.add(index, "NativeAd")
            index += range
        }
        setUpRv(items, context)
    }

    private fun setUpRv(listOfAddresses: MutableList<Any>, context: Context) {
        // On the non-empty path this is where the dialog shown in onCreate is closed.
        if (dialog != null) dialog.dismiss()
        adapter = Lem_Saved_Locations_Adapter(this, context, listOfAddresses, object :
            Lem_AllItemsRemoved {
            // Mirrors the empty branch of initVars, so deleting every entry ends in the same state
            // as opening the screen with none.
            override fun onAllItemsRemovedListener() {
                findViewById<TextView>(R.id.no_saved_locations).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.placeholderImg).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
            }

        })
        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            this.adapter = this@Lem_My_Saved_Locations.adapter
        }
    }

    override fun onBackPressed() {
        finish()
    }
}
