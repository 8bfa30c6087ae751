/*
 * Builds three blocking dialogs in the same way, each with no title, full screen width, a
 * transparent window background and no way to close it except its two buttons. Cancel finishes the
 * activity, and retry or try again restarts it by finishing it and starting its own intent again.
 * The GPS dialog instead sets a shared flag in Lem_MyConstants and opens the location settings,
 * and restartIfGpsEnabled consumes that flag when the screen resumes, so the two calls must be
 * used together.
 */
package com.example.liveearthmaps.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.example.liveearthmaps.R

class Lem_All_Dialogs {
    companion object {
        fun showInternetNotAvailableDialog(context: Context, activity: Activity) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.lem_no_internet_dialog)
            val window: Window? = dialog.getWindow()
            // Full width with wrap-content height lets the dialog span the screen while it is only
            // as tall as its layout.
            window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // A transparent window background removes the default dialog frame, so only the
            // layout's own background is drawn.
            dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Neither the back key nor a touch outside can close the dialog, so the user has to
            // choose a button.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)

            val cancelButton = dialog.findViewById<TextView>(R.id.cancel)
            val retryButton = dialog.findViewById<TextView>(R.id.retry)

            cancelButton.setOnClickListener {
                // The isShowing check stops a second dismiss of a dialog that is already closed.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // Cancel finishes only this activity, so the user returns to the screen below it
                // in the task.
                activity.finish()
            }
            retryButton.setOnClickListener {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // Restarting reuses the same intent, so any extras are passed again; the zero
                // animations after both finish and startActivity make the restart look like an
                // in-place reload.
                activity.finish()
                activity.overridePendingTransition(0, 0)
                activity.startActivity(activity.getIntent())
                activity.overridePendingTransition(0, 0)
            }
            dialog.show()
        }

        fun showGpsNotEnabledDialog(context: Context, activity: Activity) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.lem_gps_not_enabled_dialog)
            val window = dialog.window
            window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val cancelButton = dialog.findViewById<TextView>(R.id.cancel)
            val enableButton = dialog.findViewById<TextView>(R.id.enable)
            cancelButton.setOnClickListener {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                activity.finish()
            }

            enableButton.setOnClickListener {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // The flag is set before opening location settings. The activity is not finished,
                // so it is still there when the user returns, and restartIfGpsEnabled restarts it.
                Lem_MyConstants.activityRestartCheckAfterGpsEnabled = true
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            dialog.show()
        }

        /**
         * Called in onResume of each screen that shows the GPS dialog: back from the location
         * settings, the screen starts again as retry does, so it looks for the fix anew.
         */
        fun restartIfGpsEnabled(activity: Activity) {
            // Returns at once unless the GPS dialog's enable button set the flag, so a normal
            // resume does nothing.
            if (!Lem_MyConstants.activityRestartCheckAfterGpsEnabled) return
            // The flag is cleared before the restart; otherwise the new instance's onResume would
            // see it still set and restart again in a loop.
            Lem_MyConstants.activityRestartCheckAfterGpsEnabled = false
            activity.finish()
            activity.overridePendingTransition(0, 0)
            activity.startActivity(activity.intent)
            activity.overridePendingTransition(0, 0)
        }

        /**
         * Same layout setup as the other dialogs, but cancel here leaves the app entirely rather
         * than closing one screen.
         */
        fun failedToGetLocation(context: Context, activity: Activity) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.lem_failed_current_location_dialog)
            val window = dialog.window
            window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val cancelButton = dialog.findViewById<TextView>(R.id.cancel)
            val tryAgainButton = dialog.findViewById<TextView>(R.id.try_again)
            cancelButton.setOnClickListener {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                activity.finishAffinity()
            }

            tryAgainButton.setOnClickListener {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                activity.finish()
                activity.overridePendingTransition(0, 0)
                activity.startActivity(activity.intent)
                activity.overridePendingTransition(0, 0)
            }
            dialog.show()
        }
    }
}
