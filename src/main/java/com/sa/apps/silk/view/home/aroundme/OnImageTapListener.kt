/*
 * Callback fired when a profile image page is tapped.
 */
package com.sa.apps.silk.view.home.aroundme

interface OnImageTapListener {
    fun onTap()
}
