// Stand-in for the colour picker library (com.flask.colorpicker), which is not served here: a small
// working replacement with the members that the app calls. One plain colour wheel: hue by angle,
// saturation by distance from the centre; the colour under the last touch is the selected one.
package com.flask.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot

class ColorPickerView(context: Context) : View(context) {
    enum class WHEEL_TYPE { FLOWER, CIRCLE }

    var selectedColor = Color.WHITE
        private set
    var onColorSelected: ((Int) -> Unit)? = null
    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val side = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(side, side)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val hues = intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED)
        val sweep = SweepGradient(w / 2f, h / 2f, hues, null)
        val fade = RadialGradient(w / 2f, h / 2f, radius(), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        wheelPaint.shader = ComposeShader(sweep, fade, PorterDuff.Mode.SRC_OVER)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, radius(), wheelPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        val hue = (Math.toDegrees(atan2(dy, dx).toDouble()).toFloat() + 360f) % 360f
        val saturation = (hypot(dx, dy) / radius()).coerceAtMost(1f)
        selectedColor = Color.HSVToColor(floatArrayOf(hue, saturation, 1f))
        onColorSelected?.invoke(selectedColor)
        return true
    }

    private fun radius() = minOf(width, height) / 2f
}
