/*
 * Wraps one SharedPreferences instance with typed index-operator access and stores the signed-in
 * user. Each set call opens its own editor and uses apply(), so the in-memory value changes at
 * once and the disk write happens later. Each get overload is chosen by the type of its default
 * value. saveUser, getUser, getStatusSubscriber and clearUserPref build on these calls using keys
 * from PreferenceConstants.
 */
package com.sa.apps.silk.model.local.preference

import android.content.SharedPreferences
import com.google.gson.Gson
import com.sa.apps.silk.model.bean.User
import com.sa.apps.silk.model.remote.ReflectionUtil
import org.koin.core.KoinComponent
import org.koin.core.inject

class PreferenceHelper(private val mSharedPreferences: SharedPreferences) : KoinComponent {
    /**
     * Koin resolves this lazily on first use, so a ReflectionUtil definition must be registered
     * before saveUser runs.
     */
    val reflectionUtil: ReflectionUtil by inject()

    operator fun set(key: String, value: String) {
        mSharedPreferences.edit().putString(key, value).apply()
    }

    operator fun set(key: String, value: Int) {
        mSharedPreferences.edit().putInt(key, value).apply()
    }

    operator fun set(key: String, value: Long) {
        mSharedPreferences.edit().putLong(key, value).apply()
    }

    operator fun set(key: String, value: Float) {
        mSharedPreferences.edit().putFloat(key, value).apply()
    }

    operator fun set(key: String, value: Boolean) {
        mSharedPreferences.edit().putBoolean(key, value).apply()
    }

    /**
     * Calling get(key) without a default matches every overload and does not compile, so callers
     * must pass a typed default such as "" or 0. The elvis operator covers a null coming back
     * through the platform type.
     */
    operator fun get(key: String, defaultValue: String = ""): String {
        return mSharedPreferences.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * SharedPreferences throws ClassCastException when a key was stored under a different type,
     * for example reading an Int from a key where a String was written.
     */
    operator fun get(key: String, defaultValue: Int = 0): Int? {
        return mSharedPreferences.getInt(key, defaultValue)
    }

    operator fun get(key: String, defaultValue: Long = 0): Long? {
        return mSharedPreferences.getLong(key, defaultValue)
    }

    operator fun get(key: String, defaultValue: Float = 0F): Float? {
        return mSharedPreferences.getFloat(key, defaultValue)
    }

    operator fun get(key: String, defaultValue: Boolean = false): Boolean {
        return mSharedPreferences.getBoolean(key, defaultValue)
    }

    fun deleteSavedData(key: String) {
        mSharedPreferences.edit().remove(key).apply()
    }

    fun saveUser(profile: User) {
        set(PreferenceConstants.KEY_USER_DATA, reflectionUtil.convertPojoToString(profile))
    }

    /**
     * Reads back what saveUser stored and parses it with Gson, so the output of
     * convertPojoToString must be JSON that Gson can map to User. Missing, empty or blank data
     * gives null, and that includes the empty string that clearUserPref writes.
     */
    fun getUser(): User? {
        val strUserData: String? = get(PreferenceConstants.KEY_USER_DATA, "")
        if (strUserData.isNullOrBlank()) {
            return null
        } else {
            return Gson().fromJson(strUserData, User::class.java)
        }

    }

    fun getStatusSubscriber(): String {
        return get(PreferenceConstants.KEY_STATUS_SUBSCRIBER, "")
    }


    /**
     * Overwrites the user, token and subscriber keys with empty strings rather than removing them,
     * after which getUser returns null and getStatusSubscriber returns "". The email, password,
     * first-launch and terms keys are left as they are.
     */
    fun clearUserPref() {
        set(PreferenceConstants.KEY_USER_DATA, "")
        set(PreferenceConstants.TOKEN, "")
        set(PreferenceConstants.KEY_STATUS_SUBSCRIBER, "")
    }

}
