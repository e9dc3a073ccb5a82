/*
 * Covers the main screen after the splash: its first-launch notice, the concert and self mode
 * cards, the blocked concert mode the server can set, the location check, back-to-exit, the
 * drawer's pages and an incoming push. Each test starts a fresh app through Host.startApp and
 * Host.startAtMain. Screens are checked by the intents main starts rather than by launching them.
 * The push test calls the messaging service directly and then watches main's bell, the
 * notification manager and the stored preference.
 */
package kr.co.evvavel.sf9

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import kr.co.evvavel.sf9.concert.ConcertItemListActivity
import kr.co.evvavel.sf9.fcm.FireBaseMessagingService
import kr.co.evvavel.sf9.sideviews.ColorWheelActivity
import kr.co.evvavel.sf9.sideviews.EvvavelWebViewActivity
import kr.co.evvavel.sf9.utils.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.LightStick
import standin.StandInServer
import testhost.Host
import java.util.Locale

/** A2 the main screen, A3 its drawer, A15 a push. */
@RunWith(RobolectricTestRunner::class)
class MainTest {
    private val server = StandInServer().start()

    @Before
    fun setUp() = Host.startApp(server)

    @After
    fun tearDown() = server.stop()

    /**
     * Each call takes the next queued started intent, so calls in a row see the screens in the
     * order they were started.
     */
    private fun MainActivity.nextScreen(): String = shadowOf(this).nextStartedActivity.component!!.className

    private fun MainActivity.drawer(id: Int) {
        // performIdentifierAction runs the drawer item's handler as a tap on that menu item would.
        findViewById<NavigationView>(R.id.navigation_view)!!.menu.performIdentifierAction(id, 0)
    }

    @Test
    fun mainShowsTheNoticeAndOpensTheModes() {
        val main = Host.startAtMain()
        // The notice dialog comes up on a fresh app, with its single OK button.
        assertEquals(listOf("Welcome to the SF9 light stick!", "OK"), Host.dialogTexts())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.bt_livestream)!!.visibility)
        Host.tap(main, R.id.cv_selectconcertmode)
        assertEquals(ConcertItemListActivity::class.java.name, main.nextScreen())
        Host.tap(main, R.id.cv_selectselfmode)
        assertEquals(ColorWheelActivity::class.java.name, main.nextScreen())
        // The self mode tap also asks for fine location, which the permission request records.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION))
    }

    @Test
    fun blockedModeShowsTheServersNoticeAndTheLiveButtonHides() {
        // These intro overrides change what the splash receives. The test then expects concert
        // mode blocked with the server's notice and the live button hidden.
        server.introOverrides["app_version_control"] = "1"
        server.introOverrides["app_livestream_control"] = "0"
        val main = Host.startAtMain()
        // Drains every intent already queued, so the check after the tap sees only what the tap
        // itself started.
        while (shadowOf(main).nextStartedActivity != null) continue
        Host.tap(main, R.id.cv_selectconcertmode)
        assertEquals(listOf("Concert mode opens on the concert day.", "OK"), Host.dialogTexts())
        // A null next intent shows the blocked tap opened no screen.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.bt_livestream)!!.visibility)
    }

    @Test
    fun gpsOffGivesTheDialogThatClosesMain() {
        // Host.startApp turned location on, so it is switched off here before main starts.
        LightStick.switchPhone(bluetooth = true, location = false)
        val main = Host.startAtMain()
        assertTrue(Host.dialogTexts().contains("Turn on location (GPS) to use the light stick."))
        // button1 is the dialog's positive button, and pressing it makes main finish.
        Host.latestDialog()!!.findViewById<View>(android.R.id.button1)!!.performClick()
        Host.pumpUntil(what = "main closing") { main.isFinishing }
    }

    @Test
    fun backTwiceLeaves() {
        val main = Host.startAtMain()
        // The first back press only shows the toast. The second one finishes main.
        main.onBackPressed()
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun drawerOpensTheTicketPageAndTheWebPages() {
        val main = Host.startAtMain()
        main.drawer(R.id.navigation_item_myticketpage)
        assertEquals(TicketCheckActivity::class.java.name, main.nextScreen())
        main.drawer(R.id.navigation_item_qa)
        val page = shadowOf(main).nextStartedActivity
        assertEquals(EvvavelWebViewActivity::class.java.name, page.component!!.className)
        // The web page screen gets its page as a Uri extra under web_uri_identifier.
        assertEquals(Uri.parse("http://stagelight.example/sf9-qna-en"), page.getParcelableExtra<Uri>("web_uri_identifier"))
    }

    @Test
    fun pushIsPostedStoredAndRingsTheBell() {
        val main = Host.startAtMain()
        val bell = main.findViewById<View>(R.id.bt_notice_bell)!!
        // The bell stays invisible until a push has arrived.
        assertEquals(View.INVISIBLE, bell.visibility)

        // The gcm.n keys make the bundle a notification message with a title and a body, as the
        // messaging library reads it.
        val push = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "SF9")
            putString("gcm.n.body", "Tickets are open")
        }
        // The service is created on its own and handed the message directly, as the messaging
        // library would deliver it.
        Robolectric.setupService(FireBaseMessagingService::class.java).onMessageReceived(RemoteMessage(push))
        // The bell is updated on main's looper, so the test waits for it rather than checking at
        // once.
        Host.pumpUntil { bell.visibility == View.VISIBLE }

        val nm = main.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exactly one notification is posted, titled from gcm.n.title.
        assertEquals("SF9", shadowOf(nm).allNotifications.single().extras.getString("android.title"))
        // The service also keeps a count under onMessageReceived in the preferences, which is 1
        // after one push.
        assertEquals(1, PreferenceManager.getInt(main, "onMessageReceived"))
        bell.performClick()
        assertEquals(Uri.parse("http://stagelight.example/sf9-notice-en"),
            shadowOf(main).nextStartedActivity.getParcelableExtra<Uri>("web_uri_identifier"))
        // a regional language gets its language's page, as in the drawer
        main.setLanguage(Locale.KOREA)
        bell.performClick()
        assertEquals(Uri.parse("http://stagelight.example/sf9-notice-ko"),
            shadowOf(main).nextStartedActivity.getParcelableExtra<Uri>("web_uri_identifier"))
    }
}
