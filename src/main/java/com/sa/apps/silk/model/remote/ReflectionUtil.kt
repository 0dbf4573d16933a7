package com.sa.apps.silk.model.remote

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Turns request objects into form fields and files into multipart parts, with the JSON names the
 * app's Gson writes.
 */
class ReflectionUtil(private val gson: Gson) {

    /**
     * One entry per non-null field. Numbers are written whole where they are whole (25.0 gives
     * "25"), nested values as JSON.
     */
    fun convertPojoToMap(pojo: Any): HashMap<String, String> {
        val map = HashMap<String, String>()
        for ((key, value) in gson.toJsonTree(pojo).asJsonObject.entrySet()) {
            if (value.isJsonNull) continue
            map[key] = when {
                !value.isJsonPrimitive -> value.toString()
                value.asJsonPrimitive.isNumber -> value.asBigDecimal.stripTrailingZeros().toPlainString()
                else -> value.asString
            }
        }
        return map
    }

    fun convertPojoToString(pojo: Any): String = gson.toJson(pojo)

    fun prepareFilePart(partName: String, file: File): MultipartBody.Part =
        MultipartBody.Part.createFormData(partName, file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
}
