package com.app.pilvimappi.ui.settings

import com.app.pilvimappi.ui.BasePresenter
import com.app.pilvimappi.ui.BaseView

/**
 * Pairs the settings screen's view commands with the presenter callbacks for its user events. The
 * view reports clicks and selections to the presenter, and the presenter answers by calling the
 * view's open, show, set and logout methods.
 */
interface SettingsContract {

    interface View : BaseView {
        fun openProfileActivity()
        fun showPinChangeDialog()
        fun openAccountActivity()
        fun openWebActivity(url: String)
        fun setDefaultCurrency(currencyCode: String)
        fun logoutOfBox()
    }

    abstract class Presenter : BasePresenter<View>() {
        abstract fun onProfileClicked()
        abstract fun onPinClicked()
        abstract fun onPinChangeDialogAuthExpired()
        abstract fun onAccountClicked()
        abstract fun onDefaultCurrencySelected(currencyCode: String)
        abstract fun onPrivacyPolicyClicked()
        abstract fun onLogoutClicked()
    }
}
