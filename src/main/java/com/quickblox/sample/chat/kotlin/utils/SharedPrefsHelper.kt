/*
 * Wraps a private preferences file. save and get are the generic store, and the QBUser helpers
 * build on them to keep the last chat user between runs. hasQbUser decides whether qbUser returns
 * a user at all.
 */
package com.quickblox.sample.chat.kotlin.utils

import android.content.Context
import android.content.SharedPreferences
import com.quickblox.sample.chat.kotlin.App
import com.quickblox.users.model.QBUser

private const val PREFS_NAME = "qb_chat_prefs"
private const val QB_USER_ID = "qb_user_id"
private const val QB_USER_LOGIN = "qb_user_login"
private const val QB_USER_PASSWORD = "qb_user_password"
private const val QB_USER_FULL_NAME = "qb_user_full_name"

/**
 * The chat side's own preferences file: the signed-in chat user and a few flags.
 */
object SharedPrefsHelper {
    /**
     * The preferences are looked up on each access through App.instance, so this needs
     * App.onCreate to have run first.
     */
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Stores a Boolean, Int or String under key; null removes the key. */
    fun save(key: String, value: Any?) {
        val editor = prefs.edit()
        // Any type other than Boolean or Int, such as a Long, is stored with toString. It is then
        // read back as a String.
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * The unchecked cast must match the stored type, or a ClassCastException appears where the
     * value is used. default is used only when the key is missing.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = (prefs.all[key] ?: default) as T

    fun saveQbUser(user: QBUser) {
        // A null id or name removes its key. A user saved without an id is then read back with id
        // 0.
        save(QB_USER_ID, user.id)
        save(QB_USER_LOGIN, user.login)
        save(QB_USER_PASSWORD, user.password)
        save(QB_USER_FULL_NAME, user.fullName)
    }

    /**
     * Only login and password are required; id and full name are optional.
     */
    fun hasQbUser(): Boolean = prefs.contains(QB_USER_LOGIN) && prefs.contains(QB_USER_PASSWORD)

    val qbUser: QBUser?
        get() {
            if (!hasQbUser()) return null
            // hasQbUser already ensured both keys exist, so the empty defaults are not reached.
            val user = QBUser(get(QB_USER_LOGIN, ""), get(QB_USER_PASSWORD, ""))
            user.id = get(QB_USER_ID, 0)
            user.fullName = get<String?>(QB_USER_FULL_NAME, null)
            return user
        }

    fun removeQbUser() {
        // All four keys are removed in one edit.
        prefs.edit().remove(QB_USER_ID).remove(QB_USER_LOGIN).remove(QB_USER_PASSWORD).remove(QB_USER_FULL_NAME).apply()
    }
}
