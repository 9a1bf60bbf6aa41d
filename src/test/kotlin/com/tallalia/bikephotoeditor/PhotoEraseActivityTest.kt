/*
 * Checks PhotoEraseActivity's eraser on a red photo, read back from its workingBitmap. Strokes
 * clear pixels and undo and redo replay them. The size and offset bars shape the brush, and zoom
 * mode moves the frame instead of erasing. Next hands the editor a PNG in which the erased pixels
 * are transparent. Each test gets a new activity, built in the property initializers with
 * ShadowDecodingMedia installed. The main looper then runs for 500 ms, so the working bitmap
 * exists before the first assertion.
 */
package com.tallalia.bikephotoeditor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import com.tallalia.bikephotoeditor.activities.PhotoEditActivity
import com.tallalia.bikephotoeditor.activities.PhotoEraseActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.FileInputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowDecodingMedia::class])
class PhotoEraseActivityTest {
    private val activity = Robolectric.buildActivity(
        PhotoEraseActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PhotoEraseActivity::class.java).setData(redPhoto())
    ).setup().get()
    private val image = activity.findViewById<View>(R.id.ivImage)

    init {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    /**
     * Reads the bitmap that strokes erase; its width equals the image view's, so view and bitmap
     * coordinates line up.
     */
    private fun pixel(x: Int, y: Int) = activity.workingBitmap!!.getPixel(x, y)

    @Test
    fun strokesEraseAndUndoRedoReplayThem() {
        assertEquals(image.width, activity.workingBitmap!!.width)
        assertEquals(Color.RED, pixel(100, 100))
        stroke(image, 60f to 100f, 140f to 100f)
        assertEquals(Color.TRANSPARENT, pixel(100, 100))
        // The default stroke is 30 px wide.
        assertEquals(Color.RED, pixel(100, 130))

        activity.findViewById<Button>(R.id.btnUndo).performClick()
        assertEquals(Color.RED, pixel(100, 100))
        activity.findViewById<Button>(R.id.btnRedo).performClick()
        assertEquals(Color.TRANSPARENT, pixel(100, 100))

        // A later size change leaves the replayed stroke at its own width.
        activity.findViewById<SeekBar>(R.id.sbSize).progress = 50
        activity.findViewById<Button>(R.id.btnUndo).performClick()
        activity.findViewById<Button>(R.id.btnRedo).performClick()
        assertEquals(Color.RED, pixel(100, 130))
    }

    @Test
    fun sizeAndOffsetBarsShapeTheStroke() {
        activity.findViewById<SeekBar>(R.id.sbSize).progress = 50
        // Progress 50 gives a 120 px eraser preview.
        assertEquals(120, activity.findViewById<View>(R.id.ivEraser).layoutParams.width)
        activity.findViewById<SeekBar>(R.id.sbOffset).progress = 10
        stroke(image, 60f to 150f, 140f to 150f)
        // 120 px wide, drawn 40 px above the finger: 110 is the line, 160 lies 50 px from it.
        assertEquals(Color.TRANSPARENT, pixel(100, 160))
        // 180 lies 70 px from the line, beyond the 60 px half width.
        assertEquals(Color.RED, pixel(100, 180))
    }

    @Test
    fun zoomModeMovesTheFrameInsteadOfErasing() {
        val toggle = activity.findViewById<Button>(R.id.btnToggle)
        // The button names the mode a tap switches to, so it reads ZOOM while erasing.
        assertEquals("ZOOM", toggle.text.toString())
        toggle.performClick()
        assertEquals("ERASE", toggle.text.toString())
        val frame = activity.findViewById<View>(R.id.frameEdit)
        stroke(frame, 60f to 100f, 90f to 140f)
        assertEquals(30f, frame.translationX)
        assertEquals(40f, frame.translationY)
        // Pixel (75, 120) lies on the drag's path yet stays red.
        assertEquals(Color.RED, pixel(75, 120))
    }

    @Test
    fun nextOpensTheEditorWithATransparentPng() {
        stroke(image, 60f to 100f, 140f to 100f)
        activity.findViewById<Button>(R.id.btnNext).performClick()
        var next: Intent? = null
        // The editor starts only after a wait; the intent is kept as soon as it appears, because
        // reading nextStartedActivity consumes it.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertEquals(PhotoEditActivity::class.java.name, next!!.component!!.className)
        val png = BitmapFactory.decodeStream(FileInputStream(next!!.data!!.path))
        assertEquals(Color.TRANSPARENT, png.getPixel(100, 100))
        // A pixel away from the stroke keeps the photo's red.
        assertEquals(Color.RED, png.getPixel(10, 10))
    }
}
