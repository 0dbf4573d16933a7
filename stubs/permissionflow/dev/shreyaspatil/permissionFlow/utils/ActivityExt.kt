// Stand-in for the Permission Flow library's request launcher (written for this app).
package dev.shreyaspatil.permissionFlow.utils

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import dev.shreyaspatil.permissionFlow.PermissionFlow

/**
 * Registers a permission request launcher whose results make PermissionFlow re-check; also hands
 * PermissionFlow the application context as soon as this activity has one.
 */
fun ComponentActivity.registerForPermissionFlowRequestsResult(): ActivityResultLauncher<Array<String>> {
    val permissionFlow = PermissionFlow.getInstance()
    addOnContextAvailableListener { permissionFlow.context = it.applicationContext }
    return registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        permissionFlow.onRequestResult()
    }
}
