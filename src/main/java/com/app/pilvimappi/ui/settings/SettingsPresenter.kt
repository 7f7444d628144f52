/*
 * Connects settings-screen events to view commands and to the stored default currency. Attaching
 * the view loads the saved currency into it, and clicks are turned into view navigation or
 * dialogs. A chosen currency is written through a new UserRepo on each call.
 */
package com.app.pilvimappi.ui.settings

import com.app.pilvimappi.data.UrlFormatter
import com.app.pilvimappi.repo.UserRepo

class SettingsPresenter : SettingsContract.Presenter() {

    override fun onViewAttached() {
        val defaultCurrency = UserRepo().retrieveDefaultCurrency()
        // If no currency is saved, the view's spinner keeps its current selection.
        defaultCurrency?.let { onView { view -> view.setDefaultCurrency(it) } }
    }

    override fun onProfileClicked() {
        onView { view -> view.openProfileActivity() }
    }

    override fun onPinClicked() {
        onView { view -> view.showPinChangeDialog() }
    }

    override fun onPinChangeDialogAuthExpired() {
        // An expired PIN-change session logs out.
        logout()
    }

    override fun onAccountClicked() {
        onView { view -> view.openAccountActivity() }
    }

    override fun onDefaultCurrencySelected(currencyCode: String) {
        UserRepo().saveDefaultCurrency(currencyCode)
    }

    override fun onPrivacyPolicyClicked() {
        onView { view -> view.openWebActivity(UrlFormatter.getPrivacyPolicyUrl()) }
    }

    override fun onLogoutClicked() {
        onView { view -> view.logoutOfBox() }
    }
}
