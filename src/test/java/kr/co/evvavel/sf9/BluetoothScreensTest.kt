/*
 * Robolectric tests that drive the app's screens with Host and a LightStick. They cover choosing a
 * concert and seat and writing it to the stick, the ticket check that writes a saved seat again,
 * the failure messages with their retry button, the colour wheel, and the live stream screen. A
 * StandInServer is created with each test instance and Host.startApp starts the app against it
 * before each test. Screens are reached by tapping buttons and following the started activity, and
 * pumpUntil waits for state that arrives asynchronously.
 */
package kr.co.evvavel.sf9

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import kr.co.evvavel.sf9.ble.BleSeatConnectionActivity
import kr.co.evvavel.sf9.ble.BluetoothLeService
import kr.co.evvavel.sf9.concert.ConcertResultActivity
import kr.co.evvavel.sf9.global.GlobalApp
import kr.co.evvavel.sf9.global.GlobalData
import kr.co.evvavel.sf9.network.AppNetworkConcertItemDataModel
import kr.co.evvavel.sf9.network.AppNetworkSeatDataModel
import kr.co.evvavel.sf9.sideviews.ColorWheelActivity
import kr.co.evvavel.sf9.sideviews.LiveStreamActivity
import kr.co.evvavel.sf9.utils.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.LightStick
import standin.StandInServer
import testhost.Host
import testhost.Host.pumpUntil
import java.time.Duration

/** A9 the stick connection, A10's check, A11 self mode, A14 the live stream, with the light-stick stand-in. */
@RunWith(RobolectricTestRunner::class)
class BluetoothScreensTest {
    private val server = StandInServer().start()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.startApp(server)

    @After
    fun tearDown() = server.stop()

    /**
     * Reads a TextView's text; the !! fails the test if the id is not on the current screen.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Builds the packet the stick is expected to get: a leading byte 2, then the values joined by
     * commas.
     */
    private fun seatPacket(vararg values: String) = byteArrayOf(2) + values.joinToString(",").toByteArray()

    @Test
    fun concertModeWritesTheSeatAndSavesTheTicketForTheTicketPage() {
        val stick = LightStick(GlobalApp.getInstance().deviceNameStick)
        val main = Host.startAtMain()
        Host.tap(main, R.id.cv_selectconcertmode)
        val list = Host.follow(main)
        pumpUntil(what = "concert list") { GlobalData.getInstance().concertItemDataModel != null }
        Host.tap(list, R.id.bt_concert_item_list_select)
        val select = Host.follow(list)
        Host.tap(select, R.id.bt_select_input_type_manual)
        val manual = Host.follow(select)
        // Waits until the three pickers' data has loaded before selecting.
        pumpUntil(what = "pickers") { GlobalData.getInstance().selectedTicketPickerDataArrayList.size == 3 }
        Host.tap(manual, R.id.bt_input_manual_select)
        val result = Host.follow(manual) as ConcertResultActivity
        Host.tap(result, R.id.bt_concert_result_continue)
        val connect = Host.follow(result) as BleSeatConnectionActivity

        pumpUntil(what = "seat written") { connect.text(R.id.tv_bleseatconnect_status) == "Your seat is on the light stick." }
        // The expected seat fields plus 40 zeros make 54 values, the same count that
        // connectionScreen puts into seatdataArray.
        val values = listOf("2026", "1", "1", "10", "10", "1", "1", "10", "10", "5", "5", "5", "3", "7") + List(40) { "0" }
        assertEquals(String(seatPacket(*values.toTypedArray())), String(stick.writes.single()))
        // Concert mode saves the ticket id under "id", where the ticket page reads it.
        assertEquals("1001", PreferenceManager.getString(app, "id"))
    }

