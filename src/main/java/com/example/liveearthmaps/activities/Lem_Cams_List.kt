/*
 * Shows the live cams for one of four categories, chosen by the int extra "category": 1 beach, 2
 * highway, 3 street, 4 zoo. initView sets the title and starts a LoadCams task. The task reads the
 * matching asset JSON on a worker thread, parses it into Lem_Cam_Model entries and, back on the
 * main thread, hands a non-empty list to setUpRv, which fills the RecyclerView. The RecyclerView,
 * adapter and progress dialog are lateinit fields of the companion object, shared by the activity
 * and the task. So camsListRv must be assigned in initView before the task finishes, and dialog is
 * assigned in onPreExecute before anything dismisses it.
 */
package com.example.liveearthmaps.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.liveearthmaps.R
import com.example.liveearthmaps.adapters.Lem_Cams_List_Adapter
import com.example.liveearthmaps.models.Lem_Cam_Model
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

class Lem_Cams_List : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_cams__list)
        initView()

        findViewById<ImageButton>(R.id.back_from_cams_list).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initView() {
        camsListRv = findViewById(R.id.cams_list_rv)
        // A missing extras bundle throws here. getInt returns 0 when the key is absent, which
        // matches none of the four branches, so no title is set and no task runs.
        if (intent.extras!!.getInt("category") == 1) {
            findViewById<TextView>(R.id.cams_title).text = "Beach Live Cams"
            LoadCams(this, this@Lem_Cams_List, 1).execute()
        }

        if (intent.extras!!.getInt("category") == 2) {
            findViewById<TextView>(R.id.cams_title).text = "Highway Live Cams"
            LoadCams(this, this@Lem_Cams_List, 2).execute()
        }

        if (intent.extras!!.getInt("category") == 3) {
            findViewById<TextView>(R.id.cams_title).text = "Street Live Cams"
            LoadCams(this, this@Lem_Cams_List, 3).execute()
        }

        if (intent.extras!!.getInt("category") == 4) {
            findViewById<TextView>(R.id.cams_title).text = "Zoo Live Cams"
            LoadCams(this, this@Lem_Cams_List, 4).execute()
        }


    }

    /**
     * Reads the chosen category's asset file off the main thread into a list of its own. The
     * progress dialog opened in onPreExecute is dismissed in setUpRv, or before the failure toast.
     */
    class LoadCams(val activity: Activity, val context: Context, val category: Int) :
            AsyncTask<Void, Void, ArrayList<Lem_Cam_Model>>() {
        /**
         * Runs on the main thread before doInBackground; the indeterminate dialog goes into the
         * companion's dialog field, where setUpRv, onPostExecute and onDestroy all reach it.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            dialog = ProgressDialog.show(
                    context,
                    "",
                    "Loading Live Cams...", true
            )
        }

        /**
         * Runs on a worker thread; a null result means the asset could not be parsed.
         */
        override fun doInBackground(vararg p0: Void?): ArrayList<Lem_Cam_Model>? {
            return fetchJson(context, category)
        }

        override fun onPostExecute(result: ArrayList<Lem_Cam_Model>?) {
            super.onPostExecute(result)
            // Null and an empty list are both treated as failure; only a non-empty list reaches
            // setUpRv, which dismisses the dialog itself.
            if (result != null) {
                if (result.size > 0) {
                    setUpRv(activity, result, context)
                } else {
                    //failed
                    dialog.dismiss()
                    Toast.makeText(
                            context,
                            "Failed to load Live Cams",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            } else {//failed
                dialog.dismiss()
                Toast.makeText(
                        context,
                        "Failed to load Live Cams",
                        Toast.LENGTH_SHORT
                ).show()
            }
        }


        /**
         * Entries are appended to this task's own list in file order, and that list is returned.
         * Each entry needs all four string keys, or JSONException ends the parse with null.
         */
        fun fetchJson(context: Context, category: Int): ArrayList<Lem_Cam_Model>? {
            val items = ArrayList<Lem_Cam_Model>()
            try {

                // An unknown category or a read failure gives an empty string here, and JSONObject
                // throws JSONException on empty input, so that case also ends in null.
                val obj = JSONObject(loadJSONFromAsset(context, category))
                val cams = obj.getJSONArray("cams")
                val size = cams.length()
                var i = 0
                // The size check keeps the do-while from reading index 0 of an empty array; with
                // size 3 it reads indices 0, 1 and 2 and stops when i reaches 3.
                if (size > 0) {
                    do {
                        val cam = cams.getJSONObject(i)
                        items.add(
                                Lem_Cam_Model(
                                        cam.getString("cam_name"),
                                                cam.getString("url_mjpeg"),
                                                cam.getString("cam_country"),
                                                cam.getString("cam_city")
                                )
                        )
                        ++i
                    } while (i < size)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }
            return items
        }

        fun loadJSONFromAsset(context: Context, category: Int): String {
            var json: String
            try {
                var inputStream: InputStream? = null
                // Each category value opens exactly one asset file; any other value leaves
                // inputStream null, and the method returns an empty string.
                if (category == 1) {
                    inputStream = context.getAssets().open("beach_cams.json")
                }
                if (category == 2) {
                    inputStream = context.getAssets().open("highway_cams.json")
                }
                if (category == 3) {
                    inputStream = context.getAssets().open("street_cams.json")
                }
                if (category == 4) {
                    inputStream = context.getAssets().open("zoo_cams.json")
                }
                if(inputStream != null) {
                    // The buffer is sized from available(), filled by a single read call and then
                    // decoded as UTF-8.
                    val size = inputStream.available()
                    val buffer = ByteArray(size)
                    inputStream.read(buffer)
                    inputStream.close()
                    json = String(buffer, Charset.forName("UTF-8"))
                }else{
                    json=""
                }
            } catch (ex: IOException) {
                ex.printStackTrace()
                return ""
            }
            return json
        }
    }

    /**
     * These fields are static, so every Lem_Cams_List instance and LoadCams task reads and writes
     * the same RecyclerView, adapter and dialog, and the latest assignment is the one used.
     */
    companion object {
        lateinit var camsListRv: RecyclerView
        lateinit var camsListAdapter: Lem_Cams_List_Adapter
        lateinit var dialog: ProgressDialog
        private fun setUpRv(activity: Activity, arrayList: ArrayList<Lem_Cam_Model>?, context: Context) {
            // setUpRv is called only from onPostExecute, so the dialog set in onPreExecute already
            // exists when this line runs.
            if (Companion.dialog != null) {
                Companion.dialog.dismiss()
            }
            //rv
            camsListAdapter = Lem_Cams_List_Adapter(activity, context, arrayList!!)
            val llm = LinearLayoutManager(context)
            // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's
            // contents change.
            camsListRv.setHasFixedSize(true)
            camsListRv.layoutManager = llm
            camsListRv.adapter = camsListAdapter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen closed or rotated while its cams load takes its loading dialog with it.
        if (intent.extras!!.getInt("category") in 1..4) dialog.dismiss()
    }

    /**
     * Both the system back action and the toolbar button end up here and just finish the screen.
     */
    override fun onBackPressed() {
        finish()
    }
}
