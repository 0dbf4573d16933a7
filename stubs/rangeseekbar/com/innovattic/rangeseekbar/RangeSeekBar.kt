// Stand-in for the range seek bar library (written for this app): two thumbs on 0..max.
package com.innovattic.rangeseekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A line with two thumbs on 0..[max], kept at least [minRange] apart. A touch moves the nearer
 * thumb and reports the values to the listener; values assigned in code are not reported.
 */
class RangeSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface SeekBarChangeListener {
        fun onStartedSeeking()
        fun onStoppedSeeking()
        fun onValueChanged(minThumbValue: Int, maxThumbValue: Int)
    }

    private val density = resources.displayMetrics.density
    private val radius = 10 * density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 3 * density }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; strokeWidth = 3 * density }
    private var listener: SeekBarChangeListener? = null
    private var draggingMin = false

    var max = 100
        set(value) {
            field = value
            maxThumbValue = maxThumbValue
        }

    var minRange = 0
        set(value) {
            field = value
            maxThumbValue = maxThumbValue
        }

    /** Pushes the upper thumb up where needed to keep the range. */
    var minThumbValue = 0
        set(value) {
            field = value.coerceIn(0, (max - minRange).coerceAtLeast(0))
            if (maxThumbValue < field + minRange) maxThumbValue = field + minRange
            invalidate()
        }

    /** Pushes the lower thumb down where needed to keep the range. */
    var maxThumbValue = 100
        set(value) {
            field = value.coerceIn(minRange.coerceAtMost(max), max)
            if (minThumbValue > field - minRange) minThumbValue = field - minRange
            invalidate()
        }

    fun setSeekBarChangeListener(listener: SeekBarChangeListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((2 * radius).roundToInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    private fun xOf(value: Int) =
        paddingLeft + radius + (width - paddingLeft - paddingRight - 2 * radius) * value / max.coerceAtLeast(1)

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        canvas.drawLine(xOf(0), y, xOf(max), y, linePaint)
        canvas.drawLine(xOf(minThumbValue), y, xOf(maxThumbValue), y, rangePaint)
        canvas.drawCircle(xOf(minThumbValue), y, radius, rangePaint)
        canvas.drawCircle(xOf(maxThumbValue), y, radius, rangePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                draggingMin = abs(event.x - xOf(minThumbValue)) < abs(event.x - xOf(maxThumbValue)) ||
                    (minThumbValue == maxThumbValue && event.x < xOf(minThumbValue))
                listener?.onStartedSeeking()
                moveThumb(event.x)
            }
            MotionEvent.ACTION_MOVE -> moveThumb(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                listener?.onStoppedSeeking()
            }
        }
        return true
    }

    /** Moves the dragged thumb to [x], stopping minRange short of the other one. */
    private fun moveThumb(x: Float) {
        val track = width - paddingLeft - paddingRight - 2 * radius
        if (track <= 0) return
        val value = ((x - paddingLeft - radius) / track * max).roundToInt()
        val oldMin = minThumbValue
        val oldMax = maxThumbValue
        if (draggingMin) {
            minThumbValue = value.coerceIn(0, maxThumbValue - minRange)
        } else {
            maxThumbValue = value.coerceIn(minThumbValue + minRange, max)
        }
        if (oldMin != minThumbValue || oldMax != maxThumbValue) {
            listener?.onValueChanged(minThumbValue, maxThumbValue)
        }
    }
}
