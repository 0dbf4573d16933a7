/*
 * Holds email, password and verify_token with no defaults, so callers must pass all three.
 */
package com.sa.apps.silk.model.bean.requests

class LoginRequest(
    val email: String,
    val password: String,
    val verify_token: String
)
