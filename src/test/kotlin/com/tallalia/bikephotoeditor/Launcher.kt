package com.tallalia.bikephotoeditor

import android.app.Activity
import android.graphics.Bitmap
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start, not a test: runs the app in Robolectric as Android starts it from the manifest, with
 * the more-apps stand-in server, prints the home screen and saves a picture of it.
 * Run with: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val server = startMoreAppsServer()
        try {
            // The host's part: Android creates the manifest's providers before the app starts.
            Robolectric.setupContentProvider(PicassoProvider::class.java)
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(launch.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(launcher, launch).setup().get()

            val grid = activity.findViewById<RecyclerView>(R.id.rvMoreApps)
            waitUntil {
                grid.childCount > 1 && (0 until grid.childCount).all {
                    grid.getChildAt(it).findViewById<ImageView>(R.id.ivAppIcon).drawable != null
                }
            }
            println("Screen: ${activity.title}")
            println("Button: ${activity.findViewById<Button>(R.id.btnStart).text}")
            for (i in 0 until grid.childCount)
                println("More apps: ${grid.getChildAt(i).findViewById<TextView>(R.id.tvAppName).text}")
            // Picasso fades new images in over 200 ms.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
            val picture = File("target/home.png")
            picture.outputStream().use { screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: ${picture.absolutePath}")
        } finally {
            server.destroy()
        }
    }
}
