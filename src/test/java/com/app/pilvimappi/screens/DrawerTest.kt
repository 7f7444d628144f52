/*
 * Checks the drawer of the main screen: the header shows the user's first name and the Box state,
 * the footer shows the app version, and the items open their screens. It also checks that the
 * go-pro item opens a market link, or the web store page when nothing resolves that link. openMain
 * grants the camera feature and permission, signs up, connects Box and builds MainActivity. find
 * and tap locate an item by its visible text, then climb to the nearest clickable parent.
 */
package com.app.pilvimappi.screens

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.app.pilvimappi.BoxConnectActivity
import com.app.pilvimappi.MainActivity
import com.app.pilvimappi.R
import com.app.pilvimappi.ui.history.HistoryActivity
import com.app.pilvimappi.ui.settings.SettingsActivity
import com.box.androidsdk.content.models.BoxSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class DrawerTest : SignedInTest() {
    /**
     * This is the web store page used when no app handles the market link.
     */
    private val store = "https://play.google.com/store/apps/details?id=app.instareceipt.pro"

    private fun openMain(): MainActivity {
        // The feature and the permission are set before the activity is built, so its setup
        // already sees them.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signUp("Ann Lee Smith")
        BoxSession(app).authenticate()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        // The search goes depth first and returns the first TextView whose text matches exactly.
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    private fun MainActivity.tap(text: String) =
        generateSequence(findViewById<View>(R.id.main_nav_view).find(text)) { it.parent as? View }.first { it.isClickable }.click()

    // The drawer slides on draw passes, which Robolectric makes only when asked.
    private fun MainActivity.burger() {
        findViewById<View>(R.id.toolbar_burger).click()
        val canvas = Canvas(Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888))
        // Three rounds of 500 ms, each followed by a draw, give the drawer enough passes to finish
        // sliding open or closed.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); window.decorView.draw(canvas) }
    }

    @Test
    fun drawerShowsUserBoxAndVersionAndOpensEachScreen() {
        val main = openMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.main_drawer_layout)
        main.burger()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // For "Ann Lee Smith" the header shows only the first word, "Ann".
        assertEquals("Ann", main.text(R.id.nav_header_name))
        assertEquals("Box connected", main.text(R.id.nav_header_box_connected))
        assertEquals("Version 5.1.0", main.text(R.id.main_app_version))
        main.burger()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        main.tap("Box")
        assertEquals(BoxConnectActivity::class.java, main.started())
        main.tap("History")
        assertEquals(HistoryActivity::class.java, main.started())
        main.findViewById<View>(R.id.main_settings).click()
        assertEquals(SettingsActivity::class.java, main.started())
        main.findViewById<View>(R.id.main_go_pro).findViewById<View>(R.id.setting_item_button).click()
        // The button inside the go-pro row starts a market: link for the pro app.
        assertEquals("market://details?id=app.instareceipt.pro", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun goProFallsBackToTheWebStoreWhereNoAppTakesTheMarketLink() {
        val main = openMain()
        // With activity checking on, an intent that no activity resolves fails to start. Only the
        // web store URL gets a resolver here, so the market link fails and the screen falls back
        // to the web page.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        // A tap on the row's name has the same effect as a tap on its button.
        main.findViewById<View>(R.id.main_go_pro).findViewById<View>(R.id.setting_item_name).click()
        assertEquals(store, shadowOf(main).nextStartedActivity.dataString)
    }
}
