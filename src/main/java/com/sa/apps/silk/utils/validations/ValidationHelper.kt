/*
 * Stateless predicates for form input, where isEmptyField is true for blank text. The regexes must
 * match the whole string.
 */
package com.sa.apps.silk.utils.validations

/**
 * The plain checks behind [Validator]; each returns true when the text passes.
 */
class ValidationHelper {

    /**
     * True for "" and for whitespace only, such as "   ".
     */
    fun isEmptyField(text: String) = text.isBlank()

    fun isValidEmail(text: String) = EMAIL.matches(text)

    /**
     * "123456" passes; "12345a" and "1234567" fail.
     */
    fun isValid6Digit(text: String) = SIX_DIGITS.matches(text)

    /**
     * Accepts lengths from 6 to 20 inclusive.
     */
    fun isValidPassword(text: String) = isValidPasswordMinLength(text) && isValidPasswordMaxLength(text)

    fun isValidPasswordMinLength(text: String) = text.length >= PASSWORD_MIN_LENGTH

    fun isValidPasswordMaxLength(text: String) = text.length <= PASSWORD_MAX_LENGTH

    companion object {
        const val PASSWORD_MIN_LENGTH = 6
        const val PASSWORD_MAX_LENGTH = 20
        private val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
        private val SIX_DIGITS = Regex("\\d{6}")
    }
}
