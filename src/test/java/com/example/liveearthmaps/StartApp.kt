package com.example.liveearthmaps

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.stubserver.LocalApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start (README): runs the app as a phone does when its icon is tapped. Robolectric creates
 * the manifest's Application, the launcher activity comes from the manifest, and the main looper
 * runs until the splash's Ready button shows; the screen's texts are printed and a PNG is saved.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = LocalApiServer()
        val base = server.start()
        System.setProperty("geonames.base.url", base)
        System.setProperty("openweathermap.base.url", base)
        // Frames wait for the looper's clock, so the splash's endless pulse can't hold the looper.
        ShadowChoreographer.setPaused(true)
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(launch.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, launch).setup().get()
            val ready = activity.findViewById<View>(R.id.ready)
            val looper = shadowOf(Looper.getMainLooper())
            // Remote Config answers from its own threads; the splash timer runs on the main looper.
            val end = System.currentTimeMillis() + 60_000
            while (ready.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
                Thread.sleep(100)
                looper.idleFor(Duration.ofMillis(500))
            }
            // One more turn lays out what just became visible, so the picture shows it.
            looper.idleFor(Duration.ofMillis(500))
            val root = activity.window.decorView
            println("Screen: ${activity.javaClass.simpleName}")
            report(root, "")
            val png = File("target/start-screen.png")
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    private fun report(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        if (id != null || text != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) report(view.getChildAt(i), "$indent  ")
    }
}
