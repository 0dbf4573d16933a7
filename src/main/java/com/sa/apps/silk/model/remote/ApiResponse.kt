package com.sa.apps.silk.model.remote

/**
 * Generic Api Response Class to handle all the used cases.
 */
class ApiResponse<T>(
    val status: Status,
    val data: T?,
    val error: ApiError?
) {

    /**
     * The factories fix the pairing: SUCCESS carries data, ERROR carries only error, LOADING
     * carries neither. Consumers must check status before reading data.
     */
    companion object {
        fun <T> loading(): ApiResponse<T> {
            return ApiResponse(Status.LOADING, null, null)
        }

        fun <T> success(data: T): ApiResponse<T> {

            return ApiResponse(Status.SUCCESS, data, null)

        }

        fun <T> error(error: ApiError): ApiResponse<T> {
            return ApiResponse(Status.ERROR, null, error)
        }

    }

    /**
     * Enum Class to handle Response status.
     */
    enum class Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    /**
     * Class to handle Error Case.
     */
    class ApiError(
        val code: Int,
        val message: String,
        errorBody: String = ""
    )

}
