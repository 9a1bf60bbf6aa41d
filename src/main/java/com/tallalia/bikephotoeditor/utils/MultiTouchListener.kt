/*
 * Turns raw touch events into direct manipulation of a view. One finger drags it. A second finger
 * starts a pinch that scales the view evenly and turns it, measured against the span and angle
 * captured when that finger landed.
 */
package com.tallalia.bikephotoeditor.utils

import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Calls onTouch when a touch starts, moves the view with one finger and scales and rotates it
 * with two.
 */
class MultiTouchListener(private val onTouch: () -> Unit) : View.OnTouchListener {
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Stays zero until a second finger lands, and the move branch skips scaling while it is zero,
     * so two fingers landing on one spot never divide by zero.
     */
    private var startSpan = 0f
    private var startAngle = 0f
    private var startScale = 1f
    private var startRotation = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The view itself moves, scales and turns, so the fingers are followed in its parent's
        // coordinates.
        val e = MotionEvent.obtain(event)
        e.transform(view.matrix)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onTouch()
                lastX = e.x
                lastY = e.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (e.pointerCount == 2) {
                startSpan = span(e)
                startAngle = angle(e)
                startScale = view.scaleY
                startRotation = view.rotation
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger that stays becomes the drag anchor, so one-finger dragging resumes
                // without a jump.
                val rest = if (e.actionIndex == 0) 1 else 0
                lastX = e.getX(rest)
                lastY = e.getY(rest)
            }
            MotionEvent.ACTION_MOVE -> if (e.pointerCount == 1) {
                view.translationX += e.x - lastX
                view.translationY += e.y - lastY
                lastX = e.x
                lastY = e.y
            } else if (startSpan > 0f) {
                // Example: a second finger 40 px right of the first that moves to 80 px below it
                // gives span 40 → 80, so scale ×2, and angle 0° → 90°, so rotation +90°.
                view.scaleX = startScale * span(e) / startSpan
                view.scaleY = view.scaleX
                view.rotation = startRotation + angle(e) - startAngle
            }
        }
        e.recycle()
        // Returning true claims the whole gesture, so the later move and pointer events keep
        // arriving.
        return true
    }

    private fun span(e: MotionEvent) = hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0))

    private fun angle(e: MotionEvent) =
        Math.toDegrees(atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)).toDouble()).toFloat()
}
