/*
 * Drives the sign-in flows through real activities under Robolectric: the splash screen with no
 * stored token, the welcome screen's terms gate, sign-up with its date and gender pickers, login
 * against the backend and the chat service, and the forgot-password screen. Each test types into
 * views by id and clicks buttons found by their text. It then follows the activity the screen
 * starts, so assertions cover both the UI and, through api calls, what the backend stored. Dialog
 * clicks drain the main looper before returning, so listeners and activity starts have run before
 * the next assertion.
 */
package com.sa.apps.silk

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.quickblox.core.server.Store
import com.sa.apps.silk.view.SplashActivity
import com.sa.apps.silk.view.auth.ForgotPasswordActivity
import com.sa.apps.silk.view.auth.LoginActivity
import com.sa.apps.silk.view.auth.SignUpActivity
import com.sa.apps.silk.view.home.HomeActivity
import com.sa.apps.silk.view.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Start, welcome, sign up, log in, forgot password, each through the app's own screens. */
class AuthJobsTest : AppTest() {

    /** The button (or, with [any], any text view) showing [text]. */
    private fun Activity.button(text: String, any: Boolean = false): View = views(window.decorView).filterIsInstance<TextView>().first { (any || it is Button) && it.text == text }

    /**
     * Each pair is a view id and the text to set, applied in order; a missing id or a view of
     * another type fails the test.
     */
    private fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { findViewById<EditText>(it.first).setText(it.second) }

    /**
     * Returns null when the layout has no error, so a field that passed validation can be compared
     * against null.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** The latest framework alert, once it shows [message]. */
    private fun alert(message: String): AlertDialog {
        // Polls until the newest alert is both showing and has exactly this message; an older
        // alert with the message does not count once a newer one exists.
        waitFor("dialog \"$message\"") { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message?.toString() == message } == true }
        // Reads the latest dialog again rather than keeping the one checked inside the wait; both
        // are the same unless another dialog appears between the two calls.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    private fun android.app.Dialog.click(which: Int = DialogInterface.BUTTON_POSITIVE) {
        (if (this is AlertDialog) getButton(which) else (this as androidx.appcompat.app.AlertDialog).getButton(which)).performClick()
        // Drains queued main-looper work, so whatever the click posted, such as the listener or
        // the next activity start, has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Expects the splash screen to hand over to the welcome screen; follow returns that next
     * activity for the caller to drive.
     */
    private fun launchWithoutToken(): WelcomeActivity {
        launch(SplashActivity::class.java)
        return follow(WelcomeActivity::class.java)
    }

    /**
     * After splash reaches welcome, signIn must leave a token the backend accepts for the same
     * account id, plus the stored subscription status and serialized user data.
     */
    @Test
    fun startOpensWelcomeWithoutTokenAndLogsInSilentlyWithStoredCredentials() {
        launchWithoutToken()

        val a = account()
        signIn(a)
        val token = prefs.getString("token", "")!!
        assertEquals(a.id, api("user/profile-new", "token" to token, method = "GET").getJSONObject("profile").getInt("id"))
        assertEquals("inactivated", prefs.getString("status_subscriber", ""))
        // The username is matched with its quotes, so it must appear as a whole JSON string value
        // in userData, not as part of a longer one.
        assertTrue(prefs.getString("userData", "")!!.contains("\"${a.username}\""))
    }

