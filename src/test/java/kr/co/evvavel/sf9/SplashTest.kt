package kr.co.evvavel.sf9

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import kr.co.evvavel.sf9.global.GlobalApp
import kr.co.evvavel.sf9.global.GlobalData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import standin.StandInServer
import testhost.Host
import testhost.Host.pumpUntil
import java.time.Duration

/** A1: the launcher screen. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val server = StandInServer().start()

    @Before
    fun setUp() = Host.startApp(server)

    @After
    fun tearDown() = server.stop()

    @Test
    @Config(qualifiers = "ko")
    fun fetchesTheIntroSettingsThenOpensMainAfterOneSecond() {
        val splash = Host.launch(SplashLogoActivity::class.java)
        assertEquals("ko", GlobalApp.getInstance().currentLanguge)
        assertEquals("ko", splash.currentLanguage.toString())
        // The settings model is set only once the intro fetch has been parsed, so the live stream
        // fields are read after that.
        pumpUntil(what = "intro settings") { GlobalData.getInstance().splashLogoDataModel != null }
        assertEquals("LIVE2026", GlobalApp.getInstance().app_livestream_concertid)
        assertEquals("1", GlobalApp.getInstance().app_livestream_control)
        // Nothing is started before the delay runs out, even with the settings already in.
        assertNull(shadowOf(splash).nextStartedActivity)
        // Advancing the looper's clock by the full second runs the delayed start of main.
        Host.passTime(Duration.ofMillis(1000))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun noNetworkGivesTheRetryDialog() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means no connection, so the splash shows its retry dialog without
        // contacting the server.
        shadowOf(cm).setActiveNetworkInfo(null)
        Host.launch(SplashLogoActivity::class.java)
        assertTrue(Host.dialogTexts().contains("Check your Wi-Fi or mobile data and try again."))
        // An empty path list confirms that no request reached the server.
        assertTrue(server.paths.isEmpty())
    }

    @Test
    fun ethernetAlsoFetchesTheIntroSettings() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // An ethernet connection counts as online, so the fetch goes ahead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED))
        Host.launch(SplashLogoActivity::class.java)
        pumpUntil(what = "intro settings") { GlobalData.getInstance().splashLogoDataModel != null }
    }

    @Test
    fun olderInstalledVersionGivesTheUpgradeDialog() {
        // With the server reporting 1.0.10 as the app version, the splash shows the upgrade dialog
        // instead of going on.
        server.introOverrides["app_android_version"] = "1.0.10"
        val splash = Host.launch(SplashLogoActivity::class.java)
        pumpUntil(what = "upgrade dialog") { Host.dialogTexts().contains("A new version is available. Please update the app.") }
        // Two seconds pass the usual one-second delay, and main is still not started while the
        // upgrade dialog is up.
        Host.passTime(Duration.ofSeconds(2))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun serverErrorGivesTheErrorDialogWithItsCode() {
        // Pointing the intro address at a file the server does not have makes the fetch fail. The
        // error dialog then shows its code.
        GlobalApp.getInstance().setUrl_appintrover("${server.appInfoUrl}/missing.json")
        Host.launch(SplashLogoActivity::class.java)
        pumpUntil(what = "error dialog") { Host.dialogTexts().contains("Server error 1") }
    }
}
