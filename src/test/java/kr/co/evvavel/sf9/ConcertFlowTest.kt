package kr.co.evvavel.sf9

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.zxing.client.android.Intents
import kr.co.evvavel.sf9.concert.ConcertItemListActivity
import kr.co.evvavel.sf9.concert.ConcertResultActivity
import kr.co.evvavel.sf9.global.GlobalData
import kr.co.evvavel.sf9.inputtype.BarcodeScannerActivity
import kr.co.evvavel.sf9.inputtype.InputManualActivity
import kr.co.evvavel.sf9.inputtype.SelectInputTypeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import testhost.Host
import testhost.Host.pumpUntil

/** A4 concert list, A5 input type, A6 scanner screen, A7 manual input, A8 concert result. */
@RunWith(RobolectricTestRunner::class)
class ConcertFlowTest {
    private val server = StandInServer().start()

    @Before
    fun setUp() = Host.startApp(server)

    @After
    fun tearDown() = server.stop()

    private fun concertList(): ConcertItemListActivity {
        val main = Host.startAtMain()
        Host.tap(main, R.id.cv_selectconcertmode)
        var list: Activity? = null
        // Each follow launches the next screen main started and returns it, so the loop keeps
        // launching screens until the concert list turns up.
        while (list !is ConcertItemListActivity) list = Host.follow(main)
        val pager = list.findViewById<ViewPager2>(R.id.locationViewPager)!!
        // ViewPager2 holds a RecyclerView as its first child. Waiting for both the adapter's items
        // and that RecyclerView's laid-out children means the first page exists as a view before
        // anything reads it.
        pumpUntil(what = "concert list") { (pager.adapter?.itemCount ?: 0) > 0 && (pager.getChildAt(0) as RecyclerView).childCount > 0 }
        return list
    }

    /** The input type screen for concert number page of the list. */
    private fun inputType(page: Int = 0): SelectInputTypeActivity {
        val list = concertList()
        // Setting currentItem before the tap makes the select button act on that page's concert,
        // as the list test shows with TOKYO2027.
        list.findViewById<ViewPager2>(R.id.locationViewPager)!!.currentItem = page
        Host.tap(list, R.id.bt_concert_item_list_select)
        // follow launches the input-type screen that the select tap started, so the caller gets a
        // live activity.
        return Host.follow(list) as SelectInputTypeActivity
    }

    private fun Activity.visibleTexts() = Host.texts(window.decorView)

