/*
 * Collects sign-up details, checks them on the device, sends them through AuthViewModel and shows
 * the outcome. initUI has to run first, because it assigns the lateinit binding that every other
 * method reads. It also makes the birthday and gender fields open pickers. Those pickers fill the
 * fields and store selectedDate and selectedGender. onSignUpBtnClick runs isValidate, builds a
 * SignUpRequest from the trimmed text and selectedGender, then observes signUpResponse.
 * handleSignUpResponse turns each status into a progress dialog, a success dialog that leads to
 * login, or an error dialog.
 */
package com.sa.apps.silk.view.auth

import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivitySignupBinding
import com.sa.apps.silk.model.bean.requests.SignUpRequest
import com.sa.apps.silk.model.bean.responses.SignUpResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.utils.DeviceUtil
import com.sa.apps.silk.utils.Dialogs
import com.sa.apps.silk.utils.validations.Validator
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view_model.AuthViewModel
import java.util.Calendar
import java.util.Date
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignUpActivity : BaseActivity() {

    companion object {
        /**
         * Starts this screen on top of the given activity; the caller stays in the back stack.
         */
        fun open(activity: BaseActivity) {
            activity.startActivity(Intent(activity, SignUpActivity::class.java))
        }
    }


    private lateinit var binding: ActivitySignupBinding
    /**
     * Holds the last picked birthday as a Date; the request sends the formatted text of etBirthday
     * instead.
     */
    private var selectedDate: Date? = null
    override fun getLayout(): Int {
        return R.layout.activity_signup
    }

    override fun initUI(binding: ViewDataBinding) {
        this.binding = binding as ActivitySignupBinding
        // The picker opens only when the field gains focus, so while the field keeps focus another
        // tap does not reopen it.
        this.binding.etBirthday.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                openBirthdayPicker(this.binding.etBirthday)
        }

        this.binding.etGender.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                openGender(this.binding.etBirthday)
        }
    }

    private val validator: Validator by inject()
    private val authViewModel: AuthViewModel by viewModel()
    /**
     * Stays -1 until a gender is confirmed, then holds the index into genderArray; it is sent to
     * the server as a string.
     */
    private var selectedGender: Int = -1
    /**
     * Lazy, so every click passes the same Observer instance; LiveData ignores a repeat
     * registration of one observer with the same owner, so responses are not handled twice.
     */
    private val signUpResponseObserver: Observer<ApiResponse<SignUpResponse>> by lazy {
        Observer { response: ApiResponse<SignUpResponse> -> handleSignUpResponse(response) }
    }

    private fun handleSignUpResponse(res: ApiResponse<SignUpResponse>) {
        when (res.status) {
            ApiResponse.Status.LOADING -> {
                progressDialog.show()
            }
            ApiResponse.Status.SUCCESS -> {
                progressDialog.dismiss()
                val response = res.data
                // If data is null, the nullable equals gets null against "success" and yields
                // false, so the else branch shows internal_server_error.
                if (response?.status.equals("success", ignoreCase = true)) {
                    Dialogs.warn(
                        this,
                        getString(R.string.sign_up_success),
                        object : Dialogs.OnUserInformedCallback {
                            override fun ok() {
                                LoginActivity.open(this@SignUpActivity)
                                // Finishing removes sign-up from the back stack, so Back from
                                // login does not return to the filled form.
                                finish()
                            }
                        }).show()
                } else {
                    val message = response?.message ?: getString(R.string.internal_server_error)
                    Dialogs.simple(this@SignUpActivity, message).show()
                }
            }
            ApiResponse.Status.ERROR -> {
                progressDialog.dismiss()
                val error = res.error
                val message = error?.message ?: getString(R.string.internal_server_error)
                Dialogs.simple(this@SignUpActivity, message).show()
            }
        }
    }

    private fun openBirthdayPicker(view: View) {
        DeviceUtil.hideKeyboard(view)
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)


        // The dialog opens on today's date. The callback month is zero-based, which matches
        // Calendar.set, and the picked Calendar keeps the current time of day.
        val datePickerDialog = DatePickerDialog(
            this,
            { view, year, month, dayOfMonth ->
                val picked = Calendar.getInstance()
                picked.set(year, month, dayOfMonth)
                selectedDate = picked.time
                binding.etBirthday.setText(DeviceUtil.displayDateFormat.format(selectedDate))
            },
            year,
            month,
            dayOfMonth
        )

        // Users must be at least 19 years old
        calendar.add(Calendar.YEAR, -19)
        // The limit is today minus 19 years: on day D of year Y, the latest selectable day is day
        // D of year Y−19.
        datePickerDialog.datePicker.maxDate = calendar.time.time
        datePickerDialog.show()
    }

    private fun openGender(view: View) {
        DeviceUtil.hideKeyboard(view)
        val genderArray = resources.getStringArray(R.array.genderArray)
        // Item 0 starts checked and no click listener is set, so pressing OK without a tap picks
        // index 0. Closing the dialog another way leaves both the field and selectedGender
        // unchanged.
        AlertDialog.Builder(this)
            .setSingleChoiceItems(genderArray, 0, null)
            .setPositiveButton(R.string.text_okay) { dialog, _ ->
                dialog.dismiss()
                //select selected gender
                val selectedItem = (dialog as AlertDialog).listView.checkedItemPosition
                binding.etGender.setText(genderArray[selectedItem])
                selectedGender = selectedItem
            }.show()
    }

    fun onSignUpBtnClick(view: View) {
        if (isValidate()) {
            val name = binding.etUsername.text.toString().trim()
            val email = binding.etEmail.text.toString().trim()
            val password = binding.etPassword.text.toString().trim()
            val birthday = binding.etBirthday.text.toString().trim()
            authViewModel.executeSignUpRequest(
                SignUpRequest(
                    name,
                    email,
                    password,
                    birthday,
                    selectedGender.toString()
                )
            )
            // The observer is bound to this activity's lifecycle, so callbacks stop when the
            // activity is destroyed.
            authViewModel.signUpResponse.observe(this, signUpResponseObserver)
        }
    }

    fun openLogin(view: View) {
        LoginActivity.open(this)
    }

    /**
     * Every check runs even after one fails, so all field errors show at once. Passing fields get
     * setError(null), which clears an error left by an earlier attempt.
     */
    private fun isValidate(): Boolean {
        // Validate Username
        var isValid = true
        if (binding.etUsername.text.toString().isBlank()) {
            binding.etUsernameLayout.setError(getString(R.string.error_empty_username))
            isValid = false
        } else {
            binding.etUsernameLayout.setError(null)
        }

        // Validate Birthday
        if (binding.etBirthday.text.toString().isBlank()) {
            binding.etBirthdayLayout.setError(getString(R.string.error_empty_birthday))
            isValid = false
        } else {
            binding.etBirthdayLayout.setError(null)
        }
        // Validate Gender
        if (binding.etGender.text.toString().isBlank()) {
            binding.etGenderLayout.setError(getString(R.string.error_empty_gender))
            isValid = false
        } else {
            binding.etGenderLayout.setError(null)
        }
        // Validate email
        if (validator.validateEmail(binding.etEmail.text.toString()) != null) {
            binding.etEmailLayout.setError(validator.validateEmail(binding.etEmail.text.toString()))
            isValid = false
        } else {
            binding.etEmailLayout.setError(null)
        }

        // Validate Password
        if (validator.validatePasswordSignUp(binding.etPassword.text.toString().trim()) != null) {
            binding.etPasswordLayout.setError(validator.validatePasswordSignUp(binding.etPassword.text.toString().trim()))
            isValid = false
        } else {
            binding.etPasswordLayout.setError(null)
        }
        // A blank confirmation gets error_password. Otherwise it must equal the password text
        // exactly: no trimming, case-sensitive.
        if (binding.etCPassword.text.toString().isBlank()) {
            // Validate Confirm Password
            binding.etCPasswordLayout.setError(getString(R.string.error_password))
            isValid = false
        } else {
            // Validate Confirm Password Match Password
            val password = binding.etPassword.text.toString()
            if (password == binding.etCPassword.text.toString())
                binding.etCPasswordLayout.setError(null)
            else {
                binding.etCPasswordLayout.setError(getString(R.string.error_cpassword))
                isValid = false
            }
        }

        // The terms error uses a separate TextView that is toggled between VISIBLE and GONE,
        // rather than setError.
        if (!binding.cbTerms.isChecked) {
            binding.tvErrorTerms.visibility = View.VISIBLE
            isValid = false
        } else {
            binding.tvErrorTerms.visibility = View.GONE
        }

        return isValid
    }
}
