/*
 * Lets the user erase parts of a picked image by drawing strokes that clear pixels, then saves the
 * result and opens the next editing screen. onCreate decodes the image from the intent's data URI.
 * After a half-second delay it copies the image into a bitmap sized to the image view, and that
 * bitmap's canvas receives every stroke. A toggle sends touches either to the frame's
 * MultiTouchListener or to the erase listener. Each stroke is kept as a Path in the undo list with
 * a copy of its paint; undo and redo move paths between the lists, then repaint the source image
 * and replay the remaining strokes.
 */
package com.tallalia.bikephotoeditor.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView

import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.ads.FbAdsManager
import com.tallalia.bikephotoeditor.utils.MultiTouchListener
import com.tallalia.bikephotoeditor.utils.ProgressDialog

import java.io.File
import java.io.FileOutputStream
import java.util.WeakHashMap

class PhotoEraseActivity : AppCompatActivity() {

    lateinit var progressDialog: ProgressDialog
    /**
     * Bitmap shown in ivImage and drawn into through canvas; null until the delayed setup runs,
     * and saved by Next in place of the source once set.
     */
    var workingBitmap: Bitmap? = null
    /**
     * 0 means the frame listener is active, 1 the erase listener; starting at 0 makes the toggle
     * at the end of onCreate switch into erase mode.
     */
    private var touchMode = 0
    private var backgroundHandler: Handler? = null
    /**
     * Strokes currently applied, oldest first; drawErase replays them in this order, and the last
     * one is what undo removes.
     */
    private var undoList = ArrayList<Path>()
    /**
     * Strokes taken off by undo, the latest at the end; any new stroke empties it.
     */
    private var redoList = ArrayList<Path>()
    // Each stroke keeps the paint it was drawn with, so a replay uses its own width.
    private val strokePaints = WeakHashMap<Path, Paint>()
    /**
     * Eraser side length and stroke width in pixels; the size bar sets it to 20 + 2p, so 20 to
     * 220.
     */
    private var size = 30
    private var currentPath: Path? = null
    /**
     * Decoded source image, never drawn into, so drawErase can repaint it to restore pixels before
     * replaying strokes.
     */
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    /**
     * Vertical gap in pixels between the finger and the point that erases; four times the offset
     * bar, 0 to 400.
     */
    private var offset: Int = 0
    private val ivDown = PointF()
    /**
     * Center of ivImage in its parent's coordinates, set by the delayed setup; adjustPointer puts
     * the pointer here and the eraser offset pixels above it.
     */
    private val centerPointF = PointF(0f, 0f)
    private val offsetPointF = PointF(0f, 0f)

    /**
     * CLEAR mode makes stroked pixels transparent instead of painting a color over them.
     */
    private val paint = Paint().apply {
        // Starts at the eraser's size; the size bar updates it.
        strokeWidth = size.toFloat()
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
        style = Paint.Style.STROKE
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        setShadowLayer(5.0f, 0.0f, 0.0f, Color.TRANSPARENT)
    }

    private val fbAdsManager by lazy { FbAdsManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_erase)

        progressDialog = ProgressDialog(this)
        backgroundHandler = Handler(Looper.getMainLooper())

        fbAdsManager.loadInterstitialAd()

        bindButtons()
        bindSeekBars()

        bitmap = MediaStore.Images.Media.getBitmap(
            contentResolver,
            intent.data
        )

        findViewById<AppCompatImageView>(R.id.ivImage).setImageBitmap(bitmap)

