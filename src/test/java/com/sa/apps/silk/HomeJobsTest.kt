/*
 * Exercises the signed-in home screen: its five pager pages, the around-me card stack with like,
 * dislike, favourite and paging, the favourites and search lists with filtering, unfavouriting,
 * paging retries and the upgrade gate, and a person's profile with its block flow. Tests build
 * data on the backend through api calls (accounts, locations, favourites, settings), sign in, then
 * drive views and check both the screen and the backend. settle() advances the main looper by one
 * second and follows most interactions so posted work has run. page() and row() settle before
 * reading a fragment's view or a list row. spot() gives each test's user an area of its own, so
 * other tests' people stay out of range.
 */
package com.sa.apps.silk

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.quickblox.chat.model.QBDialogType
import com.quickblox.core.server.Store
import com.quickblox.users.model.QBUser
import com.sa.apps.silk.model.bean.People
import com.sa.apps.silk.model.remote.ApiConstant
import com.sa.apps.silk.view.home.HomeActivity
import com.sa.apps.silk.view.home.aroundme.NearByFragment
import com.sa.apps.silk.view.home.chat.ChatFragment
import com.sa.apps.silk.view.home.fav.FavoriteFragment
import com.sa.apps.silk.view.home.profile.ProfileDetailsActivity
import com.sa.apps.silk.view.home.profile.ProfileFragment
import com.sa.apps.silk.view.home.profile.UpgradeActivity
import com.sa.apps.silk.view.home.search.PeopleDetailActivity
import com.sa.apps.silk.view.home.search.SearchFragment
import com.yuyakaido.android.cardstackview.CardStackLayoutManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate
import java.time.Period

/** Home pages, around me, favourites, search, a person's profile. */
class HomeJobsTest : AppTest() {

