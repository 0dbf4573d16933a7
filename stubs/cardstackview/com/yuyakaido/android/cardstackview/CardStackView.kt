// Stand-in for CardStackView (written for this app): a RecyclerView that drags and swipes the top card.
package com.yuyakaido.android.cardstackview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.hypot

/** Shows a [CardStackLayoutManager]; a drag past the touch slop moves the top card. */
class CardStackView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private val manager get() = layoutManager as? CardStackLayoutManager
    private val dataObserver = object : AdapterDataObserver() {
        override fun onChanged() {
            manager?.onDataSetChanged()
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(dataObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(dataObserver)
    }

    /** Swipes the top card as the manager's swipe animation setting says. */
    fun swipe() {
        manager?.swipe()
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = e.x
            downY = e.y
        }
        return e.actionMasked == MotionEvent.ACTION_MOVE && manager?.canDrag() == true &&
            hypot(e.x - downX, e.y - downY) > touchSlop
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val manager = manager ?: return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
            }
            MotionEvent.ACTION_MOVE -> manager.drag(e.x - downX, e.y - downY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> manager.release()
        }
        return manager.canDrag()
    }
}
