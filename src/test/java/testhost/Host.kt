package testhost

import android.os.Looper
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part that Robolectric leaves out, and waiting on work that runs on other threads. */
object Host {
    /** Starts the manifest's androidx.startup provider, which gives splitties its app context. */
    fun startProviders() {
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    /** Runs the main looper until cond holds; other threads' work (HTTP, IO coroutines) goes on meanwhile. */
    fun pumpUntil(timeoutMs: Long = 15_000, what: String = "condition", cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Moves the main looper's clock on, as time passing on the phone. */
    fun passTime(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)
}
