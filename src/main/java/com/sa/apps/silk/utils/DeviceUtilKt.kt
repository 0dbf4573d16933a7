package com.sa.apps.silk.utils

import android.content.res.Resources

/**
 * Convert int to dp
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Convert int to px
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
