/*
 * Menu of four live-cam categories. Each category has a card and a "view all" text, and both open
 * Lem_Cams_List with the same int extra "category": 1 beach, 2 highway, 3 street, 4 zoo. These
 * numbers must match the branches in Lem_Cams_List.initView and loadJSONFromAsset, which pick the
 * title and the asset file from them; any other value opens an empty list. Every listener builds a
 * fresh intent and launches it through startNextActivity.
 */
package com.example.liveearthmaps.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.example.liveearthmaps.R

class Lem_Live_Cams : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_live__cams)
        setListeners()
    }

    /**
     * Thin wrapper over startActivity, used by all eight category listeners.
     */
    fun startNextActivity(intent: Intent) {
        startActivity(intent)
    }

    private fun setListeners() {
        findViewById<CardView>(R.id.zoo_card).setOnClickListener {
            val intent = Intent(this, Lem_Cams_List::class.java)
            // 4 selects the zoo title and zoo_cams.json in Lem_Cams_List.
            intent.putExtra("category", 4)
            startNextActivity(intent)
        }

        findViewById<TextView>(R.id.view_all_zoo).setOnClickListener {
            val intent = Intent(this, Lem_Cams_List::class.java)
            intent.putExtra("category", 4)
            startNextActivity(intent)
        }

        findViewById<CardView>(R.id.beach_card).setOnClickListener {
            val intent = Intent(this, Lem_Cams_List::class.java)
            intent.putExtra("category", 1)
            startNextActivity(intent)
        }

        findViewById<TextView>(R.id.view_all_beach).setOnClickListener {
            val intent = Intent(this, Lem_Cams_List::class.java)
            intent.putExtra("category", 1)
            startNextActivity(intent)
        }

        findViewById<CardView>(R.id.highway_card).setOnClickListener {
            val intent = Intent(this, Lem_Cams_List::class.java)
            intent.putExtra("category", 2)
            startNextActivity(intent)
        }
        findViewById<TextView>(R.id.view_all_highway).setOnClickListener {
            val intent = Intent(this, Lem_Cams_List::class.java)
            intent.putExtra("category", 2)
            startNextActivity(intent)
        }

        findViewById<CardView>(R.id.street_card).setOnClickListener {
            val intent = Intent(this, Lem_Cams_List::class.java)
            intent.putExtra("category", 3)
            startNextActivity(intent)
        }
        findViewById<TextView>(R.id.view_all_street).setOnClickListener {
            val intent = Intent(this, Lem_Cams_List::class.java)
            intent.putExtra("category", 3)
            startNextActivity(intent)
        }

        // The toolbar button shares onBackPressed, which just finishes this screen.
        findViewById<ImageButton>(R.id.back_from_live_cams).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        finish()
    }
}
