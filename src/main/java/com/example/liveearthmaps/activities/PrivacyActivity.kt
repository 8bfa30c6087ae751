/*
 * Gates entry to the app on a privacy checkbox: tapping accept with the box ticked stores
 * is_first_time_open as false in PowerPreference's default file, opens MainActivity and closes
 * this activity's task stack. If the box is not ticked, only a prompt is shown and nothing is
 * saved.
 */
package com.example.liveearthmaps.activities

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.liveearthmaps.R
import com.example.liveearthmaps.utils.Lem_MainUtil
import com.preference.PowerPreference

class PrivacyActivity: AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_privacy_dialog)
        findViewById<TextView>(R.id.accept_privacy).setOnClickListener {
            if(findViewById<CheckBox>(R.id.accept_check).isChecked)
            {
                PowerPreference.getDefaultFile().putBoolean("is_first_time_open", false)
                startActivity(Intent(this@PrivacyActivity, MainActivity::class.java))
                // finishAffinity also closes the activities below this one with the same affinity,
                // so Back from MainActivity does not return here.
                finishAffinity()
            }
            else
            {
                Lem_MainUtil.showMessage(this@PrivacyActivity,"Please Accept privacy policy and click the checkbox")
            }
        }
    }
}
