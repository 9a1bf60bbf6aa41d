/*
 * Composes a photo in the framePhoto layout: a background ImageView with image and text stickers
 * layered over it, edited through a horizontal tool strip. Tool taps branch on the tool id. Some
 * act on views at once; others start activities whose results return through onActivityResult and
 * become stickers or a new background. Two fields are shared state: currentSticker and
 * lastSaveUri. stickerOperator.onSelect moves the selection highlight, and most edits clear
 * lastSaveUri. savePhoto and tempSave hide the highlight and then draw framePhoto into a bitmap,
 * so the selection mark is left out of the written image.
 */
package com.tallalia.bikephotoeditor.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.adapters.StickerAdapter
import com.tallalia.bikephotoeditor.adapters.ToolsAdapter
import com.tallalia.bikephotoeditor.ads.FbAdsManager
import com.tallalia.bikephotoeditor.models.MzText
import com.tallalia.bikephotoeditor.models.MzTool
import com.tallalia.bikephotoeditor.utils.ImageSticker
import com.tallalia.bikephotoeditor.utils.MultiTouchListener
import com.tallalia.bikephotoeditor.utils.Sticker
import com.tallalia.bikephotoeditor.utils.TextSticker
import com.tallalia.bikephotoeditor.utils.Utilities
import com.tallalia.bikephotoeditor.utils.toast
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileOutputStream

class PhotoEditActivity : AppCompatActivity() {
    companion object {
        /**
         * Request codes tell the text editor and background chooser results apart in
         * onActivityResult; any other code goes to Utilities.onActivityResult.
         */
        const val RC_TEXT_ACTIVITY = 121
        const val RC_BG_CHOOSE = 131

        /**
         * These ids match the MzTool entries in toolList and the when branches in setupUI; NONE
         * has no entry in the list and no branch.
         */
        object Tool {
            const val NONE = -1
            const val TEXT = 0
            const val STICKER = 1
            const val BG_CLEAR = 2
            const val BG_COLOR = 3
            const val BG_CHOOSE = 4
            const val BG_CUSTOM = 5
            const val DUPLICATE = 6
            const val SHARE = 7
            const val SAVE = 8
        }
    }