    @Test
    fun welcomeButtonsAskForTermsFirst() {
        val welcome = launchWithoutToken()
        // The welcome screen asks for fine location on launch; lastRequestedPermission holds only
        // the latest request, so a later request would hide this one.
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(welcome).lastRequestedPermission.requestedPermissions)
        welcome.button("Sign up").performClick()
        val terms = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.terms_text), shadowOf(terms).message.toString())
        // Cancelling must neither store acceptance nor start sign-up; the sequence drains every
        // recorded started activity until nextStartedActivity returns null.
        terms.click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(prefs.getBoolean("termsAccepted", false))
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == SignUpActivity::class.java.name })

        welcome.button("Sign up").performClick()
        // The second click shows the terms again; accepting stores termsAccepted and opens
        // sign-up.
        ShadowAlertDialog.getLatestAlertDialog().click()
        assertTrue(prefs.getBoolean("termsAccepted", false))
        follow(SignUpActivity::class.java)
        // Terms are already accepted here, so Log in is expected to open login straight away with
        // no dialog to click.
        welcome.button("Log in").performClick()
        follow(LoginActivity::class.java)
    }

    @Test
    fun signUpCreatesTheAccountThenOpensLogin() {
        // A username unique to this run, e.g. nanoTime 123456789012345 keeps its last nine digits
        // and gives s789012345.
        val n = "s" + System.nanoTime().toString().takeLast(9)
        val screen = launch(SignUpActivity::class.java)
        screen.type(R.id.etUsername to n, R.id.etEmail to "$n@mail.example", R.id.etPassword to "secret1", R.id.etCPassword to "secret1")
        // Focusing the birthday field is enough to open the date picker; no click is sent.
        screen.findViewById<View>(R.id.etBirthday).requestFocus()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so month 4 is May, which matches the 1990-05-20
        // birthdate checked on the backend below.
        picker.datePicker.updateDate(1990, 4, 20)
        picker.click()
        screen.findViewById<View>(R.id.etGender).requestFocus()
        val genders = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Picks list index 1 of the gender choices, shown in the field as Woman and stored on the
        // backend as userGender 1.
        genders.listView.performItemClick(null, 1, 1)
        genders.click()
        assertEquals("Woman", screen.findViewById<EditText>(R.id.etGender).text.toString())
        screen.findViewById<CheckBox>(R.id.cbTerms).performClick()
        screen.button("Sign up").performClick()

        // Success comes as an alert whose positive button leads on to login.
        alert(app.getString(R.string.sign_up_success)).click()
        follow(LoginActivity::class.java)
        // Logging in on the backend directly shows the account exists with the typed email and
        // password.
        val profile = api("auth/login", "email" to "$n@mail.example", "password" to "secret1").getJSONObject("profile")
        assertEquals(listOf(n, "1990-05-20", 1), listOf(profile.getString("username"), profile.getString("birthdate"), profile.getInt("userGender")))
    }

    @Test
    fun signUpShowsEveryFieldErrorAndSendsNothing() {
        val n = "e" + System.nanoTime().toString().takeLast(9)
        val screen = launch(SignUpActivity::class.java)
        // Each input breaks a rule: an email with no domain suffix, a five-character password and
        // a confirmation that differs; birthday and gender stay empty and the terms box unticked.
        screen.type(R.id.etUsername to n, R.id.etEmail to "$n@mail", R.id.etPassword to "12345", R.id.etCPassword to "123456")
        screen.button("Sign up").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // No alert appears because validation stops the request before anything is sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // Expected errors follow the field order: none for the username, literal texts for email
        // and password, resource strings for the rest.
        assertEquals(listOf(null, "Invalid Email Address", "Password is too short") +
            listOf(R.string.error_cpassword, R.string.error_empty_birthday, R.string.error_empty_gender).map(app::getString),
            listOf(R.id.etUsernameLayout, R.id.etEmailLayout, R.id.etPasswordLayout, R.id.etCPasswordLayout, R.id.etBirthdayLayout,
                R.id.etGenderLayout).map { screen.error(it) })
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvErrorTerms).visibility)
        // The backend answers error when asked to reset a password for n, which the test takes as
        // proof that no account under that name was created.
        assertEquals("error", api("auth/forgotpassword", "email" to n).getString("status"))
    }

    @Test
    fun loginSignsInToChatAndSavesTheChatId() {
        val a = account()
        val screen = launch(LoginActivity::class.java)
        // The email goes into the username field; login accepts either.
        screen.type(R.id.etUsername to a.email, R.id.etPassword to a.password)
        screen.button("Log in").performClick()
        follow(HomeActivity::class.java)

        // The chat account the login signed into must use the email as its login, and its id must
        // be saved as chat_id on the backend profile.
        val chatUser = Store.chatUser()
        assertEquals(a.email, chatUser.login)
        val token = prefs.getString("token", "")!!
        assertEquals(chatUser.id, api("user/profile-new", "token" to token, method = "GET").getJSONObject("profile").getInt("chat_id"))
        // After login the typed password is kept in prefs as is.
        assertEquals(a.password, prefs.getString("password", ""))
    }

    @Test
    fun loginWithWrongPasswordShowsTheServersMessage() {
        val a = account()
        val screen = launch(LoginActivity::class.java)
        // Logs in by username with a wrong password; the server's message must be shown as sent,
        // and no token is stored.
        screen.type(R.id.etUsername to a.username, R.id.etPassword to "wrong12")
        screen.button("Log in").performClick()
        alert("Wrong e-mail, username or password")
        assertEquals("", prefs.getString("token", ""))
    }

    @Test
    fun forgotPasswordChecksTheEmailThenSendsIt() {
        val a = account()
        // any = true because the link is not a Button but a plain text view.
        launch(LoginActivity::class.java).button("Forgot password?", any = true).performClick()
        val screen = follow(ForgotPasswordActivity::class.java)
        screen.type(R.id.etUsername to a.username)
        // A username is not an email address, so the screen's own check rejects it before sending.
        screen.button("Send").performClick()
        assertEquals("Invalid Email Address", screen.error(R.id.etUsernameLayout))

        screen.type(R.id.etUsername to a.email)
        screen.button("Send").performClick()
        // With a valid email the backend's confirmation is shown; confirming it clears the field
        // error, opens login and finishes this screen.
        alert("Password reset instructions were sent to ${a.email}").click()
        assertNull(screen.error(R.id.etUsernameLayout))
        follow(LoginActivity::class.java)
        assertTrue(screen.isFinishing)
    }
}