    @Test
    fun ticketCheckWritesTheCheckedSeatAgain() {
        val stick = LightStick(GlobalApp.getInstance().deviceNameStick)
        // Saves a ticket the way the ticket page reads it: id, desc and concert_id.
        mapOf("id" to "1003", "desc" to "Section|Row|Seat:Balcony|K|11", "concert_id" to "SEOUL2026")
            .forEach { (k, v) -> PreferenceManager.setString(app, k, v) }
        val page = Host.launch(TicketCheckActivity::class.java)
        pumpUntil(what = "seat check") { GlobalData.getInstance().seatDataModel?.id == "1003" }
        Host.tap(page, R.id.bt_checkticket)
        val connect = Host.follow(page) as BleSeatConnectionActivity
        pumpUntil(what = "seat written") { stick.writes.isNotEmpty() }
        // The written packet starts with the seat the server returned for the check, not with the
        // saved desc.
        assertTrue(String(stick.writes.single()).startsWith(String(seatPacket("2026", "20", "20", "30"))))
        assertEquals(GlobalApp.getInstance().TICKETCHECKMODE, GlobalApp.getInstance().selectedMode)
        pumpUntil { connect.text(R.id.tv_bleseatconnect_status) == "Your seat is on the light stick." }

        // the stick may go once it has the seat; its connection is closed
        stick.drop()
        // A short wait after the stick leaves: the success message stays, and the single GATT
        // connection is closed.
        Host.passTime(Duration.ofMillis(100))
        assertEquals("Your seat is on the light stick.", connect.text(R.id.tv_bleseatconnect_status))
        assertTrue(shadowOf(shadowOf(stick.device).bluetoothGatts.single()).isClosed)
    }

    /** The connection screen as the result screen leaves it: a seat found, concert mode. */
    private fun connectionScreen(): BleSeatConnectionActivity {
        // Sets the global state the result screen leaves behind: concert mode, 54 seat values, a
        // seat and a concert.
        GlobalApp.getInstance().setSelectedMode(GlobalApp.getInstance().CONCERTMODE)
        GlobalData.getInstance().seatdataArray = Array(54) { "7" }
        GlobalData.getInstance().seatDataModel = AppNetworkSeatDataModel().apply { id = "1001"; desc = "Seat:1" }
        GlobalData.getInstance().concertItemDataModel = AppNetworkConcertItemDataModel().apply { concert_id = "SEOUL2026" }
        return Host.launch(BleSeatConnectionActivity::class.java)
    }

    /**
     * Waits for the message, then checks that the retry button shows and that the saved ticket id
     * is unchanged; the default empty string means a failure saves no ticket.
     */
    private fun BleSeatConnectionActivity.showsFailure(message: String, savedTicket: String = "") {
        pumpUntil(what = message) { text(R.id.tv_bleseatconnect_status) == message }
        assertEquals(View.VISIBLE, findViewById<View>(R.id.bt_bleseatconnect_retry)!!.visibility)
        assertEquals(savedTicket, PreferenceManager.getString(app, "id"))
    }

    @Test
    fun bluetoothOffIsShownWithARetry() {
        LightStick.switchPhone(bluetooth = false)
        connectionScreen().showsFailure("Bluetooth is off. Turn it on and retry.")
    }

    @Test
    fun noStickWithinTheScanTimeAndAWeakStickArePassedOver() {
        // At rssi -75 the stick is passed over, so it is never connected and the scan ends with
        // not found once SCAN_PERIOD has passed.
        val farStick = LightStick(GlobalApp.getInstance().deviceNameStick, rssi = -75)
        val screen = connectionScreen()
        pumpUntil { screen.text(R.id.tv_bleseatconnect_status).startsWith("Looking") }
        Host.passTime(Duration.ofMillis(BluetoothLeService.SCAN_PERIOD))
        screen.showsFailure("No light stick was found nearby.")
        assertEquals(0, farStick.connections)
    }

    @Test
    fun ticketCheckBeforeTheSeatCheckAnswersIsShownWithARetry() {
        LightStick(GlobalApp.getInstance().deviceNameStick)
        mapOf("id" to "1003", "desc" to "Section|Row|Seat:Balcony|K|11", "concert_id" to "SEOUL2026")
            .forEach { (k, v) -> PreferenceManager.setString(app, k, v) }
        // The server drops the next 100 requests, so the seat check never answers; the write fails
        // and the saved ticket 1003 is kept.
        server.dropRequests.set(100)
        val page = Host.launch(TicketCheckActivity::class.java)
        Host.tap(page, R.id.bt_checkticket)
        (Host.follow(page) as BleSeatConnectionActivity).showsFailure("The seat could not be written to the light stick.", "1003")
    }

