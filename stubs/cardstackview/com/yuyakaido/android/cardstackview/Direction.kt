// Stand-in for CardStackView's swipe directions (written for this app).
package com.yuyakaido.android.cardstackview

enum class Direction {
    Left, Right, Top, Bottom;

    companion object {
        /** Every direction. */
        @JvmField
        val FREEDOM = listOf(Left, Right, Top, Bottom)
    }
}
