// Hand-written stand-in for the Kotlin synthetic view accessors of
// lem_activity_voice__gps__navigation: one property per view id that Lem_Voice_GPS_Navigation
// uses by name.
package kotlinx.android.synthetic.main.lem_activity_voice__gps__navigation

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.example.liveearthmaps.R

val Activity.search_location_in_nav: TextView get() = findViewById(R.id.search_location_in_nav)
val Activity.loading: View get() = findViewById(R.id.loading)
val Activity._driving: View get() = findViewById(R.id._driving)
val Activity._cycling: View get() = findViewById(R.id._cycling)
val Activity._transit: View get() = findViewById(R.id._transit)
val Activity._walking: View get() = findViewById(R.id._walking)
val Activity.start: View get() = findViewById(R.id.start)
val Activity.back_from_navigation: View get() = findViewById(R.id.back_from_navigation)