    @Test
    fun failedWriteIsShownWithARetry() {
        val stick = LightStick(GlobalApp.getInstance().deviceNameStick).apply { failWrites = true }
        // A failed write is not retried over a new connection, so connections stays at 1.
        connectionScreen().showsFailure("The seat could not be written to the light stick.")
        assertEquals(1, stick.connections)
    }

    @Test
    fun wheelTouchShowsItsColourOnTheStick() {
        val wheel = Host.launch(ColorWheelActivity::class.java)
        pumpUntil(what = "search") { wheel.tv_colorwheel_status.text.startsWith("Looking") }
        // the stick is switched on during the search: a drag meanwhile starts no other search, the next one finds it
        val stick = LightStick(GlobalApp.getInstance().deviceNameStick)
        // Three picks during the running search start no new search and no connection; after
        // SCAN_PERIOD, the next pick searches again and finds the stick.
        repeat(3) { wheel.onColorPicked(Color.RED) }
        assertEquals(0, stick.connections)
        Host.passTime(Duration.ofMillis(BluetoothLeService.SCAN_PERIOD))
        wheel.onColorPicked(Color.RED)
        pumpUntil(what = "connection") { wheel.tv_colorwheel_status.text.startsWith("Connected") }
        val view = wheel.colorWheelView
        // Sends one ACTION_DOWN event and waits for the stick to receive a write.
        fun touch(x: Float, y: Float) {
            val now = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
            Host.pumpUntil { stick.writes.isNotEmpty() }
        }
        // The right edge at mid-height gives red and the left edge gives cyan, in that order of
        // writes.
        touch(view.width - 1f, view.height / 2f)
        touch(1f, view.height / 2f)
        assertEquals(listOf("FF0000", "00FFFF"), stick.colors())
        // Both colours went over one connection.
        assertEquals(1, stick.connections)
    }

    @Test
    fun liveStreamFollowsTheLiveScenesColours() {
        // Sets the concert start a minute back so the live scene is already running.
        server.concertStart = System.currentTimeMillis() - 60_000
        val stick = LightStick(GlobalApp.getInstance().deviceNameStick)
        val main = Host.startAtMain()
        Host.tap(main, R.id.bt_livestream)
        var live: Activity
        // Follows started screens until the live stream one, since other screens may open first.
        do live = Host.follow(main) while (live !is LiveStreamActivity)
        Host.tap(live, R.id.bt_streamplayer_bleconnect)
        pumpUntil(what = "connection", clock = true) { live.bleConnected }
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.ll_streamplayer_buttons)!!.visibility)
        val second = live.text(R.id.tv_second)
        // The seconds display changes, which shows the clock is running.
        pumpUntil(what = "clock", clock = true) { live.text(R.id.tv_second) != second }

        pumpUntil(what = "the scene's strobe", clock = true) { stick.colors().contains("0000FF") }
        // After the hour field is tapped, forward moves into the next scene, which shows as white
        // on the stick.
        Host.tap(live, R.id.tv_hour)
        Host.tap(live, R.id.ib_streamplayer_forward)
        pumpUntil(what = "the next scene", clock = true) { stick.colors().lastOrNull() == "FFFFFF" }

        Host.tap(live, R.id.ib_streamplayer_playstop)
        pumpUntil(what = "off on pause", clock = true) { stick.colors().lastOrNull() == "000000" }
        // Pausing leaves onPlay false and the stick off.
        assertFalse(live.onPlay)
        Host.tap(live, R.id.bt_streamplayer_bledisconnect)
        // Disconnecting returns to MainActivity.
        assertEquals(MainActivity::class.java.name, Host.follow(live).javaClass.name)
    }

    @Test
    fun liveStreamPermissionDenialOpensTheAppSettings() {
        val live = Host.launch(LiveStreamActivity::class.java)
        // Drains the activities started at launch so that the next one seen comes from the denial.
        while (shadowOf(live).nextStartedActivity != null) continue
        // Answers request code 1 with fine location denied; the dialog's button2, the negative
        // button, then opens the app's details settings page.
        live.onRequestPermissionsResult(1, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        Host.latestDialog()!!.findViewById<View>(android.R.id.button2)!!.performClick()
        pumpUntil(what = "the app's settings page") { shadowOf(live).nextStartedActivity?.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
    }
}
