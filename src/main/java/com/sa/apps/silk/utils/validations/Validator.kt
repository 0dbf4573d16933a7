/*
 * Turns raw email, username and password input into a user-facing error message, or null when the
 * input passes. Each method runs its checks in order through the ValidationHelper and returns the
 * first failing check's message, so an empty field is reported before any format problem.
 */
package com.sa.apps.silk.utils.validations

/**
 * Class for different type of validations required in the app.
 *
 * @property validationHelper [ValidationHelper] used to validate input
 */
class Validator(var validationHelper: ValidationHelper) {


    fun validateEmail(email: String): String? {

        when {
            validationHelper.isEmptyField(email) -> {
                return "Email is mandatory"
            }
            // When isValid6Digit returns true, the input is rejected with the same message as a
            // failed format check, before isValidEmail runs.
            validationHelper.isValid6Digit(email) -> {
                return "Invalid Email Address"
            }
            !(validationHelper.isValidEmail(email)) -> {
                return "Invalid Email Address"
            }
            else -> {
                return null
            }
        }
    }

    fun validateUserName(userName: String): String? {
        when {
            validationHelper.isEmptyField(userName) -> {
                return "Username/Email is mandatory"
            }
            // Only input containing "@" is format-checked as an email; any other non-empty text
            // passes as a username.
            userName.contains("@") && !(validationHelper.isValidEmail(userName)) -> {
                return "Invalid Email"
            }
            else -> {
                return null
            }
        }
    }

    fun validatePassword(password: String): String? {
        when {
            validationHelper.isEmptyField(password) -> {
                return "Password is mandatory"
            }
            validationHelper.isValidPassword(password) -> {
                return null
            }
            else -> {
                return "Invalid Password"
            }
        }
    }


    fun validatePasswordSignUp(password: String): String? {
        when {
            validationHelper.isEmptyField(password) -> {
                return "Password is mandatory"
            }
            // At sign-up only length is checked, not the isValidPassword rule used by
            // validatePassword; the minimum is tested first, so the "too short" message wins.
            !(validationHelper.isValidPasswordMinLength(password)) -> {
                return "Password is too short"
            }

            !(validationHelper.isValidPasswordMaxLength(password)) -> {
                return "Password too Long."
            }
            else -> {
                return null
            }
        }
    }

}
