/*
 * Builds an image sticker from an inflated selection layout and attaches its movable root to a
 * parent ViewGroup. Flip, bring-to-front and delete buttons act on the sticker. The delete and
 * bring-to-front buttons also notify the optional Sticker.Operation, which is told about selection
 * through the touch listener. showSelection shows or hides the buttons and divider guides, and
 * every button handler ignores clicks while its button is hidden. clone builds a second sticker
 * with the same drawable and transforms, offset by 10 pixels on each axis.
 */
package com.tallalia.bikephotoeditor.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.tallalia.bikephotoeditor.R

/**
 * Wraps layout_selection; root, the parent of ivImage, is what gets added to parent and dragged.
 */
class ImageSticker(context: Context, var parent: ViewGroup, var operator: Sticker.Operation?): Sticker {

    /**
     * Inflated without a parent, so layout params for the attached root come from addToParent
     * rather than the layout file.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.layout_selection, null)
    val imageView: AppCompatImageView

    private val root: View

    init {
        imageView = view.findViewById(R.id.ivImage)
        // The image's direct parent carries the sticker's position, scale and rotation, so touches
        // and cloning act on it.
        root = imageView.parent as View

        view.findViewById<AppCompatTextView>(R.id.tvDelete).setOnClickListener {
            // Clicks are ignored while the selection guides are hidden.
            if(it.visibility == View.INVISIBLE) return@setOnClickListener
            parent.removeView(view)
            operator?.onDelete()
        }

        view.findViewById<AppCompatTextView>(R.id.tvTop).setOnClickListener {
            if(it.visibility == View.INVISIBLE) return@setOnClickListener
            view.bringToFront()
            operator?.onTop()
        }

        view.findViewById<AppCompatTextView>(R.id.tvFlip).setOnClickListener {
            if(it.visibility == View.INVISIBLE) return@setOnClickListener
            // Mirrors horizontally: 1 becomes -1, and any other value, such as -1, resets to 1.
            imageView.scaleX = if(imageView.scaleX == 1f) -1f else 1f
        }

        // Dragging is enabled from construction.
        enableMove(true)
    }

    override fun addToParent() {
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // ViewGroup.addView throws if root already has a parent, so this must run once per
        // sticker.
        parent.addView(
            root,
            params
        )
    }

    fun resize() {

    }

    private fun enableMove(enable: Boolean){
        root.setOnTouchListener(
            if(enable)
                MultiTouchListener{
                    // The listener's callback reports this sticker to the operator, if any, as
                    // selected.
                    operator?.onSelect(this)
                }
            else
            null
        )
    }

    override fun showSelection(show: Boolean){
        if(show){
            guide(View.VISIBLE)
        }else{
            guide(View.INVISIBLE)
        }
    }

    private fun guide(visibility: Int)
    {
        // The views are looked up again on each call rather than cached.
        view.findViewById<AppCompatTextView>(R.id.tvFlip).visibility = visibility
        view.findViewById<AppCompatTextView>(R.id.tvTop).visibility = visibility
        view.findViewById<AppCompatTextView>(R.id.tvDelete).visibility= visibility
        view.findViewById<View>(R.id.dividerBottom).visibility= visibility
        view.findViewById<View>(R.id.dividerTop).visibility= visibility
        view.findViewById<View>(R.id.dividerStart).visibility= visibility
        view.findViewById<View>(R.id.dividerEnd).visibility= visibility
    }

    // Copies this sticker's image and transform into a new sticker, shifted slightly
    fun clone(operator: Sticker.Operation?)
            = ImageSticker(parent.context, parent, operator).apply {
        // The new sticker is not attached; the caller must call addToParent on it.
        imageView.apply {
            setImageDrawable(this@ImageSticker.imageView.drawable)
            scaleX = this@ImageSticker.imageView.scaleX
            scaleY = this@ImageSticker.imageView.scaleY
            // Copies the source image's laid-out pixel size into the new image's layout params.
            layoutParams.width = this@ImageSticker.imageView.width
            layoutParams.height = this@ImageSticker.imageView.height
            rotation = this@ImageSticker.imageView.rotation
            rotationX = this@ImageSticker.imageView.rotationX
            rotationY = this@ImageSticker.imageView.rotationY
        }

        root.apply {
            scaleX = this@ImageSticker.root.scaleX
            scaleY = this@ImageSticker.root.scaleY
            layoutParams = this@ImageSticker.root.layoutParams
            // Shifts the copy 10 pixels right and down, e.g. a source at (100, 50) gives a clone
            // at (110, 60).
            x = this@ImageSticker.root.x + 10f
            y = this@ImageSticker.root.y + 10f
            rotation = this@ImageSticker.root.rotation
            rotationX = this@ImageSticker.root.rotationX
            rotationY = this@ImageSticker.root.rotationY
        }
    }
}
