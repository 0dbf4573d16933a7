/*
 * Sends login, silent login, forgot-password, sign-up and chat-id requests to UserRepository, each
 * paired with a LiveData that the repository fills with the ApiResponse. Login and silent login
 * post into the same loginResponse, and isSilentLogin lets observers tell them apart. Saved
 * credentials and the token come from the inherited appRepo.
 */
package com.sa.apps.silk.view_model

import androidx.lifecycle.MutableLiveData

import com.sa.apps.silk.crypt.Mcrypt
import com.sa.apps.silk.model.bean.requests.LoginRequest
import com.sa.apps.silk.model.bean.requests.SetChatIdRequest
import com.sa.apps.silk.model.bean.requests.SignUpRequest
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.LoginResponse
import com.sa.apps.silk.model.bean.responses.SignUpResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.model.repo.UserRepository

class AuthViewModel(private val userRepository: UserRepository) : BaseViewModel() {

    /**
     * Set to true by executeSilentLoginRequest; nothing in this class sets it back to false.
     */
    var isSilentLogin = false
    val encrypter = Mcrypt()

    /**
     * Created lazily on first access, so observers and the repository share the same instance.
     */
    val loginResponse: MutableLiveData<ApiResponse<LoginResponse>> by lazy {
        MutableLiveData<ApiResponse<LoginResponse>>()
    }

    val signUpResponse: MutableLiveData<ApiResponse<SignUpResponse>> by lazy {
        MutableLiveData<ApiResponse<SignUpResponse>>()
    }

    val forgotPassword: MutableLiveData<ApiResponse<GeneralResponse>> by lazy {
        MutableLiveData<ApiResponse<GeneralResponse>>()
    }
    val saveChatIdResponse: MutableLiveData<ApiResponse<GeneralResponse>> by lazy {
        MutableLiveData<ApiResponse<GeneralResponse>>()
    }

    fun executeLoginRequest(username: String, password: String) {
        val encryptedPass = encrypter.encrypt(password)

        // LoginRequest carries the username, the password as typed and its encrypted form.
        userRepository.callLoginApi(LoginRequest(username, password, encryptedPass), loginResponse)
    }

    fun executeSilentLoginRequest() {
        isSilentLogin = true
        // Uses the email and password stored in appRepo; the password is read once for encryption
        // and again for the request.
        val encryptedPass = encrypter.encrypt(getSavedPassword())

        userRepository.callLoginApi(
                LoginRequest(getSavedEmail(), getSavedPassword(), encryptedPass),
                loginResponse
        )
    }

    fun executeForgotPasswordRequest(username: String) {
        userRepository.callForgotApi(username, forgotPassword)
    }

    fun executeSignUpRequest(signUpRequest: SignUpRequest) {
        userRepository.callSignUpApi(signUpRequest, signUpResponse)
    }

    fun getSavedEmail(): String {
        return appRepo.getSavedEmail()
    }

    fun getSavedPassword(): String {
        return appRepo.getSavedPassword()
    }

    fun callUpdateChatId(chatId: Int, fcmToken: String) {
        // The int chatId is sent as a string, together with the stored token.
        userRepository.callSaveChatId(SetChatIdRequest(appRepo.token, "$chatId", fcmToken), saveChatIdResponse)
    }

}
