// Stand-in for CardStackView's option types (written for this app).
package com.yuyakaido.android.cardstackview

import android.view.animation.AccelerateInterpolator
import android.view.animation.Interpolator

/** Swipe animation length in milliseconds. */
enum class Duration(val duration: Int) {
    Normal(200)
}

/** Where the cards behind the top one show; with None they sit straight under it. */
enum class StackFrom {
    None
}

/** AutomaticAndManual: cards go by swipe() and by dragging. */
enum class SwipeableMethod {
    AutomaticAndManual
}

/** How swipe() moves the top card off. */
class SwipeAnimationSetting private constructor(
    val direction: Direction,
    val duration: Int,
    val interpolator: Interpolator
) {
    class Builder {
        private var direction = Direction.Right
        private var duration = Duration.Normal.duration
        private var interpolator: Interpolator = AccelerateInterpolator()

        fun setDirection(direction: Direction) = apply { this.direction = direction }
        fun setDuration(duration: Int) = apply { this.duration = duration }
        fun setInterpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }
        fun build() = SwipeAnimationSetting(direction, duration, interpolator)
    }
}
