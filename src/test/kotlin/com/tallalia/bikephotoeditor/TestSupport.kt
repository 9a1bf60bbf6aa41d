package com.tallalia.bikephotoeditor

import android.app.Activity
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.time.Duration

/** Starts the more-apps stand-in server on a free port and points the app's setting at it. */
fun startMoreAppsServer(): Process {
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(java, "stubs/moreapps/MoreAppsServer.java", "0").redirectErrorStream(true).start()
    val address = process.inputStream.bufferedReader().readLine()
    check(address.startsWith("http://")) { address }
    System.setProperty("moreapps.url", address)
    return process
}

/**
 * Runs the main looper until the condition holds; Volley and Picasso deliver there from their
 * threads. The clock moves on too, since Picasso batches its results for 200 ms.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

fun screenshot(activity: Activity): Bitmap {
    val root = activity.window.decorView
    return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
}

/** Robolectric's MediaStore gives a blank bitmap under NATIVE graphics; Android decodes the image. */
@Implements(MediaStore.Images.Media::class)
class ShadowDecodingMedia {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(resolver: ContentResolver, uri: Uri): Bitmap =
            resolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
    }
}

fun touch(view: View, action: Int, x: Float, y: Float) {
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
}

fun stroke(view: View, vararg points: Pair<Float, Float>) {
    touch(view, MotionEvent.ACTION_DOWN, points.first().first, points.first().second)
    for ((x, y) in points.drop(1)) touch(view, MotionEvent.ACTION_MOVE, x, y)
    touch(view, MotionEvent.ACTION_UP, points.last().first, points.last().second)
}

/** A red PNG of the given size in the app's cache. */
fun redPhoto(width: Int = 200, height: Int = 200): Uri {
    val file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().cacheDir)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}
