/*
 * Exercises the settings screens with a signed-up user: a profile email change, a PIN change from
 * settings, account deletion, logout and an expired session. The last three must end the session:
 * no stored token, the screen finishing, and the splash started with a cleared task. restarted
 * checks all of these. fromSettings reaches an inner screen by tapping its row in
 * SettingsActivity, then opens the screen from the intent that tap started, because Robolectric
 * does not launch it.
 */
package com.app.pilvimappi.account

import android.app.Activity
import android.content.Intent
import com.app.pilvimappi.R
import com.app.pilvimappi.data.api.exceptions.AuthException
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import com.app.pilvimappi.ui.dialogs.NormalDialog
import com.app.pilvimappi.ui.dialogs.PinChangeDialog
import com.app.pilvimappi.ui.settings.SettingsActivity
import com.app.pilvimappi.ui.settings.account.AccountActivity
import com.app.pilvimappi.ui.settings.profile.ProfileActivity
import com.app.pilvimappi.ui.splash.SplashActivity
import com.box.androidsdk.content.models.BoxSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsJobsTest : AccountTest() {

    private fun <A : Activity> fromSettings(item: Int, screen: Class<A>): A =
        open(screen, open(SettingsActivity::class.java).also { it.root.tap(item) }.let { next(screen) })

    /** The session is over: no token, and the app starts again at the splash with a cleared task. */
    private fun restarted(screen: Activity) {
        assertNull(AuthRepo().retrieveToken())
        assertTrue(screen.isFinishing)
        // FLAG_ACTIVITY_CLEAR_TASK must be set so that the old screens are not kept under the
        // splash.
        assertTrue(next(SplashActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun profileUpdatesEmail() {
        val user = signUp()
        val v = fromSettings(R.id.settings_profile_settings, ProfileActivity::class.java).root
        assertEquals(user.name, v.text(R.id.profile_name))
        // The form starts filled with the stored name and email.
        assertEquals(user.email, v.text(R.id.profile_email))
        v.type(R.id.profile_email, "ann@mail")
        // An email without a dotted domain disables the update button.
        assertFalse(v.enabled(R.id.profile_update))
        val email = email()
        v.type(R.id.profile_email, email)
        v.tap(R.id.profile_update)
        waitFor { toast() == str(R.string.profile_update_success) }
        assertFalse(v.loading(R.id.profile_update))
        // The stored user keeps its id and name, and only the email changes.
        assertEquals(user.copy(email = email), UserRepo().retrieveUser())
        // The backend accepts the new email with the old PIN and returns the same id.
        assertEquals(user.id, (authenticate(email, "1234") as RegisterResponse).id)
    }

    @Test
    fun pinChangeFromSettings() {
        val user = signUp()
        val settings = open(SettingsActivity::class.java)
        settings.root.tap(R.id.settings_pin_settings)
        val dialog = settings.supportFragmentManager.findFragmentByTag("PinChangeDialog") as PinChangeDialog
        // Opened from settings, the dialog can be cancelled, unlike the one shown after a
        // temporary-PIN login.
        assertTrue(dialog.isCancelable)
        dialog.requireView().type(R.id.pin_change_new_pin, "4321")
        dialog.requireView().tap(R.id.pin_change_update)
        waitFor { !dialog.isAdded }
        assertEquals(str(R.string.pin_change_success), toast())
        assertTrue(authenticate(user.email, "4321") is RegisterResponse)
    }

    @Test
    fun accountDeleteAsksThenDeletes() {
        val user = signUp()
        val account = fromSettings(R.id.settings_account_settings, AccountActivity::class.java)
        account.root.tap(R.id.account_delete)
        val dialog = account.supportFragmentManager.findFragmentByTag("NormalDialog") as NormalDialog
        assertEquals(str(R.string.account_delete_dialog_description), dialog.requireView().text(R.id.dialog_normal_description))
        // The account still exists while the confirmation dialog is open.
        assertTrue(authenticate(user.email, "1234") is RegisterResponse)
        dialog.requireView().tap(R.id.dialog_normal_positive)
        waitFor { toast() == str(R.string.account_delete_success) }
        restarted(account)
        // After deletion, the old credentials give an AuthException.
        assertTrue(authenticate(user.email, "1234") is AuthException)
    }

    @Test
    fun logoutEndsBoxAndAppSessions() {
        signUp()
        // A Box user is set up first, so the test can show that logout clears it.
        BoxSession(app).authenticate()
        val settings = open(SettingsActivity::class.java)
        settings.root.tap(R.id.settings_logout)
        assertNull(BoxSession(app).authInfo.user)
        restarted(settings)
    }

    @Test
    fun expiredSessionLogsOutAndTellsUser() {
        signUp()
        // Storing a token the backend rejects makes the first authenticated request end in the
        // expired-session path.
        AuthRepo().saveToken("expired")
        val profile = open(ProfileActivity::class.java)
        profile.root.tap(R.id.profile_update)
        waitFor { toast() == str(R.string.main_auth_error) }
        restarted(profile)
    }
}
