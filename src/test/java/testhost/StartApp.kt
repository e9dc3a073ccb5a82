package testhost

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.google.android.material.navigation.NavigationView
import com.google.zxing.client.android.Intents
import kr.co.evvavel.sf9.SplashLogoActivity
import kr.co.evvavel.sf9.global.GlobalApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.LightStick
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * The start: the app from its launcher screen, with the stand-in server and the light stick, under
 * Robolectric. -Dtaps=id,id,... taps through it in order: a view id, a drawer item id, "ok" (the
 * dialog's button), "back", "item:N" (row N of a list), "scan:CODE" (the camera's answer) or
 * "touch:X,Y" (the screen's content touched at fractions X, Y of its size). Each screen reached
 * prints its texts and what the stick received since the step before, and is saved as
 * target/screens/NN-Screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private var shot = 0
    private lateinit var stick: LightStick
    private var received = 0

    @Test
    fun start() {
        val server = StandInServer().start()
        Host.startApp(server)
        stick = LightStick(GlobalApp.getInstance().deviceNameStick)
        var screen: Activity = Host.launch(SplashLogoActivity::class.java)
        var caller: Activity? = null
        show(screen)
        screen = Host.follow(screen, clock = true).also { settle() }
        show(screen)
        for (tap in System.getProperty("taps", "").split(Regex(",(?![0-9.])")).map { it.trim() }.filter { it.isNotEmpty() }) {
            println(">> $tap")
            if (tap.startsWith("scan:")) {
                // the scanner screen closes and hands the code back to the screen that asked for it
                screen.finish()
                screen = caller!!
            }
            tap(screen, tap)
            settle()
            while (true) {
                val next = shadowOf(screen).nextStartedActivity ?: break
                if (next.component == null) continue
                caller = screen
                screen = Host.launch(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
                settle()
            }
            show(screen)
        }
        server.stop()
    }

    private fun tap(screen: Activity, tap: String) {
        val id = screen.resources.getIdentifier(tap.substringBefore(':'), "id", screen.packageName)
        val drawer = screen.findViewById<NavigationView>(kr.co.evvavel.sf9.R.id.navigation_view)
        when {
            tap == "ok" -> Host.latestDialog()?.findViewById<View>(android.R.id.button1)?.performClick()
            tap == "back" -> screen.onBackPressed()
            tap.startsWith("touch:") -> {
                val content = screen.findViewById<View>(android.R.id.content)!!
                val (x, y) = tap.substringAfter(':').split(",").map { it.toFloat() }
                val now = SystemClock.uptimeMillis()
                for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                    content.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * content.width, y * content.height, 0))
                }
            }
            tap.startsWith("item:") -> lists(screen.window.decorView).first().let { it.performItemClick(null, tap.substringAfter(':').toInt(), 0) }
            tap.startsWith("scan:") -> {
                var request = shadowOf(screen).nextStartedActivityForResult
                while (request.intent.component == null) request = shadowOf(screen).nextStartedActivityForResult
                shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, tap.substringAfter(':')))
            }
            drawer?.menu?.findItem(id) != null -> drawer.menu.performIdentifierAction(id, 0)
            else -> screen.findViewById<View>(id)?.performClick() ?: println("!! no view $tap on this screen")
        }
    }

    private fun lists(view: View): List<AdapterView<*>> = when (view) {
        is AdapterView<*> -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lets loads, timers and the stick's answers run for a moment of phone and wall time. */
    private fun settle() = repeat(150) {
        Host.passTime(Duration.ofMillis(10))
        Thread.sleep(10)
    }

    private fun show(screen: Activity) {
        val name = screen.javaClass.simpleName
        println("== $name: ${Host.texts(screen.window.decorView)}")
        Host.dialogTexts().takeIf { it.isNotEmpty() }?.let { println("   dialog: $it") }
        // colours as RRGGBB, a seat packet as its text
        stick.writes.drop(received).map { stick.text(it) }.takeIf { it.isNotEmpty() }?.let { println("   stick received: ${it.joinToString(" ")}") }
        received = stick.writes.size
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        Host.latestDialog()?.window?.decorView?.let { dialog ->
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        val file = File("target/screens/%02d-%s.png".format(++shot, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved $file")
    }
}
