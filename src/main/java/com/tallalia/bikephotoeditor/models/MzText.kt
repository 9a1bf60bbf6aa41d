/*
 * Carries text content, size, color and font resource, applies them to a TextView, and round-trips
 * them through Intent extras under the keys text, size, color and style.
 */
package com.tallalia.bikephotoeditor.models

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

class MzText(
    var textString: String,
    var size: Float = 12f,
    var color: Int = Color.BLACK,
    var styleRes: Int = 0
) {
    fun apply(textView: TextView){
        textView.text = this.textString
        // TextView.setTextSize(float) reads the value in scaled pixels (sp).
        textView.textSize = this.size
        textView.setTextColor(this.color)
        // A styleRes of 0 means no font resource, so the view keeps its current typeface.
        if(styleRes != 0){
            try {
                // Loading a missing or invalid font resource can throw; the catch keeps the text,
                // size and color already applied.
                val typeFace = ResourcesCompat.getFont(textView.context, styleRes)
                textView.typeface = typeFace
            }catch (e: Exception){
                Log.d("MzText", "Can't set font")
            }
        }
    }

    fun toIntent(intent: Intent?)
            = (intent ?: Intent()).apply {
        putExtra("text", textString)
        putExtra("size", size)
        putExtra("color", color)
        putExtra("style", styleRes)
    }

    companion object {
        /**
         * A null intent or a missing text gives empty text; other missing extras fall back to the
         * constructor defaults.
         */
        fun fromIntent(intent: Intent?): MzText
                = if(intent == null) MzText("") else run {
            val text:String = intent.getStringExtra("text") ?: ""
            val size: Float = intent.getFloatExtra("size", 12f)
            val color: Int = intent.getIntExtra("color", Color.BLACK)
            val style: Int = intent.getIntExtra("style", 0)
            MzText(text, size, color, style)
        }
    }
}
