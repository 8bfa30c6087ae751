/*
 * Shows saved addresses in a RecyclerView and handles each row's delete, share, copy and navigate
 * actions. The list mixes String entries, which get the ad view type, with Lem_AddressEntity
 * entries, which get the menu-item type. Only entity rows receive text and click handlers when
 * bound. Deleting removes the entry from the Lem_AppDatabase set up during holder creation and
 * from the shared list, then calls the listener once no entity is left. Share and copy build plain
 * text from the entity's name, detail and coordinates for Lem_MainUtil, while navigation builds a
 * Maps intent and passes it to a dialog.
 */
package com.example.liveearthmaps.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.liveearthmaps.R
import com.example.liveearthmaps.activities.OutOfTheAppDialog
import com.example.liveearthmaps.database.Lem_AppDatabase
import com.example.liveearthmaps.database.entities.Lem_AddressEntity
import com.example.liveearthmaps.interfaces.Lem_AllItemsRemoved
import com.example.liveearthmaps.utils.Lem_MainUtil

/**
 * delete removes entries from locations itself, so whoever passed this list sees the same
 * removals.
 */
class Lem_Saved_Locations_Adapter(
    val activity: Activity,
    val context: Context,
    val locations: MutableList<Any>,
    val listener: Lem_AllItemsRemoved
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var MENU_ITEM_VIEW_TYPE = 0
    private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    var adsCheckerCounter = 0
    var database: Lem_AppDatabase? = null

    override fun getItemCount(): Int {
        return locations.size
    }

    /**
     * A String entry maps to type 1 and every other entry to type 0. onBindViewHolder casts every
     * non-String entry to Lem_AddressEntity, so the list must hold only those two kinds.
     */
    override fun getItemViewType(position: Int): Int {
        return if (locations[position] is String) {
            UNIFIED_NATIVE_AD_VIEW_TYPE
        } else {
            MENU_ITEM_VIEW_TYPE
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Each holder creation replaces the field with a new database handle. delete depends on it
        // being set, which holds because a row can only be clicked after its holder exists.
        database = Lem_AppDatabase(context)
        val recyclerViewItem: RecyclerView.ViewHolder
        // Both view types inflate the same saved-location row, so a String entry gets that row
        // with nothing bound to it.
        if (viewType == MENU_ITEM_VIEW_TYPE) {
            val menuItemLayoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.lem_saved_location_layout, viewGroup, false)
            recyclerViewItem =  MenuItemViewHolder(menuItemLayoutView)
        } else {
            val menuItemLayoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.lem_saved_location_layout, viewGroup, false)
            recyclerViewItem =  MenuItemViewHolder(menuItemLayoutView)
        }
        return recyclerViewItem
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad positions match no branch of this when and are left as inflated.
        when (getItemViewType(position)) {
            MENU_ITEM_VIEW_TYPE -> {
                val menuItemHolder = holder as MenuItemViewHolder
                val menuItem: Lem_AddressEntity = locations[position] as Lem_AddressEntity
                menuItemHolder.title.text = menuItem.addressName
                menuItemHolder.desc.text = menuItem.addressDetail
                menuItemHolder.date.text = menuItem.addressSaveDate

                // The position captured at bind time is the index that delete removes from
                // locations.
                menuItemHolder.del.setOnClickListener {
                    delete(position, menuItem)
                }

                menuItemHolder.shareAddr.setOnClickListener {
                    shareAddress(menuItem)
                }

                menuItemHolder.sharePin.setOnClickListener {
                    sharePin(menuItem)
                }

                menuItemHolder.copy.setOnClickListener {
                    copy(menuItem)
                }

                menuItemHolder.nav.setOnClickListener {
                    nav(menuItem)
                }
            }
        }
    }
    /**
     * Sizes the dialog window to full width and content height, then centres it before showing.
     * The window!! throws if the dialog has no window.
     */
    fun showOutofActivityBox(intent:Intent){
        val dialog = OutOfTheAppDialog(context, intent)
        val window = dialog.window
        window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window.setGravity(Gravity.CENTER)
        dialog.show()
}

    inner class MenuItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.saved_title)
        val desc: TextView = itemView.findViewById(R.id.saved_description)
        val date: TextView = itemView.findViewById(R.id.saved_date)


        val del: ImageButton = itemView.findViewById(R.id.saved_delete)

        val copy: LinearLayout = itemView.findViewById(R.id.saved_copy_address_layout)
        val nav: LinearLayout = itemView.findViewById(R.id.saved_navigation_layout)
        val shareAddr: LinearLayout = itemView.findViewById(R.id.saved_share_address_layout)
        val sharePin: LinearLayout = itemView.findViewById(R.id.saved_share_pin_layout)
    }

    /**
     * The database row is deleted first, so a null id makes the !! throw before the list changes.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun delete(
        position: Int,
        menuItem: Lem_AddressEntity
    ) {

        database!!.AddressDao().deleteAddress(menuItem.id!!)
        locations.removeAt(position)
        notifyDataSetChanged()
        notifyItemRemoved(position)
        Lem_MainUtil.showMessage(context, "Deleted")

        // This fires once no saved address is left, even with an ad slot still in the list.
        if (locations.none { it is Lem_AddressEntity })
            listener.onAllItemsRemovedListener()
    }

    private fun sharePin(
        menuItem: Lem_AddressEntity
    ) {

        Lem_MainUtil.shareText(context,
            menuItem.addressName,
            StringBuilder()
                .append("Click to see this location in map:")
                .append("\n")
                .append("http://www.google.com/maps?daddr=")
                .append(menuItem.addressLatitude)
                .append(",")
                .append(menuItem.addressLongitude)
                .append("\n")
                .append("--------------------------------")
                .append("\n")
                .append("Download this great app at: https://play.google.com/store/apps/details?id=")
                .append(context.packageName)
                .toString()
        )
    }

    /**
     * Holds the same link and store text as sharePin, preceded by the saved address detail and
     * separator lines.
     */
    private fun shareAddress(
        menuItem: Lem_AddressEntity
    ) {

        Lem_MainUtil.shareText(
            context, menuItem.addressName, StringBuilder()
                .append("Address:")
                .append("\n")
                .append(menuItem.addressDetail)
                .append("\n")
                .append("--------------------------------")
                .append("\n")
                .append("Navigate to this location:")
                .append("\n")
                .append("http://www.google.com/maps?daddr=")
                .append(menuItem.addressLatitude)
                .append(",")
                .append(menuItem.addressLongitude)
                .append("\n")
                .append("--------------------------------")
                .append("\n")
                .append("Download this great app at: https://play.google.com/store/apps/details?id=")
                .append(context.packageName)
                .toString()
        )
    }

    /**
     * Joins name and detail with a colon and no space, so "Home" and "5 Oak St" become "Home:5 Oak
     * St".
     */
    private fun copy(
        menuItem: Lem_AddressEntity
    ) {
        Lem_MainUtil.copyText(context, StringBuilder()
            .append(menuItem.addressName)
            .append(":")
            .append(menuItem.addressDetail)
            .toString())
    }

    private fun nav(
        menuItem: Lem_AddressEntity
    ) {
        // Puts a comma and a space between the coordinates and asks for mode d. For example, 40.7
        // and -74.0 give google.navigation:q=40.7, -74.0&mode=d.
        val gmmIntentUri = Uri.parse(
            StringBuilder()
                .append("google.navigation:q=")
                .append(menuItem.addressLatitude)
                .append(", ")
                .append(menuItem.addressLongitude)
                .append("&mode=d" )
                .toString()
        )

        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        // Tying the intent to the Google Maps package makes resolveActivity return null whenever
        // that app is missing, even if another map app is installed. That case leads to the
        // install message.
        mapIntent.setPackage("com.google.android.apps.maps")
        if (mapIntent.resolveActivity(context.packageManager) != null) {

            showOutofActivityBox(mapIntent)

        } else {

            Lem_MainUtil.showMessage(context, "Please install some Map Application First")

        }
    }
}
