/*
 * Tests the rules that sign-in and stored state depend on, each checked directly rather than
 * through the screens. Validators, date helpers, preference storage, request-map conversion,
 * call-result reporting and the hex and MD5 helpers are each given known inputs. Objects come from
 * Koin through get(). Call results are read from a LiveData once its status leaves LOADING. The
 * subscription task's background method is called through reflection and writes the status that
 * the test then reads from the preferences.
 */
package com.sa.apps.silk

import androidx.lifecycle.MutableLiveData
import com.sa.apps.silk.crypt.Mcrypt
import com.sa.apps.silk.model.bean.ProfilePicture
import com.sa.apps.silk.model.bean.Subscription
import com.sa.apps.silk.model.bean.User
import com.sa.apps.silk.model.bean.requests.LoginRequest
import com.sa.apps.silk.model.bean.responses.LoginResponse
import com.sa.apps.silk.model.local.preference.PreferenceHelper
import com.sa.apps.silk.model.remote.ApiResponse
import com.sa.apps.silk.model.remote.ApiResponse.Status
import com.sa.apps.silk.model.remote.DataFetchCall
import com.sa.apps.silk.model.remote.ReflectionUtil
import com.sa.apps.silk.model.repo.AppRepository
import com.sa.apps.silk.model.repo.UserRepository
import com.sa.apps.silk.service.SubscriptionWatcher
import com.sa.apps.silk.tasks.SubscriptionTask
import com.sa.apps.silk.utils.DeviceUtil
import com.sa.apps.silk.utils.validations.Validator
import com.sa.apps.silk.view_model.SaveSettingRequest
import android.app.job.JobParameters
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import retrofit2.Response
import java.io.IOException
import java.util.Calendar
import java.util.TimeZone

/** The rules sign-in rests on: validation, dates, stored state, request maps, call results, the subscription check. */
class RulesTest : AppTest(), KoinComponent {

    @Test
    fun validatorAcceptsAndRefusesInputs() {
        val v = get<Validator>()
        // 21 characters is one over the length limit: the sign-in and sign-up password rules
        // accept 20 and refuse 21.
        val long = "x".repeat(21)
        // A value of only spaces counts as missing, digits alone are invalid, and an address
        // without a dot after the @ is invalid.
        assertEquals(listOf("Email is mandatory", "Invalid Email Address", "Invalid Email Address", null),
            listOf(" ", "123456", "ann@mail", "ann.lee@mail.example").map(v::validateEmail))
        assertEquals(listOf("Username/Email is mandatory", null, "Invalid Email", null),
            listOf("", "ann", "ann@", "ann@mail.example").map(v::validateUserName))
        assertEquals(listOf("Password is mandatory", "Invalid Password", null, "Invalid Password"),
            listOf("", "12345", "x".repeat(20), long).map(v::validatePassword))
        // At sign-up, 5 characters is too short, 6 is accepted and 21 is too long.
        assertEquals(listOf("Password is too short", "Password too Long.", null), listOf("12345", long, "123456").map(v::validatePasswordSignUp))
    }

    @Test
    fun ageTurnsOnTheBirthdayAndExpiryIsShownInLocalTime() {
        // Builds the date that is `days` from today and 20 years back, formatted the way the app
        // displays dates.
        fun birthday(days: Int) = Calendar.getInstance().apply { add(Calendar.DATE, days); add(Calendar.YEAR, -20) }
            .let { DeviceUtil.displayDateFormat.format(it.time) }
        // Age goes up on the birthday itself: today gives 20, tomorrow 19 and yesterday 20.
        assertEquals("20", DeviceUtil.getAgeFromDate(birthday(0)))
        assertEquals("19", DeviceUtil.getAgeFromDate(birthday(1)))
        assertEquals("20", DeviceUtil.getAgeFromDate(birthday(-1)))

        val zone = TimeZone.getDefault()
        try {
            // At GMT+2, the stored 13:45 is shown as 03:45 PM, so the input is read as UTC and
            // shown in local time.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
            assertEquals("05 Mar,2024 03:45 PM", DeviceUtil.getExpiryDate("2024-03-05 13:45:00"))
        } finally {
            // The default zone is restored in finally, so the change cannot affect later tests
            // even if the assertion fails.
            TimeZone.setDefault(zone)
        }
        // Null and empty input both give an empty string rather than an error.
        assertEquals("", DeviceUtil.getExpiryDate(null))
        assertEquals("", DeviceUtil.getExpiryDate(""))
    }

    @Test
    fun storedTokenAndUserRoundTripAndClear() {
        val helper = get<PreferenceHelper>()
        val repo = get<AppRepository>()
        assertFalse(repo.getIsTokenAvailable())
        // Token availability follows the "token" preference key alone.
        helper["token"] = "t1"
        assertTrue(repo.getIsTokenAvailable())
        assertEquals("t1", repo.token)

        val sub = Subscription(packId = 2, packName = "Gold", endDate = "2030-01-01 00:00:00")
        // The nested picture and subscription, plus userGender and minAge set after construction,
        // must all survive the stored copy.
        helper.saveUser(User(id = 7, username = "ann", chatId = 42, profilePictures = arrayListOf(ProfilePicture(3, 1, "a.jpg")),
            activeSubscription = sub).apply { userGender = 1; minAge = 21 })
        val user = helper.getUser()!!
        assertEquals(listOf(7, "ann", 42, 1, 21), listOf(user.id, user.username, user.chatId, user.userGender, user.minAge))
        assertEquals("a.jpg", user.profilePictures!![0].url)
        assertEquals(sub, user.activeSubscription)

        helper["status_subscriber"] = "activated"
        // Clearing removes the user and the token and resets status_subscriber to an empty string.
        helper.clearUserPref()
        assertNull(helper.getUser())
        assertFalse(repo.getIsTokenAvailable())
        assertEquals("", helper.getStatusSubscriber())
    }

