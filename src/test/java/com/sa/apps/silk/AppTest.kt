package com.sa.apps.silk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sa.apps.silk.view.SplashActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import com.sa.apps.silk.view.home.HomeActivity
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.math.abs

/**
 * Base of the job tests: the app runs as Android starts it (MyApplication, then its activities),
 * against the backend stand-in. Accounts are made on the backend directly, then the app signs in
 * through its own launcher (SplashActivity's silent login).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    data class Account(val username: String, val email: String, val password: String, val id: Int, val token: String)

    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences("sa_app_prefs", Context.MODE_PRIVATE)

    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun startBackend() {
        BackendServer.ensureStarted()
        // Android creates the manifest's providers at start; Robolectric leaves that to the host
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.sa.apps.silk.com.squareup.picasso")
        // Picasso.get() keeps its first application (and cache folder): this test's app makes a new one
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopApp() {
        controllers.reversed().forEach { runCatching { it.close() } }
        stopKoin()
    }

    /** Creates [cls] from [intent] as Android would (kept, to be closed after the test). */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

    /** The user leaves the app: every screen it started stops. */
    fun toBackground() = controllers.forEach { c -> runCatching { c.pause() }; runCatching { c.stop() } }

    /**
     * Runs the main looper, letting network threads finish, until [done] holds. The app's clock
     * moves on as the wait goes, so delayed work (Picasso delivers its loads in batches) comes due.
     */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
            if (done()) return
            Thread.sleep(30)
        }
        fail("timed out waiting for $what")
    }

    /** Waits until the app starts an activity that [match]es ([what] names it); its intent. */
    fun started(what: String, timeoutMs: Long = 15000, match: (Intent) -> Boolean): Intent {
        var intent: Intent? = null
        waitFor("start of $what", timeoutMs) {
            while (intent == null) intent = shadowOf(app).nextStartedActivity?.takeIf(match) ?: break
            intent != null
        }
        return intent!!
    }

    /** Waits until the app starts [cls], then creates it as Android would. */
    fun <T : Activity> follow(cls: Class<T>, timeoutMs: Long = 15000): T =
        launch(cls, started(cls.simpleName, timeoutMs) { it.component?.className == cls.name })

    /** A new account on the backend (signed up and logged in there, outside the app). */
    fun account(gender: Int = 1, birthdate: String = "1995-05-20"): Account {
        val n = "u" + System.nanoTime().toString().takeLast(9)
        val password = "secret1"
        api("auth/register", "username" to n, "email" to "$n@mail.example", "password" to password,
            "birthdate" to birthdate, "gender" to "$gender", "aboutme" to "hi $n")
        val login = api("auth/login", "email" to "$n@mail.example", "password" to password)
        val profile = login.getJSONObject("profile")
        return Account(n, "$n@mail.example", password, profile.getInt("id"), login.getString("token"))
    }

    /** The app signs in as [a] from its launcher, with the credentials a past login stored. */
    fun signIn(a: Account): HomeActivity {
        startSignedIn(a)
        return follow(HomeActivity::class.java)
    }

    /** Starts the launcher with the credentials a past login of [a] stored. */
    fun startSignedIn(a: Account) {
        prefs.edit().putString("email", a.email).putString("password", a.password).putString("token", "stored").commit()
        launch(SplashActivity::class.java)
    }

    /** [a]'s profile as the backend holds it. */
    fun profile(a: Account): JSONObject = api("user/profile-new", "token" to a.token, method = "GET").getJSONObject("profile")

    /** A 60 by 40 PNG all of colour [rgb]. */
    fun png(rgb: Int = 0): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB).apply { graphics.run { color = Color(rgb); fillRect(0, 0, 60, 40) } }, "png", it)
    }.toByteArray()

    /** A photo of colour [rgb] added to [a]'s profile on the backend directly; the JSON reply. */
    fun upload(a: Account, rgb: Int = 0): JSONObject {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", a.token)
            .addFormDataPart("picture", "p.png", png(rgb).toRequestBody("image/png".toMediaType())).build()
        val url = System.getProperty("backend.url") + "/admin/public/v2/user/profilepicture/add"
        OkHttpClient().newCall(Request.Builder().url(url).post(body).build()).execute().use { return JSONObject(it.body!!.string()) }
    }

    /** [v] and every view under it. */
    fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Whether [pager]'s current page, placed in that pager, shows a photo of colour [rgb] in its middle. */
    fun shows(pager: ViewPager, rgb: Int): Boolean {
        val page = (pager.adapter as? FragmentPagerAdapter)?.getItem(pager.currentItem)?.view ?: return false
        val bitmap = (page.findViewById<ImageView>(R.id.image).drawable as? BitmapDrawable)?.bitmap ?: return false
        val c = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        return page.parent === pager && listOf(16, 8, 0).all { abs((c shr it and 255) - (rgb shr it and 255)) < 32 }
    }

    fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /** Clicks the view under [root] that shows [text]. */
    fun click(root: View, text: String) = views(root).first { it is TextView && it.text.toString() == text }.performClick()

    /** A form POST (or GET with query, or another method) to the backend's API; the JSON reply. */
    fun api(path: String, vararg fields: Pair<String, String>, method: String = "POST"): JSONObject {
        val url = (System.getProperty("backend.url") + "/admin/public/v2/" + path).toHttpUrl()
        val request = if (method == "POST") {
            Request.Builder().url(url).post(FormBody.Builder().apply { fields.forEach { add(it.first, it.second) } }.build())
        } else {
            Request.Builder().url(url.newBuilder().apply { fields.forEach { addQueryParameter(it.first, it.second) } }.build()).method(method, null)
        }
        OkHttpClient().newCall(request.build()).execute().use { return JSONObject(it.body!!.string()) }
    }
}
