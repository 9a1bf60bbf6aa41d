// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which is not
// served here: a small working replacement with the members that the app calls. Its crop screen
// shows the image under the given title with a Crop button; the crop window is the whole image
// (no handles), written to a new file in the requested format and quality.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    internal const val EXTRA_FORMAT = "format"
    internal const val EXTRA_QUALITY = "quality"
    internal const val EXTRA_GUIDELINES = "guidelines"
    internal const val EXTRA_TITLE = "title"
    internal const val EXTRA_ERROR = "error"

    fun activity(uri: Uri) = ActivityBuilder(uri)

    fun getActivityResult(data: Intent?): ActivityResult? =
        data?.let { ActivityResult(it.data, it.getSerializableExtra(EXTRA_ERROR) as Exception?) }

    class ActivityResult(val uri: Uri?, val error: Exception?)

    class ActivityBuilder(uri: Uri) {
        private val intent = Intent().setData(uri)

        fun setOutputCompressFormat(format: Bitmap.CompressFormat) = apply { intent.putExtra(EXTRA_FORMAT, format) }
        fun setOutputCompressQuality(quality: Int) = apply { intent.putExtra(EXTRA_QUALITY, quality) }
        fun setGuidelines(guidelines: CropImageView.Guidelines) = apply { intent.putExtra(EXTRA_GUIDELINES, guidelines) }
        fun setActivityTitle(title: CharSequence) = apply { intent.putExtra(EXTRA_TITLE, title) }

        fun start(activity: Activity) {
            activity.startActivityForResult(intent.setClass(activity, CropImageActivity::class.java), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }
}

class CropImageView(context: Context) : ImageView(context) {
    enum class Guidelines { OFF, ON_TOUCH, ON }

    var guidelines = Guidelines.ON_TOUCH
    private val linePaint = Paint().apply { color = Color.WHITE; strokeWidth = 2f }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (guidelines != Guidelines.ON) return
        for (i in 1..2) {
            canvas.drawLine(width * i / 3f, 0f, width * i / 3f, height.toFloat(), linePaint)
            canvas.drawLine(0f, height * i / 3f, width.toFloat(), height * i / 3f, linePaint)
        }
    }
}

class CropImageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getCharSequenceExtra(CropImage.EXTRA_TITLE) ?: title
        val bitmap = try {
            contentResolver.openInputStream(intent.data!!)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        if (bitmap == null) {
            val error = IllegalArgumentException("Can't read image ${intent.data}")
            setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_ERROR, error))
            finish()
            return
        }
        val imageView = CropImageView(this).apply {
            setImageBitmap(bitmap)
            guidelines = intent.getSerializableExtra(CropImage.EXTRA_GUIDELINES) as CropImageView.Guidelines? ?: guidelines
        }
        val cropButton = Button(this).apply {
            text = "Crop"
            setOnClickListener { crop(bitmap) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(imageView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(cropButton)
        })
    }

    private fun crop(bitmap: Bitmap) {
        val format = intent.getSerializableExtra(CropImage.EXTRA_FORMAT) as Bitmap.CompressFormat? ?: Bitmap.CompressFormat.JPEG
        val file = File.createTempFile("cropped", "." + format.name.lowercase(), cacheDir)
        file.outputStream().use { bitmap.compress(format, intent.getIntExtra(CropImage.EXTRA_QUALITY, 90), it) }
        setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        finish()
    }
}