    /**
     * Defaults for the map test: 25.0 is written as "25", 2.5 as "2.5" and 30L as "30".
     */
    private class Point(val lat: Double = 25.0, val lon: Double = 2.5, val count: Long = 30)

    @Test
    fun requestMapsUseTheServersNames() {
        val util = get<ReflectionUtil>()
        val map = util.convertPojoToMap(SaveSettingRequest().apply { Token = "t1"; minAge = 18; prefGender = "1,2" })
        /**
         * Keys use the server's names: Token becomes token, prefGender becomes gender, and the
         * unset covid_vaccine is sent as "0".
         */
        assertEquals(listOf("t1", "18", "1,2", "0"), listOf("token", "min_age", "gender", "covid_vaccine").map { map[it] })
        /**
         * Neither the raw property name Token nor location or max_age appears in the map.
         */
        assertFalse(map.keys.any { it in listOf("Token", "location", "max_age") })
        assertEquals(mapOf("lat" to "25", "lon" to "2.5", "count" to "30"), util.convertPojoToMap(Point()))
    }

    /**
     * Runs start, then polls until the status is set and is not LOADING, and returns the final
     * ApiResponse.
     */
    private fun <T> result(live: MutableLiveData<ApiResponse<T>>, start: () -> Unit): ApiResponse<T> {
        start()
        waitFor("call result") { live.value?.status.let { it != null && it != Status.LOADING } }
        return live.value!!
    }

    /**
     * A DataFetchCall with no database side whose network reply is given directly; the !! means
     * each use expects an error result.
     */
    private fun fetch(reply: Deferred<Response<String>>) = MutableLiveData<ApiResponse<String>>().let { live ->
        result(live) {
            object : DataFetchCall<String>(live) {
                override fun createCallAsync() = reply
                override fun saveResult(result: String) {}
                override fun loadFromDB(): String? = null
                override fun shouldFetchFromDB() = false
            }.execute()
        }.error!!
    }

    @Test
    fun callsReportSuccessServerMessageOrNoConnection() {
        val repo = get<UserRepository>()
        val a = account()
        val live = MutableLiveData<ApiResponse<LoginResponse>>()
        // A wrong password gives code 401 with the server's message, and no token is stored.
        val refused = result(live) { repo.callLoginApi(LoginRequest(a.email, "wrong1", ""), live) }.error!!
        assertEquals(401, refused.code)
        assertEquals("Wrong e-mail, username or password", refused.message)
        assertEquals("", prefs.getString("token", ""))

        val ok = result(live) { repo.callLoginApi(LoginRequest(a.email, a.password, ""), live) }.data!!
        // A successful login stores the returned token and the account's user.
        assertEquals(ok.token, prefs.getString("token", ""))
        assertEquals(a.id, get<PreferenceHelper>().getUser()!!.id)

        // An IOException becomes code 0 with the no-connection message.
        val down = fetch(CompletableDeferred<Response<String>>().apply { completeExceptionally(IOException("down")) })
        assertEquals(0, down.code)
        assertEquals("Could not reach the server. Please check your connection.", down.message)
        // An HTML error body is not passed through; the message names the status code instead.
        assertEquals("The server could not handle the request (502).",
            fetch(CompletableDeferred(Response.error(502, "<html>bad gateway</html>".toResponseBody()))).message)
    }

    @Test
    fun mcryptHexAndMd5() {
        val m = Mcrypt()
        val bytes = byteArrayOf(0, 15, -1, 127, -128)
        // Each byte becomes two lowercase digits: 15 is 0f, -1 is ff and -128 is 80.
        assertEquals("000fff7f80", m.bin2hex(bytes))
        // Uppercase input decodes to the same bytes.
        assertArrayEquals(bytes, m.hex2bin("000FFF7F80"))
        // Odd-length input and non-hex characters both fail.
        assertTrue(runCatching { m.hex2bin("abc") }.isFailure)
        assertTrue(runCatching { m.hex2bin("zz") }.isFailure)
        // This is the standard MD5 digest of the empty string.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", m.md5(""))
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", m.md5("363"))
    }

    @Test
    fun subscriptionTaskStoresTheBackendsStatus() {
        val a = account()
        val task = SubscriptionTask(Robolectric.setupService(SubscriptionWatcher::class.java))
        // doInBackground is not accessible from here, so it is called by reflection with a
        // one-element array holding null.
        val work = SubscriptionTask::class.java.getDeclaredMethod("doInBackground", Array<JobParameters>::class.java).apply { isAccessible = true }
        fun check(): String {
            work.invoke(task, arrayOfNulls<JobParameters>(1))
            return prefs.getString("status_subscriber", "")!!
        }
        // commit() writes synchronously, so the task sees the token right away.
        prefs.edit().putString("token", a.token).commit()
        val plan = api("user/getSubscriptions", "token" to a.token).getJSONArray("plans").getJSONObject(0)
        // The first plan is bought directly on the backend, giving its packId and its product id
        // in the verification JSON.
        val bought = api("user/updateSubscription", "token" to a.token, "newPackId" to plan.getString("packId"),
            "verifySubscriptionResult" to "{\"productId\":\"${plan.getString("appleIdentifier")}\"}")
        assertEquals("success", bought.getString("status"))
        assertEquals("activated", check())

        prefs.edit().putString("token", "expired").commit()
        // A token the backend does not accept makes the task store "inactivated".
        assertEquals("inactivated", check())
    }
}
