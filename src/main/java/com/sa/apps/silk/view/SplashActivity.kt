package com.sa.apps.silk.view

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.databinding.ViewDataBinding
import com.sa.apps.silk.model.local.preference.PreferenceHelper
import com.sa.apps.silk.view.auth.LoginHelperActivity
import com.sa.apps.silk.view.welcome.WelcomeActivity
import org.koin.android.ext.android.inject

private const val OVERLAY_PERMISSION_CHECKED_KEY = "overlay_checked"
/**
 * Must differ from other request codes this activity handles.
 */
private const val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1764
private const val MI_OVERLAY_PERMISSION_CHECKED_KEY = "mi_overlay_checked"

/**
 * The launcher: asks once for the overlay permission, then logs in silently with the stored
 * credentials (on to home) or opens the welcome screen.
 */
class SplashActivity : LoginHelperActivity() {

    private val preferences: PreferenceHelper by inject()

    override fun getLayout() = 0

    override fun initUI(binding: ViewDataBinding) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!askOverlayPermission()) proceed()
    }

    /**
     * Opens the overlay settings when the permission is missing and was never asked for (a key
     * of its own on MIUI); true when it did, the flow then goes on in onActivityResult.
     */
    private fun askOverlayPermission(): Boolean {
        val key = if (Build.MANUFACTURER.equals("Xiaomi", true)) MI_OVERLAY_PERMISSION_CHECKED_KEY
        else OVERLAY_PERMISSION_CHECKED_KEY
        if (preferences[key, false] || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) return false
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
        if (intent.resolveActivity(packageManager) == null) return false
        preferences[key] = true
        startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) proceed()
    }

    private fun proceed() {
        if (authViewModel.isTokenAvailable()) {
            authViewModel.executeSilentLoginRequest()
            authViewModel.loginResponse.observe(this, loginResponseObserver)
        } else {
            WelcomeActivity.open(this)
        }
    }
}
