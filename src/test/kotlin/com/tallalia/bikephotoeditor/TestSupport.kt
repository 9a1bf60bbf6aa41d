package com.tallalia.bikephotoeditor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Starts the more-apps stand-in server on a free port and points the app's setting at it. */
fun startMoreAppsServer(): Process {
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(java, "stubs/moreapps/MoreAppsServer.java", "0").redirectErrorStream(true).start()
    val address = process.inputStream.bufferedReader().readLine()
    check(address.startsWith("http://")) { address }
    System.setProperty("moreapps.url", address)
    return process
}

/** Runs the main looper until the condition holds; Volley and Picasso deliver there from their threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun screenshot(activity: Activity): Bitmap {
    val root = activity.window.decorView
    return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
}
