package com.sa.apps.silk

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.job.JobScheduler
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.quickblox.core.server.Store
import com.sa.apps.silk.service.SubscriptionWatcher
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Jobs 1-5: start, welcome, sign up, log in, forgot password, each through the app's own screens. */
class AuthJobsTest : AppTest() {

    /** The button (or, with [any], any text view) showing [text]. */
    private fun Activity.button(text: String, any: Boolean = false): View = views(window.decorView).first { (any || it is Button) && it.text == text }

    private fun views(v: View): List<TextView> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    /** The latest framework alert, once it shows [message]. */
    private fun alert(message: String): AlertDialog {
        waitFor("dialog \"$message\"") { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message?.toString() == message } == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Clicks a dialog button; the dialog hands the click on through the main looper. */
    private fun android.app.Dialog.click(which: Int = DialogInterface.BUTTON_POSITIVE) {
        (if (this is AlertDialog) getButton(which) else (this as androidx.appcompat.app.AlertDialog).getButton(which)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun launchWithoutToken(): WelcomeActivity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return follow(WelcomeActivity::class.java)
    }

    @Test
    fun startOpensWelcomeWithoutTokenAndLogsInSilentlyWithStoredCredentials() {
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        assertEquals(SubscriptionWatcher::class.java.name, scheduler.allPendingJobs.single().service.className)
        launchWithoutToken()

        val a = account()
        signIn(a)
        val token = prefs.getString("token", "")!!
        assertEquals(a.id, api("user/profile-new", "token" to token, method = "GET").getJSONObject("profile").getInt("id"))
        assertEquals("inactivated", prefs.getString("status_subscriber", ""))
        assertTrue(prefs.getString("userData", "")!!.contains("\"${a.username}\""))
    }

    @Test
    fun welcomeButtonsAskForTermsFirst() {
        val welcome = launchWithoutToken()
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(welcome).lastRequestedPermission.requestedPermissions)
        welcome.button("Sign up").performClick()
        val terms = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.terms_text), shadowOf(terms).message.toString())
        terms.click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(prefs.getBoolean("termsAccepted", false))
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == SignUpActivity::class.java.name })

        welcome.button("Sign up").performClick()
        ShadowAlertDialog.getLatestAlertDialog().click()
        assertTrue(prefs.getBoolean("termsAccepted", false))
        follow(SignUpActivity::class.java)
        welcome.button("Log in").performClick()
        follow(LoginActivity::class.java)
    }

    @Test
    fun signUpCreatesTheAccountThenOpensLogin() {
        val n = "s" + System.nanoTime().toString().takeLast(9)
        val screen = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        screen.type(R.id.etUsername, n)
        screen.type(R.id.etEmail, "$n@mail.example")
        screen.type(R.id.etPassword, "secret1")
        screen.type(R.id.etCPassword, "secret1")
        screen.findViewById<View>(R.id.etBirthday).requestFocus()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.datePicker.updateDate(1990, 4, 20)
        picker.click()
        screen.findViewById<View>(R.id.etGender).requestFocus()
        val genders = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        genders.listView.performItemClick(null, 1, 1)
        genders.click()
        assertEquals("Woman", screen.findViewById<EditText>(R.id.etGender).text.toString())
        screen.findViewById<CheckBox>(R.id.cbTerms).performClick()
        screen.button("Sign up").performClick()

        alert(app.getString(R.string.sign_up_success)).click()
        follow(LoginActivity::class.java)
        val profile = api("auth/login", "email" to "$n@mail.example", "password" to "secret1").getJSONObject("profile")
        assertEquals(listOf(n, "1990-05-20", 1), listOf(profile.getString("username"), profile.getString("birthdate"), profile.getInt("userGender")))
    }

    @Test
    fun signUpShowsEveryFieldErrorAndSendsNothing() {
        val n = "e" + System.nanoTime().toString().takeLast(9)
        val screen = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        screen.type(R.id.etUsername, n)
        screen.type(R.id.etEmail, "$n@mail")
        screen.type(R.id.etPassword, "12345")
        screen.type(R.id.etCPassword, "123456")
        screen.button("Sign up").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertNull(screen.error(R.id.etUsernameLayout))
        assertEquals("Invalid Email Address", screen.error(R.id.etEmailLayout))
        assertEquals("Password is too short", screen.error(R.id.etPasswordLayout))
        assertEquals(app.getString(R.string.error_cpassword), screen.error(R.id.etCPasswordLayout))
        assertEquals(app.getString(R.string.error_empty_birthday), screen.error(R.id.etBirthdayLayout))
        assertEquals(app.getString(R.string.error_empty_gender), screen.error(R.id.etGenderLayout))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tvErrorTerms).visibility)
        assertEquals("error", api("auth/forgotpassword", "email" to n).getString("status"))
    }

    @Test
    fun loginSignsInToChatAndSavesTheChatId() {
        val a = account()
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.type(R.id.etUsername, a.email)
        screen.type(R.id.etPassword, a.password)
        screen.button("Log in").performClick()
        follow(HomeActivity::class.java)

        val chatUser = Store.chatUser()
        assertEquals(a.email, chatUser.login)
        val token = prefs.getString("token", "")!!
        assertEquals(chatUser.id, api("user/profile-new", "token" to token, method = "GET").getJSONObject("profile").getInt("chat_id"))
        assertEquals(a.password, prefs.getString("password", ""))
        assertEquals("inactivated", prefs.getString("status_subscriber", ""))
    }

    @Test
    fun loginWithWrongPasswordShowsTheServersMessage() {
        val a = account()
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.type(R.id.etUsername, a.username)
        screen.type(R.id.etPassword, "wrong12")
        screen.button("Log in").performClick()
        alert("Wrong e-mail, username or password")
        assertEquals("", prefs.getString("token", ""))
    }

    @Test
    fun forgotPasswordChecksTheEmailThenSendsIt() {
        val a = account()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.button("Forgot password?", any = true).performClick()
        val screen = follow(ForgotPasswordActivity::class.java)
        screen.type(R.id.etUsername, a.username)
        screen.button("Send").performClick()
        assertEquals("Invalid Email Address", screen.error(R.id.etUsernameLayout))

        screen.type(R.id.etUsername, a.email)
        screen.button("Send").performClick()
        alert("Password reset instructions were sent to ${a.email}").click()
        assertNull(screen.error(R.id.etUsernameLayout))
        follow(LoginActivity::class.java)
        assertTrue(screen.isFinishing)
    }
}
