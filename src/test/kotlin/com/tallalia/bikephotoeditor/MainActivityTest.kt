/*
 * Drives MainActivity through Robolectric: the start screen with its more-apps grid and native ad,
 * store links from the grid, the exit dialog on back, and the pick, crop and erase hand-off. Each
 * test builds a fresh activity through start(). Before that, setUp creates the Picasso provider
 * and points the moreapps.url system property at a port with no listener. Tests that need a server
 * override the property before calling start(). pickAndCrop plays the whole chain of permission,
 * gallery and crop screen, and the last two tests build on it.
 */
package com.tallalia.bikephotoeditor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import com.tallalia.bikephotoeditor.activities.MainActivity
import com.tallalia.bikephotoeditor.activities.PhotoEraseActivity
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @Before
    fun setUp() {
        // Picasso takes its context from this provider, so the provider must exist before the
        // activity loads any image.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Nothing listens there, unless a test starts the stand-in server.
        System.setProperty("moreapps.url", "http://127.0.0.1:1")
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun grid(activity: Activity) = activity.findViewById<RecyclerView>(R.id.rvMoreApps)

    @Test
    fun startShowsStartButtonLoadingCellAndNativeAd() {
        // A server that takes the connection and never answers keeps the request running.
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        System.setProperty("moreapps.url", "http://127.0.0.1:${silent.localPort}")
        val activity = start()
        assertEquals("Start", activity.findViewById<Button>(R.id.btnStart).text.toString())
        // While the request runs, the grid holds a single item: the loading cell, with its name
        // view hidden.
        assertEquals(1, grid(activity).adapter!!.itemCount)
        assertEquals(View.GONE, grid(activity).getChildAt(0).findViewById<View>(R.id.tvAppName).visibility)
        silent.close()
        // The blank stand-in ad fills layout_native_ad, without a call to action.
        shadowOf(activity.mainLooper).idle()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.native_ad_call_to_action).visibility)
    }

    @Test
    fun moreAppsFillFromServerAndOpenTheStore() {
        val server = startMoreAppsServer()
        try {
            val activity = start()
            val grid = grid(activity)
            // Three children and a loaded first icon mark the grid as filled from the server's
            // answer.
            waitUntil { grid.childCount == 3 && grid.getChildAt(0).findViewById<ImageView>(R.id.ivAppIcon).drawable != null }
            val names = (0 until 3).map { grid.getChildAt(it).findViewById<TextView>(R.id.tvAppName).text.toString() }
            assertEquals(listOf("Car Photo Frames", "Horse Photo Editor", "Boat Photo Suit"), names)

            grid.getChildAt(1).performClick()
            assertEquals(storePage("com.example.horsephotoeditor"), shadowOf(activity).nextStartedActivity.data)

            // A long press shows the app's description in a dialog first; only its positive button
            // goes on to the store.
            grid.getChildAt(2).performLongClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Sail away in a photo.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The dialog's button runs its listener through a handler message, so the looper must
            // run before the started activity can be seen.
            shadowOf(activity.mainLooper).idle()
            assertEquals(storePage("com.example.boatphotosuit"), shadowOf(activity).nextStartedActivity.data)
        } finally {
            server.destroy()
        }
    }

    @Test
    fun withNoServerTheLoadingCellGoes() {
        val activity = start()
        // A refused connection empties the grid rather than leaving the loading cell in place.
        waitUntil { grid(activity).adapter!!.itemCount == 0 }
    }

    private fun storePage(packageName: String) = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")

    private fun exitDialogButton(activity: Activity, id: Int): View {
        // Each back press opens a fresh exit dialog, and the latest dialog is the one just shown.
        activity.onBackPressed()
        return ShadowDialog.getLatestDialog().findViewById(id)
    }

    @Test
    fun backShowsTheExitDialog() {
        val activity = start()
        exitDialogButton(activity, R.id.btnCancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(activity.isFinishing)

        exitDialogButton(activity, R.id.btnExit).performClick()
        assertTrue(activity.isFinishing)

        val rated = start()
        exitDialogButton(rated, R.id.btnRateUs).performClick()
        // Rate us opens the store page for the app's own package and also finishes the activity.
        assertEquals(storePage(rated.packageName), shadowOf(rated).nextStartedActivity.data)
        assertTrue(rated.isFinishing)
    }

    /** Start, the permission, the gallery and the crop screen; gives what the crop screen returned. */
    private fun pickAndCrop(activity: MainActivity, picked: Uri): Intent? {
        // The first tap only asks for permission, because none has been granted yet.
        activity.findViewById<Button>(R.id.btnStart).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        // IntArray(2) holds two zeros, which equal PERMISSION_GRANTED and match the grant just
        // made.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2))
        // A granted result starts the gallery at once; clearing that start and tapping again
        // checks that a tap with permission in place goes straight to the gallery.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity).clearNextStartedActivities()
        activity.findViewById<Button>(R.id.btnStart).performClick()

        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, gallery.action)
        // The picked Uri comes back as the gallery result, and the activity answers by starting
        // the crop screen.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))

        val crop = shadowOf(activity).nextStartedActivity
        val cropScreen = Robolectric.buildActivity(CropImageActivity::class.java, crop).setup().get()
        // An image the crop screen cannot load finishes it during setup with an error result, so
        // only a loaded image gets its crop button pressed.
        if (!cropScreen.isFinishing) {
            assertEquals("Crop Photo", cropScreen.title)
            val content = cropScreen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            (content.getChildAt(1) as Button).performClick()
        }
        val result = shadowOf(cropScreen).resultIntent
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).resultCode, result)
        return result
    }

    @Test
    fun pickedImageIsCroppedAndOpensTheEraseScreen() {
        val activity = start()
        val cropped = pickAndCrop(activity, redPhoto(60, 40))!!.data!!

        val erase = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoEraseActivity::class.java.name, erase.component!!.className)
        assertEquals(cropped, erase.data)
        // The crop is saved as a PNG that keeps the picked image's width and colour.
        assertTrue(cropped.path!!.endsWith(".png"))
        val pixels = BitmapFactory.decodeStream(FileInputStream(cropped.path))
        assertEquals(60, pixels.width)
        assertEquals(Color.RED, pixels.getPixel(30, 20))
    }

    @Test
    fun unreadableImageOrCancelledPickOpensNothing() {
        val activity = start()
        val result = pickAndCrop(activity, Uri.fromFile(File(activity.cacheDir, "missing.png")))
        // A missing file still reaches the crop screen, which reports an error, and MainActivity
        // then starts nothing.
        assertTrue(CropImage.getActivityResult(result)!!.error != null)
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<Button>(R.id.btnStart).performClick()
        // A cancelled gallery pick with no data shows the failure toast and starts nothing.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_CANCELED, null)
        assertEquals("Failed to load image from gallery.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
