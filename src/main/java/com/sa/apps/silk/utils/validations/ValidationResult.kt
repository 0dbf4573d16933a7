/*
 * Names possible outcomes of an input check: success or particular email and password errors.
 */
package com.sa.apps.silk.utils.validations

/**
 * Enumerated validation result values.
 */
enum class ValidationResult  {
    SUCCESS, ERROR_EMAIL_4, ERROR_EMAIL_6, INVALID_EMAIL, ERROR_EMAIL, ERROR_PASSWORD, EMPTY_EMAIL,
    EMPTY_PASSWORD, ERROR_PASSWORD_TOO_SMALL, ERROR_PASSWORD_TOO_LONG
}
