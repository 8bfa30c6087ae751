/*
 * Lists geoname search results in a RecyclerView, each row showing a country flag fetched by Glide
 * from the country code, a title line and a description line. New results arrive through
 * setMyList, which swaps the list and redraws every row. A tap on a row reports the view and its
 * position to Lem_PlacesClickListener. Every bind also fades the row in.
 */
package com.example.liveearthmaps.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.example.liveearthmaps.R
import com.example.liveearthmaps.interfaces.Lem_PlacesClickListener
import com.example.liveearthmaps.models.Lem_APIRes
import com.example.liveearthmaps.models.Lem_APIRes.Geoname
import java.util.Locale

class Lem_Places_Adapter(context: Context,geoNames: List<Lem_APIRes.Geoname>,
                         private val listener: Lem_PlacesClickListener,
)  : RecyclerView.Adapter<Lem_Places_Adapter.ViewHolder>(){
    internal var context : Context
    /**
     * Held as ArrayList<Any> and cast back to Geoname per row; the list passed in must really be
     * an ArrayList or the cast throws ClassCastException.
     */
    internal var geoNames: ArrayList<Any>
    /**
     * Keeps the caller's list object itself, not a copy, then notifyDataSetChanged rebinds all
     * visible rows.
     */
    fun setMyList(geoNames: List<Geoname>) {
        this.geoNames = geoNames as ArrayList<Any>
        Log.d("response"," setMyList  "+geoNames.size)
        notifyDataSetChanged()
    }

    init {
        this.context = context
        this.geoNames = geoNames as ArrayList<Any>
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var iv_flage : ImageView
        internal var tv_discription : TextView
        internal var tv_place_text : TextView
        internal var progressBar : ProgressBar
        internal var placeClick : RelativeLayout


        init {
            iv_flage = itemView.findViewById(R.id.iv_flage)
            tv_discription  = itemView.findViewById(R.id.tv_discription)
            tv_place_text = itemView.findViewById(R.id.tv_place)
            progressBar = itemView.findViewById(R.id.progressBar)
            placeClick = itemView.findViewById(R.id.placeClick)

        }
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lem_places_item, viewGroup, false)
        return ViewHolder(
            view,
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var countryCode = ""
        // Each null text field below becomes an empty string, so a missing part leaves only its
        // separator.
        val place = geoNames[position] as Geoname
        var fclName = ""
        var adminName1 = ""
        var toponymName = ""
        var placeName = ""
        var countryName = ""
            toponymName =
                if (place.toponymName != null) place.toponymName.orEmpty() else ""
        // Without a country code the flag view is cleared, so a recycled row doesn't keep the flag
        // of an earlier place, and countryCode stays empty.
        if(place.countryCode!=null) {
            countryCode = place.countryCode!!
            Glide.with(context)
                .load("https://www.countryflags.io/"+countryCode.lowercase(Locale.getDefault())+"/shiny/64.png")
                .error(R.drawable.no_ads)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide go on to set the error drawable itself.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The spinner is hidden only after a successful load; after a failed load
                        // or a cleared flag it keeps whatever visibility it had.
                        if (holder.progressBar.getVisibility() == View.VISIBLE) {
                            holder.progressBar.setVisibility(View.GONE)
                        }
                        // Returning false leaves it to Glide to put the flag into iv_flage.
                        return false
                    }
                })
              .into(holder.iv_flage)
        } else Glide.with(context).clear(holder.iv_flage)
        placeName = if (place.name != null) place.name.orEmpty() else ""
        fclName = if (place.fclName != null) place.fclName.orEmpty() else ""
        countryName = if (place.countryName != null) place.countryName.orEmpty() else ""
        adminName1 =
            if (place.adminName1 != null) place.adminName1.orEmpty() else ""
        // Name Lahore, admin area Punjab and code PK give "Lahore ,Punjab ,PK".
        holder.tv_place_text.setText(placeName + " ," + adminName1 + " ," + countryCode)
        // The description always carries an empty " , ," slot between the feature class name and
        // the country name.
        holder.tv_discription.setText(toponymName + " ," + fclName + " , ," + countryName)
        holder.placeClick.setOnClickListener {
            // The position is the one captured when this row was bound, not re-read at tap time.
            listener.onClick(it, position)
        }
        // Runs on every bind, so rows scrolled back into view fade in again.
        setFadeAnimation(holder.placeClick)
    }

    override fun getItemCount(): Int {
        return geoNames.size
    }
    fun setFadeAnimation(view: View) {
        // Starts fully transparent and runs for 800 ms each time it is called.
        val anim = AlphaAnimation(0.0f, 1.5f)
        anim.duration = 800
        view.startAnimation(anim)
    }
}
