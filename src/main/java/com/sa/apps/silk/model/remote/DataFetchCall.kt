/*
 * A template for fetching data from the cache or the network. Subclasses supply the Retrofit call,
 * the persistence and the cache policy. execute runs these steps in order on Dispatchers.IO: cache
 * check, network call, save, then success or error, each posted to the LiveData.
 */
package com.sa.apps.silk.model.remote

import androidx.lifecycle.MutableLiveData
import com.sa.apps.silk.model.remote.ApiResponse.ApiError
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Response

/**
 * One call whose progress goes to [liveData]: loading, then success (after saveResult, off the
 * main thread) or an error with a message fit for a dialog.
 */
abstract class DataFetchCall<T>(private val liveData: MutableLiveData<ApiResponse<T>>) {

    abstract fun createCallAsync(): Deferred<Response<T>>
    /**
     * Runs on the IO thread before success is posted, so observers get data that has already been
     * saved.
     */
    abstract fun saveResult(result: T)
    /**
     * A null result falls through to the network call.
     */
    abstract fun loadFromDB(): T?
    abstract fun shouldFetchFromDB(): Boolean

    fun execute() {
        // postValue coalesces values: if success is posted before the main thread handles this
        // value, observers may never see the loading state.
        liveData.postValue(ApiResponse.loading())
        // GlobalScope ties the work to no lifecycle, so it continues after the observing screen is
        // gone.
        GlobalScope.launch(Dispatchers.IO) {
            val stored = if (shouldFetchFromDB()) loadFromDB() else null
            if (stored != null) {
                liveData.postValue(ApiResponse.success(stored))
                return@launch
            }
            try {
                val response = createCallAsync().await()
                val body = response.body()
                // A success status with a null body, such as a 204, is treated as an error.
                if (response.isSuccessful && body != null) {
                    saveResult(body)
                    liveData.postValue(ApiResponse.success(body))
                } else {
                    val message = try {
                        // A missing error body gives an empty string, which JSONObject rejects, so
                        // message becomes empty. For example, a body of {"message":"Email taken"}
                        // yields "Email taken".
                        JSONObject(response.errorBody()?.string() ?: "").optString("message")
                    } catch (e: Exception) {
                        ""
                    }
                    // A blank message gives the generic text with the code; for example, a 500
                    // gives "...(500).".
                    liveData.postValue(ApiResponse.error(ApiError(response.code(),
                        message.ifBlank { "The server could not handle the request (${response.code()})." })))
                }
            } catch (e: Exception) {
                // Any exception ends here with code 0, including network failures and exceptions
                // thrown by saveResult.
                liveData.postValue(ApiResponse.error(ApiError(0, "Could not reach the server. Please check your connection.")))
            }
        }
    }
}
