// Stand-in for CardStackView's layout manager (written for this app): cards stacked on each other, swiped off the top.
package com.yuyakaido.android.cardstackview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Lays out the cards from [topPosition] on, at most the visible count, the top one last so it is
 * drawn over the others; each card behind is scaled down by the scale interval per level. A card
 * dragged past the swipe threshold, or sent by [CardStackView.swipe], leaves the stack:
 * [topPosition] moves on by one and the listener hears onCardSwiped.
 */
class CardStackLayoutManager(context: Context, private val listener: CardStackListener) :
    RecyclerView.LayoutManager() {

    private var visibleCount = 3
    private var scaleInterval = 0.95f
    private var swipeThreshold = 0.3f
    private var maxDegree = 20f
    private var directions = Direction.FREEDOM
    private var canScrollHorizontal = true
    private var canScrollVertical = true
    private var swipeAnimationSetting = SwipeAnimationSetting.Builder().build()

    /** Adapter position of the top card; the cards before it have been swiped. */
    var topPosition = 0
        private set
    private var appearedPosition = -1
    private var dx = 0f
    private var dy = 0f
    private var animator: ValueAnimator? = null

    /** StackFrom.None is the only kind here, so the translation interval has nothing to move. */
    fun setStackFrom(stackFrom: StackFrom) {}
    fun setTranslationInterval(interval: Float) {}
    fun setVisibleCount(count: Int) { visibleCount = count }
    fun setScaleInterval(interval: Float) { scaleInterval = interval }
    fun setSwipeThreshold(threshold: Float) { swipeThreshold = threshold }
    fun setMaxDegree(degree: Float) { maxDegree = degree }
    fun setDirections(directions: List<Direction>) { this.directions = directions }
    fun setCanScrollHorizontal(can: Boolean) { canScrollHorizontal = can }
    fun setCanScrollVertical(can: Boolean) { canScrollVertical = can }
    /** AutomaticAndManual, the only method here, allows both swipe() and dragging. */
    fun setSwipeableMethod(method: SwipeableMethod) {}
    /** The cards have no overlay views to fade, so the interpolator is not used. */
    fun setOverlayInterpolator(interpolator: Interpolator) {}
    fun setSwipeAnimationSetting(setting: SwipeAnimationSetting) { swipeAnimationSetting = setting }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
    )

    /** Called by [CardStackView] at once on notifyDataSetChanged: a cleared list starts over at 0. */
    internal fun onDataSetChanged() {
        topPosition = min(topPosition, itemCount)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        topPosition = min(topPosition, state.itemCount)
        for (position in min(topPosition + visibleCount, state.itemCount) - 1 downTo topPosition) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(
                view, paddingLeft, paddingTop,
                paddingLeft + getDecoratedMeasuredWidth(view), paddingTop + getDecoratedMeasuredHeight(view)
            )
        }
        applyTransforms()
        if (topPosition >= state.itemCount) {
            appearedPosition = -1
        } else if (appearedPosition != topPosition) {
            appearedPosition = topPosition
            listener.onCardAppeared(findViewByPosition(topPosition), topPosition)
        }
    }

    internal fun canDrag() = animator == null && topPosition < itemCount

    /** Moves the top card by the drag offset from the touch-down point. */
    internal fun drag(x: Float, y: Float) {
        if (!canDrag()) return
        dx = if (canScrollHorizontal) x else 0f
        dy = if (canScrollVertical) y else 0f
        applyTransforms()
        listener.onCardDragging(dragDirection(), dragRatio())
    }

    /** Ends a drag: past the threshold the card goes off that way, otherwise it snaps back. */
    internal fun release() {
        if (animator != null || (dx == 0f && dy == 0f)) return
        val direction = dragDirection()
        if (dragRatio() >= swipeThreshold && direction in directions) {
            swipeOut(direction, swipeAnimationSetting.duration, swipeAnimationSetting.interpolator)
        } else {
            dx = 0f
            dy = 0f
            applyTransforms()
            listener.onCardCanceled()
        }
    }

    internal fun swipe() {
        val setting = swipeAnimationSetting
        if (canDrag() && setting.direction in directions) {
            swipeOut(setting.direction, setting.duration, setting.interpolator)
        }
    }

    private fun swipeOut(direction: Direction, duration: Int, interpolator: Interpolator) {
        val fromX = dx
        val fromY = dy
        val toX = when (direction) {
            Direction.Left -> -1.5f * width
            Direction.Right -> 1.5f * width
            else -> dx
        }
        val toY = when (direction) {
            Direction.Top -> -1.5f * height
            Direction.Bottom -> 1.5f * height
            else -> dy
        }
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration.toLong()
            this.interpolator = interpolator
            addUpdateListener {
                val f = it.animatedValue as Float
                dx = fromX + (toX - fromX) * f
                dy = fromY + (toY - fromY) * f
                applyTransforms()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                    listener.onCardDisappeared(findViewByPosition(topPosition), topPosition)
                    topPosition++
                    dx = 0f
                    dy = 0f
                    requestLayout()
                    listener.onCardSwiped(direction)
                }
            })
            start()
        }
    }

    /** Share of the view's width or height the top card has been moved, 0 to 1. */
    private fun dragRatio(): Float {
        if (width == 0 || height == 0) return 0f
        return max(abs(dx) / width, abs(dy) / height).coerceAtMost(1f)
    }

    private fun dragDirection(): Direction =
        if (abs(dx) * height >= abs(dy) * width) {
            if (dx < 0) Direction.Left else Direction.Right
        } else {
            if (dy < 0) Direction.Top else Direction.Bottom
        }

    /** Top card: offset and tilt; the others: scaled by level, growing as the top card leaves. */
    private fun applyTransforms() {
        val ratio = dragRatio()
        for (i in 0 until childCount) {
            val view = getChildAt(i) ?: continue
            val level = getPosition(view) - topPosition
            val scale = if (level == 0) 1f else 1 - (level - ratio) * (1 - scaleInterval)
            view.scaleX = scale
            view.scaleY = scale
            view.translationX = if (level == 0) dx else 0f
            view.translationY = if (level == 0) dy else 0f
            view.rotation = if (level == 0 && width > 0) (maxDegree * dx / width).coerceIn(-maxDegree, maxDegree) else 0f
        }
    }
}
