package com.sa.apps.silk.view

private const val OVERLAY_PERMISSION_CHECKED_KEY = "overlay_checked"
/**
 * Must differ from other request codes this activity handles.
 */
private const val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1764
private const val MI_OVERLAY_PERMISSION_CHECKED_KEY = "mi_overlay_checked"
