/*
 * Covers the screens around concert mode: the saved-ticket page, the language chooser, the web
 * page screen and the QR button view. Ticket tests first write a ticket into the preferences with
 * saveTicket, or vary its desc, then launch the page directly. That page reads those preferences,
 * shows the seat and checks it with the server. The language test goes through the drawer and a
 * new main screen, so the choice has to persist across screens. The last two tests build a single
 * screen or view in isolation.
 */
package kr.co.evvavel.sf9

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.view.View
import com.google.android.material.navigation.NavigationView
import kr.co.evvavel.sf9.button.BtSelectInputTypeQR
import kr.co.evvavel.sf9.global.GlobalData
import kr.co.evvavel.sf9.sideviews.EvvavelWebViewActivity
import kr.co.evvavel.sf9.sideviews.MultiLanguageSelectActivity
import kr.co.evvavel.sf9.utils.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import testhost.Host
import testhost.Host.pumpUntil

/** A10 the ticket page, A12 the language screen, A13 the web page screen, A16 the QR button control. */
@RunWith(RobolectricTestRunner::class)
class TicketAndSideScreensTest {
    private val server = StandInServer().start()
    /**
     * The same application context is used for the preferences the screens read and for the
     * manifest flags.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.startApp(server)

    @After
    fun tearDown() = server.stop()

    /** The ticket the stick connection saves once a seat is written in concert mode. */
    private fun saveTicket() {
        // desc holds the column names, separated by |, then a colon and the values in the same
        // order. Here that gives Section Floor, Row B, Seat 3.
        mapOf("id" to "1002", "desc" to "Section|Row|Seat:Floor|B|3", "concert_name" to "SF9 LIVE IN SEOUL",
            "concert_location" to "Olympic Hall, Seoul", "concert_date" to "2026-12-24", "concert_id" to "SEOUL2026")
            .forEach { (k, v) -> PreferenceManager.setString(app, k, v) }
    }

    @Test
    fun ticketPageShowsTheSavedTicketCheckedAgainstTheServer() {
        saveTicket()
        val page = Host.launch(TicketCheckActivity::class.java)
        val seat = Host.texts(page.findViewById(R.id.layout_ticketcheck_seatinfo)!!)
        // The seat box lists each label followed by its value, split out of desc.
        assertEquals(listOf("Section", "Floor", "Row", "B", "Seat", "3"), seat)
        assertTrue(Host.texts(page.window.decorView).containsAll(listOf("SF9 LIVE IN SEOUL", "Olympic Hall, Seoul", "2026-12-24")))
        // The check request runs in the background, so the seat model from the server, id 1002, is
        // awaited.
        pumpUntil(what = "seat check") { GlobalData.getInstance().seatDataModel?.id == "1002" }
        assertTrue(server.paths.any { it.endsWith("concert_data_return_check.php") })
    }

    @Test
    fun ticketWithoutSeatValuesStillShowsItsPage() {
        saveTicket()
        // With nothing after the colon, the page shows only the three labels.
        PreferenceManager.setString(app, "desc", "Section|Row|Seat:")
        val page = Host.launch(TicketCheckActivity::class.java)
        assertEquals(listOf("Section", "Row", "Seat"), Host.texts(page.findViewById(R.id.layout_ticketcheck_seatinfo)!!))
        // An empty desc still leaves the check button showing, because the rest of the saved
        // ticket remains.
        PreferenceManager.setString(app, "desc", "")
        val bare = Host.launch(TicketCheckActivity::class.java)
        assertEquals(View.VISIBLE, bare.findViewById<View>(R.id.bt_checkticket)!!.visibility)
    }

    @Test
    fun noSavedTicketGivesItsDialog() {
        // With no saved ticket, the page shows the dialog and hides the check button.
        val page = Host.launch(TicketCheckActivity::class.java)
        assertTrue(Host.dialogTexts().contains("No ticket is saved yet."))
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.bt_checkticket)!!.visibility)
    }

    @Test
    fun discardLinkClearsTheTicket() {
        saveTicket()
        val page = Host.launch(TicketCheckActivity::class.java)
        Host.tap(page, R.id.tv_ticketcheckretry)
        assertTrue(Host.dialogTexts().contains("The saved ticket will be removed."))
        // button1 is the confirm dialog's positive button. Pressing it empties the saved id and
        // then opens main.
        Host.latestDialog()!!.findViewById<View>(android.R.id.button1)!!.performClick()
        pumpUntil(what = "ticket cleared") { PreferenceManager.getString(app, "id").isEmpty() }
        assertEquals(MainActivity::class.java.name, Host.follow(page).javaClass.name)
    }

    @Test
    fun chosenLanguageAppliesToTheMainScreen() {
        val main = Host.startAtMain()
        main.findViewById<NavigationView>(R.id.navigation_view)!!.menu.performIdentifierAction(R.id.navigation_item_language, 0)
        val languages = Host.follow(main) as MultiLanguageSelectActivity
        val list = languages.lv_language
        // Korean is the first entry in the list, so position 0 picks it.
        assertEquals("한국어", list.adapter.getItem(0))
        // performItemClick with position 0 runs the list's item handler as a tap on that row
        // would.
        list.performItemClick(null, 0, 0)
        // Choosing a language opens a new main screen, which shows its notice and drawer in
        // Korean.
        val korean = Host.follow(languages) as MainActivity
        assertTrue(Host.dialogTexts().contains("SF9 응원봉에 오신 것을 환영합니다!"))
        val menu = korean.findViewById<NavigationView>(R.id.navigation_view)!!.menu
        assertEquals("내 티켓", menu.findItem(R.id.navigation_item_myticketpage).title)
        menu.performIdentifierAction(R.id.navigation_item_howtouse, 0)
        var page: Intent
        // Intents without a component are skipped until one names a screen, here the web page
        // screen.
        do page = shadowOf(korean).nextStartedActivity while (page.component == null)
        // The how-to-use page follows the chosen language with its ko address.
        assertEquals(Uri.parse("http://stagelight.example/sf9-howtouse-ko"), page.getParcelableExtra<Uri>("web_uri_identifier"))
    }

    @Test
    fun webPageScreenShowsTheGivenPage() {
        val uri = Uri.parse("http://stagelight.example/sf9-notice-en")
        val screen = Host.launch(EvvavelWebViewActivity::class.java,
            Intent(app, EvvavelWebViewActivity::class.java).putExtra("web_uri_identifier", uri))
        // The screen loads exactly the Uri it was given in its extra.
        assertEquals(uri.toString(), shadowOf(screen.webView).lastLoadedUrl)
        // the pages are http://, which a WebView shows only where the app allows clear-text traffic
        assertTrue(app.applicationInfo.flags and ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC != 0)
    }

    @Test
    fun qrButtonShowsTheLabelAndImageOfItsAttributes() {
        // The attribute set supplies the view's own bt_select_image and bt_select_text attributes,
        // as a layout would.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.bt_select_image, "@drawable/active_dot")
            .addAttribute(R.attr.bt_select_text, "SCAN")
            .build()
        // Built directly from the attributes, the button shows the text in its label and sets a
        // drawable on its image.
        val button = BtSelectInputTypeQR(app, attrs)
        assertEquals("SCAN", button.tv_bt_select_input_qr.text.toString())
        assertTrue(button.iv_bt_select_input_qr.drawable != null)
    }
}
