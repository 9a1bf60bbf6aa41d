/*
 * Builds a text overlay from layout_text_sticker whose delete, top and flip buttons and divider
 * lines form a selection guide shown by showSelection. Each click changes the view and then
 * notifies the optional Operation. Touches on root go to a MultiTouchListener that reports this
 * sticker as selected. The sticker appears only once addToParent runs.
 */
package com.tallalia.bikephotoeditor.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.tallalia.bikephotoeditor.R
import com.tallalia.bikephotoeditor.models.MzText
import kotlinx.android.synthetic.main.layout_text_sticker.view.*

class TextSticker(context: Context, var parent: ViewGroup, private var operator: Sticker.Operation?) : Sticker {
    // Inflated without a parent, so the layout's own root params are dropped and addToParent
    // supplies wrap_content params.
    private val view = LayoutInflater.from(context).inflate(R.layout.layout_text_sticker, null)

    val textView: AppCompatTextView = view.tvText
    // root, the parent of tvText, is what gets added to parent, receives touches and is copied by
    // clone.
    private val root: View = textView.parent as View

    init {
        view.tvDelete.setOnClickListener {
            // Ignores the click while showSelection(false) has hidden the guide.
            if(it.visibility == View.INVISIBLE) return@setOnClickListener

            this.parent.removeView(view)
            this.operator?.onDelete()
        }

        view.tvTop.setOnClickListener {
            if(it.visibility == View.INVISIBLE) return@setOnClickListener

            view.bringToFront()
            this.operator?.onTop()
        }

        view.tvFlip.setOnClickListener {
            if(it.visibility == View.INVISIBLE) return@setOnClickListener

            // Mirrors only the text by toggling scaleX: 1 becomes -1, and any other value, such as
            // -1, becomes 1.
            view.tvText.scaleX = if (view.tvText.scaleX == 1f) -1f else 1f
            this.operator?.onFlip()
        }

        enableMove(true)
    }

    private fun enableMove(enable: Boolean) {
        // With false the listener is removed and root stops reacting to touches; this class only
        // ever passes true.
        root.setOnTouchListener(if (enable) MultiTouchListener {
            operator?.onSelect(this@TextSticker)
        } else null)
    }

    override fun addToParent() {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        parent.addView(root, params)
    }

    override fun showSelection(show: Boolean) {
        if(show) {
            guide(View.VISIBLE)
        }else {
            guide(View.INVISIBLE)
        }
    }

    // The copy shares the same MzText tag and layoutParams object. It sits 10 px right and down
    // from the original and is not added to parent here.
    fun clone(operator: Sticker.Operation?): TextSticker {
        val clone = TextSticker(parent.context, parent, operator)
        // Gives the copy's textView the same MzText and applies it; without such a tag, the copy
        // keeps the layout's defaults.
        if(textView.tag != null && textView.tag is MzText){
            clone.textView.tag = textView.tag
            (textView.tag as MzText).apply(clone.textView)
        }

        clone.root.apply {
            scaleX = root.scaleX
            scaleY = root.scaleY
            layoutParams = root.layoutParams

            x = root.x + 10
            y = root.y + 10

            rotation = root.rotation
            rotationX = root.rotationX
            rotationY = root.rotationY
        }
        return clone
    }

    // Takes a View visibility constant and applies it to all three buttons and four dividers
    // together.
    fun guide(visibility: Int) {
        view.tvFlip.visibility = visibility
        view.tvTop.visibility = visibility
        view.tvDelete.visibility = visibility
        view.dividerBottom.visibility = visibility
        view.dividerTop.visibility = visibility
        view.dividerStart.visibility = visibility
        view.dividerEnd.visibility = visibility
    }

    fun resize(){

    }
}
