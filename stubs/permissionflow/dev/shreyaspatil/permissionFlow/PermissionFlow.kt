// Stand-in for the Permission Flow library (written for this app): permission state as a Flow.
package dev.shreyaspatil.permissionFlow

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Grant state of the requested permissions, by name. */
data class MultiplePermissionState(val permissions: Map<String, Boolean>) {
    val allGranted: Boolean get() = permissions.values.all { it }
}

/**
 * Watches permission grants. The context comes from the activity that registers the request
 * launcher (utils.registerForPermissionFlowRequestsResult), and every request result re-checks.
 */
class PermissionFlow private constructor() {
    internal var context: Context? = null
    private val requests = MutableStateFlow(0)

    /** The state of [permissions] now and again after each permission request result. */
    fun getMultiplePermissionState(vararg permissions: String): Flow<MultiplePermissionState> =
        requests.map {
            val context = checkNotNull(context) { "no activity has registered the permission launcher" }
            MultiplePermissionState(permissions.associateWith {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            })
        }.distinctUntilChanged()

    internal fun onRequestResult() {
        requests.value++
    }

    companion object {
        private val shared = PermissionFlow()

        @JvmStatic
        fun getInstance() = shared
    }
}
