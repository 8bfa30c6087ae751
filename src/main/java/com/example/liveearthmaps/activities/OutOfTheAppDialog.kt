/*
 * Shows a title-less dialog with a transparent background at full width, whose one button pulses
 * by chaining two zoom animations, and hands a maps request to an external activity when the
 * button is tapped. Window features and the layout are set in onCreate before the animations are
 * wired, because the button must exist before it can animate. When no intent was supplied, the URL
 * is built from Lem_Route_finder's static coordinates and category. Those same shared fields are
 * cleared only after the launch call returns.
 */
package com.example.liveearthmaps.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import com.example.liveearthmaps.R
import java.io.IOException

/**
 * Dialog that hands the caller's maps intent, or else the route stored in Lem_Route_finder's shared
 * fields, to an external maps app; only the route is reset after.
 */
class OutOfTheAppDialog(context: Context, val mapsIntent: Intent? = null) : Dialog(context), View.OnClickListener {
    /**
     * Set once in init from the constructor argument; animation loading and startActivity both use
     * it, the latter through safe calls.
     */
    var mContext: Context? = null
    init {
        mContext = context
    }

    override fun onClick(v: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView; Android throws if content was added
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.lem_out_activity)
        // Set after setContentView: the dialog spans the screen width and is as tall as its
        // content.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val animationIn = AnimationUtils.loadAnimation(mContext, R.anim.zoomin)
        val animationOut = AnimationUtils.loadAnimation(mContext, R.anim.zoomout)
        // Each animation's end starts the other (in ends and starts out, out ends and starts in),
        // so the button zooms back and forth with no stop condition while it is shown.
        animationIn!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<Button>(R.id.allow_permission).clearAnimation()
                findViewById<Button>(R.id.allow_permission).startAnimation(animationOut)
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        animationOut!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<Button>(R.id.allow_permission).clearAnimation()
                findViewById<Button>(R.id.allow_permission).startAnimation(animationIn)
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        // Starting the in-animation once is enough to start the endless in/out loop.
        findViewById<Button>(R.id.allow_permission).startAnimation(animationIn)
        // Opens the caller's intent, else directions for the chosen route and clears the route inputs
        findViewById<Button>(R.id.allow_permission).setOnClickListener {
             try {
                 // With a supplied intent, the route fields below are left untouched and only this
                 // click lambda returns.
                 if (mapsIntent != null) {
                     mContext?.startActivity(mapsIntent)
                     return@setOnClickListener
                 }
                 val destination = "&daddr=" + Lem_Route_finder.dstLat + "," + Lem_Route_finder.dstLng
                 val source = "saddr=" + Lem_Route_finder.srcLat + "," + Lem_Route_finder.srcLng
                 val url = "http://maps.google.com/maps?" + source + destination + "&dirflg=" + Lem_Route_finder.category
                 val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                 // Pins the intent to the Google Maps app; if that activity can't be found,
                 // startActivity throws, the catch logs it, and the reset lines below are skipped.
                 intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
                 mContext?.startActivity(intent)
                 // Reached only after startActivity returned normally, so a failed launch keeps
                 // the user's route.
                 Lem_Route_finder.srcTv.setText("Enter Source location")
                 Lem_Route_finder.dstTv.setText("Enter Destination location")
                 Lem_Route_finder.srcLng = 0.0
                 Lem_Route_finder.srcLat = 0.0
                 Lem_Route_finder.dstLng = 0.0
                 Lem_Route_finder.dstLat = 0.0
                 Lem_Route_finder.sourceAddress = ""
                 Lem_Route_finder.destinationAddress = ""
             }
             catch (e: IOException) {
                 Log.e("Route Exception", "Error when showing google map directions, E: $e")
             } catch (e: java.lang.Exception) {
                 // Any other failure is only logged under the same tag; the dialog stays open.
                 Log.e("Route Exception", "Error when showing google map directions, E: $e")
             }
             }
    }
}
