/*
 * Collects a username, checks it as an email address and sends a forgot-password request through
 * AuthViewModel. The click handler validates the input, starts the request, then observes
 * forgotPassword. Each ApiResponse emitted there goes to handleForgotPasswordResponse, which shows
 * or hides the progress dialog and picks a result dialog. On a successful reply the user
 * acknowledges the message, LoginActivity opens and this screen finishes.
 */
package com.sa.apps.silk.view.auth

import android.content.Intent
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityForgotpasswordBinding
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.utils.validations.Validator
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view_model.AuthViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ForgotPasswordActivity : BaseActivity() {

    /**
     * Assigned in initUI. The click handler and validation read it, so they depend on initUI
     * having run first.
     */
    private lateinit var binding: ActivityForgotpasswordBinding
    private val validator: Validator by inject()
    private val authViewModel: AuthViewModel by viewModel()

    override fun getLayout(): Int {
        return R.layout.activity_forgotpassword
    }

    override fun initUI(binding: ViewDataBinding) {

        this.binding = binding as ActivityForgotpasswordBinding
    }

    fun openSignUp(view: View) = SignUpActivity.open(this)
    fun openForgotPwd(view: View) = SignUpActivity.open(this)

    /**
     * The observer is attached after the request starts. forgotPasswordObserver is one lazily
     * built instance, so repeated clicks register the same observer with the same owner, which
     * LiveData does not add a second time.
     */
    fun onForgotBtnClick(view: View) {
        val username = binding.etUsername.text.toString().trim()
        if (isValidate(username)) {
            authViewModel.executeForgotPasswordRequest(username)
            authViewModel.forgotPassword.observe(this,forgotPasswordObserver)
        }
    }

    private val forgotPasswordObserver: Observer<ApiResponse<GeneralResponse>> by lazy {
        Observer<ApiResponse<GeneralResponse>> {
            handleForgotPasswordResponse(it)
        }
    }
    /**
     * LOADING shows progressDialog, and SUCCESS and ERROR dismiss it, so the dialog closes once a
     * final status arrives. Only a body whose status equals "success", ignoring case, counts as
     * success. With a null body the status is null, the comparison is false, and the dialog falls
     * back to internal_server_error.
     */
    private fun handleForgotPasswordResponse(response: ApiResponse<GeneralResponse>) {
        when (response.status) {
            ApiResponse.Status.LOADING -> {
                progressDialog.show()
            }
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                val forgotPasswordResponse = response.data
                if (forgotPasswordResponse?.status.equals("success", true)) {
                    val message = forgotPasswordResponse?.message ?: ""
                    Dialogs.warn(this, message, object : Dialogs.OnUserInformedCallback {
                        override fun ok() {
                            LoginActivity.open(this@ForgotPasswordActivity, false)
                            finish()
                        }
                    }).show()
                } else {
                    val defaultMessage = forgotPasswordResponse?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(this, defaultMessage).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
                Dialogs.simple(this, response.error?.message ?: getString(R.string.internal_server_error)).show()
            }
        }
    }

    /**
     * validateEmail returns null for an acceptable value and otherwise the error text shown on the
     * field. A passing check clears any earlier error, so a stale message does not stay after the
     * user corrects the input.
     */
    private fun isValidate(email : String): Boolean {
        return when {
            validator.validateEmail(email) != null -> {
                binding.etUsernameLayout.error = validator.validateEmail(email)
                false
            }
            else -> {
                binding.etUsernameLayout.error = null
                true
            }
        }
    }

    companion object {
        fun open(activity: BaseActivity) {
            activity.startActivity(Intent(activity, ForgotPasswordActivity::class.java))
        }
    }
}
