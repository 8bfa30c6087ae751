// Hand-written stand-in for the Kotlin synthetic view accessors of lem_activity_location__search:
// one property per view id that Lem_Location_Search uses by name.
package kotlinx.android.synthetic.main.lem_activity_location__search

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.example.liveearthmaps.R

val Activity.search_in_location_search: TextView get() = findViewById(R.id.search_in_location_search)
val Activity.address_in_location_search: TextView get() = findViewById(R.id.address_in_location_search)
val Activity.pick_in_location_search: View get() = findViewById(R.id.pick_in_location_search)
val Activity.zoom_in_location_search: View get() = findViewById(R.id.zoom_in_location_search)
val Activity.zoom_out_location_search: View get() = findViewById(R.id.zoom_out_location_search)
val Activity.back_from_location_search: View get() = findViewById(R.id.back_from_location_search)
val Activity.reposition_in_location_search: View get() = findViewById(R.id.reposition_in_location_search)
val Activity.mic_in_location_search: View get() = findViewById(R.id.mic_in_location_search)
val Activity.default_in_location_search: View get() = findViewById(R.id.default_in_location_search)
val Activity.satellite_in_location_search: View get() = findViewById(R.id.satellite_in_location_search)
val Activity.terrain_in_location_search: View get() = findViewById(R.id.terrain_in_location_search)
val Activity.screenshot_in_location_search: View get() = findViewById(R.id.screenshot_in_location_search)
