package com.app.pilvimappi

import android.app.Application
import android.os.Looper
import backend.BackendServer
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.models.User
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID

/** Runs the app under Robolectric against the backend stand-in, started once for all tests on a free local port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * Started on first use and then shared. Port 0 picks a free port.
         */
        val backend: BackendServer by lazy { BackendServer.start(0) }
    }

    @Before
    fun pointAtBackend() {
        // Reset before every test, since pointAtClosedPort changes it for a single test.
        System.setProperty("pilvimappi.api.url", backend.url())
    }

    /** Points the app at a local port where nothing listens: every API call fails to connect. Call before the app's first API call. */
    fun pointAtClosedPort() {
        // Binding port 0 and closing at once yields a port with nothing listening. Another process
        // could take it in between.
        val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("pilvimappi.api.url", "http://127.0.0.1:$closed/")
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A user signed up on the backend through the app's UserRepo, the session stored as the sign-up screen stores it. */
    fun signUp(name: String = "Ann Lee"): User {
        var answer: RegisterResponse? = null
        // A random email keeps sign-ups from different tests from clashing on the shared backend.
        val email = "${UUID.randomUUID()}@example.com"
        UserRepo().signUpWithEmail(name, email, "1234", null, object : ApiObserver<RegisterResponse>() {
            override fun onApiSuccess(response: RegisterResponse) { answer = response }
            override fun onAuthExpired() {}
        })
        // The answer arrives asynchronously. waitFor idles the main looper until it is in.
        waitFor { answer != null }
        AuthRepo().saveToken(answer!!.token)
        AuthRepo().saveSafe(answer!!.safe)
        return User(answer!!.id, name, email).also { UserRepo().saveUser(it) }
    }

    /** Lets background work (network, timers) finish, running what it posts to the main thread, until [done]. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            idle()
            if (done()) return
            // Checked after done(), so a condition met right at the deadline still passes.
            // Otherwise it throws IllegalStateException "timed out".
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
