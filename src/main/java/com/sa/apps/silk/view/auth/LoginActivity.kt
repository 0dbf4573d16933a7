/*
 * Login screen that validates the trimmed username and password, then sends a login request
 * through authViewModel and observes loginResponse with loginResponseObserver, both inherited from
 * LoginHelperActivity. When the upgrade screen returns RESULT_OK, the same login is submitted
 * again. A companion opener can clear the task's back stack before showing this screen.
 */
package com.sa.apps.silk.view.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.databinding.ViewDataBinding
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityLoginBinding
import com.sa.apps.silk.utils.validations.Validator
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view.home.profile.UpgradeActivity
import org.koin.android.ext.android.inject

class LoginActivity : LoginHelperActivity() {

    private lateinit var binding: ActivityLoginBinding
    private val validator: Validator by inject()

    override fun getLayout(): Int {
        return R.layout.activity_login
    }

    override fun initUI(binding: ViewDataBinding) {
        this.binding = binding as ActivityLoginBinding
    }

    fun openSignUp(view: View) = SignUpActivity.open(this)
    fun openForgotPwd(view: View) = ForgotPasswordActivity.open(this)

    /**
     * Both values are trimmed before validation, so surrounding spaces never reach the request.
     * The observer is attached only after a request starts.
     */
    fun onLoginBtnClick(view: View) {
        val username = binding.etUsername.text.toString().trim()
        val password = binding.etPassword.text.toString().trim()
        if (isValidate(username,password)) {
            authViewModel.executeLoginRequest(username, password)
            authViewModel.loginResponse.observe(this,loginResponseObserver)
        }
    }

    /**
     * Both fields are always checked rather than stopping at the first failure, so both errors can
     * show at once. For example, a blank username with a valid password marks only the username
     * field, clears the password error and returns false. Each validator returns null on success
     * and the error text otherwise.
     */
    private fun isValidate(email : String,password : String): Boolean {
        var status = true
        if (validator.validateUserName(email) != null) {
            binding.etUsernameLayout.error = validator.validateUserName(email)
            status =  false
        } else {
            binding.etUsernameLayout.error = null
        }
        if (validator.validatePassword(password) != null) {
            binding.etPasswordLayout.error = validator.validatePassword(password)
            status =  false
        } else {
            binding.etPasswordLayout.error = null
        }
        return status
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // On RESULT_OK for REQUEST_CODE_UPGRADE, login is retried. onLoginBtnClick never reads
            // its view argument, so checkTerm only fills the parameter.
            UpgradeActivity.REQUEST_CODE_UPGRADE ->
                if (resultCode == Activity.RESULT_OK) {
                    onLoginBtnClick(binding.checkTerm)
                }
        }
    }

    companion object {
        /**
         * When isClear is true, finishAffinity finishes the calling activity and those below it in
         * the same task before LoginActivity starts, so Back cannot return to them. With the
         * default false, the existing stack stays.
         */
        fun open(activity: BaseActivity, isClear: Boolean = false) {
            val intent = Intent(activity, LoginActivity::class.java)
            if (isClear) {
                ActivityCompat.finishAffinity(activity)
            }
            activity.startActivity(intent)
        }
    }


}
