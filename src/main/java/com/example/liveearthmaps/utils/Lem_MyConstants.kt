/*
 * Process-wide mutable state held in a companion object: request codes, the last known location,
 * the GPS restart flag used by Lem_All_Dialogs and playback position values, all lost if the
 * process dies.
 */
package com.example.liveearthmaps.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

class Lem_MyConstants {
    companion object{
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context
        var REQ_CODE_SPEECH_INPUT = 101
        var PLACES_INPUT = 1001
        var location: Location?=null
        var activityRestartCheckAfterGpsEnabled=false
        var playbackPosition:Long=0
        var currentWindow=0
        var playWhenReady=true
        /**
         * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap, so a 48×48 icon
         * yields a 48×48 bitmap; the drawable must have a positive intrinsic width and height.
         */
        fun getBitmapFromDrawable(context: Context, @DrawableRes icon:Int):Bitmap{
            val drawable = ContextCompat.getDrawable(context, icon)

            val bitmap = Bitmap.createBitmap(
                drawable!!.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888)

            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)

            return bitmap
        }

    }
}
