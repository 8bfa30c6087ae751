/*
 * Fills a RecyclerView with camera rows, each showing a Glide-loaded thumbnail, the camera name
 * and a country-and-city line. Tapping a row's play button resets the shared playback fields in
 * Lem_MyConstants and opens Lem_Play_Cam with the camera's url_mjpeg and name as extras. Row count
 * and contents are read straight from camList at bind time.
 */
package com.example.liveearthmaps.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.liveearthmaps.R
import com.example.liveearthmaps.activities.Lem_Play_Cam
import com.example.liveearthmaps.models.Lem_Cam_Model
import com.example.liveearthmaps.utils.Lem_MyConstants

/**
 * The adapter keeps the list it is given, so later changes to camList appear only after the caller
 * notifies the adapter.
 */
class Lem_Cams_List_Adapter(val activity: Activity, val context: Context, val camList: ArrayList<Lem_Cam_Model>) :
    RecyclerView.Adapter<Lem_Cams_List_Adapter.MenuItemViewHolder>() {
    override fun getItemCount(): Int {
        return camList.size
    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): MenuItemViewHolder {
        val itemView: View =
            LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lem_cam_item, viewGroup, false)
        return MenuItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        val cam = camList.get(position)
        // The url_mjpeg value is placed in the YouTube thumbnail path as
        // img.youtube.com/vi/<value>/0.jpg. The same value is passed as the "url" extra.
        Glide.with(context)
            .load("https://img.youtube.com/vi/" + cam.url_mjpeg + "/0.jpg")
            .into(holder.imgLayout)
        holder.camName.setText(cam.cam_name)
        // A camera in Italy, city Rome, shows as "Italy, Rome".
        holder.camCountry.setText(cam.cam_country + ", " + cam.cam_city)
        holder.play.setOnClickListener {
            // The shared playback state is reset to the start, window 0, with auto-play on, before
            // each launch, whichever camera was played before.
            Lem_MyConstants.playbackPosition = 0L
            Lem_MyConstants.currentWindow = 0
            Lem_MyConstants.playWhenReady = true
            val intent = Intent(context, Lem_Play_Cam::class.java)
            intent.putExtra("url", cam.url_mjpeg)
            intent.putExtra("cam_title", cam.cam_name)
            context.startActivity(intent)
        }
    }
    /**
     * Looks each child view up once when a row is inflated, so binding reuses the references
     * instead of searching the view tree again.
     */
    inner class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgLayout: ImageView
        val play: ImageButton
        val camName: TextView
        val camCountry: TextView
        val isFav: ImageButton

        init {
            imgLayout = itemView.findViewById(R.id.cam_thumb)
            play = itemView.findViewById(R.id.play)
            camName = itemView.findViewById(R.id.cam_name)
            camCountry = itemView.findViewById(R.id.cam_country)
            isFav = itemView.findViewById(R.id.is_fav)
        }

    }
}
