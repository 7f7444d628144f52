/*
 * Opens the settings screen under Robolectric for a signed-up user and checks three things. The
 * currency spinner shows and saves the stored default. Each row opens its screen or dialog. The
 * privacy row leads to a web screen that both back actions finish.
 */
package com.app.pilvimappi.screens

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import com.app.pilvimappi.R
import com.app.pilvimappi.repo.UserRepo
import com.app.pilvimappi.ui.details.DetailsActivity
import com.app.pilvimappi.ui.dialogs.PinChangeDialog
import com.app.pilvimappi.ui.settings.SettingsActivity
import com.app.pilvimappi.ui.settings.account.AccountActivity
import com.app.pilvimappi.ui.settings.profile.ProfileActivity
import com.app.pilvimappi.ui.views.AdapterItem
import com.app.pilvimappi.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : SignedInTest() {
    private fun openSettings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private fun SettingsActivity.tapRow(id: Int) = findViewById<View>(id).findViewById<View>(R.id.setting_item_name).click()
    /**
     * The spinner's items are AdapterItem wrappers, and their value is the currency code compared
     * here.
     */
    private fun Spinner.code() = (selectedItem as AdapterItem<*>).value

    @Test
    fun defaultCurrencyShowsTheStoredOneAndSavesTheChoiceTheDetailsScreenPreselects() {
        signUp()
        UserRepo().saveDefaultCurrency("GBP")
        val spinner = openSettings().findViewById<View>(R.id.settings_default_currency).findViewById<Spinner>(R.id.setting_item_spinner)
        assertEquals("GBP", spinner.code())
        // Position 3 of the spinner's list holds SEK. The idle lets the selection listener save it
        // before the repository is read.
        spinner.setSelection(3)
        idle()
        assertEquals("SEK", UserRepo().retrieveDefaultCurrency())
        val details = Robolectric.buildActivity(DetailsActivity::class.java).setup().get()
        // A freshly created details screen must read the saved default, so this shows that the
        // choice persists beyond the settings screen.
        assertEquals("SEK", details.findViewById<Spinner>(R.id.details_currencies).code())
    }

    @Test
    fun eachRowOpensItsScreen() {
        signUp()
        val settings = openSettings()
        settings.tapRow(R.id.settings_profile_settings)
        // started() takes the next started activity off the shadow's queue, so each assertion sees
        // only the row that was just tapped.
        assertEquals(ProfileActivity::class.java, settings.started())
        settings.tapRow(R.id.settings_account_settings)
        assertEquals(AccountActivity::class.java, settings.started())
        settings.tapRow(R.id.settings_pin_settings)
        assertTrue(settings.supportFragmentManager.fragments.any { it is PinChangeDialog && it.dialog!!.isShowing })
    }

    @Test
    fun privacyPolicyOpensTheWebScreenWithItsUrlAndTitleAndJavaScriptOnWhoseBackClosesIt() {
        signUp()
        val settings = openSettings()
        settings.tapRow(R.id.settings_privacy_policy)
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        for (back in listOf<(WebActivity) -> Unit>({ it.findViewById<View>(R.id.toolbar_back).click() }, { it.onBackPressed() })) {
            // Each back action gets a new activity built from a copy of the captured intent.
            val web = Robolectric.buildActivity(WebActivity::class.java, Intent(intent)).setup().get()
            val page = web.findViewById<WebView>(R.id.web_web_view)
            assertEquals("Privacy Policy", web.text(R.id.toolbar_title))
            // backend.url() already ends with a slash, so the path is appended without one.
            assertEquals("${backend.url()}v2/api/privacy", shadowOf(page).lastLoadedUrl)
            assertTrue(page.settings.javaScriptEnabled)
            back(web)
            assertTrue(web.isFinishing)
        }
    }
}
