/*
 * Exercises PhotoEditActivity as a sticker canvas over a background image. Each test starts from a
 * fresh activity opened on a photo. The main looper is advanced 500 ms first, so the photo has
 * arrived as the frame's first sticker. Tools are triggered by name straight through the
 * ToolsAdapter. The frame's children from index 2 on are the stickers in stacking order, so the
 * last one is topmost. Covered: dragging and pinching, flip, bring to top, selection, duplicate
 * and delete, text, the four background tools, saving and sharing.
 */
package com.tallalia.bikephotoeditor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flask.colorpicker.ColorPickerView
import com.squareup.picasso.PicassoProvider
import com.tallalia.bikephotoeditor.activities.BackgroundSelectionActivity
import com.tallalia.bikephotoeditor.activities.PhotoEditActivity
import com.tallalia.bikephotoeditor.adapters.ToolsAdapter
import com.tallalia.bikephotoeditor.models.MzText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditActivityTest {
    /**
     * Set in the initializer, so each test method, which JUnit runs on a new instance, gets its
     * own activity.
     */
    private val activity: PhotoEditActivity
    private val frame: ViewGroup
    private val background: ImageView

    init {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity::class.java).setData(redPhoto())
        activity = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        // Half a second of main-looper time lets the photo load before the views below are looked
        // up and tested.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        frame = activity.findViewById(R.id.framePhoto)
        background = activity.findViewById(R.id.ivBackground)
    }

    private fun tool(name: String) {
        val tools = activity.findViewById<RecyclerView>(R.id.rvTools).adapter as ToolsAdapter
        // Clicking through the adapter's own handler avoids finding the tool's cell on screen; the
        // name must match an entry exactly, or first() throws.
        tools.onClick(tools.list.first { it.name == name })
    }

    /**
     * The frame's first two children are not stickers; every child after them is.
     */
    private fun stickers() = (2 until frame.childCount).map { frame.getChildAt(it) }

    private fun ViewGroup.control(id: Int) = findViewById<View>(id)

    /** The first finger stays at (at, at), the second goes from `from` right of it to `to` below it. */
    private fun pinch(view: View, at: Float, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        val props = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
        // Both pointers share one timestamp, and the first stays at (at, at) throughout; pointer
        // 1's coordinates count only once the count is 2.
        fun event(action: Int, count: Int, x1: Float, y1: Float) = MotionEvent.obtain(t, t, action, count, props,
            arrayOf(MotionEvent.PointerCoords().apply { x = at; y = at }, MotionEvent.PointerCoords().apply { x = x1; y = y1 }),
            0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 0f, 0f))
        // The pointer index is packed into the action above ACTION_POINTER_INDEX_SHIFT; index 1
        // marks the second finger as the one landing.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, at + from, at))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 2, at, at + to))
    }

    @Test
    fun photoArrivesAsStickerThatMovesPinchesFlipsAndComesToTop() {
        val photo = stickers().single() as ViewGroup
        // The photo sticker shows the whole 200 px picture and starts selected, with its controls
        // visible.
        assertEquals(200, photo.findViewById<ImageView>(R.id.ivImage).drawable.intrinsicWidth)
        assertEquals(View.VISIBLE, photo.control(R.id.tvDelete).visibility)

        stroke(photo, 100f to 100f, 130f to 120f)
        assertEquals(30f, photo.translationX)
        assertEquals(20f, photo.translationY)
        // The second finger goes from 40 px right to 80 px below, so the span doubles and the
        // angle turns by a quarter.
        pinch(photo, 100f, 40f, 80f)
        assertEquals(2f, photo.scaleX, 0.01f)
        assertEquals(90f, photo.rotation, 0.01f)
        photo.control(R.id.tvFlip).performClick()
        // Flip mirrors only the image inside the sticker and leaves the sticker's pinch scale
        // alone.
        assertEquals(-1f, photo.findViewById<View>(R.id.ivImage).scaleX)

        // The Sticker tool swaps the tools list for a sticker list; cell 1 adds a sticker and cell
        // 0 returns to the tools.
        tool("Sticker")
        val stickerList = activity.findViewById<RecyclerView>(R.id.rvTools)
        shadowOf(activity.mainLooper).idle()
        stickerList.getChildAt(1).performClick()
        val sticker = stickers()[1] as ViewGroup
        waitUntil { sticker.findViewById<ImageView>(R.id.ivImage).drawable != null }
        assertEquals(View.INVISIBLE, photo.control(R.id.tvDelete).visibility)
        stickerList.getChildAt(0).performClick()
        assertTrue(stickerList.adapter is ToolsAdapter)

        // Touching selects the photo again, and Top then lifts it above the new sticker.
        touch(photo, MotionEvent.ACTION_DOWN, 100f, 100f)
        photo.control(R.id.tvTop).performClick()
        assertSame(photo, stickers().last())
        // Touching the background leaves no sticker selected.
        touch(background, MotionEvent.ACTION_DOWN, 5f, 5f)
        assertEquals(View.INVISIBLE, photo.control(R.id.tvDelete).visibility)
    }

    @Test
    fun duplicateCopiesTheSelectedStickerAndDeleteRemovesIt() {
        val photo = stickers().single()
        tool("Duplicate")
        val copy = stickers()[1] as ViewGroup
        // The copy shares the very same drawable and sits 10 px right of the original.
        assertSame(photo.findViewById<ImageView>(R.id.ivImage).drawable, copy.findViewById<ImageView>(R.id.ivImage).drawable)
        assertEquals(photo.x + 10f, copy.x)

        copy.control(R.id.tvDelete).performClick()
        // Deleting the copy keeps the original but leaves nothing selected, so Duplicate only
        // shows a toast.
        assertEquals(listOf(photo), stickers())
        tool("Duplicate")
        assertEquals("Nothing to duplicate", ShadowToast.getTextOfLatestToast())
        assertEquals(1, stickers().size)
    }

    @Test
    fun textFromTheTextEditorArrivesAsTextSticker() {
        tool("Text")
        val request = shadowOf(activity).nextStartedActivityForResult
        // The Text tool opens the text editor for a result; the reply is built from an MzText with
        // toIntent.
        assertEquals(PhotoEditActivity.RC_TEXT_ACTIVITY, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, MzText("Ride", 24f, Color.BLUE).toIntent(null))
        val text = (stickers()[1] as ViewGroup).findViewById<TextView>(R.id.tvText)
        assertEquals("Ride", text.text.toString())
        assertEquals(Color.BLUE, text.currentTextColor)

        tool("Duplicate")
        assertEquals("Ride", (stickers()[2] as ViewGroup).findViewById<TextView>(R.id.tvText).text.toString())
    }

    /**
     * The pixel at (1, 1) of the current background bitmap.
     */
    private fun bitmapColor() = (background.drawable as BitmapDrawable).bitmap.getPixel(1, 1)

    @Test
    fun backgroundToolsClearColourChooseAndPick() {
        waitUntil { background.drawable != null }
        // Moving and pinching the background first shows that Clear BG resets its scale and
        // rotation as well as removing its image.
        stroke(background, 10f to 10f, 30f to 10f)
        pinch(background, 10f, 40f, 80f)
        assertEquals(20f, background.translationX)
        tool("Clear BG")
        assertNull(background.drawable)
        assertEquals(1f, background.scaleX)
        assertEquals(0f, background.rotation)

        tool("Color BG")
        shadowOf(activity.mainLooper).idle()
        val wheel = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as ColorPickerView
        // At the wheel's right edge: hue 0, full saturation.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.width.toFloat(), wheel.height / 2f)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals(Color.RED, (frame.background as ColorDrawable).color)
        tool("Color BG")
        // Cancel keeps the colour chosen before.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(activity.mainLooper).idle()
        assertEquals(Color.RED, (frame.background as ColorDrawable).color)

        tool("Choose BG")
        val choose = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BackgroundSelectionActivity::class.java.name, choose.intent.component!!.className)
        val screen = Robolectric.buildActivity(BackgroundSelectionActivity::class.java, choose.intent).setup().get()
        // Two backgrounds are offered; picking the second finishes the screen with its asset path
        // in the path extra.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.rvBackground).adapter!!.itemCount)
        screen.findViewById<RecyclerView>(R.id.rvBackground).getChildAt(1).performClick()
        assertTrue(screen.isFinishing)
        val chosen = shadowOf(screen).resultIntent
        assertEquals("file:///android_asset/bgs/bg2.png", chosen.getStringExtra("path"))
        shadowOf(activity).receiveResult(choose.intent, shadowOf(screen).resultCode, chosen)
        waitUntil { background.drawable != null }
        assertEquals(0f, background.translationX)
        assertEquals(0xFF81C784.toInt(), bitmapColor())

        // With permission granted up front, Your BG goes straight to the gallery.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tool("Your BG")
        val gallery = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, gallery.action)
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(redPhoto()))
        waitUntil { background.drawable != null && bitmapColor() == Color.RED }
        // The picked photo is scaled to the height of the dividerMaxHeight view.
        assertEquals(activity.findViewById<View>(R.id.dividerMaxHeight).height, background.drawable.intrinsicHeight)

        // Recreated while the gallery was open, the screen gets the photo before it reads its layout.
        val recreated = Robolectric.buildActivity(PhotoEditActivity::class.java, activity.intent).setup().get()
        shadowOf(recreated).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(redPhoto()))
        val recreatedBackground = recreated.findViewById<ImageView>(R.id.ivBackground)
        waitUntil { (recreatedBackground.drawable as? BitmapDrawable)?.bitmap?.getPixel(1, 1) == Color.RED }
    }

    private fun sharedStream(): Uri {
        tool("Share")
        // Share starts a chooser that wraps an ACTION_SEND intent, and the stream Uri sits in the
        // inner intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    @Test
    fun saveWritesAJpegUnderPicturesAndShareHandsOnAContentUri() {
        // As on Android, Pictures lies in external storage (Robolectric keeps the two apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Share works before any save and still hands out a content Uri.
        assertEquals("content", sharedStream().scheme)

        tool("Save")
        assertEquals("File saved successfully", ShadowToast.getTextOfLatestToast())
        // Saved pictures go to a DbLab folder under Pictures, which must hold exactly this one
        // file.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DbLab")
        val saved = folder.listFiles()!!.single()
        // ANI_, then the timestamp to the second, then .jpg: the name createFilePath builds.
        assertTrue(saved.name, saved.name.matches(Regex("ANI_\\d{8}_\\d{6}\\.jpg")))
        // The JPEG is rendered at the frame's width.
        assertEquals(frame.width, BitmapFactory.decodeStream(FileInputStream(saved)).width)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.absolutePath))

        val shared = sharedStream()
        assertEquals("content", shared.scheme)
        // Right after a save, Share hands out that same file instead of rendering a new one.
        assertEquals(saved.name, shared.lastPathSegment)
        // Once the picture changes, Share renders it again.
        tool("Duplicate")
        assertNotEquals(saved.name, sharedStream().lastPathSegment)
    }
}
