/*
 * Robolectric tests that drive the own-profile tab, the profile details editor, settings and the
 * upgrade screen by clicking their views, then check the results both on screen and through
 * backend calls. Each test makes an account, signs in and moves between screens by following the
 * activities the app starts. Screens that would hand a result back on a device, such as the
 * gallery, crop, maps and details screens, have that result passed back by hand with
 * receiveResult. The private helpers at the end handle popup menus, the positive button of
 * dialogs, touch taps, colour photos and reads of profile, pictures, setting and subscriptions
 * from the backend.
 */
package com.sa.apps.silk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.innovattic.rangeseekbar.RangeSeekBar
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.view.auth.LoginActivity
import com.sa.apps.silk.view.home.HomeActivity
import com.sa.apps.silk.view.home.profile.MapsActivity
import com.sa.apps.silk.view.home.profile.ProfileDetailsActivity
import com.sa.apps.silk.view.home.profile.ProfileFragment
import com.sa.apps.silk.view.home.profile.SettingActivity
import com.sa.apps.silk.view.home.profile.UpgradeActivity
import com.sa.apps.silk.view.web.WebViewActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Own profile, profile details edit, settings and upgrade. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileJobsTest : AppTest() {

    /**
     * Covers one whole session on the profile tab: it reads the shown facts, saves an about-me
     * text, uploads two photos, edits the first one and sends an invite.
     */
    @Test
    fun ownProfileShowsFactsEditsAboutMeAddsAndEditsPhotosAndInvites() {
        val a = account()
        val home = signIn(a)
        val page = profilePage(home)
        // Only the start of the title is pinned, which is the username and a comma; the text after
        // the comma is not checked.
        assertTrue(text(page, R.id.tvTitle).startsWith("${a.username}, "))
        // A new account's about-me text is "hi <username>", and the last assertion of the next
        // test reads the same value from the backend.
        assertEquals("hi ${a.username}", text(page, R.id.tvSubTitle))
        assertEquals("No", text(page, R.id.tvSmoking))

        page.findViewById<View>(R.id.tvSubTitle).performClick()
        // Clicking the subtitle opens a dialog, and the new text goes into its field before OK is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etAbout).setText("Loves hiking")
        ok()
        // The save is checked through the backend profile rather than the view, so a label that
        // changed only on screen would not pass.
        waitFor("about me on the backend") { profile(a).optString("aboutme") == "Loves hiking" }

        // The read-storage permission is granted before the photo menu is used, as
        // editWithoutImageCache also does.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val pager = page.findViewById<ViewPager>(R.id.imagesPager)
        // RED becomes photo 1 and BLUE photo 2, so the waits expect counts of 1 and then 2 on both
        // the backend and the pager.
        listOf(RED, BLUE).forEachIndexed { i, rgb ->
            menu(page.findViewById(R.id.addImage), R.id.menuUpload)
            // The gallery intent is answered with a file URI pointing to a PNG of that colour;
            // picked writes to the same cache file each time, so each pick replaces the previous
            // one.
            shadowOf(home).receiveResult(started("the gallery") { it.action == Intent.ACTION_PICK }, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked(rgb))))
            crop(home)
            // Both the backend list and the pager adapter must reach i + 1, which shows that the
            // upload was stored and the page was refreshed.
            waitFor("photo ${i + 1} on the backend and the page") { pictures(a).length() == i + 1 && pager.adapter?.count == i + 1 }
        }
        val first = pictures(a).getJSONObject(0).getString("url")
        // The image is fetched straight from the backend's upload path, and it must be served as
        // image/jpeg even though the picked file was a PNG.
        OkHttpClient().newCall(Request.Builder().url(backend + "upload/image/" + first).build()).execute().use { assertEquals("image/jpeg", it.header("Content-Type")) }
        // Editing the shown photo crops its cached image and replaces that photo on the backend.
        waitFor("the first photo shown") { shows(pager, RED) }
        menu(page.findViewById(R.id.addImage), R.id.menuEdit)
        crop(home)
        // The replacement shows as a changed URL at index 0, not as an extra picture.
        waitFor("the first photo replaced") { pictures(a).getJSONObject(0).getString("url") != first }

        page.findViewById<View>(R.id.ivInvite).performClick()
        // The invite click first asks for confirmation, and only after OK is the share intent
        // started with the invite_txt string as its text.
        ok()
        assertEquals(app.getString(R.string.invite_txt), started("the share sheet") { it.action == Intent.ACTION_SEND }.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Cover and remove act on the photo the pager shows, edit works without an image cache, and a blank about me is refused. */
    @Test
    fun photoMenuActsOnTheShownPhotoAndBlankAboutMeIsRefused() {
        // Photos are uploaded before sign-in so the page loads with two of them already present.
        val a = account()
        upload(a, RED)
        // The id of the second picture is taken from the upload reply, so the later assertion can
        // tell which photo was left after the removal.
        val second = upload(a, BLUE).getJSONArray("pictures").getJSONObject(1).getInt("id")
        val page = profilePage(signIn(a))
        val pager = page.findViewById<ViewPager>(R.id.imagesPager)
        waitFor("two photos") { pager.adapter?.count == 2 }
        // Moving the pager to index 1 makes the following menu action apply to the second photo,
        // and the wait then checks is_cover on index 1.
        pager.currentItem = 1
        menu(page.findViewById(R.id.addImage), R.id.menuSetCover)
        waitFor("the cover on the backend") { pictures(a).getJSONObject(1).getInt("is_cover") == 1 }
        pager.currentItem = 0
        // Remove asks for confirmation, which ok() presses; the photo removed is the shown one at
        // index 0.
        menu(page.findViewById(R.id.addImage), R.id.menuRemovePhoto)
        ok()
        waitFor("the shown photo removed") { pictures(a).length() == 1 && pager.adapter?.count == 1 }
        assertEquals(second, pictures(a).getJSONObject(0).getInt("id"))
        // After the removal the pager must show the BLUE photo, which is the one that is left.
        waitFor("the photo left shown") { shows(pager, BLUE) }
        editWithoutImageCache(page.findViewById(R.id.addImage))

        page.findViewById<View>(R.id.tvSubTitle).performClick()
        // The text is only whitespace, so it is refused: a toast appears and the backend keeps the
        // old about-me text.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etAbout).setText("  ")
        ok()
        assertEquals("About me text is required", ShadowToast.getTextOfLatestToast())
        assertEquals("hi ${a.username}", profile(a).getString("aboutme"))
    }

    /**
     * Edits the details screen while home is held in a controller, so home can be paused, stopped,
     * restarted and resumed around the editor.
     */
    @Test
    fun profileDetailsEditSavesAnswersTextAndAgeRange() {
        val a = account()
        upload(a)
        val home = signInKeepingHome(a)
        val page = profilePage(home.get())
        page.findViewById<View>(R.id.viewProfile).performClick()
        val details = follow(ProfileDetailsActivity::class.java)
        // Home is paused and stopped while the details screen covers it, as it would be on a
        // device.
        home.pause().stop()
        details.findViewById<View>(R.id.tvSmoking).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        ok()
        assertEquals("Yes", text(details.root, R.id.tvSmoking))
        details.findViewById<EditText>(R.id.etWork).setText("Bakery")
        // Edit photo is opened from the first image's menu on this screen too, with no image cache
        // present.
        editWithoutImageCache(details.findViewById(R.id.dotsImage1))
        val bar = details.findViewById<RangeSeekBar>(R.id.rangeBarAge)
        // The tap is placed at fractions of the bar's size, so it has to wait until the bar has a
        // non-zero width.
        waitFor("the range bar laid out") { bar.width > 0 }
        // A tap at the centre moves a thumb; the new range is not predicted, only required to
        // differ from the 18-80 default.
        tap(bar, 0.5f, 0.5f)
        val range = text(details.root, R.id.tvAgeRange)
        assertNotEquals("18-80", range)

        details.findViewById<View>(R.id.applySettings).performClick()
        waitFor("the editor closed") { details.isFinishing }
        val s = setting(a)
        assertEquals(1, s.getInt("personal_smoking"))
        assertEquals("Bakery", s.getString("work"))
        // The label must match min_age and max_age joined by a hyphen, for example "30-80" for
        // min_age 30 and max_age 80.
        assertEquals(range, "${s.getInt("min_age")}-${s.getInt("max_age")}")
        // Saving finishes the editor with RESULT_OK, and the next steps hand that result to home.
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        home.restart()
        // The result is delivered after restart and before resume, which is the order used on a
        // device, and it must make the profile reload.
        shadowOf(home.get()).receiveResult(details.intent, Activity.RESULT_OK, shadowOf(details).resultIntent)
        home.resume()
        waitFor("the profile refreshed") { text(page, R.id.tvSmoking) == "Yes" }
    }

    @Test
    fun settingsShowSaveDistanceAndGendersPickLocationAndOpenPages() {
        // The account is made with gender 1; the settings screen then shows "Woman" as the gender
        // label.
        val a = account(gender = 1)
        profilePage(signIn(a)).findViewById<View>(R.id.ivSetting).performClick()
        val settings = follow(SettingActivity::class.java)
        // A new account's settings show 50 Km, 18-80, notifications on and the km unit.
        waitFor("the settings") { text(settings.root, R.id.tvDistance) == "50 Km" }
        assertEquals("18-80", text(settings.root, R.id.tvAgeRange))
        assertEquals("Woman", text(settings.root, R.id.tvUserGender))
        assertTrue(settings.findViewById<SwitchCompat>(R.id.swNotification).isChecked)
        assertTrue(settings.findViewById<RadioButton>(R.id.rbKm).isChecked)

        settings.findViewById<View>(R.id.privacy).performClick()
        val web = follow(WebViewActivity::class.java)
        assertEquals(app.getString(R.string.privacyPolicy), text(web.root, R.id.tvTitle))
        // The privacy row opens the web screen with the privacy title, and that screen loads the
        // URL from ApiConstant.
        assertEquals(ApiConstant.PRIVACY_POLICY_URL, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        settings.findViewById<View>(R.id.tvLocation).performClick()
        val maps = follow(MapsActivity::class.java)
        // The map fragment's view is the tap target, and tap needs its size to be set first.
        val map = maps.supportFragmentManager.findFragmentById(R.id.map)!!.requireView()
        waitFor("the map laid out") { map.width > 0 }
        // The tap lands at 75% of the width and 25% of the height; a non-zero lat afterwards shows
        // that a point was chosen.
        tap(map, 0.75f, 0.25f)
        click(maps, "Use this location")
        assertNotEquals(0.0, maps.lat)
        // The map screen's result goes to settings, which then saves the location to the backend.
        shadowOf(settings).receiveResult(maps.intent, shadowOf(maps).resultCode, shadowOf(maps).resultIntent)
        waitFor("the location on the backend") { !setting(a).isNull("location_lat") }
        // The stored coordinates must match the picked ones to within 1e-6.
        assertEquals(maps.lat, setting(a).getDouble("location_lat"), 1e-6)
        assertEquals(maps.lng, setting(a).getDouble("location_lon"), 1e-6)

        // Setting progress to 25 is saved as the distance "25", and choosing "Other" is saved as
        // preference_gender "2".
        settings.findViewById<SeekBar>(R.id.barDistance).progress = 25
        click(settings, "Other")
        click(settings, "Save")
        waitFor("the settings closed") { settings.isFinishing }
        assertEquals("25", setting(a).getString("distance"))
        assertEquals("2", setting(a).getString("preference_gender"))
    }

    /** Settings that fail to load leave the gender label matching no entry; OK without a choice changes nothing. */
    @Test
    fun genderPickWithoutLoadedSettingsChangesNothing() {
        val home = signIn(account())
        // The stored token's session is ended on the backend directly, so the settings screen's
        // load is refused while the app still holds the token.
        api("auth/logout", "token" to prefs.getString("token", "")!!)
        SettingActivity.open(home)
        val settings = follow(SettingActivity::class.java)
        // The test waits until the progress dialog closes, which shows the refused load has been
        // handled.
        waitFor("the settings refused") { !settings.progressDialog.isShowing }
        settings.findViewById<View>(R.id.tvUserGender).performClick()
        ok()
        // With no entry chosen, OK leaves the gender label empty.
        assertEquals("", text(settings.root, R.id.tvUserGender))
    }

    @Test
    fun logoutDeactivateAndDeleteEndTheSession() {
        val a = account()
        openSettings(a, "Log out")
        // Logout stores the token as an empty string; a removed key would return the null default
        // instead.
        assertEquals("", prefs.getString("token", null))
        // The chat server's session ended too: an update of its user has no session to act on.
        assertEquals(403, (runCatching { QBUsers.updateUser(QBUser()).perform() }.exceptionOrNull() as? QBResponseException)?.httpStatusCode)

        val b = account()
        openSettings(b, "Deactivate account")
        // A deactivated account's profile request gets status "error", but logging in again
        // succeeds with a "Welcome back" message.
        assertEquals("error", profileReply(b).getString("status"))
        assertTrue(api("auth/login", "email" to b.email, "password" to b.password).getString("message").startsWith("Welcome back"))

        val c = account()
        openSettings(c, "Delete account")
        // A deleted account can no longer log in.
        assertEquals("error", api("auth/login", "email" to c.email, "password" to c.password).getString("status"))
    }

    @Test
    fun upgradeListsPlansStaysUnpaidUntilAPurchaseIsReported() {
        val a = account()
        val up = upgrade(a)
        val rv = up.findViewById<RecyclerView>(R.id.rvSubscription)
        // The plan list must contain the monthly label and the expired six-month label.
        assertTrue(texts(rv).containsAll(listOf("Monthly subscription for: ", "Six months(Expired)")))
        rv.getChildAt(0).performClick()
        waitFor { true }
        // Selecting a plan without a reported purchase leaves the backend with no active
        // subscription.
        assertTrue(subscriptions(a).isNull("active"))

        // A purchase state of 0 is handled as completed, while the next test passes 4 for a
        // pending purchase.
        buy(up, 0)
        waitFor("the confirmation") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Subscription Purchased Successfully"
        }
        ok()
        assertEquals(Activity.RESULT_OK, shadowOf(up).resultCode)
        // The reported purchase activates pack 1 on the backend, and the screen finishes with
        // RESULT_OK.
        assertEquals(1, subscriptions(a).getJSONObject("active").getInt("packId"))
    }

    /** The finished trial can't be bought, and a pending purchase is not reported. */
    @Test
    fun upgradeRefusesTheTrialAndPendingPurchases() {
        val a = account()
        val up = upgrade(a)
        val rv = up.findViewById<RecyclerView>(R.id.rvSubscription)
        // The third row is the finished trial, and tapping it only shows a toast.
        rv.getChildAt(2).performClick()
        assertEquals("You already finished your trial version.", ShadowToast.getTextOfLatestToast())
        rv.getChildAt(0).performClick()
        // A purchase is reported with state 4 after the first plan is selected; the app shows the
        // pending toast and sends nothing to the backend.
        buy(up, 4)
        waitFor { true }
        assertEquals("Subscription purchase is pending.", ShadowToast.getTextOfLatestToast())
        assertTrue(subscriptions(a).isNull("active"))
    }

    /**
     * Lookups through the decor view search the whole activity window.
     */
    private val Activity.root: View get() = window.decorView
    /**
     * RGB values of the uploaded photos, which shows() compares against the pager's current image.
     */
    private val RED = 0xff0000
    private val BLUE = 0x0000ff
    /**
     * The base URL comes from the backend.url system property, and stored images are fetched from
     * under upload/image/.
     */
    private val backend = System.getProperty("backend.url") + "/admin/public/"

    /**
     * Opens tab 4 and waits until the ProfileFragment's view has a non-empty title, meaning the
     * profile data has been shown, then returns that view.
     */
    private fun profilePage(home: HomeActivity): View {
        home.openTab(4)
        var page: View? = null
        waitFor("the profile") {
            page = home.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().firstOrNull()?.view
            page?.let { text(it, R.id.tvTitle).isNotEmpty() } == true
        }
        return page!!
    }

    /** As signIn, keeping home's controller: home stops while another screen covers it, as on a device. */
    private fun signInKeepingHome(a: Account): ActivityController<HomeActivity> {
        // startSignedIn replaces the usual sign-in, and home is then built from the intent that
        // sign-in started, so this test owns home's lifecycle.
        startSignedIn(a)
        return Robolectric.buildActivity(HomeActivity::class.java, started("home") { it.component?.className == HomeActivity::class.java.name }).setup()
    }

    /**
     * Runs one confirmed settings action by its button label, then requires that the login screen
     * is started.
     */
    private fun openSettings(a: Account, action: String) {
        SettingActivity.open(signIn(a))
        click(follow(SettingActivity::class.java), action)
        ok()
        follow(LoginActivity::class.java)
    }

    /**
     * Opens the upgrade screen from settings and waits until exactly three plan rows are bound.
     */
    private fun upgrade(a: Account): UpgradeActivity {
        SettingActivity.open(signIn(a))
        click(follow(SettingActivity::class.java), "Upgrade")
        val up = follow(UpgradeActivity::class.java)
        waitFor("the plans") { up.findViewById<RecyclerView>(R.id.rvSubscription).childCount == 3 }
        return up
    }

    /** A purchase of the monthly plan as the billing client hands it over. */
    private fun buy(up: UpgradeActivity, state: Int) = up.onPurchasesUpdated(
        BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
        listOf(Purchase(JSONObject().put("orderId", "GPA.1").put("packageName", app.packageName)
            .put("productId", "com.stars.dating.monthly").put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", state).put("purchaseToken", "token-1").put("acknowledged", false).toString(), "signature")))

    /** Opens the popup menu of [anchor] and picks the item [id]. */
    private fun menu(anchor: View, id: Int) {
        // The empty wait after the click gives the popup time to appear before its window is read.
        anchor.performClick()
        waitFor { true }
        // The menu is taken to be the first ListView found in the latest popup window's content.
        val list = views(shadowOf(app).latestPopupWindow.contentView).filterIsInstance<android.widget.ListView>().first()
        // The position is found by item id, so menu order does not matter; first() throws if no
        // item has that id.
        val at = (0 until list.adapter.count).first { (list.adapter.getItem(it) as android.view.MenuItem).itemId == id }
        // The click passes the adapter's own view, position and id, as a real tap on the row
        // would.
        list.performItemClick(list.adapter.getView(at, null, list), at, list.adapter.getItemId(at))
    }

    /** Clicks the positive button of the latest dialog; its handler runs on the main looper. */
    private fun ok() {
        // android.R.id.button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        waitFor { true }
    }

    /** A touch down and up at fractions of [v]'s size. */
    private fun tap(v: View, x: Float, y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        // Both events use time 0 and no meta state; for example, width 400 and x 0.5 put the touch
        // at 200.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, v.width * x, v.height * y, 0))
    }

    private fun click(a: Activity, label: String) = click(a.root, label)

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** A photo of colour [rgb] as the gallery hands it over. */
    private fun picked(rgb: Int) = File(app.cacheDir, "pick.png").apply { writeBytes(png(rgb)) }

    /** With the image cache gone (never made, or cleared), "Edit photo" from [anchor]'s menu still opens the crop screen. */
    private fun editWithoutImageCache(anchor: View) {
        // The Picasso disk cache is deleted so the edit path runs with no cached image.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        File(app.cacheDir, "picasso-cache").deleteRecursively()
        menu(anchor, R.id.menuEdit)
        // Fails unless the crop activity was started.
        started("the crop screen") { it.component?.className == CropImageActivity::class.java.name }
    }

    /** The crop screen the app opened does its work, and its result goes back to [home]. */
    private fun crop(home: HomeActivity) = follow(CropImageActivity::class.java).let {
        // The crop screen's result code and data are passed unchanged to home's onActivityResult.
        shadowOf(home).receiveResult(it.intent, shadowOf(it).resultCode, shadowOf(it).resultIntent)
    }

    private fun profileReply(a: Account) = api("user/profile-new", "token" to a.token, method = "GET")
    private fun pictures(a: Account) = profile(a).getJSONArray("profilepictures")
    /**
     * Settings are read from the "setting" object of the GET reply.
     */
    private fun setting(a: Account) = api("user/setting-new", "token" to a.token, method = "GET").getJSONObject("setting")
    /**
     * This request is sent without method = "GET", unlike the profile and setting reads.
     */
    private fun subscriptions(a: Account) = api("user/getSubscriptions", "token" to a.token)
}
