package com.app.pilvimappi

import android.os.Looper
import backend.BackendServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Runs the app under Robolectric against the backend stand-in, started once for all tests on a free local port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: BackendServer by lazy { BackendServer.start(0) }
    }

    @Before
    fun pointAtBackend() {
        System.setProperty("pilvimappi.api.url", backend.url())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets background work (network, timers) finish, running what it posts to the main thread, until [done]. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
