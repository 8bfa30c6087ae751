/*
 * Plays one YouTube video under a title bar, with a back button and an ad area. onCreate reads the
 * video reference and title from the launching intent. It then registers a player listener that
 * loads the video once the player is ready and shows a toast on any player error. A full-screen
 * listener hides the ad area, hides the system bars and forces landscape on entry, then undoes
 * these on exit. Orientation changes that reach onConfigurationChanged also hide or show the ad
 * area, and onDestroy releases the player view.
 */
package com.example.liveearthmaps.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.example.liveearthmaps.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController
import com.preference.PowerPreference

class Lem_Play_Cam : AppCompatActivity() {
    /**
     * Holds the "url" extra, which onReady passes to loadVideo; it stays empty when the intent
     * carries no extras.
     */
    var url: String = ""
    var camTitle: String = "Live Cam"
    lateinit var youTubePlayerView: YouTubePlayerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lem_activity_play__cam)
        // When extras exist, the "url" key must be present or the !! throws; a missing title falls
        // back to "Live Cam".
        if (intent.extras != null){
            url = intent.extras!!.getString("url")!!
            camTitle = intent.extras!!.getString("cam_title","Live Cam")
            findViewById<TextView>(R.id.cam_title).text = camTitle
        }
        youTubePlayerView = findViewById(R.id.youtube_player_view)
        initYouTubePlayerView()

        findViewById<ImageButton>(R.id.back_from_cam).setOnClickListener {
            onBackPressed()
        }
    }

    private fun initYouTubePlayerView() {
        youTubePlayerView.addYouTubePlayerListener(object: AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // The view brings no controls of its own; the library's default ones carry the
                // full-screen button that the listener below answers.
                youTubePlayerView.setCustomPlayerUi(DefaultPlayerUiController(youTubePlayerView, youTubePlayer).rootView)
                // Starts at 0 seconds; this runs only after onReady, so onCreate has already set
                // url.
                youTubePlayer.loadVideo(url, 0f)
            }

            override fun onError(
                youTubePlayer: YouTubePlayer,
                error: PlayerConstants.PlayerError
            ) {
                Toast.makeText(this@Lem_Play_Cam,"Unexpected error",Toast.LENGTH_SHORT).show()
            }
        })

        youTubePlayerView.addFullScreenListener(object: YouTubePlayerFullScreenListener {
            override fun onYouTubePlayerEnterFullScreen() {
                findViewById<RelativeLayout>(R.id.ad_layout).visibility = View.GONE

                // Sticky immersive mode lets bars that are swiped in hide again on their own.
                this@Lem_Play_Cam.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onYouTubePlayerExitFullScreen() {
                // The ad area comes back only when the boolean stored under the adStatus key is
                // false; the system UI and the portrait lock are reset either way.
                if (!PowerPreference.getDefaultFile().getBoolean(getString(R.string.adStatus))){
                    findViewById<RelativeLayout>(R.id.ad_layout).visibility = View.VISIBLE

                }
                this@Lem_Play_Cam.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_VISIBLE

                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources once the screen is gone.
        youTubePlayerView.release()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides the ad area and any other orientation shows it, without the adStatus
        // check used when leaving full screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            findViewById<RelativeLayout>(R.id.ad_layout).visibility = View.GONE
        }else {
            findViewById<RelativeLayout>(R.id.ad_layout).visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        finish()
    }

}
