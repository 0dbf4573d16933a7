/*
 * Drives a profile screen: it loads the profile, edits the about-me text, updates location, adds,
 * edits, removes or sets cover photos, and blocks users. Every action wraps appRepo's token in a
 * request object and passes the repository its own LiveData, so the screen observes each result
 * separately. Location is not held here but read from the repository through a getter.
 */
package com.sa.apps.silk.view_model

import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.sa.apps.silk.model.bean.requests.AboutmeRequest
import com.sa.apps.silk.model.bean.requests.AddProfilePhotoRequest
import com.sa.apps.silk.model.bean.requests.BlockUserRequest
import com.sa.apps.silk.model.bean.requests.EditProfilePhotoRequest
import com.sa.apps.silk.model.bean.requests.GeneralRequest
import com.sa.apps.silk.model.bean.requests.MakeCoverPhotoRequest
import com.sa.apps.silk.model.bean.requests.UserLocationRequest
import com.sa.apps.silk.model.bean.responses.AddPhotoResponse
import com.sa.apps.silk.model.bean.responses.GeneralResponse
import com.sa.apps.silk.model.bean.responses.UserProfileResponse
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.model.repo.UserRepository
import java.io.File

class ProfileViewModel(private val userRepository: UserRepository) :
    BaseViewModel() {

    /**
     * Each result holder is created lazily on first access, so one the screen never touches is
     * never allocated.
     */
    val profileResponse: MutableLiveData<ApiResponse<UserProfileResponse>> by lazy { MutableLiveData<ApiResponse<UserProfileResponse>>() }
    val aboutMeResponse: MutableLiveData<ApiResponse<GeneralResponse>> by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }
    val makeCoverResponse: MutableLiveData<ApiResponse<AddPhotoResponse>> by lazy { MutableLiveData<ApiResponse<AddPhotoResponse>>() }
    val removePhotoResponse: MutableLiveData<ApiResponse<GeneralResponse>> by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }
    val addPhotoResponse: MutableLiveData<ApiResponse<AddPhotoResponse>> by lazy { MutableLiveData<ApiResponse<AddPhotoResponse>>() }
    val editPhotoResponse: MutableLiveData<ApiResponse<AddPhotoResponse>> by lazy { MutableLiveData<ApiResponse<AddPhotoResponse>>() }
    val updateLocationResponse: MutableLiveData<ApiResponse<GeneralResponse>> by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }
    val blockUserResponse: MutableLiveData<ApiResponse<GeneralResponse>> by lazy { MutableLiveData<ApiResponse<GeneralResponse>>() }

    fun executeGetProfile() {
        userRepository.callGetProfile(GeneralRequest(appRepo.token), profileResponse)
    }

    fun executeUpdateLocation(lat: String, lon: String) {
        userRepository.callUpdateLocation(
            UserLocationRequest(appRepo.token, lat, lon),
            updateLocationResponse
        )
    }

    fun updateAboutme(aboutMe: String) {
        userRepository.callUpdateAboutme(AboutmeRequest(appRepo.token, aboutMe), aboutMeResponse)
    }

    /**
     * Each read returns the repository's own LiveData object rather than a field of this class, so
     * a value set on it through either object is seen by both.
     */
    val location: MutableLiveData<LatLng>
        get() = userRepository.location

    fun executeAddPhotoApi(photoFile: File) {
        userRepository.callUpdateAppProfilePhoto(
            AddProfilePhotoRequest(appRepo.token, photoFile),
            addPhotoResponse
        )
    }

    fun executeSetAsCoverPhoto(id: Int) {
        userRepository.callSetAsCover(
            MakeCoverPhotoRequest(appRepo.token, id),
            makeCoverResponse
        )
    }

    /**
     * Removal reuses MakeCoverPhotoRequest because both actions need only the token and the photo
     * id. Only the repository method and the result holder differ from executeSetAsCoverPhoto.
     */
    fun executeRemovePhoto(id: Int) {
        userRepository.callRemovePhoto(
            MakeCoverPhotoRequest(appRepo.token, id),
            removePhotoResponse
        )
    }

    /**
     * BlockUserRequest takes the id first and the token last, unlike the other requests here, and
     * the id is converted to a string first.
     */
    fun executeBlockUser(id: Int, reason: String) {
        userRepository.callBlockUserApi(
            BlockUserRequest(id.toString(), reason, appRepo.token),
            blockUserResponse
        )
    }

    /**
     * Editing sends both the new file and the existing photo's id, while executeAddPhotoApi sends
     * only the file. Add, edit and cover results all use AddPhotoResponse.
     */
    fun executeEditPhotoApi(file: File, id: Int) {
        userRepository.callUpdateEditProfilePhoto(
            EditProfilePhotoRequest(appRepo.token, file, id),
            editPhotoResponse
        )
    }

}