    /**
     * Uri of the file written by the latest savePhoto; null means the picture may differ from any
     * saved file.
     */
    private var lastSaveUri: Uri? = null
    private lateinit var toolsAdapter: ToolsAdapter
    private lateinit var stickerAdapter: StickerAdapter
    /**
     * Pixel height of dividerMaxHeight. It is read only after the delay, stays 0 until then, and
     * onActivityResult skips resizing while it is 0.
     */
    private var maxHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_edit)
        // Delayed so the layout has been measured before reading the divider height
        findViewById<FrameLayout>(R.id.framePhoto).postDelayed( {
            // When the launching intent carries data, it becomes the first image sticker; this
            // runs after setupUI has already filled the tool strip.
            val uri = intent.data
            uri?.let { addNewSticker { it.setImageURI(uri) } }
            val dividerMaxHeight = findViewById<View>(R.id.dividerMaxHeight)
            maxHeight = dividerMaxHeight.measuredHeight
        }, 500)
        setupUI()
        fbAdsManager.loadBannerAd(findViewById(R.id.adLayout))
        fbAdsManager.loadInterstitialAd()
    }

    /**
     * The order here is the order of the tool strip; the click handler branches on id, not
     * position.
     */
    private val toolList by lazy {
        arrayListOf(
                MzTool(Tool.TEXT, "Text", R.drawable.ic_text_format_black_24dp),
                MzTool(Tool.STICKER, "Sticker", R.drawable.ic_insert_emoticon_black_24dp),
                MzTool(Tool.BG_CLEAR, "Clear BG", R.drawable.ic_blur_off_black_24dp),
                MzTool(Tool.BG_COLOR, "Color BG", R.drawable.ic_gradient_black_24dp),
                MzTool(Tool.BG_CHOOSE, "Choose BG", R.drawable.ic_photo_library_black_24dp),
                MzTool(Tool.BG_CUSTOM, "Your BG", R.drawable.ic_add_to_photos_black_24dp),
                MzTool(Tool.DUPLICATE, "Duplicate", R.drawable.ic_content_copy_black_24dp),
                MzTool(Tool.SHARE, "Share", R.drawable.ic_share_black_24dp),
                MzTool(Tool.SAVE, "Save", R.drawable.ic_file_download_black_24dp)
        )
    }

    private fun setupUI() {
        val rvTools = findViewById<RecyclerView>(R.id.rvTools)
        rvTools.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The callback receives the tapped MzTool and branches on its id.
        toolsAdapter = ToolsAdapter(toolList) { tool ->
            // Any tool but Share may change the picture, so a saved file no longer stands for it.
            if (tool.id != Tool.SHARE) lastSaveUri = null
            when (tool.id) {
                Tool.TEXT -> TextEditActivity.start(this, RC_TEXT_ACTIVITY)
                Tool.STICKER -> {
                    // Swaps the strip's adapter to stickers; the sticker adapter's "back" item
                    // swaps toolsAdapter back in.
                    findViewById<RecyclerView>(R.id.rvTools).adapter = stickerAdapter
                }
                Tool.BG_CLEAR -> {
                    // Resource 0 clears the drawable. Scale and rotation are reset so a later
                    // background starts untransformed, but x and y are left as they are, unlike
                    // resetView.
                    findViewById<ImageView>(R.id.ivBackground).setImageResource(0)
                    findViewById<ImageView>(R.id.ivBackground).scaleY = 1f
                    findViewById<ImageView>(R.id.ivBackground).scaleX = 1f
                    findViewById<ImageView>(R.id.ivBackground).rotation = 0f
                }
                Tool.BG_COLOR -> {
                    ColorPickerDialogBuilder
                            .with(this)
                            .setTitle("Choose background color")
                            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                            .setOnColorSelectedListener { _ -> }
                            .setPositiveButton("Select") { _, selectedColor, _ ->
                                findViewById<FrameLayout>(R.id.framePhoto).setBackgroundColor(selectedColor)
                            }
                            .setNegativeButton("Cancel") { _, _ -> }
                            .build()
                            .show()
                }
                Tool.BG_CHOOSE -> {
                    startActivityForResult(Intent(applicationContext, BackgroundSelectionActivity::class.java), RC_BG_CHOOSE)
                }
                Tool.BG_CUSTOM -> {
                    // The picked image arrives in the final else branch of onActivityResult,
                    // through Utilities.onActivityResult.
                    Utilities.selectImageFromGallery(this)
                }
                Tool.DUPLICATE -> {
                    if (currentSticker == null) {
                        toast("Nothing to duplicate")
                        return@ToolsAdapter
                    }
                    // Cloning goes by concrete type; any other Sticker subtype ends the callback
                    // without adding anything.
                    val sticker = when (currentSticker) {
                        is ImageSticker -> {
                            (currentSticker as ImageSticker).clone(stickerOperator)
                        }
                        is TextSticker -> {
                            (currentSticker as TextSticker).clone(stickerOperator)
                        }
                        else -> return@ToolsAdapter
                    }
                    // Selecting the clone before adding it moves the highlight from the source to
                    // the copy and clears lastSaveUri.
                    stickerOperator.onSelect(sticker)
                    sticker.addToParent()
                }
                // Shares the last saved file if nothing has changed since; otherwise renders the
                // frame into a fresh file in cacheDir.
                Tool.SHARE -> Utilities.sharePhoto(this, lastSaveUri ?: tempSave())
                Tool.SAVE -> {
                    savePhoto()
                    fbAdsManager.showInterstitialAd()
                }
            }
        }
        // Items are strings: "back" returns to the tool list, and any other value is loaded by
        // Picasso into a new image sticker.
        stickerAdapter = StickerAdapter(StickerAdapter.getStickerList(this)) {
            if (it == "back") {
                findViewById<RecyclerView>(R.id.rvTools).adapter = toolsAdapter
            } else {
                addNewSticker { view -> Picasso.get().load(it).into(view) }
            }
        }
        rvTools.adapter = toolsAdapter

        // Touching the background may move it, so a saved file no longer stands for the picture.
        // It also deselects the current sticker, so none stays highlighted.
        findViewById<ImageView>(R.id.ivBackground).setOnTouchListener(MultiTouchListener {
            lastSaveUri = null
            currentSticker?.showSelection(false)
            currentSticker = null
        })

        // Picks one file name at random from assets/bgs as the starting background; a null listing
        // skips it.
        assets.list("bgs")?.random()?.let {
            Picasso.get().load("file:///android_asset/bgs/$it").into(findViewById<ImageView>(R.id.ivBackground))
        }
    }

    /**
     * Draws framePhoto at its current on-screen size into an ARGB_8888 bitmap. It writes that
     * bitmap as a JPEG at quality 100 into Pictures/DbLab, under a name from
     * Utilities.createFilePath, then registers the file with the gallery.
     */
    internal fun savePhoto() {
        // Hiding the highlight keeps the selection frame out of the image; currentSticker stays
        // set, but its highlight is not shown again here.
        currentSticker?.showSelection(false)
        val layout = findViewById<FrameLayout>(R.id.framePhoto)
        val bitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        layout.draw(canvas)

        // The folder is created only when it is missing.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DbLab")
        if (!folder.exists())
            folder.mkdirs()
        val imagePath = File(folder, Utilities.createFilePath("ANI_", "jpg"))
        val fileOutputStream = FileOutputStream(imagePath)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        fileOutputStream.close()
        toast("File saved successfully")
        Utilities.addToGallery(this, imagePath.absolutePath)
        // Remembered so Share can reuse this file instead of rendering again, until the next change.
        lastSaveUri = Uri.fromFile(imagePath)
    }

    /**
     * Renders the same way as savePhoto, but into a uniquely named temp file in cacheDir. It
     * leaves lastSaveUri unset, so each Share that has no prior save renders again.
     */
    internal fun tempSave(): Uri {
        currentSticker?.showSelection(false)
        val layout = findViewById<FrameLayout>(R.id.framePhoto)
        val bitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        layout.draw(canvas)

        val imagePath = File.createTempFile("tmp", ".jpg", cacheDir)
        val fileOutputStream = FileOutputStream(imagePath)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        fileOutputStream.close()
        toast("File saved successfully")
        Utilities.addToGallery(this, imagePath.absolutePath)
        return Uri.fromFile(imagePath)
    }

    /**
     * Callbacks from stickers: onTop and onFlip do nothing here, onDelete drops the selection, and
     * onSelect moves the highlight.
     */
    private var stickerOperator: Sticker.Operation = object : Sticker.Operation {
        override fun onTop() {

        }

        override fun onFlip() {

        }

        override fun onDelete() {
            // Clearing the reference stops Duplicate and background touches from acting on the
            // removed sticker.
            currentSticker = null
        }

        override fun onSelect(sticker: Sticker) {
            // Every sticker change starts with a selection, so a saved file no longer stands for
            // the picture.
            lastSaveUri = null
            // The previous highlight is turned off before the new sticker is recorded and
            // highlighted, so the earlier one does not stay marked.
            currentSticker?.showSelection(false)
            currentSticker = sticker
            currentSticker?.showSelection(true)
        }

    }
    /**
     * Lazy, so it is created on first use, in onCreate.
     */
    internal val fbAdsManager: FbAdsManager by lazy { FbAdsManager(this) }

    /**
     * The caller fills the sticker's image view, before it is selected and attached to framePhoto.
     */
    private fun addNewSticker(imageView: (AppCompatImageView) -> Unit) {
        val sticker = ImageSticker(this, findViewById(R.id.framePhoto), stickerOperator)
        imageView(sticker.imageView)
        stickerOperator.onSelect(sticker)
        sticker.addToParent()
    }

    private fun addNewTextSticker(mzText: MzText) {
        val sticker = TextSticker(this, findViewById(R.id.framePhoto), stickerOperator)
        // The MzText is kept as the view's tag and applied to the view's appearance.
        sticker.textView.tag = mzText
        mzText.apply(sticker.textView)
        stickerOperator.onSelect(sticker)
        sticker.addToParent()
        fbAdsManager.showInterstitialAd()
    }

    private var currentSticker: Sticker? = null

    /**
     * Clears every transform, position included, so a newly loaded background starts at the
     * frame's origin, unscaled and unrotated.
     */
    private fun resetView(view: View) {
        view.scaleY = 1f
        view.scaleX = 1f
        view.rotation = 0f
        view.rotationX = 0f
        view.rotationY = 0f
        view.x = 0f
        view.y = 0f
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_TEXT_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // A finished text edit returns its settings in the intent, which MzText.fromIntent
            // turns into a new text sticker.
            addNewTextSticker(MzText.fromIntent(data))
        } else if (requestCode == RC_BG_CHOOSE && resultCode == Activity.RESULT_OK) {
            // The chooser returns the image location in the "path" extra; when that extra is
            // missing, nothing changes.
            data?.getStringExtra("path")?.let {
                Picasso.get().load(it).into(findViewById<ImageView>(R.id.ivBackground))
                resetView(findViewById(R.id.ivBackground))
                fbAdsManager.showInterstitialAd()
            }
        } else {
            // Other request codes, the gallery pick among them, go through Utilities, which yields
            // a Uri or null; null leaves the background unchanged.
            val uri = Utilities.onActivityResult(this, requestCode, resultCode, data)

            val imageView = findViewById<ImageView>(R.id.ivBackground)
            uri?.let {
                // A width of 0 lets Picasso keep the aspect ratio while scaling to maxHeight; before
                // maxHeight has been read, the image keeps its own size.
                Picasso.get().load(it).apply { if (maxHeight > 0) resize(0, maxHeight) }.into(imageView)
                resetView(findViewById(R.id.ivBackground))
                fbAdsManager.showInterstitialAd()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are passed on to Utilities, together with this activity.
        Utilities.onPermissionResult(this, requestCode, permissions, grantResults)
    }
}