        // The delay gives layout time to measure ivImage; its width and height must be nonzero by
        // then, or createBitmap throws.
        Handler().postDelayed({
            if (bitmap != null) {
                // The working bitmap takes the view's size, not the image's, so touch coordinates
                // on ivImage map one to one onto its pixels; a 4000×3000 photo in a 1080×1200 view
                // is stretched to 1080×1200.
                val tempBitmap = Bitmap.createBitmap(
                    findViewById<AppCompatImageView>(R.id.ivImage).width,
                    findViewById<AppCompatImageView>(R.id.ivImage).height,
                    Bitmap.Config.ARGB_8888
                )
                findViewById<AppCompatImageView>(R.id.ivImage).setImageBitmap(tempBitmap)
                canvas = Canvas(tempBitmap)
                workingBitmap = tempBitmap
                canvas?.drawBitmap(
                    bitmap!!,
                    null /* src */,
                    RectF(
                        0f,
                        0f,
                        tempBitmap.width.toFloat(),
                        tempBitmap.height.toFloat()
                    ) /* dst */, null
                )
                // The view's x and y are its position in the parent, so adding half its size gives
                // its center.
                centerPointF.x =
                    (findViewById<AppCompatImageView>(R.id.ivImage).x + findViewById<AppCompatImageView>(
                        R.id.ivImage
                    ).width / 2)
                centerPointF.y =
                    (findViewById<AppCompatImageView>(R.id.ivImage).y + findViewById<AppCompatImageView>(
                        R.id.ivImage
                    ).height / 2)
                offsetPointF.x = centerPointF.x
                offsetPointF.y = centerPointF.y
                val params =
                    FrameLayout.LayoutParams(size, size)
                findViewById<AppCompatImageView>(R.id.ivEraser).layoutParams = params
                findViewById<AppCompatImageView>(R.id.ivEraser).invalidate()
                adjustPointer()
            }
        }, 500)

        // The frame listener goes on first; since touchMode is still 0, the toggle below swaps it
        // for the erase listener.
        findViewById<FrameLayout>(R.id.frameEdit).setOnTouchListener(frameTouch)
        findViewById<AppCompatImageView>(R.id.ivEraser).layoutParams.width = size
        findViewById<AppCompatImageView>(R.id.ivEraser).layoutParams.height = size

