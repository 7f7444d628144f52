/*
 * Drives one launch end to end: the splash screen is built from the launcher intent, then the
 * screen it started is built from that intent, and that screen's visible texts and pixels are
 * written out. The local server is stopped at the end whether or not the run fails.
 */
package com.app.pilvimappi

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.app.pilvimappi.app.AppConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start example, not a test: Robolectric plays the Android host. It creates the Application the manifest names,
 * launches the manifest's launcher activity against the backend stand-in on this machine, lets the splash time pass,
 * then prints the screen that shows with its visible texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = BackendServer.start(0)
        // Set before any screen is built, so code that reads pilvimappi.api.url during the launch
        // gets this server's address.
        System.setProperty("pilvimappi.api.url", server.url())
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
                .setup().get()
            // This waits in real wall-clock time for the splash delay plus a 500 ms margin. The
            // idle afterwards runs whatever was posted to the main looper meanwhile.
            Thread.sleep(AppConfig.SPLASH_TIMER + 500)
            shadowOf(Looper.getMainLooper()).idle()

            // nextStartedActivity consumes the recorded intent; when the splash started nothing,
            // the run fails with this message.
            val next = shadowOf(splash).nextStartedActivity ?: error("the splash opened no screen")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().visible().get()
            shadowOf(Looper.getMainLooper()).idle()

            val root = screen.window.decorView
            println("Screen: ${screen.javaClass.name}")
            texts(root).forEach { println("  text: $it") }

            // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid
            // out gives a 1×1 image instead of an exception.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory, and the target folder must already
            // exist or FileOutputStream throws.
            val file = File("target/start-screen.png").absoluteFile
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.path}")
        } finally {
            server.stop()
        }
    }

    /**
     * Walks the views depth-first in child order. A view that isn't shown drops its whole subtree,
     * and buttons and edit fields count because they are TextViews.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
