/*
 * Receives profile, message and unfavourite clicks for a People item at a given position.
 */
package com.sa.apps.silk.view.home.search

import com.sa.apps.silk.model.bean.People

interface PeopleListCallback {
    fun onProfileClick(people: People, position: Int)
    fun onMessageClick(people: People, position: Int)
    fun onUnFav(people: People, position: Int)

}