        toggleZoomErase()
    }

    private fun bindSeekBars() {

        findViewById<AppCompatSeekBar>(R.id.sbOffset).let {
            it.max = 100
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, p: Int, fromUser: Boolean) {
                    // For example, p = 25 gives an offset of 100 pixels.
                    offset = p * 4
                    findViewById<AppCompatTextView>(R.id.tvOffset).text = "Offset (${p}%)"
                    adjustPointer()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }

        findViewById<AppCompatSeekBar>(R.id.sbSize).let {
            it.max = 100
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, p: Int, fromUser: Boolean) {
                    // p = 0 gives 20, p = 50 gives 120 and p = 100 gives 220. Setting the paint
                    // width affects only new strokes, since earlier ones replay with their own
                    // saved paint.
                    size = 20 + p * 2
                    val params =
                        FrameLayout.LayoutParams(size, size)
                    findViewById<AppCompatImageView>(R.id.ivEraser).layoutParams = params
                    findViewById<AppCompatImageView>(R.id.ivEraser).invalidate()
                    adjustPointer()
                    paint.strokeWidth = size.toFloat()
                    findViewById<AppCompatTextView>(R.id.tvSize).text = "Size (${p}%)"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }
    }

    /**
     * Listener for the frame, attached only while touchMode is 0.
     */
    private var frameTouch: MultiTouchListener = MultiTouchListener { }

    private fun bindButtons() {
        findViewById<AppCompatButton>(R.id.btnToggle).setOnClickListener {
            toggleZoomErase()
        }

        // Moves the most recently undone stroke back onto the undo list, then repaints from
        // scratch.
        findViewById<AppCompatButton>(R.id.btnRedo).setOnClickListener {
            if (redoList.isEmpty()) {
                return@setOnClickListener
            }

            val path = redoList[redoList.size - 1]
            redoList.remove(path)
            undoList.add(path)

            drawErase()
        }

        findViewById<AppCompatButton>(R.id.btnUndo).setOnClickListener {
            if (undoList.isEmpty()) {
                return@setOnClickListener
            }

            // Cleared pixels cannot be restored in place, so undo drops the last stroke and
            // drawErase rebuilds the image from the source.
            val path = undoList[undoList.size - 1]
            undoList.remove(path)
            redoList.add(path)

            drawErase()
        }

        findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener {
            progressDialog.setTitle("Please wait a while...")
            progressDialog.show()
            Thread {
                // Runs off the UI thread because compressing a full bitmap can be slow. Before the
                // delayed setup has run, workingBitmap is null and the picked image goes as it is.
                val file = File.createTempFile("TEMP", "jpg", this@PhotoEraseActivity.cacheDir)
                val fos = FileOutputStream(file)
                (workingBitmap ?: bitmap)?.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.close()
                val uri = Uri.fromFile(file)
                // Hiding the dialog and starting the next activity must happen on the UI thread.
                runOnUiThread {
                    progressDialog.hide()
                    startPhotoEditing(uri)
                }
            }.start()
        }
    }

    /**
     * Hands the saved file's URI to PhotoEditActivity; the interstitial is shown even when uri is
     * null.
     */
    internal fun startPhotoEditing(uri: Uri?) {
        if (uri != null) {
            val intent = Intent(this, PhotoEditActivity::class.java)
            intent.data = uri
            startActivity(intent)
        }

        fbAdsManager.showInterstitialAd()
    }

    private fun startPhotoOverlay(uri: Uri?) {
        fbAdsManager.showInterstitialAd()
    }

    /**
     * Centers each view on its point by subtracting half its own size. With center (540, 600),
     * offset 100 and a 120-pixel eraser, the eraser's top-left lands at (480, 440) and the pointer
     * sits on (540, 600).
     */
    private fun adjustPointer() {
        offsetPointF.y = centerPointF.y - offset
        offsetPointF.x = centerPointF.x
        findViewById<AppCompatImageView>(R.id.ivEraser).animate()
            .x(offsetPointF.x - findViewById<AppCompatImageView>(R.id.ivEraser).width / 2)
            .y(
                offsetPointF.y - findViewById<AppCompatImageView>(R.id.ivEraser).height / 2
            ).setDuration(0).start()

        findViewById<AppCompatImageView>(R.id.ivPointer).animate()
            .x(centerPointF.x - findViewById<AppCompatImageView>(R.id.ivPointer).width / 2)
            .y(
                centerPointF.y - findViewById<AppCompatImageView>(R.id.ivPointer).height / 2
            ).setDuration(0).start()
    }

    /**
     * Only one of ivImage and the frame has a touch listener at a time, and the eraser and pointer
     * are shown only in erase mode.
     */
    private fun toggleZoomErase() {
        if (touchMode == 0) {
            touchMode = 1
            findViewById<AppCompatImageView>(R.id.ivImage).setOnTouchListener(photoTouch)
            findViewById<FrameLayout>(R.id.frameEdit).setOnTouchListener(null)
            findViewById<AppCompatImageView>(R.id.ivEraser).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivPointer).visibility = View.VISIBLE

            findViewById<AppCompatButton>(R.id.btnToggle).text = "ZOOM"
        } else {
            touchMode = 0
            findViewById<FrameLayout>(R.id.frameEdit).setOnTouchListener(frameTouch)
            findViewById<AppCompatImageView>(R.id.ivImage).setOnTouchListener(null)
            findViewById<AppCompatImageView>(R.id.ivEraser).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.ivPointer).visibility = View.INVISIBLE

            findViewById<AppCompatButton>(R.id.btnToggle).text = "ERASE"
        }
    }

    /**
     * The source is drawn with a null paint, so it refills transparent pixels; replaying every
     * stroke still in undoList then clears them again.
     */
    private fun drawErase() {

        if (bitmap != null && canvas != null) {
            // The destination rectangle uses the view's current size, matching the working bitmap
            // as long as the view has not been resized since setup.
            canvas?.drawBitmap(
                bitmap!!,
                null /* src */,
                RectF(
                    0f,
                    0f,
                    findViewById<AppCompatImageView>(R.id.ivImage).width.toFloat(),
                    findViewById<AppCompatImageView>(R.id.ivImage).height.toFloat()
                ) /* dst */, null
            )

        }

        for (p in undoList) {
            // A stroke missing from the weak map falls back to the current paint and so to the
            // current width.
            canvas?.drawPath(p, strokePaints[p] ?: paint)
        }
        findViewById<AppCompatImageView>(R.id.ivImage).invalidate()
    }

    override fun onDestroy() {
        super.onDestroy()

        backgroundHandler?.let {
            try {
                it.looper.quit()
                backgroundHandler = null
            } catch (e: Exception) {
            }
        }

        progressDialog.dismiss()
    }

    /**
     * Draws erase strokes on the working canvas and moves the eraser and pointer with the finger.
     */
    private var photoTouch: View.OnTouchListener =
        View.OnTouchListener { view: View?, motionEvent: MotionEvent? ->
            if (motionEvent == null || view == null) {
                return@OnTouchListener false
            }

            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    ivDown.set(motionEvent.x, motionEvent.y)
                    findViewById<AppCompatImageView>(R.id.ivEraser).visibility = View.VISIBLE

                    findViewById<AppCompatImageView>(R.id.ivEraser).animate()
                        .x(motionEvent.x).y(
                            motionEvent.y - offset
                        ).setDuration(100).start()

                    findViewById<AppCompatImageView>(R.id.ivPointer).animate()
                        .x(motionEvent.x).y(
                            motionEvent.y
                        ).setDuration(100).start()

                    // The eraser shows where the stroke lands, offset pixels above the finger,
                    // while the pointer stays under the finger.
                    currentPath = Path()
                    // The path joins the undo history at touch-down, so a tap with no movement
                    // still counts as one undo step. A new stroke ends what redo could bring back.
                    undoList.add(currentPath!!)
                    redoList.clear()
                    // A copy freezes this stroke's width, so later size changes do not alter it on
                    // undo or redo.
                    strokePaints[currentPath!!] = Paint(paint)
                    // The stroke starts offset pixels above the finger so clearing happens under
                    // the eraser circle.
                    currentPath?.moveTo(motionEvent.x, motionEvent.y - offset)
                }
                // Ends the stroke; the path stays in undoList, and moves without a new touch-down
                // draw nothing.
                MotionEvent.ACTION_UP -> currentPath = null
                MotionEvent.ACTION_MOVE -> {

                    val moveX = motionEvent.x
                    val moveY = motionEvent.y

                    // Keeps the eraser centered on the erasing point, offset pixels above the
                    // finger.
                    findViewById<AppCompatImageView>(R.id.ivEraser).animate()
                        .x(moveX - findViewById<AppCompatImageView>(R.id.ivEraser).width / 2)
                        .y(
                            moveY - findViewById<AppCompatImageView>(R.id.ivEraser).height / 2 - offset
                        ).setDuration(0).start()

                    findViewById<AppCompatImageView>(R.id.ivPointer).animate()
                        .x(moveX - findViewById<AppCompatImageView>(R.id.ivPointer).width / 2)
                        .y(
                            moveY - findViewById<AppCompatImageView>(R.id.ivPointer).height / 2
                        ).setDuration(0).start()

                    // Each move draws the whole path so far with the live paint, so segments drawn
                    // earlier are cleared again.
                    currentPath?.let {
                        it.lineTo(motionEvent.x, motionEvent.y - offset)
                        canvas?.drawPath(it, paint)
                    }
                }
            }

            // Invalidating shows the updated bitmap, and returning true keeps the move and up
            // events coming to this listener.
            findViewById<AppCompatImageView>(R.id.ivImage).invalidate()
            true
        }
}
