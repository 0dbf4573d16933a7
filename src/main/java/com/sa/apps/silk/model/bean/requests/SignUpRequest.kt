/*
 * Carries sign-up fields as strings that default to empty, except Plan, which defaults to "-1".
 */
package com.sa.apps.silk.model.bean.requests

class SignUpRequest(
    val username: String = "", val email: String="", val password: String="", val birthdate: String="",
    val gender: String="", val aboutme: String="", val Plan: String ="-1")
