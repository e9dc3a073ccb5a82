package testhost

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.startup.InitializationProvider
import com.evvavel.vlive.api.ApiManager
import com.google.firebase.provider.FirebaseInitProvider
import kr.co.evvavel.sf9.MainActivity
import kr.co.evvavel.sf9.ble.BluetoothLeService
import kr.co.evvavel.sf9.global.GlobalApp
import kr.co.evvavel.sf9.global.GlobalData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.LightStick
import standin.StandInServer
import java.time.Duration

/** The host's part that Robolectric leaves out, and waiting on work that runs on other threads. */
object Host {
    /** Starts the manifest's providers (androidx.startup for splitties, Firebase), as the platform does. */
    fun startProviders() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
    }

    /**
     * A fresh app, as after a new install, on a phone with Bluetooth and location on: the
     * singletons emptied, the providers started, the bound service served, and every server
     * address pointed at the stand-in server.
     */
    fun startApp(server: StandInServer) {
        GlobalApp.instance = null
        GlobalData.instance = null
        // a new process: no receivers left over from an earlier run's screens
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        startProviders()
        val service = Robolectric.setupService(BluetoothLeService::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService::class.java), service.onBind(null))
        val app = GlobalApp.getInstance()
        val info = server.appInfoUrl
        app.setUrl_appintrover("$info/app_intro_ver.json")
        app.setUrl_appconcertlist("$info/concertlist/kr/app_concert_list.json")
        app.setUrl_seatdata_datareturn("$info/concertlist/concert_data_return.php?")
        app.setUrl_seatdata_datareturn_manual("$info/concertlist/concert_data_return_manual.php?")
        app.setUrl_seatdata_datareturn_check("$info/concertlist/concert_data_return_check.php?")
        useSyncServer(server)
        LightStick.switchPhone(bluetooth = true, location = true)
    }

    /** Points the sync library at the stand-in server. */
    fun useSyncServer(server: StandInServer) {
        ApiManager.API_URL = server.syncUrl
        ApiManager.API_URL2 = server.syncUrl
    }

    /** Runs the main looper until cond holds; other threads' work (HTTP, IO coroutines) goes on meanwhile. */
    fun pumpUntil(timeoutMs: Long = 15_000, what: String = "condition", clock: Boolean = false, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            // clock: the phone's clock keeps pace with the wall clock, for screens timed by both
            if (clock) passTime(Duration.ofMillis(10))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Moves the main looper's clock on, as time passing on the phone. */
    fun passTime(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Starts an activity the way the launcher or another screen does, through to resumed. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val start = intent ?: Intent(RuntimeEnvironment.getApplication(), type)
        return Robolectric.buildActivity(type, start).setup().get()
    }

    /** The screen started last (waiting for it), started in turn; requests to other apps are passed over. */
    fun follow(from: Activity, timeoutMs: Long = 15_000, clock: Boolean = false): Activity {
        var next: Intent? = null
        pumpUntil(timeoutMs, "next screen from ${from.javaClass.simpleName}", clock) {
            next = shadowOf(from).nextStartedActivity
            while (next != null && next!!.component == null) next = shadowOf(from).nextStartedActivity
            next != null
        }
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(next!!.component!!.className) as Class<Activity>, next)
    }

    /** The launcher screen, then the main screen it opens once the intro settings are in. */
    fun startAtMain(): MainActivity {
        val splash = launch(kr.co.evvavel.sf9.SplashLogoActivity::class.java)
        return follow(splash, clock = true) as MainActivity
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Every text shown in a view tree, in order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun dialogTexts(): List<String> = latestDialog()?.window?.decorView?.let { texts(it) } ?: emptyList()

    fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
