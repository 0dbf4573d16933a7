/*
 * Welcome screen that sends the user on to sign-up or login only after the terms have been
 * accepted, asking for acceptance in a dialog when they have not. On setup it starts watching the
 * coarse and fine location permission state and then asks for both permissions. Each permission
 * state change goes to onPermissionStateChange, which only reacts when every permission is
 * granted. Back presses use a two-second window that is shared through a flag.
 */
package com.sa.apps.silk.view.welcome

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityWelcomeBinding
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.view.auth.LoginActivity
import com.sa.apps.silk.view.auth.SignUpActivity
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view_model.BaseViewModel

import dev.shreyaspatil.permissionFlow.MultiplePermissionState
import dev.shreyaspatil.permissionFlow.PermissionFlow
import dev.shreyaspatil.permissionFlow.utils.registerForPermissionFlowRequestsResult

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.androidx.viewmodel.ext.android.viewModel

class WelcomeActivity : BaseActivity() {

    private var binding: ActivityWelcomeBinding? = null
    private var doubleBackToExitPressedOnce = false
    /**
     * Shared PermissionFlow instance whose state flow is collected in observePermissions.
     */
    private val permissionFlow = PermissionFlow.getInstance()

    // Permission Flow to handle request permission logic
    private val permissionLauncher = registerForPermissionFlowRequestsResult()
    // Permissions list to request
    private val permissions = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    )
    /**
     * Resolved through Koin on first access; used here only for the terms-accepted check and save.
     */
    private val viewModel by viewModel<BaseViewModel>()

    override fun getLayout() = R.layout.activity_welcome

    override fun initUI(binding: ViewDataBinding?) {
        // The cast fails if the binding is null or of another type, so the layout must produce
        // ActivityWelcomeBinding.
        this.binding = binding as ActivityWelcomeBinding
        // Observation starts before the request, so the result of the request shown on the next
        // line reaches onPermissionStateChange.
        observePermissions()
        permissionLauncher.launch(permissions)
    }

    companion object {
        fun open(activity: BaseActivity) {
            val intent = Intent(activity, WelcomeActivity::class.java)
            activity.startActivity(intent)
            // Finishing the caller keeps back presses from returning to it.
            activity.finish()
        }
    }

    fun openSignUp(view: View) {
        if (viewModel.isTermsAccepted())
            SignUpActivity.open(this)
        else
            showTermsAlert(view)
    }

    /**
     * Accepting saves the flag and clicks the same view again, so its handler runs a second time
     * and now opens the screen. With a null view nothing else happens after saving.
     */
    private fun showTermsAlert(view: View? = null) {
        Dialogs.warnWithCancel(this, getString(R.string.terms_text), object : Dialogs.OnUserCallback {
            override fun negative() {

            }

            override fun positive() {
                viewModel.saveTermsAccepted()
                view?.performClick()
            }
        }, getString(R.string.terms_title), getString(R.string.i_agree)).show()
    }

    fun openLogin(view: View) {
        if (viewModel.isTermsAccepted())
            LoginActivity.open(this)
        else
            showTermsAlert(view)
    }

    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // Closes this activity and those below it in the task that share its affinity.
            finishAffinity()
            return
        }

        // A second back press within two seconds exits the app
        doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Please press back again to exit.", Toast.LENGTH_SHORT).show()

        // The no-argument Handler uses the current thread's looper; after 2000 ms the flag resets,
        // so a later single press shows the toast again.
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    private fun observePermissions() {
        // Launch flow with the list of permissions
        permissionFlow.getMultiplePermissionState(*permissions).flowWithLifecycle(lifecycle).onEach {
            onPermissionStateChange(it)
        }.launchIn(lifecycleScope)
    }

    private fun onPermissionStateChange(multiplePermissionState: MultiplePermissionState) {
        // A partial grant, such as coarse only, produces no message.
        if (multiplePermissionState.allGranted) {
            Toast.makeText(this, "All permissions are granted!", Toast.LENGTH_SHORT).show()
        }
    }
}
