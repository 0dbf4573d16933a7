package com.quickblox.sample.chat.kotlin.utils.qb

import com.quickblox.users.model.QBUser

/**
 * The chat users met so far (occupants of the loaded dialogs), by id.
 */
object QbUsersHolder {
    private val users = HashMap<Int, QBUser>()

    fun putUsers(newUsers: Collection<QBUser>) {
        for (user in newUsers) {
            users[user.id] = user
        }
    }

    fun getUserById(id: Int?): QBUser? = id?.let { users[it] }
}
