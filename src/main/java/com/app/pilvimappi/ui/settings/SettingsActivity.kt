/*
 * Hosts the settings screen as the view half of the settings contract. Clicks on the SettingsView
 * go to the presenter. The presenter then calls back into this activity to open other screens,
 * show the PIN change dialog, set the currency or log out. The activity also listens to the PIN
 * change dialog and passes its expired-auth signal on to the presenter.
 */
package com.app.pilvimappi.ui.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.app.pilvimappi.R
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.ui.BaseActivity
import com.app.pilvimappi.ui.dialogs.PinChangeDialog
import com.app.pilvimappi.ui.settings.account.AccountActivity
import com.app.pilvimappi.ui.settings.profile.ProfileActivity
import com.app.pilvimappi.ui.views.PMToolbar
import com.app.pilvimappi.ui.web.WebActivity
import com.box.androidsdk.content.models.BoxSession

class SettingsActivity : BaseActivity<SettingsContract.Presenter, SettingsContract.View>(),
        SettingsContract.View,
        PinChangeDialog.PinChangeDialogListener {

    /**
     * Assigned in getLayoutRes; reading it before then, as setDefaultCurrency does, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: SettingsView

    /**
     * Builds the content view and wires each of its callbacks to the matching presenter method.
     */
    override fun getLayoutRes(): View {
        view = SettingsView(this,
                onProfileClicked = { presenter.onProfileClicked() },
                onPinClicked = { presenter.onPinClicked() },
                onAccountClicked = { presenter.onAccountClicked() },
                onDefaultCurrencySelected = { presenter.onDefaultCurrencySelected(it) },
                onPrivacyPolicyClicked = { presenter.onPrivacyPolicyClicked() },
                onLogoutClicked = { presenter.onLogoutClicked() })
        return view
    }

    override fun getView(): SettingsContract.View {
        return this
    }

    override fun createPresenter(): SettingsContract.Presenter {
        return SettingsPresenter()
    }

    override fun setDefaultCurrency(currencyCode: String) {
        view.setDefaultCurrency(currencyCode)
    }

    override fun setupToolbar(): Toolbar? {
        findViewById<PMToolbar>(R.id.settings_toolbar).setBackListener { presenter.onBackPressed() }
        findViewById<PMToolbar>(R.id.settings_toolbar).setToolbarTitle(R.string.settings_title)
        return findViewById<PMToolbar>(R.id.settings_toolbar)
    }

    override fun openProfileActivity() {
        ProfileActivity.openActivity(this)
    }

    override fun showPinChangeDialog() {
        // The activity is passed as the listener, so the dialog's auth-expired event comes back
        // through onPinChangeDialogAuthExpired.
        PinChangeDialog.showDialog(supportFragmentManager, true, this)
    }

    override fun onPinChangeDialogAuthExpired() {
        presenter.onPinChangeDialogAuthExpired()
    }

    override fun openAccountActivity() {
        AccountActivity.openActivity(this)
    }

    override fun openWebActivity(url: String) {
        // The title is always the privacy policy string, whatever url is given.
        WebActivity.openActivity(this, url, getString(R.string.privacy_policy_title))
    }

    // Ends the Box session, then the app's: the token is removed and the app starts over.
    override fun logoutOfBox() {
        BoxSession(this).logout()
        AuthRepo().removeToken()
        restartApp()
    }

    companion object {
        /**
         * Entry point for other screens; the intent carries no extras.
         */
        fun openActivity(activity: Activity) {
            activity.startActivity(Intent(activity, SettingsActivity::class.java))
        }
    }
}