    /**
     * Stands in for the real scanner: it catches the for-result request the QR tap makes and hands
     * back a QR_CODE result carrying code.
     */
    private fun SelectInputTypeActivity.scan(code: String) {
        Host.tap(this, R.id.bt_select_input_type_qr)
        // Taking the for-result record gives the request whose intent receiveResult needs to route
        // the reply to the right request code.
        val scanRequest = shadowOf(this).nextStartedActivityForResult
        // Reading the plain started intent also takes the scanner off the queue, so a later follow
        // from this screen does not launch the scanner instead of the result screen.
        assertEquals(BarcodeScannerActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
        val result = Intent().putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE")
        // Delivering RESULT_OK with the code calls the screen's onActivityResult, which starts the
        // ticket lookup on the server.
        shadowOf(this).receiveResult(scanRequest.intent, Activity.RESULT_OK, result)
    }

    @Test
    fun concertListPagesWithDotsAndThePageOnScreenIsSelected() {
        val list = concertList()
        val pager = list.findViewById<ViewPager2>(R.id.locationViewPager)!!
        assertEquals(2, pager.adapter!!.itemCount)
        val page = (pager.getChildAt(0) as RecyclerView).getChildAt(0)
        assertEquals(listOf("SF9 LIVE IN SEOUL", "Olympic Hall, Seoul", "2026-12-24"), Host.texts(page))
        assertEquals(2, page.findViewById<ViewGroup>(R.id.sliderDots)!!.childCount)
        // Showing a page stores its concert in GlobalData. The first page gives SEOUL2026, and
        // moving to page 1 replaces it with TOKYO2027 once the pager settles.
        assertEquals("SEOUL2026", GlobalData.getInstance().concertItemDataModel.concert_id)
        pager.currentItem = 1
        Host.pumpUntil { GlobalData.getInstance().concertItemDataModel.concert_id == "TOKYO2027" }
        Host.tap(list, R.id.bt_concert_item_list_select)
        // The intent is only inspected, not launched, so the test ends on the list screen.
        assertEquals(SelectInputTypeActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun scannedTicketOpensTheResultWithItsSeat() {
        val select = inputType()
        assertTrue(select.visibleTexts().containsAll(listOf("SF9 LIVE IN SEOUL", "Olympic Hall, Seoul", "2026-12-24")))
        select.scan("T-SEOUL-1002")
        val result = Host.follow(select) as ConcertResultActivity
        val seat = Host.texts(result.findViewById(R.id.layout_concertresultcheck_seatinfo)!!)
        // The seat box lists each column label followed by its value: Section with Floor, Row with
        // B, Seat with 3.
        assertEquals(listOf("Section", "Floor", "Row", "B", "Seat", "3"), seat)
        assertEquals("2026", GlobalData.getInstance().seatdataArray[0])

        // a ticket whose description names the seat columns without their values
        select.scan("T-SEOUL-1004")
        val bare = Host.follow(select) as ConcertResultActivity
        // With no values, only the three labels remain.
        assertEquals(listOf("Section", "Row", "Seat"), Host.texts(bare.findViewById(R.id.layout_concertresultcheck_seatinfo)!!))
    }

    @Test
    fun qrButtonHidesWhereTheConcertHasNoQrAndAnUnknownTicketHasNoSeat() {
        val tokyo = inputType(page = 1)
        // The Tokyo concert hides its QR button with INVISIBLE, and the Seoul concert keeps it
        // visible, so the same screen's layout differs by concert.
        assertEquals(View.INVISIBLE, tokyo.findViewById<View>(R.id.bt_select_input_type_qr)!!.visibility)

        val seoul = inputType(page = 0)
        assertEquals(View.VISIBLE, seoul.findViewById<View>(R.id.bt_select_input_type_qr)!!.visibility)
        seoul.scan("T-NOBODY")
        // The lookup runs off the main thread, so the dialog is awaited rather than checked at
        // once.
        pumpUntil(what = "no ticket dialog") { Host.dialogTexts().contains("No seat was found for this ticket.") }
    }

    @Test
    fun scanLookupServerErrorGivesTheErrorDialog() {
        val select = inputType()
        // Stopping the server after the input screen is up means only the scan lookup meets the
        // dead server.
        server.stop()
        select.scan("T-SEOUL-1001")
        pumpUntil(what = "server error dialog") { Host.dialogTexts().contains("Could not connect to the server.") }
    }

    @Test
    fun scannerScreenOffersManualEntry() {
        val select = inputType()
        Host.tap(select, R.id.bt_select_input_type_qr)
        // The QR tap here is followed without faking a result, so the real scanner screen is
        // launched.
        val scanner = Host.follow(select) as BarcodeScannerActivity
        Host.tap(scanner, R.id.bt_inputmanual)
        assertEquals(InputManualActivity::class.java.name, shadowOf(scanner).nextStartedActivity.component!!.className)
        // The scanner finishes itself as it opens manual input, so back from manual entry does not
        // return to the scanner.
        assertTrue(scanner.isFinishing)
    }

    private fun InputManualActivity.pickers(): List<NumberPicker> {
        // The pickers are built once the picker data arrives, so this waits until all three sit in
        // the picker box. They come back in order section, row, seat.
        pumpUntil(what = "pickers") { findViewById<ViewGroup>(R.id.layout_pickerbox)!!.childCount == 3 }
        return numberPickerArrayList
    }

    private fun NumberPicker.pick(value: Int) {
        val old = this.value
        this.value = value
        // Setting value in code does not notify the listener. The listener is called by hand with
        // the old and new values, as a user scroll would call it.
        shadowOf(this).onValueChangeListener.onValueChange(this, old, value)
    }

    @Test
    fun manualPickersCascadeAndThePickedSeatOpensTheResult() {
        val select = inputType()
        Host.tap(select, R.id.bt_select_input_type_manual)
        val manual = Host.follow(select) as InputManualActivity
        val (section, row, seat) = manual.pickers()
        assertEquals(listOf("Floor", "Balcony"), section.displayedValues.toList())
        assertEquals(listOf("A", "B"), row.displayedValues.toList())

        section.pick(1)
        // The picker can keep a longer displayedValues array than it uses, so only the first
        // maxValue + 1 entries are compared. Picking Balcony leaves row K and seats 10 and 11.
        assertEquals(listOf("K"), row.displayedValues.take(row.maxValue + 1))
        assertEquals(listOf("10", "11"), seat.displayedValues.take(seat.maxValue + 1))
        // Index 1 of the seats 10 and 11 picks seat 11.
        seat.pick(1)
        Host.tap(manual, R.id.bt_input_manual_select)
        val result = Host.follow(manual) as ConcertResultActivity
        assertTrue(result.visibleTexts().containsAll(listOf("SF9 LIVE IN SEOUL", "Section", "Balcony", "Row", "K", "Seat", "11")))
        // The manual pick is looked up through the manual endpoint, not the scan one, and the
        // server returns the seat with id 1003.
        assertTrue(server.paths.any { it.endsWith("concert_data_return_manual.php") })
        assertEquals("1003", GlobalData.getInstance().seatDataModel.id)
    }

    @Test
    fun manualPickWithoutASeatGivesTheNoSeatDialog() {
        val select = inputType()
        Host.tap(select, R.id.bt_select_input_type_manual)
        val manual = Host.follow(select) as InputManualActivity
        manual.pickers()[2].pick(1)
        Host.tap(manual, R.id.bt_input_manual_select)
        pumpUntil(what = "no seat dialog") { Host.dialogTexts().contains("No seat was found for this selection.") }
    }

    @Test
    fun manualInputWithoutAPickerAddressDropsItsProgressDialog() {
        val select = inputType()
        // Emptying picker_url before the tap means the manual screen has no address to load its
        // pickers from.
        GlobalData.getInstance().concertItemDataModel.picker_url = ""
        Host.tap(select, R.id.bt_select_input_type_manual)
        Host.follow(select) as InputManualActivity
        // single() also asserts that exactly one progress dialog was shown.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().single()
        pumpUntil(what = "the progress dialog dismissed") { !progress.isShowing }
    }
}