    @Test
    fun homeHasFivePagesAndHidesTabsOnExplore() {
        val home = signIn(account())
        val pager = home.binding.pager
        // getItem is asked for each index, so the page classes are checked in pager order.
        val types = (0 until 5).map { (pager.adapter as FragmentPagerAdapter).getItem(it).javaClass }
        assertEquals(listOf(FavoriteFragment::class.java, ChatFragment::class.java, NearByFragment::class.java,
            SearchFragment::class.java, ProfileFragment::class.java), types)
        // Home opens on page 2, the explore page, with the tabs hidden.
        assertEquals(2, pager.currentItem)
        assertEquals(View.GONE, home.binding.tabLayout.visibility)
        // Selecting the first tab moves the pager to favourites and shows the tabs again.
        home.binding.tabLayout.getTabAt(0)!!.select()
        settle()
        assertEquals(0, pager.currentItem)
        assertEquals(View.VISIBLE, home.binding.tabLayout.visibility)
        // An empty favourites page offers explore, which opens through openTab.
        val fav = page(home, 0)
        waitFor("empty favourites") { fav.findViewById<View>(R.id.llNoUsers).isShown }
        fav.findViewById<View>(R.id.btnGoToExplore).performClick()
        settle()
        // Going to explore through the button must hide the tabs again, just as opening on page 2
        // does.
        assertEquals(2, pager.currentItem)
        assertEquals(View.GONE, home.binding.tabLayout.visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aroundMeShowsNearestAndLikeDislikeFavourite() {
        val me = account()
        val (lat, lon) = spot(me)
        // Each of the three others gets a photo of its own colour, so shows() can tell which
        // person's photo a card's pager displays.
        val colours = listOf(0xff0000, 0x00ff00, 0x0000ff)
        // The others stand 0.01, 0.02 and 0.03 degrees of latitude north of me, so around me lists
        // them in index order, nearest first.
        val others = (1..3).map { account().also { a -> locate(a, lat + 0.01 * it, lon); upload(a, colours[it - 1]) } }
        val chatIds = others.map { chatUser(it) }
        // Clears the second person's about-me, which the holder check below relies on.
        api("user/aboutme", "token" to others[1].token, "aboutme" to "")
        val home = signIn(me)
        val nearby = page(home, 2)
        val cards = nearby.findViewById<RecyclerView>(R.id.cardStackView)
        waitFor("cards") { (cards.adapter?.itemCount ?: 0) >= 3 }
        settle()
        // A card title is the name followed by " ," and more; only the name is compared.
        assertEquals(others.map { it.username }, (0 until 3).map { title(cards, it).substringBefore(" ,") })
        // A card once bound to someone without an about-me shows the next one's about-me again.
        val holder = cards.adapter!!.createViewHolder(cards, 0)
        val about = { i: Int -> cards.adapter!!.bindViewHolder(holder, i); holder.itemView.findViewById<View>(R.id.tvSubTitle).visibility }
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(about(1), about(2)))
        // Each card's pager shows its own person's photo.
        (0 until 3).forEach { i ->
            val pager = views(cards.layoutManager!!.findViewByPosition(i)!!).filterIsInstance<ViewPager>().single()
            waitFor("card $i's photo") { shows(pager, colours[i]) }
        }

        // Three actions in order: the like button takes card 0, a left drag takes card 1 as a
        // dislike, and the favourite button takes card 2, so the top position ends at 3.
        nearby.findViewById<View>(R.id.like).performClick()
        settle()
        // A drag of 0.6 of the width to the left from the middle, e.g. width 1000 moves the finger
        // from x 500 to x -100.
        drag(cards, -cards.width * 0.6f)
        settle()
        nearby.findViewById<View>(R.id.fav).performClick()
        settle()
        assertEquals(3, (cards.layoutManager as CardStackLayoutManager).topPosition)

        // Only the third person is held as a favourite.
        waitFor("favourite held") { favs(me) == listOf(others[2].username) }
        // The like raises the first person's rating to 1, while the dislike leaves the second at
        // 0.
        waitFor("like held") { profile(others[0]).getInt("rating") == 1 }
        // Liked and disliked people leave around me; the favourite stays, now the nearest.
        assertEquals(others[2].username, around(me).first())
        assertEquals(0, profile(others[1]).getInt("rating"))
        // The like opened a chat with that person and said so.
        waitFor("liked-you message") {
            // Scans every private dialog for one with the liked person among its occupants that
            // holds the liked-you message naming me.
            Store.dialogs(QBDialogType.PRIVATE, null).any { d ->
                d.occupantsIds.contains(chatIds[0]) &&
                    Store.messages(d.dialogId, null).any { it.body == "${me.username} liked you" }
            }
        }
    }

    @Test
    fun aroundMeLoadsTheNextPageWhenTwoCardsAreLeft() {
        val me = account()
        val (lat, lon) = spot(me)
        // 32 people, each 0.001 degrees further north, so they are listed nearest first in
        // creation order.
        val people = (1..32).map { account().also { a -> locate(a, lat + 0.001 * it, lon) }.username }
        val home = signIn(me)
        val nearby = page(home, 2)
        val cards = nearby.findViewById<RecyclerView>(R.id.cardStackView)
        // The first page holds exactly PAGINATION_CARD_PER_PAGE cards before any swipe.
        waitFor("first page") { cards.adapter?.itemCount == ApiConstant.PAGINATION_CARD_PER_PAGE }
        // 28 dislikes, each settled, bring the stack near the end of the first page, where the
        // next page must be requested.
        repeat(28) {
            nearby.findViewById<View>(R.id.dislike).performClick()
            settle()
        }
        waitFor("second page") { cards.adapter!!.itemCount > ApiConstant.PAGINATION_CARD_PER_PAGE }
        settle()
        // The cards after the swiped ones must be people 28 to 30 in distance order.
        assertEquals(people.subList(28, 31), (28..30).map { title(cards, it).substringBefore(" ,") })

        // Coming back to the tab loads from the first page again, which starts with those not swiped yet.
        waitFor("dislikes held") { around(me).take(4) == people.subList(28, 32) }
        // Leaving for page 3 and coming back to page 2 makes the page reload from the first page.
        home.binding.pager.currentItem = 3
        settle()
        home.binding.pager.currentItem = 2
        // The old cards may still be shown until the reload lands, so the wait is for the first
        // card bound to person 28.
        waitFor("first page again") { cards.layoutManager!!.findViewByPosition(0) != null && title(cards, 0).startsWith(people[28] + " ,") }
        settle()
        assertEquals(people.subList(28, 31), (0..2).map { title(cards, it).substringBefore(" ,") })
    }

    /** A like's chat goes to the liked person, even when another card is swiped before the like's reply. */
    @Test
    fun aroundMeChatsWithTheLikedPersonWhenAnotherSwipeFollows() {
        val me = account()
        val (lat, lon) = spot(me)
        val others = (1..2).map { account().also { a -> locate(a, lat + 0.01 * it, lon) } }
        val chatIds = others.map { chatUser(it) }
        val home = signIn(me)
        val cards = page(home, 2).findViewById<RecyclerView>(R.id.cardStackView)
        waitFor("cards") { (cards.adapter?.itemCount ?: 0) >= 2 }
        val nearby = (home.binding.pager.adapter as FragmentPagerAdapter).getItem(2) as NearByFragment
        // like and dislike are called back to back without settling, so the dislike comes before
        // the like's reply; the chat must still open with the first person and never with the
        // second.
        nearby.like(0)
        nearby.dislike(1)
        waitFor("a chat with the liked person") { Store.dialogs(QBDialogType.PRIVATE, null).any { it.occupantsIds.contains(chatIds[0]) } }
        assertFalse(Store.dialogs(QBDialogType.PRIVATE, null).any { it.occupantsIds.contains(chatIds[1]) })
    }

    @Test
    fun nobodyAroundShowsTheEmptyView() {
        val me = account()
        // Sets a gender preference of 7, which the test expects no account to match, leaving
        // nobody around.
        api("user/setting-new", "token" to me.token, "gender" to "7")
        val nearby = page(signIn(me), 2)
        waitFor("empty view") { nearby.findViewById<View>(R.id.llNoUsers).isShown }
        assertEquals(0, nearby.findViewById<RecyclerView>(R.id.cardStackView).adapter!!.itemCount)
    }

    @Test
    fun favouritesListFilterUnfavouriteAndUpgradeGate() {
        val me = account()
        val (b, c) = account() to account()
        // Favourites are added as b then c and must be listed in that order.
        listOf(b, c).forEach { api("favorite", "token" to me.token, "favoriteuser_id" to "${it.id}") }
        val home = signIn(me)
        home.binding.pager.currentItem = 0
        val fav = page(home, 0)
        val rv = fav.findViewById<RecyclerView>(R.id.rvSearch)
        waitFor("favourites") { rv.adapter?.itemCount == 2 }
        settle()
        assertEquals(listOf(b.username, c.username), names(rv))

        // Filtering by c's name leaves only c; an empty query brings both back.
        search(fav, c.username)
        assertEquals(listOf(c.username), names(rv))
        search(fav, "")
        assertEquals(2, rv.adapter!!.itemCount)

        // Unpaid: a message leads to the upgrade prompt, whose button opens the upgrade screen.
        row(rv, 0).findViewById<View>(R.id.btnMessage).performClick()
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Please, upgrade your subscription to send a message or call", shadowOf(prompt).message)
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("upgrade screen") { shadowOf(app).nextStartedActivity?.component?.className == UpgradeActivity::class.java.name }

        // Unfavourite waits for the confirm: cancel keeps it, OK removes it.
        row(rv, 0).findViewById<View>(R.id.btnFav).performClick()
        // Cancelling the confirm must leave both favourites on the backend.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(listOf(b.username, c.username), favs(me))
        row(rv, 0).findViewById<View>(R.id.btnFav).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("unfavourited") { favs(me) == listOf(c.username) }
        // After the removal the list reloads from the backend, down to one row.
        waitFor("list reloaded") { rv.adapter?.itemCount == 1 }
    }

    /** Favourites and search ask again for a page that failed, on the next scroll to the bottom. */
    @Test
    fun pagingAsksAgainForAPageThatFailed() {
        val me = account()
        (1..12).forEach { api("favorite", "token" to me.token, "favoriteuser_id" to "${account().id}") }
        val home = signIn(me)
        home.binding.pager.currentItem = 0
        val rv = page(home, 0).findViewById<RecyclerView>(R.id.rvSearch)
        waitFor("first page") { rv.adapter?.itemCount == ApiConstant.PAGINATION_USERS_PER_PAGE }
        // The first scroll to the bottom fails on an expired token; the retry must fetch that same
        // page, so the list ends with all 12 rows.
        failAtTheBottom(rv)
        waitFor("second page") { rv.adapter?.itemCount == 12 }

        home.binding.pager.currentItem = 3
        val search = page(home, 3)
        val found = search.findViewById<RecyclerView>(R.id.rvSearch)
        search(search, "u")
        waitFor("first page of results") { found.adapter?.itemCount == ApiConstant.PAGINATION_USERS_PER_PAGE }
        // Asks the backend directly for pagenumber 1 of the same query and page size, the page the
        // list loads second, to know its size and last name.
        val second = names(api("user/search-new", "token" to me.token, "querystring" to "u", "itemcount" to "${ApiConstant.PAGINATION_USERS_PER_PAGE}", "pagenumber" to "1", method = "GET").getJSONArray("users"))
        failAtTheBottom(found)
        waitFor("second page of results") { found.adapter?.itemCount == ApiConstant.PAGINATION_USERS_PER_PAGE + second.size }
        // Scrolls so the last row is laid out before it is read.
        found.scrollToPosition(found.adapter!!.itemCount - 1)
        assertEquals(second.last(), name(found, found.adapter!!.itemCount - 1))
    }

    @Test
    fun searchListsFavouritesAndOpensAProfile() {
        val me = paid(account())
        val b = account()
        val home = signIn(me)
        home.binding.pager.currentItem = 3
        val search = page(home, 3)
        val rv = search.findViewById<RecyclerView>(R.id.rvSearch)
        search(search, b.username)
        waitFor("results") { rv.adapter?.itemCount == 1 }
        settle()
        assertEquals(listOf(b.username), names(rv))

        // Favouriting from search hides the row's button once the backend holds the favourite.
        row(rv, 0).findViewById<View>(R.id.btnFav).performClick()
        waitFor("favourite held") { favs(me) == listOf(b.username) }
        waitFor("button hidden") { !row(rv, 0).findViewById<View>(R.id.btnFav).isShown }

        row(rv, 0).findViewById<View>(R.id.btnProfile).performClick()
        val detail = follow(PeopleDetailActivity::class.java)
        assertTrue(detail.findViewById<TextView>(R.id.tvTitle).text.startsWith(b.username + ","))

        // A query no one matches shows the no-results view and empties the list.
        search(search, "nobody-" + b.username)
        waitFor("no results") { search.findViewById<View>(R.id.tvNoResults).isShown }
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun searchWithAnExpiredSessionShowsTheServersMessage() {
        val home = signIn(account())
        page(home, 2)
        // Waits for the explore page to finish loading before the session is ended.
        waitFor("explore loaded") { !home.progressDialog.isShowing }
        // Ends the session on the backend while the app still holds the token, so the next search
        // meets an expired session.
        api("auth/logout", "token" to prefs.getString("token", "")!!)
        home.binding.pager.currentItem = 3
        val search = page(home, 3)
        search(search, "anyone")
        waitFor("error dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Your session has expired; please log in again",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun personProfileShowsFactsOpensDetailsAndBlocks() {
        val me = account()
        // gender 1 shows as Woman in the profile title.
        val p = account(gender = 1)
        val (lat, lon) = spot(me)
        // 0.05 degrees of latitude is about 5.6 km, which the screen shows as 6 KM Away.
        locate(p, lat + 0.05, lon)
        // personal_children 1 shows as Yes; smoking is left unset and shows as No.
        api("user/setting-new", "token" to p.token, "personal_children" to "1")
        upload(p)
        val home = signIn(me)
        // Parses the first search hit into People with Gson and opens the detail screen directly
        // with it.
        val people = Gson().fromJson(api("user/search-new", "token" to me.token, "querystring" to p.username, method = "GET")
            .getJSONArray("users").getJSONObject(0).toString(), People::class.java)
        PeopleDetailActivity.open(home, people)
        val detail = follow(PeopleDetailActivity::class.java)
        // Age is computed from the birthdate at run time, so the expected value stays right as the
        // years pass.
        val age = Period.between(LocalDate.parse("1995-05-20"), LocalDate.now()).years
        assertEquals("${p.username}, $age | Woman", detail.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("6 KM Away", detail.findViewById<TextView>(R.id.tvLocation).text.toString())
        assertEquals("Yes", detail.findViewById<TextView>(R.id.tvChildren).text.toString())
        assertEquals("No", detail.findViewById<TextView>(R.id.tvSmoking).text.toString())
        // One photo was uploaded, so the pager has one page and the no-photo view stays hidden.
        assertEquals(1, detail.findViewById<ViewPager>(R.id.imagesPager).adapter!!.count)
        assertFalse(detail.findViewById<View>(R.id.NoView).isShown)

        detail.findViewById<View>(R.id.viewProfile).performClick()
        val details = follow(ProfileDetailsActivity::class.java)
        // Opening from someone else's profile passes isEditable false, which hides the apply
        // button.
        assertFalse(details.intent.getBooleanExtra("isEditable", true))
        assertEquals(View.GONE, details.findViewById<View>(R.id.applySettings).visibility)

        // Block opens a dialog of reasons; Spam is clicked in that dialog's own view tree.
        click(detail.window.decorView, "Block")
        settle()
        click(ShadowDialog.getLatestDialog().window!!.decorView, "Spam")
        // The block tells the home pages to reload, and home's progress dialog may show after this one.
        var blocked: AlertDialog? = null
        // All shown dialogs are searched, not only the latest, because home's progress dialog may
        // be newer than this one.
        waitFor("blocked dialog") {
            blocked = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && shadowOf(it).message.toString() == "The user is blocked" }
            blocked != null
        }
        blocked!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(detail.isFinishing)
        // A blocked person no longer appears in my search.
        assertEquals(0, api("user/search-new", "token" to me.token, "querystring" to p.username, method = "GET").getJSONArray("users").length())
    }

    // ---- helpers ----

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Settles first so the fragment has made its view; requireView throws if it has not.
     */
    private fun page(home: HomeActivity, i: Int): View {
        settle()
        return (home.binding.pager.adapter as FragmentPagerAdapter).getItem(i).requireView()
    }

    /** Gives [a] a location in an area of its own, so people of other tests stay out of range. */
    private fun spot(a: Account): Pair<Double, Double> {
        // Latitude runs from -60 to 59.9 in steps of 0.1, e.g. nanoTime % 1200 of 755 gives -60 +
        // 75.5 = 15.5.
        val lat = -60 + (System.nanoTime() % 1200) / 10.0
        // A second clock read, in microseconds modulo 3400, gives a longitude from -170 to 169.9,
        // e.g. 2000 gives 30.0.
        val lon = -170 + (System.nanoTime() / 1000 % 3400) / 10.0
        locate(a, lat, lon)
        return lat to lon
    }

    private fun locate(a: Account, lat: Double, lon: Double) = api("user/location", "token" to a.token, "lat" to "$lat", "lon" to "$lon")

    /** A chat account for [a], its id saved on the backend as the app does on login. */
    private fun chatUser(a: Account): Int {
        // Signs up on the chat server through Store, then saves the id as chat_id so the backend
        // can link the two accounts.
        val id = Store.signUp(QBUser(a.email, "quickblox").apply { fullName = a.username }).id
        api("user/chatid", "token" to a.token, "chat_id" to "$id")
        return id
    }

    /** A purchase made outside the app, as the store would report it to the backend. */
    private fun paid(a: Account) = a.also {
        // Pack 1 with a verification result records a paid subscription for the account.
        api("user/updateSubscription", "token" to a.token, "newPackId" to "1",
            "verifySubscriptionResult" to """{"productId":"com.stars.dating.monthly"}""")
    }


    private fun names(list: JSONArray) = (0 until list.length()).map { list.getJSONObject(it).getString("username") }

    /**
     * Lists the account's favourites by username, in the backend's order.
     */
    private fun favs(a: Account) = names(api("users/${a.id}/favorites-new", "token" to a.token, method = "GET").getJSONArray("favorites"))

    /**
     * One page of up to 30 people around the account, nearest first as the tests expect.
     */
    private fun around(a: Account) = names(api("user/aroundme-new", "token" to a.token, "itemcount" to "30", method = "GET").getJSONArray("users"))

    /**
     * Works only for cards the layout manager has laid out; !! fails otherwise.
     */
    private fun title(cards: RecyclerView, i: Int) =
        cards.layoutManager!!.findViewByPosition(i)!!.findViewById<TextView>(R.id.tvTitle).text.toString()

    private fun row(rv: RecyclerView, i: Int): View {
        settle()
        // findViewHolderForAdapterPosition returns null for rows not laid out, hence the settle
        // first.
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun name(rv: RecyclerView, i: Int) = row(rv, i).findViewById<TextView>(R.id.tvName).text.toString().substringBefore(" ,")

    /**
     * Reads every adapter position, so all rows must be laid out at once for this to work.
     */
    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { name(rv, it) }

    /** Types [q] into the page's search field and presses the keyboard's search key. */
    private fun search(page: View, q: String) {
        val field = page.findViewById<EditText>(R.id.etSearch)
        field.setText(q)
        // The search runs on the keyboard's search action, not on each text change, so both steps
        // are needed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
    }

    /** The session is gone as the user scrolls [rv] to the bottom, so that page fails; with the session back, the user scrolls there again. */
    private fun failAtTheBottom(rv: RecyclerView) {
        settle()
        // Keeps the real token, swaps in an invalid one for the failing scroll, dismisses the
        // error and puts the token back.
        val token = prefs.getString("token", "")
        prefs.edit().putString("token", "expired").commit()
        rv.scrollBy(0, 5000)
        waitFor("error dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        prefs.edit().putString("token", token).commit()
        // Scrolling up a little and back down makes a fresh scroll reach the bottom, so the list
        // asks for the failed page again.
        rv.scrollBy(0, -100)
        rv.scrollBy(0, 5000)
    }

    /** A finger drag across [v] from its middle, [dx] sideways. */
    private fun drag(v: View, dx: Float) {
        // All events share one down time and come 20 ms apart; x moves from the middle by none,
        // half, then all of dx, e.g. width 1000 and dx -600 gives 500, 200, -100, -100.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)
            .forEachIndexed { i, (action, f) -> v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, v.width / 2f + dx * f, v.height / 2f, 0)) }
    }

}
