// Stand-in for CardStackView's listener (written for this app).
package com.yuyakaido.android.cardstackview

import android.view.View

/** Events of a [CardStackLayoutManager]. */
interface CardStackListener {
    fun onCardDragging(direction: Direction?, ratio: Float)
    fun onCardSwiped(direction: Direction?)
    fun onCardRewound()
    fun onCardCanceled()
    fun onCardAppeared(view: View?, position: Int)
    fun onCardDisappeared(view: View?, position: Int)
}
